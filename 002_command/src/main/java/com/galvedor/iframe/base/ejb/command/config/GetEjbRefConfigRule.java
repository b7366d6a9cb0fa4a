/*
 * A Digester rule for ejb-ref-mappings. At begin it reuses the EjbRefConfig that the
 * ApplicationConfig on top of the stack already holds for the chosen class, or creates a new one,
 * and pushes it for the ejb-ref children. At end it pops it.
 */
package com.galvedor.iframe.base.ejb.command.config;

import com.galvedor.iframe.commons.config.ApplicationConfig;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

final class GetEjbRefConfigRule extends Rule {
	public void begin(String namespace, String name, Attributes attributes) throws Exception {
		ApplicationConfig ac = (ApplicationConfig) digester.peek(0);
		String className = attributes.getValue("className");
		if (className==null) {
			className = "com.galvedor.iframe.base.ejb.command.config.EjbRefConfig";
		}
		Class clazz = Class.forName(className);
		EjbRefConfig erc = (EjbRefConfig) ac.findConfig(className, clazz);
		if (erc==null) erc = (EjbRefConfig) clazz.newInstance();
		digester.push(erc);
	}

	public void end(String namespace, String name) throws Exception {
		digester.pop();
	}
}
