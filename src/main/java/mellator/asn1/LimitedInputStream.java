/*
 * Counts limit down on each single-byte read and reports end of stream once it reaches zero, while
 * a negative limit passes reads straight through; Asn1Value narrows limit around nested values,
 * then restores it.
 */
package mellator.asn1;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {
    
    public LimitedInputStream(InputStream in,
			      int limit) {
	this.in = in;
	this.limit = limit;
    }
    
    public static final int unlimited = -1;
    public int limit;
    InputStream in;
    
    public int read()
	throws IOException {
	if (limit == 0)
	    return -1;
	if (limit < 0)
	    return in.read();
	else {
	    // Decremented before reading, so a read that hits the real end of the stream still uses up
	    // one unit of limit.
	    limit--;
	    return in.read();
	}
    }
    
};
