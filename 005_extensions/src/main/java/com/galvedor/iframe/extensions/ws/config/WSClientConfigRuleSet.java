/*
 * Builds the Apache Commons Digester rules that turn a ws-config XML descriptor into a tree of
 * web-service objects. Each element pushes a new object when it opens, and its attributes are
 * copied onto that object's properties. When it closes, a set-next rule hands it to the object
 * below it on the stack. The nesting becomes a WSObjects holding WSObject services, which hold
 * methods, which hold parameters and type mappings, each with a target class, a serializer and a
 * deserializer.
 */
package com.galvedor.iframe.extensions.ws.config;

import com.galvedor.iframe.extensions.ws.objects.WSObject;
import com.galvedor.iframe.extensions.ws.objects.WSObjectHandler;
import com.galvedor.iframe.extensions.ws.objects.WSObjectHandlerInput;
import com.galvedor.iframe.extensions.ws.objects.WSObjectMethod;
import com.galvedor.iframe.extensions.ws.objects.WSObjectParameter;
import com.galvedor.iframe.extensions.ws.objects.WSObjectTypeMapping;
import com.galvedor.iframe.extensions.ws.objects.WSObjects;
import com.galvedor.iframe.extensions.ws.objects.WSTargetClass;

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

    public void addRuleInstances(Digester digester) {
		// No set-next rule applies to ws-config, so this WSObjects stays at the bottom of the
		// stack and is the object Digester's parse returns.
		digester.addObjectCreate("ws-config", WSObjects.class);

		digester.addObjectCreate("ws-config/web-service", WSObject.class);
		
		//Set properties of the web service
		digester.addSetProperties("ws-config/web-service", "id", "id");
		// Attributes missing from the element are not set, so their properties keep whatever value
		// the bean gave them.
		digester.addSetProperties("ws-config/web-service", "location", "location");
		digester.addSetProperties("ws-config/web-service", "namespace", "namespace");

		digester.addObjectCreate("ws-config/web-service/method", WSObjectMethod.class);
		digester.addSetProperties("ws-config/web-service/method", "name", 		"name");
		digester.addSetProperties("ws-config/web-service/method", "type", 		"type");
		digester.addSetProperties("ws-config/web-service/method", "actionURL",  "actionURL");
		
		// A method may hold any number of param elements, and each param is passed to addParam on
		// the enclosing WSObjectMethod when it closes.
		digester.addObjectCreate("ws-config/web-service/method/param", WSObjectParameter.class);
		digester.addSetProperties("ws-config/web-service/method/param", "tag",  "tag");
		digester.addSetNext("ws-config/web-service/method/param", "addParam");

		// The mapping is linked to its method only when type-mapping closes, through the
		// addTypeMapping rule below, after its target class and handlers are already attached to
		// it.
		digester.addObjectCreate("ws-config/web-service/method/type-mapping", WSObjectTypeMapping.class);		

		digester.addObjectCreate("ws-config/web-service/method/type-mapping/target-class", WSTargetClass.class);
		// The XML attribute class is stored in the bean property className, so the descriptor must
		// use class while the bean must offer className.
		digester.addSetProperties("ws-config/web-service/method/type-mapping/target-class", "class", 	"className");
		digester.addSetProperties("ws-config/web-service/method/type-mapping/target-class", "qname",  	"qname");
		digester.addSetNext("ws-config/web-service/method/type-mapping/target-class", "setTargetClass");

		// The serializer and deserializer elements both build a WSObjectHandler, and only the
		// set-next method, setSerializer or setDeserializer, decides which role it takes on the
		// mapping.
		digester.addObjectCreate("ws-config/web-service/method/type-mapping/serializer", WSObjectHandler.class);
		digester.addSetProperties("ws-config/web-service/method/type-mapping/serializer", "type", 		"type");
		digester.addObjectCreate("ws-config/web-service/method/type-mapping/serializer/input", WSObjectHandlerInput.class);
		digester.addSetProperties("ws-config/web-service/method/type-mapping/serializer/input", "type", 		"type");
		digester.addSetProperties("ws-config/web-service/method/type-mapping/serializer/input", "value", 		"value");
		// When input closes, the handler is the next object on the stack, so addInput is called on
		// the serializer, not on the type mapping.
		digester.addSetNext("ws-config/web-service/method/type-mapping/serializer/input", "addInput");
		digester.addSetNext("ws-config/web-service/method/type-mapping/serializer", "setSerializer");

		digester.addObjectCreate("ws-config/web-service/method/type-mapping/deserializer", WSObjectHandler.class);
		digester.addSetProperties("ws-config/web-service/method/type-mapping/deserializer", "type", 		"type");
		digester.addObjectCreate("ws-config/web-service/method/type-mapping/deserializer/input", WSObjectHandlerInput.class);
		digester.addSetProperties("ws-config/web-service/method/type-mapping/deserializer/input", "type", 		"type");
		digester.addSetProperties("ws-config/web-service/method/type-mapping/deserializer/input", "value", 		"value");
		digester.addSetNext("ws-config/web-service/method/type-mapping/deserializer/input", "addInput");
		digester.addSetNext("ws-config/web-service/method/type-mapping/deserializer", "setDeserializer");

		
		
		// Digester runs end rules in reverse order of registration, so each set-next fires before
		// its object is popped. Children are therefore attached innermost first: mapping to
		// method, method to service, and service to WSObjects.
		digester.addSetNext("ws-config/web-service/method/type-mapping", "addTypeMapping");
		digester.addSetNext("ws-config/web-service/method", "addMethod");
		digester.addSetNext("ws-config/web-service", "addWebService");
	}
}
