package com.galvedor.iframe.extensions.ws.objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class ExposedWSOperationParam, an input or output of an exposed operation
 *
 */
public class ExposedWSOperationParam {

	public static final String INPUT_TYPE = "input";
	public static final String OUTPUT_TYPE = "output";
	private static Log log = LogFactory.getLog(ExposedWSOperationParam.class);

	private String name;
	private String className;
	/**
	 * Settable only through setInputType or setOutputType, and null until one of them is called.
	 */
	private String type;
	private Element e = null;

	/**
	 * 
	 * 
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * 
	 * 
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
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
	private void setType(String type) {
		this.type = type;
	}

	/**
	 * Cached per Document: a call with another Document builds the element again. setInputType or
	 * setOutputType must be called first, because the type is compared with equals.
	 */
	public Element generateServerConfigSnipplets(Document doc) {
		if (e != null && e.getOwnerDocument() == doc) {
			return e;
		}

		if (this.type.equals(INPUT_TYPE)) {
			e = doc.createElement("input");
		} else if (this.type.equals(OUTPUT_TYPE)) {
			e = doc.createElement("output");
		} else {
			// The placeholder is returned early, so it has no class or name attribute, and it is
			// cached like a normal result.
			log.error("Unknown param type! Types can only be of \"input\" or \"output\"");
			e = doc.createElement("Error");
			return e;
		}
		e.setAttribute("class", className);
		e.setAttribute("name", name);

		return e;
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

        public void setInputType() {
            this.setType(ExposedWSOperationParam.INPUT_TYPE);
        }

        public void setOutputType() {
            this.setType(ExposedWSOperationParam.OUTPUT_TYPE);
        }
}
