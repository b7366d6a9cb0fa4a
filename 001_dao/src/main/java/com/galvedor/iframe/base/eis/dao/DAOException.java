package com.galvedor.iframe.base.eis.dao;

import com.galvedor.iframe.commons.exception.ChainedException;
import com.galvedor.iframe.commons.i18n.Message;

/**
 * An exception that DAO can throw.
 */
public class DAOException extends ChainedException {
    
	
	/**
	 * Constructor.
	 * @param cause A chained exception.
	 */
	public DAOException(Throwable cause) {
		// Wraps a lower-level failure, such as SQLException or ServiceLocatorException, so callers
		// handle one exception type.
		super(cause);		
	}
	
	/**
	 * Constructor.
	 * @param oMessage A user message object.
	 */
	public DAOException(Message oMessage) {
		super(oMessage);
	}

}
