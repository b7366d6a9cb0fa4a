/*
 * Stand-in for Apache WSIF's schema parser (WSIF is not served by a package registry), with the
 * two members that WSClientConfigSnippletGenerator calls. It reads the schemas in the types
 * section of a WSDL definition and of the definitions it imports.
 */
package org.apache.wsif.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.xml.WSDLLocator;
import javax.xml.namespace.QName;

import org.apache.wsif.WSIFException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Parser {

	private static final String[] TYPE_TAGS = { "complexType", "simpleType", "element" };

	/**
	 * Adds the QName of every named top-level complexType, simpleType and element of the schemas.
	 * The locator is not needed: imported definitions are already read by the WSDL reader.
	 */
	public static void getAllSchemaTypes(Definition def, List schemaTypes, WSDLLocator loc) throws WSIFException {
		List schemas = new ArrayList();
		collectSchemas(def, schemas, new ArrayList());
		for (Iterator i = schemas.iterator(); i.hasNext();) {
			Element schema = (Element) i.next();
			String ns = schema.getAttribute("targetNamespace");
			for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && isTypeTag(n.getLocalName()) && ((Element) n).hasAttribute("name"))
					schemaTypes.add(new QName(ns, ((Element) n).getAttribute("name")));
			}
		}
	}

	/**
	 * Maps the QName of every schema type to the Java class name it binds to: the namespace gives
	 * the package (host parts reversed, then path parts), the local name the class.
	 */
	public static void getTypeMappings(Definition def, Map typeMappings) throws WSIFException {
		List types = new ArrayList();
		getAllSchemaTypes(def, types, null);
		for (Iterator i = types.iterator(); i.hasNext();) {
			QName type = (QName) i.next();
			String pkg = packageOf(type.getNamespaceURI());
			String local = type.getLocalPart();
			String cls = javaName(Character.toUpperCase(local.charAt(0)) + local.substring(1));
			typeMappings.put(type, pkg.length() == 0 ? cls : pkg + "." + cls);
		}
	}

	private static boolean isTypeTag(String tag) {
		for (int i = 0; i < TYPE_TAGS.length; i++)
			if (TYPE_TAGS[i].equals(tag))
				return true;
		return false;
	}

	private static void collectSchemas(Definition def, List schemas, List seen) throws WSIFException {
		if (def == null || seen.contains(def))
			return;
		seen.add(def);
		if (def.getTypes() != null) {
			for (Iterator i = def.getTypes().getExtensibilityElements().iterator(); i.hasNext();) {
				Object ext = i.next();
				if (ext instanceof Schema)
					schemas.add(((Schema) ext).getElement());
				else if (ext instanceof UnknownExtensibilityElement)
					schemas.add(((UnknownExtensibilityElement) ext).getElement());
				else
					throw new WSIFException("Unreadable element in the types of " + def.getTargetNamespace());
			}
		}
		for (Iterator i = def.getImports().values().iterator(); i.hasNext();) {
			for (Iterator j = ((List) i.next()).iterator(); j.hasNext();)
				collectSchemas(((Import) j.next()).getDefinition(), schemas, seen);
		}
	}

	private static String packageOf(String ns) {
		String rest = ns.replaceFirst("^[a-zA-Z]+:/*", "");
		int slash = rest.indexOf('/');
		String host = slash < 0 ? rest : rest.substring(0, slash);
		StringBuffer pkg = new StringBuffer();
		String[] hostParts = host.split("[.:]");
		for (int i = hostParts.length - 1; i >= 0; i--)
			append(pkg, hostParts[i]);
		String[] pathParts = slash < 0 ? new String[0] : rest.substring(slash + 1).split("[/.]");
		for (int i = 0; i < pathParts.length; i++)
			append(pkg, pathParts[i]);
		return pkg.toString();
	}

	private static void append(StringBuffer pkg, String part) {
		if (part.length() == 0)
			return;
		if (pkg.length() > 0)
			pkg.append('.');
		pkg.append(javaName(part.toLowerCase()));
	}

	private static String javaName(String s) {
		String name = s.replaceAll("[^A-Za-z0-9_]", "_");
		return Character.isJavaIdentifierStart(name.charAt(0)) ? name : "_" + name;
	}
}
