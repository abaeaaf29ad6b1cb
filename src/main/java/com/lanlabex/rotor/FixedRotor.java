package com.lanlabex.rotor;

import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorQueryEvent;
import com.lanlabex.event.RotorStopEvent;

import java.io.IOException;

import javax.comm.SerialPortEvent;

/**
 * This rotor reports that it is at some fixed heading and cannot move. This
 * rotor is usefull for projects where a second rotor is not in use but an
 * output rotor needs to be specified to create the azimuth centered map.
 * 
 */

public class FixedRotor extends SerialRotor {

  /**
   * Reported on every query. This rotor never moves.
   */
  private final double heading;
  private volatile boolean open;
  private PollThread pollThread;

  /**
   * Creates a new fixed rotor object with the specified heading that reports
   * its position 0.5 seconds after queryPosition is called.
   * 
   * @param heading the fixed heading of this rotor
   */

  public FixedRotor(double heading) {
    // No serial port is opened. The rotor counts as open and begins reporting as soon as it is
    // built.
    super();
    this.heading = heading;
    open = true;
    pollThread = new PollThread();
    pollThread.start();
  }

  /**
   * Opens a connection with the rotor. Does nothing but allows other methods
   * to be performed, and restarts the polling thread that a close stopped.
   */
  public void openConnection(String str) {
    if (!open) {
      pollThread = new PollThread();
      pollThread.start();
    }
    open = true;
  }

  /**
   * Closes the connection with the rotor and stops the polling thread.
   */
  public void closeConnection() {
    // There is no serial port to close, so the base class is not called.
    open = false;
    pollThread.kill();
  }

  /**
   * Reports that the rotor is at its fixed location after 0.5 seconds.
   */
  public void queryPosition() throws IOException {
    // Inside the anonymous Thread, this would refer to the thread, so the rotor is captured for
    // the event source.
    final SerialRotor rotor = this;
    // Each query gets its own thread, so the call returns at once and the reply follows about 500
    // ms later.
    Thread t = new Thread() {
      public void run() {
        try {
          sleep(500);
          fireRotorEvent(new RotorEvent(rotor, heading, RotorEvent.STATUS_FIXED, 0));
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
      }
    };
    t.start();
  }

  
  /**
   * The base flag is never set here because no port is opened. This flag is used instead.
   */
  public boolean isPortOpen() {
    return open;
  }

  // Not used
  public void rotorCommandOccurred(RotorCommandEvent evt) {}

  /**
   * Answers every query event whatever rotor it names, at once and with STATUS_OK rather than
   * STATUS_FIXED.
   */
  public void rotorQueryOccurred(RotorQueryEvent evt) {
    fireRotorEvent(new RotorEvent(this, heading, RotorEvent.STATUS_OK, 0));
  }

  public void rotorStopEventOccurred(RotorStopEvent evt) {}

  public void serialEvent(SerialPortEvent event) {}

  public void enablePolling(boolean b) {}

  class PollThread extends Thread {
    private volatile boolean kill;

    public PollThread() {
      kill = false;
    }

    public void kill() {
      kill = true;
    }

    /**
     * kill is checked once per cycle, so the thread may issue one more query up to 2000 ms after
     * kill(). An interrupt only skips the current sleep.
     */
    public void run() {
      while (!kill) {
        try {
          queryPosition();
          Thread.sleep(2000);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
