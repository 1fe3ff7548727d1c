package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

public class PartStringComparator implements Comparator<String> {
    @Override
    public int compare(String str1, String str2) {
        // Orders by length, then alphabetically, ignoring case, so a string that contains another sorts after it.
        String lower1 = str1.toLowerCase();
        String lower2 = str2.toLowerCase();
        if (lower1.length() != lower2.length())
            return lower1.length() > lower2.length() ? 1 : -1;
        else
            return lower1.compareTo(lower2);
    }
}
