package com.galvedor.iframe.extensions.ws.encoding;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * class WSBeanDeserializer, created by WSBeanDeserializerFactory
 * <br/>
 * Without a TypeDesc the factory keys the property map by lower-cased property names, so child
 * elements are bound to the bean properties whatever the case of their names.
 * 
 */
public class WSBeanDeserializer extends BeanDeserializer {

	public WSBeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc, Map propertyMap) {
		super(javaType, xmlType, typeDesc, propertyMap);
	}

	public SOAPHandler onStartChild(String namespace, String localName, String prefix,
			Attributes attributes, DeserializationContext context) throws SAXException {
		return super.onStartChild(namespace, (typeDesc == null) ? localName.toLowerCase() : localName,
				prefix, attributes, context);
	}
}
