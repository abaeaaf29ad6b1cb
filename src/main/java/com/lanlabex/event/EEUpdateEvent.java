package com.lanlabex.event;

import java.util.EventObject;

/**
 * A controller register value read back from a rotor: the register letter and its value as sent.
 */
public class EEUpdateEvent extends EventObject
{
   private char register;
   private String value;

   public EEUpdateEvent(Object source, char register, String value)
   {
      super(source);
      this.register = register;
      this.value = value;
   }

   public char getRegister()
   {
      return register;
   }

   public String getValue()
   {
      return value;
   }
}
