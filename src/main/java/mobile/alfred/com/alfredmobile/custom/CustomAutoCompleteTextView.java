/*
 * Gives an auto-complete field the regular face by calling TypeFaces.apply at the end of each of
 * its three constructors, so the call runs however the view is created.
 */
package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete text fields in the app's font.
 */
public class CustomAutoCompleteTextView {

    /** Auto-complete field in the regular weight. */
    public static class CustomAutoCompleteTextViewRegular extends AutoCompleteTextView {

        public CustomAutoCompleteTextViewRegular(Context context) {
            super(context);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        public CustomAutoCompleteTextViewRegular(Context context, AttributeSet attrs) {
            // Layout inflation uses this constructor; the apply call runs only after super has
            // read the XML attributes.
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        public CustomAutoCompleteTextViewRegular(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }
    }
}
