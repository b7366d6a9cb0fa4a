package com.galvedor.iframe.extensions.ws.encoding;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.axis.utils.JavaUtils;

/**
 * 
 * class WSBeanDeserializerFactory
 * 
 */
public class WSBeanDeserializerFactory extends BaseDeserializerFactory {

	/**
	 * Cached at construction. It is null when Axis has no TypeDesc registered for the class, and
	 * getProperties then falls back to introspection.
	 */
	protected TypeDesc typeDesc = null;

	/**
	 * Built once per factory and handed to every deserializer this factory creates.
	 */
	protected Map propertyMap = null;
	
	/**
	 * Constructor
	 */
	public WSBeanDeserializerFactory(Class javaType, QName xmlType)
			throws ClassNotFoundException {
		super(WSBeanDeserializer.class, xmlType, javaType);

		// Enum types are handled by the Axis enum deserializer
		if (JavaUtils.isEnumClass(javaType)) {
			// getGeneralPurpose compares deserClass with EnumDeserializer to spot enum
			// factories, so this assignment is what routes them to the base class.
			deserClass = EnumDeserializer.class;
		}
		// Get the type desc for the javaType
		// and cache it here for speed.
		typeDesc = TypeDesc.getTypeDescForClass(javaType);
		propertyMap = getProperties(javaType, typeDesc);
	}

	// Get the property descriptors for use in creating a deserializer.
	public static Map getProperties(Class javaType, TypeDesc typeDesc) {

		Map propertyMap = null;
		// With introspection, keys are lower-cased property names, e.g. "firstName" becomes
		// "firstname". With a TypeDesc, keys are whatever the TypeDesc map holds.
		if (typeDesc == null) {

			// If no TypeDesc exists, use Introspection
			// to get properties.
			BeanPropertyDescriptor[] pd =
				BeanUtils.getPd(javaType, null);
			propertyMap = new HashMap();
			for (int i = 0; i < pd.length; i++) {
				BeanPropertyDescriptor descriptor = pd[i];
				propertyMap.put(descriptor.getName().toLowerCase(), descriptor);
			}
		} else {

			// If a TypeDesc exists, use the field
			// and property information directly from the TypeDesc.
			propertyMap = typeDesc.getPropertyDescriptorMap();
		}
		return propertyMap;
	} // getProperties

	/**
	 * Factory method : Get a deserializer associated with this javaType and xmlType.
	 *
	 * @return the appropriate deserializer
	 */
	protected Deserializer getGeneralPurpose (String mechanismType) {

		// Without both types there is nothing to build a bean deserializer from, so the base class
		// decides.
		if (javaType == null || xmlType == null) {
			return super.getGeneralPurpose(mechanismType);
		}
		// Get the properties of the object and return a new Deserializer
		if (deserClass == EnumDeserializer.class) {
			return super.getGeneralPurpose(mechanismType);
		}

		// A new deserializer on each call, all sharing this factory's cached typeDesc and
		// propertyMap.
		return new WSBeanDeserializer(javaType, xmlType, typeDesc, propertyMap);
	} // getGeneralPurpose
}
