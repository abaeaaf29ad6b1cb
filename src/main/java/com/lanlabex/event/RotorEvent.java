package com.lanlabex.event;

import java.util.EventObject;

/**
 * A RotorEvent is generated when a change occurs to a Rotor object.  Rotor
 * objects generating these events are SerialRotors and their derivatives.
 */
public class RotorEvent extends EventObject
{
  //Status Characters
  public static char STATUS_OK = '0';
  public static char STATUS_ERROR = '5';
  public static char STATUS_READ_ONLY = '6';
  public static char STATUS_FIXED = '7';
  /**
   * Put on events a ClonedRotor re-fires, replacing the status its model reported.
   */
  public static char STATUS_CLONE = '8';

  private double heading;
  private char status;
  /**
   * Zero in events re-fired by ClonedRotor.
   */
  private int remoteRSSI;

  public RotorEvent(Object source, double degrees, char status, int remoteRSSI)
  {
    super(source);
    heading = degrees;
    this.status = status;
    this.remoteRSSI = remoteRSSI;
  }

  /**
   * Return the heading that this rotor event holds
   * @return the heading of the rotor at the time this event was created.
   */
  public double getHeading()
  {
    return heading;
  }

  public int getRemoteRSSI()
  {
    return remoteRSSI;
  }

  public char getStatus()
  {
    return status;
  }
}
