/*
 * Runs read-only UDDI inquiries through the inherited proxy: business searches, related-business
 * lookups, service searches and service-detail fetches. Each public method first checks
 * inquiryURLInitialised, which gives a WSException, and then illegalString, which gives an
 * IllegalArgumentException. It then either builds name vectors and find qualifiers for a private
 * search helper or calls get_serviceDetail itself. Methods that take a business name first resolve
 * it to a key through getBizKey, and return an empty list when no single key is found. Around each
 * proxy call, the JVM-wide system property org.apache.axis.EngineConfigurationFactory is removed
 * and then put back in a finally block.
 */
package com.galvedor.iframe.extensions.ws;

import com.galvedor.iframe.commons.logging.Logger;

import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.RelatedBusinessInfos;
import org.uddi4j.response.RelatedBusinessesList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;

/**
 * <p>This class includes search capabilities of the Web Service Directories.</p>
 * @see com.galvedor.iframe.extensions.ws.WSRegistryHandler
 */
public class WSExplorer extends WSRegistryHandler {

    /**
     * Assigned once in the constructor and used by every method, including the private helpers,
     * for entry, error and debug logging.
     */
    private transient Logger log;
    private WSRegistryHandler registryHandler;

    /**
     * Constructor
     * <br>Initialise log.
     * @param userName	User name for registry access
     * @param password	Password for registry access
     **/
    public WSExplorer(String userName, String password) {
        // The credentials go to the parent handler, which also provides the proxy and the
        // inquiryURLInitialised and illegalString checks used throughout.
        super(userName, password);
        log = Logger.getLogger(WSExplorer.class);
    }

