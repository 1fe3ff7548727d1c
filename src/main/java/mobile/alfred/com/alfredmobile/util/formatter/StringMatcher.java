package mobile.alfred.com.alfredmobile.util.formatter;

/**
 * Matching used by the indexed lists to find the items of a section.
 */
public class StringMatcher {

    /**
     * Whether value starts with keyword, ignoring case. A null or empty keyword, or a null value,
     * matches nothing.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || keyword.isEmpty()) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
