/* Stand-in for the Flic library's FlicManagerInitializedCallback (io.flic.lib, not served by any
 * registry): told when the FlicManager is ready. */
package io.flic.lib;

public interface FlicManagerInitializedCallback {

    void onInitialized(FlicManager manager);
}
