/*
 * Rebuilds an AccountRequest from a safe parcel. It first validates the object header to learn
 * where the object ends. It then reads field headers in a loop and dispatches on the field id, so
 * fields may arrive in any order. Any field absent from the parcel keeps its default: null, or 0
 * for the version. The untyped createFromParcel and newArray delegate to the typed methods.
 */
package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class AccountRequestCreator implements Parcelable.Creator {
    public AccountRequest readFromParcel(Parcel in) {
        // Returns the end offset of this object within the parcel, and the loop stops there.
        int end = SafeParcelReader.validateObjectHeader(in);
        IBinder serviceBinder = null;
        Scope[] scopes = null;
        Integer extraInt1 = null;
        Integer extraInt2 = null;
        Account account = null;
        int versionCode = 0;
        while (in.dataPosition() < end) {
            // The header packs the field id with its size, and getFieldId extracts the id.
            int attr = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(attr)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(in, attr);
                    break;
                case 2:
                    serviceBinder = SafeParcelReader.readIBinder(in, attr);
                    break;
                case 3:
                    scopes = SafeParcelReader.createTypedArray(in, attr, Scope.CREATOR);
                    break;
                case 4:
                    extraInt1 = SafeParcelReader.readIntegerObject(in, attr);
                    break;
                case 5:
                    extraInt2 = SafeParcelReader.readIntegerObject(in, attr);
                    break;
                case 6:
                    account = SafeParcelReader.createParcelable(in, attr, Account.CREATOR);
                    break;
                default:
                    // Unknown ids are stepped over using their recorded size, so parcels with
                    // extra fields still parse.
                    SafeParcelReader.skipUnknownField(in, attr);
            }
        }
        // Fails if reading did not stop exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new AccountRequest(
                versionCode,
                serviceBinder,
                scopes,
                extraInt1,
                extraInt2,
                account);
    }

    /**
     * The returned array's elements are all null.
     */
    public AccountRequest[] createArray(int size) {
        return new AccountRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return createArray(i);
    }
}
