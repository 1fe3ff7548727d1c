/*
 * Serves as the main home screen after login. It shows a four-tab pager of devices, rooms, groups
 * and automations, using the user, rooms, devices and current home held in the application
 * container. On builds below Android O it also posts an ongoing notification with up to five
 * quick-action slots, built from the user's home preferences. Tapping a slot sends a broadcast to
 * the group widget receiver. The activity acts as the host listener for the tab fragments: their
 * callbacks, child-activity results and the "updateListTricks" broadcast all rebuild the pager
 * through setupPager and return to the static currentPage. onCreate must fill appContainer, the
 * device and room lists, the pager and the FAB menu before onResume, the notification builder or
 * back handling read them.
 */
package mobile.alfred.com.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.SlidingTabLayout;
import mobile.alfred.com.alfredmobile.adapter.ViewPagerHomeAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.AppRater;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.GideonUtils;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.chat.ChatMessagesActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;
import mobile.alfred.com.ui.login.LoginActivity;
import mobile.alfred.com.ui.rooms.CreateNewRoomActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;
import mobile.alfred.com.ui.tricks.TricksAppliedActivity;
import mobile.alfred.com.ui.tricks.TricksTemplateActivity;
import mobile.alfred.com.ui.widget.groupdevices.BroadcastReceiverGroupWidget;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.AnswerMessageTask;
import unnamed.OperationResult;
import unnamed.SmartDevice;
import unnamed.TrickAction;
import unnamed.Trick;
import unnamed.DevicesFragment;
import unnamed.GroupsFragment;
import unnamed.Home;
import unnamed.DeviceGroup;
import unnamed.RoomsFragment;
import unnamed.TricksFragment;
import unnamed.UpdateUserPrefsTask;
import unnamed.User;

/**
 * Host for all four tab fragments through their listener interfaces. Each fragment reports changes
 * back here, and the activity answers by rebuilding the pager, refreshing the notification or
 * showing dialogs and toasts.
 */
