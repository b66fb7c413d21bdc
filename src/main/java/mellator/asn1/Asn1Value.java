package mellator.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/** Class to implement an ASN.1 value, with BER encoding and decoding. <p>

Constructed values are encoded with definite lengths unless
forceDefinite is false, in which case indefinite lengths are used.
**/
public class Asn1Value { // BER
    
    private static final boolean debugEncode = false;
    private static final boolean debugDecode = false;
    
    // --- identifiers ---
    
    /** ASN.1 class bits **/
    public static final int UNIVERSAL_CLASS = 0;
    /** ASN.1 class bits **/
    public static final int APPLICATION_CLASS = 1;
    /** ASN.1 class bits **/
    public static final int CONTEXT_CLASS = 2;
    /** ASN.1 class bits **/
    public static final int PRIVATE_CLASS = 3;
    
    static final int TAG_MASK = 0xFFFFFFF;
    static final int constructedShift = 28;
    static final int classShift = 29;
    public static final int CONSTRUCTED_MASK = (1<<constructedShift);
    static final int CLASS_MASK = (3<<classShift);
    
    /** Build an id from a class and a tag. **/
    public static int identifier(int c, int t)
    { return (c<<classShift) | (t&TAG_MASK); }
    
    /** Get the class bits of an identifier **/
    public static int identifierClass(int i) { return i>>classShift; }
    
    /** Get the tag of a BER identifier **/
    public static int identifierTag(int i) { return i&TAG_MASK; }
    
    /** Get the constructed/primitive bit of a BER identifier **/
    public static boolean identifierConstructed(int i)
    { return (i&CONSTRUCTED_MASK) != 0; }

    /** Get a universal tag identifier **/
    public final static int universalId(int i)
    { return identifier(UNIVERSAL_CLASS, i); }
    
    /** Get a application tag identifier **/
    public final static int applicationId(int i)
    { return identifier(APPLICATION_CLASS, i); }
    
    /** Get a context tag identifier **/
    public final static int contextId(int i)
    { return identifier(CONTEXT_CLASS, i); }
    
    /** Get a private tag identifier **/
    public final static int privateId(int i)
    { return identifier(PRIVATE_CLASS, i); }

    public final static int ZERO_ID = universalId(0);
    public final static int BOOLEAN_ID = universalId(1);
    public final static int INTEGER_ID = universalId(2);
    public final static int BIT_STRING_ID = universalId(3);
    public final static int OCTET_STRING_ID = universalId(4);
    public final static int NULL_ID = universalId(5);
    public final static int OBJECT_IDENTIFIER_ID = universalId(6);
    public final static int OBJECT_DESCRIPTOR_ID = universalId(7);
    public final static int EXTERNAL_ID = universalId(8);
    public final static int REAL_ID = universalId(9);
    public final static int ENUMERATED_ID = universalId(10);
    public final static int SEQUENCE_ID = universalId(16);
    public final static int SEQUENCE_OF_ID = SEQUENCE_ID;
    public final static int SET_ID = universalId(17);
    public final static int SET_OF_ID = SET_ID;
    public final static int NUMERIC_STRING_ID = universalId(18);
    public final static int PRINTABLE_STRING_ID = universalId(19);
    public final static int TELETEX_STRING_ID = universalId(20);
    public final static int T61_STRING_ID = TELETEX_STRING_ID;
    public final static int VIDEOTEX_STRING_ID = universalId(21);
    public final static int IA5_STRING_ID = universalId(22);
    public final static int UTC_TIME_ID = universalId(23);
    public final static int GENERALIZED_TIME_ID = universalId(24);
    public final static int GRAPHIC_STRING_ID = universalId(25);
    public final static int VISIBLE_STRING_ID = universalId(26);
    public final static int ISO646_STRING_ID = VISIBLE_STRING_ID;
    public final static int GENERAL_STRING_ID = universalId(27);

    
    public int identifier;
    /** Content is either an Asn1Value[] or Vector containing sub-values,
	Integer or Long for INTEGER, ENUMERATED, or BOOLEAN, String for
	OCTET STRING text, byte[] for other octets and primitive values, OID
	for object identifiers.

	null is represented as null content.
    **/
    public Object content = null;
    
