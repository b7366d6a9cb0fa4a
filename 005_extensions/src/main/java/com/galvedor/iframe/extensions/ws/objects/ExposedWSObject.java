package com.galvedor.iframe.extensions.ws.objects;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * class ExposedWSObject
 *
 */
public class ExposedWSObject {
	
	/**
	 * The only two values setType accepts.
	 */
	public static final String COMMAND_TYPE = "command";
	public static final String CLASS_TYPE = "class";

	private String type;
	private String operation;
	private String className;
	/**
	 * A Vector keeps the order of addOperationInput, and that order becomes the order of the input
	 * child elements.
	 */
	private Vector operationInputs;
	private ExposedWSOperationParam operationOutput;
	private HashSet typeMappings;
	
	/**
	 * Holds the element built by the last call to generateServerConfigSnipplets.
	 */
	private Element e;
        
        // Constructors
        public ExposedWSObject() {
          this.operationInputs = new Vector();
          this.typeMappings = new HashSet();
        }

	/**
	 * 
	 * 
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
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
         * @param operation the operation to set
         */
        public void setOperation(String operation) {
            this.operation = operation;
        }

        /**
         * 
         * 
         * @param type the type to set
         */
        public void setType(String type) {
            // Any other value is ignored and the previous type stays, which is null until a valid
            // value is set.
            if (type.equals(COMMAND_TYPE) || type.equals(CLASS_TYPE)) {
                this.type = type;
            }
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
         * 
         * 
         * @return the operationInputs
         */
        public Vector getOperationInputs() {
            return operationInputs;
        }

        /**
         * 
         * 
         * @param operationInput the operation input to add
         */
        public void addOperationInput(ExposedWSOperationParam operationInput) {
            this.operationInputs.add(operationInput);
        }

        /**
         * 
         * 
         * @return the operationOutput
         */
        public ExposedWSOperationParam getOperationOutput() {
            return operationOutput;
        }

        /**
         * 
         * 
         * @param operationOutput the operationOutput to set
         */
        public void setOperationOutput(ExposedWSOperationParam operationOutput) {
            this.operationOutput = operationOutput;
        }

        
        /**
         * Builds the element once per Document and caches it: a call with another Document builds
         * it again, with the inputs, output and type mappings this object holds then. The type must
         * be set before the first call.
         */
        public Element generateServerConfigSnipplets(Document doc) {
            if (e != null && e.getOwnerDocument() == doc) {
                return e;
            }
            
            e = doc.createElement("web-service");
            e.setAttribute("type", this.type);
            e.setAttribute("operation", this.operation);
            
            // If class type, add the class and its input and output params
            if (this.type.equals(CLASS_TYPE)) {
                e.setAttribute("class", this.className);
                
                int numInputs = this.operationInputs.size();
                // Inputs are written in the order they were added.
                for (int i = 0; i < numInputs; i ++) {
                    ExposedWSOperationParam nextInput = (ExposedWSOperationParam) this.operationInputs.elementAt(i);
                    e.appendChild(nextInput.generateServerConfigSnipplets(doc));
                }
                if (this.operationOutput != null) {
                    e.appendChild(this.operationOutput.generateServerConfigSnipplets(doc));
                }
            }
            
            // Type Mapping(s)
            Iterator i = this.typeMappings.iterator();
            while (i.hasNext()) {
                WSObjectTypeMapping t = (WSObjectTypeMapping) i.next();
                e.appendChild(t.generateConfigSnipplets(doc));
            }
            
            return e;
        }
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

}
