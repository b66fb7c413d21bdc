package mellator.data;

import java.lang.reflect.Constructor;

import org.apache.log4j.Category;

/**
 * Mib data class for controlling the instance of the MIB
 */
public class Mib_Data {
    static final Category CAT = Category.getInstance(Mib_Data.class.getName());

    String name = null;
    String desc = null;
    String className = null;
    String fixedValue = null;

    public Mib_Interface dataClass = null;

    /**
     * Constructor : Mib_Data
     *
     * @param name      MIB identifier name
     * @param desc      MIB description
     * @param className MIB java class name
     * @param fixedValue MIB fixed value
     * @throws Exception if any errors occur
     */
    public Mib_Data(String name, String desc, String className, String fixedValue) throws Exception {
        CAT.debug("Creating MIB: name = " + name + ", desc = " + desc + ", class = " + className);
        this.name = name;
        this.desc = desc;
        this.className = className;
        this.fixedValue = fixedValue;

        // A null fixed value means the class needs an accessible no-arg constructor. Otherwise it
        // needs a public constructor taking one String. Either way, a class not extending
        // Mib_Interface fails the cast.
        if (fixedValue == null) {
            dataClass = (Mib_Interface) getMibClass(className).newInstance();
        } else {
            dataClass = (Mib_Interface) createClass(className, fixedValue);
        }
        dataClass.start();
    }

    /**
     * Tries the caller's class loader first, then the system class loader. If the second lookup
     * also fails, its ClassNotFoundException reaches the caller.
     */
    Class getMibClass(String classname) throws Exception {
        // Fall back to the system class loader if the default lookup fails
        Class c = null;
        try {
            c = Class.forName(classname);
        } catch (ClassNotFoundException e) {
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            c = Class.forName(classname, true, cl);
        }
        return c;
    }

    Object createClass(String className, String fixedValue) throws Exception {
        Class classDefinition = getMibClass(className);
        Class[] argumentsTypes = new Class[]{String.class};
        Constructor constructor = classDefinition.getConstructor(argumentsTypes);
        Object[] arguments = new Object[]{fixedValue};
        return constructor.newInstance(arguments);
    }

    /**
     * Uses Class.forName only, without the system-loader fallback. The class needs a public
     * constructor taking a String array.
     */
    Object createTask(String className, String[] args) throws Exception {
        Class classDefinition = Class.forName(className);
        Class[] argumentsTypes = new Class[]{String[].class};
        Constructor constructor = classDefinition.getConstructor(argumentsTypes);
        Object[] arguments = new Object[]{args};
        return constructor.newInstance(arguments);
    }
}
