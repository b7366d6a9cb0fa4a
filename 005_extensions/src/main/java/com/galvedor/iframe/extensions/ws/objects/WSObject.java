/*
 * Models one web service for the client configuration: its location, its namespace and a table of
 * WSObjectMethod entries keyed by method name. generateClientConfigSnipplets turns it into a
 * web-service element. Each child of that element comes from a method's own
 * generateClientConfigSnipplets, so all methods must be added before the first call.
 */
package com.galvedor.iframe.extensions.ws.objects;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class WSObject
 *
 */

public class WSObject {
	
	private String id;
	private String location;
	private String namespace;
	
	/**
	 * Keyed by method name, so addMethod replaces an earlier method of the same name; Hashtable
	 * rejects a null name with NullPointerException.
	 */
	private Hashtable methods;
	
	/**
	 * Result of the first generateClientConfigSnipplets call; it is never cleared.
	 */
	private Element e;
        
        public WSObject() {
          this.methods = new Hashtable();
        }
        
        /**
         * 
         * 
         * @return the location
         */
        public String getLocation() {
            return location;
        }

        /**
         * 
         * 
         * @return the methods
         */
        public Hashtable getMethods() {
            return methods;
        }

        /**
         * 
         * 
         * @return the namespace
         */
        public String getNamespace() {
            return namespace;
        }

        /**
         * 
         * 
         * @param location the location to set
         */
        public void setLocation(String location) {
            this.location = location;
        }

        /**
         * 
         * 
         * @param methods the methods to set
         */
        public void setMethods(Hashtable methods) {
            // Replaces the whole table, so addMethod, containsMethod and getMethod then work on
            // the caller's table.
            this.methods = methods;
        }

        /**
         * 
         * 
         * @param namespace the namespace to set
         */
        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }
        
        public void addMethod(WSObjectMethod method) {
	  this.methods.put(method.getName(), method);
	}
        
        public boolean containsMethod(String name) {
			return (this.methods.containsKey(name));
		}
        
        public WSObjectMethod getMethod(String name) {
			return (WSObjectMethod) this.methods.get(name);
		}

        /**
         * 
         * 
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * 
         * 
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }
        
        /**
         * Once built, the cached element is returned for any Document, even one other than the one
         * it was created in, and later changes to location, namespace or methods are not
         * reflected.
         */
        public Element generateClientConfigSnipplets(Document doc) {
            if (e != null) {
                return e;
            }
            
            e = doc.createElement("web-service");
            // The id attribute is fixed placeholder text, not the id field.
            e.setAttribute("id", "[To be defined by user]");
            e.setAttribute("location", this.location);
            e.setAttribute("namespace", this.namespace);
            
            // Hashtable enumeration order is unspecified, so method elements need not follow the
            // order of addMethod calls.
            Enumeration enumeration = this.methods.elements();
            while (enumeration.hasMoreElements()) {
                WSObjectMethod nextMethod = (WSObjectMethod) enumeration.nextElement();
                e.appendChild(nextMethod.generateClientConfigSnipplets(doc));
            }
            
            return e;
        }
}
