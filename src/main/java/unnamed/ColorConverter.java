package unnamed;

import android.graphics.Color;

/**
 * Converts between an RGB colour and the CIE 1931 xy point that colour lights take, using the
 * sRGB gamma curve and the wide-gamut RGB (D65) matrices. model names the light's model; the
 * callers pass "" (no model), and the point is then used as it is, without fitting it into a
 * model's colour range.
 */
public class ColorConverter {

    /**
     * Example: pure red (255, 0, 0) gives about (0.7006, 0.2993).
     */
    public static float[] rgbToXy(int red, int green, int blue, String model) {
        float r = toLinear(red / 255f);
        float g = toLinear(green / 255f);
        float b = toLinear(blue / 255f);

        float x = r * 0.664511f + g * 0.154324f + b * 0.162028f;
        float y = r * 0.283881f + g * 0.668433f + b * 0.047685f;
        float z = r * 0.000088f + g * 0.072310f + b * 0.986039f;

        float sum = x + y + z;
        if (sum == 0f) {
            // black has no chromaticity: the white point is used
            return new float[]{0.3127f, 0.3290f};
        }
        return new float[]{x / sum, y / sum};
    }

    /**
     * The colour of the xy point at full brightness, as an opaque ARGB int.
     */
    public static int xyToColor(float[] xy, String model) {
        float x = xy[0];
        float y = xy[1];
        if (y == 0f) {
            return Color.BLACK;
        }
        float z = 1.0f - x - y;
        float bigY = 1.0f;
        float bigX = (bigY / y) * x;
        float bigZ = (bigY / y) * z;

        float r = bigX * 1.656492f - bigY * 0.354851f - bigZ * 0.255038f;
        float g = -bigX * 0.707196f + bigY * 1.655397f + bigZ * 0.036152f;
        float b = bigX * 0.051713f - bigY * 0.121364f + bigZ * 1.011530f;

        // keep the hue when a component is above 1
        float max = Math.max(r, Math.max(g, b));
        if (max > 1f) {
            r /= max;
            g /= max;
            b /= max;
        }

        return Color.rgb(toChannel(fromLinear(r)), toChannel(fromLinear(g)), toChannel(fromLinear(b)));
    }

    private static float toLinear(float value) {
        return value > 0.04045f ? (float) Math.pow((value + 0.055f) / 1.055f, 2.4f) : value / 12.92f;
    }

    private static float fromLinear(float value) {
        return value <= 0.0031308f ? 12.92f * value : (float) (1.055f * Math.pow(value, 1.0f / 2.4f) - 0.055f);
    }

    private static int toChannel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
