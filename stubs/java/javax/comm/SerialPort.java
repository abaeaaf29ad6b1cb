/*
 * Stand-in for the Java Communications API (javax.comm), which is not served as a library. Only
 * the members this program calls are here; the port work is handed to jSerialComm.
 */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

/**
 * An open serial port. The setting constants carry jSerialComm's values for the same settings, so
 * they are handed on unchanged.
 */
public class SerialPort {
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
    public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;
    public static final int FLOWCONTROL_NONE = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;

    private final com.fazecast.jSerialComm.SerialPort port;
    private SerialPortEventListener listener;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public InputStream getInputStream() {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() {
        return port.getOutputStream();
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (!port.setComPortParameters(baudrate, dataBits, stopBits, parity)) {
            throw new UnsupportedCommOperationException("Port parameters refused by " + port.getSystemPortPath());
        }
    }

    public void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
        if (!port.setFlowControl(flowControl)) {
            throw new UnsupportedCommOperationException("Flow control refused by " + port.getSystemPortPath());
        }
    }

    /**
     * One listener per port; a second one throws TooManyListenersException.
     */
    public void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
        if (this.listener != null) {
            throw new TooManyListenersException();
        }
        this.listener = listener;
    }

    /**
     * While on, arriving bytes call the listener's serialEvent with DATA_AVAILABLE; it then reads
     * them from getInputStream().
     */
    public void notifyOnDataAvailable(boolean enable) {
        port.removeDataListener();
        if (!enable) {
            return;
        }
        final SerialPort source = this;
        port.addDataListener(new SerialPortDataListener() {
            public int getListeningEvents() {
                return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
            }

            public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
                if (listener != null) {
                    listener.serialEvent(new SerialPortEvent(source, SerialPortEvent.DATA_AVAILABLE));
                }
            }
        });
    }

    public void close() {
        port.removeDataListener();
        port.closePort();
    }
}
