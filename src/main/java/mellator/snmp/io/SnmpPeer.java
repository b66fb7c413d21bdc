package mellator.snmp.io;

import java.net.InetAddress;

/**
 * SNMP peer (end) definition.
 */

public class SnmpPeer {
    
    /**
     * Milliseconds, one entry per send attempt in SnmpConnection.response.
     */
    public int[] DEFAULT_TIMEOUT = {1000, 2000, 2000}; //milliseconds
    /**
     * 64 KiB covers the largest UDP payload.
     */
    public int DEFAULT_MTU = 64*1024;

    public String name = null;
    public InetAddress address = null;
    /**
     * The standard SNMP agent port.
     */
    public int port = 161;
    public int[] timeout = DEFAULT_TIMEOUT;
    /**
     * No constructor sets mtu; assign it before creating an SnmpConnection.
     */
    public int mtu = DEFAULT_MTU;
    public String community = "public";

    /**
     * Constructor using default-timout and default-community, i.e. "public".
     */
    public SnmpPeer() {}
    
    /**
     * Constructor for specifying port, timeout and community string.
     */
    public SnmpPeer(String name, InetAddress address, int port, int[] timeout, String community) {
        this.name = name;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.community = community;
    }

    /**
     * Constructor for specifying port and community. Default-timeout will be used.
     */
    public SnmpPeer(String name, InetAddress address, int port, String community) {
        this.name = name;
        this.address = address;
        this.port = port;
        this.community = community;
    }
    
    /**
     * Constructor for specifying community. Default-timeout and SNMP-Agent port (161) will be used.
     */
    public SnmpPeer(String name, InetAddress address, String community) {
        this.name = name;
        this.address = address;
        this.community = community;
    }
}
