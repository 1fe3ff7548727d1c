/*
 * Orders users alphabetically by role using compareToIgnoreCase, so "Admin" and "admin" compare
 * equal.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.User;

public class UserRoleComparator implements Comparator<User> {

    @Override
    public int compare(User user1, User user2) {
        return user1.getRole().compareToIgnoreCase(user2.getRole());
    }
}
