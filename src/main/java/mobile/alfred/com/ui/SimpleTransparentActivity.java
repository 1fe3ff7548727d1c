package mobile.alfred.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.net.URI;
import java.net.URISyntaxException;

import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.PhotoUploadTask;
import unnamed.UpdateUserPasswordTask;

/**
 * A see-through screen with a spinner that does one account change for the screen that started it
 * and finishes with the outcome as its result:
 * - with "ispicture": the user picks a picture from the gallery; its file path is left in the
 *   "ProfilePicture" preferences under "path", uploaded with PhotoUploadTask and saved on the user.
 *   Leaving the gallery without a choice returns RESULT_OK with "back_clicked" set.
 * - with "psw" and "newpsw": the password is changed with UpdateUserPasswordTask.
 * The tasks set RESULT_OK or RESULT_CANCELED and finish this screen. Back is ignored while a task
 * runs.
 */
public class SimpleTransparentActivity extends Activity {

    private static final String TAG = "SimpleTransparentActivity";
    private static final int PICK_PICTURE = 0;

    private boolean working = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.TRANSPARENT);
        ProgressBar spinner = new ProgressBar(this);
        spinner.setIndeterminate(true);
        root.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        if (savedInstanceState != null) {
            // the picker or the task was already started before a re-creation
            return;
        }

        Intent intent = getIntent();
        if (intent.getBooleanExtra("ispicture", false)) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, PICK_PICTURE);
        } else if (intent.getStringExtra("psw") != null && intent.getStringExtra("newpsw") != null) {
            working = true;
            String newPassword = intent.getStringExtra("newpsw");
            new UpdateUserPasswordTask(this, intent.getStringExtra("psw"), newPassword, newPassword).execute();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PICTURE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            Intent back = new Intent();
            back.putExtra("back_clicked", true);
            setResult(RESULT_OK, back);
            finish();
            return;
        }

        Uri picture = data.getData();
        String path = pathOf(picture);
        Log.d(TAG, "picked " + picture + " at " + path);
        if (path == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        SharedPreferences preferences = getSharedPreferences("ProfilePicture", MODE_PRIVATE);
        preferences.edit().putString("path", path).commit();

        URI target;
        try {
            target = new URI(picture.toString());
        } catch (URISyntaxException e) {
            target = null;
        }
        working = true;
        new PhotoUploadTask(this, path, target).execute();
    }

    /**
     * The file behind a gallery result: the path of a file:// URI, or the DATA column of a content
     * URI. Null when neither gives one.
     */
    private String pathOf(Uri picture) {
        if ("file".equalsIgnoreCase(picture.getScheme())) {
            return picture.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "no path for " + picture + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (!working) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
