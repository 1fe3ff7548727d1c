package mobile.alfred.com.tasks.lifxlocal.entities;

/**
 * A LIFX colour: hue in degrees (0-360), saturation and brightness as fractions (0-1) and the
 * white point in kelvin. On the wire each of hue, saturation and brightness is scaled to 0-65535.
 */
public class LFXHSBKColor {

    private final float hue;
    private final float saturation;
    private final float brightness;
    private final int kelvin;

    private LFXHSBKColor(float hue, float saturation, float brightness, int kelvin) {
        this.hue = hue;
        this.saturation = saturation;
        this.brightness = brightness;
        this.kelvin = kelvin;
    }

    /**
     * Values outside their range are clamped: hue to 0-360, saturation and brightness to 0-1.
     */
    public static LFXHSBKColor getColor(float hue, float saturation, float brightness, int kelvin) {
        return new LFXHSBKColor(clamp(hue, 0f, 360f), clamp(saturation, 0f, 1f), clamp(brightness, 0f, 1f), kelvin);
    }

    public float getHue() {
        return hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getBrightness() {
        return brightness;
    }

    public int getKelvin() {
        return kelvin;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return "LFXHSBKColor{h=" + hue + ", s=" + saturation + ", b=" + brightness + ", k=" + kelvin + "}";
    }
}
