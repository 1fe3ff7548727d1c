/*
 * Backs an alphabetical list with a fast-scroll index of "#" plus A to Z. getSections gives one
 * label per index character, and getPositionForSection turns a chosen section into the first item
 * whose first character matches, using StringMatcher. Positions are not mapped back to sections.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.List;

import mobile.alfred.com.alfredmobile.util.formatter.StringMatcher;

public class MusicIndexableAdapter extends ArrayAdapter<String> implements SectionIndexer {

    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public MusicIndexableAdapter(Context context, int textViewResourceId,
                               List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public int getPositionForSection(int section) {
        // The search runs from the chosen section downwards, so an empty letter falls back to the
        // nearest earlier letter that has items. For example, with no "B" entries, section 2 lands
        // on the first "A" item. If nothing matches down to "#", the result is 0.
        for (int i=section; i >= 0; i--) {
            for (int j=0; j < getCount(); j++) {
                // Section 0, "#", collects items whose first character is a digit 0 to 9. Each
                // item needs at least one character, because charAt(0) is read.
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    /**
     * Every position reports section 0.
     */
    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i=0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }
}
