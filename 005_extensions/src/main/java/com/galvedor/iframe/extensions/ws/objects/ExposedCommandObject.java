package com.galvedor.iframe.extensions.ws.objects;

import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class ExposedCommandObject
 *
 */
public class ExposedCommandObject {

	private String name;
	/**
	 * A HashSet, so child elements come out in hash order rather than the order added. Each
	 * mapping counts once, compared by equals.
	 */
	private HashSet typeMappings;
	
	/**
	 * Holds the element built by the last call to generateServerConfigSnipplets.
	 */
	private Element e;
        
        // Constructor
        public ExposedCommandObject() {
          this.typeMappings = new HashSet();
        }

        /**
         * 
         * 
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * 
         * 
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * 
         * 
         * @return the typeMappings
         */
        public HashSet getTypeMappings() {
            return typeMappings;
        }

        /**
         * 
         * 
         * @param typeMapping the type mapping to add
         */
        public void addTypeMapping(WSObjectTypeMapping typeMapping) {
            this.typeMappings.add(typeMapping);
        }
        
        /**
         * Builds the element once per Document and caches it: a call with another Document builds
         * it again, with the type mappings this object holds then.
         */
        public Element generateServerConfigSnipplets(Document doc) {
            if (e != null && e.getOwnerDocument() == doc) {
                return e;
            }
            
            e = doc.createElement("command");
            e.setAttribute("name", this.name);
            
            // Type Mapping(s)
            Iterator i = this.typeMappings.iterator();
            while (i.hasNext()) {
                WSObjectTypeMapping t = (WSObjectTypeMapping) i.next();
                e.appendChild(t.generateConfigSnipplets(doc));
            }
            
            return e;
        }
}
