/*
 * Teaches a Digester how to turn a ws-config server file into objects. The root element becomes an
 * ExposedWSObjects that stays at the bottom of the stack and is what parsing returns. Each
 * web-service becomes an ExposedWSObject, and its input, output and type-mapping children become
 * parameter and mapping objects. Each created object is linked to its parent when its element
 * closes, through the method named in the matching addSetNext rule.
 */
package com.galvedor.iframe.extensions.ws.config;

import com.galvedor.iframe.extensions.ws.objects.ExposedWSObject;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSObjects;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSOperationParam;
import com.galvedor.iframe.extensions.ws.objects.WSObjectHandler;
import com.galvedor.iframe.extensions.ws.objects.WSObjectHandlerInput;
import com.galvedor.iframe.extensions.ws.objects.WSObjectTypeMapping;
import com.galvedor.iframe.extensions.ws.objects.WSTargetClass;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * <p>RuleSet for the ws-config server configuration file</p>
 */
  
public class WSServerConfigRuleSet extends RuleSetBase {

    /**
     * Add the set of Rule instances defined in this RuleSet.
     *
     * @param digester The Digester instance to which the new Rule instances 
     * should be added.
     */
    public void addRuleInstances(Digester digester) {
		
    	// required paramaters for configuration
		
    	digester.addObjectCreate("ws-config", ExposedWSObjects.class);

    	digester.addObjectCreate("ws-config/web-service", ExposedWSObject.class);
		digester.addSetProperties("ws-config/web-service", "type", "type");
		digester.addSetProperties("ws-config/web-service", "operation", "operation");

		// The class attribute is stored as className, because a bean property named class would
		// clash with getClass.
		digester.addSetProperties("ws-config/web-service", "class", "className");

		//Input Params.		
    	
    	digester.addObjectCreate("ws-config/web-service/input", ExposedWSOperationParam.class);
		digester.addSetProperties("ws-config/web-service/input", "class", "className");
		digester.addSetProperties("ws-config/web-service/input", "name", "name");
		// With no parameter count, Digester passes the element's body text as the single argument,
		// so the input type is written between the input tags rather than as an attribute.
		digester.addCallMethod("ws-config/web-service/input", "setInputType");
		// Fires when input closes: the parameter on top of the stack is handed to
		// addOperationInput of the enclosing web-service object, so inputs arrive in document
		// order.
		digester.addSetNext("ws-config/web-service/input", "addOperationInput");		
		
		//Outpur Params.
    	digester.addObjectCreate("ws-config/web-service/output", ExposedWSOperationParam.class);
		digester.addSetProperties("ws-config/web-service/output", "class", "className");
		digester.addSetProperties("ws-config/web-service/output", "name", "name");
		digester.addCallMethod("ws-config/web-service/output", "setOutputType");
		digester.addSetNext("ws-config/web-service/output", "setOperationOutput");		
		
		//typemappings.
    	digester.addObjectCreate("ws-config/web-service/type-mapping", WSObjectTypeMapping.class);

		// Target-class, serializer and deserializer each get their own object and are attached to
		// the WSObjectTypeMapping just beneath them on the stack.
		digester.addObjectCreate("ws-config/web-service/type-mapping/target-class", WSTargetClass.class);
		digester.addSetProperties("ws-config/web-service/type-mapping/target-class", "class", "className");
		digester.addSetProperties("ws-config/web-service/type-mapping/target-class", "qname", "qname");
		digester.addSetNext("ws-config/web-service/type-mapping/target-class", "setTargetClass");

		// Serializer and deserializer share the WSObjectHandler class; only the attach method,
		// setSerializer or setDeserializer, tells them apart.
		digester.addObjectCreate("ws-config/web-service/type-mapping/serializer", WSObjectHandler.class);
		digester.addSetProperties("ws-config/web-service/type-mapping/serializer", "type", "type");

		digester.addObjectCreate("ws-config/web-service/type-mapping/serializer/input", WSObjectHandlerInput.class);
		digester.addSetProperties("ws-config/web-service/type-mapping/serializer/input", "type", "type");
		digester.addSetProperties("ws-config/web-service/type-mapping/serializer/input", "value", "value");
		// Nested inputs close before their handler does, so each input is added while its handler
		// is still directly beneath it on the stack.
		digester.addSetNext("ws-config/web-service/type-mapping/serializer/input", "addInput");
		digester.addSetNext("ws-config/web-service/type-mapping/serializer", "setSerializer");
		
		digester.addObjectCreate("ws-config/web-service/type-mapping/deserializer", WSObjectHandler.class);
		digester.addSetProperties("ws-config/web-service/type-mapping/deserializer", "type", "type");

		digester.addObjectCreate("ws-config/web-service/type-mapping/deserializer/input", WSObjectHandlerInput.class);
		digester.addSetProperties("ws-config/web-service/type-mapping/deserializer/input", "type", "type");
		digester.addSetProperties("ws-config/web-service/type-mapping/deserializer/input", "value", "value");

		digester.addSetNext("ws-config/web-service/type-mapping/deserializer/input", "addInput");
		digester.addSetNext("ws-config/web-service/type-mapping/deserializer", "setDeserializer");
		// The mapping is added to its web-service only when type-mapping closes, after its target
		// class, serializer and deserializer are already attached.
		digester.addSetNext("ws-config/web-service/type-mapping", "addTypeMapping");		
			
		
		// add each web-service to the exposed objects
		digester.addSetNext("ws-config/web-service", "addExposedWSObject");

	}	
}
