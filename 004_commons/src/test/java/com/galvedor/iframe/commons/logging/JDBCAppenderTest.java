/*
 * Tests the JDBCAppender log4j appender against in-memory H2 databases bound into a Spring mock
 * JNDI context. Each case creates TBL_LOG and binds the data source under java:comp/env/jdbc/. It
 * then configures a non-additive logger that writes only to the appender, logs, and reads the rows
 * back as "CLASS|LEVEL|MESSAGE|USERID". Messages fill columns with "COLUMN|==|value|><|" pairs.
 * The dataSource property is given without the java:comp/env/ prefix and still resolves to the
 * bound name.
 */
package com.galvedor.iframe.commons.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class JDBCAppenderTest {

  @Test
  public void writesLogRowsWithExtraColumnsThroughTheJndiDataSource() throws Exception {
    JdbcDataSource ds = new JdbcDataSource();
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so the
    // appender and the later query see the same table.
    ds.setURL("jdbc:h2:mem:logtest;DB_CLOSE_DELAY=-1");
    try (Connection con = ds.getConnection()) {
      con.createStatement().execute("CREATE TABLE TBL_LOG (CLASS VARCHAR(255), LEVEL VARCHAR(10), "
          + "MESSAGE VARCHAR(4000), USERID VARCHAR(50))");
    }
    // emptyActivatedContextBuilder installs a fresh JNDI context for the VM, so bindings from an
    // earlier test don't remain.
    SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/log", ds);

    Properties config = new Properties();
    config.setProperty("log4j.logger.jdbctest", "INFO, db");
    // Without additivity off, events would also go to any root appenders.
    config.setProperty("log4j.additivity.jdbctest", "false");
    config.setProperty("log4j.appender.db", JDBCAppender.class.getName());
    config.setProperty("log4j.appender.db.dataSource", "jdbc/log");
    // extraColumn names the column the appender fills from a matching pair in the message.
    config.setProperty("log4j.appender.db.extraColumn", "USERID");
    config.setProperty("log4j.appender.db.layout", "org.apache.log4j.PatternLayout");
    PropertyConfigurator.configure(config);

    Logger log = Logger.getLogger("jdbctest");
    // DEBUG is below the INFO threshold, so no row is written for it.
    log.debug("below the threshold");
    log.info("it's started");
    // The pairs are parsed out: USERID gets "alice" and the MESSAGE column gets "logged in" in
    // place of the raw text.
    log.warn("USERID|==|alice|><|MESSAGE|==|logged in|><|");
    // audit() on this Logger is stored with level FATAL. The plain log4j call at XLevel.AUDIT is
    // stored as AUDIT, with an empty message because its text holds only a USERID pair.
    log.audit("audited");
    org.apache.log4j.Logger.getLogger("jdbctest").log(XLevel.AUDIT, "USERID|==|bob|><|");

    List rows = new ArrayList();
    try (Connection con = ds.getConnection();
         ResultSet rs = con.createStatement().executeQuery("SELECT CLASS, LEVEL, MESSAGE, USERID FROM TBL_LOG")) {
      while (rs.next()) {
        rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
      }
    }
    // CLASS holds the logger name "jdbctest", and rows without a USERID pair leave that column
    // null.
    assertEquals("[jdbctest|INFO|it's started|null, jdbctest|WARN|logged in|alice, "
        + "jdbctest|FATAL|audited|null, jdbctest|AUDIT||bob]", rows.toString());
  }

  /** A logger of its own writing to a TBL_LOG in database db, through data source dataSource. */
  private static Logger logTo(String db, String dataSource) throws Exception {
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
    try (Connection con = ds.getConnection()) {
      con.createStatement().execute("CREATE TABLE TBL_LOG (CLASS VARCHAR(255), LEVEL VARCHAR(10), "
          + "MESSAGE VARCHAR(4000), USERID VARCHAR(50))");
    }
    SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/" + db, ds);
    Properties config = new Properties();
    config.setProperty("log4j.logger." + db, "INFO, " + db);
    config.setProperty("log4j.additivity." + db, "false");
    config.setProperty("log4j.appender." + db, JDBCAppender.class.getName());
    config.setProperty("log4j.appender." + db + ".dataSource", dataSource);
    config.setProperty("log4j.appender." + db + ".extraColumn", "USERID");
    config.setProperty("log4j.appender." + db + ".layout", "org.apache.log4j.PatternLayout");
    PropertyConfigurator.configure(config);
    return Logger.getLogger(db);
  }

  private static String rows(String db) throws Exception {
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
    List rows = new ArrayList();
    try (Connection con = ds.getConnection();
         ResultSet rs = con.createStatement().executeQuery("SELECT CLASS, LEVEL, MESSAGE, USERID FROM TBL_LOG")) {
      while (rs.next()) {
        rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
      }
    }
    return rows.toString();
  }

  @Test
  public void aNullMessageIsLoggedAsAnEmptyOne() throws Exception {
    // A null message is stored as an empty string, and USERID stays null.
    logTo("lognull", "jdbc/lognull").info(null);
    assertEquals("[lognull|INFO||null]", rows("lognull"));
  }

  @Test
  public void aMissingDataSourceDoesNotFailTheLoggingCall() throws Exception {
    // Nothing is bound at jdbc/missing; the test passes as long as info() doesn't throw.
    logTo("lognods", "jdbc/missing").info("lost");
  }

  @Test
  public void theApplicationsDiagnosticContextIsKept() throws Exception {
    Logger log = logTo("logmdc", "jdbc/logmdc");
    MDC.put("request", "r1");
    // The appender may use the diagnostic context while it writes, but afterwards the caller's
    // "request" entry must still be there and no "userid" entry may be left behind.
    log.info("USERID|==|carol|><|MESSAGE|==|hello|><|");
    assertEquals("r1", MDC.get("request"));
    assertNull(MDC.get("userid"));
    MDC.remove("request");
    assertEquals("[logmdc|INFO|hello|carol]", rows("logmdc"));
  }
}
