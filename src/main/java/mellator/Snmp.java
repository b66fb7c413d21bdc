/*
 * Implements an HTTP servlet that runs SNMP get and getnext requests for a client and renders the
 * answers as HTML. doGet reads the target host, community, port, timeout and retries from request
 * parameters. It refuses hosts not listed in the "hosts" init parameter. OIDs are taken from the
 * "get" and "getnext" parameters, and serviceSnmp stores each result or error message in a table
 * keyed by that parameter name. outputResult then writes that table, escaping every name and
 * value.
 */
package mellator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mellator.asn1.OID;
import mellator.snmp.io.SMI;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

public
class Snmp extends HttpServlet
{
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Hashtable data = new Hashtable();
		String host = request.getParameter("host");
		if (host == null)
			host = "127.0.0.1";
		// only the hosts of the "hosts" init parameter, separated by commas; by default the one above
		String hosts = getInitParameter("hosts");
		if (hosts == null)
			hosts = "127.0.0.1";
		if (!Arrays.asList(hosts.split(",")).contains(host)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "host not allowed");
			return;
		}
		String community = request.getParameter("community");
		if (community == null)
			community = "public";
		int port = getParameterInt(request, "port", 161);
		int timeout = getParameterInt(request, "timeout", 1000);
		int retries = getParameterInt(request, "retries", 3);
		// One timeout per retry. With retries=3 and timeout=1000 the array is {1000,1000,1000}.
		// retries=0 gives an empty array, and a negative value throws.
		int[] timeouts = new int[retries];
		for (int i=0; i < retries; i++)
			timeouts[i] = timeout;
		SnmpPeer peer = new SnmpPeer(host, InetAddress.getByName(host), port, timeouts, community);
		SnmpConnection connection = new SnmpConnection(peer);
		// Both request kinds share one connection. A kind whose parameter is absent adds nothing
		// to data.
		serviceSnmp(request, "get", SMI.GET_REQUEST_ID, data, connection);
		serviceSnmp(request, "getnext", SMI.GET_NEXT_REQUEST_ID, data, connection);
		PrintWriter out = response.getWriter();
		response.setContentType("text/html");
		outputResult(out, data);
	}
	void serviceSnmp(HttpServletRequest request, String parameter, int id, Hashtable data, SnmpConnection connection) throws IOException {
		try {	
			String[] names = request.getParameterValues(parameter);
			if (names != null && names.length > 0) {
				OID[] oids = new OID[names.length];
				for (int i=0; i < names.length; i++)
					oids[i] = new OID(names[i]);
				// A null result leaves no entry, so no section is printed for that kind.
				Varbind[] result = connection.response(id, oids);
				if (result != null)
					data.put(parameter, result);
			}
		}
		catch (SnmpException e) {
			// The error message is stored as a String, and outputResult prints it as text instead
			// of a table.
			data.put(parameter, e.getMessage());
		}
	}

	static int getParameterInt(HttpServletRequest request, String name, int dflt) {
		String p = request.getParameter(name);
		// A value that is not a number throws NumberFormatException out of doGet.
		if (p != null)
			return new Integer(p).intValue();
		else
			return dflt;
	}
	public static void outputResult(PrintWriter out, Hashtable data) throws IOException {
		// Hashtable enumeration order is not defined, so the get and getnext sections may appear
		// in either order.
		for (Enumeration e=data.keys(); e.hasMoreElements(); ) {
			String name = (String)e.nextElement();
			out.println("<H3>" + name + "</H3>");
			Object value = data.get(name);
			if (value instanceof Varbind[]) {
				Varbind[] varbinds = (Varbind[])value;
				out.println("<TABLE BORDER>");
				for (int i=0; i < varbinds.length; i++) {
					out.print("<TR><TD>");
					// Name and value are printed into a buffer first so their text can be escaped
					// before it reaches the page.
					StringWriter nameText = new StringWriter();
					PrintWriter nameOut = new PrintWriter(nameText);
					varbinds[i].name.print(nameOut);
					nameOut.flush();
					out.print(escapeHtml(nameText.toString()));
					out.print("<TD>");
					StringWriter valueText = new StringWriter();
					PrintWriter valueOut = new PrintWriter(valueText);
					varbinds[i].value.print(valueOut);
					valueOut.flush();
					out.print(escapeHtml(valueText.toString()));
					out.println();
				}
				out.println("</TABLE>");
			}
			else {
				out.println(escapeHtml(value.toString()));
			}
		}
	}
	/**
	 * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". Other
	 * characters pass through unchanged.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
