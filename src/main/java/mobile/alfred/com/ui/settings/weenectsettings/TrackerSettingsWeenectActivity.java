/*
 * Shows and edits a tracker's settings from the JSON status text passed in the launching intent
 * under "trackerStatus". onCreate parses that text three times, once each for the mail contact
 * list, the SMS contact list and the SOS phone field, and sorts each contact list before giving it
 * to its adapter. Saving the SOS phone sends {"sos_phone": ...} for the device matched by
 * "idTracker" through UpdateTrackerTask on a private thread pool, behind a progress dialog. The
 * public methods dismissProgressDialog, showError and hideRightActionAndSave close that dialog,
 * revert the field or keep the new number. Only hideRightActionAndSave writes the number into
 * trackerStatus, which onBackPressed returns to the caller.
 */
package mobile.alfred.com.ui.settings.weenectsettings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.EmailWeenectAdapter;
import mobile.alfred.com.alfredmobile.adapter.PhoneWeenectAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.ExpandableHeightListView;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.comparators.EmailWeenectComparator;
import mobile.alfred.com.alfredmobile.util.comparators.PhoneWeenectComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.TrackerMail;
import unnamed.TrackerPhone;
import unnamed.UpdateTrackerTask;

public class TrackerSettingsWeenectActivity extends AppCompatActivity {