    public Asn1Value(int t, Object v)
    { identifier = t; content = v; }
    
    /** Construct an ASN.1 integer value, identifier is INTEGER_ID **/
    public Asn1Value(int v)
    { identifier = INTEGER_ID; content = new Integer(v); }
    
    /** Construct an ASN.1 integer value, identifier is INTEGER_ID **/
    public Asn1Value(long v)
    { identifier = INTEGER_ID; content = new Long(v); }
    
    /** Construct an ASN.1 string value, identifier is OCTET_STRING_ID **/
    public Asn1Value(String v)
    { identifier = OCTET_STRING_ID; content = v; }
    
    /** Construct an ASN.1 oid value, identifier is OBJECT_IDENTIFIER_ID **/
    public Asn1Value(OID v)
    { identifier = OBJECT_IDENTIFIER_ID; content = v; }
    
    /** Construct an ASN.1 constructed value, identifier is SEQUENCE_OF_ID **/
    public Asn1Value(Vector v)
    { identifier = SEQUENCE_OF_ID; content = v; }
    
    /** Construct an ASN.1 constructed value, identifier is SEQUENCE_ID **/
    public Asn1Value(Asn1Value[] v)
    { identifier = SEQUENCE_ID; content = v; }
    
    /** Construct an ASN.1 BOOLEAN value, identifier is BOOLEAN_ID **/
    public Asn1Value(boolean v)
    { identifier = BOOLEAN_ID; content = new Integer(v?1:0); }
    
    public final static Asn1Value Null =
	new Asn1Value(NULL_ID, null);
    public final static Asn1Value True =
	new Asn1Value(BOOLEAN_ID, new Integer(1));
    public final static Asn1Value False =
	new Asn1Value(BOOLEAN_ID, new Integer(0));
    public final static Asn1Value EmptySequence =
	new Asn1Value(new Asn1Value[0]);
    public final static Asn1Value EmptySet =
	new Asn1Value(SET_ID, new Asn1Value[0]);
    public final static Asn1Value EmptyString = new Asn1Value("");
    
    /** Return an explicit (e.g. constructed) wrapping of v **/
    public Asn1Value explicit(int identifier, Asn1Value v)
    {
	Asn1Value[] constructed = new Asn1Value[1];
	constructed[0] = v;
	return new Asn1Value(identifier, constructed);
    }
    
    /** Return an implicit wrapping of v **/
    public Asn1Value implicit(int identifier, Asn1Value v)
    { return new Asn1Value(identifier, v.content); }
    
    /** Get the identifier from an asn1 value **/
    int getIdentifier() { return identifier; }
    
    /** Get the content object from an asn1 value **/
    Object getContent() { return content; }
    
    /** If content is an Integer **/
    public int getInt()
    { return (int)getLong(); }
    
    /** Get either Integer or Long value **/
    public long getLong()
    { 
	if (content instanceof Long)
	    return ((Long)content).longValue();
	else
	    return ((Integer)content).intValue();
    }
    
    /** If content is a String **/
    public String getString()
    { return (String)content; }
    
    /** If content is a Vector **/
    public Vector getVector()
    { return (Vector)content; }
    
    /** If content is an Asn1Value[] **/
    public Asn1Value[] getArray()
    { return (Asn1Value [])content; }
    
