/*
 * Tests a running Agent from outside. startAgent reserves a free loopback UDP port, builds an
 * Agent for it from a MIB file, and hands the port to connect. connect and get then send
 * get-requests with community public and read the answers as Varbind arrays. The cases cover
 * per-OID answers, survival after messages the agent cannot answer, refusal of another community,
 * very long names, and duplicate MIB entries.
 */
package mellator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramSocket;
import java.net.InetAddress;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SMI;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

import org.junit.Test;

public class AgentTest {

	/** Starts an Agent on a free loopback port and returns that port. */
	static int startAgent(String mibsFile) throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 lets the system pick any free port; the probe is closed so the Agent can bind
		// that same port.
		DatagramSocket probe = new DatagramSocket(0, loopback);
		int port = probe.getLocalPort();
		probe.close();
		new Agent(new SnmpPeer("localhost", loopback, port, "public"), mibsFile);
		return port;
	}

	static SnmpConnection connect(int port) throws Exception {
		return new SnmpConnection(new SnmpPeer("localhost", InetAddress.getLoopbackAddress(), port, "public"));
	}

	/**
	 * Sends one get-request holding all the names. In answersOnlyItsOwnCommunity the result is
	 * expected to be null when no answer comes.
	 */
	static Varbind[] get(SnmpConnection connection, String[] names) throws Exception {
		OID[] oids = new OID[names.length];
		for (int i = 0; i < names.length; i++)
			oids[i] = new OID(names[i]);
		return connection.getRequest(oids);
	}

	@Test
	public void answersEachOidOfOneRequest() throws Exception {
		// The first two names are the standard sysName and sysUpTime. The third is not in
		// mibs.xml, so its name comes back with the value UNKNOWN MIB.
		Varbind[] result = get(connect(startAgent("mellator/mibs.xml")),
			new String[] {"1.3.6.1.2.1.1.5.0", "1.3.6.1.2.1.1.3.0", "1.3.6.1.4.1.9.9.9"});
		assertEquals(3, result.length);
		// asn1StringValue wraps string values in double quotes, so the expected text includes
		// them.
		assertEquals("\"mellator\"", result[0].asn1StringValue(result[0].value));
		assertEquals(SMI.TIME_TICKS_ID, result[1].value.identifier);
		assertEquals("1.3.6.1.4.1.9.9.9", result[2].asn1StringValue(result[2].name));
		assertEquals("UNKNOWN MIB", result[2].value.getString());
	}

	/** A get-request message of community public carrying the given varbind list. */
	static Asn1Value getRequest(Asn1Value varbinds) {
		// Builds a message by hand in the same layout as SnmpMessage.encode. The PDU holds request
		// id 1, error status 0, error index 0 and then whatever varbinds is, so a test can send a
		// malformed list.
		Asn1Value pdu = new Asn1Value(SMI.GET_REQUEST_ID, new Asn1Value[] {
			new Asn1Value(1), new Asn1Value(0), new Asn1Value(0), varbinds});
		return new Asn1Value(new Asn1Value[] {new Asn1Value(0), new Asn1Value("public"), pdu});
	}

	@Test
	public void keepsServingAfterMessagesItCannotAnswer() throws Exception {
		SnmpConnection connection = connect(startAgent("mellator/mibs.xml"));
		get(connection, new String[] {"1.3.6.1.2.1.1.1.0"}); // once the agent listens
		// A bare INTEGER in place of a message sequence.
		connection.send(new Asn1Value(5));
		// Raw bytes that do not form a message the agent can answer.
		connection.send(new byte[] {0x30, 0x05, 0x02});
		// A varbind list that is an INTEGER instead of a sequence.
		connection.send(getRequest(new Asn1Value(7)));
		// the OID 1.3.6.1.4.1.4294967295, whose last arc the answer cannot encode
		Asn1Value name = new Asn1Value(Asn1Value.OBJECT_IDENTIFIER_ID,
			new byte[] {0x2B, 6, 1, 4, 1, (byte)0x8F, (byte)0xFF, (byte)0xFF, (byte)0xFF, 0x7F});
		Asn1Value[] varbind = {name, Asn1Value.Null};
		connection.send(getRequest(new Asn1Value(new Asn1Value[] {new Asn1Value(varbind)})));
		// Four bad messages precede this request, so a correct answer here shows none of them
		// stopped the agent.
		Varbind[] result = get(connection, new String[] {"1.3.6.1.2.1.1.1.0"});
		assertEquals("mellator SNMPv1 agent", result[0].value.getString());
	}

	@Test
	public void answersOnlyItsOwnCommunity() throws Exception {
		int port = startAgent("mellator/mibs.xml");
		// Same agent and port, but community private and a timeout list with one entry of 300.
		SnmpPeer peer = new SnmpPeer("localhost", InetAddress.getLoopbackAddress(), port, new int[] {300}, "private");
		SnmpConnection connection = connect(port);
		assertEquals("mellator", get(connection, new String[] {"1.3.6.1.2.1.1.5.0"})[0].value.getString());
		// The refused request sits between two good ones, so the test also checks that a refusal
		// does not disturb later answers.
		assertNull(get(new SnmpConnection(peer), new String[] {"1.3.6.1.2.1.1.5.0"}));
		assertEquals("mellator", get(connection, new String[] {"1.3.6.1.2.1.1.5.0"})[0].value.getString());
	}

	@Test
	public void answersANameLongerThanOneKilobyte() throws Exception {
		// Each appended arc is Integer.MAX_VALUE, the largest value OID's parseInt accepts. The
		// dotted text grows to 11 + 110 × 11 = 1221 characters.
		StringBuffer name = new StringBuffer("1.3.6.1.4.1");
		for (int i = 0; i < 110; i++)
			name.append(".2147483647");
		Varbind[] result = get(connect(startAgent("mellator/mibs.xml")), new String[] {name.toString()});
		assertEquals("UNKNOWN MIB", result[0].value.getString());
	}

	@Test
	public void keepsTheFirstOfTwoMibsOfOneName() throws Exception {
		// Reads the test MIB file directly without any network. The test expects the first of the
		// two entries under this OID to win.
		Asn1Value name = new Asn1Value(new OID("1.3.6.1.4.1.1.1.0"));
		Varbind answer = new Mib_Xml("src/test/resources/mibs-test.xml").getValue(name, "1.3.6.1.4.1.1.1.0");
		assertEquals("first", answer.value.getString());
	}
}
