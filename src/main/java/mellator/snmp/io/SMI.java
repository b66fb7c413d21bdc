package mellator.snmp.io;

import mellator.asn1.Asn1Value;

/**
 * SNMPv1 identifiers: the PDU types and the application types, as Asn1Value.decode yields them
 * (a PDU is constructed).
 */
public class SMI {

	public final static int GET_REQUEST_ID = Asn1Value.contextId(0) | Asn1Value.CONSTRUCTED_MASK;
	public final static int GET_NEXT_REQUEST_ID = Asn1Value.contextId(1) | Asn1Value.CONSTRUCTED_MASK;
	public final static int GET_RESPONSE_ID = Asn1Value.contextId(2) | Asn1Value.CONSTRUCTED_MASK;
	public final static int SET_REQUEST_ID = Asn1Value.contextId(3) | Asn1Value.CONSTRUCTED_MASK;

	public final static int IP_ADDRESS_ID = Asn1Value.applicationId(0);
	public final static int COUNTER_ID = Asn1Value.applicationId(1);
	public final static int GAUGE_ID = Asn1Value.applicationId(2);
	public final static int TIME_TICKS_ID = Asn1Value.applicationId(3);
}
