/*
 * Styles text with the typeface of a FontIcon, which FontManager loads from the font path and
 * caches. The path is also passed to TypefaceSpan as its family name.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FontIconSpan extends TypefaceSpan {
    private final Context appContext;
    private final FontIcon icon;

    public FontIconSpan(Context context, FontIcon icon) {
        super(icon.getFontPath().toString());
        // Keeps the application context so the span does not hold an Activity.
        this.appContext = context.getApplicationContext();
        this.icon = icon;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setTypeface(FontManager.loadTypeface(appContext, icon));
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        paint.setTypeface(FontManager.loadTypeface(appContext, icon));
    }
}
