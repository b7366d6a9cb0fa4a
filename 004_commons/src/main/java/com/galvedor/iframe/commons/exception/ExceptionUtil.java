package com.galvedor.iframe.commons.exception;

public class ExceptionUtil {

	/**
	 * Prevents instantiation; this class should only be accessed statically.
	 */
	private ExceptionUtil() {
	}

	/**
	 * This method can be used to retrieve the original exception from a chained exception.
	 */
	public static Exception getCauseException(Exception eParam, 
				Class causeExceptionClass)
	{
		if (eParam == null) {
			return null;
		}
			
		if (!(eParam instanceof ChainedException)) {
			// the exception is not chained
			return eParam;
		}
		
		// The result is the last ChainedException reached, or the wrapped exception of the
		// requested class that ends the chain.
		ChainedException exc = (ChainedException) eParam;
		
		// follow the chain while the wrapped exception is of the requested class
		while (exc.getWrappedException() != null
				&& causeExceptionClass.isAssignableFrom(exc.getWrappedException().getClass())) {
			if (!(exc.getWrappedException() instanceof ChainedException))
				return (Exception) exc.getWrappedException();
			exc = (ChainedException) exc.getWrappedException();
		}
		return exc;

	}
}
