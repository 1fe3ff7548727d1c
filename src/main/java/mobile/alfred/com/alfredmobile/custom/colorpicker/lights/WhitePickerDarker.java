package mobile.alfred.com.alfredmobile.custom.colorpicker.lights;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The white ring drawn dimmed, shown in place of WhitePicker while the light is off.
 */
public class WhitePickerDarker extends WhitePicker {

    public WhitePickerDarker(Context context) {
        super(context);
    }

    public WhitePickerDarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhitePickerDarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int shade(int color) {
        return Shades.darker(color);
    }
}
