package com.lanlabex.event;

import java.util.EventListener;

/**
 * Receives the controller register values a rotor reads back.
 */
public interface EEUpdateListener extends EventListener
{
   public void eeUpdateOccurred(EEUpdateEvent evt);
}
