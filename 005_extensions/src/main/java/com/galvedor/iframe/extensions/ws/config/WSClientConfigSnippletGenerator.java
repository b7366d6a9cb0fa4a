package com.galvedor.iframe.extensions.ws.config;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.ws.objects.WSObject;
import com.galvedor.iframe.extensions.ws.objects.WSObjectMethod;
import com.galvedor.iframe.extensions.ws.objects.WSObjectParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.wsif.WSIFException;
import org.apache.wsif.schema.Parser;
import org.w3c.dom.Document;

/**
 *  Client Configuration Snipplet Generator <br>
 *  Generates the snipplet required in the client configuration file for each
 *  WebService
 * <p>
 *
 */
public class WSClientConfigSnippletGenerator extends WSConfigSnippletGenerator {

	/**
	 * Builds the Logger for this class for debugging.
	 */

	private static transient Logger log = Logger.getLogger(WSClientConfigSnippletGenerator.class);

	
	/**
	 * Reads the WSDL specified in the wsdlURL parameter and returns the snipplets required for the client configuration file
	 * @param wsdlURL wsdl to the parsed into a client configuration snipplet-file 
	 * @return client configuration snipplet
	 */
	public static String convertWSDL2ClientConfig(String wsdlURL)
		throws WSDLException, WSIFException {

		// create wsdl reader and read definition of the service

		WSDLFactory wsdlFactory = WSDLFactory.newInstance();
		WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
		// The null context URI means wsdlURL must be resolvable on its own, for example an
		// absolute URL or file path.
		Definition definition = wsdlReader.readWSDL(null, wsdlURL);

	
		// generate WSObject-List e.g. prepare object model	
		List wsObjects = getWSList(definition);

		
		// build a clinet configuration snipplet for any WSObject contained in 
		// wsObject list
		String result = "";
		for (int i=0; i < wsObjects.size(); i++) {
			WSObject wsObject = (WSObject) wsObjects.get(i);
			// A NullPointerException for one WSObject (no Document could be built) is only logged
			// at debug level. That object adds nothing, and the remaining objects are still
			// converted.
			try {	
				result += convertWSObject2ClientConfig(wsObject);
			} catch (NullPointerException e) {
				if (log.isDebugEnabled()) 
					log.debug("Unable to get client config snipplet " +
						"for WSObject '" + wsObject.getLocation() +"'");
			}
		}
			 
		// This is an empty string when the WSDL has no usable SOAP port or every conversion
		// failed.
		return result;
	}

	
	/**
	 * Returns the client configuration snipplet for the WSObject
	 * @param wsObject Object containing the all the information
	 */
	public static String convertWSObject2ClientConfig(WSObject wsObject)
		throws NullPointerException {

		if (wsObject == null)		// object could be null
			return "";

		// get a new "XML Document"

		Document doc = getDocument();
		// getDocument signals a parser configuration failure with null. It is turned into an
		// exception here so the caller's loop can skip this object.
		if (doc == null) {
			NullPointerException e =
				new NullPointerException(
					"Error when getting a new Document Object");
			if (log.isDebugEnabled())
				log.debug(
					"Unable to get a new Document object. "
						+ "Throwing a NullPointerException");
			throw e;
		}

		// have the ws-object node generator generate the node
		// and convert it to a string and return

		return XMLNode2String(wsObject.generateClientConfigSnipplets(doc));
	}
	
	
	/**
	 * Builds one WSObject per SOAP port across all services, in map iteration order. A port is
	 * skipped when it has no SOAPAddress, its location URI is null, or its binding has no
	 * soap:binding element.
	 */
	private static List getWSList(Definition definition) throws WSIFException {
		
		List wsList = new ArrayList();

		// get default namespace
		String sTargetNS = definition.getTargetNamespace();

		// now start to extract information out of the service definition file

		// * Type-Mappings contain all information concerning the parameters
		// being used in an operation of a web service

		List oListSchemaTypes = new ArrayList();
		Parser.getAllSchemaTypes(definition, oListSchemaTypes, null);
		Map oMapTypeMapping = new HashMap();
		Parser.getTypeMappings(definition, oMapTypeMapping);

		// get all services defined

		Map servicesMap = definition.getServices();
		Iterator serviceKeyIterator = servicesMap.keySet().iterator();

		// loop through all services
		while (serviceKeyIterator.hasNext()) {
			Object serviceKey = serviceKeyIterator.next();

			Service service = (Service) servicesMap.get(serviceKey);

			// getting ports of the service
			Map portMap = service.getPorts();
			Iterator portKeyIterator = portMap.keySet().iterator();

			// loop through all ports
			while (portKeyIterator.hasNext()) {
				Object portKey = portKeyIterator.next();

				Port port = (Port) portMap.get(portKey);

				// check if port is a SOAP port (has a SOAP address);
				// non soap ports are skipped
				boolean toSkip = true;				
				List extensibilityElements = port.getExtensibilityElements();
				for (int i = 0; i < extensibilityElements.size(); i++) {
					ExtensibilityElement extensibilityElement = (ExtensibilityElement) extensibilityElements.get(i);
					// isAssignableFrom also accepts implementations of SOAPAddress. The first
					// match is enough to keep the port.
					if (SOAPAddress.class.isAssignableFrom(extensibilityElement.getClass())) {
						toSkip = false;
						break;
					}
				}
				if (toSkip)
					continue;
				
				
				// generate a WSObject with a specific location-URL - this URL
				// can be used to call the service later
				// e.g. <ws-config><web-service location="..." ../>

				WSObject wsObject = new WSObject();
				
				
				// set the location URL
				String endpoint = getEndpoint(port);
				// The check above guarantees a SOAPAddress exists, so null here means its location
				// URI itself is null.
				if (endpoint == null) {
					if (log.isDebugEnabled()) 
						log.debug("Location URI is null. " +
							"WSObject for this port cannot be created.");
					continue;
				}
				wsObject.setLocation(endpoint);

				// get namespace of the port
				// If not set use the value given in the header of the file
				//	e.g. <definitions targetNamespace="....">
				Binding binding = port.getBinding();

				// One namespace serves every method of the port. It comes from the first soap:body
				// found in any operation input.
				String targetNS = getTargetNamespace(binding);

				if (targetNS == null)
					targetNS = sTargetNS;

				// set the namespace
				// e.g. <ws-config><web-service ... namespace="..." /></ws-config>

				wsObject.setNamespace(targetNS);

				// get style
				String style = getStyle(binding);
				// This runs after location and namespace are set, but the half-filled WSObject is
				// dropped and never added.
				if (style == null) {
					if (log.isDebugEnabled()) 
						log.debug("Style of binding is null. " +
							"WSObject for this port cannot be created.");
					continue;
				}					

				// get methods offered by this service & port and loop though
				// them
				List listOperation =
					binding.getPortType().getOperations();
				
				// The soapAction is keyed by operation name only. When two binding operations
				// share a name, the one read last wins.
				Map methodActionURL = getMethodActionMapping(binding);

				for (int i = 0; i < listOperation.size(); i++) {

					Operation operation =
						(Operation) listOperation.get(i);

					// generate a wsMethod for the operation
					// (name is the operation name, type is the binding style)
					// e.g. <ws-config><web-service ... ><method ...
					// name="..", type=".."></method></ws-config>

					WSObjectMethod wsMethod = new WSObjectMethod();
					String methodName = operation.getName();
					wsMethod.setName(methodName);
					wsMethod.setType(style);
	
					
					// The action URL is null when the binding has no soap:operation for this name.
					wsMethod.setActionURL((String)methodActionURL.get(methodName));

					// get parameters
					Input input = operation.getInput();
					// check if it has an requirement
					if (input != null) {
						
						// get paramaters - with correct order
						Message message = input.getMessage();
						// When the operation declares no parameterOrder, the message's own part
						// order is used.
						List parts = message.getOrderedParts(operation.getParameterOrdering());

						
						// loop through the parameters and generate a
						// params object
						for (int j = 0; j < parts.size(); j++) {

							Part oPart = (Part) parts.get(j);

							// generate a wsParam for each parameter
							WSObjectParameter param = new WSObjectParameter();
							// Only the part name is carried over; the part's type is not recorded.
							param.setTag(oPart.getName());
							wsMethod.addParam(param);

						}
					}

					
					// add method
					wsObject.addMethod(wsMethod);
				}
	
				// model generated ..
				if (log.isInfoEnabled())
					log.info(wsObject);

				// Only ports that passed every check above reach the result list.
				wsList.add(wsObject);
			}
		}
		return wsList;
	}
	
	
	private static Map getMethodActionMapping(Binding binding){
		List bindingOps = binding.getBindingOperations();
		HashMap methodActionMapping = new HashMap();
		for (int i= 0; i < bindingOps.size(); i++){
			BindingOperation bindingOp = (BindingOperation)bindingOps.get(i);
			String operationName = bindingOp.getName();
			List extensibilityElements = bindingOp.getExtensibilityElements();
			for (int j= 0; j < extensibilityElements.size(); j++) {
				ExtensibilityElement extensibilityElement = (ExtensibilityElement) extensibilityElements.get(j);
				if (SOAPOperation.class.isAssignableFrom(extensibilityElement.getClass())) {
					String actionURL = ((SOAPOperation)extensibilityElement).getSoapActionURI();
					// The action URI may be null and is stored as such.
					methodActionMapping.put(operationName, actionURL);
				}
			}
			
		}
		return methodActionMapping;
	}

