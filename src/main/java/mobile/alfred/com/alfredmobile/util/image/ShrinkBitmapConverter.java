package mobile.alfred.com.alfredmobile.util.image;

import android.content.Context;

/**
 * Converter for shrinking pictures before upload, bound to the context whose cache the picture
 * is written to. Its only caller, PhotoUploadTask, builds one and then crops and scales the photo
 * itself, so the converter holds its context and nothing more.
 */
public class ShrinkBitmapConverter {

    private final Context context;

    public ShrinkBitmapConverter(Context context) {
        this.context = context;
    }
}
