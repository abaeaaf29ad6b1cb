package com.lanlabex.event;

import java.util.EventListener;

/**
 * Receives the position reports of a rotor.
 */
public interface RotorEventListener extends EventListener
{
   public void rotorEventOccurred(RotorEvent evt);
}
