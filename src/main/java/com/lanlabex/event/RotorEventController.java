package com.lanlabex.event;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the listeners of a rotor and fires its position and register events to them. Listeners may be added or removed from any thread while events are
 * fired. Adding a listener twice registers it once; removing one that was never added, or null,
 * does nothing.
 */
public class RotorEventController
{
   private final Set<RotorEventListener> rotorEventListeners = new CopyOnWriteArraySet<RotorEventListener>();
   private final Set<EEUpdateListener> eeUpdateListeners = new CopyOnWriteArraySet<EEUpdateListener>();

   public void addRotorEventListener(RotorEventListener listener)
   {
      rotorEventListeners.add(listener);
   }

   public void removeRotorEventListener(RotorEventListener listener)
   {
      rotorEventListeners.remove(listener);
   }

   public void addEEUpdateListener(EEUpdateListener listener)
   {
      eeUpdateListeners.add(listener);
   }

   public void removeEEUpdateListener(EEUpdateListener listener)
   {
      eeUpdateListeners.remove(listener);
   }

   protected void fireRotorEvent(RotorEvent evt)
   {
      for (RotorEventListener listener : rotorEventListeners)
      {
         listener.rotorEventOccurred(evt);
      }
   }

   protected void fireEEUpdateEvent(EEUpdateEvent evt)
   {
      for (EEUpdateListener listener : eeUpdateListeners)
      {
         listener.eeUpdateOccurred(evt);
      }
   }
}
