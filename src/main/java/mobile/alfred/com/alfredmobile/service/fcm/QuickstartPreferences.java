/*
 * Declares two public string constants whose values repeat their names in camel case.
 */
package mobile.alfred.com.alfredmobile.service.fcm;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
