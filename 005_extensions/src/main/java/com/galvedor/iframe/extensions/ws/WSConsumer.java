/*
 * Calls SOAP web services through Apache Axis, using service descriptions from a registry supplied
 * by the engine factory. A caller can first turn positional inputs into a map keyed by parameter
 * tag with populateInputMap, then pass that map with a service id and method name to invoke.
 * invoke looks up the service and method, registers the method's type mappings, and dispatches on
 * the method type: rpc calls get an argument array ordered by parameter position, document calls
 * get a DOM request element wrapped in a SOAP envelope. One Axis Call is created in the
 * constructor and reused, so endpoint, operation name, SOAPAction, credentials, properties and
 * type mappings set on it carry over between invocations.
 */
package com.galvedor.iframe.extensions.ws;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.ws.objects.WSObject;
import com.galvedor.iframe.extensions.ws.objects.WSObjectHandler;
import com.galvedor.iframe.extensions.ws.objects.WSObjectHandlerInput;
import com.galvedor.iframe.extensions.ws.objects.WSObjectMethod;
import com.galvedor.iframe.extensions.ws.objects.WSObjectParameter;
import com.galvedor.iframe.extensions.ws.objects.WSObjectTypeMapping;
import com.galvedor.iframe.extensions.ws.objects.WSObjects;
import com.galvedor.iframe.extensions.ws.plugin.WSEngineFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.Messages;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSConsumer {

	protected transient Logger log = Logger.getLogger(WSConsumer.class);

	/**
	 * Used here only to create the Call below.
	 */
	private Service service = null;

	/**
	 * Shared by every invocation of this consumer; null if creation failed in the constructor.
	 */
	private Call call = null;

	private WSObjects ws = null;

	/**
	 * Constructor for the WSConsumer
	 */
	public WSConsumer() {
		this.service = new Service();
		// If the Call cannot be created it stays null; setInvokingProperty then throws
		// NullPointerException, while setUsername and setPassword do nothing.
		try {
			this.call = (org.apache.axis.client.Call) service.createCall();
		}
		catch (ServiceException se) {
			se.printStackTrace();
			this.call = null;
		}
		// The registry is read once here, and all lookups by id or location go through this
		// reference.
		ws = WSEngineFactory.getInstance().getWebServices();

	}

	/**
	 * Sets the property before invoking the Web Service.
	 * @param key
	 * @param property
	 * @throws NullPointerException
	 */
	public void setInvokingProperty(String key, Object property) 
		throws NullPointerException {

		
		if ( this.call != null ) {
			if (log.isDebugEnabled())
				log.debug("SetInvokingProperty:: key="+key+ 
						"property="+property);
			// The property stays on the shared Call and applies to every later invocation made
			// through this consumer.
			this.call.setProperty( key, property );
		}
		else {
			throw new NullPointerException("Web Service call is not initialised properly!");
		}
	}
	
	/**
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		
		// With no Call the password is dropped silently, unlike setInvokingProperty, which throws.
		if ( this.call != null ) {
			call.setPassword(password);
		}
	}
	
	/**
	 * 
	 * @param userName
	 */
	public void setUsername(String userName) {
		
		if ( this.call != null ) {
			call.setUsername(userName);
		}
	}
	
	/**
	 * This method returns the webServiceId of the given location
	 * else it returns <code>null</code>
	 * @param location
	 * @return String webServiceId
	 */
	public String getWebServiceId(String location) {
		
		String webServiceId = null;
		Hashtable webServices = ws.getWebServices();
		// Scans the registered services in the table's enumeration order and returns the id of the
		// first one whose location matches; location must not be null, because equals is called on
		// it.
		for (Enumeration e = webServices.elements();
		e.hasMoreElements();) {
			WSObject wsObj = (WSObject) e.nextElement();
			if (location.equals(wsObj.getLocation())) {
				webServiceId = wsObj.getId();
				break;
			}
		}
		return webServiceId;
	}
	
	/**
	 * Check if a web service is available
	 * @param wsId
	 * @return
	 */
	public boolean webServiceAvailable( String wsId ) {
			
		return ws.containsWS( wsId );
	}

	/**
	 * Check if a method is available in a webservice
	 * 
	 * @param wsObj
	 * @param methodName
	 * @return
	 */
	public boolean methodAvailable(WSObject wsObj, String methodName) {
		
		return wsObj.containsMethod( methodName );
	}
	
	/**
	 * Helper method to populate input map
	 * @param webServiceId 
	 * @param methodName
	 * @param inputs
	 * @return Map
	 * @throws WSException
	 */
	public Map populateInputMap( String webServiceId, String methodName, Object[] inputs )
		throws WSException {
		// locate web service object
		WSObject wsObj = null;
		// The service and the method must both exist; either one missing is reported as
		// WSException, not as the null that invoke returns.
		if (webServiceAvailable(webServiceId))
			wsObj = ws.getWebService(webServiceId);
		if (wsObj == null)
			throw new WSException("Web Service with ID " + webServiceId + "not found!");
		
		// locate method object
		WSObjectMethod method = null;
		if (methodAvailable(wsObj, methodName))
			method = wsObj.getMethod(methodName);
		if (method == null)
			throw new WSException("Method " + methodName + " not found!");

		// populate input map
		Map paramMap = new HashMap();
		// Input i goes to the parameter at position i + 1, since positions start at 1. For
		// example, inputs [x, y] with params 1=a, 2=b give {a:x, b:y}, and a third input finds no
		// position 3 and throws. Fewer inputs than parameters are accepted; getParams later fills
		// the gaps with null and getRequest with empty elements.
		for (int i=0;i<inputs.length;i++) {
			WSObjectParameter param = method.getParam(i + 1);
			if (param == null)
				throw new WSException("Too many parameters specified!");
			paramMap.put(param.getTag(), inputs[i]);
		}		
		
		return paramMap;
	}
	
	/**
	 * Helper method to invoke Web Service methods 
	 * @param wsId
	 * @param methodName
	 * @param parameters
	 * @return
	 * @throws AxisFault
	 */
	public Object invoke(String wsId, String methodName, Map parameters) 
        throws AxisFault{

		// Null arguments, an unknown service id and an unknown method name all give null without
		// an exception, so a null result cannot be told apart from a service that returned null.
		if ( wsId == null || methodName == null || 
				parameters == null) {
			if (log.isDebugEnabled())
				log.debug("One of the input parameter is null.");
			return null;
		}

		WSObject wsObj = null;

		wsObj = (webServiceAvailable(wsId)?ws.getWebService(wsId):null);

		if ( wsObj == null ) {
			if (log.isDebugEnabled())
				log.debug("Web Service with id '" + wsId + "' is not available");
			return null;
		}

		WSObjectMethod method = null;
		method = (methodAvailable(wsObj, methodName)?wsObj.getMethod(methodName):null);

		if ( method == null ) {
			return null;
		}
		
		// Mappings are registered on the shared Call before either style of invocation so Axis can
		// serialize and deserialize the mapped types, and they stay registered for later calls.
		this.registerTypeMappings( method.getTypeMappings() );

		// The comparison is case-sensitive, so only exactly rpc or document is dispatched; any
		// other type falls through to the null at the end.
		if (method.getType().equals("rpc")) {
			if (log.isDebugEnabled())
				log.debug("Invoke RPC type web service");
			return invokeRPC(wsObj.getLocation(), wsObj.getNamespace(), methodName, this.getParams( method, parameters ));
		}

		if (method.getType().equals("document")) {
			if (log.isDebugEnabled())
				log.debug("Invoke document type web service");
			// Conversion of the response is requested only when the method declares at least one
			// type mapping.
			return invokeDocument(wsObj.getLocation(), methodName, method.getActionURL(), this.getRequest(wsObj, method, parameters), (method.getTypeMappings().isEmpty())?false:true);
		}

		if (log.isDebugEnabled())
			log.debug("Unknown method type! Webservice methods can be of either \"rpc\" or \"document\" type");

		return null;

	}

	/**
	 * For each mapping, loads the target class, builds serializer and deserializer factories from
	 * their handler descriptions through getHandler, and registers them on the Call under the
	 * QName parsed by getQName. A target class that cannot be loaded is logged, and only that
	 * mapping is skipped.
	 */
	private void registerTypeMappings(HashSet typeMappings) {
		Iterator i = typeMappings.iterator();
		while (i.hasNext()) {
			WSObjectTypeMapping typeMapping = (WSObjectTypeMapping) i.next();
			try {
				Class typeMappingClass = Class.forName(typeMapping.getTargetClass().getClassName());
				String mappingQName = typeMapping.getTargetClass().getQname();
				WSObjectHandler sHandler = typeMapping.getSerializer();
				SerializerFactory serializer = (SerializerFactory) getHandler(sHandler);
				WSObjectHandler dHandler = typeMapping.getDeserializer();
				DeserializerFactory deserializer = (DeserializerFactory) getHandler(dHandler);
				
				call.registerTypeMapping(typeMappingClass, getQName(mappingQName), serializer, deserializer);
			} catch (ClassNotFoundException e) {
				if (log.isDebugEnabled())
					log.debug("Class " + typeMapping.getTargetClass().getClassName() + " not found while registering type mapping");
				continue;
			}
		}
	}

	/**
	 * With no inputs the handler class is built through its no-argument constructor; otherwise
	 * each input becomes an argument and the public constructor with matching parameter types is
	 * used. Class lookup, access, instantiation and constructor-matching failures give null
	 * instead of throwing, but an unsupported input type throws IllegalArgumentException, which
	 * registerTypeMappings does not catch.
	 */
	private Object getHandler(WSObjectHandler handler) {
		Class handlerClass;
		try {
			handlerClass = Class.forName(handler.getType());
		} catch (ClassNotFoundException e) {
			if (log.isDebugEnabled())
				log.debug("Class not found for handler type '" + handler.getType() + "'");
			return null;
		}
		Vector inputParams = handler.getInputs();
		if (inputParams.isEmpty()) {
			try {
				return handlerClass.newInstance();
			} catch (InstantiationException e) {
				if (log.isDebugEnabled())
					log.debug("Unable to instantiate class '" + handler.getType() + "' with no input");
				return null;
			} catch (IllegalAccessException e) {
				if (log.isDebugEnabled())
					log.debug("Class '" + handler.getType() + "' cannot be accessed");
				return null;
			}
		}
		Object[] oParams = inputParams.toArray();
		Class[] cParams = new Class[oParams.length];
		Class c = null;
		for (int i=0; i<oParams.length; i++) {
			WSObjectHandlerInput inputParam = (WSObjectHandlerInput) oParams[i];
			String type = inputParam.getType();
			// A class input becomes the loaded Class object, so its parameter type is
			// java.lang.Class, and a qname input becomes a QName. For example, inputs [class,
			// qname] select a constructor taking (Class, QName).
			if (type.equals("class")) {
				try {
					oParams[i] = Class.forName(inputParam.getValue());
					c = oParams[i].getClass();
				} catch (ClassNotFoundException e) {
					if (log.isDebugEnabled())
						log.debug("Class not found for param of type '" + inputParam.getValue() + "'");
					return null;
				}
			} else if (type.equals("qname")) {
				oParams[i] = getQName(inputParam.getValue());
				c = oParams[i].getClass();
			} else {
				throw new IllegalArgumentException("Input type not supported");
			}
			cParams[i] = c;
		}
		try {
			if (log.isDebugEnabled())
				log.debug("Getting appropriate constructor for handler '" + handler.getType() + "'");
			Constructor constructor = handlerClass.getConstructor(cParams);
			return constructor.newInstance(oParams);
		} catch (SecurityException e) {
			if (log.isDebugEnabled())
				log.debug("Security Exception!");
			return null;
		} catch (NoSuchMethodException e) {
			if (log.isDebugEnabled())
				log.debug("No such constructor for handler '" + handler.getType() + "'");
			return null;
		} catch (IllegalArgumentException e) {
			if (log.isDebugEnabled())
				log.debug("Problem with arguments passed into constructor.");
			return null;
		} catch (InstantiationException e) {
			if (log.isDebugEnabled())
				log.debug("Unable to instatiate '" + handler.getType() + "' with constructor");
			return null;
		} catch (IllegalAccessException e) {
			if (log.isDebugEnabled())
				log.debug("Unable to instatiate '" + handler.getType() + "' with constructor");
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Builds the request root, named after the method in the service namespace. It gets one child
	 * per declared parameter position, in order 1..n, even when no value was supplied.
	 */
	private Element getRequest(WSObject wsObj, WSObjectMethod method, Map parameters) {
		Document document = createDocument();
		String nameSpaceURI = wsObj.getNamespace();
		// The root is namespace-qualified, and the namespace is also written as a plain xmlns
		// attribute so the serialized request declares it as the default namespace; child elements
		// are created without a namespace.
		Element requestElement = document.createElementNS(nameSpaceURI,method.getName());
		requestElement.setAttribute("xmlns",nameSpaceURI);
		Hashtable param = method.getParamPosition();
		int paramSize = param.size();
		for (int i = 1; i <= paramSize; i++) {
			WSObjectParameter wsParam = method.getParam(i);
			String tag = wsParam.getTag();
			Object value = parameters.get(tag);
			Element newParam = document.createElement(tag);
			// Null and empty-string values both leave the element empty; any other value is
			// written through toString, so Integer 5 gives a text child of 5.
			if (value != null && !"".equals(value))
				newParam.appendChild(document.createTextNode(value.toString()));
			requestElement.appendChild(newParam);
		}
		return requestElement;
	}

	/**
	 * Places each value by declared parameter position, looked up by tag. The array length is the
	 * number of declared parameters, and a tag missing from the map gives null. For example, map
	 * {b:2, a:1} with params 1=a, 2=b gives [1, 2], and map {b:2} gives [null, 2].
	 */
	private Object[] getParams(WSObjectMethod method, Map parameters) {
		int size = method.getParamPosition().size();
		Object[] params = new Object[size];
		Hashtable t = method.getParams();
		Enumeration keys = t.keys();
		Iterator i = parameters.keySet().iterator();
		for (int k = 1; k <= size; k++) {
			WSObjectParameter param = method.getParam(k);
			Object value = parameters.get(param.getTag());
			params[k - 1] = value;				
		}
		return params;
	}

	/**
	 * Parses either a bare local name or the form {namespace}local. A string that does not start
	 * with a brace becomes a QName with no namespace. Otherwise it is split on both brace
	 * characters: {urn:x}op gives tokens urn:x and op, and so QName(urn:x, op). No tokens, as with
	 * {}, throws the empty-string error; any other count, such as the single token of {urn:x},
	 * throws Invalid QName.
	 */
	public static QName getQName(String qname) {
		if (!qname.startsWith("{"))
			return new QName(qname);
		StringTokenizer st = new StringTokenizer(qname, "{}");
		int size = st.countTokens();
		if (size == 0)
			throw new IllegalArgumentException("QName for a handler cannot be an empty String.");
		else if (size == 2) {
			String uri = st.nextToken();
			String local = st.nextToken();
			return new QName(uri, local);
		} else
			throw new IllegalArgumentException("Invalid QName!");
	}

	/**
	 * Invoke of web services: For RPC invocation
	 * @param endpoint
	 * @param targetNS
	 * @param methodName
	 * @param parameters
	 * @return Object
	 */
	public Object invokeRPC( String endpoint, String targetNS,
			String methodName, Object[] parameters ) {

		Object returnParam = null;

		try {
			// The endpoint and operation name are overwritten on the shared Call for each
			// invocation; a malformed endpoint URL is caught below like any other failure.
			this.call.setTargetEndpointAddress(new URL(endpoint));
			// A null or empty namespace gives an unqualified operation name.
			if (targetNS != null && ! targetNS.equals("") ) {
				this.call.setOperationName(new QName(targetNS, methodName));
			}
			else {
				this.call.setOperationName(new QName(methodName));
			}

			log.info("Invoking RPC style Web Service...");
			// Arguments are sent in array order, which getParams sets from the declared parameter
			// positions.
			returnParam = this.call.invoke(parameters);
			log.info("Invocation successful. Returning result");
		}
		catch (Throwable e) {
			// Every Throwable, errors included, is logged at info level and swallowed, so a
			// failure shows up only as a null return.
			log.info("Invocation of Web Service failed.", e);
		}

		return returnParam;
	}

	/**
	 * Invocation of web service: For document type invocation
	 * @param endpoint
	 * @param methodName
	 * @param actionURL
	 * @param requestParam
	 * @param needDeser
	 * @return Object
	 * @throws AxisFault
	 */
	public Object invokeDocument( String endpoint, String methodName, String actionURL,
			Element requestParam, boolean needDeser ) throws AxisFault {

		
		SOAPEnvelope responseEnvelope = null;

		try {
			this.call.setTargetEndpointAddress(new URL(endpoint));
			// The SOAPAction use flag is set on every call, and set to false when no action URL is
			// given, so the setting from an earlier document invocation on this shared Call does
			// not carry over.
			if (actionURL != null && ! actionURL.equals("") ) {
				// User has specified an actionURL
				// so set the call property to true and 
				// set the actionURL
				this.call.setProperty( org.apache.axis.client.Call.SOAPACTION_USE_PROPERTY,
						new Boolean("true"));
				this.call.setSOAPActionURI( actionURL );
			}
			else {
				this.call.setProperty( org.apache.axis.client.Call.SOAPACTION_USE_PROPERTY,
						new Boolean("false"));
			}

			// Create an envelope
			MessageContext msgCtx = call.getMessageContext();
			// The SOAP and schema versions are taken from the Call's message context, so the
			// envelope matches how the Call is configured.
			SOAPEnvelope requestEnvelope = new SOAPEnvelope(msgCtx.getSOAPConstants(),
					msgCtx.getSchemaVersion()); 

			String namespaceURI = requestParam.getNamespaceURI();

			// The DOM element built by getRequest becomes the single body element of the request.
			SOAPBodyElement requestBody = new SOAPBodyElement(requestParam);
			requestEnvelope.addBodyElement(requestBody);

			log.info("Invoking Document style Web Service...");
			responseEnvelope = this.call.invoke(requestEnvelope);
			log.info("Invocation successful.");
		}
		catch (Throwable e) {
			// Failures are logged and not rethrown; responseEnvelope then stays null and is returned
			// without being converted.
			log.info( "Invocation of Web Service failed.", e);
		}

		if ( needDeser == true && responseEnvelope != null ) {
			try {
				if (log.isDebugEnabled()) {
					log.debug( "Type casting returned SOAP Body into user-defined objects" );
				}
				// The converted object is not returned; the envelope is
				Object rootObj = this.getObjectFromDocument( responseEnvelope );
			}
			catch( AxisFault ae ) {
				log.info( "Type casting failed.", ae );
				// Only a conversion fault escapes this method, and it is rethrown even though the
				// invocation itself succeeded.
				throw ae;
			}
		}

		return responseEnvelope;

	}

	
	/**
	 * Converts the first body element of the response, using the operation description currently
	 * held by the Call, which may be null. An RPC body is deserialized in place, and any failure
	 * is wrapped into an AxisFault. Any other body is converted to the operation's return type; if
	 * that throws, including when no operation is set, the body element itself becomes the result.
	 * A non-null return class on the operation triggers a final conversion.
	 */
	private Object getObjectFromDocument( SOAPEnvelope resEnv )
	throws AxisFault {

		SOAPBodyElement body = resEnv.getFirstBody();
		Vector resArgs = null;
		Object result = null;

		HashMap outParams = new HashMap();
		ArrayList outParamsList = new ArrayList();
				
		OperationDesc operation = null;
		
		operation = call.getOperation();
		
		if (body instanceof RPCElement) {
			RPCElement rpcBody = (RPCElement)body;

			try {
				rpcBody.deserialize();
			}
			catch (Exception ex) {
				throw AxisFault.makeFault(ex);
			}

			if(resArgs!=null && resArgs.size()>0){

				int outParamStart = 0;
				boolean findReturnParam = false;

				QName returnParamQName = null;
				if (operation != null)
					returnParamQName = operation.getReturnQName();
				for(int i=outParamStart; i< resArgs.size(); i++){
					RPCParam param = (RPCParam)resArgs.get(i);
					Class javaType = getJavaTypeForQName(operation,
							param.getQName() );
					Object value = param.getValue();
					// If the types don't match and the types are not
					// assignable, try a conversion.
					if ((javaType != null) &&
							(value != null) &&
							(!javaType.isAssignableFrom(value.getClass()))) {
						value = JavaUtils.convert(value, javaType);
					}
					
					if (findReturnParam &&
							returnParamQName.equals(param.getQName())) {
						result = value;
						findReturnParam = false;
					} else {
						outParams.put(param.getQName(), value);
						outParamsList.add(value);
					}
				}

				if(findReturnParam ) {
					// Take the first out value that has no output
					// parameter description as the result.

					Iterator it = outParams.keySet().iterator();
					while (it.hasNext() && findReturnParam) {
						QName qname = (QName)it.next();                               
						ParameterDesc param = operation.getOutputParamByQName(qname);
						if (param==null) {
							findReturnParam = false;
							result=outParams.remove(qname);
						}
					}
				}

				if ( findReturnParam ) {
					String returnParamName = returnParamQName.toString();
					throw new AxisFault(
							Messages.getMessage("noReturnParam",
									returnParamName));
				}
			}
		} else {
			try {
				result = body.getValueAsType(operation.getReturnType());
			} catch (Exception exception) {
				result = body;
			}
		}

		// Convert return value to the return Java class
		// specified in the operation description
		if ( operation != null &&
				operation.getReturnClass() != null ) {
			result = JavaUtils.convert(result,
					operation.getReturnClass());
		}
		return result;

	}

	/**
	 * Gives the Java type of the output parameter described under this name, or null when there is
	 * no operation or no such parameter; the caller treats null as no conversion needed.
	 */
	private Class getJavaTypeForQName(OperationDesc operation,
			QName name) {
		if (operation == null)
			return null;

		// First look for the parameter by qname.
		ParameterDesc param = null;
		param = operation.getOutputParamByQName(name);
		return (param == null) ? null : param.getJavaType();
	}


	/**
	 * The factory is namespace-aware so that createElementNS in getRequest keeps the request's
	 * namespace; a ParserConfigurationException is printed and gives null.
	 */
	private Document createDocument() {
		DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
		dBF.setNamespaceAware(true);
		DocumentBuilder builder = null;
		try {
			builder = dBF.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		return builder.newDocument();
	}

}
