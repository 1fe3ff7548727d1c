package unnamed;

import com.firebase.client.FirebaseError;

/**
 * Receives the data at a location each time it changes, or the error that ended the listening.
 */
public interface ValueEventListener {

    void onDataChange(ErrorInfo snapshot);

    void onCancelled(FirebaseError error);
}
