package com.lanlabex.event;

import java.util.EventListener;

/**
 * Receives position queries meant for a named rotor.
 */
public interface RotorQueryListener extends EventListener
{
   public void rotorQueryOccurred(RotorQueryEvent evt);
}