public class PagerHomeTabActivity extends DrawerOnTopActivity
        implements DevicesFragment.DevicesFragmentListener,
        GroupsFragment.GroupsFragmentListener,
        RoomsFragment.RoomsHostListener,
        TricksFragment.TricksHostListener {

    /**
     * Self reference used by the anonymous listeners and tasks, which run later on the main thread
     * when the activity is the context they need.
     */
    private PagerHomeTabActivity activity;
    /**
     * Replaced by each setupPager call. onBackPressed and the "provenienza" handling reach the
     * fragments through whatever adapter is current, so a reference kept from before a rebuild may
     * point at detached fragments.
     */
    public ViewPagerHomeAdapter pagerAdapter;
    public ViewPager pager;
    /**
     * Taken from the container in onCreate and replaced by setDevices. hasDevice,
     * showTrickApplyErrors and the background-service launch in reloadHome all read this field,
     * not the container.
     */
    private ArrayList<SmartDevice> devices;
    /**
     * Taken from the container in onCreate and replaced by setRooms. findRoom searches only this
     * list when labelling group slots in the notification.
     */
    private ArrayList<DeviceGroup> rooms;
    public User user;
    public ArrayList<Trick> tricks = new ArrayList<>();
    /**
     * True only when a user exists and their role equals "guest", ignoring case. Guests get no FAB
     * menu, so they cannot start adding tricks, devices or rooms from this screen.
     */
    public boolean isGuest;
    /**
     * Computed once at the end of onCreate from the loaded devices and the current home's
     * accounts. It is not recomputed when setDevices replaces the list.
     */
    public boolean canControlRemotely;
    private Container appContainer;
    private FloatingActionsMenu fabMenu;
    /**
     * Fallback label for group quick actions that name no known room. It is refreshed in onResume
     * only when the container reports a home-name change.
     */
    private String homeName;
    public Home currentHome;
    /**
     * Holds the user's home-preferences JSON as it was at the end of onCreate.
     * showQuickActionsNotification reads user.getHomePreferences() directly rather than this
     * field.
     */
    public String userPreferencesJson;
    /**
     * A new receiver is created on every onResume and unregistered in onPause, so at most one is
     * registered while the activity is in the foreground.
     */
    private BroadcastReceiver tricksReceiver;
    /**
     * Written only by the FAB menu update listener. When it is true, back collapses the menu
     * instead of doing tab navigation.
     */
    private boolean fabMenuOpen;
    private ImageButton micButton;
    /**
     * Static, so the selected tab survives when the activity is recreated and is shared by every
     * instance. It starts at 1, the rooms tab, and is written on each page selection.
     */
    public static int currentPage = 1;
    private CustomTextViewSemiBold titleView;
    private View screenOverlay;
    /**
     * Only the dialog most recently created by showProgress is kept here, so dismissProgress can
     * close only that one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must finish its own setup before the layout and action bar are touched.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tab);
        // Installs the custom action-bar layout. setupMicButton and the titleView lookup below
        // both search that custom view, so this call must come first.
        setupActionBar();
        activity = this;
        // The container is the shared session store: user, rooms, devices, current home and flags
        // such as the home-name-changed and update-pending markers.
        appContainer = ((GideonApplication) activity.getApplication()).getContainer();
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(getResources().
                getDrawable(R.drawable.blu_gideon_drawable));
        setupMicButton(ab);
        titleView = (CustomTextViewSemiBold)
                ab.getCustomView().findViewById(android.support.v4.R.id.text);
        user = appContainer.getUser();
        // Guarded against a missing user so the role lookup cannot run on null. The null case
        // itself is handled just below.
        isGuest = user != null && user.getRole().equalsIgnoreCase("guest");
        // Without a user the screen cannot work. It sends the user to login and finishes, and
        // every field set in the else branch stays null.
        if (user == null) {
            Toast.makeText(activity, R.string.error_pagerhome, Toast.LENGTH_LONG).show();
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
        } else {
            rooms = appContainer.getRooms();
            devices = appContainer.getDevices();
            homeName = appContainer.getCurrentHome().getName();
            fabMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
            screenOverlay = findViewById(R.id.screen_overlay);
            // Background services start with the device list as loaded now. reloadHome starts them
            // again with the list as it is then.
            Utils.launchBackgroundServices(activity, devices);
            pager = (ViewPager) findViewById(R.id.pager);
            // The pager and fabMenu must already be assigned, because setupPager's scroll listener
            // collapses fabMenu.
            setupPager();
            setCurrentScreen("home");
            // The tab strip is bound only after setupPager has given the pager its adapter, so it
            // can read the four titles.
            SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            tabs.setDividerColors(Color.TRANSPARENT);
            tabs.setTitleColor(Color.BLACK);
            tabs.setBackgroundResource(R.drawable.blushadow);
            tabs.setFittingChildren(true);
            tabs.setTabType(SlidingTabLayout.TabType.TEXT);
            tabs.setCustomTabView(R.layout.custom_tab_view, R.id.tabString, 0);
            tabs.setViewPager(pager);
            // The rating prompt logic runs only for users not yet marked as having rated.
            if (!user.getRated())
                AppRater.app_launched(activity);
            appContainer.setDialogUpdateIsShowing(false);
            dismissProgress();
            // setupFabButtons also installs the listener that shows and hides the overlay and
            // keeps fabMenuOpen in step. Guests get neither, so for them fabMenuOpen stays false.
            if (!isGuest)
                setupFabButtons();
            else {
                fabMenu.setVisibility(View.GONE);
            }

            // The overlay is made visible only by the listener in setupFabButtons. Tapping it
            // calls the same fabMenu.collapse() as back press.
            screenOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabMenu.collapse();
                }
            });
            // Records the current Wi-Fi network name in the container while connected.
            saveWifiSsid();

            // An optional extra that can ask for a room to be opened on arrival. Only the
            // "roomID#" form is acted on.
            String provenienza = getIntent().getStringExtra("provenienza");

            if (provenienza != null) {
                //se c'è provenienza
                if (provenienza.startsWith("roomID#")) {
                    // The -1 limit keeps trailing empty strings, so parts[1] always exists after
                    // the prefix check. For example, "roomID#42" gives ["roomID", "42"] and opens
                    // room 42, while "roomID#" gives ["roomID", ""], which the empty check skips.
                    String[] parts = provenienza.split("#", -1);
                    String roomID = parts[1];
                    // The rooms fragment may not exist yet right after the adapter is set, so a
                    // null fragment silently skips the jump. Any exception from openRoom is also
                    // swallowed.
                    if (pagerAdapter.getRoomsFragmentCard() != null && roomID != null && !roomID.equals("")) {
                        try {
                            pagerAdapter.getRoomsFragmentCard().openRoom(roomID);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            try {
                // A malformed preferences value stops the banner setup partway. The banner's
                // visibility, close button and auto-collapse may then be left unset, but the rest
                // of onCreate still runs.
                showNewsBanner();
            } catch (JSONException e) {
                //json ko
            }

            // These three fields are set last. Code that runs before this point in onCreate cannot
            // rely on currentHome, canControlRemotely or userPreferencesJson.
            currentHome = appContainer.getCurrentHome();
            canControlRemotely = DeviceType.canControlFibaroRemotely(this, devices, currentHome.getAccounts(), false);
            userPreferencesJson = user.getHomePreferences();
        }
    }

    /**
     * Builds a fresh adapter on every call and replaces the old one. The fragment manager may hand
     * back existing fragments for the same positions. The call ends by restoring currentPage, so
     * callers that call setCurrentItem again repeat that step.
     */
    private void setupPager() {

        String devicesTitle = getString(R.string.devices).toUpperCase();
        String roomsTitle = getString(R.string.rooms).toUpperCase();
        String groupsTitle = getString(R.string.groups).toUpperCase();
        String trickTitle = getString(R.string.automate).toUpperCase();
        // The title order fixes the page indexes: 0 devices, 1 rooms, 2 groups, 3 automate.
        // onBackPressed and the default currentPage of 1 depend on this order.
        String[] titles = {devicesTitle, roomsTitle, groupsTitle, trickTitle};
        pagerAdapter = new ViewPagerHomeAdapter(getSupportFragmentManager(), titles);
        pager.setAdapter(pagerAdapter);
        // OnScrollChangeListener exists only from API 23. On older versions, scrolling the pager
        // does not call fabMenu.collapse().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any scroll of the pager, including a swipe between tabs, closes an open FAB menu.
            pager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    fabMenu.collapse();
                }
            });
        }
        // A limit of 3 pages on each side keeps all four pages alive at once. This is why the
        // adapter's fragment getters can be used for tabs that are not showing.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(currentPage);
        // While the pager is ignored, swipes on it move tabs instead of opening the side menu.
        getResideMenu().addIgnoredView(pager);
        // Each setupPager call adds another listener to the same pager, and all of them do the
        // same work. They record the selected tab and switch side-menu swipes on or off.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (position != 0) {
                    // On tabs 1 to 3 the pager is ignored again so horizontal swipes stay with the
                    // pager.
                    getResideMenu().addIgnoredView(pager);
                } else {
                    // On the devices tab, the leftmost one, every ignored view is cleared, so a
                    // swipe toward the left edge can open the side menu.
                    getResideMenu().clearIgnoredViews();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog left open by a child screen or by an earlier load.
        dismissProgress();
        if (appContainer.getUser() != null) {
            // The flag is consumed once: homeName is refreshed and the flag cleared, so later
            // resumes do not reread it.
            if (appContainer.getHomeNameChanged()) {
                appContainer.setHomeNameChanged(false);
                homeName = appContainer.getCurrentHome().getName();
            }
            // The custom title is rewritten on every resume from the current home, whether or not
            // the name changed.
            titleView.setText(appContainer.getCurrentHome().getName());
            // Rebuilds the quick-actions notification, so preference changes made in other screens
            // show up on return.
            updateQuickActions();
            // An update asked for by a push while the app was in the background is offered now.
            if (appContainer.getNeedToUpdateToDisplay()) {
                new GideonUtils().showNeedToUpdatePopup(this, false);
            }
        }
        // Brings the pager back to the tab stored in the static currentPage, which another
        // instance may have changed.
        pager.setCurrentItem(currentPage);
        // Paired with the unregister in onPause. Each resume registers exactly one new receiver.
        registerTricksReceiver();
    }

    /**
     * Works only below API 26. On Android O and later it neither posts nor cancels the
     * notification. The old notification is cancelled first, and a runtime exception of any kind
     * during the build cancels it again.
     */
    public void updateQuickActions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cancelQuickActions();
            try {
                showQuickActionsNotification();
            } catch (Exception e) {
                cancelQuickActions();
            }
        }
    }

    /**
     * Uses the same id 432432 that showQuickActionsNotification posts with. Changing one without
     * the other leaves an orphaned notification.
     */
    public void cancelQuickActions() {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(432432);
    }

    /**
     * Builds the quick-actions notification from the "quick_action_device" object in the user's home
     * preferences. Keys "1" to "5" map to the slots layout1/image1/title1 through
     * layout5/image5/title5. Each value is itself JSON text and is parsed a second time. A slot is
     * shown when its device_id matches a loaded device. When it has no device_id, it is shown if
     * its type and action pass isSupportedAction. These inputs cancel the whole notification, not
     * just one slot: missing home preferences, a missing or null "quick_action_device", or a
     * JSONException in any slot.
     */
    private void showQuickActionsNotification() {
        // Missing home preferences end in cancelQuickActions at the else branch.
        if (user.getHomePreferences() != null) {
            try {
                JSONObject jsonUserHomeObj = new JSONObject(user.getHomePreferences());
                Log.d("PagerHomeTabActivity", "3 " + jsonUserHomeObj);
//quick action view

                if (jsonUserHomeObj.has("quick_action_device")) {
                    if (!jsonUserHomeObj.isNull("quick_action_device")) {
                        //here comes the noti
                        long when = System.currentTimeMillis();
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(
                                        Context.NOTIFICATION_SERVICE);

                        // The custom layout holds five slot groups, layout1 to layout5, each with
                        // its image and title. Every slot is explicitly shown or hidden below.
                        RemoteViews contentView = new RemoteViews(
                                getPackageName(),
                                R.layout.custom_notification);

                        // Becomes true as soon as any slot is shown. If it stays false, nothing is
                        // posted.
                        boolean visible = false;

                        // getJSONObject throws when the value is not an object. That lands in the
                        // catch below and cancels the notification.
                        JSONObject quickActionsJSONObject = jsonUserHomeObj.getJSONObject("quick_action_device");
                        if (quickActionsJSONObject.has("1") && !quickActionsJSONObject.isNull("1")) {
                            String qa1 = quickActionsJSONObject.getString("1");
                            // The slot's value is a JSON string that holds a second JSON object,
                            // so it is parsed again here. Text that does not parse throws
                            // JSONException and cancels the notification.
                            JSONObject qa1Json = new JSONObject(qa1);

                            String id_device = null, action = null, type = null;
                            boolean isDefaultDevice = false;
                            if (qa1Json != null) {
                                // A slot with a device_id is judged only by whether that device is
                                // loaded. Its action and type are not checked here.
                                if (qa1Json.has("device_id") && !qa1Json.isNull("device_id")) {
                                    id_device = qa1Json.getString("device_id");
                                }
                                // Without a device_id, the slot needs both action and type.
                                // Missing either hides it, and isDefaultDevice stays false.
                                if (id_device == null) {
                                    if (qa1Json.has("action") && !qa1Json.isNull("action")) {
                                        action = qa1Json.getString("action");
                                    }
                                    if (action != null) {
                                        if (qa1Json.has("type") && !qa1Json.isNull("type")) {
                                            type = qa1Json.getString("type");
                                        }
                                        if (type != null) {
                                            isDefaultDevice = isSupportedAction(action, type);
                                        } else {
                                            contentView.setViewVisibility(R.id.layout1, View.GONE);
                                        }
                                    } else {
                                        contentView.setViewVisibility(R.id.layout1, View.GONE);
                                    }
                                }
                            }

                            // Example: {"type":"Light","action":"turnOn"} has no device_id, so
                            // hasDevice(null) is false but isSupportedAction is true, and the slot
                            // shows. {"device_id":"x"} with no loaded device "x" is hidden by the
                            // else branch.
                            if (hasDevice(id_device) || isDefaultDevice) {
                                // The view is filled before it is made visible. setQuickActionView
                                // swallows its own JSON errors, so a slot can show with partly set
                                // text.
                                setQuickActionView(contentView, R.id.image1, R.id.title1, qa1Json);
                                contentView.setViewVisibility(R.id.layout1, View.VISIBLE);
                                // The slot number is the request code, which keeps the five
                                // broadcast PendingIntents apart. Intents to the same receiver
                                // differ only in extras, and extras do not count when
                                // PendingIntents are matched.
                                setClickIntent(contentView, qa1Json, 1, R.id.layout1);
                                visible = true;
                            } else {
                                contentView.setViewVisibility(R.id.layout1, View.GONE);
                            }
                        } else {
                            contentView.setViewVisibility(R.id.layout1, View.GONE);
                        }

                        // Slot 2 follows slot 1's rules exactly, using layout2, image2, title2 and
                        // request code 2.
                        if (quickActionsJSONObject.has("2") && !quickActionsJSONObject.isNull("2")) {
                            String qa2 = quickActionsJSONObject.getString("2");
                            JSONObject qa2Json = new JSONObject(qa2);

                            String id_device = null, action = null, type = null;
                            boolean isDefaultDevice = false;
                            if (qa2Json != null) {
                                if (qa2Json.has("device_id") && !qa2Json.isNull("device_id")) {
                                    id_device = qa2Json.getString("device_id");
                                }
                                if (id_device == null) {
                                    if (qa2Json.has("action") && !qa2Json.isNull("action")) {
                                        action = qa2Json.getString("action");
                                    }
                                    if (action != null) {
                                        if (qa2Json.has("type") && !qa2Json.isNull("type")) {
                                            type = qa2Json.getString("type");
                                        }
                                        if (type != null) {
                                            isDefaultDevice = isSupportedAction(action, type);
                                        } else {
                                            contentView.setViewVisibility(R.id.layout2, View.GONE);
                                        }
                                    } else {
                                        contentView.setViewVisibility(R.id.layout2, View.GONE);
                                    }
                                }
                            }

                            if (hasDevice(id_device) || isDefaultDevice) {
                                setQuickActionView(contentView, R.id.image2, R.id.title2, qa2Json);
                                contentView.setViewVisibility(R.id.layout2, View.VISIBLE);
                                setClickIntent(contentView, qa2Json, 2, R.id.layout2);
                                visible = true;
                            } else {
                                contentView.setViewVisibility(R.id.layout2, View.GONE);
                            }
                        } else {
                            contentView.setViewVisibility(R.id.layout2, View.GONE);
                        }

                        // Slot 3 follows the same rules, using layout3, image3, title3 and request
                        // code 3.
                        if (quickActionsJSONObject.has("3") && !quickActionsJSONObject.isNull("3")) {
                            String qa3 = quickActionsJSONObject.getString("3");
                            JSONObject qa3Json = new JSONObject(qa3);

                            String id_device = null, action = null, type = null;
                            boolean isDefaultDevice = false;
                            if (qa3Json != null) {
                                if (qa3Json.has("device_id") && !qa3Json.isNull("device_id")) {
                                    id_device = qa3Json.getString("device_id");
                                }
                                if (id_device == null) {
                                    if (qa3Json.has("action") && !qa3Json.isNull("action")) {
                                        action = qa3Json.getString("action");
                                    }
                                    if (action != null) {
                                        if (qa3Json.has("type") && !qa3Json.isNull("type")) {
                                            type = qa3Json.getString("type");
                                        }
                                        if (type != null) {
                                            isDefaultDevice = isSupportedAction(action, type);
                                        } else {
                                            contentView.setViewVisibility(R.id.layout3, View.GONE);
                                        }
                                    } else {
                                        contentView.setViewVisibility(R.id.layout3, View.GONE);
                                    }
                                }
                            }

                            if (hasDevice(id_device) || isDefaultDevice) {
                                setQuickActionView(contentView, R.id.image3, R.id.title3, qa3Json);
                                contentView.setViewVisibility(R.id.layout3, View.VISIBLE);
                                setClickIntent(contentView, qa3Json, 3, R.id.layout3);
                                visible = true;
                            } else {
                                contentView.setViewVisibility(R.id.layout3, View.GONE);
                            }
                        } else {
                            contentView.setViewVisibility(R.id.layout3, View.GONE);
                        }

                        // Slot 4 follows the same rules, using layout4, image4, title4 and request
                        // code 4.
                        if (quickActionsJSONObject.has("4") && !quickActionsJSONObject.isNull("4")) {
                            String qa4 = quickActionsJSONObject.getString("4");
                            JSONObject qa4Json = new JSONObject(qa4);

                            String id_device = null, action = null, type = null;
                            boolean isDefaultDevice = false;
                            if (qa4Json != null) {
                                if (qa4Json.has("device_id") && !qa4Json.isNull("device_id")) {
                                    id_device = qa4Json.getString("device_id");
                                }
                                if (id_device == null) {
                                    if (qa4Json.has("action") && !qa4Json.isNull("action")) {
                                        action = qa4Json.getString("action");
                                    }
                                    if (action != null) {
                                        if (qa4Json.has("type") && !qa4Json.isNull("type")) {
                                            type = qa4Json.getString("type");
                                        }
                                        if (type != null) {
                                            isDefaultDevice = isSupportedAction(action, type);
                                        } else {
                                            contentView.setViewVisibility(R.id.layout4, View.GONE);
                                        }
                                    } else {
                                        contentView.setViewVisibility(R.id.layout4, View.GONE);
                                    }
                                }
                            }

                            if (hasDevice(id_device) || isDefaultDevice) {
                                setQuickActionView(contentView, R.id.image4, R.id.title4, qa4Json);
                                contentView.setViewVisibility(R.id.layout4, View.VISIBLE);
                                setClickIntent(contentView, qa4Json, 4, R.id.layout4);
                                visible = true;
                            } else {
                                contentView.setViewVisibility(R.id.layout4, View.GONE);
                            }
                        } else {
                            contentView.setViewVisibility(R.id.layout4, View.GONE);
                        }

                        // Slot 5 follows the same rules, using layout5, image5, title5 and request
                        // code 5. Keys beyond "5" are ignored.
                        if (quickActionsJSONObject.has("5") && !quickActionsJSONObject.isNull("5")) {
                            String qa5 = quickActionsJSONObject.getString("5");
                            JSONObject qa5Json = new JSONObject(qa5);

                            String id_device = null, action = null, type = null;
                            boolean isDefaultDevice = false;
                            if (qa5Json != null) {
                                if (qa5Json.has("device_id") && !qa5Json.isNull("device_id")) {
                                    id_device = qa5Json.getString("device_id");
                                }
                                if (id_device == null) {
                                    if (qa5Json.has("action") && !qa5Json.isNull("action")) {
                                        action = qa5Json.getString("action");
                                    }
                                    if (action != null) {
                                        if (qa5Json.has("type") && !qa5Json.isNull("type")) {
                                            type = qa5Json.getString("type");
                                        }
                                        if (type != null) {
                                            isDefaultDevice = isSupportedAction(action, type);
                                        } else {
                                            contentView.setViewVisibility(R.id.layout5, View.GONE);
                                        }
                                    } else {
                                        contentView.setViewVisibility(R.id.layout5, View.GONE);
                                    }
                                }
                            }

                            if (hasDevice(id_device) || isDefaultDevice) {
                                setQuickActionView(contentView, R.id.image5, R.id.title5, qa5Json);
                                contentView.setViewVisibility(R.id.layout5, View.VISIBLE);
                                setClickIntent(contentView, qa5Json, 5, R.id.layout5);
                                visible = true;
                            } else {
                                contentView.setViewVisibility(R.id.layout5, View.GONE);
                            }
                        } else {
                            contentView.setViewVisibility(R.id.layout5, View.GONE);
                        }

                        // The channel id matters only on Android O and later. This builder is
                        // reached only below O, where channels do not exist and the id is ignored.
                        Notification notification = new NotificationCompat.Builder(this, "pagerhome_channel")
                                .setSmallIcon(R.drawable.logo_smaller)
                                .setContent(contentView)
                                .setContentTitle("Gideon Smart Home - quick actions")
                                .setWhen(when)
                                .build();
                        // FLAG_NO_CLEAR keeps the notification in place when the user clears all
                        // notifications. Only cancelQuickActions removes it.
                        notification.flags |= Notification.FLAG_NO_CLEAR;
                        // Nothing is posted when every slot is hidden. The notification from an
                        // earlier call is already gone, because updateQuickActions cancels before
                        // rebuilding.
                        if (visible)
                            mNotificationManager.notify(432432, notification);

                    } else {
                        // A "quick_action_device" that is JSON null removes the notification.
                        cancelQuickActions();
                    }
                } else {
                    // A home-preferences object without "quick_action_device" removes the
                    // notification.
                    cancelQuickActions();
                }
            } catch (JSONException e) {
                // Any JSON error in any slot removes the whole notification, including slots that
                // were already built.
                cancelQuickActions();
            }
        } else {
            cancelQuickActions();
        }
    }

    /**
     * FLAG_CANCEL_CURRENT drops an earlier PendingIntent with the same request code before making
     * the new one, so each rebuild carries fresh extras. The JSONException from buildActionIntent
     * reaches the caller's catch.
     */
    private void setClickIntent(RemoteViews contentView, JSONObject qa, int requestCode, int layoutId) throws JSONException {
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this, requestCode, buildActionIntent(qa), PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(layoutId, pendingSwitchIntent);
    }

    /**
     * Decides whether a slot without a device_id is a home- or room-wide action that needs no
     * particular device. Only the group types Thermostat, Light, Plug and Switch can match. For
     * example, ("turnOn", "Plug") is false because plugs accept only turnOnAllPlugs or
     * turnOffAllPlugs, and any "…Single" type is always false.
     */
    private boolean isSupportedAction(String action, String type) {
        boolean isDefaultAction = false;
        // A string switch throws NullPointerException on null. Callers reach here only after
        // checking that type and action are non-null.
        switch (type) {
            case "Thermostat":
                switch (action) {
                    case "setHeatTemperature":
                    case "setCoolTemperature":
                    case "setAway":
                    case "turnOff":
                        isDefaultAction = true;
                        break;
                }
                break;
            case "Light":
                switch (action) {
                    case "kelvin":
                    case "color":
                    case "brightness":
                    case "turnOn":
                    case "turnOff":
                        isDefaultAction = true;
                        break;
                }
                break;
            case "Plug":
                switch (action) {
                    case "turnOnAllPlugs":
                    case "turnOffAllPlugs":
                        isDefaultAction = true;
                        break;
                }
                break;
            case "Switch":
                switch (action) {
                    case "turnOnAllSwitch":
                    case "turnOffAllSwitch":
                        isDefaultAction = true;
                        break;
                }
                break;
        }
        return isDefaultAction;
    }

    /**
     * Linear search of the loaded devices, comparing ids without regard to case and returning on
     * the first match. A null id never matches, because equalsIgnoreCase(null) is false. An empty
     * list gives false.
     */
    private boolean hasDevice(String id_device) {
        for (SmartDevice d : devices) {
            if (d.getId().equalsIgnoreCase(id_device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packs the slot's fields into extras for BroadcastReceiverGroupWidget. Any field that is
     * absent or JSON null is sent as an empty string, never null.
     */
    @NonNull
    private Intent buildActionIntent(JSONObject qa) throws JSONException {
        Intent intent = new Intent(this, BroadcastReceiverGroupWidget.class);
        String id_device = "", id_room = "", value = "", action = "", name_device = "", type = "";
        if (qa.has("name_device") && !qa.isNull("name_device")) {
            name_device = qa.getString("name_device");
        }
        if (qa.has("device_id") && !qa.isNull("device_id")) {
            id_device = qa.getString("device_id");
        }
        if (qa.has("value") && !qa.isNull("value")) {
            value = qa.getString("value");
        }
        if (qa.has("action") && !qa.isNull("action")) {
            action = qa.getString("action");
        }
        if (qa.has("type") && !qa.isNull("type")) {
            type = qa.getString("type");
        }
        if (qa.has("room_id") && !qa.isNull("room_id")) {
            id_room = qa.getString("room_id");
        }
        Log.d("PagerHomeTabActivity", "ROOM " + id_room);
        // The extra is named "id_device" although the JSON key is "device_id". The receiver reads
        // the extra names used here.
        intent.putExtra("room_id", id_room);
        intent.putExtra("type", type);
        intent.putExtra("action", action);
        intent.putExtra("value", value);
        intent.putExtra("name_device", name_device);
        intent.putExtra("id_device", id_device);
        // The current home's id is added at build time, so a notification built before a home
        // switch still targets the old home.
        intent.putExtra("id_home", appContainer.getCurrentHome().getId());
        return intent;
    }

    /**
     * Fills one slot's icon and label. Single-device types label with name_device: Kettle, Music
     * Player, Camera, SwitchSingle, PlugSingle, LightSingle, Lock, ThermostatSingle and Home
     * Alarm. Group types label with a room name when room_id names a known room, otherwise with homeName:
     * Thermostat, Light, Plug and Switch. An unmatched type or action leaves the slot's views as
     * they are. name_device and value start as null, while the other fields start empty.
     */
    private void setQuickActionView(RemoteViews contentView, int image, int title, JSONObject qaJson) {
        // Unlike buildActionIntent, name_device and value stay null when absent. String
        // concatenation then prints them as the text "null" in labels.
        String id_device = "", id_room = "", value = null, action = "", name_device = null, type = "";
        // Assigned from title in every branch before use. It is only an alias for the title view
        // id.
        int text;
        try {
            if (qaJson.has("name_device") && !qaJson.isNull("name_device")) {
                name_device = qaJson.getString("name_device");
            }
            if (qaJson.has("device_id") && !qaJson.isNull("device_id")) {
                id_device = qaJson.getString("device_id");
            }
            if (qaJson.has("value") && !qaJson.isNull("value")) {
                value = qaJson.getString("value");
            }
            if (qaJson.has("action") && !qaJson.isNull("action")) {
                action = qaJson.getString("action");
            }
            if (qaJson.has("type") && !qaJson.isNull("type")) {
                type = qaJson.getString("type");
            }
            if (qaJson.has("room_id") && !qaJson.isNull("room_id")) {
                id_room = qaJson.getString("room_id");
            }
            // A group slot's room, or null when room_id is empty or names no known room.
            DeviceGroup room = id_room.equalsIgnoreCase("") ? null : findRoom(id_room);
            // type defaults to "" when absent, which matches no case and leaves the slot's image
            // and title untouched.
            switch (type) {
                case "Kettle":
                    switch (action) {
                        //ACCENDDI
                        case "turnOn":
                            contentView.setImageViewResource(image, R.drawable.widget_kettleon);
                            text = title;
                            // Single-device labels put the device name on the first line and the
                            // action on the second, such as the name followed by the localized
                            // "turn on".
                            contentView.setTextViewText(title, name_device + "\n" + getResources().getString(R.string.turn_on));
                            contentView.setViewVisibility(text, View.VISIBLE);

                            break;
                        //SPEGNI
                        case "turnOff":
                            contentView.setImageViewResource(image, R.drawable.widget_kettleoff);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.turn_off));
                            contentView.setViewVisibility(text, View.VISIBLE);

                            break;


                        //TEMPERATURA
                        case "setTemp":
                            //65,80,95,100
                            if (value != null) {
                                switch (value) {
                                    case "65":
                                        contentView.setImageViewResource(image, R.drawable.widget_kettle65);
                                        contentView.setTextViewText(title, name_device + "\n65°");
                                        contentView.setViewVisibility(title, View.VISIBLE);
                                        break;
                                    case "80":
                                        contentView.setImageViewResource(image, R.drawable.widget_kettle80);
                                        contentView.setTextViewText(title, name_device + "\n80°");
                                        contentView.setViewVisibility(title, View.VISIBLE);
                                        break;
                                    case "95":
                                        contentView.setImageViewResource(image, R.drawable.widget_kettle95);
                                        contentView.setTextViewText(title, name_device + "\n95°");
                                        contentView.setViewVisibility(title, View.VISIBLE);
                                        break;
                                    case "100":
                                        contentView.setImageViewResource(image, R.drawable.widget_kettle100);
                                        contentView.setTextViewText(title, name_device + "\n100°");
                                        contentView.setViewVisibility(title, View.VISIBLE);
                                        break;
                                }
                            }
                            break;
                    }
                    break;
                case "Music Player":
                    switch (action) {
                        //PLAY
                        case "play":
                            contentView.setImageViewResource(image, R.drawable.widget_mediaplay);
                            text = title;
                            // Music Player labels reverse the order: the action word comes first
                            // and the device name second.
                            contentView.setTextViewText(text, getResources().getString(R.string.play) + "\n" + name_device);
                            contentView.setViewVisibility(text, View.VISIBLE);

                            break;
                        //PAUSE
                        case "pause":
                            contentView.setImageViewResource(image, R.drawable.widget_mediapause);
                            text = title;
                            contentView.setTextViewText(text, getResources().getString(R.string.pause) + "\n" + name_device);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;

                        case "next":
                            contentView.setImageViewResource(image, R.drawable.widget_medianext);
                            text = title;
                            contentView.setTextViewText(text, getResources().getString(R.string.next) + "\n" + name_device);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "previous":
                            contentView.setImageViewResource(image, R.drawable.widget_mediaprevious);
                            text = title;
                            contentView.setTextViewText(text, getResources().getString(R.string.previous) + "\n" + name_device);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;

                        case "volumeLess":
                            contentView.setImageViewResource(image, R.drawable.widget_mediavolumeless);
                            text = title;
                            contentView.setTextViewText(text, getString(R.string.volume_down) + "\n" + name_device);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "volumeMore":
                            contentView.setImageViewResource(image, R.drawable.widget_mediavolumemore);
                            text = title;
                            contentView.setTextViewText(text, getResources().getString(R.string.volume_up) + "\n" + name_device);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;
                case "Camera":
                    switch (action) {
                        //START
                        case "startRecording":
                            contentView.setImageViewResource(image, R.drawable.widget_camerastart);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.start_recording));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        //STOP
                        case "stopRecording":
                            contentView.setImageViewResource(image, R.drawable.widget_camerastop);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.stop_recording));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;
                case "SwitchSingle":
                    switch (action) {
                        //ACCENDDI
                        case "turnOn":
                            contentView.setImageViewResource(image, R.drawable.widget_switchon);
                            text = title;
                            // Switch and plug labels use the lower-case form of the turn on and
                            // turn off strings, while light and kettle labels keep the original
                            // case.
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.turn_on).toLowerCase());
                            contentView.setViewVisibility(text, View.VISIBLE);

                            break;
                        //SPEGNI
                        case "turnOff":
                            contentView.setImageViewResource(image, R.drawable.widget_switchoff);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.turn_off).toLowerCase());
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;
                case "PlugSingle":
                    switch (action) {
                        //ACCENDDI
                        case "turnOn":
                            contentView.setImageViewResource(image, R.drawable.widget_plugon);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.turn_on).toLowerCase());
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        //SPEGNI
                        case "turnOff":
                            contentView.setImageViewResource(image, R.drawable.widget_plugoff);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.turn_off).toLowerCase());
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;
                case "LightSingle":
                    switch (action) {
                        case "turnOn":
                            contentView.setImageViewResource(image, R.drawable.widget_lighton);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.turn_on));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "turnOff":
                            contentView.setImageViewResource(image, R.drawable.widget_lightoff);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.turn_off));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "brightness":
                            contentView.setImageViewResource(image, R.drawable.widget_lighton);
                            text = title;
                            // The brightness label appends the raw value after the localized text.
                            // An absent value shows as "null".
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.set_brightness_to) + " " + value);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "color":
                            contentView.setImageViewResource(image, R.drawable.widget_lightchangecolor);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.change_color));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "kelvin":
                            contentView.setImageViewResource(image, R.drawable.widget_lightwhite);
                            text = title;
                            // Kelvin uses the same change-colour text as colour but a white-light
                            // icon, so only the icon tells them apart.
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.change_color));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;
                case "Lock":
                    switch (action) {
                        case "lock":
                            contentView.setImageViewResource(image, R.drawable.widget_doorlocked);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.lock));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "unlock":
                            contentView.setImageViewResource(image, R.drawable.widget_doorunlocked);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.unlock));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;
                case "ThermostatSingle":
                    switch (action) {
                        case "setHeatTemperature":
                            contentView.setImageViewResource(image, R.drawable.widget_thermostatheat);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.set_temperature));
                            contentView.setViewVisibility(text, View.VISIBLE);

                            break;
                        case "setCoolTemperature":
                            contentView.setImageViewResource(image, R.drawable.widget_thermostatcold);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.set_cool_temperature));
                            contentView.setViewVisibility(text, View.VISIBLE);

                            break;
                        case "setAway":
                            contentView.setImageViewResource(image, R.drawable.widget_thermostataway);
                            text = title;
                            // The away label is lower-cased before it is appended.
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.away).toLowerCase());
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        //SPEGNI
                        case "turnOff":
                            contentView.setImageViewResource(image, R.drawable.widget_thermostatoff);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.turn_off).toLowerCase());
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;
                case "Home Alarm":
                    switch (action) {
                        //ACCENDDI
                        case "alarmOn":
                            contentView.setImageViewResource(image, R.drawable.widget_alarmon);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.alarmon));
                            contentView.setViewVisibility(text, View.VISIBLE);

                            break;
                        //SPEGNI
                        case "alarmOff":
                            contentView.setImageViewResource(image, R.drawable.widget_alarmoff);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.alarmoff));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "nightMode":
                            contentView.setImageViewResource(image, R.drawable.widget_alarmnight);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.night_mode));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "panicMode":
                            contentView.setImageViewResource(image, R.drawable.widget_alarmpanic);
                            text = title;
                            contentView.setTextViewText(text, name_device + "\n" + getResources().getString(R.string.panic_mode));
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;

                // Thermostat group slots always use homeName and never the room, even when room_id
                // names a known room. Heat and cool share one label text and differ only in icon.
                case "Thermostat":
                    switch (action) {
                        case "setHeatTemperature":
                            contentView.setImageViewResource(image, R.drawable.widget_thermostatheatgroup);
                            text = title;
                            contentView.setTextViewText(text, getResources().getString(R.string.set_temperature_all_thermostats) + "\n" + homeName);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "setCoolTemperature":
                            contentView.setImageViewResource(image, R.drawable.widget_thermostatcoldgroup);
                            text = title;
                            contentView.setTextViewText(text, getResources().getString(R.string.set_temperature_all_thermostats) + "\n" + homeName);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        case "setAway":
                            contentView.setImageViewResource(image, R.drawable.widget_thermostatawaygroup);
                            text = title;
                            contentView.setTextViewText(text, getResources().getString(R.string.set_away_mode_all_thermostats) + "\n" + homeName);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                        //SPEGNI
                        case "turnOff":
                            contentView.setImageViewResource(image, R.drawable.widget_thermostatoffgroup);
                            text = title;
                            contentView.setTextViewText(text, getResources().getString(R.string.turn_off_all_thermostats) + "\n" + homeName);
                            contentView.setViewVisibility(text, View.VISIBLE);
                            break;
                    }
                    break;

                case "Light":
                    switch (action) {
                        case "turnOn":
                            contentView.setImageViewResource(image, R.drawable.widget_lightongroup);
                            // A known room means a room-level group action, labelled with the
                            // room's name; any other slot is labelled with homeName.
                            if (room != null) {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_on) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_on) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                        case "turnOff":
                            contentView.setImageViewResource(image, R.drawable.widget_lightoffgroup);
                            if (room != null) {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_off) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_off) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                        case "brightness":
                            contentView.setImageViewResource(image, R.drawable.widget_lightongroup);
                            if (room != null) {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.set_brightness_to) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.set_brightness_to) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                        case "color":
                            contentView.setImageViewResource(image, R.drawable.widget_lightchangecolorgroup);
                            if (room != null) {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.change_color) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.change_color) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                        case "kelvin":
                            contentView.setImageViewResource(image, R.drawable.widget_lightwhitegroup);
                            if (room != null) {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.change_color) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.change_color) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                    }
                    break;
                case "Plug":
                    switch (action) {
                        case "turnOnAllPlugs":
                            contentView.setImageViewResource(image, R.drawable.widget_plugongroup);
                            if (room != null) {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_on) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_on) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                        case "turnOffAllPlugs":
                            // Debug logs trace which label branch the turn-off-all-plugs slot
                            // takes.
                            Log.d("PagerHomeTabActivity", "turnOffAllPlugs 1 " + id_room);
                            contentView.setImageViewResource(image, R.drawable.widget_plugoffgroup);
                            if (room != null) {
                                Log.d("PagerHomeTabActivity", "turnOffAllPlugs 2 room " + room.getName());
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_off) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                Log.d("PagerHomeTabActivity", "turnOffAllPlugs 3");
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_off) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                    }
                    break;
                case "Switch":
                    switch (action) {
                        case "turnOnAllSwitch":
                            contentView.setImageViewResource(image, R.drawable.widget_switchongroup);
                            if (room != null) {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_on) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_on) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                        case "turnOffAllSwitch":
                            contentView.setImageViewResource(image, R.drawable.widget_switchoffgroup);
                            if (room != null) {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_off) + "\n" + room.getName());
                                contentView.setViewVisibility(text, View.VISIBLE);
                            } else {
                                text = title;
                                contentView.setTextViewText(text, getResources().getString(R.string.turn_off) + "\n" + homeName);
                                contentView.setViewVisibility(text, View.VISIBLE);
                            }
                            break;
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear, case-insensitive search of the rooms field that returns the first match, or null
     * when nothing matches. A null rooms list throws, and updateQuickActions' catch turns that
     * into a cancelled notification.
     */
    private DeviceGroup findRoom(String id_room) {
        for (DeviceGroup room : rooms) {
            if (room.getId().equalsIgnoreCase(id_room)) {
                return room;
            }
        }
        return null;
    }

    /**
     * Shows the news banner to users who last saw an older build and records that they have now
     * seen build 216. Example: a stored 210 shows the banner and saves 216. A missing key counts
     * as 0, which hides the banner but still saves 216. A stored 216 or higher hides it and saves
     * nothing.
     */
    private void showNewsBanner() throws JSONException {

        final RelativeLayout newsBanner = (RelativeLayout) findViewById(R.id.news);

        String jsonPreferences = user.getPreferences();

        // With no stored preferences, an empty object is used, so lastVersion stays 0.
        JSONObject jsonObject = new JSONObject();
        if (jsonPreferences != null) {
            jsonObject = new JSONObject(jsonPreferences);
        }
        Log.d("jsonPreferences", "" + jsonObject);

        int lastVersion = 0;
        // getInt throws when the stored value is not numeric. The exception propagates to
        // onCreate's catch before the banner's visibility is set.
        if (jsonObject.has("last_app_version_seen_android") && !jsonObject.isNull("last_app_version_seen_android")) {
            lastVersion = jsonObject.getInt("last_app_version_seen_android");
        }

        if (lastVersion != 0 && lastVersion < 216)
            newsBanner.setVisibility(View.VISIBLE);
        else
            newsBanner.setVisibility(View.GONE);

        // 0 is already below 216, so this runs for every value below 216, including a missing key.
        if (lastVersion == 0 || (lastVersion < 216)) {
            try {
                jsonObject.put("last_app_version_seen_android", 216);
            } catch (JSONException e) {
            }
            // The whole preferences object, with all other keys kept, is sent to the server
            // together with the new version marker.
            new UpdateUserPrefsTask(activity, user.getId(), jsonObject.toString()).execute();
        }

        ImageView closeBannerButton = (ImageView) findViewById(R.id.imageView5);
        closeBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(newsBanner);
            }
        });

        // The Handler is built on the main thread in onCreate, so the auto-collapse runs there
        // after 500 × 12 = 6000 ms, and only if the banner is still visible by then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (newsBanner.getVisibility() == View.VISIBLE)
                    collapse(newsBanner);

            }
        }, 500 * 12);
    }

    /**
     * Shrinks the view's layout height from its current pixel height to 0 over 800 ms with
     * deceleration, then sets it to GONE. Example: a 120 px banner shrinks to 0 and disappears.
     * The layout height stays at 0 afterwards, so making the view visible again shows nothing
     * until its height is reset.
     */
    public static void collapse(final View v) {
        int initialHeight = v.getHeight();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, 0);

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing the layout height and requesting layout on each frame is what makes the
                // view shrink on screen.
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(800);
        valueAnimator.start();

        // The end listener is added right after start. It still fires, because the animation ends
        // on a later frame.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
                super.onAnimationStart(animation);
            }
        });
    }

    private void saveWifiSsid() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // WifiManager returns the SSID in double quotes when it decodes as UTF-8. Every quote
        // character is stripped before the name is stored.
        String userSSID = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        // The SSID is stored only while Wi-Fi is connected. Otherwise the container keeps whatever
        // it held before.
        if (mWifi.isConnected()) {
            appContainer.setUserSSID(userSSID.replace("\"", ""));
        }
    }

    private void openTricksTemplate() {
        Intent intent = new Intent(activity, TricksTemplateActivity.class);
        // Request code 333. A RESULT_OK return rebuilds the pager in onActivityResult's default
        // branch.
        startActivityForResult(intent, 333);
    }

    /**
     * Adding a device needs at least one room. With a null or empty room list the user is sent to
     * the add-room dialog instead of the installer, which uses request code 111.
     */
    public void addDevice() {
        if (appContainer.getRooms() != null) {
            if (appContainer.getRooms().size() > 0) {
                startActivityForResult(new Intent(this, PagerInstallDeviceActivity.class), 111);
            } else {
                showAddRoomDialog();
            }
        } else {
            showAddRoomDialog();
        }
    }

    /**
     * The positive button only closes the dialog. The negative button, labelled add a room, opens
     * room creation with request code 444, the same code the room FAB uses.
     */
    private void showAddRoomDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(getResources().getString(R.string.have_to_add_room))
                .title(getResources().getString(R.string.warning))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok))
                .negativeText(getResources().getString(R.string.add_a_room))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        Intent intent = new Intent(activity, CreateNewRoomActivity.class);
                        startActivityForResult(intent, 444);
                    }
                });
        builder.show();
    }

    /**
     * Wires the three add buttons. Each one starts its screen first, then sends an analytics
     * event, then collapses the menu after a delay.
     */
    private void setupFabButtons() {
        FloatingActionButton fabTrick = (FloatingActionButton) findViewById(R.id.action_scenario);
        FloatingActionButton fabDevice = (FloatingActionButton) findViewById(R.id.action_device);
        FloatingActionButton fabRoom = (FloatingActionButton) findViewById(R.id.action_room);
        fabDevice.setStrokeVisible(false);
        fabRoom.setStrokeVisible(false);
        fabTrick.setStrokeVisible(false);
        fabTrick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTricksTemplate();
                ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("scenario")
                        .setAction("click_plus_button")
                        .setLabel("add_scenario")
                        .build()
                );
                // fabMenu.collapse() runs 250 ms after the click, after the next screen has been
                // requested and the event sent.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fabMenu.collapse();
                    }
                }, 250);
            }
        });

        fabDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addDevice may open the add-room dialog instead of the installer. The menu still
                // collapses 250 ms later either way.
                addDevice();
                ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("device")
                        .setAction("click_plus_button")
                        .setLabel("add_device")
                        .build()
                );
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fabMenu.collapse();
                    }
                }, 250);
            }
        });

        fabRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 444. A RESULT_OK return from room creation rebuilds the pager.
                Intent intent = new Intent(activity, CreateNewRoomActivity.class);
                startActivityForResult(intent, 444);
                ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("room")
                        .setAction("click_plus_button")
                        .setLabel("add_room")
                        .build()
                );
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fabMenu.collapse();
                    }
                }, 250);
            }
        });

        // Keeps fabMenuOpen and the overlay in step: onMenuExpanded() marks the menu open and shows
        // the overlay, and onMenuCollapsed() marks it closed and hides it. onBackPressed reads
        // fabMenuOpen.
        this.fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                fabMenuOpen = true;
                screenOverlay.setVisibility(View.VISIBLE);
                // The keyboard is hidden both when the menu opens and when it closes, so it cannot
                // sit over the overlay or the buttons.
                Utils.hideKeyboard(activity);
            }

            @Override
            public void onMenuCollapsed() {
                fabMenuOpen = false;
                screenOverlay.setVisibility(View.GONE);
                Utils.hideKeyboard(activity);
            }
        });
    }

    private void setupActionBar() {
        // DISPLAY_SHOW_CUSTOM is needed for abs_layout_home to appear. Both the title view and the
        // mic button live in that custom layout.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_home);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The custom title view is marked selected. A TextView that ellipsizes with marquee
        // scrolls only while it is selected or focused.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((CustomTextViewSemiBold)
                getSupportActionBar().getCustomView().findViewById(android.support.v4.R.id.text))
                .setSelected(true);
    }

    /**
     * Any "updateListTricks" broadcast rebuilds the pager and returns to currentPage. The receiver
     * is registered only here, from onResume. onPause and onDestroy both unregister it, and their
     * try blocks absorb the exception for a receiver that is no longer registered.
     */
    private void registerTricksReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateListTricks");
        // A new receiver object is made every time. The one from the previous resume was already
        // unregistered in onPause.
        tricksReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // setupPager already restores currentPage, so the next line repeats that step.
                setupPager();
                pager.setCurrentItem(currentPage);
            }
        };
        registerReceiver(tricksReceiver, intentFilter);
    }

    /**
     * A tap opens the chat screen. A long press starts speech recognition with request code 12
     * instead.
     */
    private void setupMicButton(ActionBar ab) {
        micButton = (ImageButton) ab.getCustomView().findViewById(R.id.micBtn);
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChatMessagesActivity.class);
                startActivity(intent);
            }
        });
        micButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The recording icon stays until onActivityResult gets request code 12, which
                // resets it whatever the result.
                micButton.setImageResource(R.drawable.mic_rec);
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // getDisplayLanguage gives the language name in the default locale's own language,
                // so only an English locale yields "english". Every other locale gets the
                // other-language prompt.
                if (!Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")) {
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.how_can_i_help_other_lang));
                } else
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.how_can_i_help));
                startActivityForResult(intent, 12);
                // Returning true consumes the long press, so the tap listener does not also open
                // the chat.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Usually finds the receiver already unregistered by onPause. The resulting exception
            // is absorbed.
            unregisterReceiver(tricksReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(tricksReceiver);
        } catch (Exception e) {
        }
    }


    /**
     * Sets the standard action-bar title, not the custom titleView that onResume writes the home
     * name into.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Known request codes: 12 speech recognition, 111 device install, 333 trick template or
        // edit, and 444 room creation.
        Log.e("PAGERHOME", "chiamo update " + requestCode + " resultCode " + resultCode + " data " + data);
        // Resets the mic icon for any result, including a cancelled recognition.
        if (requestCode == 12)
            micButton.setImageResource(R.drawable.mic_white);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12:
                    if (data != null) {
                        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        Log.d("matches", "" + matches);
                        // Recognition results come ordered by confidence, so the first entry is
                        // used as the spoken text.
                        String textSpeech = matches.get(0);
                        Toast.makeText(activity, textSpeech, Toast.LENGTH_SHORT).show();
                        // The trimmed text is sent with the user's id to AnswerMessageTask, after
                        // a short toast echoes it.
                        new AnswerMessageTask(activity, textSpeech.trim(), user.getId()).execute();
                    }
                    break;
                // Any other successful child result rebuilds the pager and returns to the stored
                // tab.
                default:
                    setupPager();
                    pager.setCurrentItem(currentPage);
                    break;
            }
        } else {
            // A non-OK result shows the error dialog only when the child put a true "back" extra.
            // Example: a room creation cancelled with no data shows nothing.
            boolean error = false;
            if (data != null)
                if (data.getBooleanExtra("back", false))
                    error = true;
            if (error) {
                new MaterialDialog.Builder(this)
                        .title(activity.getString(R.string.error_))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .content(getResources().getString(R.string.there_was_an_error))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .positiveText(getResources().getString(R.string.ok)).show();
            }
        }
    }

    /**
     * Back is handled in this order: close the FAB menu if marked open, then getResideMenu().closeMenu()
     * if getResideMenu().isOpened() holds, then per tab. On the devices, groups and tricks tabs, a
     * non-empty list that is not at its top scrolls to the top. Otherwise the pager moves to the
     * rooms tab (1) and scrolls rooms to the top. Example: on groups scrolled down, the first back
     * scrolls up and the second goes to rooms. On the rooms tab the same rule ends in goHome.
     */
    @Override
    public void onBackPressed() {
        if (fabMenuOpen) {
            fabMenu.collapse();
        } else if (getResideMenu().isOpened()) {
            getResideMenu().closeMenu();
        } else {
            // Any exception while reaching a fragment or its list, for example a fragment not yet
            // created, falls through to goHome.
            try {
                switch (pager.getCurrentItem()) {
                    case 0:
                        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                        // visible, which includes an empty list. That counts as not at the top,
                        // and the size check then sends the pager to the rooms tab.
                        if (pagerAdapter.getDevicesFragmentCard().layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                            //scrollo alla prima posizione
                            if (pagerAdapter.getDevicesFragmentCard().devices.size() > 0)
                                pagerAdapter.getDevicesFragmentCard().recyclerView.smoothScrollToPosition(0);
                            else {
                                pager.setCurrentItem(1, true);
                            }
                        } else {
                            // Already at the top: move to rooms, and also scroll rooms to its top
                            // if it is scrolled down.
                            pager.setCurrentItem(1, true);
                            if (pagerAdapter.getRoomsFragmentCard().layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                                //scrollo alla prima posizione
                                pagerAdapter.getRoomsFragmentCard().roomsRecycler.smoothScrollToPosition(0);
                            }
                        }
                        break;
                    case 2:
                        if (pagerAdapter.getGroupsFragmentCard().layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                            if (pagerAdapter.getGroupsFragmentCard().groups.size() > 0)
                                pagerAdapter.getGroupsFragmentCard().recyclerView.smoothScrollToPosition(0);
                            else {
                                pager.setCurrentItem(1, true);
                            }
                        } else {
                            pager.setCurrentItem(1, true);
                            if (pagerAdapter.getRoomsFragmentCard().layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                                //scrollo alla prima posizione
                                pagerAdapter.getRoomsFragmentCard().roomsRecycler.smoothScrollToPosition(0);
                            }
                        }
                        break;
                    case 3:
                        if (pagerAdapter.getTrickFragmentCard().layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                            if (pagerAdapter.getTrickFragmentCard().tricks.size() > 0)
                                pagerAdapter.getTrickFragmentCard().tricksRecycler.smoothScrollToPosition(0);
                            else {
                                pager.setCurrentItem(1, true);
                            }
                        } else {
                            pager.setCurrentItem(1, true);
                            if (pagerAdapter.getRoomsFragmentCard().layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                                //scrollo alla prima posizione
                                pagerAdapter.getRoomsFragmentCard().roomsRecycler.smoothScrollToPosition(0);
                            }
                        }
                        break;
                    // Covers the rooms tab at index 1. A scrolled, non-empty room list scrolls up,
                    // and otherwise back leaves for the launcher.
                    default:
                        //rooms position
                        if (pagerAdapter.getRoomsFragmentCard().layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                            if (pagerAdapter.getRoomsFragmentCard().rooms.size() > 0)
                                pagerAdapter.getRoomsFragmentCard().roomsRecycler.smoothScrollToPosition(0);
                            else {
                                goHome();
                            }
                        } else {
                            //andare nella home
                            goHome();
                        }
                }
            } catch (Exception e) {
                //andare nella home
                goHome();
            }
        }
    }

    /**
     * Shows the launcher home screen without finishing this activity, so the task stays in the
     * background and can be resumed.
     */
    private void goHome() {
        //andare nella home
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Creates a new dialog on every call and overwrites the reference. An earlier dialog that is
     * still showing can no longer be dismissed through dismissProgress. Outside touches and back
     * do not cancel it.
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
     * Called by a fragment after home data changes. It restarts background services with the
     * current devices field, rebuilds the tabs on the stored page and refreshes the quick-actions
     * notification.
     */
    @Override
    public void reloadHome() {
        Utils.launchBackgroundServices(activity, devices);
        setupPager();
        updateQuickActions();
        dismissProgress();
        Utils.hideKeyboard(activity);
    }

    @Override
    public void refreshData(boolean updated) {
        // The pager is rebuilt only when the fragment reports that data changed. The progress
        // dialog and keyboard are cleared either way.
        if (updated) {
            setupPager();
        }
        dismissProgress();
        Utils.hideKeyboard(activity);
    }

    /**
     * Shows the reason text as given, under a localized title, with a single OK button.
     */
    @Override
    public void showErrorDialog(String reason) {
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.oops))
                .content(reason)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(activity.getString(R.string.ok)).show();
    }

    @Override
    public void reloadPager() {
        dismissProgress();
        setupPager();
        pager.setCurrentItem(currentPage);
        Utils.hideKeyboard(activity);
    }

    @Override
    public void dismissProgress() {
        // The exception is swallowed, for example when the dialog's window is already gone.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void setRooms(ArrayList<DeviceGroup> rooms) {
        // Only this activity's list changes. The container is not updated here, and findRoom uses
        // the new list on the next notification rebuild.
        this.rooms = rooms;
    }

    @Override
    public ArrayList<SmartDevice> getDevices() {
        return devices;
    }

    @Override
    public void setDevices(ArrayList<SmartDevice> devices) {
        // Replaces the list used by hasDevice, showTrickApplyErrors and reloadHome.
        // canControlRemotely is not recomputed.
        this.devices = devices;
    }

    @Override
    public ViewPagerHomeAdapter getPagerAdapter() {
        return pagerAdapter;
    }


    /**
     * Same long toast as showMessage. The two exist for separate listener interfaces.
     */
    @Override
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the new general preferences into the container's user and then points this activity's
     * user at it. userPreferencesJson, which holds the home preferences, is not changed.
     */
    @Override
    public void setUserPreferences(String prefs) {
        User newUser = appContainer.getUser();
        newUser.setPreferences(prefs);
        appContainer.setUser(newUser);
        user = newUser;
    }

    /**
     * The saved list holds device ids in the given order.
     */
    @Override
    public void saveDevicesOrder(List<SmartDevice> devices) {
        ArrayList<String> devicesString = getDeviceIds(devices);
        ItemsSorting.saveDevicesListInPreferences(appContainer, devicesString);
    }

    @Override
    public void saveRoomsOrder(List<DeviceGroup> rooms) {
        // Room ids are saved in the given order, through the same ItemsSorting store used for
        // devices and tricks.
        ArrayList<String> roomIds = getRoomIds(rooms);
        ItemsSorting.saveRoomsListInPreferences(appContainer, roomIds);
    }

    /**
     * Copies ids in list order, keeping duplicates. An empty list gives an empty result.
     */
    private ArrayList<String> getDeviceIds(List<SmartDevice> devices) {
        ArrayList<String> devicesString = new ArrayList<String>();
        for (SmartDevice d : devices) {
            devicesString.add(d.getId());
        }
        return devicesString;
    }

    private ArrayList<String> getTrickIds(List<Trick> tricks) {
        ArrayList<String> tricksString = new ArrayList<>();
        for (Trick d : tricks) {
            tricksString.add(d.getId());
        }
        return tricksString;
    }

    private ArrayList<String> getRoomIds(List<DeviceGroup> rooms) {
        ArrayList<String> roomIds = new ArrayList<String>();
        for (DeviceGroup d : rooms) {
            roomIds.add(d.getId());
        }
        return roomIds;
    }

    /**
     * Saves trick ids in the given order. Unlike the other two save methods, it is not an
     * interface override.
     */
    public void saveTricksOrder(List<Trick> trickHandlers) {
        ArrayList<String> trickString = getTrickIds(trickHandlers);
        ItemsSorting.saveTricksListInPreferences(appContainer, trickString);
    }

    /**
     * A failed update shows a toast, but the pager is rebuilt either way, so the tab shows the
     * current state.
     */
    @Override
    public void onTrickUpdateResult(boolean success) {
        if (!success) {
            Toast.makeText(activity, getResources().getString(R.string.error_update_trick), Toast.LENGTH_LONG).show();
        }
        setupPager();
        pager.setCurrentItem(currentPage);
        Utils.hideKeyboard(activity);
    }

    /**
     * Turns failed action results into user-visible lines. Each result with a code other than 200
     * has its output object read as an action id, which is matched against the actions of every
     * trick in the current home, not only the applied one.
     */
    @Override
    public void showTrickApplyErrors(Trick trick, ArrayList<OperationResult> trickResultArray) {

        String trickId = trick.getId();

        //array che aggiungo ad ogni device che non é riuscito ad eseguire
        List<String> noDevices = new ArrayList<String>();

        //ottengo array di trick dalla home per vedere se posso riconoscere quale action é in errore, ogni trick ha un array di actions
        List<Trick> tricksArray = appContainer.getCurrentHome().getTricks();

        for (OperationResult response : trickResultArray) {
            // Only code 200 counts as success. Any other code, including another 2xx code, is
            // treated as a failure.
            if (response.getCode() != 200) {
                String actionKey = response.getOutputObject().toString();
                for (Trick trickHandlerItem : tricksArray) {
                    List<TrickAction> actionsArray = trickHandlerItem.getActions();
                    // Within one trick the search stops at the first action with a matching id,
                    // but the outer loop goes on. The same id found in several tricks adds several
                    // lines.
                    for (TrickAction command : actionsArray) {
                        //check se id corrisponde a quello delle azioni
                        if (command.getId().equalsIgnoreCase(actionKey)) {
                            switch (command.getActionType()) {
                                case "room":
                                case "all":
                                    String groupType = command.getType();
                                    //salvo tipo gruppo
                                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
                                        // In Italian the plural comes from a helper. In other
                                        // languages it is built in English: a type ending in "h"
                                        // gets "es", so "Switch" gives "- All Switches: error",
                                        // and other types get "s", so "Light" gives "- All Lights:
                                        // error".
                                        noDevices.add("- " + Utils.getPluralNameGroups(groupType, activity) + ": " + getResources().getString(R.string.error_));
                                    } else {
                                        noDevices.add("- All " + (groupType.endsWith("h") ? groupType + "es" : groupType + "s") + ": error");
                                    }
                                    break;
                                case "device":
                                    // A device failure is listed by name only when the device is
                                    // in the loaded list. Otherwise no line is added.
                                    String deviceID = command.getObjectId();
                                    //salvo device id
                                    for (SmartDevice d : devices) {
                                        if (d.getId().equalsIgnoreCase(deviceID) == true) {
                                            noDevices.add("- " + d.getName());
                                            break;
                                        }
                                    }
                                    break;
                                case "email":
                                    noDevices.add("- " + getString(R.string.error_sending_email));
                                    break;
                                case "ifttt":
                                    noDevices.add("- " + getString(R.string.error_ifttt));
                                    break;
                            }
                            break;
                        }
                    }
                }
            }
        }


        //devo mostrare una dialog con la lista dei device che non sono riusciti a eseguire lo scenario
        if (noDevices.size() > 0) {
            //AVVISO UTENTE CHE LO SCENARIO NON È STATO ESEGUITO PER I SEGUENTI DEVICES
            String deviceString = "";
            String dialogTitle = getResources().getString(R.string.action_not_applied);
            // When the number of lines equals the trick's action count, a generic not-applied
            // message replaces the list. Example: 3 actions with 3 matched failures gives the oops
            // dialog, while 1 failure lists one line.
            if (noDevices.size() == trick.getActions().size()) {
                //DIALOG TRICK NON APPLICATO
                dialogTitle = getString(R.string.oops);
                deviceString = getString(R.string.trick_not_applied);
            } else {
                for (String d : noDevices) {
                    // Lines are joined with newlines, and trim removes the final one.
                    deviceString += d;
                    deviceString += "\n";
                }
                deviceString = deviceString.trim();
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(dialogTitle)
                    .content(deviceString)
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok));

            builder.show();
        } else {
            //apro activity trick applicato
            Intent i = new Intent(this, TricksAppliedActivity.class);
            // No matched failures, including failures whose ids matched no action, opens the
            // applied-trick screen for this trick with a flip transition.
            i.putExtra("trick_id", trickId);
            startActivity(i);
            overridePendingTransition(R.animator.from_flip, R.animator.to_flip);

        }


    }

    @Override
    public void editTrick(Trick trickHandler) {
        ((GideonApplication) getApplication()).setTrickToEdit(trickHandler);
        // The trick travels through the application object, not the intent. The "trickToEdit" flag
        // tells TricksActivity to read it there, and RESULT_OK under request code 333 rebuilds the
        // pager.
        Intent intent = new Intent(this, TricksActivity.class);
        intent.putExtra("trickToEdit", true);
        startActivityForResult(intent, 333);
    }

}
