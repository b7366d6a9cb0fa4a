/*
 * Runs WSPublisher against an in-memory UDDI registry servlet that Jetty serves on a loopback port
 * picked at start, and builds a new servlet for every test, so each test starts with an empty
 * registry. startRegistry maps one servlet instance at both the inquiry and the publish path, so
 * both URLs share its saved data, then points the publisher at them. publishFindAndUnpublish takes
 * one business and one service through publishing, each lookup form and removal. The other tests
 * check a service saved with no binding templates and the dispositionReport that unknown keys
 * bring back, and stopRegistry stops Jetty after each test.
 */
package com.galvedor.iframe.extensions.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.uddi4j.UDDIException;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.response.RelatedBusinessesList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceList;

import stubs.uddi.UDDIRegistryServlet;

/**
 * WSPublisher and WSExplorer against the registry stand-in, served by Jetty on loopback.
 */
public class WSPublisherTest {

    private Server server;
    private WSPublisher publisher;

    @Before
    public void startRegistry() throws Exception {
        server = new Server();
        // No port is set, so Jetty binds a free one when started.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder registry = new ServletHolder(new UDDIRegistryServlet());
        // Both paths use this one holder and so one servlet, which is why a business saved through
        // the publish URL is found through the inquiry URL.
        context.addServlet(registry, "/uddi/inquiry");
        context.addServlet(registry, "/uddi/publish");
        server.setHandler(context);
        server.start();
        // The connector knows its bound port only after start, so the base URL has to be built
        // here and not before.
        String base = "http://127.0.0.1:" + connector.getLocalPort() + "/uddi/";

        // Whatever an earlier handler set, the handler itself must choose the Axis transport.
        System.clearProperty("org.uddi4j.TransportClassName");
        // Any name and password will do, since this registry hands an authToken to every
        // get_authToken.
        publisher = new WSPublisher("publisher", "secret");
        publisher.setInquiryURL(base + "inquiry");
        publisher.setPublishURL(base + "publish");
    }

    @After
    public void stopRegistry() throws Exception {
        server.stop();
    }

    @Test
    public void publishFindAndUnpublish() throws Exception {
        String bizKey = publisher.publishBusiness("Acme Quotes");
        assertNotNull(bizKey);
        // The registry itself saves duplicate names, so this null is expected from WSPublisher's
        // own check before it saves.
        assertNull("a duplicate business name is refused", publisher.publishBusiness("Acme Quotes"));
        assertEquals(bizKey, publisher.getBizKey("Acme Quotes"));
        // "Acme" is a prefix of the saved name, yet no key is expected, so getBizKey must ask for
        // an exact match.
        assertNull("exact match only", publisher.getBizKey("Acme"));
        assertEquals(1, publisher.searchBusiness("Acme").getBusinessInfos().size());
        // The registry matches case-insensitively unless caseSensitiveMatch is sent, so the zero
        // here expects searchBusiness to send that qualifier.
        assertEquals(0, publisher.searchBusiness("acme").getBusinessInfos().size());

        BusinessService service = publisher.getBusinessServiceUsingName("Acme Quotes", "StockQuote", "Quotes by symbol");
        // The tModel key and access point set here are read back unchanged from
        // getBindingTemplate(serviceKey) further down.
        BindingTemplate binding = publisher.getBindingTemplate(
                publisher.getTModelInstanceDetails(publisher.getTModelInstanceInfo("UUID:AC104DCC-D623-452F-88A7-F8ACD94D9B2B")),
                "SOAP endpoint", "http://127.0.0.1/services/StockQuote", "http");
        // The registry gives a service saved without a key a fresh upper-case UUID key and echoes
        // the saved services, so the new key is read from the first service of the answer.
        ServiceDetail detail = publisher.publishWebService(service, null, publisher.getBindingTemplates(binding));
        String serviceKey = ((BusinessService) detail.getBusinessServiceVector().get(0)).getServiceKey();
        assertEquals(serviceKey, publisher.getServiceKey(bizKey, "StockQuote"));
        assertNull("a duplicate service name is refused", publisher.publishWebService(
                publisher.getBusinessServiceUsingKey(bizKey, "StockQuote", null), null, null));

        // "Stock" matches "StockQuote" as a leftmost prefix within the named business.
        ServiceList byName = publisher.searchServicesUsingName("Acme Quotes", "Stock");
        assertEquals(serviceKey, byName.getServiceInfos().get(0).getServiceKey());
        assertEquals(1, publisher.searchAllServicesUsingKey(bizKey).getServiceInfos().size());
        assertEquals("StockQuote", publisher.getBusinessServiceUsingKey(serviceKey).getDefaultNameString());
        BindingTemplate found = publisher.getBindingTemplate(serviceKey);
        assertEquals("http://127.0.0.1/services/StockQuote", found.getAccessPoint().getText());
        assertEquals("UUID:AC104DCC-D623-452F-88A7-F8ACD94D9B2B",
                found.getTModelInstanceDetails().get(0).getTModelKey());

        // No publisher assertions can be saved, so the list is expected to be empty while still
        // carrying the business key that was asked about.
        RelatedBusinessesList related = publisher.searchRelatedBusinessesUsingName("Acme Quotes");
        assertEquals(bizKey, related.getBusinessKey());
        assertEquals(0, related.getRelatedBusinessInfos().size());

        // After each delete the lookups are expected to answer null rather than throw. Deleting
        // the business would drop its services too, but here the service goes first.
        publisher.unpublishWebService(serviceKey);
        assertNull(publisher.getServiceKey(bizKey, "StockQuote"));
        publisher.unpublishBusiness(bizKey);
        assertNull(publisher.getBizKey("Acme Quotes"));
    }

    @Test
    public void aServiceWithAnEmptyBindingTemplatesHasNoBindingTemplate() throws Exception {
        String bizKey = publisher.publishBusiness("Acme Quotes");
        publisher.publishWebService(publisher.getBusinessServiceUsingKey(bizKey, "StockQuote", null), null,
                publisher.getBindingTemplates((BindingTemplate) null));
        // A service saved with empty binding templates is expected to give null here, not an
        // error.
        assertNull(publisher.getBindingTemplate(publisher.getServiceKey(bizKey, "StockQuote")));
    }

    @Test
    public void unknownKeysAreRefusedWithADispositionReport() throws Exception {
        try {
            // The registry answers an unknown key with a SOAP fault whose dispositionReport holds
            // E_invalidKeyPassed and the text "Unknown key NO-SUCH-KEY". uddi4j raises that as
            // UDDIException.
            publisher.getBusinessServiceUsingKey("NO-SUCH-KEY");
            fail("get_serviceDetail accepted an unknown key");
        } catch (UDDIException e) {
            assertInvalidKey(e);
        }
        try {
            publisher.unpublishBusiness("NO-SUCH-KEY");
            fail("delete_business accepted an unknown key");
        } catch (UDDIException e) {
            assertInvalidKey(e);
        }
    }

    /**
     * Holds for both calls because the registry checks keys in one place, naming the key it
     * refuses in the error text.
     */
    private static void assertInvalidKey(UDDIException e) {
        assertEquals("E_invalidKeyPassed", e.getDispositionReport().getErrCode());
        assertTrue(e.getDispositionReport().getErrInfoText().indexOf("NO-SUCH-KEY") >= 0);
    }
}
