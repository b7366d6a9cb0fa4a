package com.galvedor.iframe.extensions.ws.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

//Manage the mapping of the Registry Client Service Description Digester Rule
public class WSClientConfigRuleSet extends RuleSetBase {
	//	RuleSet for the web service XML Descriptor Document
	public WSClientConfigRuleSet() {
		super();
	}

	//Rules added for the following elements:
	//	<ws-config>
	//		<web-service id="..." location="..." namespace="...">
	//			<method name="..." type="..." actionURL="...">
	//				<param tag="..." />
	//				<type-mapping>
	//					<target-class class="..." qname="..." />
	//					<serializer type="..."><input type="..." value="..." /></serializer>
	//					<deserializer type="..."><input type="..." value="..." /></deserializer>
	//				</type-mapping>
	//			</method>
	//		</web-service>
	//	</ws-config>
	//

    //Cached class of WSObjects, loaded on first use
    static Class wsObjectsClass;
	//Cached class of WSObject, loaded on first use
    static Class wsObjectClass;
    //Cached class of WSObjectMethod, loaded on first use
    static Class wsObjectMethodClass;
    //Cached class of WSObjectParameter, loaded on first use
    static Class wsObjectParameterClass;
    //Cached class of WSObjectTypeMapping, loaded on first use
    static Class wsObjectTypeMappingClass;
    //Cached class of WSTargetClass, loaded on first use
    static Class wsTargetClassClass;
    //Cached class of WSObjectHandler, loaded on first use
    static Class wsObjectHandlerClass;
    //Cached class of WSObjectHandlerInput, loaded on first use
    static Class wsObjectHandlerInputClass;
	
    /**
     * Each object class is resolved by name once and cached in a static field shared by all rule
     * sets. A missing class surfaces as NoClassDefFoundError, which is unchecked, because this
     * override cannot declare ClassNotFoundException.
     */
    public void addRuleInstances(Digester digester) {
        if (wsObjectsClass == null) {
            try {
                wsObjectsClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjects");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }		
		// The ws-config object sits at the bottom of the stack. No set-next rule is registered for
		// it, so it is the object Digester.parse returns.
		digester.addObjectCreate("ws-config", wsObjectsClass);

        if (wsObjectClass == null) {
            try {
                wsObjectClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObject");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }		
		digester.addObjectCreate("ws-config/web-service", wsObjectClass);
		
		//Set properties of the web service
		digester.addSetProperties("ws-config/web-service", "id", "id");
		digester.addSetProperties("ws-config/web-service", "location", "location");
		digester.addSetProperties("ws-config/web-service", "namespace", "namespace");

        if (wsObjectMethodClass == null) {
            try {
                wsObjectMethodClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectMethod");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }		
		digester.addObjectCreate("ws-config/web-service/method", wsObjectMethodClass);
		digester.addSetProperties("ws-config/web-service/method", "name", 		"name");
		digester.addSetProperties("ws-config/web-service/method", "type", 		"type");
		digester.addSetProperties("ws-config/web-service/method", "actionURL",  "actionURL");
		
        if (wsObjectParameterClass == null) {
            try {
                wsObjectParameterClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectParameter");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }		
		digester.addObjectCreate("ws-config/web-service/method/param", wsObjectParameterClass);
		digester.addSetProperties("ws-config/web-service/method/param", "tag",  "tag");
		// At the end of each param element, the new parameter is passed to addParam on the
		// enclosing WSObjectMethod.
		digester.addSetNext("ws-config/web-service/method/param", "addParam");

        if (wsObjectTypeMappingClass == null) {
            try {
                wsObjectTypeMappingClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectTypeMapping");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }		
		digester.addObjectCreate("ws-config/web-service/method/type-mapping", wsObjectTypeMappingClass);		

        if (wsTargetClassClass == null) {
            try {
                wsTargetClassClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSTargetClass");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
		digester.addObjectCreate("ws-config/web-service/method/type-mapping/target-class", wsTargetClassClass);
		// The XML attribute "class" is mapped to the property "className" because "class" would
		// clash with getClass(). For example, class="a.B" results in setClassName("a.B").
		digester.addSetProperties("ws-config/web-service/method/type-mapping/target-class", "class", 	"className");
		digester.addSetProperties("ws-config/web-service/method/type-mapping/target-class", "qname",  	"qname");
		digester.addSetNext("ws-config/web-service/method/type-mapping/target-class", "setTargetClass");

        if (wsObjectHandlerClass == null) {
            try {
                wsObjectHandlerClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectHandler");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }		
		digester.addObjectCreate("ws-config/web-service/method/type-mapping/serializer", wsObjectHandlerClass);
		digester.addSetProperties("ws-config/web-service/method/type-mapping/serializer", "type", 		"type");
        if (wsObjectHandlerInputClass == null) {
            try {
                wsObjectHandlerInputClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectHandlerInput");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }				
		digester.addObjectCreate("ws-config/web-service/method/type-mapping/serializer/input", wsObjectHandlerInputClass);
		digester.addSetProperties("ws-config/web-service/method/type-mapping/serializer/input", "type", 		"type");
		digester.addSetProperties("ws-config/web-service/method/type-mapping/serializer/input", "value", 		"value");
		// Each input is added to its enclosing WSObjectHandler. The handler is then given to the
		// type mapping through setSerializer.
		digester.addSetNext("ws-config/web-service/method/type-mapping/serializer/input", "addInput");
		digester.addSetNext("ws-config/web-service/method/type-mapping/serializer", "setSerializer");

        if (wsObjectHandlerClass == null) {
            try {
                wsObjectHandlerClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectHandler");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }				
		// The deserializer reuses WSObjectHandler and WSObjectHandlerInput, so one handler type
		// serves both roles; only the set-next method (setDeserializer) distinguishes them.
		digester.addObjectCreate("ws-config/web-service/method/type-mapping/deserializer", wsObjectHandlerClass);
		digester.addSetProperties("ws-config/web-service/method/type-mapping/deserializer", "type", 		"type");
        if (wsObjectHandlerInputClass == null) {
            try {
                wsObjectHandlerInputClass = Class.forName("com.galvedor.iframe.extensions.ws.objects.WSObjectHandlerInput");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }				
		digester.addObjectCreate("ws-config/web-service/method/type-mapping/deserializer/input", wsObjectHandlerInputClass);
		digester.addSetProperties("ws-config/web-service/method/type-mapping/deserializer/input", "type", 		"type");
		digester.addSetProperties("ws-config/web-service/method/type-mapping/deserializer/input", "value", 		"value");
		digester.addSetNext("ws-config/web-service/method/type-mapping/deserializer/input", "addInput");
		digester.addSetNext("ws-config/web-service/method/type-mapping/deserializer", "setDeserializer");

		
		
		// These set-next rules must stay registered after the object-create rules for the same
		// patterns. Digester runs end() in reverse registration order, so each child is handed to
		// its parent before being popped; registered earlier, the wrong objects would be passed.
		digester.addSetNext("ws-config/web-service/method/type-mapping", "addTypeMapping");
		digester.addSetNext("ws-config/web-service/method", "addMethod");
		digester.addSetNext("ws-config/web-service", "addWebService");
	}
}