    public void print(PrintWriter out)
	throws IOException {
	int asn1Class = identifierClass(identifier);
	String[] className =
	    { "[UNIVERSAL ", "[APPLICATION ", "[CONTEXT ", "[PRIVATE " };
	out.print(className[asn1Class]);
	out.print(identifierTag(identifier));
	out.print("] ");
	if (content == null)
	    out.print("NULL");
	else if (content instanceof Integer) {
	    out.print(((Integer)content).intValue());
	} else if (content instanceof Long) {
	    out.print(((Long)content).longValue());
	} else if (content instanceof String) {
	    out.print("\""+content+"\"");
	} else if (content instanceof byte[]) {
	    out.print("OCTET STRING:");
	    printHex(out, (byte[])content);
	} else if (content instanceof OID) {
	    ((OID)content).print(out);
	} else if (content instanceof Vector) {
	    out.print("{ ");
	    Enumeration e = ((Vector)content).elements();
	    while (e.hasMoreElements()) {
		((Asn1Value)e.nextElement()).print(out);
		out.print(", ");
	    }
	    out.print("}");
	} else if (content instanceof Asn1Value[]) {
	    Asn1Value[] e = (Asn1Value[]) content;
	    out.print("{ ");
	    for (int i=0; i<e.length; i++) {
		e[i].print(out);
		out.print(", ");
	    }
	    out.print("}");
	} else {
	    out.print("<UNKNOWN>");
        }
    }


    /** non-recursive printing **/
    public String getSingleValue()
	throws IOException {
	StringBuffer sb = new StringBuffer();
	if (content == null)
	    sb.append("NULL");
	else if (content instanceof Integer) {
	    sb.append(((Integer)content).intValue());
	} else if (content instanceof Long) {
	    sb.append(((Long)content).longValue());
	} else if (content instanceof String) {
	    sb.append("\""+content+"\"");
	} else {
	    sb.append("<UNKNOWN>");
        }
	return (sb.toString());
    }

    public static void encodeTagInteger(OutputStream out, int value)
	throws IOException {
	byte[] octets = new byte[5];
	int n = 0;
	while (value != 0) {
	    octets[n] = (byte)(value&0x7F);
	    value = value>>7;		
	    n++;
	}
	for (int i=n-1; i>0; i--) {
	    out.write((octets[i]|0x80));
	}
	out.write((octets[0]));
    }

    /** Encode length octets to out **/
    public static void encodeLength(OutputStream out, int length)
	throws IOException {
	if (length >= 128) {
	    byte[] octets = new byte[4];
	    byte n = 0;
	    while (length != 0) {
		octets[n] = (byte)(length&0xFF);
		length = length>>8;		
		n++;
	    }
	    // long form
	    out.write((0x80|n));
	    for (int i=n-1; i>=0; i--) {
		out.write(octets[i]);
	    }
	} else {
	    // short form
	    out.write((byte)length);
	}
    }
    
    /** Encode the identifier octets of this value to OutputStream out,
	using the short form for tags up to 30 and the long form otherwise.
    **/
    public void encodeIdentifier(OutputStream out,
				  boolean constructed)
	throws IOException {
	int c = identifierClass(identifier);
	int t = identifierTag(identifier);
	byte mask = (byte)((c<<6)|(constructed ? 0x20 : 0));
	if (t<=30) {
	    // short form
	    out.write(mask|t);
	} else {
	    // long form
	    out.write(mask|0x1F);
	    encodeTagInteger(out, t);
	}
    }
    
    public void encode(OutputStream out)
	throws IOException {
	boolean constructed =
	    ((content instanceof Vector) ||
	     (content instanceof Asn1Value[]));
	encodeIdentifier(out, constructed);
	if (content instanceof Integer)
	    encodeContent(out, getInt());
	else if (content instanceof Long)
	    encodeContent(out, getLong());
	else if (content instanceof String)
	    encodeContent(out, getString());
	else if (content instanceof byte[])
	    encodeContent(out, (byte[])content);
	else if (content instanceof OID)
	    encodeContent(out, (OID)content);
	else if (content instanceof Vector)
	    encodeContent(out, getVector());
	else if (content instanceof Asn1Value[])
	    encodeContent(out, getArray());
	else if (content == null)
	    out.write(0);
	else
	    throw new ClassCastException("invalid content class");
    }
    
