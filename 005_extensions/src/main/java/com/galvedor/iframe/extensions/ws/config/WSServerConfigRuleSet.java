package com.galvedor.iframe.extensions.ws.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * <p>RuleSet for the ws-config server configuration file</p>
 */
  
public class WSServerConfigRuleSet extends RuleSetBase {

	/**
	 * These Class objects are cached statically and shared by every instance. Each is loaded on
	 * its first use in addRuleInstances.
	 */
	static Class exposedWSObjectsClass;
	static Class exposedWSObjectClass;
	static Class exposedWSOperationParamClass;
	static Class wsObjectTypeMappingClass;
	static Class wsTargetClassClass;
	static Class wsObjectHandlerClass;
	static Class wsObjectHandlerInputClass;

    /**
     * Add the set of Rule instances defined in this RuleSet.
     *
     * @param digester The Digester instance to which the new Rule instances 
     * should be added.
     */
    public void addRuleInstances(Digester digester) {
		
    	// required paramaters for configuration
		
		Class exposedObjectsClass = exposedWSObjectsClass;
		if (exposedObjectsClass == null) {
			try {
				exposedObjectsClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.ExposedWSObjects");
			} catch (ClassNotFoundException e) {
				// The checked exception is rethrown as an Error, so addRuleInstances can keep the
				// RuleSet signature without a throws clause.
				throw new NoClassDefFoundError(e.getMessage());
			}
			exposedWSObjectsClass = exposedObjectsClass;
		} 
    	// The root element creates the container object. The web-service objects below are added
    	// to it when each of them ends.
    	digester.addObjectCreate("ws-config", exposedObjectsClass);

		Class exposedObjectClass = exposedWSObjectClass;
		if (exposedObjectClass == null) {
			try {
				exposedObjectClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.ExposedWSObject");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			exposedWSObjectClass = exposedObjectClass;
		} 
    	digester.addObjectCreate("ws-config/web-service", exposedObjectClass);
		digester.addSetProperties("ws-config/web-service", "type", "type");
		digester.addSetProperties("ws-config/web-service", "operation", "operation");

		// The XML attribute "class" maps to the property className, since "class" would collide
		// with getClass.
		digester.addSetProperties("ws-config/web-service", "class", "className");

		//Input Params.		
		Class inputParamClass = exposedWSOperationParamClass;
		if (inputParamClass == null) {
			try {
				inputParamClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.ExposedWSOperationParam");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			exposedWSOperationParamClass = inputParamClass;
		} 
    	
    	digester.addObjectCreate("ws-config/web-service/input", inputParamClass);
		digester.addSetProperties("ws-config/web-service/input", "class", "className");
		digester.addSetProperties("ws-config/web-service/input", "name", "name");
		// With no parameter count given, the element's body text is passed to setInputType.
		digester.addCallMethod("ws-config/web-service/input", "setInputType");
		// Each input is attached to its enclosing web-service object in document order.
		digester.addSetNext("ws-config/web-service/input", "addOperationInput");		
		
		//Outpur Params.
		Class outputParamClass  = exposedWSOperationParamClass;
		// Input and output share one class, so the cache is already filled here and no second
		// lookup happens.
		if (outputParamClass == null) {
			try {
				outputParamClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.ExposedWSOperationParam");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			exposedWSOperationParamClass = outputParamClass;
		} 
    	digester.addObjectCreate("ws-config/web-service/output", outputParamClass);
		digester.addSetProperties("ws-config/web-service/output", "class", "className");
		digester.addSetProperties("ws-config/web-service/output", "name", "name");
		digester.addCallMethod("ws-config/web-service/output", "setOutputType");
		// The output is set rather than added, unlike inputs.
		digester.addSetNext("ws-config/web-service/output", "setOperationOutput");		
		
		//typemappings.
		Class typeMappingClass  = wsObjectTypeMappingClass;
		if (typeMappingClass == null) {
			try {
				typeMappingClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectTypeMapping");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			wsObjectTypeMappingClass = typeMappingClass;
		} 
    	digester.addObjectCreate("ws-config/web-service/type-mapping", typeMappingClass);

		Class targetClassClass = wsTargetClassClass;
		if (targetClassClass == null) {
			try {
				targetClassClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSTargetClass");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			wsTargetClassClass = targetClassClass;
		} 		
		digester.addObjectCreate("ws-config/web-service/type-mapping/target-class", targetClassClass);
		digester.addSetProperties("ws-config/web-service/type-mapping/target-class", "class", "className");
		digester.addSetProperties("ws-config/web-service/type-mapping/target-class", "qname", "qname");
		digester.addSetNext("ws-config/web-service/type-mapping/target-class", "setTargetClass");

		Class handlerClass = wsObjectHandlerClass;
		if (handlerClass == null) {
			try {
				handlerClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectHandler");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			wsObjectHandlerClass = handlerClass;
		} 
		digester.addObjectCreate("ws-config/web-service/type-mapping/serializer", handlerClass);
		digester.addSetProperties("ws-config/web-service/type-mapping/serializer", "type", "type");

		Class handlerInputClass = wsObjectHandlerInputClass;
		if (handlerInputClass == null) {
			try {
				handlerInputClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectHandlerInput");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			wsObjectHandlerInputClass = handlerInputClass;
		} 
		digester.addObjectCreate("ws-config/web-service/type-mapping/serializer/input", handlerInputClass);
		digester.addSetProperties("ws-config/web-service/type-mapping/serializer/input", "type", "type");
		digester.addSetProperties("ws-config/web-service/type-mapping/serializer/input", "value", "value");
		digester.addSetNext("ws-config/web-service/type-mapping/serializer/input", "addInput");
		// This fires at the end of the serializer element, after its own input elements have been
		// added to it.
		digester.addSetNext("ws-config/web-service/type-mapping/serializer", "setSerializer");
		
		// The cache was filled for the serializer above, so this only rereads it.
		handlerClass = wsObjectHandlerClass;
		if (handlerClass == null) {
			try {
				handlerClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectHandler");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			wsObjectHandlerClass = handlerClass;
		} 
		digester.addObjectCreate("ws-config/web-service/type-mapping/deserializer", handlerClass);
		digester.addSetProperties("ws-config/web-service/type-mapping/deserializer", "type", "type");

		handlerInputClass = wsObjectHandlerInputClass;
		if (handlerInputClass == null) {
			try {
				handlerInputClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectHandlerInput");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			wsObjectHandlerInputClass = handlerInputClass;
		} 
		digester.addObjectCreate("ws-config/web-service/type-mapping/deserializer/input", handlerInputClass);
		digester.addSetProperties("ws-config/web-service/type-mapping/deserializer/input", "type", "type");
		digester.addSetProperties("ws-config/web-service/type-mapping/deserializer/input", "value", "value");

		digester.addSetNext("ws-config/web-service/type-mapping/deserializer/input", "addInput");
		digester.addSetNext("ws-config/web-service/type-mapping/deserializer", "setDeserializer");
		// The type mapping is added to its web-service once its target class, serializer and
		// deserializer are attached.
		digester.addSetNext("ws-config/web-service/type-mapping", "addTypeMapping");		
			
		
		// add each web-service to the exposed objects
		digester.addSetNext("ws-config/web-service", "addExposedWSObject");

	}	
}
