/*
 * Parcelable holding a version code, a binder, scopes, two nullable Integers and an Account. It is
 * written as a safe parcel whose fields are tagged with ids 1 to 6. AccountRequestCreator, reached
 * through CREATOR, reads those same ids back. The package-private constructor is how that creator
 * rebuilds an instance.
 */
package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable request carrying scopes and an {@link android.accounts.Account}.
 */
public class AccountRequest extends AbstractSafeParcelable {

    /**
     * Android uses this to rebuild instances from a Parcel, so its ids must stay in step with
     * writeToParcel.
     */
    public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
    private final int versionCode;
    /**
     * The scopes to be requested.
     */
    private final Scope[] scopes;
    /**
     * May be null; when the reader finds no field 4 or 5 in the parcel, the value stays null.
     */
    private Integer extraInt1;
    private Integer extraInt2;
    @Deprecated
    private final IBinder serviceBinder;
    /**
     * Not final, unlike versionCode, serviceBinder and scopes.
     */
    private Account account;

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
        // finishObjectHeader record the total length.
        int start = SafeParcelWriter.beginObjectHeader(out);
        // Each field keeps its id even if others are added, so that readers can skip ids they do
        // not know.
        SafeParcelWriter.writeInt(out, 1, versionCode);
        SafeParcelWriter.writeIBinder(out, 2, serviceBinder, false);
        SafeParcelWriter.writeTypedArray(out, 3, scopes, flags, false);
        SafeParcelWriter.writeIntegerObject(out, 4, extraInt1, false);
        SafeParcelWriter.writeIntegerObject(out, 5, extraInt2, false);
        SafeParcelWriter.writeParcelable(out, 6, account, flags, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
