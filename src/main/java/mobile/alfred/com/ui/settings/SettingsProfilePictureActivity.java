/*
 * Shows the user's current profile picture and lets them choose a new one. The upload button
 * starts SimpleTransparentActivity for result with request code 0 and an ispicture extra. On a
 * successful return, the chosen file path is read from the ProfilePicture shared preferences,
 * decoded, rotated using its EXIF data and shown center-cropped. The application's container is
 * then flagged that the picture changed. The pickingPicture flag blocks back navigation while the
 * picker is open, and storage permission is requested when the screen is created.
 */
package mobile.alfred.com.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.alfredmobile.util.image.ExifUtil;
import mobile.alfred.com.ui.SimpleTransparentActivity;

import unnamed.User;

public class SettingsProfilePictureActivity extends AppCompatActivity{

    private CustomButtonSemiBold uploadButton;
    private String picturePath;
    private Bitmap bitmap;
    private SettingsProfilePictureActivity activity;
    private ImageView updatedImageView;
    private String userId;
    private ImageView profileImageView;
    private Container container;
    private User user;

    /**
     * True from the upload click until onActivityResult runs; onBackPressed ignores presses while
     * it is set.
     */
    private boolean pickingPicture = false;

    /**
     * Static so that requestStoragePermission, which is also static, can use it for any activity
     * passed in.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_settings);

        setupActionBar();
        uploadButton = (CustomButtonSemiBold) findViewById(R.id.uploadBtn);
        activity = this;
        container = ((GideonApplication)activity.getApplication()).getContainer();
        user = container.getUser();
        String imageUrl = user.getImageUrl();
        profileImageView = (ImageView) findViewById(R.id.profileImageView);

        //Ask for storage permission if it has not been granted yet
        requestStoragePermission(activity);

        // A null or empty URL leaves the image view unchanged; otherwise Picasso loads the URL
        // asynchronously and applies RoundedTransformation(5, 0).
        if(imageUrl !=null && !imageUrl.equals("")) {
            Picasso.with(activity).load(imageUrl).transform(new RoundedTransformation(5, 0)).into(profileImageView);
        }

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingPicture = true;
                final Intent intent = new Intent(SettingsProfilePictureActivity.this, SimpleTransparentActivity.class);
                intent.putExtra("ispicture", true);
                startActivityForResult(intent,0);
            }
        });
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        android.support.v7.app.ActionBar mActionBar = getSupportActionBar();
        View cView = mActionBar.getCustomView();
        ImageView backBtn = (ImageView )cView.findViewById(R.id.back);
        CustomTextViewSemiBold title = (CustomTextViewSemiBold )cView.findViewById(android.support.v4.R.id.title);
        title.setText(R.string.change_picture);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns the largest centered square of b: the shorter side sets the square's size, and the
     * offset along the longer side is half the difference, e.g. 400x300 gives cropW = 50 and cropH
     * = -50 clamped to 0, so a 300x300 region starts at x = 50; for a tall image newHeight reduces
     * to h - (h - w) = w.
     */
    public static Bitmap centerCrop(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();

        int newSize = (h > w) ?  w : h;
        int newHeight = (h > w) ? h - (h  - w)  : h ;
        int cropW = (w - h) / 2;
        int cropH = (h - w) / 2;
        cropW = (cropW < 0) ? 0: cropW;
        cropH = (cropH < 0) ? 0: cropH;
        Bitmap cropImg = Bitmap.createBitmap(b,cropW, cropH, newSize, newHeight);
        return cropImg;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so back navigation works again whatever the outcome.
        pickingPicture = false;
        Log.d("SONO IN onActivityResult", "requestCode: "+requestCode+" resultCode: "+resultCode+" data "+data);
        if(resultCode == Activity.RESULT_OK) {
            boolean back_clicked = false;

            // A RESULT_OK carrying back_clicked true is silently ignored: no picture change and no
            // error dialog.
            if(data != null)
                back_clicked = data.getBooleanExtra("back_clicked", false);
            Log.d("back_clicked",""+back_clicked);

            if(!back_clicked && requestCode == 0)
            {
                SharedPreferences sharedPreferences = getSharedPreferences("ProfilePicture", android.content.Context.MODE_PRIVATE);
                // The picked path arrives through shared preferences, not the result intent; a
                // missing key yields "", which is treated as a failure.
                picturePath = sharedPreferences.getString("path","");
                if(!picturePath.equalsIgnoreCase("")) {
                    // Clearing the preference after reading keeps a stale path from being reused
                    // by a later result.
                    sharedPreferences.edit().clear().commit();
                    bitmap = BitmapFactory.decodeFile(picturePath);
                    updatedImageView = (ImageView) findViewById(R.id.profileImageView);
                    // Rotation is applied to the full decoded bitmap before cropping, so the crop
                    // works on the rotated image.
                    bitmap = ExifUtil.rotateBitmap(picturePath, bitmap);
                    Container container = ((GideonApplication) activity.getApplication()).getContainer();
                    userId = container.getUser().getId();
                    updatedImageView.setImageBitmap(centerCrop(bitmap));
                    bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
                    // Marks the container so other code reading this flag can tell the picture was
                    // replaced.
                    container.setProfilePictureChanged(true);
                    CharSequence text = getResources().getString(R.string.picture_updated_successfully);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(activity, text, duration);
                    toast.show();
                }
                else{
                    showErrorDialog();
                }
            }
        }
        else
        {
            // Any non-OK result, including a cancelled picker, shows the error dialog whatever the
            // request code.
            showErrorDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showErrorDialog() {
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.error))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(getResources().getString(R.string.error_updating_picture))
                .positiveText(getResources().getString(R.string.ok))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .show();
    }


    @Override
    public void onBackPressed() {
        // While the picker is open the press is ignored; otherwise the screen closes with no exit
        // animation.
        if(!pickingPicture) {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static void requestStoragePermission(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write permission is checked; if it is missing, both permissions are requested with
        // request code 1, and the answer arrives asynchronously, so onCreate carries on without
        // waiting for it.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    storagePermissions,
                    1
            );
        }
    }
}
