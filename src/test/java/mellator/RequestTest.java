/*
 * Tests Request, a client built from an argument array of host, port, community and one or more
 * OIDs, against an Agent started by AgentTest.startAgent. getResults joins the answers with
 * semicolons and shows time ticks as days:hours:minutes:seconds. getDebugInfo writes each varbind
 * to System.out. A port with no agent ends in a "no response" exception.
 */
package mellator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class RequestTest {

	static Request request(int port, String oid) throws Exception {
		return new Request(new String[] {"127.0.0.1", String.valueOf(port), "public", oid});
	}

	@Test
	public void printsNameAndUptime() throws Exception {
		Request request = new Request(new String[] {"127.0.0.1", String.valueOf(AgentTest.startAgent("mellator/mibs.xml")),
			"public", "1.3.6.1.2.1.1.5.0", "1.3.6.1.2.1.1.3.0"});
		String line = request.getResults();
		// Zero days, hours and minutes are expected because the agent has just started; the
		// seconds field is any run of digits.
		assertTrue(line, line.matches("\"mellator\";Uptime = 0:0:0:\\d+;"));
	}

	@Test
	public void splitsTicksIntoDaysHoursMinutesSeconds() throws Exception {
		int port = AgentTest.startAgent("src/test/resources/mibs-test.xml");
		// Fields carry no zero padding, and days come first even when they exceed two digits.
		assertEquals("Uptime = 300:1:1:1;", request(port, "1.3.6.1.4.1.1.2.0").getResults());
	}

	@Test
	public void debugInfoShowsEachVarbind() throws Exception {
		int port = AgentTest.startAgent("mellator/mibs.xml");
		PrintStream console = System.out;
		// System.out is swapped for a capturing stream and restored in finally, so a throwing
		// getDebugInfo still leaves the console in place for later tests.
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			request(port, "1.3.6.1.2.1.1.5.0").getDebugInfo();
		} finally {
			System.setOut(console);
		}
		// The tags are standard ASN.1 universal tags: 6 is OBJECT IDENTIFIER and 4 is OCTET
		// STRING.
		assertTrue(captured.toString(), captured.toString().contains("[UNIVERSAL 6] 1.3.6.1.2.1.1.5.0 = [UNIVERSAL 4] \"mellator\""));
	}

	@Test
	public void failsWithNoResponseWhenNothingAnswers() throws Exception {
		// A bound socket that never reads or replies holds the port, so the request can only time
		// out.
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			Request request = request(silent.getLocalPort(), "1.3.6.1.2.1.1.5.0");
			request.peer.timeout = new int[] {100, 100};
			request.getResults();
			// AssertionError is an Error, not an Exception, so the catch below does not swallow
			// it.
			throw new AssertionError("no exception");
		} catch (Exception e) {
			assertEquals("no response", e.getMessage());
		} finally {
			silent.close();
		}
	}
}
