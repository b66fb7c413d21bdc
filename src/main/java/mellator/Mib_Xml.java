/*
 * Loads MIB definitions from an XML file into a name-keyed map and answers varbind lookups from
 * it. The root element's MIB children each give a name, desc, className and optional fixedValue,
 * which become a Mib_Data entry. getValue looks an entry up by the varbind name's string form and
 * delegates to that entry's dataClass to produce the varbind.
 */
package mellator;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mellator.asn1.Asn1Value;
import mellator.data.Mib_Data;
import mellator.snmp.io.Varbind;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Mib_Xml
{
	final static String className = Mib_Xml.class.getName();
	static final Category CAT = Category.getInstance(className);

	/**
	 * A sorted map wrapped for synchronized access, keyed by the MIB name string.
	 */
	Map mibData = Collections.synchronizedSortedMap(new TreeMap());

	Mib_Xml(String mibFileName) throws Exception {
		try {
			CAT.debug("Retrieving MIB info from: " + mibFileName);
			SAXBuilder builder = new SAXBuilder(false);
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new File(mibFileName));
			Element root    = doc.getRootElement();
			List    mibs = root.getChildren("MIB");
			CAT.debug("System support " + mibs.size() + " registered MIBs:");
			for (Iterator i = mibs.iterator(); i.hasNext(); ) {
				Element mib = (Element)i.next();
				String  name = mib.getAttributeValue("name");
				String  desc = mib.getAttributeValue("desc");
				String  className = mib.getAttributeValue("className");
				String 	fixedValue=null;
				try {
					fixedValue = mib.getAttributeValue("fixedValue");
				} catch (Exception e) {
					// ignore, for not all Mibs have fixed values
				}
				// The first entry for a name wins. Later entries with the same name are logged and
				// skipped.
				if (mibData.containsKey(name)) {
					CAT.error("Duplicate MIB found. MIB not used: Name = " + name);
				} else {
					mibData.put(name, new Mib_Data(name, desc, className, fixedValue));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing after printing makes the constructor fail, so an Agent never starts with
			// an unreadable file.
			throw e;
		}
	}
	/**
	 * return a single varbind
	 * mibName is the name of the MIB to look up
	 **/

	public Varbind getValue(Asn1Value name, String mibName) {
		Mib_Data mib_Data = (Mib_Data)mibData.get(mibName);
		if (mib_Data == null) {
			// An unknown name still gets a varbind, with a string value, so one bad name does not
			// fail the whole PDU.
			return new Varbind(name, new Asn1Value("UNKNOWN MIB"));
		}
		return mib_Data.dataClass.getValue(name);
	}
	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("logConfigFile.lcf");
		new Mib_Xml("mellator/mibs.xml");
	}
}
