package com.galvedor.iframe.webapp.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvedor.iframe.base.ejb.command.CommandFactory;
import com.galvedor.iframe.extensions.ws.WSConsumer;
import com.galvedor.iframe.extensions.ws.WSException;
import com.galvedor.iframe.extensions.ws.config.WSClientConfigSnippletGenerator;
import com.galvedor.iframe.extensions.ws.config.WSConfigSnippletGenerator;
import com.galvedor.iframe.extensions.ws.config.WSServerConfigRuleSet;
import com.galvedor.iframe.extensions.ws.config.WSServerConfigSnippletGenerator;
import com.galvedor.iframe.extensions.ws.objects.ExposedCommandObject;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSObject;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSObjects;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSOperationParam;
import com.galvedor.iframe.extensions.ws.objects.WSObject;
import com.galvedor.iframe.extensions.ws.objects.WSObjectTypeMapping;
import com.galvedor.iframe.extensions.ws.plugin.WSEngineFactory;
import com.galvedor.iframe.extensions.ws.plugin.WSEnginePlugIn;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.digester.Digester;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.PlugInConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The exposed services, the consumer and the config snippet generator against the web app started
 * in Jetty on 127.0.0.1: its exposed command and class method, and a bean operation that the test
 * adds to the same engine.
 */
public class WebServicesTest {

	private static Server server;
	private static String base;

	/** A bean that travels through a type mapping. */
	public static class Person {
		private String firstName;
		private String lastName;
		public String getFirstName() { return firstName; }
		public void setFirstName(String firstName) { this.firstName = firstName; }
		public String getLastName() { return lastName; }
		public void setLastName(String lastName) { this.lastName = lastName; }
	}

	/** A class whose method takes the bean. */
	public static class PersonService {
		/**
		 * Server side of the /describe operation; "Lovelace, Ada" for Ada Lovelace shows that both
		 * bean properties came through.
		 */
		public String describe(Person person) {
			return person.getLastName() + ", " + person.getFirstName();
		}
	}

	/**
	 * Inputs shared by serializer and deserializer: the Java class and the qualified XML name
	 * {urn:person}Person.
	 */
	private static final String PERSON_INPUTS =
		"<input type='class' value='" + Person.class.getName() + "'/><input type='qname' value='{urn:person}Person'/>";
	/**
	 * One type mapping used on both ends, in the server service and in the client method, so the
	 * bean is written by Axis' bean serializer factory and read back by the extension's bean
	 * deserializer factory.
	 */
	private static final String PERSON_MAPPING =
		"<type-mapping><target-class class='" + Person.class.getName() + "' qname='{urn:person}Person'/>"
		+ "<serializer type='org.apache.axis.encoding.ser.BeanSerializerFactory'>" + PERSON_INPUTS + "</serializer>"
		+ "<deserializer type='com.galvedor.iframe.extensions.ws.encoding.WSBeanDeserializerFactory'>" + PERSON_INPUTS
		+ "</deserializer></type-mapping>";

