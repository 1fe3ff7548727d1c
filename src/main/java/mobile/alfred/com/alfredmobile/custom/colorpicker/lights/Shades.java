package mobile.alfred.com.alfredmobile.custom.colorpicker.lights;

import android.graphics.Color;

/** Dimming shared by the darker pickers. */
final class Shades {

    private Shades() {
    }

    /** The colour at half its brightness. */
    static int darker(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
    }
}
