/*
 * Groups a target class with its serializer and deserializer handlers and renders them as one
 * type-mapping element. Its three children are built by WSTargetClass and WSObjectHandler, and
 * each of those caches its own element per Document.
 */
package com.galvedor.iframe.extensions.ws.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class WSObjectTypeMapping
 *
 */
public class WSObjectTypeMapping {

	public static final String BEAN = "bean";
	public static final String USER_DEFINED = "user-defined";

	private WSTargetClass targetClass;
	private WSObjectHandler serializer;
	private WSObjectHandler deserializer;
	/**
	 * Cached per Document; a call with a new Document rebuilds it from the current fields.
	 */
	private Element e;

        public WSObjectHandler getDeserializer() {
            return deserializer;
        }

        public WSObjectHandler getSerializer() {
            return serializer;
        }

        public WSTargetClass getTargetClass() {
            return targetClass;
        }

        public void setDeserializer(WSObjectHandler deserializer) {
            this.deserializer = deserializer;
        }

        public void setSerializer(WSObjectHandler serializer) {
            this.serializer = serializer;
        }

        public void setTargetClass(WSTargetClass targetClass) {
            this.targetClass = targetClass;
        }
	
	/**
	 * Built once per Document and cached. targetClass, serializer and deserializer must all be set
	 * first. Children come in the order target-class, serializer, deserializer.
	 */
	public Element generateConfigSnipplets(Document doc) {
		if (e != null && e.getOwnerDocument() == doc) {
			return e;
		}

		// Any of the three fields left null makes the matching append below throw
		// NullPointerException.
		e = doc.createElement("type-mapping");

		// targetClass
		e.appendChild(targetClass.generateConfigSnipplets(doc));

		// Serializer
		e.appendChild(this.serializer.generateConfigSnipplets(doc));

		// Deserializer
		e.appendChild(deserializer.generateConfigSnipplets(doc));
		
		return e;
	}

}
