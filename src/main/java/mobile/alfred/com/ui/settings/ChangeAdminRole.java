/*
 * Lets an admin give another member of a home a new role and hand over the admin id, showing that
 * member's photo, first name and email from intent extras. The three public View-taking handlers,
 * flatmate, familymember and guest, each tick one check mark and set selectedRole. confirm will
 * not continue until a role is set, and then asks for a password. A non-empty password starts
 * UpdateAdminRoleTask on this activity's executor with the role, both admin ids, the home id and
 * the password. updateAdminRole then updates the shared Container and opens HomeSettingsActivity
 * for a non-guest role, or sends a guest to ChooseHomeActivity.
 */
package mobile.alfred.com.ui.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.ui.login.ChooseHomeActivity;

import unnamed.Home;
import unnamed.UpdateAdminRoleTask;
import unnamed.User;

public class ChangeAdminRole extends AppCompatActivity {
    /**
     * An empty string means no role has been picked yet, and confirm tests exactly this value. The
     * handlers store "Flatmate", "Family member" or "Guest" as written, and that string is what
     * the task receives.
     */
    private String selectedRole = "";
    private ImageView flatmateCheck, familyMemberCheck, guestCheck;
    /**
     * All read from intent extras in onCreate; each is null if the caller did not supply it.
     */
    private String email, firstName, intentRole, newAdminId;
    private ProgressDialog progressDialog;
    private ChangeAdminRole activity;
    private String adminId, currentHomeId, imageUrl;
    /**
     * Built in onCreate with the same bounded settings as the other settings screens here;
     * UpdateAdminRoleTask runs on it.
     */
    private ThreadPoolExecutor executor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_admin_options);
        setupActionBar();
        activity = this;
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        executor.allowCoreThreadTimeOut(true);

        email = getIntent().getStringExtra("email");
        firstName = getIntent().getStringExtra("firstName");
        intentRole = getIntent().getStringExtra("role");
        newAdminId = getIntent().getStringExtra("newAdminId");
        adminId = getIntent().getStringExtra("adminId");
        currentHomeId = getIntent().getStringExtra("currentHomeId");
        imageUrl = getIntent().getStringExtra("urlImage");

        CustomTextViewSemiBold name = (CustomTextViewSemiBold) findViewById(R.id.name);
        CustomTextViewItalic emailText = (CustomTextViewItalic) findViewById(R.id.email);
        final ImageView memberImage = (ImageView) findViewById(R.id.imageView29);

        // A null URL and an empty URL both fall back to the bundled placeholder; any other value
        // is loaded by Picasso with a rounded transformation.
        if (null != imageUrl) {
            if (!imageUrl.equals("")) {
                Picasso.with(activity).load(imageUrl).transform(new RoundedTransformation(5, 0)).into(memberImage);
            } else {
                memberImage.setImageResource(R.drawable.image);
            }
        } else {
            memberImage.setImageResource(R.drawable.image);
        }

        name.setText(firstName);
        emailText.setText(email);

        // The visibility of these three views is the only on-screen record of the chosen role;
        // selectedRole holds the value itself.
        flatmateCheck = (ImageView) findViewById(R.id.spuntaFlatmate);
        familyMemberCheck = (ImageView) findViewById(R.id.spuntaFamilymember);
        guestCheck = (ImageView) findViewById(R.id.spuntaGuest);

    }

    /**
     * Each role handler makes exactly one check mark visible and overwrites selectedRole, so
     * tapping another role simply replaces the earlier choice.
     */
    public void flatmate(View view) {
        flatmateCheck.setVisibility(View.VISIBLE);
        familyMemberCheck.setVisibility(View.INVISIBLE);
        guestCheck.setVisibility(View.INVISIBLE);

        selectedRole = "Flatmate";

    }

    public void familymember(View view) {
        flatmateCheck.setVisibility(View.INVISIBLE);
        familyMemberCheck.setVisibility(View.VISIBLE);
        guestCheck.setVisibility(View.INVISIBLE);

        selectedRole = "Family member";
    }

    public void guest(View view) {
        guestCheck.setVisibility(View.VISIBLE);
        flatmateCheck.setVisibility(View.INVISIBLE);
        familyMemberCheck.setVisibility(View.INVISIBLE);

        selectedRole = "Guest";
    }

    /**
     * With no role picked, a warning dialog is shown and nothing is sent; otherwise the password
     * dialog opens.
     */
    public void confirm(View view) {
        if (!selectedRole.equals("")) {
            showPasswordDialog();
        } else {
            new MaterialDialog.Builder(this)
                    .title(getResources().getString(R.string.warning))
                    .content(getResources().getString(R.string.select_new_role))
                    .positiveText(getResources().getString(R.string.ok))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .show();
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_account_settings);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar abs = getSupportActionBar();
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) abs.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(R.string.admin_options);

        ImageView backIcon = (ImageView) abs.getCustomView().findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * Unlike the quick-actions screen, setCancelable is not called here, so the back key can still
     * close this dialog; only touches outside it are blocked.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * Public so it can be called from outside this class. A null or hidden dialog is skipped, and
     * any exception thrown while dismissing is swallowed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The window gets a transparent background and FLAG_DIM_BEHIND is cleared; copying the
     * attributes into new LayoutParams and setting them makes the window apply that change, so the
     * screen behind is not dimmed.
     */
    private void showPasswordDialog() {
        final Dialog passwordDialog = new Dialog(activity);
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = passwordDialog.getWindow();
        window.getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);

        passwordDialog.setContentView(R.layout.custom_dialog_insert_password);
        CustomButtonSemiBold confirm = (CustomButtonSemiBold) passwordDialog.findViewById(R.id.confirm);
        final CustomEditTextRegular passwordCustom = (CustomEditTextRegular) passwordDialog.findViewById(R.id.password);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password keeps the dialog open and shows a toast. Otherwise the dialog
                // closes, a progress dialog appears, and the typed password goes to the task as a
                // plain string.
                if (!passwordCustom.getText().toString().equals("")){
                    passwordDialog.dismiss();
                    showProgress(getResources().getString(R.string.wait_a_moment));
                    new UpdateAdminRoleTask(activity, selectedRole, adminId, currentHomeId, passwordCustom.getText().toString(), newAdminId).executeOnExecutor(executor);
                }else
                    Toast.makeText(activity,activity.getResources().getString(R.string.cant_leave_blank_password),Toast.LENGTH_LONG).show();
            }
        });
        passwordDialog.show();
    }


    /**
     * Applies a role change to local state; idHomeRoleUpdate is the home whose role changed.
     */
    public void updateAdminRole(String idHomeRoleUpdate) {
         //s.e newrole guest vuol dire che devo far pagina choose home
        if(!selectedRole.equalsIgnoreCase("guest")) {
            Container c = ((GideonApplication) activity.getApplication()).getContainer();

            User user = c.getUser();

            // The user's own role is changed only when the updated home is the one currently open.
            if (c.getCurrentHomeId().equalsIgnoreCase(idHomeRoleUpdate)) {
                user.setRole(selectedRole);
            }

            Log.d("NEW ADMIN ID", newAdminId);
            Log.d("CURRENT ADMIN ID prima", c.getCurrentHome().getAdminId());

            String idCurrentHome = c.getCurrentHomeId();

            //cerco cosa da modificare

            User u = c.getUser();
            // This relies on the current home being present in the user's list; the lookup below
            // keys on its id.
            List<Home> homes = u.getHomes();
            //immagazzino la casa da modificare
            Home oldHome = null;
            // The list is modified inside the for-each loop, so the immediate break keeps the
            // iterator from being used again after remove.
            for (Home h : homes) {
                if (h.getId().equals(idCurrentHome)) {
                    homes.remove(h);
                    oldHome = h;
                    break;
                }
            }
            Home modifiedHome = oldHome;
            //inserisco il nuovo admin
            modifiedHome.setAdminId(newAdminId);

            //rimetto nella lista delle case la casa appena modificata
            homes.add(modifiedHome);
            // The edited home was re-added at the end, so its position in the list changes; the
            // same User object is then stored back in the container.
            user.setHomes(homes);
            c.setUser(user);

            Log.d("CURRENT ADMIN ID dopo", " " + c.getCurrentHome().getAdminId());
            // If a HomeSettingsActivity is already in the back stack, CLEAR_TOP returns to it and
            // closes the activities above it, including this one.
            Intent intent = new Intent(activity, HomeSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            // The guest branch leaves the container untouched and sends the user to pick a home
            // again.
            Toast.makeText(activity,getResources().getString(R.string.role_changed),Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity, ChooseHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }


    }
}
