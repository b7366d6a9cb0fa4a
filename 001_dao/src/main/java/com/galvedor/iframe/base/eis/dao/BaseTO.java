package com.galvedor.iframe.base.eis.dao;

import com.galvedor.iframe.commons.logging.Logger;

import java.io.Serializable;

/**
 * BaseTO is the parent for all TO classes.
 */
public abstract class BaseTO implements Serializable {
    
    /** Log for this class. */
    protected transient Logger log = Logger.getLogger(getClass());    

}
