/*
 * Describes one web service method for the client configuration: its name, call type, optional
 * action URL and parameters. Parameters are kept in two tables that addParam fills together, one
 * keyed by tag for lookups and one keyed by position for output order.
 * generateClientConfigSnipplets reads the position table to emit one child element per parameter,
 * so parameters must be added before the first call.
 */
package com.galvedor.iframe.extensions.ws.objects;

import java.util.HashSet;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class WSObjectMethod
 *
 */
public class WSObjectMethod {

	public static final String RPC_TYPE = "rpc";
	public static final String DOC_TYPE = "document";

	private String name;
	private String type;
	private String actionURL;
	/**
	 * Keyed by tag; read by getParam(String) and containsParam.
	 */
	private Hashtable params;
	/**
	 * Maps Integer positions to parameters in the order they were added; it is the only table
	 * generateClientConfigSnipplets reads.
	 */
	private Hashtable paramPosition;
	private HashSet typeMappings;

	/**
	 * Next position handed out by addParam; it starts at 1, so positions run 1..n with no gaps.
	 */
	private int position = 1;

	private Element e;
        
        public WSObjectMethod() {
          this.params = new Hashtable();
          this.paramPosition = new Hashtable();
          this.typeMappings = new HashSet();
        }

        /**
         * 
         * 
         * @return the actionURL
         */
        public String getActionURL() {
            return actionURL;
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
         * @return the params
         */
        public Hashtable getParams() {
            return params;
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
         * @param actionURL the actionURL to set
         */
        public void setActionURL(String actionURL) {
            this.actionURL = actionURL;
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
         * @param params the params to set
         */
        public void setParams(Hashtable params) {
            // Replaces only the tag table; paramPosition and position are untouched, so generated
            // output still lists the parameters given to addParam.
            this.params = params;
        }

        /**
         * 
         * 
         * @param type the type to set
         */
        public void setType(String type) {
            // Any string is accepted; RPC_TYPE and DOC_TYPE are not checked here.
            this.type = type;
        }
        
        /**
         * Writes to both tables. A repeated tag replaces the earlier entry in params but still
         * takes a new position, so adding tags a, b, a gives 2 entries in params, 3 in
         * paramPosition and 3 child elements.
         */
        public void addParam(WSObjectParameter param) {
	  this.params.put(param.getTag(), param);
	  this.paramPosition.put(new Integer(position++), param);
	}

		public boolean containsParam(String tag) {
			return this.params.containsKey(tag);
		}


        
        public WSObjectParameter getParam(String tag) {
			Object p = this.params.get(tag);
                        if (p == null) {
                            return null;
                        }
			return (WSObjectParameter)p;
		}

		/**
		 * Positions start at 1, so 0 or any number past the last added parameter gives null.
		 */
		public WSObjectParameter getParam(int pos) {
			Object p = this.paramPosition.get(new Integer(pos));
                        if (p == null) {
                            return null;
                        }
			return (WSObjectParameter) p;
		}

        /**
         * 
         * 
         * @return the paramPosition
         */
        public Hashtable getParamPosition() {
            return paramPosition;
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
         * Once built, the cached element is returned for any Document, and later changes to fields
         * or parameters are not reflected.
         */
        public Element generateClientConfigSnipplets(Document doc) {
            if (e != null) {
                return e;
            }

            e = doc.createElement("method");
            e.setAttribute("name", this.name);
            e.setAttribute("type", this.type);
            // The actionURL attribute is written only when the value is non-null and non-empty.
            if (this.actionURL != null && !("".equals(this.actionURL))) {
                e.setAttribute("actionURL", this.actionURL);
            }

            // Walks every position, 1 to paramPosition.size(), so parameters appear in the order
            // they were added.
            for (int i = 1; i <= this.paramPosition.size(); i++) {
                WSObjectParameter param = (WSObjectParameter) paramPosition.get(new Integer(i));
                Element paramElement = param.generateClientConfigSnipplets(doc);
                e.appendChild(paramElement);
            }

            return e;
        }
}
