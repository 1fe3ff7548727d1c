/* Stand-in for Android-Bootstrap's BootstrapText (no registry serves it; the code imports it under this
   package): text built from plain parts and icon glyphs, each glyph drawn in its icon font. */
package info.hoang8f.android.segmented.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import unnamed.FontIcon;
import unnamed.FontIconSpan;

public class BootstrapText extends SpannableStringBuilder {

    private BootstrapText(CharSequence text) {
        super(text);
    }

    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private final Context context;
        private final boolean editMode;

        public Builder(Context context, boolean editMode) {
            this.context = context.getApplicationContext();
            this.editMode = editMode;
        }

        public Builder addText(CharSequence part) {
            text.append(part);
            return this;
        }

        /** Appends the glyph the font maps to the key, drawn in that font; "?" in edit mode. */
        public Builder addIcon(CharSequence iconKey, FontIcon font) {
            if (editMode) {
                text.append("?");
            } else {
                int start = text.length();
                text.append(font.getIcon(iconKey));
                text.setSpan(new FontIconSpan(context, font), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return this;
        }

        public BootstrapText build() {
            return new BootstrapText(text);
        }
    }
}
