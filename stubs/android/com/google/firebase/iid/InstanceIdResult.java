/* Stand-in for Firebase's InstanceIdResult (com.google.firebase.iid; the served one is
 * AndroidX-based): this install's id and its push token. */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
