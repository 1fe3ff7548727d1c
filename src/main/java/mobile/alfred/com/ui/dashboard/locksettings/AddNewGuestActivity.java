/*
 * Collects an email address, a role and a target home, checks them, asks for confirmation and then
 * starts a background invitation task. The home comes from one of two places. Intent extras can
 * carry a preselected home's id, admin id and name. If the caller marks itself as the invitations
 * screen, a spinner lists the current user's homes instead. Both routes fill the same homeId,
 * homeAdminId and homeName fields, which sendInvitation and the confirmation dialog read. On
 * confirmation a pending HomeMember goes, with those fields, to SendGuestInvitationTask on this
 * screen's own thread pool, which onDestroy shuts down.
 */
package mobile.alfred.com.ui.dashboard.locksettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.NoDefaultSpinner;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.settings.ShareTheKeysActivity;

import unnamed.HomeMember;
import unnamed.Home;
import unnamed.User;
import unnamed.SendGuestInvitationTask;

public class AddNewGuestActivity extends AppCompatActivity {

    private CustomButtonSemiBold sendButton;

    /**
     * Keeps a reference to this instance so anonymous listeners and dialog builders can use it as
     * their Context.
     */
    private AddNewGuestActivity activity;

    private NoDefaultSpinner roleSpinner;
    /**
     * Display labels in the order family member, flatmate, guest; sendInvitation later matches the
     * selected label against the same string resources to recover the role.
     */
    private ArrayList<String> roles;

    private Container container;

    private CustomEditTextRegular emailField;
    private CustomTextViewRegular familyMemberText;
    private CustomTextViewRegular guestText;

    private ProgressDialog progressDialog;

    /**
     * Created in onCreate, used only to run the invitation task, and shut down in onDestroy.
     */
    private ThreadPoolExecutor executor;

    /**
     * Filled either from intent extras or by the homes spinner listener; if neither happens they
     * stay null, and sendInvitation reports that as no home chosen.
     */
    private String homeId, homeAdminId;

    private String homeName;

    private CustomTextViewRegular invitationText;

    private NoDefaultSpinner homesSpinner;
    /**
     * Read from the container's user in onCreate before setupHomesSpinner uses it; homeNames is
     * built from it in the same order, so one position indexes both lists.
     */
    private List<Home> homes;
    private ArrayList<String> homeNames;

    /**
     * Set to true only by the homes spinner listener, so it also signals that homesSpinner was
     * created; when the home comes from intent extras it stays false and the spinner checks are
     * skipped.
     */
    private boolean homeSelected = false;

