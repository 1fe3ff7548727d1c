/*
 * An activity that lays a ResideMenu side menu over its screen and fills its header from the user
 * and current home held in the application's container. onCreate builds the menu, the header and
 * the drawer list, or starts login when no user is stored. Each time the menu opens, menuListener
 * reloads the user from the container and refreshes the name, role, home status, picture and list.
 * openMenuItem matches the clicked label and starts the matching screen unless setCurrentScreen
 * says it is already showing. A location warning entry appears while location is off or its
 * permission is missing, and a granted permission result removes it.
 */
package mobile.alfred.com.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.login.widget.ProfilePictureView;
import com.special.ResideMenu.ResideMenu;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.LeftDrawerListViewAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.service.GideonService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.ui.consumptions.ConsumptionActivity;
import mobile.alfred.com.ui.intro.GeenyWelcomeActivity;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.LoginActivity;
import mobile.alfred.com.ui.settings.SettingsActivity;
import mobile.alfred.com.ui.shop.WelcomeShopActivity;
import mobile.alfred.com.ui.settings.ShareTheKeysActivity;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;
import mobile.alfred.com.ui.timeline.TimelineActivity;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.Home;
import com.squareup.picasso.Callback;
import unnamed.User;

public class DrawerOnTopActivity extends AppCompatActivity {

    /**
     * Both are requested together with request code 200; isLocationPermissionMissing treats a
     * grant of either one as permission present.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private CustomTextViewRegular statusText;

    private ListView drawerList;
    public LeftDrawerListViewAdapter drawerAdapter;
    /**
     * Set through setCurrentScreen; openMenuItem calls equalsIgnoreCase on it, so it must be set
     * before a menu item is clicked.
     */
    private String currentScreen;

    private Context context;
    private ActionBarDrawerToggle drawerToggle;
    private Container container;
    /**
     * The same list object is handed to drawerAdapter, so populateMenu and
     * onRequestPermissionsResult change it in place and then notify the adapter. openMenuItem maps
     * a clicked position back to an action by its label.
     */
    private ArrayList<String> menuItems = new ArrayList<String>();

