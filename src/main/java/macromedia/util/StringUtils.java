/*
 * Splits a string around a literal delimiter of any length, scanning with indexOf from just past
 * each match.
 */
package macromedia.util;

import java.util.ArrayList;

public class StringUtils
{
    /**
     * Splits on every occurrence of the whole delimiter, keeping empty pieces.
     */
    public static String[] split(String s, String delimiter)
    {
        ArrayList pieces = new ArrayList();
        int start = 0;
        int index = s.indexOf(delimiter);
        while (index != -1)
        {
            pieces.add(s.substring(start, index));
            // Resumes after the whole delimiter: for "a::b" split on "::", the match at 1 moves
            // start to 3.
            start = index + delimiter.length();
            index = s.indexOf(delimiter, start);
        }
        // The tail after the last match is always added, so "a::" yields "a" and an empty string.
        pieces.add(s.substring(start));
        return (String[]) pieces.toArray(new String[pieces.size()]);
    }
}