    /**
     * Search for registered businesses with <CODE>businessName</CODE>.
     * <br>This method is called to extract the corresponding Business Keys.
     * @param businessName	Name of Business registered in the registry (case sensitive).
     * @return <CODE>BusinessList</CODE> which contains data received from the
     * registries.
     **/
    public BusinessList searchBusiness(String businessName)
            throws UDDIException, TransportException, WSException, IllegalArgumentException {
        // Logged before any validation, so calls that are later rejected still leave an entry; a
        // null name is printed as "null".
        log.info("Searching for businesses with name containing \'" + businessName + "\' in WSExplorer ");

        // The registry URL is checked before the argument, so a call with both an uninitialised
        // registry and a bad name fails with WSException rather than IllegalArgumentException.
        if (!inquiryURLInitialised()) {
            WSException e = new WSException(
                    "URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(businessName)) {
            IllegalArgumentException e = new IllegalArgumentException("Service Name is null/empty");
            log.info("Illegal service name!");
            log.error("IlegalArgument!", e);
            throw e;
        }

        // The registry receives a single search name built from the caller's string.
        Vector names = new Vector(1);
        names.add(new Name(businessName));

        // Only caseSensitiveMatch is added here, without the exactNameMatch that getBizKey uses,
        // so the registry applies its default, non-exact name matching.
        FindQualifiers fq = new FindQualifiers();
        Vector fqvector = new Vector();
        fqvector.add(new FindQualifier(FindQualifier.caseSensitiveMatch));
        fq.setFindQualifierVector(fqvector);

        // Resolves to the private overload, which performs the registry call under the property
        // swap.
        return searchBusiness(names, fq);
    }

    /**
     * Search for all registered businesses.
     * <br>This method may come in handy when searching for businesses having
     * unknown name, ie, search as many businesses as possible.
     *
     * @return <CODE>BusinessList</CODE> which contains data received from the
     * registries.
     **/
    public BusinessList searchAllBusiness() throws UDDIException, TransportException, WSException {

        log.info("Searching for all businesses in WSExplorer");

        if (!inquiryURLInitialised()) {
            WSException e = new WSException(
                    "URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }

        // The 62 single-character names from getAllPossibleNames take the place of one real name,
        // and they use the same case-sensitive, non-exact qualifier as a named search.
        Vector names = getAllPossibleNames();

        FindQualifiers fq = new FindQualifiers();
        Vector fqvector = new Vector();
        fqvector.add(new FindQualifier(FindQualifier.caseSensitiveMatch));

        fq.setFindQualifierVector(fqvector);

        return searchBusiness(names, fq);
    }

    /**
     * Shared by searchBusiness(String), searchAllBusiness and getBizKey. It sends only names and
     * qualifiers to find_business, passes null for the discovery URL, identifier, category and
     * tModel criteria, and passes 0 as the maxRows argument.
     */
    private BusinessList searchBusiness(Vector names, FindQualifiers fq)
            throws UDDIException, TransportException {

        if (log.isDebugEnabled()) {
            log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
        }
        // Properties.remove returns the previous value, or null if the property was absent, and
        // that value is kept in prop so finally can restore it. Until it is restored, the property
        // is missing for every thread in the JVM, not just this one.
        Object prop = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");
        try {
            // The result is returned exactly as the registry sent it; nothing here filters or
            // re-sorts it.
            BusinessList bl = proxy.find_business(names, null, null, null, null, fq, 0);
            log.info("Businesses Found.");
            return bl;
        } catch (UDDIException e) {
            log.error("UDDI Exception ::searchBusiness(Vector, FindQualifiers).", e);
            throw e;
        } catch (TransportException e) {
            log.error("Transport Exception ::searchBusiness(Vector, FindQualifiers).", e);
            throw e;
        } finally {
            // The property is restored only if it existed before, so a property that was absent
            // stays absent after the call.
            if (prop != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Setting system property org.apache.axis.EngineConfigurationFactory to " + prop);
                }
                System.setProperty("org.apache.axis.EngineConfigurationFactory", (String) prop);
            }
        }
    }

    /**
     * Get corresponding <CODE>RelatedBusinessesList</CODE> based on the specified
     * <CODE>bizKey</CODE>.
     *
     * @param bizKey	Key of a registered business
     * @return <CODE>RelatedBusinessesList</CODE> which contains data received from the
     * registries.
     **/
    public RelatedBusinessesList searchRelatedBusinessesUsingKey(String bizKey)
            throws WSException, UDDIException, TransportException, IllegalArgumentException {
        // Unlike the name-based variant, this method needs no key lookup and goes straight to the
        // registry after validation.
        log.info("Searching for businesses related with \'" + bizKey + "\' (Key of a business) in WSExplorer ");

        if (!inquiryURLInitialised()) {
            WSException e = new WSException(
                    "URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(bizKey)) {
            IllegalArgumentException e = new IllegalArgumentException("Business Key is null/empty");
            log.error("Illegal business key!", e);
            throw e;
        }

        // Null qualifiers leave the registry's default behaviour for related-business searches in
        // place.
        return searchRelatedBusinesses(bizKey, null);
    }

    /**
     * Get corresponding <CODE>RelatedBusinessesList</CODE> based on the specified
     * <CODE>bizName</CODE>.
     *
     * @param bizName	Name of a registered business
     * @return <CODE>RelatedBusinessesList</CODE> which contains data received from the
     * registries.
     **/
    public RelatedBusinessesList searchRelatedBusinessesUsingName(String bizName)
            throws WSException, UDDIException, TransportException, IllegalArgumentException {
        log.info("Searching for businesses related to \'" + bizName + "\' in WSExplorer ");

        if (!inquiryURLInitialised()) {
            WSException e = new WSException(
                    "URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(bizName)) {
            IllegalArgumentException e = new IllegalArgumentException("Business Name is null/empty");
            log.error("Illegal business name!", e);
            throw e;
        }

        // getBizKey returns null both when no business matches and when more than one matches
        // exactly. For example, with two businesses registered as "Acme", this method returns an
        // empty result instead of guessing.
        String bizKey = getBizKey(bizName);
        if (bizKey == null) {
            // The empty result is built with a non-null info wrapper and an empty vector, so
            // callers can iterate it without null checks.
            RelatedBusinessesList rBusinessesList = new RelatedBusinessesList();

            RelatedBusinessInfos rBusinessInfos = new RelatedBusinessInfos();
            Vector serviceInfoVector = new Vector();
            rBusinessInfos.setRelatedBusinessInfoVector(serviceInfoVector);

            rBusinessesList.setRelatedBusinessInfos(rBusinessInfos);
            return rBusinessesList;
        }
        return searchRelatedBusinesses(bizKey, null);
    }

    /**
     * Passes the key and qualifiers to find_relatedBusinesses with a null keyed reference and 0 as
     * the maxRows argument, wrapped in the same property swap as the other helpers.
     */
    private RelatedBusinessesList searchRelatedBusinesses(String bizKey, FindQualifiers fq)
            throws UDDIException, TransportException {

        if (log.isDebugEnabled()) {
            log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
        }
        Object prop = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");
        try {
            RelatedBusinessesList rbl = proxy.find_relatedBusinesses(bizKey, null, fq, 0);
            log.info("Related Businesses Found.");
            return rbl;
        } catch (UDDIException e) {
            log.error("UDDI Exception ::searchRelatedBusinesses(String, FindQualifiers).", e);
            throw e;
        } catch (TransportException e) {
            log.error("Transport Exception ::searchRelatedBusinesses(String, FindQualifiers).", e);
            throw e;
        } finally {
            if (prop != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Setting system property org.apache.axis.EngineConfigurationFactory to " + prop);
                }
                System.setProperty("org.apache.axis.EngineConfigurationFactory", (String) prop);
            }
        }
    }

    /**
     * Get corresponding <CODE>ServiceList</CODE> based on the specified
     * <CODE>bizKey</CODE> and <CODE>serviceName</CODE>.
     *
     * @param bizKey	Key of the business offering the service.
     * @param serviceName	Name of the service (i.e service name or wsdl file name)
     * @return <CODE>ServiceList</CODE> which contains data received from the
     * registries.
     **/
    public ServiceList searchServicesUsingKey(String bizKey, String serviceName)
            throws UDDIException, TransportException, WSException, IllegalArgumentException {
        // Both arguments are validated in order: the URL first, then the key, then the service
        // name. The first failure is the one that is thrown.
        log.info("Searching for published services with name containing \'"
                + serviceName + "\' belonging to a business with key \'" + bizKey + "\' in WSExplorer");

        if (!inquiryURLInitialised()) {
            WSException e = new WSException("URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(bizKey)) {
            IllegalArgumentException e = new IllegalArgumentException("Business Key is null/empty");
            log.error("Illegal business key!", e);
            throw e;
        }
        if (illegalString(serviceName)) {
            IllegalArgumentException e = new IllegalArgumentException("Service Name is null/empty");
            log.error("Illegal service name", e);
            throw e;
        }

        // A single search name is used, and the null qualifiers passed to searchServices leave the
        // registry's default name matching in place.
        Vector names = new Vector(1);
        names.add(new Name(serviceName));

        return searchServices(bizKey, names, null);
    }

    /**
     * Get corresponding <CODE>ServiceList</CODE> based on the specified
     * <CODE>bizName</CODE> and <CODE>serviceName</CODE>.
     *
     * @param bizName	Name of the business offering the service.
     * @param serviceName	Name of the service (i.e service name or wsdl file name)
     * @return <CODE>ServiceList</CODE> which contains data received from the
     * registries.
     **/
    public ServiceList searchServicesUsingName(String bizName, String serviceName)
            throws UDDIException, TransportException, WSException, IllegalArgumentException {
        log.info("Searching for published services with name containing \'"
                + serviceName + "\' belonging to a business with name \'" + bizName + "\' in WSExplorer");

        if (!inquiryURLInitialised()) {
            WSException e = new WSException("URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(bizName)) {
            IllegalArgumentException e = new IllegalArgumentException("Business Name is null/empty");
            log.error("Illegal business Name!", e);
            throw e;
        }
        if (illegalString(serviceName)) {
            IllegalArgumentException e = new IllegalArgumentException("Service Name is null/empty");
            log.error("Illegal service name!", e);
            throw e;
        }

        // The same resolution rule applies as in searchRelatedBusinessesUsingName: zero or several
        // exact matches on the business name give an empty ServiceList, built below.
        String bizKey = getBizKey(bizName);
        if (bizKey == null) {
            // The empty list has a ServiceInfos holding an empty vector, so callers see the same
            // shape as a real response with no entries.
            ServiceList serviceList = new ServiceList();

            ServiceInfos serviceInfos = new ServiceInfos();
            Vector serviceInfoVector = new Vector();
            serviceInfos.setServiceInfoVector(serviceInfoVector);
            serviceList.setServiceInfos(serviceInfos);

            return serviceList;
        }

        // This is built only after the key lookup succeeds, so no service search is sent for an
        // unresolved business.
        Vector names = new Vector();
        names.add(new Name(serviceName));

        ServiceList servicesList = searchServices(bizKey, names, null);
        return servicesList;
    }

    /**
     * Shared by every service search and by getServiceKey. It calls find_service with the business
     * key, names and qualifiers, passes null category and tModel bags and 0 as the maxRows
     * argument, and applies the same property swap.
     */
    private ServiceList searchServices(String bizKey, Vector names, FindQualifiers fq) throws UDDIException, TransportException {

        if (log.isDebugEnabled()) {
            log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
        }
        Object prop = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");

        try {
            // bizKey limits the search to services published by that one business; names and fq
            // control the matching.
            ServiceList sl = proxy.find_service(bizKey, names, null, null, fq, 0);
            log.info("Service Found.");
            return sl;
        } catch (UDDIException e) {
            log.error("UDDI Exception ::searchServices(String, Vector, FindQualifiers).", e);
            throw e;
        } catch (TransportException e) {
            log.error("Transport Exception ::searchServices(String, Vector, FindQualifiers).", e);
            throw e;
        } finally {
            if (prop != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to " + prop);
                }
                System.setProperty("org.apache.axis.EngineConfigurationFactory", (String) prop);
            }
        }
    }

    /**
     * Get all <CODE>ServiceList</CODE> belonging to the business with key
     * <CODE>bizKey</CODE>.
     * @param bizKey	Key of the business which publishes the service.
     * @return <CODE>ServiceList</CODE> which contains data received from the
     * registries.
     **/
    public ServiceList searchAllServicesUsingKey(String bizKey)
            throws UDDIException, TransportException, WSException, IllegalArgumentException {
        log.info("Searching for all businesses in WSExplorer");

        if (!inquiryURLInitialised()) {
            WSException e = new WSException("URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(bizKey)) {
            IllegalArgumentException e = new IllegalArgumentException("Business Key is null/empty");
            log.error("Illegal business key!", e);
            throw e;
        }

        // The 62 one-character names, with null qualifiers, are used to list as many of this
        // business's services as the registry will match.
        Vector names = getAllPossibleNames();
        return searchServices(bizKey, names, null);
    }

    /**
     * Get all <CODE>ServiceList</CODE> belonging to the business with name
     * <CODE>bizName</CODE>.
     * @param bizName	Name of the business which publishes the service.
     * @see com.galvedor.iframe.extensions.ws.WSExplorer#searchAllServicesUsingKey
     * @return <CODE>ServiceList</CODE> which contains data received from the
     * registries.
     **/
    public ServiceList searchAllServicesUsingName(String bizName)
            throws UDDIException, TransportException, WSException, IllegalArgumentException {
        log.info("Searching for all services in WSExplorer");

        if (!inquiryURLInitialised()) {
            WSException e = new WSException("URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(bizName)) {
            IllegalArgumentException e = new IllegalArgumentException("Business Name is null/empty");
            log.error("Illegal business Name!", e);
            throw e;
        }

        // An unresolved or ambiguous business name gives an empty ServiceList, and the catch-all
        // service search is never sent.
        String bizKey = getBizKey(bizName);
        if (bizKey == null) {
            ServiceList serviceList = new ServiceList();

            ServiceInfos serviceInfos = new ServiceInfos();
            Vector serviceInfoVector = new Vector();
            serviceInfos.setServiceInfoVector(serviceInfoVector);
            serviceList.setServiceInfos(serviceInfos);

            return serviceList;
        }

        // Names are built only after the business key is resolved, and then reused exactly as in
        // searchAllServicesUsingKey.
        Vector names = getAllPossibleNames();

        ServiceList servicesList = searchServices(bizKey, names, null);
        return servicesList;
    }

    /**
     * Get corresponding access point(s) for the specified <CODE>serviceKey</CODE>.
     *
     * @param serviceKey	Service key which is used to extract the access point(s).
     * @return <CODE>BindingTemplate</CODE> which contains string representation
     * of the service access point(s).
     **/
    public BindingTemplate getBindingTemplate(String serviceKey)
            throws UDDIException, TransportException, WSException, IllegalArgumentException {

        log.info("Searching for access point with service key \'" + serviceKey + "\' in WSExplorer");

        if (!inquiryURLInitialised()) {
            WSException e = new WSException("URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(serviceKey)) {
            IllegalArgumentException e = new IllegalArgumentException("Service key is null/empty");
            log.error("Illegal service key!", e);
            throw e;
        }

        if (log.isDebugEnabled()) {
            log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
        }
        // Validation runs before the property is removed, so a rejected argument never touches the
        // system properties.
        Object prop = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");

        try {
            // Fetches the full detail record for one service key, rather than running a search.
            ServiceDetail sDetail = proxy.get_serviceDetail(serviceKey);
            Vector serviceVector = sDetail.getBusinessServiceVector();

            // An unknown key, or a response with no services, gives null rather than an exception,
            // so callers must check for null.
            if (serviceVector == null || serviceVector.isEmpty()) {
                return null;
            }

            // Only the first service in the detail is looked at. With a single key, at most one is
            // expected.
            BusinessService service = (BusinessService) serviceVector.elementAt(0);

            BindingTemplates bTemplates = service.getBindingTemplates();
            // A service that carries no binding templates, or an empty list of them, also yields null.
            if (bTemplates == null || bTemplates.size() == 0) {
                return null;
            }

            // When a service has several binding templates, only the first is returned and the
            // rest are ignored.
            return service.getBindingTemplates().get(0);
        } catch (UDDIException e) {
            log.error("UDDI Exception ::getBindingTemplate(String).", e);
            throw e;
        } catch (TransportException e) {
            log.error("Transport Exception ::getBindingTemplate(String).", e);
            throw e;
        } finally {
            if (prop != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to " + prop);
                }
                System.setProperty("org.apache.axis.EngineConfigurationFactory", (String) prop);
            }
        }
    }

    /**
     * Get corresponding business service for the specified <CODE>serviceKey</CODE>.
     *
     * @param serviceKey	Service key is used to find the business service.
     * @return <CODE>BusinessService</CODE> which contains service keys which identifies
     * published business services.
     **/
    public BusinessService getBusinessServiceUsingKey(String serviceKey)
            throws UDDIException, TransportException, WSException, IllegalArgumentException {

        log.info("Searching for business service with key \'" + serviceKey);

        if (!inquiryURLInitialised()) {
            WSException e = new WSException("URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(serviceKey)) {
            IllegalArgumentException e = new IllegalArgumentException("Service key is null/empty");
            log.error("Illegal service key!", e);
            throw e;
        }

        if (log.isDebugEnabled()) {
            log.debug("Remove System property for org.apache.axis.EngineConfigurationFactory");
        }
        // The same property swap as in getBindingTemplate. Here it surrounds only the
        // get_serviceDetail call and the handling of its result.
        Object prop = System.getProperties().remove("org.apache.axis.EngineConfigurationFactory");

        try {
            ServiceDetail sDetail = proxy.get_serviceDetail(serviceKey);
            Vector serviceVector = sDetail.getBusinessServiceVector();

            // Null means the registry returned no service for this key, and callers must handle
            // it.
            if (serviceVector == null || serviceVector.isEmpty()) {
                log.info("No BusinessService Found.");
                return null;
            }

            // Only the first service of the detail is returned, complete with whatever binding
            // templates it carries.
            BusinessService bs = (BusinessService) serviceVector.elementAt(0);
            log.info("BusinessService Found.");

            return bs;
        } catch (UDDIException e) {
            log.error("UDDI Exception ::getBusinessServiceUsingKey(String).", e);
            throw e;
        } catch (TransportException e) {
            log.error("Transport Exception ::getBusinessServiceUsingKey(String).", e);
            throw e;
        } finally {
            if (prop != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Set system property for org.apache.axis.EngineConfigurationFactory to " + prop);
                }
                System.setProperty("org.apache.axis.EngineConfigurationFactory", (String) prop);
            }
        }
    }

    // Single upper and lower case letters and digits, so that a name search matches every entry.
    private static Vector getAllPossibleNames() {
        Vector names = new Vector();

        // Each pass adds an upper-case letter and then its lower-case form, giving A, a, B, b up
        // to Z, z: 52 entries.
        for (int i = 0; i < 26; i++) {
            Name name = new Name(String.valueOf((char) ('A' + i)));
            names.add(name);
            name = new Name(String.valueOf((char) ('a' + i)));
            names.add(name);
        }

        // The ten digits 0 to 9 are appended after the letters, for 62 names in all.
        for (int i = 0; i < 10; i++) {
            Name name = new Name(String.valueOf((char) ('0' + i)));
            names.add(name);
        }

        return names;
    }

    /**
     * Get corresponding business key based on the specified business name.
     * @param businessName	Name of the business.
     * @return String representation of the business key.
     **/
    public String getBizKey(String businessName) throws UDDIException,
            TransportException, WSException {

        // Unlike the public search methods, this one logs nothing on entry. It is called both
        // directly and from the name-based searches, which have already validated the name.
        if (!inquiryURLInitialised()) {
            WSException e = new WSException(
                    "URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        // IllegalArgumentException is unchecked, so it can be thrown here even though the throws
        // clause does not list it.
        if (illegalString(businessName)) {
            IllegalArgumentException e = new IllegalArgumentException("Business name is null/empty");
            log.error("Illegal business name!", e);
            throw e;
        }
        Vector names = new Vector(1);
        names.add(new Name(businessName));

        // Requires a case-sensitive and exact name match, so that "Acme" matches neither "acme"
        // nor "Acme Ltd".
        FindQualifiers fq = new FindQualifiers();
        fq.add(new FindQualifier(FindQualifier.caseSensitiveMatch));
        fq.add(new FindQualifier(FindQualifier.exactNameMatch));

        // Reuses the private business search, so this lookup also runs under the property swap.
        BusinessList bl = searchBusiness(names, fq);

        Vector businessInfoVector = bl.getBusinessInfos().getBusinessInfoVector();

        // No match gives null, which the name-based search methods turn into an empty list.
        if (businessInfoVector == null || businessInfoVector.isEmpty()) {
            return null;
        }

        // More than one exact match also gives null, so a caller cannot tell an ambiguous name
        // from a missing one.
        if (businessInfoVector.size() > 1) {
            return null;
        }

        BusinessInfo bi = (BusinessInfo) businessInfoVector.get(0);

        // The single match's key is returned and can be passed on to the key-based methods.
        return bi.getBusinessKey();
    }

    /**
     * Get corresponding service key based on the specified business key & service name
     * @param bizKey	Key of the business which has published the service.
     * @param serviceName	Name identifying the service (i.e service name or wsdl file name)
     * @return String representation of the service key.
     **/
    public String getServiceKey(String bizKey, String serviceName) throws UDDIException,
            TransportException, WSException {
        if (!inquiryURLInitialised()) {
            WSException e = new WSException(
                    "URL(s) for Inquiry may not have been initialised!");
            log.error("Illegal URL!", e);
            throw e;
        }
        if (illegalString(bizKey)) {
            IllegalArgumentException e = new IllegalArgumentException("Business key is null/empty");
            log.error("Illegal business key!", e);
            throw e;
        }

        if (illegalString(serviceName)) {
            IllegalArgumentException e = new IllegalArgumentException("Service name is null/empty");
            log.error("Illegal service name!", e);
            throw e;
        }

        // The same case-sensitive, exact qualifiers as getBizKey, so only a service whose name
        // matches serviceName exactly can be found.
        FindQualifiers fq = new FindQualifiers();
        fq.add(new FindQualifier(FindQualifier.caseSensitiveMatch));
        fq.add(new FindQualifier(FindQualifier.exactNameMatch));

        Vector names = new Vector(1);
        names.add(new Name(serviceName));

        // The search is limited to services of bizKey, so the same service name under another
        // business is not counted.
        ServiceList sl = searchServices(bizKey, names, fq);

        // Despite the variable's name, the vector holds ServiceInfo entries from the service
        // search.
        Vector businessInfoVector = sl.getServiceInfos().getServiceInfoVector();

        // No matching service gives null.
        if (businessInfoVector == null || businessInfoVector.isEmpty()) {
            return null;
        }

        // Two or more services with exactly this name under the business also give null, rather
        // than picking one.
        if (businessInfoVector.size() > 1) {
            return null;
        }

        ServiceInfo si = (ServiceInfo) businessInfoVector.get(0);

        // The key of the single match is returned and is ready for getBindingTemplate or
        // getBusinessServiceUsingKey.
        return si.getServiceKey();
    }
}
