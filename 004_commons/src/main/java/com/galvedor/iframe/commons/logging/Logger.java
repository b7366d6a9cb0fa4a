/*
 * Wraps a commons-logging Log obtained from LogFactory and forwards every level check and log call
 * to it. getLogger keeps one wrapper per name in a static map, so repeated lookups with the same
 * name or class return the same instance. The audit methods and isAuditEnabled use the wrapped
 * log's fatal level, so audit output is enabled, disabled and filtered exactly as fatal output is.
 */
package com.galvedor.iframe.commons.logging;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>I Frame Logger. Wraps a commons-logging Log; audit messages are
 *  logged at fatal level.</p>
 */
public  class Logger implements Log, Serializable {
	/**
	 * Cache shared by every caller, keyed by logger name. It is only read and written inside the
	 * synchronized getLogger(String), and entries are never removed.
	 */
	private static HashMap  hmLogger = new HashMap();
	private Log oLog = null;
	
  /** Creates a new instance of the logger. */
  protected Logger(Log oLog) {
  	this.oLog = oLog;
  }
  
  /** Returns a Logger with the specified name. */
  public static synchronized Logger getLogger(String sName) {
  	Logger oLogger = null;
  	Log oLoggerApache = null;
  	// A cached wrapper is returned before LogFactory is consulted, so each name reaches LogFactory
  	// at most once.
  	oLogger = (Logger)hmLogger.get(sName);
  	if(oLogger != null){
  		return oLogger;
  	}  		
  	oLoggerApache = LogFactory.getLog(sName);
		
  	oLogger = new Logger(oLoggerApache);
  	hmLogger.put(sName, oLogger);
  	return oLogger;
  }
  /** Returns a Logger with the same name as Class. */
  public static Logger getLogger(Class oClass) {
    // Delegates with the fully qualified class name, so getLogger(Foo.class) and
    // getLogger("pkg.Foo") share one instance.
    return getLogger(oClass.getName());
  }
  public boolean isTraceEnabled() {
  	return oLog.isTraceEnabled();
  } 
  public boolean isDebugEnabled() {
  	return oLog.isDebugEnabled();
  }
  public boolean isInfoEnabled() {
  	return oLog.isInfoEnabled();
  }
  public boolean isWarnEnabled() {
  	return oLog.isWarnEnabled();
  }
  public boolean isErrorEnabled() {
  	return oLog.isErrorEnabled();
  }
  public boolean isFatalEnabled() {
  	return oLog.isFatalEnabled();
  }

  /**
   * No separate audit threshold exists; this reports whether fatal logging is enabled.
   */
  public boolean isAuditEnabled() {
  	return oLog.isFatalEnabled();
  }

  
  public void trace(Object oTrace) {
    oLog.trace(oTrace);
  }
  public void trace(Object oTrace, Throwable oThrowable) {
    oLog.trace(oTrace,oThrowable);
  }

  public void debug(Object oDebug) {
    oLog.debug(oDebug);
  }

  public void debug(Object oDebug, Throwable oThrowable) {
    oLog.debug(oDebug,oThrowable);
  }

  public void info(Object oInfo) {
    oLog.info(oInfo);
  }
  
  public void info(Object oInfo, Throwable oThrowable) {
    oLog.info(oInfo,oThrowable);
  }

  public void warn(Object oWarn) {
    oLog.warn(oWarn);
  }
  
  public void warn(Object oWarn, Throwable oThrowable) {
    oLog.warn(oWarn,oThrowable);
  }
  
  public void error(Object oError) {
    oLog.error(oError);
  }
  
  public void error(Object oError, Throwable oThrowable) {
    oLog.error(oError,oThrowable);
  }
  
  public void fatal(Object oFatal) {
    oLog.fatal(oFatal);
  }
  
  public void fatal(Object oFatal, Throwable oThrowable) {
    oLog.fatal(oFatal,oThrowable);
  }

  /**
   * Audit messages are written as fatal events, so nothing in the output tells them apart from
   * fatal messages.
   */
  public void audit(Object oAudit) {
    oLog.fatal(oAudit);
  }
  public void audit(Object oAudit,Throwable oThrowable) {
    oLog.fatal(oAudit,oThrowable);
  }

}
