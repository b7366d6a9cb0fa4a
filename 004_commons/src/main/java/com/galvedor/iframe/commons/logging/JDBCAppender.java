/*
 * A log4j JDBC appender that writes each logging event as an SQL INSERT built by a PatternLayout.
 * getLogStatement first runs the rendered message through processMessage, which can split embedded
 * key/value pairs out of it, put the non-message values into the thread's MDC and record their
 * keys in colValuesMap. It then formats a copy of the event with getLayout and removes those keys
 * from the MDC again. If no insert pattern is configured, getLayout builds one from the table
 * name, the class, level and message columns and the extra columns given to setExtraColumn.
 * getConnection falls back to a JNDI DataSource, which it caches after the first successful
 * lookup.
 */
package com.galvedor.iframe.commons.logging;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Category;
import org.apache.log4j.Layout;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/** 
 *  Generic JDBC Appender.
 */
public class JDBCAppender extends org.apache.log4j.jdbc.JDBCAppender {

  /**
   * Default table and column names; the column getters lower-case them, so generated SQL uses
   * "tbl_log", "class", "level" and "message".
   */
  public static final String DEFAULT_LOG_TABLE = "TBL_LOG";
  public static final String DEFAULT_LOG_LEVEL_COL = "LEVEL";
  public static final String DEFAULT_CLASS_COL = "CLASS";
  public static final String DEFAULT_MESSAGE_COL = "MESSAGE";

  /**
   * Markers for properties embedded in a message: pairs are separated by the first and key from
   * value by the second, e.g. "MESSAGE|==|hi|><|USER|==|bob". The *_REGEX forms escape them for
   * String.split.
   */
  public static final String PROPERTY_SEPARATOR = "|><|";
  public static final String PROPERTY_VALUE_SEPARATOR = "|==|";
  public static final String PROPERTY_SEPARATOR_REGEX = "\\|\\>\\<\\|";
  public static final String PROPERTY_VALUE_SEPARATOR_REGEX = "\\|\\=\\=\\|";

  /* JNDI referance environment	*/
  protected String contextEnv= "java:comp/env";
	
  /* The JNDI binding name for datasource */
  protected String dataSource= "";

  /* Optional extra columns to be logged (name=value)*/
  protected HashSet extraCols = new HashSet();

  /** Holds list of column names */
  protected List allCols=null;

  /* Table name */
  protected String tableName=DEFAULT_LOG_TABLE;

  /* Log-Level column name */
  protected String logLevelCol=DEFAULT_LOG_LEVEL_COL;

  /* Log-Message class column name */
  protected String classCol=DEFAULT_CLASS_COL;
  
  /* Log-Message column name */
  protected String messageCol=DEFAULT_MESSAGE_COL;

  /**
   * Keys that processMessage put into the MDC for the current event, kept so getLogStatement can
   * remove exactly those keys after formatting.
   */
  protected Map colValuesMap =new HashMap();
	
  /**
   * Cached JNDI data source; it stays null until getConnection's fallback lookup succeeds.
   */
  private DataSource ds = null;
  /** 
   *  Returns the SQL that appends an event.
   *
   *  @param event LoggingEvent
   */
  protected String getLogStatement(LoggingEvent event) {
    LoggingEvent eventCopy = null;

    java.lang.String categoryName = Category.class.getName();
    
    org.apache.log4j.Category category = Category.getInstance(event.getLoggerName());
    org.apache.log4j.Level level = event.getLevel();
    Object oMessage = event.getMessage();
    java.lang.Throwable eThrowable = null;
	
    org.apache.log4j.spi.ThrowableInformation throwableInformation = event.getThrowableInformation();
    if(throwableInformation != null)
      eThrowable = throwableInformation.getThrowable();
		
    // processMessage doubles single quotes and extracts any properties, so it must run before
    // getLayout is called: for a generated pattern, getValues decides from the MDC contents at
    // that point whether an extra column gets %X{col} or null.
    String messageStr = processMessage(event.getRenderedMessage());
	  // A null or String message becomes the processed text. Another object is replaced only when
	  // its toString matches the rendered message; otherwise it is kept unchanged, quote doubling
	  // included.
	  if(oMessage == null || oMessage instanceof String) {
	    oMessage = messageStr;
	  } else if(oMessage.toString().equals(event.getRenderedMessage())) {
	    oMessage = messageStr;
	  }

    // The copy carries the same timestamp, level and throwable as the original but the processed
    // message, so the layout's %m picks up the escaped text.
    eventCopy = new LoggingEvent( categoryName,category,
                  event.timeStamp,level,oMessage,eThrowable);

    String sql = getLayout().format(eventCopy);
    // Removing the keys through the context map's key-set view stops one event's column values
    // from leaking into later events logged on the same thread.
    Map mdc = MDC.getContext();
    if(mdc != null) {
      mdc.keySet().removeAll(colValuesMap.keySet());
    }
    return sql;
  }
	
