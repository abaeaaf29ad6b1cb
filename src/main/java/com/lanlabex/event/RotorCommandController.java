package com.lanlabex.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the rotors a controller commands and queries, and the listeners of its status
 * ActionEvents. Listeners may be added or removed from any thread while events are
 * fired. Adding a listener twice registers it once; removing one that was never added, or null,
 * does nothing.
 */
public class RotorCommandController
{
   private final Set<RotorCommandListener> commandListeners = new CopyOnWriteArraySet<RotorCommandListener>();
   private final Set<RotorQueryListener> queryListeners = new CopyOnWriteArraySet<RotorQueryListener>();
   private final Set<ActionListener> actionListeners = new CopyOnWriteArraySet<ActionListener>();

   public void addRotorCommandListener(RotorCommandListener listener)
   {
      commandListeners.add(listener);
   }

   public void removeRotorCommandListener(RotorCommandListener listener)
   {
      commandListeners.remove(listener);
   }

   public void addRotorQueryListener(RotorQueryListener listener)
   {
      queryListeners.add(listener);
   }

   public void removeRotorQueryListener(RotorQueryListener listener)
   {
      queryListeners.remove(listener);
   }

   public void addActionListener(ActionListener listener)
   {
      actionListeners.add(listener);
   }

   public void removeActionListener(ActionListener listener)
   {
      actionListeners.remove(listener);
   }

   protected void fireRotorCommandEvent(RotorCommandEvent evt)
   {
      for (RotorCommandListener listener : commandListeners)
      {
         listener.rotorCommandOccurred(evt);
      }
   }

   protected void fireRotorQueryEvent(RotorQueryEvent evt)
   {
      for (RotorQueryListener listener : queryListeners)
      {
         listener.rotorQueryOccurred(evt);
      }
   }

   protected void fireActionEvent(ActionEvent evt)
   {
      for (ActionListener listener : actionListeners)
      {
         listener.actionPerformed(evt);
      }
   }
}
