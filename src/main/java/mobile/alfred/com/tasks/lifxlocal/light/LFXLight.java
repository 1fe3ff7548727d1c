package mobile.alfred.com.tasks.lifxlocal.light;

import mobile.alfred.com.tasks.lifxlocal.entities.LFXHSBKColor;
import mobile.alfred.com.tasks.lifxlocal.entities.LFXTypes;

/**
 * One LIFX bulb on the LAN. It holds the colour the bulb last reported (or was last given) and
 * turns setColor and setPowerState into Light SetColor and SetPower messages, which its
 * network context sends to the bulb in the background.
 */
public class LFXLight {

    /**
     * Message types of the LIFX LAN protocol used by a light.
     */
    public static final int SET_COLOR = 102;
    public static final int SET_POWER = 117;

    /**
     * Sends a message of the given type and payload to a light; implemented by the network context.
     */
    public interface Sender {
        void send(LFXLight light, int type, byte[] payload);
    }

    private final String deviceID;
    private final Sender sender;
    private volatile LFXHSBKColor color = LFXHSBKColor.getColor(0f, 0f, 1f, 3500);

    public LFXLight(String deviceID, Sender sender) {
        this.deviceID = deviceID;
        this.sender = sender;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public LFXHSBKColor getColor() {
        return color;
    }

    /**
     * Sends the colour with no transition time and keeps it as the light's colour.
     */
    public void setColor(LFXHSBKColor color) {
        this.color = color;
        byte[] payload = new byte[13];
        payload[0] = 0; // reserved
        putHsbk(payload, 1, color);
        putUint32(payload, 9, 0); // duration in ms
        sender.send(this, SET_COLOR, payload);
    }

    public void setPowerState(LFXTypes.LFXPowerState powerState) {
        byte[] payload = new byte[6];
        putUint16(payload, 0, powerState == LFXTypes.LFXPowerState.ON ? 65535 : 0);
        putUint32(payload, 2, 0);
        sender.send(this, SET_POWER, payload);
    }

    /**
     * Applies the colour of a Light State message as the bulb reports it.
     */
    public void updateColor(LFXHSBKColor color) {
        this.color = color;
    }

    /**
     * hue, saturation and brightness scaled to 0-65535, kelvin clamped to the bulbs' 2500-9000,
     * all little-endian.
     */
    private static void putHsbk(byte[] buffer, int offset, LFXHSBKColor color) {
        putUint16(buffer, offset, Math.round(color.getHue() / 360f * 65535f) % 65536);
        putUint16(buffer, offset + 2, Math.round(color.getSaturation() * 65535f));
        putUint16(buffer, offset + 4, Math.round(color.getBrightness() * 65535f));
        putUint16(buffer, offset + 6, Math.max(2500, Math.min(9000, color.getKelvin())));
    }

    private static void putUint16(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value & 0xff);
        buffer[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    private static void putUint32(byte[] buffer, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
        }
    }

    @Override
    public String toString() {
        return "LFXLight{" + deviceID + " " + color + "}";
    }
}
