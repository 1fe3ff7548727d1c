/*
 * Orders conversation entries newest first by comparing rhs's timestamp to lhs's; lhs at 200
 * against rhs at 100 gives a negative result, so lhs leads.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.ConversationEntry;

public class MessagesComparator implements Comparator<ConversationEntry> {

    @Override
    public int compare(ConversationEntry lhs, ConversationEntry rhs) {
        Long time1 = rhs.getTimestamp();
        Long time2 = lhs.getTimestamp();
        return time1.compareTo(time2);
    }
}