	@BeforeClass
	public static void startWebApp() throws Exception {
		// Port 0 lets the system pick a free port, read back from the connector once the server
		// has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		EnvConfiguration env = new EnvConfiguration();
		// EnvConfiguration applies jetty-env.xml and PlusConfiguration binds what it declares into
		// the web app's naming context.
		env.setJettyEnvXml(new java.io.File("src/main/webapp/WEB-INF/jetty-env.xml").toURI().toURL());
		webApp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				env, new PlusConfiguration(), new JettyWebXmlConfiguration() });
		// the web app's classes and OpenEJB's beans in one class loader, as in the start
		webApp.setClassLoader(WebServicesTest.class.getClassLoader());
		// A failure while starting the web app makes server.start throw, so the class fails at
		// once rather than testing a partly started app.
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();

		WSEngineFactory factory = WSEngineFactory.getInstance();
		// Server entry exposing PersonService's describe as operation /describe, with
		// PERSON_MAPPING for the bean argument.
		factory.addWSConfig(new InputSource(new StringReader("<ws-config><web-service type='class' operation='/describe' class='"
				+ PersonService.class.getName() + "'>" + PERSON_MAPPING + "</web-service></ws-config>")), "wsconfig/server/person");
		// Client entry named person that calls /describe on this server in rpc style, sending the
		// bean as param person.
		factory.addWSConfig(new InputSource(new StringReader("<ws-config><web-service id='person' location='" + base
				+ "/describe.ws' namespace='urn:person'><method name='describe' type='rpc'><param tag='person'/>"
				+ PERSON_MAPPING + "</method></web-service></ws-config>")), "wsconfig/client/person");
		// the shipped client config names port 8080: point it at this server
		for (Enumeration e = factory.getWebServices().getWebServices().elements(); e.hasMoreElements();) {
			WSObject ws = (WSObject) e.nextElement();
			// Only a location starting with port 8080 is rewritten; any other, such as the person
			// entry just added, is left as it is.
			ws.setLocation(ws.getLocation().replaceFirst("http://127.0.0.1:8080", base));
		}
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		server.stop();
	}

	/**
	 * Wraps body in a SOAP 1.1 envelope declaring the soapenv, xsd and xsi prefixes, posts it as
	 * text/xml with an empty SOAPAction, and returns the reply as UTF-8 text. For status 400 and
	 * above getInputStream would throw, so the error stream is read instead; that is where SOAP
	 * faults arrive for the fault tests.
	 */
	private static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", "\"\"");
		OutputStream out = c.getOutputStream();
		out.write(("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
				+ " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			response.write(b);
		return response.toString("UTF-8");
	}

	// exposed services

	@Test
	public void soapCallsReturnTheResultsOfTheExposedCommandAndClassMethod() throws Exception {
		// The command is exposed under /ws/greet.ws and answers Hello followed by the name
		// parameter.
		String greeting = post("/ws/greet.ws", "<ns:greet xmlns:ns='urn:greeting'><name xsi:type='xsd:string'>World</name></ns:greet>");
		assertTrue(greeting, greeting.contains(">Hello World</greeting>"));
		// getUUID answers 32 lowercase hex digits; (?s) lets .* run across the line breaks in the
		// reply.
		String uuid = post("/getUUID.ws", "<ns:getUUID xmlns:ns='urn:uuid'/>");
		assertTrue(uuid, uuid.matches("(?s).*<ns1:getUUIDReturn[^>]*>[0-9a-f]{32}</ns1:getUUIDReturn>.*"));
	}

	@Test
	public void theCommandsOwnExceptionReachesTheFaultThroughTheEjbCommandServer() throws Exception {
		// Without a name element the command's parameter check throws, and its message reaches the
		// fault string with the quotes escaped as &quot;.
		String fault = post("/ws/greet.ws", "<ns:greet xmlns:ns='urn:greeting'/>");
		assertTrue(fault, fault.contains("Missing parameter/s for Command &quot;/ws/greet&quot;"));
	}

	@Test
	public void anUnknownOperationFaults() throws Exception {
		// A path with no configured operation gives Axis' Server.NoService fault; a known path
		// called with another method name still returns a fault.
		String fault = post("/nothing.ws", "<ns:nothing xmlns:ns='urn:nothing'/>");
		assertTrue(fault, fault.contains("Server.NoService"));
		String wrongMethod = post("/getUUID.ws", "<ns:other xmlns:ns='urn:uuid'/>");
		assertTrue(wrongMethod, wrongMethod.contains("<faultcode"));
	}

	// consumer

	@Test
	public void consumerInvokesBothServicesRpcStyle() throws Exception {
		WSConsumer consumer = new WSConsumer();
		// Services are named by client config id and method, with the parameters as a
		// name-to-value map; getUUID takes an empty map.
		assertEquals("Hello Ann", consumer.invoke("greeting", "greet", Collections.singletonMap("name", "Ann")));
		assertTrue(((String) consumer.invoke("uuid", "getUUID", new HashMap())).matches("[0-9a-f]{32}"));
	}

	@Test
	public void documentStyleCallReturnsTheResponseEnvelope() throws Exception {
		// A document-style call returns the whole response envelope, not the extracted value.
		Object envelope = new WSConsumer().invoke("greetingDocument", "greet", Collections.singletonMap("name", "Doc"));
		assertTrue(String.valueOf(envelope), envelope instanceof org.apache.axis.message.SOAPEnvelope);
		assertTrue(envelope.toString(), envelope.toString().contains("Hello Doc"));
	}

	@Test
	public void failedDocumentCallOfAMethodWithTypeMappingsReturnsNull() throws Exception {
		// Client entry on port 1, where no service is expected to answer, so the call fails; for a
		// document method with type mappings the consumer then returns null.
		WSEngineFactory.getInstance().addWSConfig(new InputSource(new StringReader("<ws-config><web-service id='down'"
				+ " location='http://127.0.0.1:1/describe.ws' namespace='urn:person'><method name='describe' type='document'>"
				+ "<param tag='person'/>" + PERSON_MAPPING + "</method></web-service></ws-config>")), "wsconfig/client/down");
		assertNull(new WSConsumer().invoke("down", "describe", Collections.singletonMap("person", "Ada")));
	}

	@Test
	public void aConfigThatCannotBeReadKeepsItsCause() throws Exception {
		try {
			// A config file that cannot be found must surface as WSException keeping the
			// FileNotFoundException as its cause.
			WSEngineFactory.getInstance().addWSConfig("no-such-client-config.xml", "wsconfig/client/none");
			fail("a missing file was read");
		} catch (WSException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof FileNotFoundException);
		}
	}

	@Test
	public void beanArgumentGoesThroughTheTypeMapping() throws Exception {
		Person person = new Person();
		person.setFirstName("Ada");
		person.setLastName("Lovelace");
		// The bean passes through PERSON_MAPPING on both ends and the reply joins its names as
		// last, first.
		assertEquals("Lovelace, Ada", new WSConsumer().invoke("person", "describe", Collections.singletonMap("person", person)));
	}

	@Test
	public void credentialsAreSentOnlyWhenAuthorizationIsOn() throws Exception {
		// A local endpoint records the Authorization header of each request, turning a request
		// without one into the text null through String.valueOf, and answers 500 with no body.
		final List authorizations = new ArrayList();
		HttpServer endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		endpoint.createContext("/", exchange -> {
			authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		endpoint.start();
		try {
			String url = "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/x.ws";
			WSConsumer consumer = new WSConsumer();
			consumer.setUsername("ann");
			consumer.setPassword("secret");
			// First call with authentication off: the set username and password are not sent.
			consumer.invokeRPC(url, "urn:x", "x", new Object[0]);
			// Switches the factory-wide flag on; the finally block switches it off again so later
			// tests run without it.
			WSEngineFactory.getInstance().setNeedAuthentication(true);
			consumer.invokeRPC(url, "urn:x", "x", new Object[0]);
		} finally {
			WSEngineFactory.getInstance().setNeedAuthentication(false);
			endpoint.stop(0);
		}
		// No header on the first call, a Basic header built from the username and password on the
		// second.
		assertEquals(Arrays.asList("null", "Basic YW5uOnNlY3JldA=="), authorizations);
	}

	// config snippet generation

	@Test
	public void clientSnippetFromTheRunningServiceWsdl() throws Exception {
		// The generator reads the live WSDL of /describe and must give back its location, the rpc
		// style and the person parameter.
		String snippet = WSClientConfigSnippletGenerator.convertWSDL2ClientConfig(base + "/describe.ws?wsdl");
		assertTrue(snippet, snippet.contains("location=\"" + base + "/describe.ws\""));
		assertTrue(snippet, snippet.contains("<method name=\"describe\" type=\"rpc\""));
		assertTrue(snippet, snippet.contains("<param tag=\"person\"/>"));
	}

	@Test
	public void aSoapBindingWithoutStyleIsDocumentStyle() throws Exception {
		InputStream in = new URL(base + "/describe.ws?wsdl").openStream();
		ByteArrayOutputStream wsdl = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			wsdl.write(b);
		in.close();
		java.io.File file = java.io.File.createTempFile("describe", ".wsdl");
		file.deleteOnExit();
		OutputStream out = new java.io.FileOutputStream(file);
		// Copies the WSDL with the style attribute taken off the binding, so the generator has to
		// fall back to document style.
		out.write(wsdl.toString("UTF-8").replaceFirst("(<wsdlsoap:binding) style=\"rpc\"", "$1").getBytes("UTF-8"));
		out.close();
		String snippet = WSClientConfigSnippletGenerator.convertWSDL2ClientConfig(file.toURI().toString());
		assertTrue(snippet, snippet.contains("<method name=\"describe\" type=\"document\""));
	}

	@Test
	public void everyParamOfAMethodIsWrittenInOrder() throws Exception {
		// Param a appears twice; the snippet must keep all three params in their order, without
		// merging the repeated one.
		WSEngineFactory.getInstance().addWSConfig(new InputSource(new StringReader("<ws-config><web-service id='twice'"
				+ " location='http://127.0.0.1:1/x.ws' namespace='urn:x'><method name='x' type='rpc'><param tag='a'/>"
				+ "<param tag='b'/><param tag='a'/></method></web-service></ws-config>")), "wsconfig/client/twice");
		String snippet = WSClientConfigSnippletGenerator.convertWSObject2ClientConfig(
				WSEngineFactory.getInstance().getWebServices().getWebService("twice"));
		// Whitespace is stripped before comparing, which is why the expected text reads paramtag.
		assertTrue(snippet, snippet.replaceAll("\\s", "").contains("<paramtag=\"a\"/><paramtag=\"b\"/><paramtag=\"a\"/></method>"));
	}

	/** The generators' node writer, as a generator of its own calls it. */
	static class NodeWriter extends WSConfigSnippletGenerator {
		static String write(Node node) {
			// Reaches XMLNode2String by inheriting from the generator base class.
			return XMLNode2String(node);
		}
	}

	@Test
	public void anElementWithTextIsWritten() throws Exception {
		Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<param tag='a'>text</param>"))).getDocumentElement();
		// An element whose child is a text node must keep that text before its closing tag.
		assertTrue(NodeWriter.write(node), NodeWriter.write(node).contains("text</param>"));
	}

	/**
	 * Parses a snippet wrapped in ws-config with the server rule set and returns the object stored
	 * under the operation key, so generated text is checked by reading it back.
	 */
	private static ExposedWSObject readBack(String snippet, String operation) throws Exception {
		Digester digester = new Digester();
		digester.addRuleSet(new WSServerConfigRuleSet());
		ExposedWSObjects objects = (ExposedWSObjects) digester.parse(new StringReader("<ws-config>" + snippet + "</ws-config>"));
		return (ExposedWSObject) objects.getExposedWSObjects().get(operation);
	}

	@Test
	public void serverSnippetsForClassMethodAndCommandReadBack() throws Exception {
		// Parameter types and names are each passed as an array wrapped in an Object[], followed
		// by the name of the output.
		String method = WSServerConfigSnippletGenerator.convertJavaToServerConfig(PersonService.class.getName(), "describe",
				new Object[] { new Class[] { Person.class } }, new Object[] { new String[] { "person" } }, "description");
		ExposedWSObject describe = readBack(method, "/describe");
		assertEquals(PersonService.class.getName(), describe.getClassName());
		assertEquals("person", ((com.galvedor.iframe.extensions.ws.objects.ExposedWSOperationParam) describe.getOperationInputs().get(0)).getName());
		assertEquals("description", describe.getOperationOutput().getName());
		WSObjectTypeMapping mapping = (WSObjectTypeMapping) describe.getTypeMappings().iterator().next();
		assertEquals(Person.class.getName(), mapping.getTargetClass().getClassName());

		ExposedWSObject command = readBack(WSServerConfigSnippletGenerator.convertCommandToServerConfig("/ws/greet"), "/ws/greet");
		assertEquals("command", command.getType());
		// the command's declared parameters are left as they were
		assertNotNull(CommandFactory.getInstance().getCommandConfig("/ws/greet").getServiceParameters().get("name"));
	}

	@Test
	public void aServerSnippetIsBuiltAgainWithWhatWasAddedSince() throws Exception {
		ExposedWSObject describe = readBack("<web-service type='class' operation='/describe' class='"
				+ PersonService.class.getName() + "'>" + PERSON_MAPPING + "</web-service>", "/describe");
		// A first conversion before the input is added; the second conversion must include the new
		// input, so output of the first call cannot be reused.
		WSServerConfigSnippletGenerator.convertToServerConfig(describe);
		ExposedWSOperationParam person = new ExposedWSOperationParam();
		person.setInputType();
		person.setClassName(Person.class.getName());
		person.setName("person");
		describe.addOperationInput(person);
		String snippet = WSServerConfigSnippletGenerator.convertToServerConfig(describe);
		assertTrue(snippet, snippet.contains("<input class=\"" + Person.class.getName() + "\" name=\"person\"/>"));
		assertTrue(snippet, snippet.contains("<target-class class=\"" + Person.class.getName() + "\""));
	}

	@Test
	public void aCommandSnippetIsBuiltAgainWithWhatWasAddedSince() throws Exception {
		DocumentBuilderFactory documents = DocumentBuilderFactory.newInstance();
		ExposedCommandObject command = new ExposedCommandObject();
		command.setName("/ws/greet");
		// Generates once, adds a type mapping taken from a parsed snippet, then generates again;
		// the second element must hold exactly one type-mapping.
		command.generateServerConfigSnipplets(documents.newDocumentBuilder().newDocument());
		command.addTypeMapping((WSObjectTypeMapping) readBack("<web-service type='command' operation='/ws/greet'>"
				+ PERSON_MAPPING + "</web-service>", "/ws/greet").getTypeMappings().iterator().next());
		org.w3c.dom.Element element = command.generateServerConfigSnipplets(documents.newDocumentBuilder().newDocument());
		assertEquals(1, element.getElementsByTagName("type-mapping").getLength());
	}

	@Test
	public void otherFactoriesAreWrittenAsSerializerAndDeserializer() throws Exception {
		// Simple serializer factories instead of the bean pair must still be written under
		// serializer and deserializer elements.
		String inputs = "<input type='class' value='java.lang.String'/><input type='qname' value='{urn:x}text'/>";
		String snippet = WSServerConfigSnippletGenerator.convertToServerConfig(readBack("<web-service type='command'"
				+ " operation='/ws/greet'><type-mapping><target-class class='java.lang.String' qname='{urn:x}text'/>"
				+ "<serializer type='org.apache.axis.encoding.ser.SimpleSerializerFactory'>" + inputs + "</serializer>"
				+ "<deserializer type='org.apache.axis.encoding.ser.SimpleDeserializerFactory'>" + inputs
				+ "</deserializer></type-mapping></web-service>", "/ws/greet"));
		assertTrue(snippet, snippet.contains("<serializer type=\"org.apache.axis.encoding.ser.SimpleSerializerFactory\">"));
		assertTrue(snippet, snippet.contains("<deserializer type=\"org.apache.axis.encoding.ser.SimpleDeserializerFactory\">"));
	}

	// WSEnginePlugIn, the Struts alternative to WSEngineServlet

	@Test
	public void strutsPlugInLoadsItsConfigsAndProxySettings() throws Exception {
		// Temporary client config declaring service plugIn.
		final java.io.File config = java.io.File.createTempFile("client-config", ".xml");
		config.deleteOnExit();
		OutputStream out = new java.io.FileOutputStream(config);
		out.write("<ws-config><web-service id='plugIn' location='http://127.0.0.1:1/x.ws' namespace='urn:x'/></ws-config>".getBytes("UTF-8"));
		out.close();
		WSEnginePlugIn plugIn = new WSEnginePlugIn();
		ModuleConfigImpl module = new ModuleConfigImpl("");
		PlugInConfig plugInConfig = new PlugInConfig();
		// A property named like a config path maps that key to a resource path, while the http.
		// property must end up as a system property.
		plugInConfig.addProperty("wsconfig/client/plugin.xml", "/WEB-INF/plugin.xml");
		plugInConfig.addProperty("http.nonProxyHosts", "127.0.0.1|localhost");
		module.addPlugInConfig(plugInConfig);
		final PlugIn[] plugIns = { plugIn };
		// ServletContext proxy: getAttribute returns the plug-in array whatever the name,
		// getResource and getResourceAsStream serve the temporary file whatever the path, and
		// every other call returns null, so /WEB-INF/plugin.xml reads that file.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServletContext.class }, (proxy, m, args) ->
					"getAttribute".equals(m.getName()) ? plugIns
					: "getResource".equals(m.getName()) ? config.toURI().toURL()
					: "getResourceAsStream".equals(m.getName()) ? new java.io.FileInputStream(config) : null);
		plugIn.init(new ActionServlet() {
			public ServletContext getServletContext() {
				return context;
			}
		}, module);
		// After init the service from the file is registered with the factory and the proxy
		// setting is in the system properties.
		assertTrue(WSEngineFactory.getInstance().getWebServices().containsWS("plugIn"));
		assertEquals("127.0.0.1|localhost", System.getProperty("http.nonProxyHosts"));
	}
}
