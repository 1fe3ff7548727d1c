package mobile.alfred.com.alfredmobile.custom.colorpicker.lights;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Hue ring for coloured lights. The ring runs through the hues counter-clockwise from red at
 * three o'clock; with an SVBar added, the bar sets the saturation and brightness of the hue.
 * Moving the pointer or the bar reports the colour and the pointer's angle.
 */
public class ColorPicker extends RingPicker {

    /** Receives the chosen colour and the pointer's angle in radians. */
    public interface OnColorChangedListener {
        void onColorChanged(int color, float position);
    }

    private static final int[] HUE_COLORS = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
            Color.GREEN, Color.YELLOW, Color.RED};

    private float saturation = 1f;
    private float value = 1f;
    private SVBar svBar;
    private OnColorChangedListener listener;

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Lets the bar set the saturation and brightness of the colour. */
    public void addSVBar(SVBar bar) {
        svBar = bar;
        bar.setColorPicker(this);
        bar.setHue(hue());
        bar.setSaturationValue(saturation, value);
    }

    /** Hue shown at the angle: it grows counter-clockwise, 0 (red) at three o'clock. */
    private static float hueAt(float angle) {
        float hue = (float) (-Math.toDegrees(angle)) % 360f;
        return hue < 0 ? hue + 360f : hue;
    }

    float hue() {
        return hueAt(mAngle);
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue(), saturation, value});
    }

    /** Moves the pointer (and the bar) to the colour, which is also kept as the previous one. */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mAngle = normalizeAngle(-Math.toRadians(hsv[0]));
        saturation = hsv[1];
        value = hsv[2];
        if (svBar != null) {
            svBar.setHue(hsv[0]);
            svBar.setSaturationValue(saturation, value);
        }
        keepAsOldColor();
        invalidate();
    }

    /** The bar moved to the given saturation and brightness. */
    void onSVChanged(float saturation, float value) {
        this.saturation = saturation;
        this.value = value;
        invalidate();
        notifyListener();
    }

    @Override
    int[] ringColors() {
        return HUE_COLORS;
    }

    @Override
    int colorAtAngle(float angle) {
        return Color.HSVToColor(new float[]{hueAt(angle), 1f, 1f});
    }

    @Override
    int currentColor() {
        return getColor();
    }

    @Override
    void onPointerMoved() {
        if (svBar != null) {
            svBar.setHue(hue());
        }
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onColorChanged(getColor(), mAngle);
        }
    }
}
