package mellator.data;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.Varbind;

/**
 * Abstract Mib_Interface class for extending for basic functionalities of MIBs
 */
public abstract class Mib_Interface implements IMib_Interface {

    /**
     * Set by the String constructors of subclasses that Mib_Data creates with a fixed value.
     */
    String fixedValue = null;

    /**
     * Default getValue method - must be implemented by all MIB classes
     */
    public abstract Varbind getValue(Asn1Value asnObject);

    /**
     * Called by Mib_Data once the MIB class is fully constructed; the monitor classes start their
     * thread here.
     */
    void start() {
    }

}
