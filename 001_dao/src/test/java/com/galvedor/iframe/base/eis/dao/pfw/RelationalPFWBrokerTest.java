/*
 * Each test starts from an empty PFW_TEST_COMPANY and gets a connection and a RelationalPFWBroker
 * for CompanyTO from the pfwtest database; tearDown frees the connection. The tests drive insert,
 * saveList, lookup by key, filtered and paged lists, counts, version-checked update and delete,
 * raw SQL, and how getConnection and freeResources act inside a Spring transaction.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.finder.CacheList;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/** CRUD, raw SQL and connections through BasePFWDAO and RelationalPFWBroker on the test map-class. */
public class RelationalPFWBrokerTest
{
	private BasePFWDAO dao = new BasePFWDAO();
	private PFWDatabase db;
	private Connection conn;
	private RelationalPFWBroker broker;

	@Before
	public void setUp() throws Exception
	{
		PFWTestSupport.setUp();
		PFWTestSupport.execute( "DELETE FROM PFW_TEST_COMPANY" );
		CacheList.getInstance().flushGroup( "PFW_TEST_COMPANY" );
		db = dao.getDatabase( "pfwtest" );
		conn = dao.getConnection( db );
		broker = dao.getBroker( db, CompanyTO.class );
	}

	@After
	public void tearDown()
	{
		dao.freeResources( conn );
	}

	/**
	 * Only the key is set; materializeWith finds the row by it and fills the rest.
	 */
	private static CompanyTO key( String sId )
	{
		CompanyTO oTO = new CompanyTO();
		oTO.setCompanyId( sId );
		return oTO;
	}

