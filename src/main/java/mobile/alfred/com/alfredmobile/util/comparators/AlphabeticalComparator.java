/*
 * Orders strings alphabetically ignoring case, so "apple" sorts before "Banana", though a plain
 * comparison would put the uppercase 'B' first.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

public class AlphabeticalComparator implements Comparator<String> {
    @Override
    public int compare(String str1, String str2) {
        return str1.toLowerCase().compareTo(str2.toLowerCase());
    }
}