    private CustomTextViewBold roleText;
    private ImageView classicImage;
    private CustomTextViewSemiBold helloText;
    private ProgressBar progressSpinner;
    private ProfilePictureView profilePictureView;
    private ResideMenu resideMenu;
    private User user;
    private Home currentHome;
    private LinearLayout noAddressLayout;
    private ProgressBar mainProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_on_top);
        context = this;
        // The container is application-wide state shared with other screens; user, current home,
        // profile-picture flag and home-for-settings are read and written through it.
        container = ((GideonApplication)getApplication()).getContainer();
        user = container.getUser();

        // The menu attaches itself to this activity's window; with the right swipe direction
        // disabled, only the left menu can be opened.
        resideMenu = new ResideMenu(this, R.layout.decor, -1);
        resideMenu.setBackgroundResource(R.color.blu_gideon_2);
        resideMenu.attachToActivity(this);
        resideMenu.setShadowVisible(false);
        resideMenu.setScaleValue(0.6f);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        // menuListener refreshes the header and list every time the menu opens.
        resideMenu.setMenuListener(menuListener);

        View layout = resideMenu.getLeftMenuView();
        noAddressLayout = (LinearLayout)layout.findViewById(R.id.noAddressIcon);
        statusText = (CustomTextViewRegular)layout.findViewById(R.id.statusView);

        roleText = (CustomTextViewBold)layout.findViewById(R.id.role);

        // The toggle only supplies the home-button icon; clicks on that button are handled in
        // onOptionsItemSelected.
        setupDrawerToggle();
        setupActionBar();

        drawerList = (ListView) layout.findViewById(R.id.drawer);

        // Must run before the adapter is built, because the adapter is given this same menuItems
        // list.
        populateMenu();

        drawerAdapter = new LeftDrawerListViewAdapter(DrawerOnTopActivity.this.getBaseContext(), android.R.layout.simple_list_item_1, menuItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(
                new DrawerOnTopActivity.DrawerItemClickListener());

        progressSpinner = (ProgressBar)layout.findViewById(R.id.progress);

        mainProgressBar = (ProgressBar)layout.findViewById(R.id.progressBar);

        helloText = (CustomTextViewSemiBold)layout.findViewById(R.id.helloTextView);
        CustomTextViewRegular emailText = (CustomTextViewRegular)layout.findViewById(R.id.email);

        // With no stored user, login is started and the rest of the header setup is skipped; this
        // activity is not finished here.
        if (user == null) {
            Intent login = new Intent(DrawerOnTopActivity.this, LoginActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            login.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(login);
        } else {
            //aggiorno il ruolo
            updateRoleText(user.getRole());

            String name = user.getFirstName();
            String email = user.getEmail();
            if (name == null) {
                name = "";
            }
            helloText.setText(name);
            emailText.setText(email);

            profilePictureView = (ProfilePictureView)layout.findViewById(R.id.profileImageView);
            classicImage = (ImageView)layout.findViewById(R.id.classicImageView);
            loadProfilePicture();

            updateHomeStatus();

            // Tapping the no-address banner hands the current home to the container for the home
            // settings screen, with the "provenienza" extra set to drawer.
            noAddressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setHomeForHomeSetting(currentHome);
                    resideMenu.closeMenu();
                    Intent intent = new Intent(context, SlidingTabDetailHomeSettingActivity.class);
                    intent.putExtra("provenienza","drawer");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Roles are compared ignoring case, and any role other than the three matched ones shows the
     * admin label. For example, "Guest" shows the guest string and "owner" shows admin.
     */
    private void updateRoleText(String role) {

        if(role.equalsIgnoreCase("flatmate")){
            roleText.setText(context.getString(R.string.flatmate));
        }
        else if(role.equalsIgnoreCase("family member")){
            roleText.setText(context.getString(R.string.family_member));
        }
        else if(role.equalsIgnoreCase("guest")){
            roleText.setText(context.getString(R.string.guest));
        }
        else{
            roleText.setText(context.getString(R.string.admin));
        }
    }

    /**
     * Shows either the status text or the no-address banner, never both. A current home with a
     * null address gets the placeholder "Address not set". It replaces the user's home entry with
     * the same id, and the user is saved back to the container so later reads see the placeholder.
     */
    private void updateHomeStatus() {

        currentHome = container.getCurrentHome();
        if (currentHome != null) {
            if(currentHome.getAddress() == null){
                Home tmp = null;
                // When no home's id matches, tmp stays null.
                for(Home h : user.getHomes()){
                    if(h.getId().equals(currentHome.getId())){
                        tmp = h;
                        break;
                    }
                }
                user.getHomes().remove(tmp);
                currentHome.setAddress("Address not set");
                user.getHomes().add(currentHome);
                container.setUser(user);
                statusText.setVisibility(View.GONE);
                noAddressLayout.setVisibility(View.VISIBLE);
                return;
            }

            // The placeholder is compared ignoring case, so a stored "ADDRESS NOT SET" also shows
            // the banner.
            if(!currentHome.getAddress().equalsIgnoreCase("address not set")) {
                statusText.setVisibility(View.VISIBLE);
                noAddressLayout.setVisibility(View.GONE);
                updateHomeStateText();
            }else if(currentHome.getAddress().equalsIgnoreCase("address not set")) {
                statusText.setVisibility(View.GONE);
                noAddressLayout.setVisibility(View.VISIBLE);
            }

        } else {
            statusText.setVisibility(View.GONE);
            noAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A Facebook user id takes priority: the profile view shows it and the plain image is hidden.
     * Otherwise a non-empty image URL is loaded by Picasso with a rounded transform while the
     * spinner shows. With neither, the plain image view stays visible with whatever it already
     * holds.
     */
    private void loadProfilePicture() {
        String user_profile_picture = user.getImageUrl();
        String fbId = container.getFbUserId();
        Log.d("DRAWER","url "+user_profile_picture+" fbId "+fbId);

        // The visibilities are reset first because menuListener calls this again after the picture
        // changes.
        classicImage.setVisibility(View.VISIBLE);
        profilePictureView.setVisibility(View.INVISIBLE);
        if (fbId != null) {

            classicImage.setVisibility(View.INVISIBLE);
            profilePictureView.setVisibility(View.VISIBLE);
            profilePictureView.setProfileId(fbId);

        } else if (user_profile_picture != null && !user_profile_picture.equalsIgnoreCase("")) {
            progressSpinner.setVisibility(View.VISIBLE);

            Picasso.with(context)
                    .load(user_profile_picture)
                    .transform(new RoundedTransformation(5, 0))
                    .into(classicImage,new Callback() {
                        // The spinner is hidden whether the load succeeds or fails, so it never
                        // stays on screen.
                        @Override
                        public void onSuccess() {
                            progressSpinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressSpinner.setVisibility(View.GONE);
                        }
                    });

        }
    }

    /**
     * A null state is treated as home. States other than away and home leave the text and colour
     * as they were.
     */
    private void updateHomeStateText() {

        String state = user.getState();
        if (state == null) {
            state = "home";
        }
        switch (state) {
            case "away":
                statusText.setText(R.string.away_state_user);
                statusText.setTextColor(getResources().getColor(R.color.grey_gideon));
                break;
            case "home":
                statusText.setText(R.string.at_home_state_user);
                statusText.setTextColor(getResources().getColor(R.color.green_gideon));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator after any state restore; the toggle is bound to a
        // DrawerLayout created in code, not the on-screen one.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // b marks the settings action as handled, and r records whether the superclass handled the
        // item. The home item toggles the menu but still falls through to super, so its return
        // value is super's. The settings item returns true without calling super.
        boolean b = false;
        boolean r = false;
        if (item.getItemId() == R.id.action_settings) {
            b = true;
        }

        // The action bar home/up action should open or close the drawer.
        if (item.getItemId() == android.R.id.home){
            // Opening the menu fires menuListener.openMenu, which refreshes the header and list.
            if (!getResideMenu().isOpened())  {
                getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
            } else {
                getResideMenu().closeMenu();
            }

        }

        if (!b) {
            boolean superOnOptionsItemSelected = super.onOptionsItemSelected(item);
            if (superOnOptionsItemSelected) {
                r = true;
            }
        }
        if (b || r) {
            return true;
        }
        return false;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blushadow));
        actionBar.setHomeButtonEnabled(true);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openMenuItem(position);
        }
    }


    /**
     * Rebuilds the list in place, so the adapter's reference stays valid. The order is fixed, and
     * the warning entry sits just before settings: 8 entries with the warning, 7 without.
     */
    public void populateMenu(){

        menuItems.clear();

        menuItems.add(context.getString(R.string.home_menu));
        menuItems.add(context.getString(R.string.consumption_menu));
        menuItems.add(context.getString(R.string.timeline_menu));
        menuItems.add(context.getString(R.string.share_the_keys_menu));
        menuItems.add(context.getString(R.string.try_geeny_menu));
        menuItems.add(context.getString(R.string.shop));
        if(!isLocationEnabled() || isLocationPermissionMissing()){
            menuItems.add(getString(R.string.warning_click_to_see));
        }
        menuItems.add(context.getString(R.string.settings_menu));
    }


    /**
     * True when either the GPS or the network provider is enabled. An exception from either query
     * counts as that provider being off.
     */
    public boolean isLocationEnabled(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if(locationManager != null) {
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch(Exception ex) {}
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch(Exception ex) {}

        if(gps_enabled || network_enabled) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Before Android M permissions are granted at install, so nothing is reported missing. From M
     * on, permission is missing only when both fine and coarse are ungranted.
     */
    private boolean isLocationPermissionMissing() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return true;
        }

        return false;
    }

    /**
     * Dispatch is by label text, not position, so inserting the warning entry does not shift the
     * actions. Each destination except the try_geeny_menu one is skipped when currentScreen
     * already names it, and the menu just closes instead.
     */
    private void openMenuItem(int position) {

        String menuItem = menuItems.get(position);
        drawerList.setItemChecked(position, true);
        Intent intent = null;

        if (menuItem.equalsIgnoreCase(context.getString(R.string.home_menu))) {
            if (!currentScreen.equalsIgnoreCase("home")) {
                intent = new Intent(context, PagerHomeTabActivity.class);
            } else {
                resideMenu.closeMenu();
            }

        } else if (menuItem.equalsIgnoreCase(context.getString(R.string.consumption_menu))) {
            if (!currentScreen.equalsIgnoreCase("consumption")) {
                intent = new Intent(context, ConsumptionActivity.class);
                // With NO_HISTORY the started screen is not kept in the back stack once the user
                // leaves it.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Records the menu click as an analytics event labelled with the destination.
                trackEvent(new HitBuilders.EventBuilder()
                        .setCategory("menu")
                        .setAction("click_menu_item")
                        .setLabel("consumption")
                        .build());
            } else {
                resideMenu.closeMenu();
            }

        } else if (menuItem.equalsIgnoreCase(context.getString(R.string.settings_menu))) {
            if (!currentScreen.equalsIgnoreCase("settings")) {
                intent = new Intent(context, SettingsActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                trackEvent(new HitBuilders.EventBuilder()
                        .setCategory("menu")
                        .setAction("click_menu_item")
                        .setLabel("settings")
                        .build());
            } else {
                resideMenu.closeMenu();
            }

        } else if (menuItem.equalsIgnoreCase(context.getString(R.string.try_geeny_menu)) || menuItem.equalsIgnoreCase(context.getString(R.string.try_geeny_menu_))) {
            intent = new Intent(context, GeenyWelcomeActivity.class);
            intent.putExtra("from","drawer");
            trackEvent(new HitBuilders.EventBuilder()
                    .setCategory("menu")
                    .setAction("click_menu_item")
                    .setLabel("geeny")
                    .build());

        } else if (menuItem.equalsIgnoreCase(context.getString(R.string.shop))) {
            if (!currentScreen.equalsIgnoreCase("shop")) {
                intent = new Intent(context, WelcomeShopActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                trackEvent(new HitBuilders.EventBuilder()
                        .setCategory("menu")
                        .setAction("click_menu_item")
                        .setLabel("shop")
                        .build());
            } else {
                resideMenu.closeMenu();
            }

        } else if (menuItem.equalsIgnoreCase(context.getString(R.string.share_the_keys_menu))) {
            if (!currentScreen.equalsIgnoreCase("share the keys")) {
                intent = new Intent(context, ShareTheKeysActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                trackEvent(new HitBuilders.EventBuilder()
                        .setCategory("menu")
                        .setAction("click_menu_item")
                        .setLabel("share_the_keys")
                        .build());
            } else {
                resideMenu.closeMenu();
            }
        } else if (menuItem.equalsIgnoreCase(context.getString(R.string.timeline_menu))) {
            if (!currentScreen.equalsIgnoreCase("timeline")) {
                intent = new Intent(context, TimelineActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                trackEvent(new HitBuilders.EventBuilder()
                        .setCategory("menu")
                        .setAction("click_menu_item")
                        .setLabel("timeline")
                        .build());
            } else {
                resideMenu.closeMenu();
            }
        } else if (menuItem.equalsIgnoreCase(context.getString(R.string.warning_click_to_see))){
            // With location on but permission missing (on M or later), the permission popup is
            // shown. With location off, a dialog offering the location settings is shown, even if
            // permission is also missing. With location on and permission present, nothing
            // happens.
            if(isLocationEnabled() && isLocationPermissionMissing()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showLocationPermissionPopup();
                }
            }else if(!isLocationEnabled()){
                // The click arrives on the UI thread, so the block runs straight away.
                runOnUiThread(new Runnable() {
                    public void run() {
                        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(context).create();
                        LayoutInflater inflater = LayoutInflater.from(context);
                        RelativeLayout dialogLayout = (RelativeLayout) inflater.inflate(R.layout.warning_position_info, null);
                        CustomButtonSemiBold hateMyLifeBtn  = (CustomButtonSemiBold)dialogLayout.findViewById(R.id.hateMyLifeBtn);
                        CustomButtonSemiBold enablePositionBtn  = (CustomButtonSemiBold)dialogLayout.findViewById(R.id.enablePosition);

                        hateMyLifeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                        enablePositionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the system location settings. When both permissions are
                                // ungranted on M or later, it also requests them with code 200, so
                                // onRequestPermissionsResult can drop the warning entry.
                                alertDialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                if(ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                        ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(LOCATION_PERMISSIONS,200);
                                    }
                                }
                            }
                        });

                        alertDialog.setView(dialogLayout);
                        alertDialog.show();
                    }
                });
            }
        }

        Log.d("intent",""+intent);
        // Only navigating entries build an intent; the warning entry and current-screen taps leave
        // it null.
        if (intent != null) {

            // closeMenu runs 500 ms after the new activity is started, not before.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    resideMenu.closeMenu();
                }
            }, 500);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        }
    }

    /**
     * data is the map built by HitBuilders; it is sent through the application's analytics
     * tracker.
     */
    private void trackEvent(Map<String, String> data) {
        GideonApplication application = (GideonApplication) getApplication();
        application.getTracker().send(data);
    }

    /**
     * Explains the location request in a transparent-background dialog whose allow button requests
     * both permissions with code 200 and then dismisses. The dialog is shown only while the
     * activity is not finishing, since showing a dialog on a finishing activity can fail.
     */
    private void showLocationPermissionPopup()
    {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_permission_location);


        CustomButtonSemiBold allowButton = (CustomButtonSemiBold) dialog.findViewById(R.id.updateAccount);
        allowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestLocationPermissions();
                dialog.dismiss();
            }
        });
        if(!isFinishing()){
            dialog.show();
        }
    }

    /**
     * Uses the framework requestPermissions, which exists from M; the caller in this class checks
     * the SDK level first.
     */
    public void requestLocationPermissions(){
        requestPermissions(LOCATION_PERMISSIONS, 200);
    }

    /**
     * The DrawerLayout is created in code and never added to the layout, so the toggle only
     * provides the custom menu icon as the action bar's home indicator. The return value is not
     * used by onCreate.
     */
    private DrawerLayout.DrawerListener setupDrawerToggle() {

        DrawerLayout mDrawerLayout = new DrawerLayout(context);
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.menu);

        drawerToggle.syncState();

        return drawerToggle;
    }

    /**
     * Screens call this to name themselves, e.g. "timeline", which openMenuItem compares ignoring
     * case.
     */
    public void setCurrentScreen(String currentScreen) {
        this.currentScreen = currentScreen;
    }

    /**
     * Takes a View so it can serve as a click handler; it opens the home chooser with the
     * "provenienza" extra set to drawer.
     */
    public void changeHomeClick(View view) {
        Intent intent = new Intent(context,ChooseHomeActivity.class);
        intent.putExtra("provenienza","drawer");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // denied becomes true if any location entry was denied. An empty result array leaves it
        // false. For example, fine denied and coarse granted gives denied true, so the warning
        // stays.
        if(requestCode == 200 || requestCode == 400) {
            Log.d("RESULT OK","2");
            boolean denied = false;
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        denied = true;
                    }
                }
            }

            if(!denied && isLocationEnabled()){
                // Removes the first entry with the warning label, or nothing if it is absent.
                menuItems.remove(getString(R.string.warning_click_to_see));
                drawerAdapter.notifyDataSetChanged();
                ServicesUtil serviceUtil = new ServicesUtil();
                // Starts GideonService through ServicesUtil once location is both permitted and
                // enabled.
                serviceUtil.startService(this,new Intent(this, GideonService.class));
            }
        }
    }

    /**
     * Rebuilds the labels from the current location state, then tells the list to redraw.
     */
    private void refreshMenu(){
        populateMenu();
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Runs each time the side menu opens, so changes made on other screens show without recreating
     * the activity. The user is read again from the container and is used without a null check
     * here.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {

        @Override
        public void openMenu() {
            user = container.getUser();
            updateHomeStatus();
            helloText.setText(user.getFirstName());
            updateRoleText(user.getRole());
            // The picture reloads only when the container's changed flag is set, and the flag is
            // then cleared so later openings skip the download.
            if(container.getProfilePictureChanged()){
                loadProfilePicture();
                container.setProfilePictureChanged(false);
            }

            //refresho il menu per mostrare o meno gli errori di geolocalizzazione
            refreshMenu();
        }

        @Override
        public void closeMenu() {
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is routed through the ResideMenu so it can handle the menu swipes; the
        // activity's own dispatch is not called here.
        return resideMenu.dispatchTouchEvent(ev);
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

}
