/*
 * Implements a command-line SNMP client. Arguments are host, port and community, then any number
 * of OIDs. The constructor builds the peer, the connection and the list of OIDs. getResults sends
 * one GetNext request for all OIDs and formats each returned value, and getDebugInfo prints the
 * raw varbinds. main polls getResults every 500 ms and stops only when an exception is thrown.
 */
package mellator;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Vector;

import mellator.asn1.OID;
import mellator.snmp.io.SMI;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpDecodeException;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.SnmpResponseException;
import mellator.snmp.io.Varbind;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class Request
{
	final static Category CAT = Category.getInstance(Request.class.getName());
	public String[] args = null;
	PrintWriter out = null;
	SnmpPeer peer = null;
	SnmpConnection connection = null;
	Vector varbinds = null;

	/**
	 * SNMP time ticks are hundredths of a second, so each constant counts ticks per unit.
	 */
	final static long TICKS_IN_SECOND	= 100;
	final static long TICKS_IN_MINUTE	= 100*60;
	final static long TICKS_IN_HOUR		= 100*60*60;
	final static long TICKS_IN_DAY		= 100*60*60*24;

	public Request(String[] args) throws Exception {
		this.args = args;
		this.out = new PrintWriter(System.out, true);
		String community = args[2];
		CAT.debug("SNMP connection to: " + args[0] + ", port " + Integer.parseInt(args[1]) + ", comunity " + args[2]);
		peer = new SnmpPeer("localhost", InetAddress.getByName(args[0]), Integer.parseInt(args[1]), community);
		connection = new SnmpConnection(peer);
		varbinds = new Vector();
		// OIDs start at args[3]. With only three arguments the vector is empty.
		for (int i=3; i<args.length; i++) {
			OID oid = new OID(args[i]);
			varbinds.addElement(oid);
		}
	}

	public void getDebugInfo() throws IOException, SnmpDecodeException, SnmpResponseException {
		try {
			Varbind[] result = connection.getNextRequest(varbinds);
			if (result != null) {
				for (int i=0; i < result.length; i++) {
					result[i].print(this.out);
					this.out.println();
					// Prints the value a second time as a plain string after the full varbind.
					System.out.println(result[i].asn1StringValue(result[i].value));
				}
			} else {
				out.println("no response");
			}
		} catch (SnmpException e) {
			out.print(e.getMessage());
		}
		out.flush();
	}

	public String getResults() throws Exception {
		StringBuffer strResult = new StringBuffer();

		Varbind[] result = connection.getNextRequest(varbinds);

		if (result != null) {
			for (int i=0; i < result.length; i++) {
				if(result[i].value.identifier ==
						SMI.TIME_TICKS_ID) {
					// Example: 9000123 ticks gives 1 day with 360123 ticks left, then 1 hour with
					// 123 left, 0 minutes and 1 second, so "Uptime = 1:1:0:1;". The last 23
					// hundredths are dropped.
					long time = Long.parseLong(result[i].asn1StringValue(result[i].value));
					long days = time / TICKS_IN_DAY;
					time -= days * TICKS_IN_DAY;
					long hours = time / TICKS_IN_HOUR;
					time -= hours * TICKS_IN_HOUR;
					long mins = time / TICKS_IN_MINUTE;
					time -= mins * TICKS_IN_MINUTE;
					long secs = time / TICKS_IN_SECOND;
					strResult.append("Uptime = " + days + ":" + hours + ":" + mins + ":" + secs + ";");
				}
				else {
					strResult.append(result[i].asn1StringValue(result[i].value) + ";");
				}
			}
		} else {
			// With no response an exception is thrown, which ends main's polling loop.
			throw new Exception("no response");
		}
		return strResult.toString();
	}

	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("logConfigFile.lcf");
		Request request = new Request(args);

		while (true) {
			System.out.println(request.getResults());
			Thread.sleep(500);
		}
	}
}
