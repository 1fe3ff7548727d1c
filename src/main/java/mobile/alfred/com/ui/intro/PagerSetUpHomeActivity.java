/*
 * Runs a five-page setup wizard that builds a new Home for the signed-in user: pick a category and
 * name, place it on a map, set the address and time zone, then enter the home or invite someone to
 * it. Paging by swipe is disabled, so nextPage is the forward path. It reads the pager's current
 * index, checks that page's data on the shared home object, and then either moves on or starts a
 * background task on the activity's own executor. Public methods such as onLocationResult,
 * onTimeZoneResult, updateHome and openHomeTabs take the results back into home and the pager.
 * Each showProgress call is meant to be closed by dismissProgress, which the error dialogs and
 * most result methods call first.
 */
package mobile.alfred.com.ui.intro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomViewPager;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.login.ChooseHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.CameraUpdateFactory;
import unnamed.HomeMember;
import unnamed.Home;
import unnamed.User;
import unnamed.GeocodeTask;
import unnamed.TimezoneTask;
import unnamed.HomeDataUpdateTask;
import unnamed.CreateHomeTask;
import unnamed.SendGuestInvitationTask;
import unnamed.LocationPickerFragment;
import unnamed.HouseCategoryFragment;
import unnamed.InviteGuestFragment;
import unnamed.AddressFragment;
import unnamed.SendInvitationFragment;

/**
 * Implements the listener interfaces of the five page fragments, so each page reports to this
 * activity rather than to the others.
 */