    /**
     * Public and set in setupActionBar. The text starts hidden, and tapping it sends the SOS
     * number in the same way as saveSosNumber.
     */
    public CustomTextViewItalic rightActionText;
    private ImageView statusImage;
    private CustomEditTextRegular sosEditText;
    private ProgressDialog progressDialog;
    private ExpandableHeightListView phoneList;
    private ExpandableHeightListView emailList;
    private PhoneWeenectAdapter phoneAdapter;
    private EmailWeenectAdapter emailAdapter;
    /**
     * Raw JSON status from the intent. All three loaders read from it, and onBackPressed returns
     * it, including the new SOS number once a save has been confirmed.
     */
    private String trackerStatus;
    private ArrayList<TrackerMail> mailContacts;
    private ArrayList<TrackerPhone> smsContacts;
    private String proprietaryTrackerId;
    /**
     * Compared without regard to case against device ids in findDevice when saving.
     */
    private String trackerId;
    /**
     * Created in onCreate. Each save runs its UpdateTrackerTask here instead of on the default
     * AsyncTask executor.
     */
    private ThreadPoolExecutor executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trackersettings_weenect);
        // Stops the keyboard from opening on its own when the screen appears, even though the
        // screen has an edit field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setupActionBar();

        // Up to 60 core threads run tasks. Extra threads, up to 80, start only once the 80-slot
        // queue is full. Idle threads, core ones included, stop after 10 seconds.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        statusImage = (ImageView) findViewById(R.id.imageView42);
        statusImage.setVisibility(View.VISIBLE);
        sosEditText = (CustomEditTextRegular) findViewById(R.id.sosET);
        phoneList = (ExpandableHeightListView) findViewById(R.id.listNumbers);
        emailList = (ExpandableHeightListView) findViewById(R.id.listEmail);

        phoneList.setExpanded(true);
        emailList.setExpanded(true);

        trackerStatus = getIntent().getStringExtra("trackerStatus");
        proprietaryTrackerId = getIntent().getStringExtra("proprietaryIdTracker");
        trackerId = getIntent().getStringExtra("idTracker");

        mailContacts = new ArrayList<>();
        smsContacts = new ArrayList<>();

        // Each list is sorted before its adapter is built, and the adapter receives this same list
        // object, so rows appear in comparator order.
        loadMailContacts(trackerStatus, mailContacts);
        Collections.sort(mailContacts, new EmailWeenectComparator());
        emailAdapter = new EmailWeenectAdapter(this, android.R.layout.simple_list_item_1, mailContacts);
        emailList.setAdapter(emailAdapter);

        loadSmsContacts(trackerStatus, smsContacts);
        Collections.sort(smsContacts, new PhoneWeenectComparator());
        phoneAdapter = new PhoneWeenectAdapter(this, android.R.layout.simple_list_item_1, smsContacts);
        phoneList.setAdapter(phoneAdapter);

        // Filled last. If sos_phone is missing, the field keeps whatever text the layout gave it.
        loadSosPhone(trackerStatus);
    }


    /**
     * Parses trackerStatus and copies its sos_phone value into the edit text. A JSON failure, such
     * as bad text or a missing key, is only logged and leaves the field unchanged. showError calls
     * this again to put back the last saved number.
     */
    private void loadSosPhone(String trackerStatus) {
        JSONObject json;
        try {
            json = new JSONObject(trackerStatus);
            String sosPhone = json.getString("sos_phone");
            sosEditText.setText("" + sosPhone);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads sms_contacts as text and parses it again as an array, then builds one TrackerPhone per
     * element from id, phone, number and tracker_id. A JSONException ends the loop but keeps the
     * entries already added, so a bad third element leaves two phones in the list.
     */
    private void loadSmsContacts(String trackerStatus, ArrayList<TrackerPhone> smsContactsList) {
        JSONObject json;
        try {
            json = new JSONObject(trackerStatus);
            String smsContactsJson = json.getString("sms_contacts");
            JSONArray smsContactsArray = new JSONArray(smsContactsJson);
            for (int i = 0; i < smsContactsArray.length(); i++) {
                JSONObject smsContact = smsContactsArray.getJSONObject(i);

                TrackerPhone phone = new TrackerPhone();
                phone.setId(smsContact.getInt("id"));
                phone.setPhone(smsContact.getString("phone"));
                phone.setNumber(smsContact.getInt("number"));
                phone.setTrackerId(smsContact.getInt("tracker_id"));

                smsContactsList.add(phone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like loadSmsContacts on mail_contacts, but builds TrackerMail objects from a mail
     * string. If an element fails, the earlier ones are still kept.
     */
    private void loadMailContacts(String trackerStatus, ArrayList<TrackerMail> mailContactsList) {
        JSONObject json;
        try {
            json = new JSONObject(trackerStatus);
            String mailContactsJson = json.getString("mail_contacts");
            JSONArray mailContactsArray = new JSONArray(mailContactsJson);
            for (int i = 0; i < mailContactsArray.length(); i++) {
                JSONObject mailContact = mailContactsArray.getJSONObject(i);

                TrackerMail mail = new TrackerMail();
                mail.setId(mailContact.getInt("id"));
                mail.setMail(mailContact.getString("mail"));
                mail.setNumber(mailContact.getInt("number"));
                mail.setTrackerId(mailContact.getInt("tracker_id"));

                mailContactsList.add(mail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only unlocks the SOS field. Nothing is sent until saveSosNumber runs or the action-bar text
     * is tapped.
     */
    public void changeSosNumber(View v) {
        sosEditText.setEnabled(true);
    }

    public void saveSosNumber(View v) {
        sendSosNumber();
    }

    /**
     * Replaces the default bar with a custom layout. Its back arrow calls onBackPressed, so
     * leaving that way also hands trackerStatus back as the result.
     */
    private void setupActionBar() {
        android.support.v7.app.ActionBar abs = getSupportActionBar();
        abs.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        abs.setCustomView(R.layout.abs_layout_homeoptimize);
        abs.setHomeButtonEnabled(false);
        abs.setDisplayHomeAsUpEnabled(false);
        abs.setDisplayShowCustomEnabled(true);
        abs.setDisplayShowTitleEnabled(true);

        ActionBar mActionBar = getSupportActionBar();
        Drawable d = (getResources().getDrawable(R.drawable.blu_gideon_drawable));
        mActionBar.setBackgroundDrawable(d);

        ImageView backButton = (ImageView) abs.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerSettingsWeenectActivity.this.onBackPressed();
            }
        });

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) abs.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(R.string.tracker_settings);

        rightActionText = (CustomTextViewItalic) abs.getCustomView().findViewById(R.id.textRight);
        rightActionText.setVisibility(View.INVISIBLE);
        rightActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSosNumber();
            }
        });
    }


    /**
     * Builds a new dialog on every call and overwrites the field, so dismissProgressDialog can
     * only close the most recent one.
     */
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }


    /**
     * Sends only the SOS number, read from the edit text at call time. The device comes from
     * findDevice and is null when no id matches. The dialog is shown before the task starts so
     * that it covers the whole request.
     */
    private void sendSosNumber() {
        SmartDevice selectedSmartDevice = findDevice(trackerId);
        JSONObject json = new JSONObject();
        try {
            json.put("sos_phone", "" + sosEditText.getText().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        showProgressDialog(getResources().getString(R.string.wait_a_moment));
        // The body is the object's text, for example {"sos_phone":"12345"}.
        new UpdateTrackerTask(this, selectedSmartDevice, json.toString()).executeOnExecutor(executor);
    }

    /**
     * Scans the application's device list in order and returns the first device whose id matches
     * without regard to case, or null if none does. A null id matches nothing, because
     * equalsIgnoreCase(null) is false.
     */
    private SmartDevice findDevice(String id) {
        Container container = ((GideonApplication) getApplication()).getContainer();
        for (SmartDevice d : container.getDevices()) {
            if (d.getId().equalsIgnoreCase(id)) {
                return d;
            }
        }
        return null;
    }


    /**
     * Can be called when no dialog was ever shown or after it has closed, because the null and
     * isShowing checks skip it. Any exception from dismiss is swallowed.
     */
    public void dismissProgressDialog() {
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the error, then reloads the SOS field from trackerStatus. That still holds the last
     * saved number, since only hideRightActionAndSave changes it, so the value the user typed is
     * discarded.
     */
    public void showError(String text) {
        new MaterialDialog.Builder(this)
                .content(text)
                .title(getResources().getString(R.string.oops))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok)).show();
        loadSosPhone(trackerStatus);
    }

    public void hideRightActionAndSave() {
        rightActionText.setVisibility(View.INVISIBLE);
        updateStatusSosPhone();
    }

    /**
     * Re-parses trackerStatus, replaces sos_phone with the field's text and stores the result as
     * text again, keeping all other fields. If the stored text cannot be parsed, trackerStatus
     * stays as it was.
     */
    private void updateStatusSosPhone() {
        JSONObject json;
        try {
            json = new JSONObject(trackerStatus);
            json.put("sos_phone", sosEditText.getText().toString());

            trackerStatus = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Always returns RESULT_OK with trackerStatus under "status". If nothing was saved, the caller
     * gets back the text it passed in.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("status", trackerStatus);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
