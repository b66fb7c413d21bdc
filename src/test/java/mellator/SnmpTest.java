/*
 * Runs the Snmp servlet's doGet without a servlet container. Dynamic proxies implement the
 * request, response and config interfaces. parameters starts an agent and fills the host, port and
 * get parameters. page initialises the servlet, runs doGet, and returns everything written to the
 * response writer, including any sendError code.
 */
package mellator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class SnmpTest {

	/** Runs Snmp.doGet on the given parameters and returns the page it writes. */
	static String page(final Hashtable parameters) throws Exception {
		// Each call looks up its first argument as a parameter name. getParameterValues returns
		// the whole array; other calls return its first element, or null when the name is absent.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SnmpTest.class.getClassLoader(),
			new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
				String[] values = (String[]) parameters.get(args[0]);
				if (method.getName().equals("getParameterValues") || values == null)
					return values;
				return values[0];
			});
		StringWriter text = new StringWriter();
		final PrintWriter out = new PrintWriter(text);
		// sendError writes "error <code>" into the page text so tests can compare it. getWriter
		// returns the shared writer, and every other method returns null.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(SnmpTest.class.getClassLoader(),
			new Class[] {HttpServletResponse.class}, (proxy, method, args) -> {
				if (method.getName().equals("sendError"))
					out.print("error " + args[0]);
				return method.getName().equals("getWriter") ? out : null;
			});
		// a configuration without init parameters
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(SnmpTest.class.getClassLoader(),
			new Class[] {ServletConfig.class}, (proxy, method, args) -> null);
		Snmp servlet = new Snmp();
		// init must run before doGet so the servlet has its configuration.
		servlet.init(config);
		servlet.doGet(request, response);
		// Flushed so everything printed reaches text before it is read.
		out.flush();
		return text.toString();
	}

	/**
	 * Values are stored as String arrays because the request proxy serves both getParameter and
	 * getParameterValues from them.
	 */
	static Hashtable parameters(String mibsFile, String[] get) throws Exception {
		Hashtable parameters = new Hashtable();
		parameters.put("host", new String[] {"127.0.0.1"});
		parameters.put("port", new String[] {String.valueOf(AgentTest.startAgent(mibsFile))});
		parameters.put("get", get);
		return parameters;
	}

	@Test
	public void writesATableOfTheAnswers() throws Exception {
		String page = page(parameters("mellator/mibs.xml", new String[] {"1.3.6.1.2.1.1.5.0", "1.3.6.1.2.1.1.6.0"}));
		assertTrue(page, page.contains("<TABLE BORDER>"));
		// Quotes around string values are expected as &quot; entities.
		assertTrue(page, page.contains("&quot;mellator&quot;"));
		assertTrue(page, page.contains("&quot;server room&quot;"));
	}

	@Test
	public void escapesMarkupInValues() throws Exception {
		String page = page(parameters("src/test/resources/mibs-test.xml", new String[] {"1.3.6.1.4.1.1.3.0"}));
		// The test MIB value contains markup, and <, >, & and " must all arrive as entities.
		assertTrue(page, page.contains("&lt;b&gt; &amp; &quot;q&quot;"));
		assertFalse(page, page.contains("<b>"));
	}

	@Test
	public void refusesAHostItIsNotGiven() throws Exception {
		Hashtable parameters = parameters("mellator/mibs.xml", new String[] {"1.3.6.1.2.1.1.5.0"});
		parameters.put("host", new String[] {"localhost"});
		// localhost names the same machine, yet the servlet is expected to answer with status 403
		// and write nothing else.
		assertEquals("error 403", page(parameters));
	}
}
