/*
 * Round-trips SnmpMessage through encode, byte encoding, Asn1Value.decode and SnmpMessage.decode.
 * The test checks that the community, PDU type, request id and varbind contents come back
 * unchanged. The second case checks that re-encoding a decoded message reproduces the original
 * bytes exactly.
 */
package mellator.snmp.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

import org.junit.Test;

public class SnmpMessageTest {

	@Test
	public void survivesEncodeAndDecode() throws Exception {
		// A 200-character community exceeds 127 bytes, so its BER length needs the long form.
		StringBuffer community = new StringBuffer();
		for (int i = 0; i < 200; i++)
			community.append((char)('a' + i % 26));
		// A negative request id, OID arcs above 127 and the value −1 all need multi-byte
		// encodings.
		SnmpPdu pdu = new SnmpPdu(SMI.GET_RESPONSE_ID, -70000);
		pdu.addVarbind(new Varbind(new OID("1.3.6.1.4.1.300.20000"), new Asn1Value(-1)));

		byte[] bytes = new SnmpMessage(community.toString(), pdu).encode().encode();
		SnmpMessage decoded = SnmpMessage.decode(Asn1Value.decode(bytes));

		assertEquals(community.toString(), decoded.community);
		assertEquals(SMI.GET_RESPONSE_ID, decoded.pdu.id);
		assertEquals(-70000, decoded.pdu.requestId);
		Varbind varbind = decoded.pdu.getVarbindArray()[0];
		StringWriter name = new StringWriter();
		varbind.name.print(new PrintWriter(name));
		// print puts the universal tag before the dotted name.
		assertEquals("[UNIVERSAL 6] 1.3.6.1.4.1.300.20000", name.toString());
		assertEquals(-1, varbind.value.getInt());
	}

	@Test
	public void keepsOctetsThatAreNoText() throws Exception {
		SnmpPdu pdu = new SnmpPdu(SMI.GET_RESPONSE_ID, 1);
		pdu.addVarbind(new Varbind(new OID("1.3.6.1.2.1.2.2.1.6.1"),
			new Asn1Value(Asn1Value.OCTET_STRING_ID, new byte[] {0x00, (byte)0xFF, (byte)0xFE, (byte)0x80})));
		byte[] bytes = new SnmpMessage("public", pdu).encode().encode();
		// The comparison fails if decoding changes any octet of the value.
		assertArrayEquals(bytes, SnmpMessage.decode(Asn1Value.decode(bytes)).encode().encode());
	}
}
