/*
 * STAND-IN, not a served product: a small in-memory UDDI version 2 registry, for a registry
 * that cannot be had here. It answers over SOAP only the messages that the project's UDDI
 * client (WSExplorer, WSPublisher) sends through uddi4j: get_authToken, save_business,
 * delete_business, save_service, delete_service, find_business, find_relatedBusinesses,
 * find_service and get_serviceDetail. uddi4j's own classes read the requests and write the
 * answers; an unknown key is answered with a SOAP fault carrying a dispositionReport. No
 * publisher assertions can be saved through these messages, so no business has related
 * businesses. Any user is given an authToken; publishing needs one. What is saved lives as long
 * as the servlet.
 */
package stubs.uddi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.uddi4j.UDDIElement;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.service.BusinessServices;
import org.uddi4j.request.DeleteBusiness;
import org.uddi4j.request.DeleteService;
import org.uddi4j.request.FindBusiness;
import org.uddi4j.request.FindRelatedBusinesses;
import org.uddi4j.request.FindService;
import org.uddi4j.request.GetServiceDetail;
import org.uddi4j.request.SaveBusiness;
import org.uddi4j.request.SaveService;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.ErrInfo;
import org.uddi4j.response.RelatedBusinessInfos;
import org.uddi4j.response.RelatedBusinessesList;
import org.uddi4j.response.Result;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in UDDI v2 registry servlet; map it at an inquiry and a publish URL (one instance
 * holds the registry, so both mappings share it).
 */
public class UDDIRegistryServlet extends HttpServlet {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String OPERATOR = "in-memory UDDI registry stand-in";

    private final Map businesses = new LinkedHashMap();  // businessKey -> BusinessEntity
    private final Map services = new LinkedHashMap();    // serviceKey -> BusinessService
    /**
     * Issued tokens stay valid for the life of the servlet, and discard_authToken falls through to
     * the unsupported fault. A UDDI v2 registry ends a token on discard and can answer
     * E_authTokenExpired.
     */
    private final Set authTokens = new HashSet();

    /** A request the registry refuses; answered as a SOAP fault with a dispositionReport. */
    private static class RegistryFault extends Exception {
        final DispositionReport report;

