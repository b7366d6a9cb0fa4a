/*
 * A Digester rule that, at the end of an element, registers the config object on top of the stack
 * with the ApplicationConfig beneath it, under its class.
 */
package com.galvedor.iframe.base.ejb.command.config;

import com.galvedor.iframe.commons.config.AbstractConfig;
import com.galvedor.iframe.commons.config.ApplicationConfig;

import org.apache.commons.digester.Rule;

final class AddAbstractConfigRule extends Rule {
	public void end(String namespace, String name) throws Exception {
		AbstractConfig ac = (AbstractConfig) digester.peek(0);
		((ApplicationConfig) digester.peek(1)).addConfig(ac, ac.getClass());
	}
}