  private String processMessage(String fullMsg){
    colValuesMap.clear();
    // Each ' becomes '' so the text can sit inside the quoted '%m' value of the INSERT, e.g.
    // "it's" becomes "it''s".
    String msg = (fullMsg == null ? "" : fullMsg).replaceAll("\\'", "\'\'").trim();
    //Do nothing if the string contains no properties
    if(msg.indexOf(PROPERTY_SEPARATOR) == -1 && msg.indexOf(PROPERTY_VALUE_SEPARATOR) == -1) {
      // Plain messages skip parsing and return the escaped text unchanged.
      return msg;
    }
		
    String props[] = msg.split(PROPERTY_SEPARATOR_REGEX);
    String msgToLog = "";
    for(int i=0; i<props.length; i++) {
      props[i]=props[i].trim();
      if(props[i].equals("")) continue;

      String keyValue[] = props[i].split(PROPERTY_VALUE_SEPARATOR_REGEX);
      // A part with zero or several value markers is reported and skipped, and does not stop the
      // remaining parts from being parsed.
      if(keyValue.length != 2) {
        System.out.println("Illegal property declaration: '"+props[i]+"'");
      } else {
        // The key is compared with the raw messageCol field, so with defaults only the key
        // "MESSAGE" supplies the logged text. If no part has that key, the logged message is the
        // empty string.
        if(keyValue[0].equals(messageCol)) {
          msgToLog=keyValue[1];
        } else {
          //Put in MDC for correct insertion with PatternLayouts
          MDC.put(keyValue[0].toLowerCase().trim(), keyValue[1].trim());
          // Other keys are lower-cased for both the MDC and this map, so "USER|==|bob" becomes the
          // MDC entry user=bob.
          colValuesMap.put(keyValue[0].toLowerCase().trim(), keyValue[1].trim());
        }
      }
    }
    return msgToLog;
  }
	
  /** 
   *  Gets a connection, falling back to the JNDI data source.
   */
  protected Connection getConnection()	throws SQLException {
    try {
      // The superclass connection is tried first; only its SQLException triggers the JNDI
      // fallback.
      return super.getConnection();
    } catch (SQLException e) {
      if(ds != null) {
        return ds.getConnection();
      }
      try {
        // The environment context is looked up first, then the data source name relative to it. A
        // failure of the inner lookup is printed and leaves ds null, which surfaces as an
        // SQLException naming the data source.
        Context dbContext = (Context) new InitialContext().lookup(getContextEnv());
        try {
          ds = (DataSource)dbContext.lookup(getDataSource());
        } catch (NamingException ne) {
          System.out.println("Error getting data source:"+ne.toString());
        }
        if (ds == null) {	
          throw new SQLException("[" + JDBCAppender.class.getName() + ":getConnection()] Data source not found: " + getDataSource());
        }
    		
        return ds.getConnection();
      } catch (NamingException ne) {
        ne.printStackTrace();
        throw new SQLException("[" + JDBCAppender.class.getName() + ":getConnection()] Exception occurred when getting Connection");
      }
    }
  }
  /** 
   *  closes the connection.
   */
  protected void closeConnection(Connection connection) {
    try {
      if(connection != null) connection.close();
    } catch (SQLException sqle) {
      sqle.printStackTrace();
    }
  }

