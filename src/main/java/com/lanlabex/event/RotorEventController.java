package com.lanlabex.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of a rotor and fires its position and register events to them. Listeners
 * may be added or removed from any thread while events are fired; removing one that was never
 * added, or null, does nothing.
 */
public class RotorEventController
{
   private final List<RotorEventListener> rotorEventListeners = new CopyOnWriteArrayList<RotorEventListener>();
   private final List<EEUpdateListener> eeUpdateListeners = new CopyOnWriteArrayList<EEUpdateListener>();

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
