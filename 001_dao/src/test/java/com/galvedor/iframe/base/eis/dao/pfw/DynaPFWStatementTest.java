/*
 * Before each test PFW_TEST_COMPANY holds C1 Acme 0, C2 Beta 0 and C3 Acme 1. Map-sqls of the test
 * mapping then run through getBroker and executeMapSQL on one connection that tearDown frees.
 * Queries return lists of CompanyTO, counts and update counts come back as Integers, and the
 * procedure returns a list of maps.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import static org.junit.Assert.assertEquals;

import com.galvedor.iframe.commons.finder.CacheList;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Map-sqls of the test mapping, a stored procedure among them, run through executeMapSQL. */
public class DynaPFWStatementTest
{
	private BasePFWDAO dao = new BasePFWDAO();
	private PFWDatabase db;
	private Connection conn;

	@Before
	public void setUp() throws Exception
	{
		PFWTestSupport.setUp();
		PFWTestSupport.execute( "DELETE FROM PFW_TEST_COMPANY" );
		PFWTestSupport.execute( "INSERT INTO PFW_TEST_COMPANY VALUES ('C1', 'Acme', 0), ('C2', 'Beta', 0), ('C3', 'Acme', 1)" );
		// Query results are cached, as the second test shows, so the group is flushed to keep
		// results from earlier tests out.
		CacheList.getInstance().flushGroup( "COMPANY" );
		db = dao.getDatabase( "pfwtest" );
		conn = dao.getConnection( db );
	}

	@After
	public void tearDown()
	{
		dao.freeResources( conn );
	}

	private Object run( String sMapSqlId, Map oParam ) throws Exception
	{
		return dao.getBroker( db, sMapSqlId ).executeMapSQL( conn, oParam );
	}

	/**
	 * table and orderBy are put into every find, so results run C3, C2, C1.
	 */
	private String find( Map oParam ) throws Exception
	{
		oParam.put( "table", "PFW_TEST_COMPANY" );
		oParam.put( "orderBy", "COMPANY_ID DESC" );
		List oList = ( List ) run( "/test/findCompanies", oParam );
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < oList.size(); i++ )
		{
			CompanyTO oTO = ( CompanyTO ) oList.get( i );
			sb.append( oTO.getCompanyId() ).append( oTO.getCompanyName() ).append( oTO.getVersion() ).append( ' ' );
		}
		return sb.toString().trim();
	}

	private static Map param( String sKey, Object oValue )
	{
		Map oParam = new HashMap();
		oParam.put( sKey, oValue );
		return oParam;
	}

	@Test
	public void queryBindsSubstitutesAndPages() throws Exception
	{
		assertEquals( "C3Acme1 C1Acme0", find( param( "companyName", "Acme" ) ) );
		assertEquals( "C2Beta0 C1Acme0", find( param( "ids", Arrays.asList( new String[] { "C1", "C2" } ) ) ) );
		Map oPage = param( "startIndex", new Integer( 1 ) );
		oPage.put( "pageSize", new Integer( 1 ) );
		// Of C3, C2, C1, startIndex 1 skips one row and pageSize 1 keeps one, giving C2.
		assertEquals( "C2Beta0", find( oPage ) );
	}

	@Test
	public void resultClassUpdateCountAndCacheFlush() throws Exception
	{
		assertEquals( new Integer( 3 ), run( "/test/countCompanies", new HashMap() ) );
		assertEquals( "C2Beta0", find( param( "companyName", "Beta" ) ) );
		PFWTestSupport.execute( "UPDATE PFW_TEST_COMPANY SET COMPANY_NAME = 'Gamma' WHERE COMPANY_ID = 'C2'" );
		// The direct UPDATE bypasses the cache, so the same query still returns the cached Beta
		// row.
		assertEquals( "cached", "C2Beta0", find( param( "companyName", "Beta" ) ) );

		Map oRename = param( "companyId", "C1" );
		oRename.put( "companyName", "Beta" );
		assertEquals( new Integer( 1 ), run( "/test/renameCompany", oRename ) );
		// Had the cache kept the earlier result this would be C2Beta0, so running renameCompany
		// cleared it; C2 is now Gamma in the table.
		assertEquals( "C1Beta0", find( param( "companyName", "Beta" ) ) );
	}

	@Test
	public void aParameterNamedTwiceIsBoundAtBothPlaces() throws Exception
	{
		// Two rows are named Acme, C1 and C3.
		assertEquals( new Integer( 2 ), run( "/test/countByIdOrName", param( "companyName", "Acme" ) ) );
	}

	@Test( expected = SQLException.class )
	public void aFailingStatementThrows() throws Exception
	{
		// The table name goes into the SQL text, so an unknown table fails.
		Map oParam = param( "table", "NO_SUCH_TABLE" );
		oParam.put( "orderBy", "COMPANY_ID" );
		run( "/test/findCompanies", oParam );
	}

	@Test
	public void storedProcedureWithInAndOutParameters() throws Exception
	{
		List oList = ( List ) run( "/test/addTax", param( "amount", new Integer( 200 ) ) );
		// 200 * 110 / 100 = 220, found under the key total.
		assertEquals( new Integer( 220 ), ( ( Map ) oList.get( 0 ) ).get( "total" ) );
	}
}
