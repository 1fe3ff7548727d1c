/* Stand-in for the Flic library's FlicBroadcastReceiverFlags (io.flic.lib, not served by any
 * registry): the groups of button events a FlicBroadcastReceiver can be sent. */
package io.flic.lib;

public final class FlicBroadcastReceiverFlags {

    public static final int NONE = 0;
    public static final int UP_OR_DOWN = 1;
    public static final int CLICK_OR_HOLD = 2;
    public static final int SINGLE_OR_DOUBLE_CLICK = 4;
    public static final int SINGLE_OR_DOUBLE_CLICK_OR_HOLD = 8;
    public static final int REMOVED = 16;
    public static final int ALL = 31;

    private FlicBroadcastReceiverFlags() {
    }
}
