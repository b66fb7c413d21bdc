/*
 * Pairs an object name with a value as ASN.1, encodes the pair as a two-element sequence and
 * decodes received lists back into Varbind objects. Decoding also rewrites SNMP-specific value
 * types in place. IP addresses become dotted strings, and counters, gauges and time ticks become
 * Long values. The remaining methods turn a value into text.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

public class Varbind{

	public Asn1Value name;
	public Asn1Value value;

	public Varbind(Asn1Value name, Asn1Value value) {
		this.name = name;
		this.value = value;
	}

	private void set(Asn1Value name, Asn1Value value) {
		this.name = name;
		this.value = value;
	}

	public Varbind(OID name, Asn1Value value) {
		this(new Asn1Value(name), value);
	}

	public Varbind(OID name) {
		this(new Asn1Value(name));
	}

	public Varbind(Asn1Value name) {
		this.name=name;
		this.value = Asn1Value.Null;
	}

	/**
	 * Copies name and value from a Varbind, wraps an OID with a null value, or takes elements 0
	 * and 1 of an Asn1Value array. Anything else is cast to Asn1Value with a null value, so other
	 * types throw ClassCastException.
	 */
	public Varbind(Object v) {
		if (v instanceof Varbind) 
		set(((Varbind)v).name, ((Varbind)v).value);
		else
		if (v instanceof OID)
		set(new Asn1Value((OID)v), Asn1Value.Null);
		else
		if (v instanceof Asn1Value[])
		set(((Asn1Value[])v)[0], ((Asn1Value[])v)[1]);
		else
		set((Asn1Value)v, Asn1Value.Null);
	}

	public Asn1Value[] getArray() {
		return new Asn1Value[] {name, value};
	}

	public Asn1Value encode() {
		return new Asn1Value(getArray());
	}

	public static Vector decodeSequence (Asn1Value varbinds) {
		// varbindList ::= Vector(varbind)
		Vector v = varbinds.getVector();
		Vector decoded = new Vector ();
		for (Enumeration e = v.elements(); e.hasMoreElements();)
		decoded.addElement(decode((Asn1Value)e.nextElement()));
		return decoded;
	}

	public static Varbind decode (Asn1Value varbind) {
		// varbind ::= Vector(objectId, Asn1Value)
		Vector v = varbind.getVector();
		Asn1Value val = (Asn1Value)v.elementAt(1);
		// Converts val in place before it is stored, so the Varbind holds the converted content.
		decodeSNMPSyntax(val);
		return new Varbind((Asn1Value)v.elementAt(0),val);
	}

	/** Decode SNMP-specific types, that are not understood
	* by the standard ASN.1 decoder/ parser.
	*/
	public static void decodeSNMPSyntax(Asn1Value asn1) {

		if (asn1.identifier == SMI.IP_ADDRESS_ID) {
			byte[] content = (byte[])asn1.content;
			// Uses only the first four bytes; bytes 192, 168, 0, 1 arrive as -64, -88, 0, 1 and
			// charStr maps them back.
			asn1.content = charStr(content,0)+"."+charStr(content,1)+"."+charStr(content,2)+"."+charStr(content,3);
		} else
		if (asn1.identifier == SMI.COUNTER_ID
		|| asn1.identifier == SMI.GAUGE_ID
		|| asn1.identifier == SMI.TIME_TICKS_ID)
		try {
			// decode long values
			byte[] content = (byte[])asn1.content;
			// Replaces the raw bytes with a Long read over every content byte; if decodeLong
			// throws IOException the bytes stay unchanged.
			asn1.content = new Long(Asn1Value.decodeLong(new ByteArrayInputStream(content),content.length));
		} catch (IOException ignored) {};
	}

	private static String charStr (byte[] s, int pos) {
		// "converts" a signed byte to a positive byte and returns a string
		int ch = s[pos];
		// Adds 256 to a negative byte, so -1 becomes 255 and -64 becomes 192.
		if (ch < 0) ch = 256+ch;		
		return String.valueOf(ch);
	}
	
	public String toString() {
		try {
			// On any exception the stack trace is printed and null is returned.
			return this.value.getSingleValue();
		} catch(Exception e){ e.printStackTrace(); return null;}
	}
	
	public void print(PrintWriter out) throws IOException {
		name.print(out);
		out.print(" = ");
		value.print(out);
	}
	
	public String asn1StringValue(Asn1Value asn1)
	{
		 String result="";
		 try{
		     StringWriter text=new StringWriter();
		     PrintWriter pwout=new PrintWriter(text);
		     asn1.print(pwout);
		     pwout.flush();
		     result=text.toString();
		     
		     }catch(Exception e){e.printStackTrace();}
		     // Keeps the text from two characters past the first "]"; with no "]" indexOf gives
		     // -1, so all but the first character is kept.
		     result=result.substring(result.indexOf("]")+2);
		     return result;
	}

}