	private static String ids( Vector v )
	{
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < v.size(); i++ )
		{
			sb.append( ( ( CompanyTO ) v.get( i ) ).getCompanyId() ).append( ' ' );
		}
		return sb.toString().trim();
	}

	@Test
	public void crudWithVersionCheckOnAKeyThatIsNotTheFirstField() throws Exception
	{
		assertEquals( 1, broker.insert( new CompanyTO( "C1", "Acme" ), conn ) );
		// saveList gives one count per TO, here one row each.
		assertArrayEquals( new int[] { 1, 1 }, broker.saveList(
			new Vector( Arrays.asList( new CompanyTO[] { new CompanyTO( "C2", "Beta" ), new CompanyTO( "C3", "Acme Two" ) } ) ), conn ) );

		CompanyTO c2 = ( CompanyTO ) broker.materializeWith( key( "C2" ), conn );
		assertEquals( "Beta", c2.getCompanyName() );
		// The condition is the text after WHERE; C1 Acme and C3 Acme Two match.
		assertEquals( "C1 C3", ids( broker.materializeListWith( "COMPANY_NAME LIKE 'Acme%' ORDER BY COMPANY_ID", conn ) ) );
		// Of C1, C2, C3, the arguments 1 and 1 skip one row and keep one, giving C2.
		assertEquals( "C2", ids( broker.materializeListWith( "1=1 ORDER BY COMPANY_ID", conn, 1, 1 ) ) );
		// A null condition counts every row.
		assertEquals( 3, broker.getCount( null, conn ) );

		c2.setCompanyName( "Beta 2" );
		assertEquals( 1, broker.update( c2, conn ) );
		// The first update raised the row's version from 0 to 1, as checked below, while c2 still
		// carries 0, so the second update matches no row and returns 0.
		assertEquals( "a stale version updates nothing", 0, broker.update( c2, conn ) );
		CompanyTO fresh = ( CompanyTO ) broker.materializeWith( key( "C2" ), conn );
		assertEquals( "Beta 2", fresh.getCompanyName() );
		assertEquals( new Integer( 1 ), fresh.getVersion() );

		assertEquals( 0, broker.delete( c2, conn ) );
		// Deleting with the stale c2 fails the same way; fresh, with version 1, deletes the row.
		assertEquals( 1, broker.delete( fresh, conn ) );
		// C1 and C3 remain.
		assertEquals( 2, broker.getCount( "COMPANY_NAME LIKE 'Acme%'", conn ) );
	}

	@Test
	public void aRowThatCannotFillTheTOFails() throws Exception
	{
		broker.insert( new CompanyTO( "C1", "Acme" ), conn );
		RelationalPFWBroker oBroker = new RelationalPFWBroker();
		oBroker.setTOClass( CompanyTO.class );
		oBroker.setTableName( "PFW_TEST_COMPANY" );
		// The hand-built broker maps the Integer field version to the VARCHAR column COMPANY_NAME,
		// so reading 'Acme' into it must throw SQLException; otherwise fail reports what was
		// filled.
		oBroker.setFields( new String[] { "version" } );
		oBroker.setFieldTypes( new String[] { "java.lang.Integer" } );
		oBroker.setSQLFields( new String[] { "COMPANY_NAME" } );
		oBroker.setSQLFieldTypes( new String[] { "VARCHAR" } );
		try
		{
			fail( "filled: " + oBroker.materializeListWith( null, conn, false ) );
		}
		catch ( SQLException e )
		{
		}
	}

	@Test
	public void rawQueryPagesAndRawUpdateCounts() throws Exception
	{
		assertEquals( 1, broker.executeSQLUpdate( "INSERT INTO PFW_TEST_COMPANY VALUES ('R1', 'One', 0)", conn ) );
		assertEquals( 1, broker.executeSQLUpdate( "INSERT INTO PFW_TEST_COMPANY VALUES ('R2', 'Two', 0)", conn ) );
		// Of R1 and R2, start 1 skips R1; each row comes back as a list of its column values.
		assertEquals( "[[R2, Two]]", RelationalPFWBroker.executeSQLQuery(
			"SELECT COMPANY_ID, COMPANY_NAME FROM PFW_TEST_COMPANY ORDER BY COMPANY_ID", conn, 1, -1 ).toString() );
		// With no WHERE, both rows count.
		assertEquals( 2, broker.executeSQLUpdate( "UPDATE PFW_TEST_COMPANY SET VERSION = 5", conn ) );
	}

	@Test
	public void connectionsFollowTheTransactionMode() throws Exception
	{
		DataSource ds = DataSourceUtils.getDataSourceFromJndi( PFWTestSupport.JNDI_NAME );
		DataSourceTransactionManager tm = new DataSourceTransactionManager( ds );
		TransactionStatus status = tm.getTransaction( new DefaultTransactionDefinition() );
		// Within the Spring transaction, DataSourceUtils.getConnection gives the connection bound
		// to it, which getConnection should then return.
		Connection txConn = DataSourceUtils.getConnection( ds );
		try
		{
			// LocalRequired: the connection of the Spring transaction, left open by freeResources
			Connection c = dao.getConnection( db );
			assertSame( txConn, c );
			dao.freeResources( c );
			assertFalse( c.isClosed() );

			// Local: a connection of its own from DBConnectionFactory
			Field f = DefaultIFrameProperties.class.getDeclaredField( "oProperties" );
			f.setAccessible( true );
			Properties props = ( Properties ) f.get( null );
			// The transaction mode sits in the static oProperties of DefaultIFrameProperties,
			// changed here by reflection and put back in finally so later tests keep
			// LocalRequired.
			props.setProperty( "global.command.transaction", "Local" );
			try
			{
				c = dao.getConnection( db );
			}
			finally
			{
				props.setProperty( "global.command.transaction", "LocalRequired" );
			}
			assertNotSame( txConn, c );
			dao.freeResources( c );
			assertTrue( c.isClosed() );
		}
		finally
		{
			tm.rollback( status );
		}
		// Ending the transaction releases its connection and closes it, though freeResources left
		// it open.
		assertTrue( txConn.isClosed() );
	}
}
