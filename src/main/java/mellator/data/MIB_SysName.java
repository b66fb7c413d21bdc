package mellator.data;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.Varbind;

import org.apache.log4j.Category;

/**
 * SysName MIB
 */
public class MIB_SysName extends Mib_Interface {
    static final Category CAT = Category.getInstance(MIB_SysName.class.getName());

    /**
     * Constructor : MIB_SysName
     *
     * @param fixedValue fixed value to set
     */
    public MIB_SysName(String fixedValue) {
        // Mib_Data invokes this constructor by reflection when the MIB entry has a non-null fixed
        // value.
        this.fixedValue = fixedValue;
    }

    /**
     * Method to return the value for the data
     *
     * @param asnObject Asn1Value
     * @return Varbind set
     */
    public Varbind getValue(Asn1Value asnObject) {
        // The answer never changes after construction. The requested OID is echoed back as the
        // varbind name.
        return new Varbind(asnObject, new Asn1Value(this.fixedValue));
    }
}
