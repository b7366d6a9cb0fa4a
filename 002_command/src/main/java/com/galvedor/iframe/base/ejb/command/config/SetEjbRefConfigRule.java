/*
 * A Digester rule that maps each ejb-ref element's name attribute to its jndiName on the top
 * EjbRefConfig.
 */
package com.galvedor.iframe.base.ejb.command.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

final class SetEjbRefConfigRule extends Rule {
	public void begin(String namespace, String name, Attributes attributes) throws Exception {
		((EjbRefConfig) digester.peek()).setProperty(attributes.getValue("name"), attributes.getValue("jndiName"));
	}
}
