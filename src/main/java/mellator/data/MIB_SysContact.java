package mellator.data;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.Varbind;

import org.apache.log4j.Category;

/**
 * SysContact MIB
 */
public class MIB_SysContact extends Mib_Interface {
    static final Category CAT = Category.getInstance(MIB_SysContact.class.getName());

    /**
     * Constructor : MIB_SysContact
     *
     * @param fixedValue fixed value to set
     */
    public MIB_SysContact(String fixedValue) {
        // Mib_Data calls this constructor by reflection with a single String argument, which is
        // stored in the fixedValue field inherited from Mib_Interface.
        this.fixedValue = fixedValue;
    }

    /**
     * Method to return the value for the data
     *
     * @param asnObject Asn1Value
     * @return Varbind set
     */
    public Varbind getValue(Asn1Value asnObject) {
        // Every request gets the same configured string back, paired with the OID that was asked
        // for.
        return new Varbind(asnObject, new Asn1Value(this.fixedValue));
    }
}