    /** Use definite length encoding for constructed values instead of
     *  indefinite length encoding. Default is <b>true</b>.
     */
    public static boolean forceDefinite = true;

    /** Encode an INTEGER, ENUMERATED, or BOOLEAN value to OutputStream <b>out</b>. **/
    public static void encodeContent(OutputStream out, long value)
	throws IOException {
	byte[] octets = new byte[8];
	long endValue = value<0 ? -1 : 0;
	long endSign = endValue&0x80;
	byte n = 0;
	while (n==0 || value!=endValue || (octets[n-1]&0x80)!=endSign) {
	    octets[n] = (byte)(value&0xFF);
	    value = value>>8;		
	    n++;
	}
	out.write(n);
	for (int i=n-1; i>=0; i--) {
	    out.write(octets[i]);
	}
    }

    /** Encode a String value to OutputStream <b>out</b>. **/
    public static void encodeContent(OutputStream out, String value)
	throws IOException {
	byte[] bytes = value.getBytes();
	encodeLength(out, bytes.length);
	out.write(bytes);
    }

    /** Encode an OCTET STRING value to OutputStream <b>out</b>. **/
    public static void encodeContent(OutputStream out, byte[] value)
	throws IOException {
	encodeLength(out, value.length);
	out.write(value);
    }
    
    /** Encode an Object Identifier value to OutputStream <b>out</b>. **/
    public static void encodeContent(OutputStream out, OID value)
	throws IOException {
	int[] numbers = value.getIntArray();
	if (numbers.length<2)
	    throw new IllegalArgumentException("OID has less than 2 numbers");
	int num1 = 40*numbers[0] + numbers[1];
	ByteArrayOutputStream numOut = new ByteArrayOutputStream();
	encodeTagInteger(numOut, num1);
	for (int i=2; i<numbers.length; i++) {
	    encodeTagInteger(numOut, numbers[i]);
	}
	byte[] numbersEncoded = numOut.toByteArray();
	encodeLength(out, numbersEncoded.length);
	out.write(numbersEncoded);
    }

    /** Encode a Vector value to OutputStream <b>out</b>. **/
    public static void encodeContent(OutputStream out, Vector value)
	throws IOException {
	if (forceDefinite) {
	    Vector codes = new Vector();
	    int length = 0;
	    Enumeration e = value.elements();
	    while (e.hasMoreElements()) {
		ByteArrayOutputStream code = new ByteArrayOutputStream();
		((Asn1Value)e.nextElement()).encode(code);
		codes.addElement(code);
		length += code.size();
	    }
	    encodeLength(out, length);
	    e = codes.elements();
	    while (e.hasMoreElements()) {
		ByteArrayOutputStream code = (ByteArrayOutputStream)
		    e.nextElement();
		out.write(code.toByteArray());
	    }
	} else {
	    out.write(0x80);
	    Enumeration e = value.elements();
	    while (e.hasMoreElements()) {
		((Asn1Value)e.nextElement()).encode(out);
	    }
	    out.write(0);
	    out.write(0);
	}
    }

    /** Encode an Asn1Value array value to OutputStream <b>out</b>. **/
    public static void encodeContent(OutputStream out, Asn1Value[] value)
	throws IOException {
	if (forceDefinite) {
	    ByteArrayOutputStream[] codes =
		new ByteArrayOutputStream[value.length];
	    int length = 0;
	    for (int i=0; i<value.length; i++) {
		ByteArrayOutputStream code = new ByteArrayOutputStream();
		value[i].encode(code);
		codes[i] = code;
		length += code.size();
	    }
	    encodeLength(out, length);
	    for (int i=0; i<value.length; i++) {
		out.write(codes[i].toByteArray());
	    }
	} else {
	    out.write(0x80);
	    for (int i=0; i<value.length; i++) {
		value[i].encode(out);
	    }
	    out.write(0);
	    out.write(0);
	}
    }
    
