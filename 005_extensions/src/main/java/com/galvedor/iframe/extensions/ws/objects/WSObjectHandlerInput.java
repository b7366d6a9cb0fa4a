package com.galvedor.iframe.extensions.ws.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class WSObjectHandlerInput, a constructor argument of a serializer/deserializer factory:
 * type "class" takes a class name as value, type "qname" a "{uri}local" qualified name
 *
 */
public class WSObjectHandlerInput {

	private String type;
	private String value;

	/**
	 * Holds the element built by the last call to generateConfigSnipplets.
	 */
	private Element e;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Built once per Document and cached.
         */
        public Element generateConfigSnipplets(Document doc) {
            if (e != null && e.getOwnerDocument() == doc) {
                return e;
            }

            e = doc.createElement("input");
            e.setAttribute("type", this.type);
            e.setAttribute("value", this.value);

            return e;
        }
}
