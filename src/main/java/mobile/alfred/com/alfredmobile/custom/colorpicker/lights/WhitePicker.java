package mobile.alfred.com.alfredmobile.custom.colorpicker.lights;

import android.content.Context;
import android.util.AttributeSet;

/**
 * White (colour temperature) ring. Going clockwise from three o'clock it runs from the warmest
 * white, through neutral white at nine o'clock, to the coolest white just above three o'clock.
 * The pointer's angle is the position LightsUtils turns into kelvin: from 0 to PI in the warm
 * (lower) half, from 0 to -PI in the cool (upper) half.
 */
public class WhitePicker extends RingPicker {

    /** Receives the white under the pointer and the pointer's angle in radians. */
    public interface OnColorChangedListener {
        void onColorChanged(int color, float position);
    }

    private static final int[] WHITE_COLORS = {0xFFFFA24A, 0xFFFFFFFF, 0xFFB9D0FF};

    private OnColorChangedListener listener;

    public WhitePicker(Context context) {
        super(context);
    }

    public WhitePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhitePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Moves the pointer to the position (an angle in radians), kept as the previous colour. */
    public void setColor(double position) {
        mAngle = normalizeAngle(position);
        keepAsOldColor();
        invalidate();
    }

    @Override
    int[] ringColors() {
        return WHITE_COLORS;
    }

    @Override
    int colorAtAngle(float angle) {
        return colorAlong(WHITE_COLORS, fractionOf(angle));
    }

    @Override
    int currentColor() {
        return colorAtAngle(mAngle);
    }

    @Override
    void onPointerMoved() {
        if (listener != null) {
            listener.onColorChanged(currentColor(), mAngle);
        }
    }
}
