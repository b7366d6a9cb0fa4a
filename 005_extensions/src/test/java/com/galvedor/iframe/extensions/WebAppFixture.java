/*
 * Sets up, once per JVM, what the web application's tests need. An in-memory H2 database is filled
 * from the web application's schema.sql. JNDI is replaced by Spring's mock naming so the data
 * source and the two command servers found through OpenEJB are bound under the names the code
 * looks up. A Struts ActionServlet over a mock context rooted at the webapp folder initialises
 * DynaPFWPlugIn, and the command config is registered. start is synchronized and returns the first
 * data source on every later call.
 */
package com.galvedor.iframe.extensions;

import com.galvedor.iframe.base.eis.dao.pfw.DynaPFWPlugIn;
import com.galvedor.iframe.base.ejb.command.CommandFactory;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.PlugInConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockServletContext;

/**
 * The web app's joins for tests: its H2 schema and data as java:comp/env/jdbc/iframe, the EJB
 * command servers, its pfw-config through DynaPFWPlugIn and its command-config.
 */
public class WebAppFixture
{
  /**
   * A relative path, resolved against the working directory, pointing to a sibling module folder
   * named webapp.
   */
  static final String WEBAPP = "../webapp/src/main/";
  private static DataSource oDataSource;

  public static synchronized DataSource start() throws Exception
  {
    if (oDataSource != null)
    {
      return oDataSource;
    }
    JdbcDataSource oH2 = new JdbcDataSource();
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, which
    // happens right after the schema script runs.
    oH2.setURL("jdbc:h2:mem:extensions;DB_CLOSE_DELAY=-1");
    oH2.setUser("sa");
    Connection oConnection = oH2.getConnection();
    RunScript.execute(oConnection, new FileReader(WEBAPP + "resources/schema.sql"));
    oConnection.close();
    // the EJB command servers, deployed and bound as WEB-INF/jetty-env.xml does
    Hashtable oEnv = new Hashtable();
    oEnv.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.LocalInitialContextFactory");
    // Limits OpenEJB's classpath scan to entries whose path contains "002_command".
    oEnv.put("openejb.deployments.classpath.include", ".*002_command.*");
    Context oEjbContext = new InitialContext(oEnv);
    SimpleNamingContextBuilder oJndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
    oJndi.bind("java:comp/env/jdbc/iframe", oH2);
    oJndi.bind("TxReqCommandServer", oEjbContext.lookup("TxReqCommandServer"));
    oJndi.bind("TxNotReqCommandServer", oEjbContext.lookup("TxNotReqCommandServer"));

    final ServletContext oContext = new MockServletContext("file:" + new File(WEBAPP + "webapp").getCanonicalPath());
    // The servlet is never initialised with a ServletConfig, so getServletContext is overridden to
    // return the mock context.
    ActionServlet oServlet = new ActionServlet()
    {
      public ServletContext getServletContext()
      {
        return oContext;
      }
    };
    ModuleConfig oModule = new ModuleConfigImpl("");
    PlugInConfig oPlugInConfig = new PlugInConfig();
    oPlugInConfig.addProperty("config", "/WEB-INF/pfw-config.xml");
    oModule.addPlugInConfig(oPlugInConfig);
    DynaPFWPlugIn oPlugIn = new DynaPFWPlugIn();
    // Stored under the attribute where Struts keeps a module's plug-ins, before the plug-in is
    // initialised.
    oContext.setAttribute("org.apache.struts.action.PLUG_INS", new PlugIn[] { oPlugIn });
    oPlugIn.init(oServlet, oModule);
    CommandFactory.getInstance().addCommandConfig(WEBAPP + "webapp/WEB-INF/command-config.xml");
    // Set only after every step succeeded, so a failed start leaves it null and the next call
    // tries again.
    oDataSource = oH2;
    return oDataSource;
  }
}
