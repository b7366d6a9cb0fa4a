package com.galvedor.iframe.extensions.ws.config;

import com.galvedor.iframe.commons.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Configuration Snipplet Generator executes the following tasks: <br>
 * - converts a wsdl-file into a wsObjects-object model <br>
 * - converts a wsObjects-obejct model into xml-snipplets
 * <p>Additional configurations config-snipplets can be generated e.g.<br>
 * - client configuration can be extracted out of WSDL<p>
 */
public class WSConfigSnippletGenerator {

	/**
	 * Builds the Logger for this class for debugging.
	 */

	private static transient Logger log = Logger.getLogger(WSConfigSnippletGenerator.class);


	/**
	 * String representation of a xml node (including its child nodes) 
	 * @param n node to be converted into a string 
	 * @return a properly indented representation of the XML-Node
	 */
	protected static String XMLNode2String(Node n) {

		if (log.isDebugEnabled())
			log.debug("Generating properly indented XML representation of node");
		return XMLNode2String(n, 0);

	}

	/**
	 * String representation of a xml node (including its child nodes) 
	 * @param n node to be converted into a string
	 * @param level indentation jump
	 * @return a properly indented representation of the XML-Node
	 */
	private static String XMLNode2String(Node n, int level) {

		String s = ("");

		// A null node yields an empty string, so a null root gives an empty snipplet.
		if (n == null)
			// could be null
			return s;

		// A text node, which has no tag and no attributes, is written as its text.
		if (n instanceof Text)
			return n.getNodeValue();

		// *** generate <tag
		for (int i = 0; i < level; i++)
			s += "  ";
		s += ("<" + n.getNodeName());

		// *** generate  attribute1="value1" attribute2="value2" ..
		NamedNodeMap m = n.getAttributes();
		int size = m.getLength();
		for (int i = 0; i < size; i++) {
			s += (" ");
			Node attribute = m.item(i);
			// Attributes are written in NamedNodeMap order, with their values copied as they are.
			s += (
				attribute.getNodeName()
					+ "=\""
					+ attribute.getNodeValue()
					+ "\"");
		}

		// *** does this node has no child nodes
		// *** generate "/>" and return here ->  "</tag>"
		if (!n.hasChildNodes()) {
			// An element without children is self-closed, so no separate closing tag is written.
			s += ("/>\n");
			return s;
		} else {
			s += ">\n";
		}

		// adding all child nodes one after the other
		NodeList children = n.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++) {
			// Children are indented one level deeper than their parent.
			s += (XMLNode2String(children.item(i), level +1)); 
		}

		// *** generate "</tag>"
		for (int i = 0; i < level; i++)
			s += "  ";
		s += ("</" + n.getNodeName() + ">\n");
		return s;
	}

	
	/**
	 * Creates a new XML document
	 * @return new XML::DOM document
	 */
	protected static Document getDocument() {

		DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps prefixes and namespace URIs on the nodes created from this
		// document.
		dBF.setNamespaceAware(true); // for WSDL-generation
		DocumentBuilder builder = null;

		try {
			builder = dBF.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			if (log.isDebugEnabled())
				log.debug(
					"Unable to create a new document builder, returning NULL",
					e);
			// Callers must check for null; it is the only failure signal.
			return null;
		}
		// return the document item
		return builder.newDocument();
	}
}
