package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

/**
 * Parcelable request carrying scopes and an {@link android.accounts.Account}.
 */
public class AccountRequest extends SafeParcelBase {

    /**
     * Parcelable needs CREATOR to rebuild instances. It reads the field ids written below.
     */
    public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
    private final int versionCode;
    /**
     * The scopes to be requested.
     */
    private final Scope[] scopes;
    private Integer extraInt1;
    private Integer extraInt2;
    @Deprecated
    private final IBinder serviceBinder;
    private Account account;

    /**
     * Package-private. Only code in this package, such as AccountRequestCreator, builds instances.
     */
    AccountRequest(
            int versionCode,
            IBinder serviceBinder,
            Scope[] scopes,
            Integer extraInt1,
            Integer extraInt2,
            Account account) {
        this.versionCode = versionCode;
        this.serviceBinder = serviceBinder;
        this.scopes = scopes;
        this.extraInt1 = extraInt1;
        this.extraInt2 = extraInt2;
        this.account = account;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The ids 1 to 6 must match the cases in AccountRequestCreator. The start position lets
        // finishHeader record the total length.
        int start = ParcelWriter.beginHeader(out);
        ParcelWriter.writeInt(out, 1, versionCode);
        ParcelWriter.writeBinder(out, 2, serviceBinder, false);
        ParcelWriter.writeTypedArray(out, 3, scopes, flags, false);
        ParcelWriter.writeInteger(out, 4, extraInt1, false);
        ParcelWriter.writeInteger(out, 5, extraInt2, false);
        ParcelWriter.writeParcelable(out, 6, account, flags, false);
        ParcelWriter.finishHeader(out, start);
    }
}
