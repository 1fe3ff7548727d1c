/*
 * Shows one button device's click-to-trick bindings in a two-page pager with swiping turned off:
 * page 0 is a DashboardControllerFragment with the single, double and third click slots, and page
 * 1 is a DashboardTricksFragment for choosing a trick. onCreate reads the device and room ids from
 * the intent extras and finds the device in the application Container. It attaches the pager
 * adapter 100 ms later. Callers pick a slot with setClickType and then call onActionSelected,
 * which updates page 0's labels and writes the trick id into actionMap, the SmartDevice and the
 * Container's user. Back from page 1 returns to page 0, syncing the device first when localOnly is
 * set; back from page 0 finishes the activity.
 */
package mobile.alfred.com.ui.dashboard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomViewPager;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;

import unnamed.DashboardControllerFragment;
import unnamed.DashboardTricksFragment;
import unnamed.SmartDevice;
import unnamed.Trick;
import unnamed.Home;
import unnamed.DeviceGroup;
import unnamed.TricksCommandTask;
import unnamed.UpdateDeviceTask;
import unnamed.User;

public class DashboardPagerController extends AppCompatActivity implements DashboardControllerFragment.OnControllerInteractionListener, DashboardTricksFragment.OnTricksInteractionListener {

    /**
     * Assigned by PagesAdapter when page 0 is created. onActionSelected writes into its labels and
     * buttons, so it is null until the adapter has built that page.
     */
    private DashboardControllerFragment buttonsFragment;

    private String deviceId;
    private CustomTextViewRegular roomText;
    private CustomTextViewRegular deviceNameText;
    private CustomTextViewBold customNameText;
    private String roomId;

    private PagerAdapter pagerAdapter;
    private DashboardPagerController activity;

    private ImageView backButton;

    private CustomViewPager pager;

    private SmartDevice device;
    private Container container;

    private ImageView localDeviceIcon;

    private List<Trick> actions;
    private List<SmartDevice> devices;

    private Trick selectedAction;
    /**
     * Slot that onActionSelected fills: 0 single click, 1 double click, 2 the third slot. It
     * starts at 0. Any other value only records selectedAction.
     */
    private int clickType;

    /**
     * Slot number to trick id, where an empty string marks a cleared slot; it is created in
     * onCreate.
     */
    private HashMap<Integer, String> actionMap;
    private ImageView appliedIcon;

    private ProgressDialog progressDialog;
    /**
     * Pool shared by TricksCommandTask and UpdateDeviceTask; it is shut down in onDestroy.
     */
    private ThreadPoolExecutor executor;

