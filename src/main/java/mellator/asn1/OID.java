package mellator.asn1;

import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/** ASN.1 object identifier, kept as its numbers. **/
public class OID {

    int[] numbers;

    /** Build an OID from dotted text such as 1.3.6.1.2.1.1.5.0 **/
    public OID(String dotted) {
	StringTokenizer st = new StringTokenizer(dotted, ".");
	numbers = new int[st.countTokens()];
	for (int i=0; i<numbers.length; i++)
	    numbers[i] = Integer.parseInt(st.nextToken());
    }

    /** Build an OID from a Vector of Integer **/
    public OID(Vector v) {
	numbers = new int[v.size()];
	for (int i=0; i<numbers.length; i++)
	    numbers[i] = ((Integer)v.elementAt(i)).intValue();
    }

    public int[] getIntArray()
    { return numbers; }

    /** Print the dotted form **/
    public void print(PrintWriter out) {
	for (int i=0; i<numbers.length; i++) {
	    if (i>0)
		out.print(".");
	    out.print(numbers[i]);
	}
    }
}
