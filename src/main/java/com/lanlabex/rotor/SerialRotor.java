package com.lanlabex.rotor;

import com.lanlabex.event.RotorCommandListener;
import com.lanlabex.event.RotorEventController;
import com.lanlabex.event.RotorQueryListener;
import com.lanlabex.event.RotorStopListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Base class for a rotor on a serial port. Subclasses build commands, send them with sendToRotor,
 * and parse replies in serialEvent.
 */
abstract public class SerialRotor extends RotorEventController
    implements RotorCommandListener, RotorQueryListener, RotorStopListener,
    SerialPortEventListener {

    private Enumeration portList;
    private CommPortIdentifier portId;
    private SerialPort serialPort;

    protected OutputStream outputStream;
    protected InputStream inputStream;

    // Communication settings
    private boolean portOpen = false;
    private boolean portBusy = false;
    private String name;
    /**
     * 4800 baud, 8 data bits, no parity, 1 stop bit, no flow control. Changes apply only at the
     * next openConnection.
     */
    private int baudrate = 4800;
    private int flowControl = SerialPort.FLOWCONTROL_NONE;
    protected int dataBits = SerialPort.DATABITS_8;
    private int parity = SerialPort.PARITY_NONE;
    private int stopBits = SerialPort.STOPBITS_1;

    /**
     * Opens the connection with this rotor
     *
     * @param port  the id of the port the rotor is connected to
     * @throws IOException if there is a data transmission error
     * @throws NoSuchPortException if the specified port does not exist
     * @throws PortInUseException if the specified port is in use
     * @throws UnsupportedCommOperationException if one or more of the desired
     * port parameters are not supported
     * @throws TooManyListenersException if this event object cannot support
     * another listener
     */
    public void openConnection(String port) throws IOException, NoSuchPortException,
    PortInUseException, UnsupportedCommOperationException, TooManyListenersException {

        // The port is opened before portOpen is set. If a later step throws, portOpen is already
        // true, so closeConnection still closes the streams and port. The listener is registered
        // last; a second registration raises TooManyListenersException.
        portId = CommPortIdentifier.getPortIdentifier(port);
        // Waits up to 2000 ms for another owner to release the port. The port name is also passed
        // as the owner name.
        serialPort = (SerialPort) portId.open(port, 2000);
        portOpen = true;
        outputStream = serialPort.getOutputStream();
        inputStream = serialPort.getInputStream();
        serialPort.setSerialPortParams(baudrate, dataBits, stopBits, parity);
        serialPort.setFlowControlMode(flowControl);
        serialPort.addEventListener(this);
        // Without this no DATA_AVAILABLE events arrive, and serialEvent is never called for
        // replies.
        serialPort.notifyOnDataAvailable(true);
    }

    /**
     * Opens a polling thread that queries the rotor at specific intervals
     * @param b whether polling for this rotor is enabled or disabled
     */
    public abstract void enablePolling(boolean b);

    /**
     * Closes the connection with the rotor
     * @throws IOException if there is a data transmission error
     */
    public void closeConnection() throws IOException {

        // Closing twice, or before opening, does nothing.
        if(portOpen) {
            outputStream.close();
            inputStream.close();
            portOpen = false;
            serialPort.close();
        }
    }

    /**
     * Returns whether the connection with the port is open
     * @return true if the connection with the port is open, otherwise false
     */
    public boolean isPortOpen() {
        return portOpen;
    }

    /**
     * Sends a specified command to the rotor
     *
     * @param chars the command to be sent
     * @throws IOException if there is a data transmission error
     */
    private synchronized void sendToRotor(char[] chars) throws IOException {
        for(int i=0; i<chars.length; i++) {
            outputStream.write((byte) chars[i]);

        }
        outputStream.flush();
    }

    /**
     * Requires a successful openConnection, since outputStream is null before that.
     */
    public void sendToRotor(String command) throws IOException {
        sendToRotor(command.toCharArray());
    }

    /**
     * Sends a position query command to the rotor
     *
     * @throws IOException if there is a data transmission error
     */
    public abstract void queryPosition() throws IOException;

    /**
     * Specifies the baudrate to utilize with the comm port.
     *
     * @param baudrate the new baudrate
     */
    public void setBaudRate(int baudrate) {
        this.baudrate = baudrate;
    }

    /**
     * Specifies the flow control for the serial port.
     *
     * @param flowControl the new flow control
     */
    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }


    /**
     * Specifies the parity for the serial port.
     *
     * @param parity the new parity
     */
    public void setParity(int parity) {
        this.parity = parity;
    }

    /**
     * Specifies the stopbits for the serial port.
     *
     * @param stopBits the new stopbits
     */
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    /**
     * Sets a unique name for this rotor
     * @param name newname for this rotor
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return unique name for this rotor
     */
    public String getName() {
        return name;
    }
}
