package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

/**
 * Factory class to create the appropriate {@link ApiException} from a {@link Status}.
 */
public class ApiExceptionFactory {

    /** Creates a specific {@link ApiException} from the given {@link Status}. */
    @NonNull
    public static ApiException fromStatus(@NonNull Status status) {
        // A status with a resolution yields ResolvableApiException, whose holder can start that
        // resolution. Every other status becomes a plain ApiException.
        return status.hasResolution()
                ? new ResolvableApiException(status) : new ApiException(status);
    }
}
