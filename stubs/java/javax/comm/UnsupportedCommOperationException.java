/*
 * Stand-in for the Java Communications API (javax.comm), which is not served as a library. Only
 * the members this program calls are here; the port work is handed to jSerialComm.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
