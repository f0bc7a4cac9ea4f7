/*
 * Checks SearchUtils.splitTerms: whitespace separates terms, a quoted phrase stays one term, empty
 * quotes give an empty term, and an unclosed quote is dropped.
 */
package org.priledor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class SearchUtilsTest {

	@Test
	void splitsOnWhitespaceAndKeepsQuotedPhrasesWhole() {
		assertArrayEquals(new String[] { "a", "b c", "d" }, SearchUtils.splitTerms("a \"b c\" d"));
		assertArrayEquals(new String[] { "x", "", "y" }, SearchUtils.splitTerms("x \"\" y"));
		assertArrayEquals(new String[] { "open", "q" }, SearchUtils.splitTerms("\"open q"));
	}
}
