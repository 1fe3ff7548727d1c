/*
 * English messages for access and connectivity problems: a guest without rights, a lost internet
 * connection and an unreachable hub.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro;

public class Message400_en {

    public static final String UNAUTHORIZED = "Ehy! You are a Guest, Hands up!";
    public static final String TIMEOUT = "It's up to you! Check the internet connection";
    public static final String HUB_OFFLINE = "It's up to you! Check if your hub is on and reachable";
}
