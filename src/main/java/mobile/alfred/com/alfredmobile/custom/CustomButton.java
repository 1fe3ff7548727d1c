/*
 * Gives buttons one of the app's faces. Each nested class calls TypeFaces.apply at the end of all
 * three of its constructors, with a face constant fixed per class and the NORMAL style in every
 * case. The classes hold no fields and share no state, so choosing a weight means choosing a
 * nested class.
 */
package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Buttons in the app's font, one nested class per weight.
 */
public class CustomButton {

    /** Button label in the bold weight. */
    public static class CustomButtonBold extends Button {

        /**
         * Every constructor must end with the same apply call; a constructor added without it
         * would skip that step on its creation path.
         */
        public CustomButtonBold(Context context) {
            super(context);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }

        public CustomButtonBold(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }

        /**
         * defStyleAttr goes to super unchanged, so a theme style is applied first and the apply
         * call still runs last.
         */
        public CustomButtonBold(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }
    }

    /** Button label in the regular weight. */
    public static class CustomButtonRegular extends Button {

        public CustomButtonRegular(Context context) {
            super(context);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        public CustomButtonRegular(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        public CustomButtonRegular(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }
    }

    /** Button label in the semi-bold weight (drawn with the bold font). */
    public static class CustomButtonSemiBold extends Button {

        public CustomButtonSemiBold(Context context) {
            super(context);
            // This uses the same face constant as CustomButtonBold, so the two classes render
            // alike until this argument changes.
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }

        public CustomButtonSemiBold(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }

        public CustomButtonSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }
    }
}
