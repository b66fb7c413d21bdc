package mellator.data;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.SMI;
import mellator.snmp.io.Varbind;

/**
 * A MIB of the tests: answers its fixed value as TIME_TICKS.
 */
public class MIB_TestTicks extends Mib_Interface {

    public MIB_TestTicks(String fixedValue) {
        this.fixedValue = fixedValue;
    }

    public Varbind getValue(Asn1Value asnObject) {
        Asn1Value av = new Asn1Value(Long.parseLong(this.fixedValue));
        av.identifier = SMI.TIME_TICKS_ID;
        return new Varbind(asnObject, av);
    }
}
