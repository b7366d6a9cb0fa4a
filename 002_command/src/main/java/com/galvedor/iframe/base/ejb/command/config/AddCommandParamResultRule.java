/*
 * A Digester rule for param and result elements. It loads the class named in the type attribute
 * through the context class loader and records it, under the name attribute, as a service
 * parameter or result of the top CommandConfig.
 */
package com.galvedor.iframe.base.ejb.command.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

final class AddCommandParamResultRule extends Rule {
	public void begin(String namespace, String name, Attributes attributes) throws Exception {
		CommandConfig cc = (CommandConfig) digester.peek();
		String typeName  = attributes.getValue("type");
		boolean isArray = typeName != null && typeName.endsWith("[]");
	
		if (isArray) {
			// An array name is turned into the form Class.forName accepts; for example,
			// java.lang.String[] becomes [Ljava.lang.String;.
			typeName = "[L"+typeName.substring(0, typeName.length()-"[]".length())+";";
		}
		
		Class type = Class.forName(typeName, true, Thread.currentThread().getContextClassLoader());
		if (name != null && name.equalsIgnoreCase("param")) {
			cc.addServiceParameter(attributes.getValue("name"), type);
		} else if (name != null && name.equalsIgnoreCase("result")) {
			cc.addServiceResult(attributes.getValue("name"), type);
		}
	}
}
