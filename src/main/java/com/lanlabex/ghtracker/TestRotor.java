/*
 * Simulates a rotor in memory without any serial traffic. A heading received through
 * rotorCommandOccurred is stored and immediately reported back as a RotorEvent with STATUS_OK, and
 * later queries report that same stored heading. The connection, polling, sending, stop and
 * serial-event methods do nothing.
 */
package com.lanlabex.ghtracker;

import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorCommandListener;
import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorQueryEvent;
import com.lanlabex.event.RotorQueryListener;
import com.lanlabex.event.RotorStopEvent;
import com.lanlabex.event.RotorStopListener;
import com.lanlabex.rotor.SerialRotor;

import java.io.IOException;
import java.util.TooManyListenersException;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * TestRotor: A dummy rotor for testing and development purposes.
 *
 */
public class TestRotor extends SerialRotor implements RotorCommandListener, RotorQueryListener, RotorStopListener, SerialPortEventListener{
    
    /**
     * Every RotorEvent this class fires reports this heading. It starts at 999.9 and is replaced
     * only by rotorCommandOccurred.
     */
    private double currentHeading = 999.9;
    private boolean portOpen = false;
    private String name;
    
    
    public void openConnection(String port) throws IOException, NoSuchPortException, PortInUseException, UnsupportedCommOperationException, TooManyListenersException {
       
    }
    
    /**
     * Fires the same event as rotorQueryOccurred, so direct calls and query events answer alike.
     */
    public void queryPosition() {
        fireRotorEvent(new RotorEvent(this, currentHeading, RotorEvent.STATUS_OK, 0));
    }
    
    public void enablePolling(boolean enable) {

    }
    
    /**
     * Returns early when already closed, so a second call does nothing.
     */
    public void closeConnection() throws IOException {
        if (!portOpen) {
            return;
        }
        portOpen = false;
    }
    
    
    public boolean isPortOpen() {
        return portOpen;
    }
    
    public void sendToRotor(String command) throws IOException {
        
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Jumps straight to the commanded heading and reports it at once; for example, a command for
     * 120 produces an event carrying 120.
     */
    public void rotorCommandOccurred(RotorCommandEvent evt) {
        currentHeading = evt.getHeading();
        
        fireRotorEvent(new RotorEvent(this, currentHeading, RotorEvent.STATUS_OK,0));
    }
    
    public void rotorQueryOccurred(RotorQueryEvent evt) {
        fireRotorEvent(new RotorEvent(this, currentHeading, RotorEvent.STATUS_OK,0));
    }
    
    public void rotorStopEventOccurred(RotorStopEvent evt) {

    }
    
    public void serialEvent(SerialPortEvent evt) {
        
    }
    
}
