/*
 * Gives text fields the regular face, and for login fields also tells the platform's autofill
 * service which saved credential to offer. Both classes send every constructor into the same
 * setup. The plain class calls TypeFaces.apply directly; the login class does it through init(),
 * which also reads the input type that the superclass constructor has just set from XML.
 */
package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Text fields in the app's font.
 */
public class CustomEditText {

    /** Text field in the regular weight. */
    public static class CustomEditTextRegular extends EditText {

        public CustomEditTextRegular(Context context) {
            super(context);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        public CustomEditTextRegular(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }

        public CustomEditTextRegular(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
        }
    }

    /**
     * Login field (e-mail or password) in the regular weight that offers the system's saved
     * credentials as suggestions: the autofill hint follows the field's input type.
     */
    public static class CustomEditTextRegularWithSuggestionLogin extends EditText {

        public CustomEditTextRegularWithSuggestionLogin(Context context) {
            super(context);
            init();
        }

        public CustomEditTextRegularWithSuggestionLogin(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public CustomEditTextRegularWithSuggestionLogin(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            TypeFaces.apply(this, TypeFaces.REGULAR, Typeface.NORMAL);
            // setAutofillHints and setImportantForAutofill exist only from API 26, so older
            // devices get the face alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Example: android:inputType="textPassword" is TYPE_CLASS_TEXT |
                // TYPE_TEXT_VARIATION_PASSWORD, 0x81; masking with 0xff0 leaves 0x80, the password
                // variation.
                int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
                } else {
                    // Any other input type falls to the e-mail hint, including no input type and
                    // the number-class password. The choice is made once, so a later setInputType
                    // leaves the hint as it was.
                    setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS);
                }
                setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
            }
        }
    }
}
