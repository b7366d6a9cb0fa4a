package com.galvedor.iframe.extensions.ws;

import com.galvedor.iframe.commons.logging.Logger;

import java.net.MalformedURLException;
import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceList;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;

/**
 * An abstract base class for handlers accessing a UDDI Registry Client.
 */
public abstract class WSRegistryHandler{
    private transient Logger log = Logger.getLogger(WSRegistryHandler.class);

	/**
	 * The URL for the location of Registry Client to be used for Inquiry operations.
	 */
    protected String         inquiryURL = null;

	/**
	 * The URL for the location of Registry Client to be used for Publishing operations.
	 */
    protected String         publishURL = null;

	/**
	 * HP SOAP implementation of UDDI Transport Interface access to the Registry
	 * Client. Constant used for setting the Transport Class Name.
	 */
	public static final String HP_SOAP_TRANSPORT = "org.uddi4j.transport.HPSOAPTransport";
	
	/**
	 * Apache SOAP implementation of UDDI Transport Interface access to the Registry
	 * Client.Constant used for setting the Transport Class Name.
	 */
	public static final String APACHE_SOAP_TRANSPORT = "org.uddi4j.transport.ApacheSOAPTransport";
	
	/**
	 * Apache Axis implementation of UDDI Transport Interface access to the Registry
	 * Client. Constant used for setting the Transport Class Name.
	 */
	public static final String APACHE_AXIS_TRANSPORT = "org.uddi4j.transport.ApacheAxisTransport";
      
    /**
     * Axis is the default Transport Interface
     */
    protected static final String DEFAULT_TRANSPORT = APACHE_AXIS_TRANSPORT;
	
	/**
	 * Transport Class Name used to access a Registry Client; the default is the
	 * value of DEFAULT_TRANSPORT: "org.uddi4j.transport.ApacheAxisTransport".
	 */
	protected String  transportClassName = DEFAULT_TRANSPORT;

	/**
	 * UDDIProxy reference as used to invoke UDDI4J Registry Client access Apis
	 */
	protected UDDIProxy    proxy = new UDDIProxy();

	/**
	 * Registry Id
	 */
	protected String 		userid;

	/**
	 * Registry Password 
	 */
	protected String     	password;

