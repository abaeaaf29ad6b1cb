/*
 * Stand-in for the Java Communications API (javax.comm), which is not served as a library. Only
 * the members this program calls are here; the port work is handed to jSerialComm.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;

    private final com.fazecast.jSerialComm.SerialPort port;

    private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    /**
     * This machine's serial ports, each named by its device path (for example /dev/ttyUSB0).
     */
    public static Enumeration getPortIdentifiers() {
        Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
        for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
            ids.add(new CommPortIdentifier(port));
        }
        return ids.elements();
    }

    public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
        for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
            if (port.getSystemPortPath().equals(name) || port.getSystemPortName().equals(name)) {
                return new CommPortIdentifier(port);
            }
        }
        throw new NoSuchPortException("No such port: " + name);
    }

    public String getName() {
        return port.getSystemPortPath();
    }

    public int getPortType() {
        return PORT_SERIAL;
    }

    /**
     * Opens the port for this program alone; the timeout is not used. A port that will not open,
     * such as one another program holds, throws PortInUseException.
     */
    public SerialPort open(String owner, int timeout) throws PortInUseException {
        if (!port.openPort()) {
            throw new PortInUseException("Port " + getName() + " could not be opened for " + owner);
        }
        return new SerialPort(port);
    }
}
