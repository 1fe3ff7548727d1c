/*
 * Gives text views one of the app's faces. Each nested class calls TypeFaces.apply at the end of
 * every constructor, after the superclass has read any XML attributes. The first argument picks
 * the face constant (REGULAR, BOLD, ITALIC or LIGHT) and the second picks the Typeface style,
 * NORMAL or ITALIC. The classes hold no fields and share no state, so the pairing is fixed per
 * class.
 */
package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextViews in the app's font, one nested class per weight.
 */
public class CustomTextView {

    /** Text in the regular weight. */
    public static class CustomTextViewRegular extends TextView {

        /**
         * Built from code without attrs, this constructor does no text setup beyond the apply
         * call.
         */
        public CustomTextViewRegular(Context context) {
            super(context);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        public CustomTextViewRegular(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        /**
         * defStyleAttr reaches super unchanged, so theme styles are applied before the apply call.
         */
        public CustomTextViewRegular(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }
    }

    /** Text in the bold weight. */
    public static class CustomTextViewBold extends TextView {

        /**
         * Three constructors cover code creation, inflation and themed inflation, and each must
         * end with the same apply call.
         */
        public CustomTextViewBold(Context context) {
            super(context);
            // Here the face is BOLD with NORMAL style, so the weight comes from the face constant
            // alone.
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }

        public CustomTextViewBold(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }

        public CustomTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }
    }

    /** Text in the bold weight, slanted. */
    public static class CustomTextViewBoldItalic extends TextView {

        public CustomTextViewBoldItalic(Context context) {
            super(context);
            // The slant comes from the ITALIC style argument on top of the BOLD face.
            // CustomTextViewItalic does the reverse: it uses an ITALIC face with NORMAL style.
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.ITALIC);
        }

        public CustomTextViewBoldItalic(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.ITALIC);
        }

        public CustomTextViewBoldItalic(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.ITALIC);
        }
    }

    /** Text in the italic face. */
    public static class CustomTextViewItalic extends TextView {

        public CustomTextViewItalic(Context context) {
            super(context);
            // The ITALIC face constant carries the slant and the style stays NORMAL, so no weight
            // is combined with it.
            TypeFaces.apply(this, TypeFaces.ITALIC, Typeface.NORMAL);
        }

        public CustomTextViewItalic(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.ITALIC, Typeface.NORMAL);
        }

        public CustomTextViewItalic(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.ITALIC, Typeface.NORMAL);
        }
    }

    /** Text in the light weight. */
    public static class CustomTextViewLight extends TextView {

        public CustomTextViewLight(Context context) {
            super(context);
            // This uses the LIGHT face with NORMAL style; CustomTextViewLightItalic differs only
            // in the style argument.
            TypeFaces.apply(this, TypeFaces.LIGHT, Typeface.NORMAL);
        }

        public CustomTextViewLight(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.LIGHT, Typeface.NORMAL);
        }

        public CustomTextViewLight(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.LIGHT, Typeface.NORMAL);
        }
    }

    /** Text in the light weight, slanted. */
    public static class CustomTextViewLightItalic extends TextView {

        public CustomTextViewLightItalic(Context context) {
            super(context);
            // This is the same pairing as the bold-italic class: the LIGHT face with the ITALIC
            // style.
            TypeFaces.apply(this, TypeFaces.LIGHT, Typeface.ITALIC);
        }

        public CustomTextViewLightItalic(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.LIGHT, Typeface.ITALIC);
        }

        public CustomTextViewLightItalic(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.LIGHT, Typeface.ITALIC);
        }
    }

    /** Text in the semi-bold weight (drawn with the bold font). */
    public static class CustomTextViewSemiBold extends TextView {

        public CustomTextViewSemiBold(Context context) {
            super(context);
            // The BOLD face and NORMAL style are the same as in CustomTextViewBold, so the two
            // classes render alike and only the class name tells them apart.
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }

        public CustomTextViewSemiBold(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }

        public CustomTextViewSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.BOLD, Typeface.NORMAL);
        }
    }
}