	/**
	 * Both system properties this handler touches are JVM-wide. Setting the JAXP
	 * DocumentBuilderFactory here makes every later DocumentBuilderFactory.newInstance() in the
	 * process pick Xerces, not just calls made for this handler.
	 */
	protected WSRegistryHandler(String userid, String password) {
		super();
		if (log.isDebugEnabled())
		    log.debug("Set system property of javax.xml.parsers.DocumentBuilderFactory to org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		this.userid = userid;
		this.password = password;

		// Initialise the Transport Class to the default.
		try {
			// Calling the setter rather than relying on the field initialiser also writes
			// org.uddi4j.TransportClassName. The WSException cannot arise because
			// DEFAULT_TRANSPORT is one of the three accepted names.
			setTransportClassName(DEFAULT_TRANSPORT);
		} catch (WSException e) {
			// Ignore exception; the default transport is a supported type.
		}
		// uddi4j reads org.uddi4j.TransportClassName when the proxy is created, so it is created again now that it is set.
		proxy = new UDDIProxy();
	}


	/**
	 * @return Registry Client InquiryURL to which requests are to be sent.
	 */
	public String getInquiryURL() {
		// Null is reported as "", so callers must use inquiryURLInitialised() to tell an unset URL
		// from a set one.
		return (inquiryURL == null) ? "" : inquiryURL;
	}

	/**
	 * @param string Registry Client InquiryURL to which requests are to be sent.
	 */
	public void setInquiryURL(String string) throws MalformedURLException{
	     // The proxy is updated before the field. If it throws MalformedURLException, inquiryURL
	     // keeps its previous value and stays in step with the proxy.
	     proxy.setInquiryURL(string);
		 this.inquiryURL = string;
	}


	/**
	 * Method for verifying if the initialise InquiryURL property.
	 * @return boolean true if initialised, false, otherwise
	 */
	public boolean inquiryURLInitialised() {
		// Check if variable inquiryURL is set or not. Valid values are null or a string
		if (inquiryURL == null)
			return false;
		else
			return true;
	}

	/**
	 * Method for verifying if the initialise PublishURL property.
	 * @return boolean true if initialised, false, otherwise
	 */
	public boolean publishURLInitialised() {
		// Check if variable publishURL is set or not. Valid values are null or a string
		if (publishURL == null)
			return false;
		else
			return true;
	}

	/**
		 * @return Registry Client PublishURL to which Publishing requests are to be sent.
		 */
	public String getPublishURL() {
		// Null is reported as ""; publishURLInitialised() tells unset from set.
		return (publishURL == null) ? "" : publishURL;
	}

	/**
	 * Sets and initialises the PublishURL.
	 * @param string Registry Client PublishURL to which Publishing are to be sent.
	 */
	public void setPublishURL(String string) throws MalformedURLException{
		// The proxy is updated first, so a rejected URL leaves publishURL unchanged.
		proxy.setPublishURL (string);
		this.publishURL = string;
	}

	/**
	 * @return Transport Class Name used to access a Registry Client. Possible values are:
	 * APACHE_AXIS_TRANSPORT , APACHE_SOAP_TRANSPORT and HP_SOAP_TRANSPORT
	 */
	public String getTransportClassName() {
		return (transportClassName == null) ? "" : transportClassName;
	}

	/**
	 * @param string Transport Class Name used to access a Registry Client. Possible values are:
	 * APACHE_AXIS_TRANSPORT , APACHE_SOAP_TRANSPORT and HP_SOAP_TRANSPORT
	 */
	public void setTransportClassName(String string) throws WSException {
		// Matching is exact and case-sensitive, so a trailing space or different case is rejected.
		// A null argument is also rejected, and its message reads "null" is not a supported
		// Transport Type.
		if (string == null || (! (APACHE_SOAP_TRANSPORT.equals (string) ||
			APACHE_AXIS_TRANSPORT.equals (string) ||  HP_SOAP_TRANSPORT.equals(string)))) {
			WSException e = new WSException ("\""+string+"\" is not a supported Transport Type");
			log.error("Illegal Transport type!",new WSException ("\""+string+"\" is not a supported Transport Type"));
			throw e;
		} else {
				//Ensure that the Transport type is changed ONLY for valid names
				if (log.isDebugEnabled())
				    log.debug("Set system property of org.uddi4j.TransportClassName to "+string);
				// The property is process-wide, so the value last set by any handler is the one in
				// effect for all of them.
				System.setProperty("org.uddi4j.TransportClassName",string);
				transportClassName = string;
		}
	}

	/**
	 * Method for verifying if the initialise of the appropriate Transport Class name
	 * @return boolean true if initialised, false, otherwise
	 */
	public boolean transportInitialised() {
		// Check if variable transportClassname is set or not. Valid values are the following:
		// APACHE_SOAP_TRANSPORT, APACHE_AXIS_TRANSPORT and HP_SOAP_TRANSPORT
		if (transportClassName == null || 
				(!APACHE_SOAP_TRANSPORT.equals(transportClassName) && 
						!APACHE_AXIS_TRANSPORT.equals(transportClassName) && 
						!HP_SOAP_TRANSPORT.equals(transportClassName))
				)
			return false;
		else
			return true;
	}

	/**
	 * Method for checking that a input string has no value.
	 * @param string The string to be evaluated.
	 * @return boolean true if string parameter is null or empty
	 */
	protected boolean illegalString(String string) {
		// Only null and "" count as illegal; a whitespace-only string such as " " passes.
		boolean returnValue = false;
		if (string == null || "".equals(string)) {
			returnValue = true;
		}
		
		return returnValue;
	}
	
	/**
	 * @return java.lang.String
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return java.lang.String
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param string
	 */
	public void setPassword(String string) {
		password = string;
	}

	/**
	 * @param string
	 */
	public void setUserid(String string) {
		userid = string;
	}


	/**
	 * Returns true when the registry holds no business with exactly this name. The inquiry URL
	 * must be set first; otherwise WSException is thrown before any system property is touched.
	 */
	protected boolean checkUniqueBusinessName (String businessName) throws UDDIException,TransportException, WSException{
		//results from the inquiry are discarded, the only thing being done is to test for count >0
		Vector businessNameVec;
		BusinessList   businessList;
		
		if (!inquiryURLInitialised()) {
			WSException e = new WSException ("URL(s) for Inquiry may not have been initialised!");
			log.error("Illegal URL!", e);
			throw e;
		}

		businessNameVec = new Vector(1);
		businessNameVec.add(new Name(businessName));
		boolean uniqueVal = true;

		// The Axis EngineConfigurationFactory property is removed for the inquiry
		// and restored afterwards.
		if (log.isDebugEnabled())
		    log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
		// remove() returns the previous value, or null if there was none, and the finally block
		// relies on that. Until the finally block runs, the property is absent for every thread in
		// the JVM.
		Object prevAxisFactory = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");

		try {
			//Basic name found search for an exact match with case sensitivity match on
			//for comparison with the search string. All else delegated to
			//the Registry Client.
			FindQualifiers findQualifiers = new FindQualifiers(); 
			// Under UDDI's default matching, "Acme" would also match "Acme Corp" and "acme". These
			// two qualifiers restrict a hit to the exact name with the same case.
			findQualifiers.add(new FindQualifier("exactNameMatch"));
			findQualifiers.add(new FindQualifier("caseSensitiveMatch"));
			businessList = proxy.find_business(businessNameVec,
								  null, 	//discoveryURLs,
								  null, 	//identifierBag,
								  null, 	//categoryBag,
								  null,		//tModelBag,
								  findQualifiers,	//findQualifiers,
								  0);		//maxRows														
					
			//verify that the BusinessName is unique in the Registry Client
			if (!businessList.getBusinessInfos().getBusinessInfoVector().isEmpty()) {
				// A single match is enough to make the name non-unique; the returned entries
				// themselves are not used.
				uniqueVal = false;
			}
		} catch (UDDIException e) {
			log.error ("UDDI Exception ::checkUniqueBusinessName(String).",e);
			// Rethrown after logging; the finally block still puts the Axis property back.
			throw e;
		} catch (TransportException te) {
			log.error ("Transport Exception ::checkUniqueBusinessName(String).",te);
			throw te;
		} finally {
			/* Restoring the previous EngineConfigurationFactory property */
			if (prevAxisFactory != null) {
				if (log.isDebugEnabled())
				    log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to "+prevAxisFactory);
				System.setProperty("org.apache.axis.EngineConfigurationFactory",(String)prevAxisFactory);
			}
		}

		//Unique Name
		return uniqueVal;
	}

	/**
	 * Same contract as checkUniqueBusinessName, but uniqueness is judged only among services of
	 * the business identified by businessKey.
	 */
	protected boolean checkUniqueServiceName (String businessKey, String serviceName) throws UDDIException,TransportException, WSException{
		//results from the inquiry are discarded, the only thing being done is to test for count >0
		Vector serviceNameVec;
		ServiceList   serviceList;
		
		if (!inquiryURLInitialised()) {
			WSException e = new WSException ("URL(s) for Inquiry may not have been initialised!");
			log.error("Illegal URL!", e);
			throw e;
		}

		serviceNameVec = new Vector(1);
		serviceNameVec.add(new Name(serviceName));
		boolean uniqueVal = true;

		// The Axis EngineConfigurationFactory property is removed for the inquiry
		// and restored afterwards.
		if (log.isDebugEnabled())
		    log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
		Object prevAxisFactory = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");

		try {
			//Basic name found search for an exact match with case sensitivity match on
			//for comparison with the search string. All else delegated to
			//the Registry Client.
			FindQualifiers findQualifiers = new FindQualifiers(); 
			findQualifiers.add(new FindQualifier("exactNameMatch"));
			findQualifiers.add(new FindQualifier("caseSensitiveMatch"));
			// The businessKey scopes the search, so the same service name under another business
			// does not count as a clash.
			serviceList = proxy.find_service(businessKey,
								  serviceNameVec, 	//names,
								  null, 	//categoryBag,
								  null, 	//tModelBag,
								  findQualifiers,	//findQualifiers,
								  0);		//maxRows														
					
			//verify that the ServiceName is unique in the Registry Client
			if (!serviceList.getServiceInfos().getServiceInfoVector().isEmpty()) {
				uniqueVal = false;
			}
		} catch (UDDIException e) {
			log.error ("UDDI Exception ::checkUniqueServiceName(String, String).",e);
			throw e;
		} catch (TransportException te) {
			log.error ("Transport Exception ::checkUniqueServiceName(String, String).",te);
			throw te;
		} finally {
			/* Restoring the previous EngineConfigurationFactory property */
			if (prevAxisFactory != null){
				if (log.isDebugEnabled())
				    log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to "+prevAxisFactory);
				System.setProperty("org.apache.axis.EngineConfigurationFactory",(String)prevAxisFactory);
			}
		}

		//Unique Name
		return uniqueVal;
	}

}
