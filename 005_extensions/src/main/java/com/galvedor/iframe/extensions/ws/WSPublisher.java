package com.galvedor.iframe.extensions.ws;

import com.galvedor.iframe.commons.logging.Logger;

import java.net.MalformedURLException;
import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.Result;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.KeyedReference;

/**
 * The Web Service -> UDDI Registry publisher. This class provides the operations
 * to publish:
 * <ol>
 * <li>Businesses</li>
 * <li>Business Services</li>
 * <li>Binding Templates</li>
 * </ol>
 * to the UDDI registry.
 *  
 */
public class WSPublisher extends WSExplorer {

	private transient Logger log;

	public WSPublisher(String userid, String password) {
		super(userid, password);
		log = Logger.getLogger(WSPublisher.class);
	}

	/**
	 * Publish a Vector of BusinessEntity to the UDDI Registry.
	 * <p>
	 * If the registry does not return a key for every entity in the Vector,
	 * a UDDIException is thrown.
	 * 
	 * @param elements a Vector of BusinessEntity containing information on the
	 *                  new businesses.
	 * @return a Vector containing String Objects. Each String Object stores a
	 *         Business Key of a registered business.
	 */
	public Vector publishBusinesses(Vector elements) 
		throws UDDIException, TransportException, WSException {
		
		log.info("Publish businesses to UDDI Registry");
		
		Object oldFact = null;
		
		// check if input URL is valid
		if (!publishURLInitialised()) {
			WSException wsException = new WSException(
				"URL(s) for Publish may not have been initialised!");
				
			log.error("Illegal URL!", wsException);
			throw wsException;
		}
		
		// Temporarily remove the Axis engine configuration factory property
		if(log.isDebugEnabled()) { 
			log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
		}
		// The Axis factory property is taken out of the JVM-wide System properties for the length
		// of the registry calls below. Other threads see it missing during that time, and remove()
		// returns its old value so it can be restored.
		oldFact = System.getProperties().remove(
			"org.apache.axis.EngineConfigurationFactory");
			
		try {
			AuthToken myAuthToken = proxy.get_authToken(userid, password);
			
			Vector publishedBizKeys = new Vector();

			BusinessDetail publishedBizDetail = 
				proxy.save_business(myAuthToken.getAuthInfoString(), elements);
			
			Vector affectedBusinesses = publishedBizDetail.getBusinessEntityVector();
			// This drains the registry's returned vector with remove(0), so the BusinessDetail is
			// left with an empty entity vector. Keys are collected in the order the registry
			// returned them.
			while (!affectedBusinesses.isEmpty()) {
				// Each BusinessEntity contains businessKey and businessName
				BusinessEntity registeredBiz = (BusinessEntity) affectedBusinesses.remove(0);
				publishedBizKeys.add(registeredBiz.getBusinessKey());
			}
					
			// One key is expected per submitted entity: two entities in should give two keys back.
			// The check runs after save_business has already returned. A mismatch is reported as a
			// UDDIException and no keys are returned.
			if (!(publishedBizKeys.size() == elements.size())) {
				log.error("Something wrong during registration, throw UDDI Exception");
				throw new UDDIException();
			}
			
			log.info("Businesses published to UDDI Registry.");
			return publishedBizKeys;
			
		} catch (UDDIException e){
			log.error("UDDI Exception :: publishBusinesses(Vector)" + e);
			throw e;
		} catch (TransportException e) {
			log.error("Transport Exception :: publishBusinesses(Vector)" + e);
			throw e;
		} finally {
			// Restore the previous value of the System property
			if(oldFact != null) {
				if(log.isDebugEnabled()) {
					log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to "
						+ oldFact);
				}
				// Runs whether the calls succeed or throw. If the property had no value before,
				// nothing is set, so it stays absent. The old value is cast back to String, so it
				// is expected to have been set as a String.
				System.setProperty("org.apache.axis.EngineConfigurationFactory", 
				(String) oldFact);
			}
		}
	}

	/**
	 * Publish ONLY one new business to the UDDI Registry. If the registration
	 * is successful, this method returns the unique business key which is
	 * attached by the registry to the new business. Otherwise, the method
	 * returns null.
	 * 
	 * @param businessName the name of the new business
	 * @return the business key that is attached to the new business
	 */
	public String publishBusiness(String businessName) 
		throws IllegalArgumentException, UDDIException, TransportException,
			WSException {
			
		log.info("Publish new business to UDDI Registry");
		
		String businessKey = null;
		
		// Check for valid parameter(s)
		if (illegalString(businessName)) {
			IllegalArgumentException e = new IllegalArgumentException(
				"Illegal business name!");
				
			log.error("Illegal business name!", e);
			throw e;
		}
	
		// When the name is not unique, nothing is published and null is returned.
		if (checkUniqueBusinessName(businessName)) {
			Vector elements = new Vector(1);
			// The empty business key marks this as a new entity, so the registry assigns the key.
			BusinessEntity element = new BusinessEntity("",businessName);
			elements.addElement(element);
			
			Vector publishedBizKeys = publishBusinesses(elements);
			// Index 0 always exists here, because publishBusinesses throws unless exactly one key
			// came back for the one entity.
			businessKey = (String) publishedBizKeys.elementAt(0);
			
			log.info("Business \"" + businessName + "\" has been registered and " +
				"given unique key " + businessKey);
		}
		else {
			log.info("Duplicate business name!");
		}
		
		return businessKey;
	}
	
	/**
	 * Unpublish a business from the registry. The business is identified by
	 * its BusinessKey, given by the registry when the business is registered.
	 * 
	 * @param key the key that uniquely identifies the business in the registry
	 */
	public void unpublishBusiness(String key) 
		throws WSException, UDDIException, TransportException, 
			IllegalArgumentException {
			
		log.info("Unpublish business with key " + key);
		
		boolean opFailed = false;
		Object oldFact = null;
		
		// check if input URL is valid
		if (!publishURLInitialised()) {
			WSException wsException = new WSException(
				"URL(s) for Publish may not have been initialised!");
			
			log.error("Illegal URL!", wsException);	
			throw wsException;
		}
						
		/* check user's input */
		if (illegalString(key)) {
			IllegalArgumentException e = new IllegalArgumentException(
				"Illegal business key!");
				
			log.error("Illegal business key!", e);
			throw e;
		}
		
		// Temporarily remove the Axis engine configuration factory property
		if(log.isDebugEnabled()) { 
			log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
		}
		// Same temporary removal as in publishBusinesses. It comes after the argument checks, so
		// an invalid key throws before the property is touched.
		oldFact = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");
			
		try {
			AuthToken myAuthToken = proxy.get_authToken(userid, password);
			
			DispositionReport report = proxy.delete_business(
				myAuthToken.getAuthInfoString(), key);
				
			// A failure reported in the disposition report is only logged, not thrown. Callers
			// cannot tell it apart from a successful delete, except through the log.
			if (!report.success()) {
				opFailed = true;
				
				String errMsg = "";
				Vector v = report.getResultVector();
				
				while (!v.isEmpty()) {
					Result r = (Result) v.remove(0);
					// Error texts are joined one per line. For example, two results give
					// "text1\ntext2\n".
					errMsg = errMsg + r.getErrInfo().getText() + "\n";
				}
				
				log.info("Business " + key + " is not removed from the UDDI Registry. " +
					errMsg);
				log.info("Reason: " + errMsg);
			}
		} catch (UDDIException e){
			log.error("UDDI Exception ::unpublishBusiness(String).", e);
			throw e;
		} catch (TransportException e) {
			log.error("Transport Exception ::unpublishBusiness(String).", e);
			throw e;
		} finally {
			// Restore the previous value of the System property
			if(oldFact != null) {
				if(log.isDebugEnabled()) {
					log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to " + oldFact);
				}
				System.setProperty("org.apache.axis.EngineConfigurationFactory", 
				(String) oldFact);
			}
		}
		
		// If process is completed without exception, it means operation has 
		// executed successfully
		if (!opFailed) {
			// Reached only when no exception escaped the try block. opFailed separates a reported
			// failure from a success.
			log.info("Business " + key + " is successfully removed from the UDDI Registry");
		}
	}
	
	/**
	 * Unpublish a Vector of businesses from the registry. Each business is
	 * identified by its BusinessKey, given by the registry when the business
	 * is registered.
	 * 
	 * @param keys a Vector containing String Objects of Business Keys to
	 * 		serve to unpublish the corresponding businesses.
	 */
	public void unpublishBusinesses(Vector keys) 
		throws UDDIException, TransportException, WSException {
			
		log.info("Unpublish businesses");
		
		// check if input URL is valid
		if (!publishURLInitialised()) {
			WSException wsException = new WSException(
			"URL(s) for Publish may not have been initialised!");
					
			log.error("Illegal URL!", wsException);
			throw wsException;
		}
		
		if (keys != null && !keys.isEmpty()) {
			String bizKey;
			// The caller's Vector is consumed. Every processed key is removed from it. If an
			// exception stops the loop, the keys not yet processed stay in the Vector.
			while (keys.size() > 0) {
				try {
					// A null element casts without error. unpublishBusiness then throws
					// IllegalArgumentException, which ends the whole loop.
					bizKey = (String) keys.remove(0);
					unpublishBusiness(bizKey);
					/* other exceptions from unpublishBusiness stop this
					operation and are propagated to the caller */
				} catch (ClassCastException e) {
					// A non-String element has already been removed by the cast line, so it is
					// dropped and the loop goes on with the next key.
					log.info("Business Key in input list is not of type String," +
						" no action taken for this object");
				}
			}
		} 
		else {
			log.info("No businesses to unpublish.");
		}
	}

	/**
	 * Publish a Business Service to the registry.
	 * 
	 * @return ServiceDetail a Object containing all information about the service, which is important in getting
	 * 		   service key and getting binding template keys.
	 */
	public ServiceDetail publishWebService(BusinessService service, CategoryBag categoryBag, 
			BindingTemplates bindingTemplates) throws UDDIException, TransportException, 
			WSException, IllegalArgumentException {
			
		// The null check on service comes later, so the name is guarded here to keep the log call
		// from failing.
		log.info("Publish Business Service " + (service == null ? null : service.getDefaultNameString()));
		
		ServiceDetail detail = null;
		
		// check if input URL is valid
		if (!publishURLInitialised()) {
			WSException wsException = new WSException(
			"URL(s) for Publish may not have been initialised!");
					
			log.error("Illegal URL!", wsException);
			throw wsException;
		}
		Object oldFact = null;
		
		// Check for valid parameter(s)
		if (service == null) {
			IllegalArgumentException e = new IllegalArgumentException(
				"Service is null");
			
			log.info("Cannot register a NULL Service!");
			log.error("IlegalArgument!", e);
			throw e;
		}
		
		String serviceName = service.getDefaultNameString();
		
		// The uniqueness lookup runs before the Axis property is removed. A duplicate name returns
		// null without contacting the publish side.
		if (checkUniqueServiceName(service.getBusinessKey(), serviceName)) {
			// Temporarily remove the Axis engine configuration factory property
			if(log.isDebugEnabled()) { 
				log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
			}
			oldFact = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");
			
			try {
				AuthToken myAuthToken = proxy.get_authToken(userid, password);
					
				Vector sVector;
				// The caller's BusinessService is changed in place. Its category bag and binding
				// templates are replaced by the arguments, null included, before it is saved.
				service.setCategoryBag(categoryBag);

				service.setBindingTemplates(bindingTemplates);
								
				sVector = new Vector();
				sVector.addElement(service);
					 
				detail = proxy.save_service(myAuthToken.getAuthInfoString(), sVector);
				
				log.info("Service \"" + serviceName + "\" has been registered");
			} catch (UDDIException e){
				log.error("UDDI Exception ::publishWebService(BusinessService, CategoryBag, BindingTemplates).", e);
				throw e;
			} catch (TransportException e) {
				log.error("Transport Exception ::publishWebService(BusinessService, CategoryBag, BindingTemplates).", e);
				throw e;
			} finally {
				// Restore the previous value of the System property
				if(oldFact != null) {
					if(log.isDebugEnabled()) {
						log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to " + oldFact);
					}
					System.setProperty("org.apache.axis.EngineConfigurationFactory", (String) oldFact);
				}
			}
		} else {
			log.info("Service name is not unique!");
		}
		
		return detail;
	}
	
	/**
	 * Unpublish one service from the registry. The service is identified by
	 * its ServiceKey, given by the registry when the business is registered.
	 * 
	 * @param key the key that uniquely identifies the service in the registry
	 */
	public void unpublishWebService(String key) throws WSException, UDDIException, 
			TransportException, IllegalArgumentException {
		
		log.info("Unpublish Business Service " + key);
		
		boolean opFailed = false;
		Object oldFact = null;
		
		// check if input URL is valid
		if (!publishURLInitialised()) {
			WSException wsException = new WSException(
			"URL(s) for Publish may not have been initialised!");
								
			log.error("Illegal URL!", wsException);
			throw wsException;
		}
								
		/* check user's input */
		if (illegalString(key)) {
			IllegalArgumentException e = new IllegalArgumentException(
				"ServiceKey is null or empty");
				
			log.info("Service Key is null/empty!");
			log.error("IlegalArgument!", e);
			throw e;
		}
		// Temporarily remove the Axis engine configuration factory property
		if(log.isDebugEnabled()) { 
			log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
		}
		// Same temporary removal as for businesses, done only after the key passed validation.
		oldFact = System.getProperties().remove(
			"org.apache.axis.EngineConfigurationFactory");

		try {
			AuthToken myAuthToken = proxy.get_authToken(userid, password);
			
			DispositionReport report = proxy.delete_service(
				myAuthToken.getAuthInfoString(), key);
				
			// As with businesses, a failed delete is logged and not thrown.
			if (!report.success()) {
				opFailed = true;
				
				String errMsg = "";
				Vector v = report.getResultVector();
				
				while (!v.isEmpty()) {
					Result r = (Result) v.remove(0);
					errMsg = errMsg + r.getErrInfo().getText() + "\n";
				}
				
				log.info("Service " + key + " is not removed" +
									" from the UDDI Registry");
				log.info("Reason: " + errMsg);
			}
		} catch (UDDIException e){
			log.error("UDDI Exception ::unpublishWebService(String).", e);
			throw e;
		} catch (TransportException e) {
			log.error("Transport Exception ::unpublishWebService(String).", e);
			throw e;
		} finally {
			// Restore the previous value of the System property
			if(oldFact != null) {
				if(log.isDebugEnabled()) {
					log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to " + oldFact);
				}
				System.setProperty("org.apache.axis.EngineConfigurationFactory", (String) oldFact);
			}
		}
		
		// If process is completed without exception, it means operation has 
		// executed successfully
		if (!opFailed) {
			log.info("Service " + key + " is successfully removed" +
				" from the UDDI Registry");
		}
	}
	
	/**
	 * Unpublish a Vector of services from the registry. Each service is
	 * identified by its ServiceKey, given by the registry when the service
	 * is registered.
	 * 
	 * @param keys a Vector containing String Objects of Service Keys to
	 * 		serve to unpublish the corresponding services.
	 */
	public void unpublishWebServices(Vector keys) 
		throws UDDIException, TransportException, WSException {
			
		log.info("Unpublish Business Services");
		
		// check if input URL is valid
		if (!publishURLInitialised()) {
			WSException wsException = new WSException(
				"URL(s) for Publish may not have been initialised!");
						
			log.error("Illegal URL!", wsException);
			throw wsException;
		}
		
		if (keys != null && !keys.isEmpty()) {
			String sKey;
			// Consumes the caller's Vector in the same way as unpublishBusinesses. A null key
			// stops the loop with IllegalArgumentException.
			while (keys.size() > 0) {
				try {
					sKey = (String) keys.remove(0);
					unpublishWebService(sKey);
					/* other exceptions from unpublishWebService stop this
					operation and are propagated to the caller */
				} catch (ClassCastException e) {
					log.info("Service Key in input list is not of type String," +
						" no action taken for this object");
				}
			}
		} 
		else {
			log.info("No services to unpublish.");
		}
	}

	/**
	 * Get the BusinessService Object given the business name, service name
	 * and service description.
  	 */
	public BusinessService getBusinessServiceUsingName(
			String businessName, 
			String serviceName,
			String serviceDescription) 
		throws IllegalArgumentException, UDDIException, TransportException,
			WSException {
			
		if (!inquiryURLInitialised()) {
			WSException wsException = new WSException(
			"URL(s) for Inquiry may not have been initialised!");
						
			log.error("Illegal URL!", wsException);
			throw wsException;
		}
		
		if (illegalString(businessName)) {
			IllegalArgumentException e = new IllegalArgumentException(
				"BizName is null or empty");
				
			log.info("Biz Key is null/empty!");
			log.error("IllegalArgument!", e);
			throw e;
		}
			
		if (illegalString(serviceName)) {
			IllegalArgumentException e = new IllegalArgumentException(
				"Service Name is null or empty");
				
			log.info("Service Name is null/empty!");
			log.error("IllegalArgument!", e);
			throw e;
		}
		
		// A separate explorer with the same credentials does the key lookup, so this publisher's
		// own state is not changed. serviceDescription is not validated and may be null.
		WSExplorer explorer = new WSExplorer(userid, password);
		
		try {
			explorer.setInquiryURL(inquiryURL);
		} catch (MalformedURLException e) {
			// ignored
		}

		// The key found here is passed on as is. getBusinessService does not check it.
		String businessKey = explorer.getBizKey(businessName);
		
		return getBusinessService(businessKey, serviceName, serviceDescription);
	}

	/**
	 * Get the BusinessService Object given the business key, service name
	 * and service description. This method allows users to specify a business
	 * key for the service.
	 * <p>
	 * <b> This service does not check if the given business key is valid or 
	 * not. </b>
	 */	
	public BusinessService getBusinessServiceUsingKey(
			String businessKey, 
			String serviceName, 
			String serviceDesc) throws IllegalArgumentException {
		// check for valid parameters
		if (illegalString(businessKey)) {
			IllegalArgumentException e = new IllegalArgumentException(
				"BizKey is null or empty");
				
			log.info("Biz Key is null/empty!");
			log.error("IllegalArgument!", e);
			throw e;
		}
		if (illegalString(serviceName)) {
			IllegalArgumentException e = new IllegalArgumentException(
				"Service Name is null or empty");
				
			log.info("Service Name is null/empty!");
			log.error("IllegalArgument!", e);
			throw e;
		}
				
		return getBusinessService(businessKey, serviceName, serviceDesc);
	}

	private BusinessService getBusinessService(
			String businessKey, 
			String serviceName, 
			String serviceDesc) {
		// The empty service key marks a new service for the registry to key on save.
		BusinessService service = new BusinessService("");
		// The name is always tagged as English.
		service.setDefaultNameString(serviceName, "en");
		service.setBusinessKey(businessKey);
		service.setDefaultDescriptionString(serviceDesc);
		return service;
	}
	
	/**
	 * Helper Method for getting a CategoryBag given the KeyedReference
	 * information.
	 */	
	public CategoryBag getCategoryBag(
			String keyName, 
			String keyValue, 
			String tModelKey) {
				
		log.info("Create a new Category Bag with new KeyedReference(" +
			"keyName, keyValue, tModelKey)");
				
		CategoryBag categoryBag = new CategoryBag();
		KeyedReference keyedReference = new KeyedReference(
			keyName, keyValue, tModelKey);
		categoryBag.add(keyedReference);
		return categoryBag;
	}
		
	/**
	 * Helper Method for getting a BindingTemplates Object given a list
	 * of Binding Templates
	 */	
	public BindingTemplates getBindingTemplates(Vector bindingTemplateList) {
		log.info("Create a new BindingTemplates and set the input vector" +
			" as its BindingTemplateVector ");
		
		BindingTemplates bindingTemplates = new BindingTemplates();
		
		// A null list leaves the new object's template vector as created by its constructor.
		if (bindingTemplateList != null) {
			bindingTemplates.setBindingTemplateVector(bindingTemplateList);
		}
		
		return bindingTemplates;
	}

	/**
	 * Helper Method for getting a BindingTemplates Object given only ONE
	 * Binding Template
	 */	
	public BindingTemplates getBindingTemplates(BindingTemplate bindingTemplate) {
		log.info("Create a new BindingTemplates object and set its bindingTemplateVector" +
			" with a new Vector containing the input BindingTemplate");
		
		BindingTemplates bindingTemplates = new BindingTemplates();
		if (bindingTemplate != null) {
			// A null template yields a BindingTemplates with no entries added.
			Vector v = new Vector(1);
			v.addElement(bindingTemplate);
			bindingTemplates.setBindingTemplateVector(v);
		}
		
		return bindingTemplates;
	}

	/**
	 * Helper Method for adding a list of Binding Templates into a 
	 * BindingTemplates Object
	 */	
	public BindingTemplates addBindingTemplates(
			BindingTemplates bindingTemplates, Vector bindingTemplateList) {
		log.info("Add all input BindingTemplate into the BindingTemplates");
		
		if (bindingTemplates == null) {
			bindingTemplates = new BindingTemplates();
		}
		// When there is nothing to add, the given or newly made object is returned unchanged.
		if (bindingTemplateList == null || bindingTemplateList.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("Input bindingTemplateList is null/empty,"
					+ " return current bindingTemplates Object");
			}
			return bindingTemplates;
		}

		Vector existingBindingTemplates = 
			bindingTemplates.getBindingTemplateVector();
			
		if (!existingBindingTemplates.isEmpty()) {
			// The existing templates are appended to the caller's list, and that list becomes the
			// object's vector, so the caller's Vector is changed and shared. Order is new first,
			// then existing: existing [A] with input [B, C] gives [B, C, A].
			bindingTemplateList.addAll(existingBindingTemplates);
		}

		bindingTemplates.setBindingTemplateVector(bindingTemplateList);

		return bindingTemplates;
	}

	/**
	 * Helper Method for adding a BindingTemplate Object into a 
	 * BindingTemplates Object
	 */	
	public BindingTemplates addBindingTemplates(
			BindingTemplates bindingTemplates, BindingTemplate bindingTemplate) {
		log.info("Add the input BindingTemplate object into the " +
			"BindingTemplates object");
		
		if (bindingTemplates == null) {
			bindingTemplates = new BindingTemplates();
		}
		if (bindingTemplate == null) {
			if (log.isDebugEnabled()) {
				log.debug("BindingTemplate object is null, returning current BindingTemplates object");
			}
			
			return bindingTemplates;
		}

		bindingTemplates.add(bindingTemplate);
		
		return bindingTemplates;
	}

	/**
	 * Helper Method for creating a binding templates that binds a service to
	 * a tModel
	 */	
	public BindingTemplate getBindingTemplate(
			TModelInstanceDetails tModelInstanceDetails, 
			String bindingDesc,
		 	String endpoint, 
		 	String transferProtocol) {
		 		
		log.info("Create a new BindingTemplate object populated with " +
			"the input information");
		
		AccessPoint accessPoint;
		BindingTemplate bindingTemplate = new BindingTemplate();
		bindingTemplate.setTModelInstanceDetails(tModelInstanceDetails);
		
		// A null or illegal endpoint is replaced by the literal "UNDEFINED". Only the
		// valid-endpoint branch turns a null protocol into "".
		if (!illegalString(endpoint)) {
			accessPoint = new AccessPoint(
				endpoint, ((transferProtocol==null) ? "" : transferProtocol));
		}
		else {
			if (log.isDebugEnabled()) {
				log.debug("Input endpoint is null/empty, create AccessPoint" +
				" with \"UNDEFINED\" as endpoint");
			}

			accessPoint = new AccessPoint("UNDEFINED", transferProtocol);
		}
		
		bindingTemplate.setAccessPoint(accessPoint);
		// An empty binding key marks a new binding for the registry to key.
		bindingTemplate.setBindingKey("");
		bindingTemplate.setDefaultDescriptionString(bindingDesc);
		
		return bindingTemplate;
	}

	/**
	 * Helper Method for creating a TModelInstanceInfo Object that refers to
	 * one tModel
	 */	
	public TModelInstanceInfo getTModelInstanceInfo(String tModelKey) {
		log.info("Create a new TModelInstanceInfo object with key " +
			tModelKey);
		
		TModelInstanceInfo tModelInstanceInfo = new TModelInstanceInfo();
		tModelInstanceInfo.setTModelKey(tModelKey);
		return tModelInstanceInfo;
	}

	/**
	 * Helper Method for creating a TModelInstanceDetails Object containing
	 * a list of TModelInstanceInfo
	 */	
	public TModelInstanceDetails getTModelInstanceDetails(Vector tModelInstanceInfos) {
		log.info("Create a new TModelInstanceDetails object with TModelInstanceInfoVector" +
			" set to the input Vector");
		
		TModelInstanceDetails tModelInstanceDetails = new TModelInstanceDetails();
		// A null list leaves the default instance-info vector in place.
		if (tModelInstanceInfos != null) {
			tModelInstanceDetails.setTModelInstanceInfoVector(tModelInstanceInfos);
		}
		return tModelInstanceDetails;
	}

	/**
	 * Helper Method for creating a TModelInstanceDetails Object containing
	 * only one TModelInstanceInfo
	 */	
	public TModelInstanceDetails getTModelInstanceDetails(TModelInstanceInfo tModelInstanceInfo) {
		log.info("Create a new TModelInstanceDetails object and add the input TModelInstanceInfo" +
			" into its list");
		
		TModelInstanceDetails tModelInstanceDetails = new TModelInstanceDetails();
		
		if (tModelInstanceInfo != null) {
			tModelInstanceDetails.add(tModelInstanceInfo);
		}

		return tModelInstanceDetails;
	}

	/**
	 * Helper Method for adding a list of TModelInstanceInfo Objects into one
	 * TModelInstanceDetails Object
	 */	
	public TModelInstanceDetails addTModelInstanceDetails(
			TModelInstanceDetails tModelInstanceDetails, 
			Vector tModelInstanceInfos) {
			
		log.info("Add all input TModelInstanceInfo objects into the TModelInstanceDetails object");
		
		if (tModelInstanceDetails == null) {
			tModelInstanceDetails = new TModelInstanceDetails();
		}
		if (tModelInstanceInfos == null || tModelInstanceInfos.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("Input list if TModelInstanceInfo is null/empty, return current TModelInstanceDetails object");
			}
			return tModelInstanceDetails;
		}

		Vector existingInstanceInfos = 
			tModelInstanceDetails.getTModelInstanceInfoVector();
			
		if (!existingInstanceInfos.isEmpty()) {
			// Same merge rule as addBindingTemplates: the caller's Vector is extended and adopted.
			// Existing [X] with input [Y] gives [Y, X].
			tModelInstanceInfos.addAll(existingInstanceInfos);
		}
		tModelInstanceDetails.setTModelInstanceInfoVector(tModelInstanceInfos);

		return tModelInstanceDetails;
	}

	/**
	 * Add one TModelInstanceInfo object into an TModelInstanceDetails object.
	 */
	public TModelInstanceDetails addTModelInstanceInfo(
			TModelInstanceDetails tModelInstanceDetails, 
			TModelInstanceInfo tModelInstanceInfo) {
			
		log.info("Add the input TModelInstanceInfo object into TModelInstanceDetails object");
		
		if (tModelInstanceDetails == null) {
			tModelInstanceDetails = new TModelInstanceDetails();
		}
			
		// A null info adds nothing. A null details argument still comes back as a new, empty
		// object.
		if (tModelInstanceInfo == null) {
			if (log.isDebugEnabled()) {
				log.debug("Input TModelInstanceInfo object is null, return current TModelInstanceDetails");
			}
		
			return tModelInstanceDetails;
		}
		
		tModelInstanceDetails.add(tModelInstanceInfo);

		return tModelInstanceDetails;
	}

}
