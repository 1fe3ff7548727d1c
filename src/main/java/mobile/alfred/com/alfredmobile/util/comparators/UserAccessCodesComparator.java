/*
 * Orders lock users by type, ignoring case, and then by PIN within one type; PINs compare as text,
 * so "10" sorts before "9" because '1' precedes '9'.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import mobile.alfred.com.entity.gideon.LockStateUser;

public class UserAccessCodesComparator implements Comparator<LockStateUser> {
    @Override
    public int compare(LockStateUser user1, LockStateUser user2) {
        if (user1.getType().toLowerCase().compareTo(user2.getType().toLowerCase()) == 0) {
            return user1.getAttributes().getPin().toLowerCase().compareTo(user2.getAttributes().getPin().toLowerCase());
        }
        return user1.getType().toLowerCase().compareTo(user2.getType().toLowerCase());
    }
}
