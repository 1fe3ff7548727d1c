/*
 * Gives radio buttons the regular face by calling TypeFaces.apply with the NORMAL style at the end
 * of each of the three constructors.
 */
package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio buttons in the app's font.
 */
public class CutomRadioButton {

    /** Radio button label in the regular weight. */
    public static class CustomRadioButtonRegular extends RadioButton {

        public CustomRadioButtonRegular(Context context) {
            super(context);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        public CustomRadioButtonRegular(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        /**
         * On the themed inflation path, defStyleAttr reaches super unchanged and the apply call
         * still runs last.
         */
        public CustomRadioButtonRegular(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }
    }
}
