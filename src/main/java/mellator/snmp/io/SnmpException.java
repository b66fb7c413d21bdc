/*
 * Checked base exception for SNMP failures, with an optional message.
 */
package mellator.snmp.io;

public class SnmpException extends Exception {

    public SnmpException() {}

    public SnmpException(String msg) {
        super(msg);
    }
}
