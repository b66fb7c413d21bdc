/*
 * Runs an SNMP agent thread that answers UDP requests. Each datagram is decoded layer by layer:
 * bytes, then an ASN.1 value, then an SNMP message, then a PDU, then varbinds. Every varbind is
 * answered from the MIB table loaded by Mib_Xml, and the reply is encoded back the same way and
 * sent to the sender's address and port. Both constructors load the MIB table before calling
 * start(), so the thread runs before the constructor returns. A request that fails at any layer is
 * logged and dropped without a reply.
 */
package mellator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.SMI;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpMessage;
import mellator.snmp.io.SnmpPdu;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class Agent extends Thread
{
	final static String className = Agent.class.getName();
	static final Category CAT = Category.getInstance(className);

	SnmpPeer peer;
	String mibsFile = null;
	Mib_Xml mib_Xml = null;
	String[] args = null;
	int port = -1;
	InetAddress address = null;

	public Agent(SnmpPeer peer, String mibsFile) throws Exception {
		this.peer = peer;
		this.mibsFile = mibsFile;
		mib_Xml = new Mib_Xml(mibsFile);
		start();
	}
	public Agent(String[] args) throws Exception {
		this.args = args;
		// args[0] is the host to bind and args[1] the port. If either is missing or the port is
		// not a number, the constructor throws before any thread starts.
		address = InetAddress.getByName(args[0]);
		port = Integer.parseInt(args[1]);
		peer = new SnmpPeer("localhost", address, port, "public");
		// A missing args[2] raises an index exception, which selects the default MIB file path.
		try {
			mibsFile = args[2];
		} catch (Exception e) {
			// mibs file name not defined, set to default
			mibsFile = "mellator/mibs.xml";
		}
		mib_Xml = new Mib_Xml(mibsFile);
		start();
	}
	/**
	 * Each service overload decodes one layer and passes it to the next, then encodes the result
	 * on the way back.
	 */
	public byte[] service(InputStream request) throws IOException, SnmpException {
		return service(Asn1Value.decode(request)).encode();
	}
	public Asn1Value service(Asn1Value request) throws IOException, SnmpException {
		return service(SnmpMessage.decode(request)).encode();
	}
	public SnmpMessage service(SnmpMessage request) throws SnmpException {
		// A community mismatch throws, so run logs the error and sends no response.
		if (!request.community.equals(peer.community)) {
			throw new SnmpException("Agent: wrong community");
		}
		SnmpPdu responsePdu = service(request.pdu);
		return new SnmpMessage(request.community, responsePdu);
	}
	public SnmpPdu service(SnmpPdu request) {
		Varbind[] varbinds = request.getVarbindArray();
		// Reusing the request's requestId lets the peer match this get-response to its request.
		SnmpPdu response = new SnmpPdu(SMI.GET_RESPONSE_ID, request.requestId);
		response.addVarbinds(service(request.id, varbinds));
		return response;
	}
	/**
	 * return a list of varbinds
	 */
	public Varbind[] service(int requestTag, Varbind[] varbinds) {
		// The response keeps the same length and order as the request, one answer per varbind.
		Varbind[] responseVarbinds = new Varbind[varbinds.length];
		for (int i=0; i < varbinds.length; i++) {
			responseVarbinds[i] = service(requestTag, varbinds[i]);
		}
		return responseVarbinds;
	}
	/**
	 * return a single varbind
	 * For now I ignore the request tag
	 */
	public Varbind service(int requestTag, Varbind varbind) {
		// The varbind name in string form is the key Mib_Xml uses to find the MIB entry.
		String nameStringValue = varbind.asn1StringValue(varbind.name);
		return mib_Xml.getValue(varbind.name, nameStringValue);
	}

	public void run() {
		CAT.info("Starting SNMP Agent on " + address + ", port " + port);
		try {
			CAT.debug("Waiting for connection");
			// The socket is bound to the peer's address and port, so the agent listens there.
			DatagramSocket socket = new DatagramSocket(peer.port, peer.address);
			// One buffer of peer.mtu bytes is reused for every datagram. A longer datagram is cut
			// to the buffer size by receive.
			byte[] buffer = new byte[peer.mtu];
			while (true) {
				try {
					DatagramPacket request = new DatagramPacket(buffer, buffer.length);
					socket.receive(request);
					byte[] data = request.getData();
					int	 length = request.getLength();

					// Only the received length is decoded, so bytes left in the buffer from an
					// earlier packet are ignored.
					ByteArrayInputStream in = new ByteArrayInputStream(data, 0, length);
					// send response
					byte[] response = service(in);
					DatagramPacket responsePacket = new DatagramPacket(response, response.length,
												request.getAddress(), request.getPort());
					socket.send(responsePacket);
				} catch (SocketException se) {
				} catch (Exception de) {
					CAT.error("Agent: caught Exception, request dropped. " + de.toString()
						  + ", socket = : " + socket.toString());
					de.printStackTrace();
				}
			}
		} catch (Exception e) {
			CAT.error("Agent: caught Exception, terminating." + e.toString());
			e.printStackTrace();
		}
	}
	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("logConfigFile.lcf");
		// args[0] = host ip address
		// args[1] = port
		// args[2] = mibs.xml file
		new Agent(args);
	}
}
