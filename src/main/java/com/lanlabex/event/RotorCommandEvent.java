/*
 * Event asking the rotor named by rotor to turn to heading; heading may instead hold the TURN_CCW
 * or TURN_CW sentinel values.
 */
package com.lanlabex.event;

import java.util.EventObject;

public class RotorCommandEvent extends EventObject
{

   //SPECIAL COMMANDS
   public static double TURN_CCW = -1000;
   public static double TURN_CW = -2000;

   /**
    * Receivers act only when this matches their own name.
    */
   private String rotor;
   private double heading;

   public RotorCommandEvent(Object source, String rotor, double heading)
   {
      super(source);
      this.rotor = rotor;
      this.heading = heading;
   }

   public double getHeading()
   {
      return heading;
   }

   public String getRotor()
   {
      return rotor;
   }

}
