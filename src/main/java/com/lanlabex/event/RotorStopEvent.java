package com.lanlabex.event;

import java.util.EventObject;

/**
 * Asks the rotor of the given name to stop moving.
 */
public class RotorStopEvent extends EventObject
{
   private String rotor;

   public RotorStopEvent(Object source, String rotor)
   {
      super(source);
      this.rotor = rotor;
   }

   public String getRotor()
   {
      return rotor;
   }
}
