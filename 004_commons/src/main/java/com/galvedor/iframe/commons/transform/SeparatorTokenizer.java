package com.galvedor.iframe.commons.transform;

import java.util.ArrayList;

	/**
	 * Emulates String Tokenizer for any given separator not necessarily be a
	 * single character
	 * 
	 */
	public class SeparatorTokenizer {
		private int currentIndex = 0;
		private ArrayList tokens = new ArrayList();

		/**
		 * Creates a new SeparatorTokenizer for the given string and separator with
		 * returnDelims as false
		 * 
		 * @param str
		 *            The string to be exploded
		 * @param separator
		 *            the separator by which the string is to be exploded
		 */
		public SeparatorTokenizer(String str, String separator) {
			tokenizeString(str, separator, false);
		}

		/**
		 * Creates a new SeparatorTokenizer for the given string, separator and the
		 * third parameter specifies whether to return the delimiter while
		 * exploding
		 * 
		 * @param str
		 *            The string to be exploded
		 * @param separator
		 *            the separator by which the string is to be exploded
		 * @param returnDelims
		 *            whether separators are also returned as tokens
		 */
		public SeparatorTokenizer(String str, String separator,
				boolean returnDelims) {
			tokenizeString(str, separator, returnDelims);
		}

		/**
		 * returns whether more tokens exists after the token returned previously
		 * 
		 * @return true if more tokens are still present else false
		 */
		public boolean hasMoreTokens() {
			return currentIndex < tokens.size();
		}

		/**
		 * gets the next token
		 * 
		 * @return next token is returned
		 */
		public String nextToken() {
			// Calling this after the last token throws IndexOutOfBoundsException from the list.
			String token = (String) tokens.get(currentIndex);
			currentIndex++;
			return token;
		}

		/**
		 * get the number of tokens remaining
		 * 
		 * @return returns the number of tokens remaining that can be fetched
		 */
		public int countTokens() {
			return tokens.size() - currentIndex;
		}

		/**
		 * A null str gives no tokens. A null separator gives the whole string as a single token.
		 */
		private void tokenizeString(String str, String separator,
				boolean returnDelims) {
			if (str == null)
				return;
			if (separator == null) {
				tokens.add(str);
				return;
			}
			String remaining = str;
			int lengthSeparator = separator.length();
			int index = 0;
			while (true) {
				index = remaining.indexOf(separator);
				if (index < 0)
					break;
				String part = remaining.substring(0, index);
				// Empty parts from adjacent or leading separators are dropped, e.g. "a,,b" gives
				// "a","b". With returnDelims set, both separators are still added.
				if (!part.equals(separator) && !part.equals("")) {
					tokens.add(part);
				}
				if (returnDelims)
					tokens.add(remaining
							.substring(index, index + lengthSeparator));
				remaining = remaining.substring(index + lengthSeparator);
			}
			// The text after the last separator is kept, unless the string ends with the separator.
			if (!str.endsWith(separator))
				tokens.add(remaining);

		}
	}
