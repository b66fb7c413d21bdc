/*
 * Signals a received SNMP message whose structure cannot be decoded.
 */
package mellator.snmp.io;

public class SnmpDecodeException extends SnmpException {

    public SnmpDecodeException(String msg) {
        super(msg);
    }
}