	/**
	 * Returns the location of the first SOAPAddress, or null when the port has none.
	 */
	private static String getEndpoint(Port port) {
		List extensibilityElements = port.getExtensibilityElements();
		for (int i = 0; i < extensibilityElements.size(); i++) {
			ExtensibilityElement extensibilityElement = (ExtensibilityElement) extensibilityElements.get(i);
			if (SOAPAddress.class.isAssignableFrom(extensibilityElement.getClass())) {
				return ((SOAPAddress)extensibilityElement).getLocationURI();
			}
		}
		return null;
	}
	
		
	/**
	 * Returns the namespace of the first soap:body, even if that namespace is null. Later
	 * operations are not consulted.
	 */
	private static String getTargetNamespace(Binding binding){
		List bindingOperations = binding.getBindingOperations();
		for (int i= 0; i < bindingOperations.size(); i++){
			BindingOperation bindingOperation = (BindingOperation)bindingOperations.get(i);
			BindingInput bindingInput = bindingOperation.getBindingInput();
			if (bindingInput != null){
				List extensibilityElements = bindingInput.getExtensibilityElements();
				for (int j= 0; j < extensibilityElements.size(); j++) {
					ExtensibilityElement extensibilityElement = (ExtensibilityElement) extensibilityElements.get(j);
					if (SOAPBody.class.isAssignableFrom(extensibilityElement.getClass())) {
						return ((SOAPBody)extensibilityElement).getNamespaceURI();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the binding has no soap:binding element. A soap:binding without a style
	 * attribute is "document", the style that WSDL 1.1 gives it by default.
	 */
	private static String getStyle(Binding binding){
		List extensibilityElements = binding.getExtensibilityElements();
		for (int i = 0; i < extensibilityElements.size(); i++) {
			ExtensibilityElement extensibilityElement = (ExtensibilityElement) extensibilityElements.get(i);
			if (SOAPBinding.class.isAssignableFrom(extensibilityElement.getClass())) {
				String style = ((SOAPBinding)extensibilityElement).getStyle();
				return (style == null) ? "document" : style;
			}
		}
		return null;		
	}


}
