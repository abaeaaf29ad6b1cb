package com.lanlabex.event;

import java.util.EventListener;

/**
 * Receives stop commands meant for a named rotor.
 */
public interface RotorStopListener extends EventListener
{
   public void rotorStopEventOccurred(RotorStopEvent evt);
}
