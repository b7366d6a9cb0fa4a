package com.galvedor.iframe.extensions.ws.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class WSTargetClass
 *
 */
public class WSTargetClass {

	private String className;
	private String qname;
        
        /**
         * Package-private cache of the generated element.
         */
        Element e;

        public String getClassName() {
            return className;
        }

        public String getQname() {
            return qname;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        
        public void setQname(String qname) {
            this.qname = qname;
        }
        
        /**
         * Built once per Document and cached, so class and qname set after the first call for a
         * Document are not reflected in that Document.
         */
        public Element generateConfigSnipplets(Document doc) {
            if (this.e != null && this.e.getOwnerDocument() == doc) {
                return this.e;
            }
            
            this.e = doc.createElement("target-class");
            this.e.setAttribute("class", this.className);
            this.e.setAttribute("qname", this.qname);
            
            return this.e;
        }
}
