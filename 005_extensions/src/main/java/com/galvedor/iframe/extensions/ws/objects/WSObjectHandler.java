package com.galvedor.iframe.extensions.ws.objects;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class WSObjectHandler Serializer/Deserializer
 *
 */
public class WSObjectHandler {

	private String type;      //  Class name of the serializer or deserializer factory
	private Vector inputs;     //  Optional vector containing input based on the type
	 
	/**
	 * Package-private cache of the element built by generateConfigSnipplets.
	 */
	Element e;
	
        
        // Constructors
        public WSObjectHandler() {
          this.inputs = new Vector();
        }
	/**
	 * 
	 * 
	 * @param input the input to add
	 */
	public void addInput(WSObjectHandlerInput input) {
		this.inputs.add(input);
	}

	/**
	 * 
	 * 
	 * @return the inputs
	 */
	public Vector getInputs() {
		return inputs;
	}

	/**
	 * 
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * 
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Built once per Document and cached. The type must be set before the first call.
	 */
	public Element generateConfigSnipplets(Document doc) {
		if (this.e != null && this.e.getOwnerDocument() == doc) {
			return this.e;
		}
                
                // The element name depends on the factory: the Axis bean serializer factory gives
                // "serializer", and either bean deserializer factory gives "deserializer". Any other
                // factory gives "deserializer" when it is an Axis DeserializerFactory, else "serializer".
                if (this.type.equals(org.apache.axis.encoding.ser.BeanSerializerFactory.class.getName())) {
                    this.e = doc.createElement("serializer");
                } else if (this.type.equals(org.apache.axis.encoding.ser.BeanDeserializerFactory.class.getName())) {
                    this.e = doc.createElement("deserializer");
                } else if (this.type.equals(com.galvedor.iframe.extensions.ws.encoding.WSBeanDeserializerFactory.class.getName())) {
                    this.e = doc.createElement("deserializer");
                } else {
                    try {
                        this.e = doc.createElement(org.apache.axis.encoding.DeserializerFactory.class
                                .isAssignableFrom(Class.forName(this.type)) ? "deserializer" : "serializer");
                    } catch (ClassNotFoundException ex) {
                        throw new IllegalArgumentException("Factory class '" + this.type + "' not found");
                    }
                }
		
		this.e.setAttribute("type", this.type);

		// Input
		Iterator i = this.inputs.iterator();
		// Input elements follow the order of addInput.
		while (i.hasNext()) {
			WSObjectHandlerInput nextIn = (WSObjectHandlerInput) i.next();
			e.appendChild(nextIn.generateConfigSnipplets(doc));
		}
		
		return e;
	}

}
