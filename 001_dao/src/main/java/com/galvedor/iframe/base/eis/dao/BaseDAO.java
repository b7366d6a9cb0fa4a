package com.galvedor.iframe.base.eis.dao;

import com.galvedor.iframe.commons.logging.Logger;

import java.io.Serializable;

/**
 * BaseDAO is the parent class of all DAO
 * Following are methods that DAO should not implement to ensure
 * that concrete data access providers can be replaced easily:
 * 1. create, update, and delete methods that delete, update or create
 * multiple rows in database at once.
 * 2. any method that passes through database specific parameters or
 * return values.
 * 3. any method that requires database specific knowledge to use them.
 */
public abstract class BaseDAO implements Serializable {

	/** Constants for pagination. */
    public static final String PAGINATION_START_INDEX = "startIndex";
    /**
     * Key names, not values: callers look up the first row index and the page size under exactly
     * these strings.
     */
    public static final String PAGINATION_PAGE_SIZE = "pageSize";
    
    /** Log for this class. */
    protected transient Logger log = Logger.getLogger(getClass());    

    /**
     * Convenience method for DAO class to translate boolean to the
     * order string (ASC, DESC) required by SQL reserved words.
     * @param bAsc boolean indicate if order should be ascending or descending.
     * @return String the SQL reserved words.
     */
    protected String getAscendingSQLOrder(boolean bAsc) {
        // Only ASC or DESC is ever returned, so the result can follow an ORDER BY column as it is.
        return (bAsc) ? "ASC" : "DESC";
    }
	    
}