public class PagerSetUpHomeActivity extends AppCompatActivity implements
        LocationPickerFragment.OnFragmentInteractionListener,
        HouseCategoryFragment.OnCategoryListener,
        InviteGuestFragment.OnInviteGuestListener,
        AddressFragment.AddressListener,
        SendInvitationFragment.SendInvitationListener {

    /**
     * Public so outside code can move the wizard. Paging is disabled in onCreate, so only
     * setCurrentItem calls change the page.
     */
    public CustomViewPager pager;
    /**
     * The home under construction. onCreate fills it with defaults, the page handlers and result
     * methods edit it, and updateHome replaces it with the instance it is given.
     */
    private Home home;

    /**
     * Assigned only when the adapter creates page 1, so it is null before that; the location and
     * address result methods check null and isAdded before using it.
     */
    private LocationPickerFragment mapFragment;
    /**
     * Alias for this, used inside anonymous listener classes where this would mean the listener.
     */
    private PagerSetUpHomeActivity activity;
    private List<HomeMember> invitationList;
    /**
     * The last dialog built by showMessageDialog, kept so a second message is not stacked on one
     * still showing.
     */
    private MaterialDialog dialog = null;

    /**
     * Address text given through setAddress and copied into home when a location result arrives.
     * This is separate from the local address read from home in nextPage case 1.
     */
    private String address = "";
    private ThreadPoolExecutor executor;

    private ArrayList<HomeMember> invitations;

    private CustomButtonSemiBold nextButton;
    private CustomTextViewSemiBold titleView;
    private CustomTextViewItalic skipView;

    /**
     * Only the most recent dialog from showProgress; dismissProgress closes just this one.
     */
    private ProgressDialog progressDialog;
    
    private String logTag = "PagerSetUpHomeActivity";

    /**
     * Assigned when the adapter creates page 4; nextPage case 4 and submitInvite read the email
     * and role from it.
     */
    private SendInvitationFragment inviteFragment;
    /**
     * The signed-in user from the application container. It supplies the admin id, the existing
     * homes used for the duplicate-name check, and the email that may not be invited.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configures the action bar's custom view before the content layout is set; it touches
        // only that custom view and not the layout's views.
        setupActionBar();
        setContentView(R.layout.activity_pager_set_up_home);
        activity = this;
        invitations = new ArrayList<>();

        //Create an ThreadPoolExecutor to execute some Tasks
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(80);
        // With core 60, max 80 and a queue bounded at 80, up to 60 tasks run at once and further
        // ones wait in the queue. Extra threads, up to 80, start only once the queue is full. If
        // all 80 threads are busy and 80 tasks are waiting, the next submission is rejected with
        // RejectedExecutionException. All threads, core ones included, end after 10 s idle.
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);

        nextButton = (CustomButtonSemiBold) findViewById(R.id.textNext);

        invitationList = new ArrayList<>();
        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setPagingEnabled(false);
        SetUpPagerAdapter pagerAdapter = new SetUpPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The limit of 6 is larger than the 5 pages, so every page is created up front and none is
        // destroyed while paging. This keeps mapFragment and inviteFragment pointing at live
        // fragments.
        pager.setOffscreenPageLimit(6);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("onPageSelected", "onPageSelected " + position);
                if (position == 3)
                    nextButton.setText(R.string.get_in);
                else if (position == 4) {
                    nextButton.setText(R.string.invite);
                } else {
                    nextButton.setText(getResources().getString(R.string.next).toUpperCase());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts the new home with the current user as admin, no coordinates or address parts, and
        // the device's default time zone ID, which onTimeZoneResult may replace later.
        user = ((GideonApplication) getApplication()).getContainer().getUser();
        home = new Home();
        home.setAdminId(user.getId());

        TimeZone tz = TimeZone.getDefault();

        home.setLat(null);
        home.setLon(null);
        // The placeholder is not blank, so page 1's check does not stop at the missing-info
        // dialog; with no coordinates it goes on to geocode this text.
        home.setAddress("Address not set");
        home.setCountry(null);
        home.setPostalCode(null);
        home.setCity(null);
        home.setProvince(null);
        home.setTimezone(tz.getID());
    }

    /**
     * Puts a custom layout in the action bar holding the title, a back arrow and a skip label. The
     * skip label starts invisible.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_homeoptimize);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();

        titleView = (CustomTextViewSemiBold) bar.getCustomView().findViewById
                (android.support.v4.R.id.title);

        skipView= (CustomTextViewItalic) bar.getCustomView().findViewById(R.id.textRight);
        skipView.setVisibility(View.INVISIBLE);
        skipView.setText(getResources().getString(R.string.skip).toUpperCase());
        ImageView back = (ImageView) bar.getCustomView().findViewById(R.id.back);
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip goes through nextPage exactly like the next button, so the current page's
                // checks still apply.
                nextPage();
            }
        });

        titleView.setText(getResources().getString(R.string.type_of_your_building));
    }

    /**
     * Click handler with a View parameter for the next button; it only forwards to nextPage.
     */
    public void nextBtnClick(View view) {
        nextPage();
    }

    /**
     * Hides the keyboard, then acts on the current page. Pages 0, 1 and 4 check their input and
     * show an error dialog on failure. Page 2 and, in some cases, pages 1 and 3 start a task, and
     * the wizard does not move forward until that task's result comes back.
     */
    public void nextPage() {
        Utils.hideKeyboard(activity);
        int page = pager.getCurrentItem();
        Log.d("premuto btnNext", "current page " + page);

        switch (page) {
            case 0: //houseCategory
                Log.d("sono in ", "case 1 " + home.getCategory());
                Log.d("PagerSetUpHome", "case 1 " + home.getCategory());
                boolean categoryOk;
                // A category is required before the name is checked.
                if (null != home.getCategory()) {
                    categoryOk = true;
                } else {
                    showErrorDialog(getString(R.string.set_a_category_first));
                    categoryOk = false;
                }

                // The name must be non-null and not blank after trimming. It is compared, trimmed
                // and case-insensitively, with every existing home of the user; for example " Casa
                // " is refused if the user has "casa". Each existing home must have a non-null
                // name. Only the trimmed name is stored.
                if (categoryOk) {
                    String nameHome = home.getName();
                    Log.d("nextBtnClick", "nameHome " + nameHome);
                    if (nameHome != null) {
                        if (!nameHome.trim().equalsIgnoreCase("")) {
                            boolean nameOk = true;
                            List<Home>list = user.getHomes();
                            if (list != null) {
                                if (list.size() > 0) {
                                    for (Home h: list) {
                                        if (h.getName().trim().equalsIgnoreCase(nameHome.trim())) {
                                            nameOk = false;
                                        }
                                    }
                                }
                            }
                            if (nameOk) {
                                home.setName(nameHome.trim());
                                pager.setCurrentItem(1);
                            } else {
                                showErrorDialog(getResources().getString(R.string.home_already_exists));
                            }
                        } else {
                            showErrorDialog(getString(R.string.choose_name_home));
                        }
                    } else {
                        showErrorDialog(getString(R.string.choose_name_home));
                    }
                }
                break;
            case 1: //map fragment
                Log.d("PagerSetUpHome", "case 2");
                // The progress dialog here can be cancelled. Every exit below either dismisses it
                // or leaves it up while geocoding runs.
                showProgress(getString(R.string.wait_a_moment),true);

                String address = home.getAddress();
                if (address != null) {
                    // Spaces are removed before the blank test, so an address of only spaces
                    // counts as missing and shows the missing-info dialog, which also closes the
                    // progress.
                    if (address.replace(" ", "").trim().equalsIgnoreCase("")) {
                        showMissingInfo();
                        break;
                    } else {
                        Log.d("PagerSetUpHome", "address: " + address + "\nlat: " + home.getLat() + "\nlon: " + home.getLon());
                        // Without both coordinates, the address is geocoded with mode 0;
                        // onLocationResult clears postal code, country and city when it receives
                        // that mode. The page stays on 1 here, and only a home that already has
                        // coordinates moves to page 2.
                        if (home.getLat() == null || home.getLon() == null) {
                            Log.d(logTag, "IF");
                            GeocodeTask task = new GeocodeTask(this, address, 0);
                            //noinspection NewApi
                            task.executeOnExecutor(executor);
                        } else {
                            Log.d(logTag, "ELSE");
                            dismissProgress();
                            pager.setCurrentItem(2);
                        }
                    }
                } else {
                    showMissingInfo();
                }
                break;
            case 2:
                // This progress cannot be cancelled. It stays up while the time zone for the
                // stored coordinates is looked up; onTimeZoneResult then stores it and starts
                // creating the home.
                showProgress(getString(R.string.configuring_home),false);
                home.setAdminId(user.getId());
                new TimezoneTask(activity, home.getLat(), home.getLon()).executeOnExecutor(executor, new String[]{});
                Log.d("sono in ", "case 2");
                break;
            case 3:
                Log.d("case 4", user.getHomes()+"");
                // When the intent extra "provenienza" equals "flowApp", ignoring case, the home
                // data is refreshed directly. Otherwise continueToHome decides by how many homes
                // the user has.
                if(getIntent().getStringExtra("provenienza")!=null){
                    if(getIntent().getStringExtra("provenienza").equalsIgnoreCase("flowApp")) {
                        showProgress(getString(R.string.wait_a_moment),false);
                        HomeDataUpdateTask updateTask = new HomeDataUpdateTask(activity, home.getId(), user.getId());
                        updateTask.executeOnExecutor(executor);
                    }else
                        continueToHome();
                }else
                    continueToHome();
                break;
            case 4:
                // Checks in order: a null email shows insert_email, a blank or badly formed one
                // shows insert_valid_email, and a missing role shows choose_role. Only when all
                // pass is the invite submitted.
                boolean okInviteEmail = false;
                if (inviteFragment.getEmail() != null) {
                    if (!inviteFragment.getEmail().trim().equalsIgnoreCase("")) {
                        if (isValidEmail(inviteFragment.getEmail().trim()))
                            okInviteEmail = true;
                        else
                            showErrorDialog(getString(R.string.insert_valid_email));
                    } else {
                        showErrorDialog(getString(R.string.insert_valid_email));
                    }
                } else {
                    showErrorDialog(getString(R.string.insert_email));
                }

                if (okInviteEmail) {
                    if (inviteFragment.getSelectedRole() != null) {
                        submitInvite();
                    } else {
                        showErrorDialog(getString(R.string.choose_role));
                    }
                }
                break;
            default:
                Log.d("sono in ", "case default");
                pager.setCurrentItem(page + 1);
                break;
        }
    }

    /**
     * Closes the progress before showing the dialog, so the spinner does not stay up behind the
     * message.
     */
    private void showMissingInfo() {
        String msg = getString(R.string.address_not_set);
        String title = getString(R.string.missing_info);
        dismissProgress();
        showMessageDialog(title, msg);
    }

    /**
     * If the user already has at least one home, opens the home chooser and finishes this
     * activity. Otherwise it shows progress and refreshes the data of the new home.
     * user.getHomes() must not be null here.
     */
    private void continueToHome() {

        if (user.getHomes().size() > 0) {

            Intent i = new Intent(activity, ChooseHomeActivity.class);
            startActivity(i);
            finish();
        } else {
            showProgress(getString(R.string.wait_a_moment),false);
            HomeDataUpdateTask updateTask = new HomeDataUpdateTask(activity, home.getId(), user.getId());
            updateTask.executeOnExecutor(executor);
        }
    }

    /**
     * Maps the localized role label back to a fixed English name and derives the permission from
     * it: W for family member and flatmate, R for guest. For example, the label from
     * R.string.guest becomes "Guest" and then "R". A label matching none of the three keeps its
     * text and gets an empty permission.
     */
    private void submitInvite() {
        String email = inviteFragment.getEmail().trim();
        if (!email.trim().equalsIgnoreCase("")) {
            String role = inviteFragment.getSelectedRole();

            if (role.equalsIgnoreCase(activity.getResources().getString(R.string.family_member)))
                role = "Family member";
            else if (role.equalsIgnoreCase(activity.getResources().getString(R.string.flatmate)))
                role = "Flatmate";
            else if (role.equalsIgnoreCase(activity.getResources().getString(R.string.guest)))
                role = "Guest";

            String permission = "";

            switch (role.toLowerCase()) {
                case "family member":
                    permission = "W";
                    break;
                case "flatmate":
                    permission = "W";
                    break;
                case "guest":
                    permission = "R";
                    break;
            }

            // The user's own email is refused, ignoring case and surrounding spaces, with a
            // cannot_invite_yourself dialog instead of the confirmation.
            if (!(email.trim().equalsIgnoreCase(user.getEmail())) && !email.trim().equalsIgnoreCase("")) {
                showInviteDialog(permission, role, email);
            } else {
                new MaterialDialog.Builder(activity)
                        .title(activity.getString(R.string.error_)).
                        titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).
                        negativeColor(getResources().getColor(R.color.grey_gideon)).
                        content(getResources().getString(R.string.cannot_invite_yourself)).positiveText(activity.getString(R.string.ok)).show();
            }
        } else {
            showErrorDialog(getString(R.string.no_email_inserted));
        }
    }

    /**
     * Asks for confirmation first. Only the positive button builds a Pending HomeMember with the
     * email trimmed and lower-cased and sends it, under non-cancelable progress.
     */
    private void showInviteDialog(final String permission, final String role, final String email) {
        new MaterialDialog.Builder(activity).title(R.string.confirm_email).content(getString(R.string.confirm_invite) + "\n" +  email.trim() + "\n" +getString(R.string.as)+" "+role.toLowerCase() + "?").
                titleColor(getResources().getColor(R.color.blu_gideon)).icon(getResources().getDrawable(R.drawable.errore)).
                contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).
                positiveText(getString(R.string.yes)).negativeText(getString(R.string.cancel)).
                callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        activity.showProgress(getString(R.string.wait_a_moment), false);
                        HomeMember invitation = new HomeMember();
                        invitation.setUserEmail(email.toLowerCase().trim());
                        invitation.setRole(role);
                        invitation.setState("Pending");
                        invitation.setPermission(permission);
                        SendGuestInvitationTask sendGuestInvitationTask = new SendGuestInvitationTask(activity, invitation, home);
                        //noinspection NewApi
                        sendGuestInvitationTask.executeOnExecutor(executor);
                    }
                }).show();
    }

    /**
     * Public way for tasks and fragments to close the progress dialog.
     */
    public void hideProgress() {
        dismissProgress();
    }

    /**
     * Hides the keyboard and the progress, then passes the address details to the map fragment. A
     * null builder, or a map fragment that is missing or not attached, shows the
     * unable_find_location toast instead.
     */
    public void onAddressResult(StringBuilder builder) {
        Utils.hideKeyboard(activity);
        hideProgress();
        if (builder != null) {
            if (mapFragment != null && mapFragment.isAdded()) {
                mapFragment.parseAddressDetails(builder);
            } else {
                Toast.makeText(this, getResources().getString(R.string.unable_find_location), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.unable_find_location), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * From page 4 goes back to 3. From page 3 opens the home chooser with notification extras but
     * does not finish this activity. Pages 1 and 2 step back one page. On page 0 the system back
     * runs only when started with the "flowApp" extra; otherwise the user is logged out and the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() != 0) {
            if (pager.getCurrentItem() == 4) {
                pager.setCurrentItem(3);
            } else {
                if (pager.getCurrentItem() == 3){
                    Intent i = new Intent(activity, ChooseHomeActivity.class);
                    i.putExtra("update_notification", true);
                    i.putExtra("source", true);
                    startActivity(i);
                }
                else
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        } else {
            if(getIntent()!=null){
                if(getIntent().getStringExtra("provenienza")!=null){
                    if(getIntent().getStringExtra("provenienza").equalsIgnoreCase("flowApp")){
                        super.onBackPressed();
                    }else{
                        logout();
                        finish();
                    }

                }else{
                    logout();
                    finish();
                }

            }else {
                logout();
                finish();
            }
        }
    }

    /**
     * Hands the logout to GideonUtils with this activity as context.
     */
    public void logout() {
        GideonUtils gu = new GideonUtils();
        gu.logout(activity);
    }

    /**
     * Closes the progress, then stores the coordinates as strings, so 45.5 becomes "45.5",
     * together with the field address. Mode 4 zooms the map to level 5 and does not move the
     * fragment's marker. Any other mode zooms to 15, calls moveToCoordinates, and for mode 0 also
     * clears postal code, country and city. A null result clears coordinates and address and shows
     * an error, except in mode 4, where nothing more happens.
     */
    public void onLocationResult(double[] latlng, int mode) {
        dismissProgress();
        if (latlng != null) {
            Log.d(logTag, "getLatLonTaskCompleted LAT: " + latlng[0] + "\nLNG: " + latlng[1]+"\nMODE: "+mode);
            if (mode == 4) {

                try {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latlng[0], latlng[1])).zoom(5).build();
                    // Camera failures are caught on their own, so the coordinates below are still
                    // saved even if the map cannot animate.
                    try {
                        if (mapFragment != null && mapFragment.isAdded()) {
                            mapFragment.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    home.setLat(String.valueOf(latlng[0]));
                    home.setLon(String.valueOf(latlng[1]));
                    home.setAddress(address);
                } catch (Exception e) {
                    showErrorDialog(getResources().getString(R.string.error));
                }

            } else {
                Log.d(logTag, "SONO QUI 1");
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latlng[0], latlng[1])).zoom(15).build();

                try {
                    if (mapFragment!=null && mapFragment.isAdded())
                        mapFragment.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } catch (Exception e) {
                    Log.d(logTag, "SONO QUI exception "+e.getMessage());
                    e.printStackTrace();
                }

                home.setLat(String.valueOf(latlng[0]));
                home.setLon(String.valueOf(latlng[1]));
                home.setAddress(address);
                if (mapFragment != null && mapFragment.isAdded())
                    mapFragment.moveToCoordinates(String.valueOf(latlng[0]), String.valueOf(latlng[1]));
                Log.d(logTag, "SONO QUI 2");
                if (mode == 0) {
                    home.setPostalCode(null);
                    home.setCountry(null);
                    home.setCity(null);
                }

            }
        } else if (mode != 4){
            //according to latlng callback home's lat and lon will be null: an alert will be shown
            home.setLat(null);
            home.setLon(null);
            home.setAddress(null);
            address = "";
            showErrorDialog(getResources().getString(R.string.text_no_address_scenarios));
        }
    }

    /**
     * Ignores any exception from dismissing, so callers can call it whatever state the dialog is
     * in.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    private void showMessageDialog(String title, String string) {
        // Builds a new dialog only when there is no previous one or it is no longer showing, so a
        // message sent while another is up is dropped.
        if (dialog != null ? !dialog.isShowing() : true)
            dialog = new MaterialDialog.Builder(this)
                    .title(title).content(string).
                            positiveText(getResources().getString(R.string.ok))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).
                            negativeColor(getResources().getColor(R.color.grey_gideon)).show();
    }

    /**
     * Closes the progress first. Unlike showMessageDialog, it does not check for an existing
     * dialog, so repeated errors stack.
     */
    public void showErrorDialog(String msg) {
        dismissProgress();
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.oops)).titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).
                icon(getResources().getDrawable(R.drawable.errore)).
                        content(msg).positiveText(getResources().getString(R.string.ok)).show();
    }

    public Home getHome() {
        return home;
    }

    /**
     * Opens the home tabs with CLEAR_TOP and update_notification set. It does not call finish
     * itself.
     */
    public void openHomeTabs() {
        hideProgress();
        Intent i = new Intent(this, PagerHomeTabActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("update_notification", true);
        startActivity(i);
    }

    public void setInvitationList(List<HomeMember> list) {
        this.invitationList = list;
    }

    /**
     * Replaces the home with the given instance. When finish is true it also closes the map
     * fragment's popup, whose dialog must not be null then, and the progress.
     */
    public void updateHome(Home h, boolean finish) {
        this.home = h;
        this.home.setId(h.getId());
        if (finish) {
            if (mapFragment != null && mapFragment.isAdded()) {
                mapFragment.getPopupDialog().dismiss();
            }
            hideProgress();
        }
    }

    /**
     * Reads the "timeZoneId" field from the JSON text. If parsing fails, the device default set in
     * onCreate stays, and the home is created either way.
     */
    public void onTimeZoneResult(String result) {

        JSONObject reader = null;
        try {
            reader = new JSONObject(result);
            home.setTimezone((String) reader.get("timeZoneId"));
        } catch (JSONException e) {
        }
        //noinspection unchecked, NewApi

        CreateHomeTask task = new CreateHomeTask(activity, home, false);
        task.executeOnExecutor(executor);

    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Forwards the zone list to the map fragment without checking for null, so page 1 must already
     * exist.
     */
    public void setTimeZones(ArrayList<String> timeZones) {
        mapFragment.populateTimezones(timeZones);
    }

    public void showTimeZoneError() {
        mapFragment.showErrorDialog();
    }

    /**
     * Creates a new dialog on each call and keeps only the newest in progressDialog. isCancelable
     * controls both the back key and taps outside.
     */
    public void showProgress(String msg, boolean isCancelable) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(isCancelable);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * Serves the five fixed pages in wizard order. Creating pages 1 and 4 also stores them in
     * mapFragment and inviteFragment, so the activity can call their methods. Positions outside 0
     * to 4 give null, but getCount limits the pager to those five.
     */
    class SetUpPagerAdapter extends FragmentStatePagerAdapter {
        public SetUpPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HouseCategoryFragment();
                case 1:
                    mapFragment = new LocationPickerFragment();
                    return mapFragment;
                case 2:
                    return new AddressFragment();
                case 3:
                    return new InviteGuestFragment();
                case 4:
                    inviteFragment = new SendInvitationFragment();
                    return inviteFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }


    public CustomViewPager getPager() {
        return pager;
    }

    public ArrayList<HomeMember> getInvitations() {
        return invitations;
    }

    public void setInvitations(ArrayList<HomeMember> invitations) {
        this.invitations = invitations;
    }

    /**
     * Empty or null text fails at once; other text must fully match Android's built-in email
     * pattern.
     */
    private boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public CustomTextViewSemiBold getTitleView() {
        return titleView;
    }

    public CustomTextViewItalic getSkipView() {
        return skipView;
    }
}
