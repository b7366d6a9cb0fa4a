/*
 * Each test parses a map-sql body through DynaPFWMapSQL, renders it with DynaPFWStatement.getSql
 * for a HashMap parameter object, and compares the text; a key absent from the map reads as null.
 * The tests cover the comparison elements, nested dynamic prepends and iterate.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Map-sql bodies parsed into fragments and rendered for a parameter map. */
public class DynaPFWFragmentTest
{
	/**
	 * Collapsing each whitespace run to one space hides the spaces getChildSql puts around every
	 * child.
	 */
	private static String sql( String sBody, Map oParam )
	{
		DynaPFWMapSQL oMapSQL = new DynaPFWMapSQL();
		oMapSQL.setSQLStatement( sBody );
		return new DynaPFWStatement().getSql( oMapSQL, oParam ).trim().replaceAll( "\\s+", " " );
	}

	/**
	 * Keys and values alternate, so the array length must be even.
	 */
	private static Map param( Object[] oPairs )
	{
		Map oParam = new HashMap();
		for ( int i = 0; i < oPairs.length; i += 2 )
		{
			oParam.put( oPairs[i], oPairs[i + 1] );
		}
		return oParam;
	}

	@Test
	public void eachConditionalKindTestsItsProperty()
	{
		Map oParam = param( new Object[] { "n", new Integer( 5 ), "m", "5", "s", "", "l", Arrays.asList( new String[] { "x" } ) } );
		String sBody = "A<isEmpty property=\"s\">B</isEmpty><isNotEmpty property=\"l\">C</isNotEmpty>"
			+ "<isEqual property=\"n\" compareProperty=\"m\">D</isEqual><isNotEqual property=\"n\" compareValue=\"6\">E</isNotEqual>"
			+ "<isGreaterThan property=\"n\" compareValue=\"10\">F</isGreaterThan><isGreaterEqual property=\"n\" compareValue=\"5\">G</isGreaterEqual>"
			+ "<isLessThan property=\"n\" compareValue=\"10\">H</isLessThan><isLessEqual property=\"n\" compareValue=\"4\">I</isLessEqual>"
			+ "<isEqual property=\"missing\" compareValue=\"1\">J</isEqual><isNotEmpty property=\"s\">K</isNotEmpty>";
		// n and m compare equal as BigDecimal 5; F (5 > 10) and I (5 <= 4) fail, J's missing key
		// makes compare return null, and K fails because s is empty.
		assertEquals( "A B C D E G H", sql( sBody, oParam ) );
	}

	@Test
	public void dynamicDropsFirstPrependAndGivesNothingWhenEmpty()
	{
		String sBody = "SELECT * FROM T <dynamic prepend=\"WHERE\">"
			+ "<isNotEmpty prepend=\"AND\" property=\"a\">A = ##a##</isNotEmpty>"
			+ "<isNotEmpty prepend=\"AND\" property=\"b\">B = ##b##"
			+ "<dynamic prepend=\"AND (\"><isNotEmpty prepend=\"OR\" property=\"c\">C = 1</isNotEmpty>"
			+ "<isNotEmpty prepend=\"OR\" property=\"d\">D = 1</isNotEmpty>)</dynamic></isNotEmpty></dynamic>";
		assertEquals( "SELECT * FROM T", sql( sBody, param( new Object[0] ) ) );
		// b is the first child with text, so its AND goes; d is the first inner child with text,
		// so its OR goes and "AND (" stands in its place.
		assertEquals( "SELECT * FROM T WHERE B = ##b## AND ( D = 1 )",
			sql( sBody, param( new Object[] { "b", "x", "d", "y" } ) ) );
		assertEquals( "SELECT * FROM T WHERE A = ##a## AND B = ##b## AND ( C = 1 OR D = 1 )",
			sql( sBody, param( new Object[] { "a", "1", "b", "x", "c", "z", "d", "y" } ) ) );
	}

	@Test
	public void iterateRepeatsChildrenPerElement()
	{
		String sBody = "WHERE X = 1 <iterate prepend=\"AND ID IN\" property=\"ids\" open=\"(\" close=\")\" conjunction=\",\">'[]'</iterate>";
		assertEquals( "WHERE X = 1 AND ID IN ( 'a' , 'b' )",
			sql( sBody, param( new Object[] { "ids", Arrays.asList( new String[] { "a", "b" } ) } ) ) );
		assertEquals( "WHERE X = 1 AND ID IN ( '7' )", sql( sBody, param( new Object[] { "ids", new int[] { 7 } } ) ) );
		// An empty array gives nothing, so the prepend AND ID IN is dropped too.
		assertEquals( "WHERE X = 1", sql( sBody, param( new Object[] { "ids", new String[0] } ) ) );
	}
}
