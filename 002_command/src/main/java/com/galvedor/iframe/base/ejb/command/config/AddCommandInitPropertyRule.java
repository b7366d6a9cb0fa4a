/*
 * A Digester rule that, for an initProperty element, stores its key and value attributes as an
 * init property of the CommandConfig on top of the stack.
 */
package com.galvedor.iframe.base.ejb.command.config;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

final class AddCommandInitPropertyRule extends Rule {
	public void begin(String namespace, String name, Attributes attributes) throws Exception {
		CommandConfig cc = (CommandConfig) digester.peek();

		if (name != null && name.equalsIgnoreCase("initProperty")) {
			cc.addInitProperty(attributes.getValue("key"), attributes.getValue("value"));
		}
	}
}
