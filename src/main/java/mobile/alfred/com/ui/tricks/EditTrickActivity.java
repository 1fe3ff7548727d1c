/*
 * Screen for editing the name, description and image of the trick held as the application's
 * selected item. onCreate records the trick's trimmed name, description and image key, fills the
 * form, and shows the matching picture through updateTrickImage. Picking a new image goes through
 * EditImageTrickActivity and comes back in onActivityResult, which writes the new key onto the
 * same trick object. The save listener checks that the name is not blank and not already used by
 * another trick in the current home. It starts UpdateTrickTask only when something differs from
 * the recorded values; handleUpdateResult then finishes with RESULT_OK on success or shows an
 * error on failure.
 */
package mobile.alfred.com.ui.tricks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

import unnamed.Trick;
import unnamed.UpdateTrickTask;

public class EditTrickActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous click listeners can use it as a Context and as the
     * task's owner.
     */
    private EditTrickActivity activity;
    private GideonApplication application;
    private ProgressDialog progressDialog;
    @BindView(R.id.imageTrick)
    ImageView imageTrick;
    @BindView(R.id.editImage)
    CustomTextViewRegular editImage;
    @BindView(R.id.nameTrick)
    CustomEditTextRegular nameTrick;
    @BindView(R.id.descriptionTrick)
    CustomEditTextRegular descriptionTrick;
    @BindView(R.id.saveTrick)
    CustomButtonSemiBold saveTrick;
    /**
     * The trimmed stored name, used both to detect a rename and to restore the stored name when
     * the translated text is left as shown.
     */
    private String originalName;
    /**
     * The name as shown in the form, which can differ from the stored name because it passes
     * through DeviceType.getTranslatedNameTrick.
     */
    private String displayedName;
    /**
     * Starts as an empty string so that a trick with no description compares equal to an empty
     * description field.
     */
    private String originalDescription="";
    private Trick trick;
    /**
     * The image key as it was on opening, kept so that a key changed later on the trick object can
     * be detected at save time.
     */
    private String originalType;
    private Container container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tricks_choosename);
        activity = this;
        ButterKnife.bind(activity);
        setupActionBar();
        application = (GideonApplication) getApplication();
        container=application.getContainer();
        // The selected item must be a Trick with a non-null name, otherwise the cast or the trim
        // below throws.
        trick = (Trick) application.getSelectedItem();
        originalName=trick.getName().trim();
        if (trick.getDescription() != null) {
            originalDescription=trick.getDescription().trim();
        }
        // A trick without an image gets "Trick/Wand", which has no case of its own in
        // updateTrickImage and so shows the wand drawable by default.
        if (trick.getImgUrl() == null) trick.setImgUrl("Trick/Wand");
        // Captured after the default is applied, so a trick that had no image and was not edited
        // compares equal at save time and does not trigger an update.
        originalType=trick.getImgUrl();
        updateTrickImage();
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EditImageTrickActivity.class);
                // Request code 111 must match the check in onActivityResult, or the chosen image
                // is ignored.
                startActivityForResult(intent, 111);
            }
        });
        displayedName = DeviceType.getTranslatedNameTrick(trick.getName());
        nameTrick.setText(displayedName);
        descriptionTrick.setText(trick.getDescription());
        saveTrick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces counts as empty, because it is trimmed first.
                if (nameTrick.getText().toString().trim().equalsIgnoreCase("")) {
                    showNameRequiredDialog();
                    return;
                }

                // Text left as the shown translation keeps the trick's stored name.
                String enteredName = nameTrick.getText().toString().trim();
                if (displayedName != null && enteredName.equals(displayedName.trim())) {
                    enteredName = originalName;
                }

                // The duplicate search runs only on a real rename, compared trimmed and ignoring
                // case. For example, renaming "Movie" to " movie " gives "movie", which matches
                // the original, so there is no search, and with the description and image
                // unchanged the screen just finishes. Inside the loop the variable hides the trick
                // field; after the loop, trick again means the one being edited.
                if (!originalName.trim().equalsIgnoreCase(enteredName)) {
                    for (Trick trick : container.getCurrentHome().getTricks()) {
                        if (trick.getName().trim().equalsIgnoreCase(enteredName)) {
                            showTrickExistsDialog();
                            return;
                        }
                    }
                }
                // only send an update when name, description or image changed
                if (!descriptionTrick.getText().toString().trim().equalsIgnoreCase(originalDescription) ||
                        !enteredName.equalsIgnoreCase(originalName) ||
                        !originalType.equalsIgnoreCase(trick.getImgUrl()))  {
                    // The image clause can differ only because onActivityResult has already
                    // written the new key onto the trick. Name and description are written onto
                    // the shared trick object here, after every check has passed, and the task
                    // also receives the current user's id.
                    showProgress(getResources().getString(R.string.wait_a_moment));
                    trick.setName(enteredName);
                    trick.setDescription(descriptionTrick.getText().toString().trim());
                    new UpdateTrickTask(activity, trick,container.getUser().getId()).execute();
                } else {
                    // Finishing without setResult leaves the caller with the default
                    // RESULT_CANCELED.
                    EditTrickActivity.this.finish();
                }
            }

            // Both error dialogs share title, colours and icon and differ only in their message;
            // the single OK button closes them.
            private void showTrickExistsDialog() {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                        .content(activity.getResources().getString(R.string.trick_name_exists))
                        .title(activity.getResources().getString(R.string.oops))
                        .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                        .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                        .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                        .icon(activity.getResources().getDrawable(R.drawable.errore))
                        .positiveText(activity.getResources().getString(R.string.ok).toUpperCase());
                builder.show();
            }

            private void showNameRequiredDialog() {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                        .content(activity.getResources().getString(R.string.insert_trick_name))
                        .title(activity.getResources().getString(R.string.oops))
                        .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                        .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                        .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                        .icon(activity.getResources().getDrawable(R.drawable.errore))
                        .positiveText(activity.getResources().getString(R.string.ok).toUpperCase());
                builder.show();
            }
        });

    }

    /**
     * Maps the stored image key to a drawable by exact string match. A null key leaves the current
     * picture untouched, and any unknown key falls to the wand image.
     */
    private void updateTrickImage() {
        if(trick.getImgUrl()!=null) {
            switch (trick.getImgUrl()) {
                case "Trick/ComingBack":
                    imageTrick.setImageResource(R.drawable.widget_comingback);
                    break;
                case "Trick/GoingOut":
                    imageTrick.setImageResource(R.drawable.widget_goingout);
                    break;
                case "Trick/GoodNight":
                    imageTrick.setImageResource(R.drawable.widget_goodnight);
                    break;
                case "Trick/GoodMorning":
                    imageTrick.setImageResource(R.drawable.widget_goodmorning);
                    break;
                case "Trick/Showering":
                    imageTrick.setImageResource(R.drawable.widget_showering);
                    break;
                case "Trick/Balcony":
                    imageTrick.setImageResource(R.drawable.activity_balcony);
                    break;
                case "Trick/Basement":
                    imageTrick.setImageResource(R.drawable.activity_basement);
                    break;
                case "Trick/Bathroom":
                    imageTrick.setImageResource(R.drawable.activity_bathroom);
                    break;
                case "Trick/Entryway":
                    imageTrick.setImageResource(R.drawable.activity_entryway);
                    break;
                case "Trick/Garage":
                    imageTrick.setImageResource(R.drawable.activity_garage);
                    break;
                case "Trick/Garden":
                    imageTrick.setImageResource(R.drawable.activity_garden);
                    break;
                case "Trick/Hallway":
                    imageTrick.setImageResource(R.drawable.activity_hallway);
                    break;
                case "Trick/Kitchen":
                    imageTrick.setImageResource(R.drawable.activity_kitchen);
                    break;
                case "Trick/LivingRoom":
                    imageTrick.setImageResource(R.drawable.activity_livingroom);
                    break;
                case "Trick/Office":
                    imageTrick.setImageResource(R.drawable.activity_office);
                    break;
                case "Trick/Bedroom":
                    imageTrick.setImageResource(R.drawable.activity_bedroom);
                    break;
                case "Trick/Other":
                    imageTrick.setImageResource(R.drawable.activity_other);
                    break;
                case "Trick/Clouds":
                    imageTrick.setImageResource(R.drawable.activity_clouds);
                    break;
                case "Trick/Clear":
                    imageTrick.setImageResource(R.drawable.activity_clear);
                    break;
                case "Trick/Drizzle":
                    imageTrick.setImageResource(R.drawable.activity_drizzle);
                    break;
                case "Trick/Rain":
                    imageTrick.setImageResource(R.drawable.activity_rain);
                    break;
                case "Trick/Snow":
                    imageTrick.setImageResource(R.drawable.activity_snow);
                    break;
                case "Trick/Thunderstorm":
                    imageTrick.setImageResource(R.drawable.activity_thunderstorm);
                    break;
                default:
                    imageTrick.setImageResource(R.drawable.widget_wand);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the image picker is applied; a cancelled pick keeps the
        // current image.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            String imageUrl = data.getStringExtra("imageUrl");
            trick.setImgUrl(imageUrl);
            // Stores the changed trick back as the application's selected item, so the application
            // holds the new image key as well.
            application.setSelectedItem(trick);
            updateTrickImage();
        }
    }

    /**
     * Dismisses only a dialog that is still showing, and ignores any exception thrown while
     * dismissing it.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }


    /**
     * On success the caller gets RESULT_OK and the screen closes; on failure it stays open with
     * the edits still in the form, so the user can retry.
     */
    public void handleUpdateResult(boolean result) {
        if (result) {
            setResult(RESULT_OK);
            this.finish();
        } else {
            ErrorManager.showMessage(activity, getResources().getString(R.string.error), getResources().getString(R.string.error_update_trick));
        }
    }

    /**
     * Creates a new dialog on each call and replaces the stored reference. It cannot be cancelled
     * by touch or the back key, so it stays up until dismissProgress is called.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

    /**
     * Replaces the default action bar with a custom layout that has a title and a back arrow; the
     * arrow behaves like the system back key.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        final ActionBar actionBar = getSupportActionBar();
        View view_actionbar = actionBar.getCustomView();
        CustomTextViewSemiBold title_actionbar = (CustomTextViewSemiBold) view_actionbar.findViewById(R.id.title);
        title_actionbar.setText(R.string.edit_trick);
        ImageView back=(ImageView) actionBar.getCustomView().findViewById(R.id.back);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

}
