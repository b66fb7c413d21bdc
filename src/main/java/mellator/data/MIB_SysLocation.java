package mellator.data;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.Varbind;

import org.apache.log4j.Category;

/**
 * SysLocation MIB
 */
public class MIB_SysLocation extends Mib_Interface {
    static final Category CAT = Category.getInstance(MIB_SysLocation.class.getName());

    /**
     * Constructor : MIB_SysLocation
     *
     * @param fixedValue fixed value to set
     */
    public MIB_SysLocation(String fixedValue) {
        // Mib_Data looks up a public constructor taking exactly one String, so this signature must
        // stay as it is.
        this.fixedValue = fixedValue;
    }

    /**
     * Method to return the value for the data
     *
     * @param asnObject Asn1Value
     * @return Varbind set
     */
    public Varbind getValue(Asn1Value asnObject) {
        // The same configured text is returned for every request, under the OID that was passed
        // in.
        return new Varbind(asnObject, new Asn1Value(this.fixedValue));
    }
}
