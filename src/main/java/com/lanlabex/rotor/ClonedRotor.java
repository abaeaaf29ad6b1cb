package com.lanlabex.rotor;

import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;
import com.lanlabex.event.RotorQueryEvent;
import com.lanlabex.event.RotorStopEvent;

import java.io.IOException;

import javax.comm.SerialPortEvent;

/**
 * Another name for an existing SerialRotor. Commands, queries and stops go to the model, and the
 * model's position reports come back as events from this rotor.
 */
public class ClonedRotor extends SerialRotor implements RotorEventListener
{
   private SerialRotor model;
   private boolean open = false;

   public ClonedRotor(String name, SerialRotor model)
   {
      this.model = model;
      this.setName(name);
      model.addRotorEventListener(this);
      open = true;
   }

   @Override
   public boolean isPortOpen()
   {
      return open;
   }

   @Override
   public void closeConnection()
      throws IOException
   {
      // Clears the flag and stops taking the model's position reports.
      open = false;
      model.removeRotorEventListener(this);
   }

   @Override
   public void queryPosition()
      throws IOException
   {
      model.queryPosition();
   }

   public void rotorCommandOccurred(RotorCommandEvent evt)
   {
      //Pass to the real rotor controller; the clone's name becomes the model's
      String rotor = evt.getRotor().equals(getName()) ? model.getName() : evt.getRotor();
      model.rotorCommandOccurred(new RotorCommandEvent(evt.getSource(),rotor,evt.getHeading()));
   }

   public void rotorQueryOccurred(RotorQueryEvent evt)
   {
      // Uses the model's name so the model's own name check accepts the query.
      model.rotorQueryOccurred(new RotorQueryEvent(evt.getSource(),model.getName()));
   }

   public void rotorStopEventOccurred(RotorStopEvent evt)
   {
      String rotor = evt.getRotor().equals(getName()) ? model.getName() : evt.getRotor();
      model.rotorStopEventOccurred(new RotorStopEvent(evt.getSource(),rotor));
   }

   public void serialEvent(SerialPortEvent event)
   {
      //This stub does nothing at all.  Used simply to satisfy the upper superclass's requirement to implement
   }

    public void rotorEventOccurred(RotorEvent evt)
    {
       double heading = evt.getHeading();

       // The source is this rotor, the status is always STATUS_CLONE and the RSSI is 0.
       fireRotorEvent(new RotorEvent(this,heading,RotorEvent.STATUS_CLONE,0));

    }

   @Override
   public void enablePolling(boolean enable)
   {
      //This stub does nothing at all.
   }

}
