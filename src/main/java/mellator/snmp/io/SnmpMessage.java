package mellator.snmp.io;

import java.util.Vector;

import mellator.asn1.Asn1Value;

/**
 * SNMPv1 message: version 0, community and PDU.
 */
public class SnmpMessage {

	public String community;
	public SnmpPdu pdu;

	public SnmpMessage(String community, SnmpPdu pdu) {
		this.community = community;
		this.pdu = pdu;
	}

	public Asn1Value encode() {
		Asn1Value[] content = new Asn1Value[3];
		content[0] = new Asn1Value(0);
		content[1] = new Asn1Value(community);
		content[2] = pdu.encode();
		return new Asn1Value(content);
	}

	/**
	 * Expects a Vector content of version, community and pdu. Any other structure is reported
	 * as "message structure".
	 */
	public static SnmpMessage decode(Asn1Value v) throws SnmpDecodeException {
		try {
			Vector parts = v.getVector();
			Asn1Value community = (Asn1Value)parts.elementAt(1);
			Asn1Value pdu = (Asn1Value)parts.elementAt(2);
			return new SnmpMessage(community.getString(), SnmpPdu.decode(pdu));
		} catch (RuntimeException e) {
			throw new SnmpDecodeException("message structure");
		}
	}
}
