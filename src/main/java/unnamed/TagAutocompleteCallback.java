package unnamed;

import android.text.Editable;

/**
 * Told by TagAutocomplete when its suggestion popup opens or closes and when a suggestion is
 * picked.
 */
public interface TagAutocompleteCallback<T> {

    /**
     * Called with the field's text and the item picked. Returning true closes the popup.
     */
    boolean onItemClicked(Editable editable, T item);

    /**
     * Called with true when the popup opens and with false when it closes.
     */
    void onPopupVisibilityChanged(boolean shown);
}
