package mobile.alfred.com.alfredmobile.custom.colorpicker.lights;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hue ring drawn dimmed, shown in place of ColorPicker while the light is off.
 */
public class ColorPickerDarker extends ColorPicker {

    public ColorPickerDarker(Context context) {
        super(context);
    }

    public ColorPickerDarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerDarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int shade(int color) {
        return Shades.darker(color);
    }
}
