package com.lanlabex.event;

import java.util.EventObject;

/**
 * Asks the rotor of the given name to report its position.
 */
public class RotorQueryEvent extends EventObject
{
   private String rotor;

   public RotorQueryEvent(Object source, String rotor)
   {
      super(source);
      this.rotor = rotor;
   }

   public String getRotor()
   {
      return rotor;
   }
}
