package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

public class PartStringComparator implements Comparator<String> {
    @Override
    public int compare(String str1, String str2) {
        // Returns 1 when str1 contains str2, ignoring case, otherwise -1.
        if (str1.toLowerCase().contains(str2.toLowerCase()))
            return 1;
        else
            return -1;
    }
}