    public byte[] encode() {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	try { encode(out); }
	catch (IOException e) {}
	return out.toByteArray();
    }

    /** Print values as ASCII hex.
     * 
     * @param out writer to print to
     * @param coded bytes to print
     * @param max maximum number of bytes to print
     */
    public static void printHex(PrintWriter out, byte[] coded, int max) {
	String hexDigits = "0123456789ABCDEF";
	for (int i=0; i<coded.length && i<max; i++) {
	    int c = coded[i];
	    if (c<0) c+=256;
	    int hex1 = c&0xF;
	    int hex2 = c>>4;
	    out.print(hexDigits.substring(hex2, hex2+1));
	    out.print(hexDigits.substring(hex1, hex1+1));
	}
    }
    
    /** Print values as hex pairs string.
     * 
     * @param coded bytes to print
     * @param max maximum number of bytes to print
     */
    public static String printHex(byte[] coded, int max) {
	StringBuffer sb = new StringBuffer();
	String hexDigits = "0123456789ABCDEF";
	for (int i=0; i<coded.length && i<max; i++) {
	    int c = coded[i];
	    if (c<0) c+=256;
	    int hex1 = c&0xF;
	    int hex2 = c>>4;
	    sb.append(hexDigits.substring(hex2, hex2+1));
	    sb.append(hexDigits.substring(hex1, hex1+1)+" ");
	}
        sb.append("\n");
	return (sb.toString());
    }

    /** Print all values as ASCII hex.
     * 
     * @param out writer to print to
     * @param coded bytes to print
     */
    public static void printHex(PrintWriter out, byte[] coded) {
	printHex(out, coded, coded.length);
    }

    /** Print ASCII hex version of encoded values
     * 
     * @param out writer to print to
     */
    public void printHex(PrintWriter out) {
	byte[] coded = encode();
	printHex(out, coded);
    }

    /** Print ASCII hex version of encoded values
     * 
     * @param out stream to print to
     */
    public void printHex(OutputStream out) {
	PrintWriter out_ = new PrintWriter(out);
	printHex(out_);
	out_.flush();
    }

    // --- decoding ---

    public static Asn1Value decode(InputStream in)
	throws IOException {
	return decode(new LimitedInputStream(in, LimitedInputStream.unlimited));
    }
    
    /** Decode a BER value from <b>in</b> */
    public static Asn1Value decode(LimitedInputStream in)
	throws IOException {
	int length;
	int id = decodeIdentifier(in);
	if (!identifierConstructed(id)) {
	    // primitive
	    length = decodeLength(in);
	    if (id == INTEGER_ID ||
		id == BOOLEAN_ID ||
		id == ENUMERATED_ID) {
		return new Asn1Value(id, new Long(decodeLong(in, length)));
	    } else if (id == OBJECT_IDENTIFIER_ID) {
		return new Asn1Value(id, decodeOID(in, length));
	    }
	    byte[] octets = decodeOctets(in, length);
	    // octets that are no text in the default charset stay byte[], so they encode unchanged
	    if (id == OCTET_STRING_ID && Arrays.equals(new String(octets).getBytes(), octets)) {
		return new Asn1Value(id, new String(octets));
	    } else {
		return new Asn1Value(id, octets);
	    }
	} else {
	    length = decodeLength(in);
	    // constructed
	    Vector content = new Vector();
	    if (length<0) {
		while (true) {
		    Asn1Value next = decode(in);
		    if (next.identifier == ZERO_ID)
			break;
		    content.addElement(next);
		}
	    } else {
		int oldLimit = in.limit;
		if (oldLimit >= 0 && length > oldLimit)
		    throw new EOFException("Asn1Value: decode: EOF in constructed value");
		in.limit = length;
		while (in.limit>0) {
		    Asn1Value next = decode(in);
		    content.addElement(next);
		}
		in.limit = oldLimit-length;
	    }
	    return new Asn1Value(id, content);
	}
    }
    
