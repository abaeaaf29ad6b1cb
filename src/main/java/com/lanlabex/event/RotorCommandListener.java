package com.lanlabex.event;

import java.util.EventListener;

/**
 * Receives headings and turn commands meant for a named rotor.
 */
public interface RotorCommandListener extends EventListener
{
   public void rotorCommandOccurred(RotorCommandEvent evt);
}
