/*
 * Splits a search string into terms on whitespace, keeping each double-quoted phrase together as
 * one term without its quotes.
 */
package org.priledor.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchUtils {
    /**
     * Matches either a run of characters that are neither whitespace nor quotes, or a quoted span
     * whose inner text, possibly empty, is group 1; a lone unmatched quote is skipped, so ab"cd
     * gives ab and cd.
     */
    private static final Pattern termRegex = Pattern.compile("[^\\s\"]+|\"([^\"]*)\"");

    public static String[] splitTerms(String terms) {
        ArrayList<String> termList = new ArrayList<String>();
        Matcher regexMatcher = termRegex.matcher(terms);
        while (regexMatcher.find())
        {
            if (regexMatcher.group(1) != null)
            {
                // Add double-quoted string without the quotes
                termList.add(regexMatcher.group(1));
            }
            else
            {
                // Add unquoted word
                termList.add(regexMatcher.group());
            }
        }
        return termList.toArray(new String[0]);
    }
}
