/*
 * Holds an SNMP PDU (its tag, request id, error status and index, and a list of Varbind objects)
 * and converts it to and from ASN.1. Every constructor ends in the five-argument one, which starts
 * an empty list and wraps each given varbind into a new Varbind. encode() writes requestId,
 * errorStatus, errorIndex and the varbind sequence in that order, and decode() reads the same four
 * positions back. The one-argument constructor draws its request id from a counter shared by all
 * PDUs.
 */
package mellator.snmp.io;

import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;

public class SnmpPdu{

	/**
	 * Error-status codes, in the same index order as SnmpResponseException.errorName.
	 */
	public final static int NO_ERROR = 0;
	public final static int TOO_BIG = 1;
	public final static int NO_SUCH_NAME = 2;
	public final static int BAD_VALUE = 3;
	public final static int READ_ONLY = 4;
	public final static int GEN_ERR = 5;
		
	public final static int COLD_START = 0;
	public final static int WARM_START = 1;
	public final static int LINK_DOWN = 2;
	public final static int LINK_UP = 3;
	public final static int AUTHENTICATION_FAILURE = 4;
	public final static int EGP_NEIGHBOR_LOSS = 5;
	public final static int ENTERPRISE_SPECIFIC = 6;
	
	public int id = SMI.GET_REQUEST_ID;
	public int requestId = 0;
	public int errorStatus = NO_ERROR;
	public int errorIndex = 0;
	public Vector varbinds;
	
	public SnmpPdu(int id, int requestId, 
		int errorStatus, int errorIndex,
		Vector varbinds) {
		this.id = id;
		this.requestId = requestId;
		this.errorStatus = errorStatus;
		this.errorIndex = errorIndex;
		// A fresh list is filled here, so later changes to the caller's Vector do not reach this
		// PDU; null elements are skipped by addVarbind.
		this.varbinds = new Vector();
		addVarbinds (varbinds);
	}

	public SnmpPdu(int id, int requestId, Vector varbinds) {
		this (id, requestId, NO_ERROR, 0, varbinds);
	}
	
	public SnmpPdu(int id, int requestId) {
		this (id, requestId, NO_ERROR, 0, null);
	}

	public SnmpPdu(int id) {
		this (id, 0) ;
		// Set after delegation because the chained constructor leaves requestId at 0.
		requestId = uniqeId();
	}

	private static int lastId = 0;
	/**
	 * Increments the static counter before returning it, so across all PDUs the first id is 1, the
	 * next 2, and so on.
	 */
	public int uniqeId() {
		lastId++;
		return lastId;
	}

	public void addVarbind(Object v) {
		if ( v != null )
		  varbinds.addElement(new Varbind(v));
	}
	public void addVarbinds(Object[] v) {
		if ( v != null )
		  for ( int i = 0; i < v.length; i++)
		    addVarbind(v[i]);
	}
	public void addVarbinds(Vector v) {
		if ( v != null )
		  for ( Enumeration e = v.elements(); e.hasMoreElements() ; )
		    addVarbind( e.nextElement());
	}
	/**
	 * Null or any type other than Vector or Object[] ends in ClassCastException.
	 */
	public void addVarbinds(Object v) {
		if (v instanceof Vector )
		  addVarbinds((Vector)v);
		  else
		  if (v instanceof Object[]) {
			    addVarbinds((Object[])v);
		  } else
		  throw new ClassCastException("pdu varbinds");
	}

	public Asn1Value encode() {
		Asn1Value[] content = new Asn1Value[4];
		Asn1Value[] vb = new Asn1Value[varbinds.size()];
		for (int i=0; i<vb.length; i++) {
			vb[i] = ((Varbind)varbinds.elementAt(i)).encode();
		}
		content[0] = new Asn1Value(requestId);
		content[1] = new Asn1Value(errorStatus);
		content[2] = new Asn1Value(errorIndex);
		content[3] = new Asn1Value(vb);
		return new Asn1Value(id,content);
	}
	
	public Varbind[] getVarbindArray() {
		if (varbinds == null) return null;
		Varbind[] result = new Varbind[varbinds.size()];
		varbinds.copyInto(result);
		return result;
	}
	
	public static SnmpPdu decode (Asn1Value v) throws SnmpDecodeException {
		try {
			if (v.content instanceof Vector ) {
				Vector pduParts = (Vector) v.content;
				// Vector.elementAt past the end throws ArrayIndexOutOfBoundsException, reported
				// below as a structure error; content that is not a Vector is reported as a
				// content error.
				Asn1Value requestId = (Asn1Value)pduParts.elementAt(0);
				Asn1Value errorStatus = (Asn1Value)pduParts.elementAt(1);
				Asn1Value errorIndex = (Asn1Value)pduParts.elementAt(2);
				Asn1Value varbinds = (Asn1Value)pduParts.elementAt(3);
				return new SnmpPdu(v.identifier,
					requestId.getInt(), errorStatus.getInt(), errorIndex.getInt(),Varbind.decodeSequence(varbinds)
				);
				
			} else {
				throw new SnmpDecodeException("pdu content");
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SnmpDecodeException("pdu structure");
		}
	}

}