    public static byte[] decodeOctets(LimitedInputStream in, int length)
	throws IOException {
	if (length < 0)
	    throw new IOException("Asn1Value: decode: invalid length in primitive value");
	if (in.limit >= 0 && length > in.limit)
	    throw new EOFException("Asn1Value: decode: EOF in primitive value");
	int chunkSize = Math.min(length, 8192);
	ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
	byte[] chunk = new byte[chunkSize];
	int remaining = length;
	while (remaining > 0) {
	    int readLength = in.read(chunk, 0, Math.min(remaining, chunk.length));
	    if (readLength <= 0)
		throw new EOFException("Asn1Value: decode: EOF in primitive value");
	    buf.write(chunk, 0, readLength);
	    remaining -= readLength;
	}
	return buf.toByteArray();
    }
    
    public static int decodeIdentifier(InputStream in)
	throws IOException {
	int r = in.read();
	if (r<0)
	    throw new EOFException("Asn1Value: decode: EOF in identifier");
	int cc = r>>5;
	int t = r&0x1F;
	if (t == 31) {
	    t = decodeTagInteger(in);
	}
	// class and constructed bits go above the tag
	return (cc<<constructedShift)|t;
    }
    
    // return length, -1 for indefinite length
    static int decodeLength(InputStream in)
	throws IOException {
	int r = in.read();
	if (r<0)
	    throw new EOFException("Asn1Value: decode: EOF in length");
	if (r == 0x80)
	    return -1;
	else if (r<0x80)
	    return r;
	int l = 0;
	r = (r&0x7F);
	while (r>0) {
	    int part = in.read();
	    if (part<0)
		throw new EOFException("Asn1Value: decode: EOF in length");
	    if (l > (Integer.MAX_VALUE >> 8))
		throw new IOException("Asn1Value: decode: length too large");
	    l = (l<<8) + part;
	    r = (r-1);
	}
	return l;
    }
    
    public static long decodeLong(InputStream in, int length)
	throws IOException {
	long l = 0;
	int r = in.read();
	if (r<0)
	    throw new EOFException("Asn1Value: decode: EOF in integer");
	if ((r&0x80)!=0)
	    l = -1;
	l = l<<8;
	l = l | r;
	for (int i=1; i<length; i++) {
	    r = in.read();
	    if (r<0)
		throw new EOFException("Asn1Value: decode: EOF in integer");
	    l = l<<8;
	    l = l | r;
	}
	return l;
    }
    
    public static OID decodeOID(LimitedInputStream in, int length)
	throws IOException {
	Vector numbers = new Vector();
	int oldLimit = in.limit;
	if (length < 0)
	    throw new IOException("Asn1Value: decode: invalid length in object identifier");
	if (oldLimit >= 0 && length > oldLimit)
	    throw new EOFException("Asn1Value: decode: EOF in object identifier");
	in.limit = length;
	int num12 = decodeTagInteger(in);
	int num1 = num12/40;
	int num2 = num12%40;
	numbers.addElement(new Integer(num1));
	numbers.addElement(new Integer(num2));
	while (in.limit>0) {
	    numbers.addElement(new Integer(decodeTagInteger(in)));
	}
	in.limit = oldLimit-length;
	return new OID(numbers);
    }
    
    public static int decodeTagInteger(InputStream in)
	throws IOException {
	int n = 0;
	int r;
	do {
	    r = in.read();
	    if (r<0)
	        throw new EOFException("Asn1Value: decode: EOF in tag integer");
	    n = ((n<<7) + (r&0x7F));
	} while ((r&0x80)!=0);
	return n;
    }
    
    /** Decode a BER value from <b>in</b> */
    public static Asn1Value decode(byte[] in)
	throws IOException {
	return decode(new ByteArrayInputStream(in));
    }

};
