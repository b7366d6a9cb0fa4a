/*
 * Tests the commons utilities one at a time against classpath test resources and Spring's servlet
 * mocks. They cover properties with defaults, the CacheList singleton's key groups, WebContext's
 * views of request parameters, cookie helpers with name prefixes, SequenceUUID,
 * SeparatorTokenizer, PropertyMapper, KeyValueTypeList and ExceptionUtil's cause search. The only
 * state the tests share is the CacheList singleton; every key its test stores is flushed again by
 * the end.
 */
package com.galvedor.iframe.commons;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.datastruct.KeyValueTypeList;
import com.galvedor.iframe.commons.exception.ChainedException;
import com.galvedor.iframe.commons.exception.ExceptionUtil;
import com.galvedor.iframe.commons.finder.CacheList;
import com.galvedor.iframe.commons.finder.CookieUtil;
import com.galvedor.iframe.commons.i18n.Message;
import com.galvedor.iframe.commons.sequence.SequenceUUID;
import com.galvedor.iframe.commons.transform.PropertyMapper;
import com.galvedor.iframe.commons.transform.SeparatorTokenizer;
import com.galvedor.iframe.commons.usi.IContext;
import com.galvedor.iframe.commons.usi.WebContext;

public class CommonsJobsTest
{
	@Test
	public void propertiesAreReadFromTheClasspathWithDefaults()
	{
		// "testdb" comes from the test properties file on the classpath; "unknown" would be
		// returned only if the key were missing.
		assertEquals("testdb", DefaultIFrameProperties.getPropertyAsString("global.pfwId", "unknown"));
		assertEquals("", DefaultIFrameProperties.getPropertyAsString("global.user_session.session_key", ""));
		// The key is present with 3, so the default of 10 is ignored.
		assertEquals(3, DefaultIFrameProperties.getPropertyAsInt("max.retries", 10));
		// a non-numeric value and a missing key both give the default
		assertEquals(1000, DefaultIFrameProperties.getPropertyAsInt("retry.interval.in.ms", 1000));
		assertEquals(10, DefaultIFrameProperties.getPropertyAsInt("extensions.taglib.pagination.pageSize", 10));
	}

	@Test
	public void cacheGetsPutsAndFlushesByKeyAndGroup()
	{
		CacheList cache = CacheList.getInstance();
		cache.putObject("groupA", "k1", "v1", false);
		// k2 belongs to both groups, and flushing groupB alone is enough to drop it while k1
		// stays.
		cache.putObject(new String[] { "groupA", "groupB" }, "k2", "v2", true);
		// Stored with no group, k3 survives the groupA flush and leaves only through flushKey.
		cache.putObject("k3", "v3", true);
		assertEquals("v1", cache.getObject("k1"));
		assertEquals("v2", cache.getObject("k2"));

		cache.flushGroup("groupB");
		assertNull(cache.getObject("k2"));
		assertEquals("v1", cache.getObject("k1"));

		cache.flushGroups(new String[] { "groupA" });
		assertNull(cache.getObject("k1"));
		assertEquals("v3", cache.getObject("k3"));
		cache.flushKey("k3");
		assertNull(cache.getObject("k3"));
		// a null object is never cached
		cache.putObject("groupA", "k4", null, true);
		assertNull(cache.getObject("k4"));
	}

	@Test
	public void webContextServesRequestParametersAndItsOwnValues()
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("name", "alice");
		request.addParameter("role", new String[] { "admin", "user" });
		WebContext context = new WebContext(request, new MockHttpServletResponse());

		// getParam gives the first value of a parameter with several values ("admin");
		// getParamValues gives the whole array.
		assertEquals("alice", context.getParam().get("name"));
		assertEquals("admin", context.getParam().get("role"));
		assertTrue(Arrays.equals(new String[] { "admin", "user" }, (String[]) context.getParamValues().get("role")));
		assertEquals(new HashSet(Arrays.asList(new String[] { "name", "role" })), context.getParam().keySet());
		try
		{
			// The parameter view refuses writes, so request parameters can't be changed through
			// the context.
			context.getParam().put("name", "bob");
			fail("request parameters are read-only");
		}
		catch (UnsupportedOperationException expected)
		{
		}

		// WebContext is itself an IContext map, and values put into it are kept apart from the
		// request parameters.
		IContext map = context;
		context.put("sortOrder", "name");
		assertEquals("name", map.get("sortOrder"));

