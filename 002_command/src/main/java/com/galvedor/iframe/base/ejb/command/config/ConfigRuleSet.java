/*
 * Sets up Digester patterns for the command XML. Each command element becomes a CommandConfig, or
 * the class given in its className attribute, and takes its attributes and set-property values as
 * bean properties. It collects its param, result and initProperty children and is then registered
 * with the object beneath it. The ejb-ref-mappings block fills one shared EjbRefConfig from its
 * ejb-ref children.
 */
package com.galvedor.iframe.base.ejb.command.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

public class ConfigRuleSet extends RuleSetBase {
	public void addRuleInstances(Digester digester) {
		digester.addObjectCreate("command-config/command-mappings/command",
			"com.galvedor.iframe.base.ejb.command.config.CommandConfig",
			"className");
		digester.addSetProperties("command-config/command-mappings/command");	
		// Digester runs end rules in reverse order, so this registration happens before the
		// created object is popped.
		digester.addRule("command-config/command-mappings/command", new AddAbstractConfigRule());
		AddCommandParamResultRule rule = new AddCommandParamResultRule();
		digester.addRule("command-config/command-mappings/command/param", rule);
		digester.addRule("command-config/command-mappings/command/result", rule);
		digester.addSetProperty("command-config/command-mappings/command/set-property", "property", "value");
		digester.addRule("command-config/command-mappings/command/initProperty", new AddCommandInitPropertyRule());
		
		// Order matters: this rule pushes the EjbRefConfig at begin and pops it at end, after the
		// next one has registered it.
		digester.addRule("command-config/ejb-ref-mappings", new GetEjbRefConfigRule());
		digester.addRule("command-config/ejb-ref-mappings", new AddAbstractConfigRule());
		digester.addRule("command-config/ejb-ref-mappings/ejb-ref", new SetEjbRefConfigRule());
	}
}
