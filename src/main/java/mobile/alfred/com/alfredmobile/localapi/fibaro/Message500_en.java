/*
 * English messages for failed operations, stored as public static final String constants. They
 * cover a generic problem, an offline or missing device, a device already claimed by another
 * account, email lookup and registration conflicts, failed login or authentication, actions
 * refused by the rules on default scenarios and admin rights, and invitations that were already
 * sent or accepted.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro;

public class Message500_en {

    /**
     * Generic message for a failure with no more specific text.
     */
    public static final String PROBLEM = "Some problems occurred. Have faith, take a deep breath and try again.";

    public static final String DEVICE_OFFLINE = "Ssh! Device is offline, try to wake it up first";

    public static final String DEVICE_NOT_FOUND = "No device found on your account";

    /**
     * Used when the device belongs to a different account.
     */
    public static final String DEVICE_ALREADY_INSTALLED = "Device already installed in another account";

    public static final String EMAIL_NOT_FOUND =  "No registered user was found with this email";

    public static final String EMAIL_ALREADY_REGISTERED = "Have we met before?! This e-mail is already registered";

    public static final String ACCOUNT_WRONG_CREDENTIALS = "Knock Knock\ufffd nobody\ufffds home! Check your username/password and if your device is connected and retry.";

    public static final String AUTHENTICATION_FAILED = "Authentication failed! Take a deep breath and try again";

    public static final String REMOVE_DEFAULT_SCENARIO = "Hey! I\ufffdm sorry but you can\ufffdt remove a default scenario";

    /**
     * Removing a home is limited to the Admin, according to this text.
     */
    public static final String REMOVE_HOME_WRONG_PERMISSION = "Only the Admin can remove the home.";

    public static final String INVITE_SENT = "This invite has been already sent";

    public static final String INVITE_ACCEPTED = "This invite has been already accepted";
}