    /**
     * The current user from the application container; its id is compared with the home's admin id
     * and its email with the invitee's.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_add_new_guest);

        setupActionBar();

        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        // With 60 core threads and a queue bounded at 80, tasks beyond 60 running wait in the
        // queue, and only once it is full are up to 20 more threads started. That makes 60 + 80 +
        // 20 = 160 tasks in flight before the default policy rejects the next one. Idle
        // threads, core ones included, end after 10 seconds.
        executor = new ThreadPoolExecutor( 60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        emailField = (CustomEditTextRegular) findViewById(R.id.email);
        sendButton = (CustomButtonSemiBold) findViewById(R.id.sendInvitation);

        roleSpinner = (NoDefaultSpinner) findViewById(R.id.spinnerRole);
        // Tints the spinner background grey; SRC_ATOP keeps the drawable's shape and replaces only
        // its colour.
        roleSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

        // The prompt is styled through HTML so it shows as small light-grey text.
        roleSpinner.setPrompt(Html.fromHtml("<font color=\"#D5D5D5\"><small>" + getString(R.string.choose_a_role___) + "</small></font>"));

        roleSpinner.setSelection(-1);

        roles = new ArrayList<String>();
        roles.add(activity.getString(R.string.family_member));
        roles.add(activity.getString(R.string.flatmate));
        roles.add(activity.getString(R.string.guest));

        CustomNoDefaultSpinnerAdapter customSpinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity,
                R.layout.spinner_layout,roles);
        roleSpinner.setAdapter(customSpinnerAdapter);
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both callbacks restyle the spinner's first child by casting it, so rows from
                // spinner_layout must be CustomTextViewRegular views or the cast throws.
                Utils.hideKeyboard(AddNewGuestActivity.this.activity);

                ((CustomTextViewRegular)parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular)parent.getChildAt(0)).setTextSize(11);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Utils.hideKeyboard(AddNewGuestActivity.this.activity);
                ((CustomTextViewRegular)parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular)parent.getChildAt(0)).setTextSize(11);
            }
        });

        familyMemberText = (CustomTextViewRegular) findViewById(R.id.textFamilyMember);
        // Joins several string resources with spaces and parses the result as HTML, so the
        // resources may carry markup.
        familyMemberText.setText(Html.fromHtml(getString(R.string.a) + " " + getString(R.string.family_member_) + " " + getString(R.string.or_)
        + " " + getString(R.string.a) + " " + getString(R.string.flatmate_) + " " + getString(R.string.text_family_member)));

        guestText = (CustomTextViewRegular) findViewById(R.id.textGuest);
        guestText.setText(Html.fromHtml(getString(R.string.a) + " " + getString(R.string.guest_) + " " + getString(R.string.text_guest)));

        // The user is used directly to read homes, so the container must already hold a user when
        // this screen opens.
        container = ((GideonApplication)activity.getApplication()).getContainer();
        user = container.getUser();
        homes = user.getHomes();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty field is stopped here; input such as "   " reaches
                // sendInvitation, which trims it and shows the invalid-email error.
                if(!emailField.getText().toString().equals("")) {
                    sendInvitation();

                } else {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.oops)
                            .content(R.string.enter_an_email)
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .positiveText(R.string.ok)
                            .show();
                }
            }
        });

        invitationText = (CustomTextViewRegular) findViewById(R.id.invitationText);

        if(getIntent() != null) {

            // A preselected home sets all three home fields at once and shows its name; the homes
            // spinner stays hidden and homeSelected stays false.
            if(getIntent().getStringExtra("selectedHomeID") != null) {
                Log.d("PROVENGO DA", "SHARE THE KEY O USERS IN HOME FRAGMENT");
                homeId = getIntent().getStringExtra("selectedHomeID");
                homeAdminId = getIntent().getStringExtra("selectedHomeAdminId");
                homeName = getIntent().getStringExtra("selectedHomeName");
                invitationText.setText(getString(R.string.current_home) + "\n" + homeName);

            } else {
                // Without a preselected home, only the "invitationsActivity" value shows the homes
                // spinner; in any other case the home fields remain null until sending fails with
                // a choose-a-home message.
                if (getIntent().getStringExtra("provenienza") != null) {
                    if (getIntent().getStringExtra("provenienza").equals("invitationsActivity")) {
                        Log.d("PROVENGO DA", "INVITATIONS ACTIVITY");
                        setupHomesSpinner();
                    }
                }
            }
        }

        Log.d("idHomeToInvite", "2 " + homeId);
        Log.d("selectedHomeAdminId", "3 " + homeAdminId);
        Log.d("nameHome", "4 " + homeName);
    }

    /**
     * Reveals the homes row and its divider, which are otherwise hidden, and fills the spinner
     * with home names in the order of the homes list, duplicates included.
     */
    private void setupHomesSpinner() {

        RelativeLayout homesRelativeLayout = (RelativeLayout) findViewById(R.id.rrHomes);
        View line = findViewById(R.id.linea);
        homesRelativeLayout.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

        homesSpinner = (NoDefaultSpinner) findViewById(R.id.spinnerHomes);
        homesSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        homesSpinner.setPrompt(Html.fromHtml("<font color=\"#D5D5D5\"><small>" + getString(R.string.choose_a_home) + "</small></font>"));
        homesSpinner.setSelection(-1);

        homeNames = new ArrayList<String>();

        for (Home h : homes) {
            homeNames.add(h.getName());
        }

        CustomNoDefaultSpinnerAdapter homesSpinnerAdapter = new CustomNoDefaultSpinnerAdapter(this.activity,
                R.layout.spinner_layout, homeNames);
        homesSpinner.setAdapter(homesSpinnerAdapter);
        homesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideKeyboard(AddNewGuestActivity.this.activity);

                ((CustomTextViewRegular)parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular)parent.getChildAt(0)).setTextSize(11);

