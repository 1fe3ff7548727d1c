package mobile.alfred.com.tasks.lifxlocal.light;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lights a network context has heard from, keyed by device id: the light's MAC address as 12
 * upper-case hex digits, e.g. "D073D5012345".
 */
public class LFXLightCollection {

    private final Map<String, LFXLight> lights = new LinkedHashMap<>();

    /**
     * Null until the light has answered on the LAN.
     */
    public LFXLight getLightWithDeviceID(String deviceID) {
        if (deviceID == null) {
            return null;
        }
        synchronized (lights) {
            return lights.get(deviceID.trim().toUpperCase());
        }
    }

    /**
     * The light with this id, created and added the first time the id is seen.
     */
    public LFXLight lightFor(String deviceID, LFXLight.Sender sender) {
        synchronized (lights) {
            LFXLight light = lights.get(deviceID);
            if (light == null) {
                light = new LFXLight(deviceID, sender);
                lights.put(deviceID, light);
            }
            return light;
        }
    }

    public void clear() {
        synchronized (lights) {
            lights.clear();
        }
    }
}
