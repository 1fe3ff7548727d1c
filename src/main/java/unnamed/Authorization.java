/*
 * Holds one authorization string that toString returns and that is written to and read from a
 * Parcel as a single string, while subclasses supply getToken and getUrl.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.braintreepayments.api.exceptions.InvalidArgumentException;

public abstract class Authorization implements Parcelable {

    private final String value;

    public Authorization(String value) {
        this.value = value;
    }

    public abstract String getToken();

    public abstract String getUrl();

    /**
     * A string that passes the key check becomes Braintree's TokenizationKey; any other, null
     * included, becomes its ClientToken.
     */
    public static com.braintreepayments.api.models.Authorization create(@Nullable String authorizationString)
            throws InvalidArgumentException {
        return com.braintreepayments.api.models.Authorization.fromString(authorizationString);
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * True only for a non-empty string of three underscore-separated parts of letters and digits,
     * where the last part may also hold underscores; for example "a1_b2_c_3" matches, while
     * "a1_b2" does not.
     */
    public static boolean isTokenizationKey(String authorizationString) {
        return !TextUtils.isEmpty(authorizationString) &&
                authorizationString.matches("^[a-zA-Z0-9]+_[a-zA-Z0-9]+_[a-zA-Z0-9_]+$");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString (this.value);
    }

    /**
     * Reads the one string that writeToParcel writes, so the two must stay in step.
     */
    public Authorization(Parcel in) {
        this.value = in.readString ();
    }
}