  public void setExtraColumn(String sColNames) {
    // The argument is a comma-separated list. Names matching the lower-cased class, level or
    // message column are skipped and the others are stored lower-cased, so with defaults
    // "user,level" adds only "user". Entries are not trimmed.
    String dbColumns[] = sColNames.split("\\,");
    for(int i=0;i<dbColumns.length; i++) {
      String col = dbColumns[i];
      if(!col.equals(getClassCol()) && !col.equals(getLogLevelCol())
          && !col.equals(getMessageCol())) {
        extraCols.add(col.toLowerCase());
      }
    }
  }
  /** 
   *  Gets the target table name
   */
  public String getTableName() {
    return this.tableName.toLowerCase();
  }
  
  /** 
   *  Sets the target table name
   */
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }
  /** 
   *  Gets the context env
   */
  protected String getContextEnv() {
    return this.contextEnv;
  }
  /** 
   *  Sets the context env
   */
  public void setContextEnv(String contextEnv) {
    this.contextEnv = contextEnv;
  }

  /** 
   *  Gets the data source
   */
  protected String getDataSource() {
    return this.dataSource;
  }
  
  /** 
   *  Sets the data source
   */
  public void setDataSource(String dataSource) {
    this.dataSource = dataSource;
  }


  /** 
   *  Gets the class-name column name
   */
  protected String getClassCol() {
    return this.classCol.toLowerCase();
  }
  /** 
   *  Gets the log-level column name
   */
  protected String getLogLevelCol() {
    return this.logLevelCol.toLowerCase();
  }
  /** 
   *  Gets the message column name
   */
  protected String getMessageCol() {
    return this.messageCol.toLowerCase();
  }

  /** 
   *  Sets the class column name
   */
  public void setClassCol(String classCol) {
    this.classCol = classCol;
  }
  /** 
   *  Sets the log level column name
   */
  public void setLogLevelCol(String logLevelCol) {
    this.logLevelCol = logLevelCol;
  }
  /** 
   *  Sets the message column name
   */
  public void setMessageCol(String messageCol) {
    this.messageCol = messageCol;
  }


  /** 
   *  Overriden method.
   *  If the original implementation do not provide a Layout then create a new PatternLayout using iframe suggested method
   */
  public Layout getLayout() {
    Layout layout = super.getLayout();

    // Only a PatternLayout is inspected; any other layout is returned as is.
    if(layout instanceof PatternLayout) {
      PatternLayout patternLayout = (PatternLayout)layout;

      String sql = patternLayout.getConversionPattern();
      // A missing, empty or "%m%n" pattern counts as unconfigured and triggers generation of the
      // INSERT pattern.
      if(sql == null || sql.equals("%m%n") || sql.equals("")) {
        if(!areRequiredFieldsSet()) {
          System.out.println("Required properties for logging into DB not set."
            +"\nPlease ensure that you have set the Layout for this JDBCAppender"
            +", or set the following properties:");
          System.out.println("\t- tableName\t: Name of the Database table to insert the log records");
          System.out.println("\t- messageCol\t: Name of the column that holds the log messages");
          System.out.println("\t- classCol\t: Name of the column that holds the full class name which initiates the log");
          System.out.println("\t- logLevelCol\t: Name of the column that holds the log level");
					
          // Null is returned when the table or any of the three column names has been set to an
          // empty value.
          return null;
        }

        populateAllColumns();
        PatternLayout newPatternLayout = new PatternLayout();
        // With defaults and extra column "user" present in the MDC, this yields INSERT INTO
        // tbl_log (class,level,message,user) VALUES ('%c','%p','%m','%X{user}'). A new layout is
        // built on every call.
        StringBuffer sb = new StringBuffer("INSERT INTO "+getTableName()+" (");
        Map hmColMap = getColNamesMap();
        sb.append(getColNames(hmColMap)+ ") VALUES (");
        sb.append(getValues(hmColMap)+ ")");
        newPatternLayout.setConversionPattern(sb.toString().trim());
        return newPatternLayout;
      } else {
        // A configured pattern is used unchanged; only its table name is read back into tableName.
        parseSQLStatement(sql);
      }
    }
    return layout;
  }

  /**
   * Takes the lower-cased text between "insert into " and the first "(" as the table name. Each
   * failed check is printed and leaves tableName untouched.
   */
  private void parseSQLStatement(String sql) {
    sql = sql.toLowerCase();
    String insert_str="insert into ";
    int idx = sql.indexOf(insert_str);
    if(idx == -1) {
      System.out.println("Illegal SQL statement! SQL = '"+((PatternLayout)layout).getConversionPattern()+"'");
      return;
    }
    sql = sql.substring(idx+insert_str.length());

    idx = sql.indexOf("(");
    if(idx == -1) {
      System.out.println("Illegal SQL statement! SQL = '"+((PatternLayout)layout).getConversionPattern()+"'");
      return;
    }
    sql = sql.substring(0,idx);
    sql = sql.trim();
    if(sql.equals("")) {
      System.out.println("Undefined table name");
      return;
    }
    // The name must be one run of word characters. "a.log" splits into two words and is rejected;
    // "log." splits into just "log", fails the equality check and is rejected too.
    String words[] = sql.split("\\W");

    if(words.length != 1) {
      System.out.println("Illegal Table Name : '"+sql+"'");
      return;
    }
    if(!words[0].equals(sql)) {
      System.out.println("Table Name not identical! '"+sql+"' != '"+words[0]+"'");
      return;
    }

    setTableName(sql);
  }

  private boolean areRequiredFieldsSet() {
    if(isStringNullOrEmpty(getTableName())) return false;
    if(isStringNullOrEmpty(getClassCol())) return false;
    if(isStringNullOrEmpty(getMessageCol())) return false;
    if(isStringNullOrEmpty(getLogLevelCol())) return false;
		
    return true;
  }
	
  private boolean isStringNullOrEmpty(String str) {
    return str == null || str.trim().equals("");
  }

  /**
   * Maps Integer keys 0..n-1 to class, level and message columns, then the extra columns in
   * HashSet iteration order. The column list and value list are both read by index from this map,
   * so they stay aligned.
   */
  protected Map getColNamesMap() {
    Map hmColMap = new HashMap();
    hmColMap.put(new Integer(0),getClassCol());
    hmColMap.put(new Integer(1),getLogLevelCol());
    hmColMap.put(new Integer(2),getMessageCol());

    int i=3;
    for(Iterator iter = extraCols.iterator();iter.hasNext();) {
      hmColMap.put(new Integer(i++), (String)iter.next());
    }
    return hmColMap;
  }
  protected String getColNames(Map hmColMap) {
    StringBuffer sb = new StringBuffer();
    int count = hmColMap.size();
    for(int i=0; i<count; i++) {
      sb.append((String)hmColMap.get(new Integer(i)));
      if(i+1 < count) sb.append(",");
    }
    return sb.toString();
  }
  protected String getValues(Map hmColMap) {
    StringBuffer sb = new StringBuffer("");
    int count = hmColMap.size();

    for(int i=0; i<count; i++) {
      String col = (String)hmColMap.get(new Integer(i));
			
      if(col.equals(getClassCol())) {
        sb.append("'%c'");
      } else if(col.equals(getLogLevelCol())) {
        sb.append("'%p'");
      } else if(col.equals(getMessageCol())) {
        // Class, level and message use the layout's %c, %p and %m conversions. An extra column
        // becomes %X{col} only if the MDC holds it while the pattern is built; otherwise it is a
        // literal SQL null.
        sb.append("'%m'");
      } else {
        if(MDC.get(col) == null)
          sb.append("null");
        else 
          sb.append("'%X{"+col+"}'");
      }
      if(i+1 < count) sb.append(",");
    }
    return sb.toString();
  }

  /**
   * Filled only once, on the first generated layout; extra columns added afterwards never appear
   * in it. getAllColumns returns null until then.
   */
  private void populateAllColumns() {
    if(allCols == null) {
      allCols = new ArrayList();
      allCols.add(getClassCol());
      allCols.add(getLogLevelCol());
      allCols.add(getMessageCol());

      for(Iterator iter = extraCols.iterator();iter.hasNext();) {
        allCols.add((String)iter.next());
      }
    }
  }
  public List getAllColumns() {
    return allCols;
  }
}
