package mellator.data;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.SMI;
import mellator.snmp.io.Varbind;

import org.apache.log4j.Category;

/**
 * SysUpTime MIB in centi second
 */
public class MIB_SysUpTime extends Mib_Interface {
    static final Category CAT = Category.getInstance(MIB_SysUpTime.class.getName());
    /**
     * Uptime counts from when this instance was constructed. This class has only the no-arg
     * constructor, so its Mib_Data entry needs a null fixed value.
     */
    long startTime = System.currentTimeMillis();
    long upTime = -1;
    long now = -1;

    /**
     * Method to return the value for the data
     *
     * @param asnObject Asn1Value
     * @return Varbind set
     */
    public Varbind getValue(Asn1Value asnObject) {

        now = System.currentTimeMillis();
        // Milliseconds to hundredths of a second, for example 2500 ms gives 250.
        upTime = (now - startTime) / 10;

        Asn1Value av = new Asn1Value(upTime);
        av.identifier = SMI.TIME_TICKS_ID;
        return new Varbind(asnObject, av);

    }
}