        RegistryFault(int errno, String errCode, String text) {
            super(text);
            report = report(errno, errCode, text);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Element envelope = builder.parse(request.getInputStream()).getDocumentElement();
            Element message = firstChild(child(envelope, "Body"));

            Document doc = builder.newDocument();
            Element answerEnvelope = doc.createElementNS(SOAP_NS, "soapenv:Envelope");
            doc.appendChild(answerEnvelope);
            Element body = doc.createElementNS(SOAP_NS, "soapenv:Body");
            answerEnvelope.appendChild(body);
            try {
                synchronized (this) {
                    answer(message).saveToXML(body);
                }
            } catch (RegistryFault e) {
                Element fault = doc.createElementNS(SOAP_NS, "soapenv:Fault");
                body.appendChild(fault);
                fault.appendChild(doc.createElement("faultcode")).setTextContent("soapenv:Client");
                fault.appendChild(doc.createElement("faultstring")).setTextContent(e.getMessage());
                e.report.saveToXML((Element) fault.appendChild(doc.createElement("detail")));
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            defaultNamespace(body);
            response.setContentType("text/xml; charset=utf-8");
            TransformerFactory.newInstance().newTransformer().transform(
                    new DOMSource(doc), new StreamResult(response.getOutputStream()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException("Cannot answer the UDDI request", e);
        }
    }

    private UDDIElement answer(Element message) throws Exception {
        String operation = message == null ? null : message.getLocalName();
        // Any user gets a token here, whatever userID and cred the request carries. A UDDI v2
        // registry checks them and refuses an unknown user with E_unknownUser.
        if ("get_authToken".equals(operation)) {
            String token = "authToken:" + newKey();
            authTokens.add(token);
            return new AuthToken(OPERATOR, token);
        } else if ("save_business".equals(operation)) {
            return saveBusiness(new SaveBusiness(message));
        } else if ("delete_business".equals(operation)) {
            DeleteBusiness delete = new DeleteBusiness(message);
            checkAuthInfo(delete.getAuthInfoString());
            List keys = existingKeys(businesses, delete.getBusinessKeyStrings());
            for (Iterator it = keys.iterator(); it.hasNext();) {
                String businessKey = (String) it.next();
                businesses.remove(businessKey);
                services.values().removeAll(servicesOf(businessKey));
            }
            return report(0, DispositionReport.E_success, "");
        } else if ("save_service".equals(operation)) {
            return saveServices(new SaveService(message));
        } else if ("delete_service".equals(operation)) {
            DeleteService delete = new DeleteService(message);
            checkAuthInfo(delete.getAuthInfoString());
            services.keySet().removeAll(existingKeys(services, delete.getServiceKeyStrings()));
            return report(0, DispositionReport.E_success, "");
        } else if ("find_business".equals(operation)) {
            return findBusiness(new FindBusiness(message));
        } else if ("find_relatedBusinesses".equals(operation)) {
            String businessKey = new FindRelatedBusinesses(message).getBusinessKey();
            checkHeld(businesses, businessKey);
            return new RelatedBusinessesList(OPERATOR, businessKey, new RelatedBusinessInfos());
        } else if ("find_service".equals(operation)) {
            return findService(new FindService(message));
        } else if ("get_serviceDetail".equals(operation)) {
            ServiceDetail detail = new ServiceDetail(OPERATOR);
            List keys = existingKeys(services, new GetServiceDetail(message).getServiceKeyStrings());
            Vector found = new Vector();
            for (Iterator it = keys.iterator(); it.hasNext();) {
                found.add(services.get(it.next()));
            }
            detail.setBusinessServiceVector(found);
            return detail;
        }
        // Other UDDI v2 messages, such as get_businessDetail, find_tModel, save_tModel or
        // discard_authToken, all end in this fault, whereas a UDDI v2 registry answers them.
        throw new RegistryFault(10050, DispositionReport.E_unsupported,
                "The registry does not support " + operation);
    }

    private BusinessDetail saveBusiness(SaveBusiness save) throws RegistryFault {
        checkAuthInfo(save.getAuthInfoString());
        Vector entities = save.getBusinessEntityVector();
        for (Iterator it = entities.iterator(); it.hasNext();) {
            checkNewOrExisting(businesses, ((BusinessEntity) it.next()).getBusinessKey());
        }
        for (Iterator it = entities.iterator(); it.hasNext();) {
            BusinessEntity entity = (BusinessEntity) it.next();
            String businessKey = keyOrNew(entity.getBusinessKey());
            entity.setBusinessKey(businessKey);
            if (entity.getBusinessServices() != null) {
                for (Iterator s = entity.getBusinessServices().getBusinessServiceVector().iterator(); s.hasNext();) {
                    BusinessService service = (BusinessService) s.next();
                    service.setBusinessKey(businessKey);
                    saveService(service);
                }
            }
            businesses.put(businessKey, entity);
            BusinessServices owned = new BusinessServices();
            owned.setBusinessServiceVector(new Vector(servicesOf(businessKey)));
            entity.setBusinessServices(owned);
        }
        BusinessDetail detail = new BusinessDetail(OPERATOR);
        detail.setBusinessEntityVector(entities);
        return detail;
    }

    private ServiceDetail saveServices(SaveService save) throws RegistryFault {
        checkAuthInfo(save.getAuthInfoString());
        Vector saved = save.getBusinessServiceVector();
        for (Iterator it = saved.iterator(); it.hasNext();) {
            BusinessService service = (BusinessService) it.next();
            checkHeld(businesses, service.getBusinessKey());
            checkNewOrExisting(services, service.getServiceKey());
        }
        for (Iterator it = saved.iterator(); it.hasNext();) {
            saveService((BusinessService) it.next());
        }
        ServiceDetail detail = new ServiceDetail(OPERATOR);
        detail.setBusinessServiceVector(saved);
        return detail;
    }

    private void saveService(BusinessService service) {
        String serviceKey = keyOrNew(service.getServiceKey());
        service.setServiceKey(serviceKey);
        if (service.getBindingTemplates() != null) {
            for (Iterator it = service.getBindingTemplates().getBindingTemplateVector().iterator(); it.hasNext();) {
                BindingTemplate template = (BindingTemplate) it.next();
                template.setBindingKey(keyOrNew(template.getBindingKey()));
                template.setServiceKey(serviceKey);
            }
        }
        services.put(serviceKey, service);
    }

    /**
     * Only names are matched here. identifierBag, categoryBag, tModelBag, discoveryURLs and
     * maxRows are ignored, unlike UDDI v2 find_business, which filters on them and caps the list.
     */
    private BusinessList findBusiness(FindBusiness find) {
        BusinessInfos infos = new BusinessInfos();
        for (Iterator it = businesses.values().iterator(); it.hasNext();) {
            BusinessEntity entity = (BusinessEntity) it.next();
            if (nameMatches(find.getNameVector(), find.getFindQualifiers(), entity.getNameVector())) {
                ServiceInfos serviceInfos = new ServiceInfos();
                for (Iterator s = servicesOf(entity.getBusinessKey()).iterator(); s.hasNext();) {
                    serviceInfos.add(serviceInfo((BusinessService) s.next()));
                }
                BusinessInfo info = new BusinessInfo();
                info.setBusinessKey(entity.getBusinessKey());
                info.setNameVector(entity.getNameVector());
                info.setDescriptionVector(entity.getDescriptionVector());
                info.setServiceInfos(serviceInfos);
                infos.add(info);
            }
        }
        return new BusinessList(OPERATOR, infos);
    }

    /**
     * categoryBag and tModelBag are ignored, unlike UDDI v2 find_service. Only the business key
     * and the names narrow the list.
     */
    private ServiceList findService(FindService find) throws RegistryFault {
        String businessKey = find.getBusinessKey();
        if (businessKey != null && businessKey.length() > 0) {
            checkHeld(businesses, businessKey);
        }
        ServiceInfos infos = new ServiceInfos();
        for (Iterator it = services.values().iterator(); it.hasNext();) {
            BusinessService service = (BusinessService) it.next();
            if ((businessKey == null || businessKey.length() == 0 || businessKey.equals(service.getBusinessKey()))
                    && nameMatches(find.getNameVector(), find.getFindQualifiers(), service.getNameVector())) {
                infos.add(serviceInfo(service));
            }
        }
        return new ServiceList(OPERATOR, infos);
    }

    private static ServiceInfo serviceInfo(BusinessService service) {
        ServiceInfo info = new ServiceInfo();
        info.setServiceKey(service.getServiceKey());
        info.setBusinessKey(service.getBusinessKey());
        info.setNameVector(service.getNameVector());
        return info;
    }

    /**
     * UDDI v2 name matching: any of the wanted names against any own name; a leftmost,
     * case-insensitive match unless exactNameMatch or caseSensitiveMatch is asked. No names
     * given matches all.
     */
    private static boolean nameMatches(Vector wanted, FindQualifiers qualifiers, Vector own) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        // Other findQualifiers, such as the sortBy ones, are ignored here, so answers come in save
        // order, whereas UDDI v2 sorts by them.
        boolean exact = hasQualifier(qualifiers, FindQualifier.exactNameMatch);
        boolean caseSensitive = hasQualifier(qualifiers, FindQualifier.caseSensitiveMatch);
        for (Iterator w = wanted.iterator(); w.hasNext();) {
            String name = ((Name) w.next()).getText();
            name = caseSensitive ? name : name.toLowerCase();
            for (Iterator o = own.iterator(); o.hasNext();) {
                String ownName = ((Name) o.next()).getText();
                ownName = caseSensitive ? ownName : ownName.toLowerCase();
                if (exact ? ownName.equals(name) : ownName.startsWith(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasQualifier(FindQualifiers qualifiers, String qualifier) {
        if (qualifiers != null) {
            for (Iterator it = qualifiers.getFindQualifierVector().iterator(); it.hasNext();) {
                if (qualifier.equals(((FindQualifier) it.next()).getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    private List servicesOf(String businessKey) {
        List owned = new ArrayList();
        for (Iterator it = services.values().iterator(); it.hasNext();) {
            BusinessService service = (BusinessService) it.next();
            if (businessKey.equals(service.getBusinessKey())) {
                owned.add(service);
            }
        }
        return owned;
    }

    /**
     * Only checks that the token was issued. Tokens are not tied to a publisher, so any token may
     * change any business or service, whereas a UDDI v2 registry refuses changes to another
     * publisher's data with E_userMismatch.
     */
    private void checkAuthInfo(String authInfo) throws RegistryFault {
        if (!authTokens.contains(authInfo)) {
            throw new RegistryFault(10120, DispositionReport.E_authTokenRequired,
                    "The authInfo was not issued by this registry");
        }
    }

    private static void checkHeld(Map held, Object key) throws RegistryFault {
        if (!held.containsKey(key)) {
            throw new RegistryFault(10210, DispositionReport.E_invalidKeyPassed, "Unknown key " + key);
        }
    }

    /** Returns the keys when the registry holds all of them, else refuses the request. */
    private static List existingKeys(Map held, Vector keys) throws RegistryFault {
        for (Iterator it = keys.iterator(); it.hasNext();) {
            checkHeld(held, it.next());
        }
        return keys;
    }

    /** An empty key asks for a new entry; any other key must already be held. */
    private static void checkNewOrExisting(Map held, String key) throws RegistryFault {
        if (key != null && key.length() > 0) {
            checkHeld(held, key);
        }
    }

    private static String keyOrNew(String key) {
        return (key == null || key.length() == 0) ? newKey() : key;
    }

    private static String newKey() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    private static DispositionReport report(int errno, String errCode, String text) {
        ErrInfo errInfo = new ErrInfo();
        errInfo.setErrCode(errCode);
        errInfo.setText(text);
        Result result = new Result(String.valueOf(errno));
        result.setErrInfo(errInfo);
        Vector results = new Vector();
        results.add(result);
        DispositionReport report = new DispositionReport();
        report.setGeneric("2.0");
        report.setOperator(OPERATOR);
        report.setResultVector(results);
        return report;
    }

    /**
     * uddi4j writes its elements with the prefix uddiv2:, but reads a fault's dispositionReport
     * only without one; so, as registries do, UDDI elements are answered in the default namespace.
     */
    private static void defaultNamespace(Node node) {
        if (UDDIElement.XMLNS.equals(node.getNamespaceURI())) {
            node = node.getOwnerDocument().renameNode(node, UDDIElement.XMLNS, node.getLocalName());
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            defaultNamespace(child);
        }
    }

    private static Element firstChild(Element parent) {
        return child(parent, null);
    }

    /** The first child element with this local name (any name if null), or null. */
    private static Element child(Element parent, String localName) {
        Node node = parent == null ? null : parent.getFirstChild();
        for (; node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }
}
