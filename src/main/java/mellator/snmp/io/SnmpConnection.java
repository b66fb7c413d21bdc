/*
 * Sends SNMP requests to one peer over a UDP socket and reads back the replies. A setPacket
 * overload stores a request as a datagram. A PDU is first wrapped in a message with the peer's
 * community and encoded. send() then transmits the stored datagram. Replies land in one buffer
 * sized to the peer's mtu and are decoded to an ASN.1 value, then to a message. response() adds
 * per-attempt timeouts and request-id matching, and the get/set/getNext helpers build the PDU and
 * turn error replies into exceptions.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import mellator.asn1.Asn1Value;

/**
 * Functions to transfer SNMP packets via UDP.
 */

public class SnmpConnection {

	private DatagramSocket socket;
	protected SnmpPeer peer;
	/**
	 * Receive buffer reused by every receive; a datagram longer than mtu bytes is cut to the
	 * buffer length.
	 */
	private byte[] buffer;
	
	/**
	 * Holds the datagram last built by setPacket; send() with no argument relies on it being set
	 * first.
	 */
	private DatagramPacket request = null; // used on send

	public SnmpConnection(SnmpPeer peer) throws SocketException {
	    this.peer = peer;
		socket = new DatagramSocket();
		buffer = new byte[peer.mtu];
	}

	public void setPacket (SnmpPdu pdu) {
		SnmpMessage msg = new SnmpMessage(peer.community, pdu);
		setPacket(msg.encode());
	}

	public void setPacket (Asn1Value value) {
		setPacket(value.encode());
	}
	
	public void setPacket (byte[] data) {
		request = new DatagramPacket(data, data.length,peer.address, peer.port);
	}

	public void send() throws IOException {
		socket.send(request);
	}
	
	public void send(SnmpPdu pdu) throws IOException {
		setPacket(pdu);
		send();
	}
	public void send(Asn1Value value) throws IOException {
		setPacket(value);
		send();
	}

	public void send(byte[] data) throws IOException {
		setPacket(data);
		send();
	}

	public void close() {
		socket.close();
	}

	public Asn1Value receiveAsn1(int timeout) throws IOException {
		DatagramPacket response = new DatagramPacket(buffer, buffer.length);
		// Timeout is in milliseconds; expiry raises SocketTimeoutException, an IOException, which
		// response() counts as a failed attempt.
		socket.setSoTimeout(timeout);
		socket.receive(response);
		// decode the response
		ByteArrayInputStream in = new ByteArrayInputStream(response.getData(), 0, response.getLength());
		return Asn1Value.decode(in);
	}
	
	public SnmpMessage receiveMessage(int timeout) throws IOException, SnmpDecodeException {
		Asn1Value v = receiveAsn1(timeout);
		return SnmpMessage.decode(v);
	}

	public SnmpPdu response(SnmpPdu request) throws IOException, SnmpDecodeException {
		SnmpMessage requestMsg = new SnmpMessage(peer.community, request);
		// Encoded once, so every retry resends identical bytes carrying the same request id.
		byte[] data = requestMsg.encode().encode();
		setPacket(data);
		int i = 0;
		// retry with the next timeout only on I/O failure; a non-matching response ends the loop
		while ( i < peer.timeout.length ) {
			// With the default timeouts {1000, 2000, 2000} this sends at most three times, waiting
			// 1, 2 and 2 seconds; an empty timeout array sends nothing and returns null.
			send();
			try {
				SnmpMessage responseMsg = receiveMessage(peer.timeout[i]);
				if ( responseMsg.pdu.requestId == request.requestId ) {
					return responseMsg.pdu;
				}
			} catch (IOException e) {
				i++; 
				continue;
			}
			break;
		}
		return null;
	}
	
	public Varbind[] response(int tag, Object varbinds) 
	throws IOException, SnmpDecodeException, SnmpResponseException {
		SnmpPdu request = new SnmpPdu(tag);
		request.addVarbinds(varbinds);
		// Null means every attempt timed out or the reply's request id did not match.
		SnmpPdu response = response(request);
		if ( response == null ){
			return null;
		}
		if ( response.errorStatus != SnmpPdu.NO_ERROR ) {
			throw new SnmpResponseException(response);
		}
		return response.getVarbindArray();
	}
	
	public Varbind[] getRequest(Object varbinds) throws IOException, SnmpDecodeException, SnmpResponseException {
		return response(SMI.GET_REQUEST_ID, varbinds);
	}

	public Varbind[] setRequest(Object varbinds) throws IOException, SnmpDecodeException, SnmpResponseException {
		return response(SMI.SET_REQUEST_ID, varbinds);
	}

	public Varbind[] getNextRequest(Object varbinds) throws IOException, SnmpDecodeException, SnmpResponseException {
		return response(SMI.GET_NEXT_REQUEST_ID, varbinds);
	}

}
