package mellator.data;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.Varbind;

/**
 * All MIB data extractor classes must implement this interface
 */
public interface IMib_Interface {

    /**
     * Method to return the value of a OID specified
     *
     * @param asnObject Asn1Value object
     * @return Varbind value
     */
    public Varbind getValue(Asn1Value asnObject);
}