                // The position indexes homeNames and homes alike because both were built in the
                // same order.
                AddNewGuestActivity.this.homeName = homeNames.get(position);

                Home home = null;
                // Homes are matched by position, so two homes sharing a name stay distinct. home
                // cannot be null here, because homeNames was built from this same
                // list.
                for (Home h : homes) {
                    if (h == homes.get(position)) {
                        home = h;
                        break;
                    }
                }

                homeName = home.getName();
                homeAdminId = home.getAdminId();
                homeId = home.getId();

                // Marks that a home came from the spinner, so sendInvitation will check the
                // spinner's selection.
                homeSelected = true;

                Log.d("SETTO SPINNER HOUSE", "nameHome: " + homeName + " selectedHomeAdminId "
                        + homeAdminId + " idHomeToInvite " + homeId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Utils.hideKeyboard(AddNewGuestActivity.this.activity);

                ((CustomTextViewRegular)parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular)parent.getChildAt(0)).setTextSize(11);
            }
        });
    }

    /**
     * Replaces the default action bar with a custom layout whose title and back image are wired
     * here.
     */
    private void setupActionBar() {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar ab = getSupportActionBar();

        // The title view is looked up inside the custom view by the support library's title id, so
        // the layout must use that id.
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) ab.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(R.string.send_invitation);

        ImageView backButton = (ImageView) ab.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back image and the system back button both go through goBack, so they lead
                // to the same place.
                goBack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutdown refuses new tasks, but an invitation task already submitted keeps running.
        executor.shutdown();
    }

    /**
     * Checks run in a fixed order: role, spinner home, home present, admin match, self-invitation,
     * then email format. The first failure shows one message and stops. Example: a user who is not
     * the home's admin sees only the admin-only message, even if the email is malformed.
     */
    public void sendInvitation() {

        String roleString = null;
        String permission = "";

        String emailString = null;

        boolean errorHappened = false;

        // A null selected item means no role has been picked yet, which ends the method with a
        // dialog before any other check.
        String roleSpinnerSelectedItem = (String) roleSpinner.getSelectedItem();

        if (roleSpinnerSelectedItem != null) {

            // Localized labels are matched case-insensitively and turned into fixed English role
            // names, so the role sent does not depend on the UI language; any label that matches
            // neither of the first two becomes "Guest".
            if (roleSpinnerSelectedItem.equalsIgnoreCase(activity.getResources().getString(R.string.family_member))) {
                roleString = "Family member";
            } else if (roleSpinnerSelectedItem.equalsIgnoreCase(activity.getResources().getString(R.string.flatmate))) {
                roleString = "Flatmate";
            } else {
                roleString = "Guest";
            }
        } else {
            showErrorDialog(getString(R.string.choose_a_role));
            return;
        }

        // The spinner is only consulted when its listener has fired, which also ensures
        // homesSpinner is not null here.
        if (homeSelected) {

            if ((String) homesSpinner.getSelectedItem() != null) {

                if (homeName != null && homeAdminId != null && homeId != null) {
                    // home fully selected, nothing to report
                } else {
                    showErrorDialog(getString(R.string.choose_a_home_to_invite));
                    errorHappened = true;
                }

            } else {
                showErrorDialog(getString(R.string.choose_a_home_to_invite));
                errorHappened = true;
            }
        }

        if (!errorHappened) {

            // homeAdminId is still null when no home came from extras or the spinner, which leads
            // to the choose-a-home message below.
            if (homeAdminId != null) {

                // Only the home's admin may invite, checked by comparing the admin id with the
                // current user's id.
                if (homeAdminId.equals(this.user.getId())) {

                    if (roleString != null) {
                        // The lowercased role picks the permission letter: "Guest" becomes "guest"
                        // and gives "R"; "Flatmate" and "Family member" both give "W".
                        switch (roleString.toLowerCase()) {
                            case "guest":
                                permission = "R";
                                break;

                            case "flatmate":
                                permission = "W";
                                break;

                            case "family member":
                                permission = "W";
                                break;
                        }

                        if (emailField.getText() != null) {

                            if (!emailField.getText().toString().trim().equalsIgnoreCase(this.user.getEmail())) {

                                emailString = emailField.getText().toString().trim();

                                Log.d("emailString", emailString);

                                // A field holding only spaces trims to "" and is treated as an
                                // invalid email.
                                if (emailString.equals("")) {
                                    showInvalidEmailError();
                                } else {
                                    if (isValidEmail(emailString)) {
                                        showConfirmation(permission, roleString, emailString);
                                    } else {
                                        showInvalidEmailError();
                                    }
                                }

                            } else {
                                new MaterialDialog.Builder(activity)
                                        .title(R.string.oops)
                                        .titleColor(getResources().getColor(R.color.blu_gideon))
                                        .contentColor(getResources().getColor(R.color.blu_gideon))
                                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                                        .content(getResources().getString(R.string.cannot_invite_yourself))
                                        .positiveText(R.string.ok)
                                        .show();
                            }

                        } else {
                            showInvalidEmailError();
                        }
                    } else {
                        showErrorDialog(getString(R.string.choose_a_role));
                    }

                } else {
                    showErrorDialog(getString(R.string.only_admin_can_invite_guest));
                }

            } else {
                showErrorDialog(getString(R.string.choose_a_home_to_invite));
            }
        }
    }

    /**
     * Turns the English role back into a localized label for display. The dialog shows the
     * lowercased email, the home name and that label. Only the positive button builds and sends
     * the invitation.
     */
    private void showConfirmation(final String permission, final String role, final String email) {

        String ruolo;

        if (role.toLowerCase().equalsIgnoreCase("guest")) {
            ruolo = getResources().getString(R.string.guest);
        } else if (role.toLowerCase().equalsIgnoreCase("flatmate")) {
            ruolo = getResources().getString(R.string.flatmate);
        } else {
            ruolo = getResources().getString(R.string.family_member);
        }

        new MaterialDialog.Builder(this.activity)

                .title(R.string.confirm_invitation)

                .content(this.activity.getResources().getString(R.string.confirm_invitation) + ": "
                        + email.toLowerCase().trim() + "\n" +
                        this.activity.getResources().getString(R.string.home) + ": " + homeName + "\n" +
                        this.activity.getResources().getString(R.string.role) + ": " + ruolo)

                .titleColor(getResources().getColor(R.color.blu_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(R.string.yes)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The invitee is stored with a lowercased, trimmed email, the English
                        // role, state "Pending" and the permission letter chosen in
                        // sendInvitation.
                        HomeMember homeMember = new HomeMember();
                        homeMember.setUserEmail(email.toLowerCase().trim());
                        homeMember.setRole(role);
                        homeMember.setState("Pending");
                        homeMember.setPermission(permission);

                        // The progress dialog opens before the task is submitted; dismissProgress
                        // is the method that closes it.
                        showProgress(getString(R.string.wait_a_moment));

                        // The task receives this activity together with the member and the home id
                        // and admin id current when the user confirms.
                        new SendGuestInvitationTask(AddNewGuestActivity.this.activity, homeMember,
                                homeId, homeAdminId).executeOnExecutor(executor);
                    }
                })
                .show();
    }

    /**
     * Marks the email field with an error text, vibrates for 300 ms, plays the shake animation and
     * moves focus to the field.
     */
    private void showInvalidEmailError() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        emailField.setError(getString(R.string.error_invalid_email));
        vibrator.vibrate(300);
        emailField.startAnimation(shake);

        emailField.requestFocus();
    }

    private void showErrorDialog(String content) {
        new MaterialDialog.Builder(activity)
                .title(R.string.oops)
                .content(content)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(R.string.ok)
                .show();
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Closes the progress dialog only if one exists and is showing; any exception thrown by
     * dismiss is swallowed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    public void showProgress(String message) {

        // Each call creates a new dialog and replaces the field, so dismissProgress acts on the
        // latest one; touching outside it cancels it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * When the "invitationsActivity" extra is present, this just finishes and returns to that
     * caller. When no extra is present, it opens ShareTheKeysActivity and finishes this screen.
     */
    public void goBack() {

        if (getIntent().getStringExtra("provenienza") != null) {
            if (getIntent().getStringExtra("provenienza").equals("invitationsActivity")) {
                finish();
            }
        } else {
            Intent intent = new Intent(this, ShareTheKeysActivity.class);
            // NO_HISTORY is added to the intent's existing flags so the opened activity is not
            // kept on the back stack once the user leaves it.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    }
}
