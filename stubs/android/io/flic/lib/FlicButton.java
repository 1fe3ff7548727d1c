/* Stand-in for the Flic library's FlicButton (io.flic.lib, not served by any registry): one Flic
 * button known to the Flic app, by its id, and which of its events are broadcast to this app. */
package io.flic.lib;

public class FlicButton {

    private final String buttonId;
    private int broadcastFlags;

    FlicButton(String buttonId, int broadcastFlags) {
        this.buttonId = buttonId;
        this.broadcastFlags = broadcastFlags;
    }

    public String getButtonId() {
        return buttonId;
    }

    /** Which events (FlicBroadcastReceiverFlags) the app's FlicBroadcastReceiver is sent. */
    public void registerListenForBroadcast(int flags) {
        this.broadcastFlags = flags;
        FlicManager.saveFlags(buttonId, flags);
    }

    public int getBroadcastFlags() {
        return broadcastFlags;
    }
}
