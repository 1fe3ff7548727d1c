/*
 * Builds a suggestion popup around an EditText through the Builder, whose settings are copied once
 * into the constructor. The constructor wires the popup, the presenter's pick listener and the
 * field's text and focus listeners; text edits and focus changes all go through refresh, which
 * alone decides whether the shared popup is shown, resized or dismissed. withPresenter must be
 * called before build, because the constructor asks the presenter for its view at once.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import mobile.alfred.com.alfredmobile.custom.TrickTemplateTag;

/**
 * Shows the suggestions of a TrickTemplateTag in a popup under a text field. Every change of the
 * text is passed to the presenter; the popup is shown while the field has focus and the presenter
 * has suggestions, and is hidden otherwise. A picked suggestion goes to the callback.
 * Built with attachTo(field), the with... settings and build().
 */
public class TagAutocomplete {

    private final EditText source;
    private final TrickTemplateTag presenter;
    private final TagAutocompleteCallback callback;
    private final PopupWindow popup;

    @SuppressWarnings("unchecked")
    private TagAutocomplete(Builder builder) {
        this.source = builder.source;
        this.presenter = builder.presenter;
        this.callback = builder.callback;

        // The popup takes its context from the field, so it belongs to the same window and theme.
        popup = new PopupWindow(source.getContext());
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(presenter.getView());
        // Without a background the popup keeps PopupWindow's own default.
        if (builder.background != null) {
            popup.setBackgroundDrawable(builder.background);
        }
        // setElevation exists only from Lollipop on, so older devices skip the shadow and the
        // elevation setting has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(builder.elevation);
        }
        // the keyboard stays up and keeps typing into the field while the popup is shown
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The popup must not take focus: refresh hides it as soon as the field loses focus.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        // Every close, whether from refresh, a pick or a touch outside, reports false here, while
        // the true report is made only in refresh when the popup first opens.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onPopupVisibilityChanged(false);
                }
            }
        });

        presenter.setOnItemPickedListener(new TrickTemplateTag.OnItemPickedListener() {
            @Override
            public void onItemPicked(Object item) {
                // With no callback, a pick always closes the popup.
                boolean close = true;
                if (callback != null) {
                    close = callback.onItemClicked(source.getText(), item);
                }
                if (close) {
                    popup.dismiss();
                }
            }
        });

        source.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The complete new text is queried once per edit, after the Editable has changed.
                refresh();
            }
        });

        source.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both gaining and losing focus refresh; on loss, hasFocus is false, so an open
                // popup is dismissed.
                refresh();
            }
        });
    }

    public static Builder attachTo(EditText source) {
        return new Builder(source);
    }

    private void refresh() {
        int count = presenter.onQuery(source.getText());
        // A null window token means the field is not attached to a window yet, so there is nothing
        // to anchor the dropdown to.
        if (count > 0 && source.hasFocus() && source.getWindowToken() != null) {
            // A field laid out 480 px wide gives a 480 px popup; before layout its width is 0, so
            // the popup wraps its content instead.
            int width = source.getWidth() > 0 ? source.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (popup.isShowing()) {
                // An open popup is only moved and resized, so no second visibility report is sent.
                popup.update(source, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                popup.setWidth(width);
                popup.showAsDropDown(source);
                if (callback != null) {
                    callback.onPopupVisibilityChanged(true);
                }
            }
        } else if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static class Builder {

        private final EditText source;
        private float elevation;
        private Drawable background;
        private TrickTemplateTag presenter;
        private TagAutocompleteCallback callback;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder withElevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder withBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder withPresenter(TrickTemplateTag<?> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder withCallback(TagAutocompleteCallback<?> callback) {
            this.callback = callback;
            return this;
        }

        public TagAutocomplete build() {
            return new TagAutocomplete(this);
        }
    }
}
