package unnamed;

/**
 * The signed-in user's id, e-mail and first name, as given to the crash and usage reports after
 * the start screen or sign-up has the user. Each value stays until it is set again.
 */
public class Preferences {

    private static String userId;
    private static String userEmail;
    private static String userName;

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }
}
