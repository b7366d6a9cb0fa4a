/*
 * An in-memory UnboundID directory with dc=example,dc=com and ou=people is started once for the
 * class on a loopback port. The ldaptest PFWLdap is pointed at it, so the map-ldaps of the test
 * mapping run against that server. Each run opens a dir context from the DAO and passes a Map as
 * its parameter, and the server is shut down after all tests.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import static org.junit.Assert.assertEquals;

import com.galvedor.iframe.commons.datastruct.KeyValueTypeList;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.directory.BasicAttribute;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** executeMapLdap against UnboundID's in-memory directory server on 127.0.0.1. */
public class PFWLdapTest
{
	private static final String PEOPLE = "ou=people,dc=example,dc=com";
	private static final String ANN = "cn=Ann," + PEOPLE;
	private static InMemoryDirectoryServer server;
	private static BasePFWDAO dao = new BasePFWDAO();
	private static PFWLdap ldap;

	@BeforeClass
	public static void startServer() throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig( "dc=example,dc=com" );
		config.addAdditionalBindCredentials( "cn=Directory Manager", "secret" );
		// Port 0 lets the system pick a free port; getListenPort reads the one actually bound.
		config.setListenerConfigs( InMemoryListenerConfig.createLDAPConfig( "ldap", InetAddress.getLoopbackAddress(), 0, null ) );
		server = new InMemoryDirectoryServer( config );
		server.add( "dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example" );
		server.add( "dn: " + PEOPLE, "objectClass: top", "objectClass: organizationalUnit", "ou: people" );
		server.startListening();
		PFWTestSupport.setUp();
		ldap = dao.getLdap( "ldaptest" );
		// The host is set after setUp loaded the config and uses the port actually bound.
		ldap.setLdapHost( "ldap://127.0.0.1:" + server.getListenPort() );
	}

	@AfterClass
	public static void stopServer()
	{
		server.shutDown( true );
	}

	private static Object run( String sMapSqlId, Map oParam ) throws Exception
	{
		return dao.getBroker( ldap, sMapSqlId ).executeMapLdap( dao.getDirContext( ldap ), oParam );
	}

	private static List findLee() throws Exception
	{
		Map oSearch = new HashMap();
		oSearch.put( PFWLdap.LDAP_SEARCH_BASE, PEOPLE );
		oSearch.put( PFWLdap.LDAP_SEARCH_FILTER, "(sn=Lee)" );
		// One-level scope searches only the direct children of ou=people.
		oSearch.put( PFWLdap.LDAP_SEARCH_SCOPE, PFWLdap.sLdapSearchScope_ONELEVEL_SCOPE );
		return ( List ) run( "/ldap/findPeople", oSearch );
	}

	@Test
	public void addSearchUpdateAndDeleteByTheDnLdapType() throws Exception
	{
		Map oAdd = new HashMap();
		// The dn key names the entry; the other keys are read back below as its attributes.
		oAdd.put( "dn", ANN );
		// A BasicAttribute carries the three objectClass values, where a plain string carries one.
		BasicAttribute oClasses = new BasicAttribute( "objectClass" );
		oClasses.add( "top" );
		oClasses.add( "person" );
		oClasses.add( "inetOrgPerson" );
		oAdd.put( "objectClass", oClasses );
		oAdd.put( "cn", "Ann" );
		oAdd.put( "sn", "Lee" );
		oAdd.put( "mail", "ann@example.com" );
		run( "/ldap/addPerson", oAdd );
		Map oAnn = ( Map ) findLee().get( 0 );
		assertEquals( "Ann", oAnn.get( "cn" ) );
		// Single-valued attributes come back as plain strings.
		assertEquals( "ann@example.com", oAnn.get( "mail" ) );

		Map oUpdate = new HashMap();
		oUpdate.put( "dn", ANN );
		oUpdate.put( "mail", "ann@example.org" );
		oUpdate.put( "description", "first" );
		run( "/ldap/updatePerson", oUpdate );
		oAnn = ( Map ) findLee().get( 0 );
		assertEquals( "ann@example.org", oAnn.get( "mail" ) );
		// description comes back as a KeyValueTypeList, read at key "0" for its one value.
		assertEquals( "first", ( ( KeyValueTypeList ) oAnn.get( "description" ) ).getValue( "0" ) );

		Map oDelete = new HashMap();
		oDelete.put( "dn", ANN );
		run( "/ldap/deletePerson", oDelete );
		// After the delete the same search finds no entry.
		assertEquals( 0, findLee().size() );
	}

	@Test( expected = NameNotFoundException.class )
	public void updatingAMissingEntryFails() throws Exception
	{
		Map oUpdate = new HashMap();
		oUpdate.put( "dn", "cn=Nobody," + PEOPLE );
		oUpdate.put( "mail", "nobody@example.com" );
		// Updating a dn that does not exist throws NameNotFoundException from the directory.
		run( "/ldap/updatePerson", oUpdate );
	}
}
