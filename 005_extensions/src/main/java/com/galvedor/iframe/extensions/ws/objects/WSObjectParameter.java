package com.galvedor.iframe.extensions.ws.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class WSObjectParameter, a parameter of a client web service method
 *
 */
public class WSObjectParameter {

	private String tag;

	/**
	 * Holds the element built on the first call to generateClientConfigSnipplets.
	 */
	private Element e;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Built once and cached.
         */
        public Element generateClientConfigSnipplets(Document doc) {
            if (e != null) {
                return e;
            }

            e = doc.createElement("param");
            e.setAttribute("tag", this.tag);

            return e;
        }
}
