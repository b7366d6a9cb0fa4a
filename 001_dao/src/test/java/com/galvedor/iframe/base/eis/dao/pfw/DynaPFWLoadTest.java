/*
 * Loads the test pfw-config either directly through DynaPFWServlet.init or through a Struts
 * ActionServlet reading struts-config.xml. It then checks the config now held by DynaPFWFactory
 * for its pfwtest database, its mappings and its ldaptest LDAP entry.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import javax.servlet.UnavailableException;

import org.apache.struts.action.ActionServlet;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

/** The pfw-config and its mappings loaded by DynaPFWServlet and by DynaPFWPlugIn under Struts. */
public class DynaPFWLoadTest
{
	private static void assertLoaded( DynaPFWConfig before )
	{
		DynaPFWConfig config = DynaPFWFactory.getInstance().getPFWConfig();
		// PFWTestSupport.setUp has already loaded one config, so a different instance here shows
		// that the load just done replaced it.
		assertNotSame( before, config );
		PFWDatabase db = config.getDatabase( "pfwtest" );
		assertEquals( PFWTestSupport.JNDI_NAME, db.getDataSourceJNDI() );
		DynaPFWMapping mapping = db.getPFWMapping( "/WEB-INF/pfw-mapping-test.xml" );
		assertEquals( "PFW_TEST_COMPANY", mapping.getMapClassById( CompanyTO.class.getName() ).getTableName() );
		// Version column 0 matches CompanyTO, whose version is its first field.
		assertEquals( 0, mapping.getMapClassById( CompanyTO.class.getName() ).getVersionColumn() );
		assertNotNull( db.getPFWMapping( "/test/addTax" ) );
		PFWLdap ldap = config.getLdap( "ldaptest" );
		assertEquals( "com.sun.jndi.ldap.LdapCtxFactory", ldap.getInitCtx() );
		assertNotNull( ldap.getPFWMapping( "/ldap/findPeople" ) );
	}

	@Test
	public void servletLoadsConfigAndMappings() throws Exception
	{
		PFWTestSupport.setUp();
		DynaPFWConfig before = DynaPFWFactory.getInstance().getPFWConfig();
		new DynaPFWServlet().init( PFWTestSupport.servletConfig() );
		assertLoaded( before );
	}

	@Test
	public void plugInLoadsConfigFromStrutsConfig() throws Exception
	{
		PFWTestSupport.setUp();
		DynaPFWConfig before = DynaPFWFactory.getInstance().getPFWConfig();
		MockServletConfig config = PFWTestSupport.servletConfig();
		// Adding "config" again replaces the pfw-config path that servletConfig set.
		config.addInitParameter( "config", "/WEB-INF/struts-config.xml" );
		new ActionServlet().init( config );
		assertLoaded( before );
	}

	@Test
	public void missingConfigMakesServletUnavailable() throws Exception
	{
		MockServletConfig config = PFWTestSupport.servletConfig();
		config.addInitParameter( "config", "/WEB-INF/no-such-config.xml" );
		try
		{
			new DynaPFWServlet().init( config );
			fail();
		}
		catch ( UnavailableException e )
		{
			// The missing config path is the exception's whole message.
			assertEquals( "/WEB-INF/no-such-config.xml", e.getMessage() );
		}
	}
}
