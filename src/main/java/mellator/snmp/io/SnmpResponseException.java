/*
 * Signals an SNMP reply with a non-zero error status, keeping the status and index and naming the
 * status in its message.
 */
package mellator.snmp.io;

public class SnmpResponseException extends SnmpException {

    public static String[] errorName = {"noError", "tooBig", "noSuchName", "badValue", "readOnly", "genErr"};

    public int errorStatus;
    public int errorIndex;

    public SnmpResponseException() {}

    public SnmpResponseException(SnmpPdu pdu) {
        this("SNMP error in response: ", pdu.errorStatus, pdu.errorIndex);
    }

    public SnmpResponseException(String msg, int s, int i) {
        // Status 2 with index 1 gives a message ending in "noSuchName: 1"; a status outside 0 to
        // 5, such as 9, is written as the bare number.
        super (
                new StringBuffer().append(msg)
                .append(" ")
                .append(s >= 0 && s < errorName.length ? errorName[s] : String.valueOf(s))
                .append(": ")
                .append(String.valueOf(i))
                .toString()

        );

        errorStatus = s;
        errorIndex = i;
    }

}
