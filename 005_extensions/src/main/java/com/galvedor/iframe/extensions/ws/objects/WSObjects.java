/*
 * Registry of WSObject instances keyed by their id, with lookup and membership checks by id.
 */
package com.galvedor.iframe.extensions.ws.objects;

import java.util.Hashtable;

/**
 * 
 * class WSObjects
 *
 */
public class WSObjects {
	private Hashtable webServices;
        
        public WSObjects() {
          this.webServices = new Hashtable();
        }

        /**
         * 
         * 
         * @return the web services
         */
        public Hashtable getWebServices() {
            return webServices;
        }

        /**
         * 
         * 
         * @param webServices the web services to set
         */
        public void setWebServices(Hashtable webServices) {
            this.webServices = webServices;
        }

        /**
         * The id is read once when the service is added. A later setId on the object does not move
         * it, a duplicate id replaces the earlier service, and a null id makes Hashtable throw
         * NullPointerException.
         */
        public void addWebService(WSObject wsObj) {
            String id = wsObj.getId();
            this.webServices.put(id, wsObj);
        }
        
        public boolean containsWS(String id) {
            return this.webServices.containsKey(id);
        }
        
        public WSObject getWebService(String id) {
            return (WSObject) this.webServices.get(id);
        }
}
