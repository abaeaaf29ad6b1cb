/*
 * Stand-in for the Java Communications API (javax.comm), which is not served as a library. Only
 * the members this program calls are here; the port work is handed to jSerialComm.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
    public static final int DATA_AVAILABLE = 1;

    private final int eventType;

    public SerialPortEvent(Object source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
