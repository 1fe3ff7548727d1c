package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import mobile.alfred.com.alfredmobile.util.Log;

/**
 * Loads the app's fonts from the assets once and hands out the cached Typeface afterwards.
 * The custom text views (CustomTextView, CustomButton, CustomEditText, ...) set their font
 * through it, one asset per weight.
 */
public class TypeFaces {

    static final String REGULAR = "opensans-regular.ttf";
    static final String BOLD = "opensans-bold.ttf";
    static final String ITALIC = "opensans-italic.ttf";
    static final String LIGHT = "opensans-light.ttf";

    // Typefaces loaded so far, keyed by asset path
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Returns the typeface stored in the assets under assetPath, creating it on the first call.
     * A font that cannot be loaded is logged and null is returned, which a TextView takes as
     * its default font.
     */
    public static Typeface getTypeFace(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    Log.e("TypeFaces", "Could not load font " + assetPath, e);
                }
            }
            return typeface;
        }
    }

    /**
     * Sets the font stored under assetPath on the view. The style the layout gave the view
     * (android:textStyle) is kept and extraStyle is added to it; a style the font itself lacks
     * is drawn synthetically by the TextView.
     */
    static void apply(TextView view, String assetPath, int extraStyle) {
        Typeface current = view.getTypeface();
        int style = (current != null ? current.getStyle() : Typeface.NORMAL) | extraStyle;
        Typeface typeface = getTypeFace(view.getContext(), assetPath);
        if (typeface != null) {
            view.setTypeface(typeface, style);
        }
    }
}
