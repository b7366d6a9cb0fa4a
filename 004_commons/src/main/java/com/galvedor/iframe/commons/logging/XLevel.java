/*
 * Adds an AUDIT level to log4j's levels and lets the toLevel methods recognise it by name or by
 * number, deferring every other value to log4j's own Level.toLevel.
 */
package com.galvedor.iframe.commons.logging;

import org.apache.log4j.Level;

/**
 * 	Extending the Level Class : for logging.
 */
public class XLevel extends org.apache.log4j.Level
{
	public static final  int AUDIT_INT = 50000;
	static private String AUDIT_STR = "AUDIT";
	public static final XLevel AUDIT = new XLevel(AUDIT_INT, AUDIT_STR, 0);
	/**
	 * FATAL is redeclared here as an XLevel with a syslog equivalent of 0.
	 */
	public static final XLevel FATAL = new XLevel(FATAL_INT, "FATAL", 0);
	
	/** Instantiate a Level object. */
	private XLevel() {
		super(-1,"-1",-1);
	}
	
	protected XLevel(int level, String logStr, int syslogEquivalent) {
		super(level, logStr, syslogEquivalent);
	}
	public static Level toLevel(String sArg) {
		// When no default is given, unrecognised names fall back to log4j's FATAL.
		return toLevel(sArg, org.apache.log4j.Level.FATAL);
	}
	public static Level toLevel(String sArg, Level defaultLevel) 
	{
      if(sArg == null)
         return defaultLevel;
       String stringVal = sArg.toUpperCase();
       // Name matching is case-insensitive, so "audit" and "Audit" both return AUDIT; a null name
       // returns the default.
       if(stringVal.equals(AUDIT_STR)) {
       	return AUDIT;
       }
       return org.apache.log4j.Level.toLevel(sArg, defaultLevel);
	}

	public static Level toLevel(int i) throws IllegalArgumentException {
		switch(i)
		{
		// Only AUDIT_INT maps to AUDIT; every other integer is resolved by log4j.
		case AUDIT_INT: return AUDIT;
		default:return org.apache.log4j.Level.toLevel(i);
		}
	}
}