    /**
     * When true, handleBack from page 1 runs syncDevice before returning to page 0.
     */
    private boolean localOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_pager_dashboard_controller);
        // The pool fills its 60 core threads first, then the queue of 80, and only then grows
        // toward 80 threads. Threads above the core count end after 10 idle seconds. With the
        // default rejection policy, a task arriving when 80 threads are busy and the queue is full
        // is refused with an exception.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        this.executor = executor;
        Intent intent = getIntent();
        // getExtras() is used unchecked, so an intent started without extras throws
        // NullPointerException here.
        deviceId = intent.getExtras().getString("device_id");
        String deviceName = intent.getExtras().getString("device_name");
        roomId = intent.getExtras().getString("device_room_id");
        roomId = intent.getExtras().getString("device_room_id");
        String customName = intent.getExtras().getString("device_custom_name");

        findViews();
        activity = this;

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        container = ((GideonApplication) activity.getApplication()).getContainer();
        // The room name is looked up in the Container by id, not passed in the intent.
        String roomName = container.getRoomById(roomId).getName();
        roomText.setText(roomName);
        deviceNameText.setText(deviceName);
        customNameText.setText(customName);
        // Must run before the Bluetooth check below, because showLocalDeviceDialog reads
        // device.getBrand().
        findDevice();
        // The adapter is attached 100 ms after onCreate, so buttonsFragment stays null until page
        // 0 is built. Swiping is disabled, so pages change only through goToPage.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setPagingEnabled(false);
                pagerAdapter = new PagesAdapter(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
            }
        }, 100);

        actionMap = new HashMap<Integer, String>();
        localDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalDeviceDialog();
            }
        });

        // With no Bluetooth adapter, or with Bluetooth turned off, the local-device icon becomes
        // visible and the popup opens at once. Its tap listener is set in every case.
        if(!isBluetoothEnabled()){
            localDeviceIcon.setVisibility(View.VISIBLE);
            showLocalDeviceDialog();
        }

        // Both lists are read once here; refresh later updates only the device field.
        actions = container.getCurrentHome().getTricks();
        devices = container.getDevices();
        // When the Flic app package is not installed, a dialog offers to open its store page.
        if(!Utils.appInstalledOrNot(activity, "io.flic.app")){
            new MaterialDialog.Builder(activity)
                    .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                    .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                    .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                    .title(activity.getString(R.string.oops))
                    .content(activity.getResources().getString(R.string.install_flic_app_pagerhome))
                    .icon(activity.getResources().getDrawable(R.drawable.errore))
                    .positiveText(activity.getResources().getString(R.string.download_it))
                    .negativeText(activity.getString(R.string.close))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            openPlayStore("io.flic.app");

                        }

                    })
                    .show();
        }

    }

    /**
     * Tries the market: scheme first and, if no activity can handle it, falls back to the web
     * store address. An ActivityNotFoundException from the fallback is not caught.
     */
    private void openPlayStore(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void findViews() {
        localDeviceIcon = (ImageView) findViewById(R.id.localDevice);
        pager = (CustomViewPager) findViewById(R.id.pager);
        roomText = (CustomTextViewRegular) findViewById(R.id.roomView);
        deviceNameText = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        customNameText = (CustomTextViewBold) findViewById(R.id.customNameView);
        backButton = (ImageView) findViewById(R.id.imageView27);
        appliedIcon=(ImageView) findViewById(R.id.imageViewApplied);
    }

    /**
     * Scans the Container's devices for an exact, case-sensitive id match and stops at the first
     * one. With no match, device keeps its previous value, which is null on the first call.
     */
    public void findDevice() {
        List<SmartDevice> devices = container.getDevices();
        for (SmartDevice device : devices) {
            if (device.getId().equals(deviceId)) {
                this.device = device;
                Log.d("myController", this.device + "");
                break;
            }

        }
    }

    /**
     * Returns false both when the hardware has no Bluetooth adapter (getDefaultAdapter gives null)
     * and when the adapter is turned off.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        } else if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }

        return true;

    }

    /**
     * Builds a popup with a transparent background. The 0.7 dim is set on the window's own
     * attributes object, which is then copied into new LayoutParams and applied with
     * setAttributes. The popup text depends on the device brand.
     */
    private void showLocalDeviceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        android.view.Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(window.getAttributes());

        window.setAttributes(wmlp);

        dialog.setContentView(R.layout.popup_local_device);

        CustomTextViewRegular givenText = (CustomTextViewRegular) dialog.findViewById(R.id.textView33);
        // Only a brand equal to Flic, ignoring case, gets the Flic text; every other brand gets
        // the Qmote text.
        if (device.getBrand().equalsIgnoreCase("Flic")) {
            givenText.setText(getResources().getString(R.string.flic_works_only_locally));
        } else {
            givenText.setText(getResources().getString(R.string.qmote_works_only_locally));
        }

        CustomButtonSemiBold closeDialogButton = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * For the slot in clickType, a trick named exactly "None" clears the slot: empty id, default
     * label in grey, plus icon. Any other trick stores its id and shows its name in green with the
     * change icon. Each case writes the id to actionMap, to the Container through saveAction, and
     * to the device. For example, clickType 1 with a trick whose id is "t7" gives actionMap {1:
     * "t7"} and device.setSecondAction("t7").
     */
    public void onActionSelected(Trick action) {
        selectedAction = action;
        if (clickType == 0) {
            if (action.getName().equals("None")) {
                actionMap.put(0, "");
                saveAction(0, "");
                buttonsFragment.oneClickText.setText(R.string.single_click);
                device.setFirstAction("");
                buttonsFragment.getOneClickButton().setImageResource(R.drawable.plus);
                buttonsFragment.oneClickText.setTextColor(getResources().getColor(R.color.grey_gideon));
            } else {
                actionMap.put(0, action.getId());
                saveAction(0, action.getId());
                buttonsFragment.oneClickText.setText(action.getName());
                buttonsFragment.oneClickText.setTextColor(getResources().getColor(R.color.green_gideon));
                buttonsFragment.getOneClickButton().setImageResource(R.drawable.change);
                device.setFirstAction(action.getId());

            }

        }
        if (clickType == 1) {
            if (action.getName().equals("None")) {
                actionMap.put(1, "");
                saveAction(1, "");
                buttonsFragment.doubleClickText.setText(R.string.double_click);
                device.setSecondAction("");
                buttonsFragment.getDoubleClickButton().setImageResource(R.drawable.plus);
                buttonsFragment.doubleClickText.setTextColor(getResources().getColor(R.color.grey_gideon));
            } else {
                actionMap.put(1, action.getId());
                saveAction(1, action.getId());
                buttonsFragment.doubleClickText.setText(action.getName());
                buttonsFragment.doubleClickText.setTextColor(getResources().getColor(R.color.green_gideon));
                buttonsFragment.getDoubleClickButton().setImageResource(R.drawable.change);
                device.setSecondAction(action.getId());
            }

        }
        if (clickType == 2) {
            if (action.getName().equals("None")) {
                actionMap.put(2, "");
                saveAction(2, "");
                // A cleared third slot is labelled hold for Flic devices and three clicks for any
                // other brand.
                if (device.getBrand().equalsIgnoreCase("Flic")) {
                    buttonsFragment.longClickText.setText(R.string.hold);
                } else {
                    buttonsFragment.longClickText.setText(R.string.three_click);
                }


                buttonsFragment.getHoldButton().setImageResource(R.drawable.plus);
                buttonsFragment.longClickText.setTextColor(getResources().getColor(R.color.grey_gideon));
                device.setThirdAction("");
            } else {

                actionMap.put(2, action.getId());
                saveAction(2, action.getId());
                buttonsFragment.longClickText.setText(action.getName());
                buttonsFragment.getHoldButton().setImageResource(R.drawable.change);
                buttonsFragment.longClickText.setTextColor(getResources().getColor(R.color.green_gideon));
                device.setThirdAction(action.getId());
            }

        }

    }

    /**
     * Rebuilds the chain user, home, room, device. Each level is taken out, the action is set, and
     * each is put back before the user is stored again. If no room matches roomId, room stays null
     * and room.getDevices() throws NullPointerException.
     */
    private void saveAction(int clickType, String actionId) {
        User user = container.getUser();

        Home home = container.getCurrentHome();
        user.getHomes().remove(home);

        DeviceGroup room = null;
        for (DeviceGroup r : home.getRooms()) {
            if (r.getId().equals(roomId))
                room = r;
        }

        home.getRooms().remove(room);

        // Edits a copy so that the loop can keep iterating room.getDevices(). Only the first entry
        // with this device's id is dropped, and the current device object is appended in its place
        // below.
        ArrayList<SmartDevice> devicesRoom = new ArrayList<>(room.getDevices());
        for (SmartDevice device : room.getDevices()) {
            if (device.getId().equals(this.device.getId())) {
                devicesRoom.remove(device);
                break;
            }
        }
        room.setDevices(devicesRoom);

        // Inside saveAction, device is the field again, because the loop variable's scope has
        // ended. A clickType other than 0, 1 or 2 changes no action, but the device is still
        // re-added.
        switch (clickType) {
            case 0:
                device.setFirstAction(actionId);
                break;

            case 1:
                device.setSecondAction(actionId);
                break;

            case 2:
                device.setThirdAction(actionId);
                break;

        }

        // Re-adding the device, room and home completes the remove-and-add cycle; setUser then
        // stores the changed user in the Container.
        room.getDevices().add(device);

        home.getRooms().add(room);

        user.getHomes().add(home);
        container.setUser(user);
    }

    /**
     * Has two pages, and building page 0 also stores it in buttonsFragment, so a recreated page 0
     * replaces that reference. getItem returns null for any position other than 0 or 1, but
     * getCount keeps positions within 0 and 1.
     */
    class PagesAdapter extends FragmentStatePagerAdapter {
        public PagesAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    buttonsFragment = new DashboardControllerFragment();
                    return buttonsFragment;
                case 1:
                    return new DashboardTricksFragment();

            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    public HashMap<Integer, String> getActionMap() {
        return actionMap;
    }

    public Trick getSelectedAction() {
        return selectedAction;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public int getClickType() {
        return clickType;
    }

    /**
     * The applied icon hides on tap or after 2000 ms, whichever comes first.
     */
    public void showAppliedIcon() {
        appliedIcon.setVisibility(View.VISIBLE);
        appliedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appliedIcon.setVisibility(View.GONE);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appliedIcon.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Finds the device in the Container again by id, picking up any new object stored there under
     * that id, then closes the progress dialog.
     */
    public void refresh() {
        findDevice();
        dismissProgress();

    }

    /**
     * Does nothing when no dialog exists or it is not showing; any exception from dismiss is
     * swallowed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    /**
     * Runs a TricksCommandTask with the given host, port and command on the shared pool.
     */
    public void executeCommand(String command, String host, int port){
        new TricksCommandTask(this,host,port,command).executeOnExecutor(executor);
    }


    /**
     * The toolbar home button behaves like back, without a transition animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("TAGPRINT", "current mPager " + pager.getCurrentItem());

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            handleBack();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog stays up until dismissProgress or refresh is called.
     */
    private void syncDevice() {
        showProgress(getResources().getString(R.string.wait_a_moment));
        new UpdateDeviceTask(this, device).executeOnExecutor(executor);
    }

    /**
     * Any pager position other than 0 or 1 does nothing.
     */
    private void handleBack() {
        switch (pager.getCurrentItem()) {
            case 0:
                finish();
                break;

            case 1:
                if (localOnly) {
                    syncDevice();
                }
                goToPage(0);

                break;

            default:
                break;

        }
    }

    /**
     * Indexes of 2 and above are ignored. If the target were more than one page ahead, the pager
     * would first jump without animation to the page before it, so only one step is animated. With
     * two pages this never happens: from page 0, index 1 is exactly one ahead.
     */
    public void goToPage(int index) {
        if (index < 2) {
            if (index > (pager.getCurrentItem() + 1)) {
                pager.setCurrentItem(index - 1, false);
            }
            pager.setCurrentItem(index);

        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Each call creates a new dialog and overwrites the field, so an earlier dialog that is still
     * showing can no longer be closed by dismissProgress.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    /**
     * shutdown lets tasks already submitted finish but refuses new ones.
     */
    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public SmartDevice getDevice() {
        return device;
    }

}
