package mellator.data;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.Varbind;

import org.apache.log4j.Category;

/**
 * SysDescr MIB
 */
public class MIB_SysDescr extends Mib_Interface {
    static final Category CAT = Category.getInstance(MIB_SysDescr.class.getName());

    /**
     * Constructor : MIB_SysDescr
     *
     * @param fixedValue fixed value to set
     */
    public MIB_SysDescr(String fixedValue) {
        // Mib_Data finds this constructor by reflection through its one String parameter. The
        // value is stored in the inherited fixedValue field.
        this.fixedValue = fixedValue;
    }

    /**
     * Method to return the value for the data
     *
     * @param asnObject Asn1Value
     * @return Varbind set
     */
    public Varbind getValue(Asn1Value asnObject) {
        // The answer is always the configured string, returned under the requested OID.
        return new Varbind(asnObject, new Asn1Value(this.fixedValue));
    }
}
