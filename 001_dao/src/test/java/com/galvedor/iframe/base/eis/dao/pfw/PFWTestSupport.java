package com.galvedor.iframe.base.eis.dao.pfw;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.jetty.jndi.NamingUtil;
import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Test helper: an H2 database in memory bound in JNDI (Jetty's InitialContextFactory as the default,
 * so a context asked for by its own factory, such as LDAP's, is still served), and the test
 * pfw-config (classpath pfw/WEB-INF) loaded through DynaPFWServlet.
 */
public class PFWTestSupport
{
	static final String JNDI_NAME = "java:comp/env/jdbc/pfwtest";
	static JdbcConnectionPool dataSource;

	/** An H2 function called as a stored procedure: amount plus 10% tax. */
	public static int addTax( int amount )
	{
		return amount * 110 / 100;
	}

	static synchronized void setUp() throws Exception
	{
		if ( dataSource != null )
		{
			return;
		}
		// a pool, not a Referenceable data source, so that every lookup gives this same instance
		JdbcConnectionPool ds = JdbcConnectionPool.create( "jdbc:h2:mem:pfwtest;DB_CLOSE_DELAY=-1", "sa", "" );
		Connection conn = ds.getConnection();
		Statement st = conn.createStatement();
		st.execute( "CREATE TABLE PFW_TEST_COMPANY (COMPANY_ID VARCHAR(10) PRIMARY KEY, COMPANY_NAME VARCHAR(50), VERSION INTEGER)" );
		st.execute( "CREATE ALIAS ADD_TAX FOR \"" + PFWTestSupport.class.getName() + ".addTax\"" );
		conn.close();
		System.setProperty( Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory" );
		System.setProperty( Context.URL_PKG_PREFIXES, "org.eclipse.jetty.jndi" );
		NamingUtil.bind( new InitialContext(), JNDI_NAME, ds );
		dataSource = ds;
		new DynaPFWServlet().init( servletConfig() );
	}

	static MockServletConfig servletConfig()
	{
		MockServletConfig config = new MockServletConfig( new MockServletContext( "classpath:pfw" ), "pfw" );
		config.addInitParameter( "config", "/WEB-INF/pfw-config.xml" );
		return config;
	}

	static void execute( String sql ) throws Exception
	{
		Connection conn = dataSource.getConnection();
		conn.createStatement().execute( sql );
		conn.close();
	}
}
