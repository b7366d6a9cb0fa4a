package com.galvedor.iframe.extensions.ws.objects;

import java.util.Hashtable;

/**
 * 
 * class ExposedWSObjects
 *
 */
public class ExposedWSObjects {

	private Hashtable exposedWSObjects;
        
        // Constructors
        public ExposedWSObjects() {
          this.exposedWSObjects = new Hashtable();
        }
        
		/**
         * 
         * 
         * @return the exposedWSObjects
         */
        public Hashtable getExposedWSObjects() {
            return exposedWSObjects;
        }

        /**
         * 
         * 
         * @param exposedWSObject the exposed web service object to add
         */
        public void addExposedWSObject(ExposedWSObject exposedWSObject) {
            // Keyed by operation, so an object with the same operation replaces the earlier one.
            // The operation must be non-null for the Hashtable.
            this.exposedWSObjects.put(exposedWSObject.getOperation(), exposedWSObject);
        }

}
