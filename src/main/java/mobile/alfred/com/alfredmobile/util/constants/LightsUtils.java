package mobile.alfred.com.alfredmobile.util.constants;

public class LightsUtils {

    public static final String COLOR_XY = "xy";
    public static final String COLOR_XY_NO_KELVIN = "xy_no_kelvin";
    public static final String COLOR_HSB = "hsb";
    public static final String COLOR_HS_NO_KELVIN = "hs_no_kelvin";
    public static final String WHITE = "white";

    public static final String KELVIN_ONLY = "color_temperature";

    public LightsUtils() {
        super();
    }

    /**
     * Converts a kelvin value to a seekbar position, scaled by 3 between the
     * chosen end and the middle kelvin.
     *
     * @param minimumKelvin        minimum kelvin
     * @param maximumKelvin        maximum kelvin
     * @param absoluteMiddleKelvin kelvin value to convert
     * @param percentage           true to measure from the minimum, false to
     *                             measure from the maximum
     * @return the position on the seekbar
     */
    public static double fromKelvinToPosition(int minimumKelvin, int maximumKelvin, int absoluteMiddleKelvin, boolean percentage) {
        // Worked example with min 2000 and max 6000, so middle 4000. With the flag true, 3000 maps
        // to 1.5 and 4000 maps to 3. With the flag false, 5000 maps to -1.5 and 4000 maps to -3.
        // If min equals max, the result is NaN or infinite.
        int middleKelvin = (minimumKelvin + maximumKelvin) / 2;

        if (percentage) {
            return ((absoluteMiddleKelvin - minimumKelvin) * 3) / (double) (middleKelvin - minimumKelvin);
        } else {
            return ((absoluteMiddleKelvin - maximumKelvin) * -3) / (double) (middleKelvin - maximumKelvin);
        }
    }

    /**
     * Inverse of fromKelvinToPosition, truncated to int. With the range above, position 1.5 gives
     * 3000 when the flag is true, and position -1.5 gives 5000 when the flag is false.
     */
    public static int fromPositionToKelvin(int minimumKelvin, int maximumKelvin, float percentagePosition, boolean percentage) {
        int middleKelvin = (minimumKelvin + maximumKelvin) / 2;
        if (percentage) {
            return (int) ((3 * minimumKelvin + (percentagePosition * (middleKelvin - minimumKelvin))) / 3.0);
        } else {
            return (int) ((-3 * maximumKelvin + (percentagePosition * (middleKelvin - maximumKelvin))) / -3.0);
        }
    }

    /**
     * Hue in degrees. Greys give 0. For example, (0,0,255) gives 240 and (255,0,128) gives 330.
     * Rounding can return 360 as well as 0.
     */
    public static int getHue(int r, int g, int b) {
        float min = Math.min(Math.min(r, g), b);
        float max = Math.max(Math.max(r, g), b);
        float c = max - min;
        float hue = (c == 0) ? 0 : (max == r) ? ((g - b) / c) : ((max == g) ? ((b - r) / c + 2f) : ((r - g) / c + 4f));
        hue *= 60;
        hue = (hue < 0) ? hue + 360 : hue;
        return Math.round(hue);
    }
}