		// release drops the request view, so getParam returns null, but the context's own entries
		// stay.
		context.release();
		assertNull(context.getParam());
		assertEquals("name", map.get("sortOrder"));
	}

	@Test
	public void cookiesAreSetAndReadWithAPrefix()
	{
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The prefix is joined to the name, so "app_" plus "locale" sets a cookie named
		// "app_locale".
		CookieUtil.setCookie(response, "app_", "locale", "fr", 3600, "/");
		Cookie set = response.getCookie("app_locale");
		assertEquals("fr", set.getValue());
		assertEquals(3600, set.getMaxAge());
		assertEquals("/", set.getPath());

		MockHttpServletRequest request = new MockHttpServletRequest();
		Cookie expired = new Cookie("app_theme", "dark");
		expired.setMaxAge(0);
		request.setCookies(new Cookie[] { set, expired });
		assertEquals("fr", CookieUtil.getCookieValue(request, "app_", "locale"));
		assertEquals("fr", CookieUtil.getCookie(request, "app_locale").getValue());
		// The "app_theme" cookie exists but has max age 0, and the lookup gives null for it.
		assertNull(CookieUtil.getCookie(request, "app_", "theme"));
		// A request with no cookies gives null instead of throwing.
		assertNull(CookieUtil.getCookieValue(new MockHttpServletRequest(), "locale"));
	}

	@Test
	public void aCookieIsClearedOnItsOwnPath()
	{
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A null value with age 0 clears the cookie, and it keeps the path "/shop": a browser only
		// replaces a cookie whose path matches.
		CookieUtil.setCookie(response, "app_", "locale", null, 0, "/shop");
		assertEquals("/shop", response.getCookie("app_locale").getPath());
	}

	@Test
	public void webContextParamMapCopiesIntoAnotherMap()
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("name", "alice");
		HashMap expected = new HashMap();
		expected.put("name", "alice");
		// Copying through the HashMap constructor iterates the view's entries, so the view must
		// support entrySet.
		assertEquals(expected, new HashMap(new WebContext(request, null).getParam()));
	}

	@Test
	public void webContextParamValuesMapIteratesAsEntries()
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("role", new String[] { "admin", "user" });
		Map.Entry entry = (Map.Entry) new WebContext(request, null).getParamValues().entrySet().iterator().next();
		assertEquals("role", entry.getKey());
		assertTrue(Arrays.equals(new String[] { "admin", "user" }, (String[]) entry.getValue()));
	}

	@Test
	public void sequenceUUIDsAreHexAndUnique()
	{
		SequenceUUID sequence = new SequenceUUID();
		Set ids = new HashSet();
		for (int i = 0; i < 100; i++)
		{
			String id = sequence.getUUID();
			// Each id is exactly 32 lowercase hex characters with no dashes, and all 100 must be
			// distinct.
			assertTrue(id, id.matches("[0-9a-f]{32}"));
			ids.add(id);
		}
		assertEquals(100, ids.size());
	}

	@Test
	public void separatorTokenizerSplitsOnMultiCharacterSeparators()
	{
		// Traced: "a|><|b|><||><|c" has two separators side by side, and the empty token between
		// them is skipped, giving a, b, c.
		assertEquals(Arrays.asList(new String[] { "a", "b", "c" }), tokens(new SeparatorTokenizer("a|><|b|><||><|c", "|><|")));
		// With the flag set to true, separators are returned as tokens of their own between the
		// pieces.
		assertEquals(Arrays.asList(new String[] { "k", "|==|", "v" }), tokens(new SeparatorTokenizer("k|==|v", "|==|", true)));
		// A null separator leaves the whole string as one token; a null string gives no tokens at
		// all.
		assertEquals(Arrays.asList(new String[] { "a,b" }), tokens(new SeparatorTokenizer("a,b", null)));
		assertEquals(0, new SeparatorTokenizer(null, ",").countTokens());
	}

	@Test
	public void separatorTokenizerDropsATrailingSeparatorFromTheLastToken()
	{
		// "name|date|" gives two tokens, with no empty token after the trailing separator.
		assertEquals(Arrays.asList(new String[] { "name", "date" }), tokens(new SeparatorTokenizer("name|date|", "|")));
		// Traced: "id = ##id##" gives "id = ", then "##", "id", "##", and nothing after the last
		// separator.
		assertEquals(Arrays.asList(new String[] { "id = ", "##", "id", "##" }), tokens(new SeparatorTokenizer("id = ##id##", "##", true)));
	}

	private static List tokens(SeparatorTokenizer tokenizer)
	{
		List list = new ArrayList();
		while (tokenizer.hasMoreTokens())
			list.add(tokenizer.nextToken());
		return list;
	}

	public static class Person
	{
		public String getName() { return "alice"; }
		public int getAge() { return 30; }
		public String getSecret() { return "x"; }
	}

	@Test
	public void propertyMapperReadsGettersExceptExcludedOnes()
	{
		// Getters are excluded by method name ("getSecret"). Keys are the getter names without
		// "get", and an int value comes back boxed as an Integer.
		HashMap properties = PropertyMapper.getProperties(new Person(), new ArrayList(Arrays.asList(new String[] { "getSecret" })));
		assertEquals("alice", properties.get("Name"));
		assertEquals(new Integer(30), properties.get("Age"));
		assertFalse(properties.containsKey("Secret"));
		// A null bean gives an empty map, not an exception.
		assertTrue(PropertyMapper.getProperties(null).isEmpty());
	}

	@Test
	public void keyValueTypeListKeepsInsertionOrder()
	{
		KeyValueTypeList list = new KeyValueTypeList();
		list.add("zeta", "1", "VARCHAR");
		list.add("alpha", new Integer(2), "INTEGER");
		// An entry with a null key is dropped, while one with a null value ("mid") is kept, which
		// makes the size 3.
		list.add(null, "ignored", "VARCHAR");
		list.add("mid", null, "DATE");
		Iterator keys = list.getKeys().iterator();
		assertEquals("zeta", keys.next());
		assertEquals("alpha", keys.next());
		assertEquals("mid", keys.next());
		assertEquals(3, list.size());
		assertEquals(new Integer(2), list.getValue("alpha"));
		assertEquals("DATE", list.getType("mid"));
	}

	@Test
	public void exceptionUtilFindsTheCauseInAChain()
	{
		Exception root = new IllegalStateException("root");
		ChainedException inner = new ChainedException(new Message("errors.inner", "a"), root);
		ChainedException outer = new ChainedException(inner);
		// outer is itself a ChainedException, yet inner comes back. For a lone root with no match,
		// the root itself is returned.
		assertSame(inner, ExceptionUtil.getCauseException(outer, ChainedException.class));
		assertSame(root, ExceptionUtil.getCauseException(root, ChainedException.class));
	}

	@Test
	public void exceptionUtilReturnsAWrappedCauseOfTheRequestedClass()
	{
		Exception root = new SQLException("no table");
		// A cause that isn't a ChainedException is found too, as long as it is of the requested
		// class.
		assertSame(root, ExceptionUtil.getCauseException(new ChainedException(root), SQLException.class));
	}
}
