/*
 * Static helpers used across the app's screens: Wi-Fi and network checks through
 * ConnectivityManager, foreground and background detection through ActivityManager, keyboard,
 * dialog and Snackbar display, reflection-based NumberPicker styling, fixed string-to-drawable and
 * string-to-label tables, rounding and distance maths, and startup of background services. The
 * class holds no mutable state; its only field is the length constant read by randomUuid. Most
 * helpers take an Activity or Context and look up a system service on each call. Some build on
 * others here: the local-control check calls userIsConnectedToWifi, which reads Wi-Fi NetworkInfo
 * through getNetworkInfo, and launchBackgroundServices calls appInstalledOrNot before touching the
 * Flic library.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;
import mobile.alfred.com.ui.tricks.TricksTemplateActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import unnamed.SmartDevice;
import unnamed.Trick;
import io.flic.lib.FlicButton;
import io.flic.lib.FlicManager;
import io.flic.lib.FlicManagerInitializedCallback;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Helper class that contains useful methods
 */
@SuppressWarnings("deprecation")
public class Utils {

    /**
     * Number of characters randomUuid emits; the result is a plain alphanumeric string of this
     * length, not in the hex-and-hyphen UUID layout.
     */
    private static final int SIZE_RANDOM_UUID = 36;


    /**
     * Scales dp by the display density from the given Resources, and the int cast truncates the
     * fraction. For example, 10 dp at density 2.625 gives 26.25, returned as 26.
     */
    public static int convertDpToPixel(Resources resources, int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Check if a user is connected to the wifi and he is able to use the local api
     * @param activity
     * @param device
     * @param gatewayIP
     * @return
     */
    public static boolean canControlBelkinLocally(Activity activity, SmartDevice device, String gatewayIP){
        // All three conditions must hold for true: Wi-Fi connected, a non-null device IP, and a
        // device URL containing gatewayIP as a substring. Without Wi-Fi the device is not
        // inspected at all.
        if(!userIsConnectedToWifi(activity)) {
            return false;
        } else if(device.getIp() != null){
            // A plain substring test, so any URL that includes the gateway text anywhere counts as
            // a match.
            return device.getUrl().contains(gatewayIP);
        }
        return false;
    }

    /**
     * Builds a "WIDTHxHEIGHT" string, for example "1080x1920".
     */
    public static String getResolution(Activity activity){
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();
        // getRealSize reports the full physical display, including areas taken by system bars,
        // rather than only the app's usable area.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size.x + "x" + size.y;
    }

    /**
     * Reads the stream to its end and decodes all the bytes with the platform default charset. The
     * stream is not closed here, so the caller keeps ownership of it and must close it.
     */
    public static String readStream(BufferedInputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        // read returns up to 4096 bytes per call and -1 at end of stream; only the n bytes
        // actually read are copied, so a short final chunk adds no stale buffer data.
        while ((n = in.read(buffer, 0, buffer.length)) != -1) {
            bo.write(buffer, 0, n);
        }
        byte[] output = bo.toByteArray();
        return new String(output);
    }

    /**
     * Reports only the Wi-Fi network's state, so a device online over mobile data alone gives
     * false here. Use isConnectionAvailable to test for any network.
     */
    public static boolean userIsConnectedToWifi(Activity activity){
        NetworkInfo networkInfo = getNetworkInfo(activity);
        return networkInfo.isConnected();
    }

    /**
     * Same check as the Activity overload, for callers that hold only a Context such as a service
     * or receiver.
     */
    public static boolean userIsConnectedToWifi(Context context){
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo.isConnected();
    }

    /**
     * Asks specifically for the TYPE_WIFI network, not the active one. Both overloads do the same
     * work, since an Activity is also a Context.
     */
    private static NetworkInfo getNetworkInfo(Activity activity){
        ConnectivityManager conMan = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    private static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Send an analytics event when the user opens a dashboard screen
     *
     * @param activity
     * @param device
     */
    public static void sendDeviceAnalytics(Activity activity, SmartDevice device) {
        ((GideonApplication) activity.getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder()
                .setCategory("dashboard")
                .setAction("open_dashboard")
                .setLabel(device.getProduct())
                .build());
    }



    /**
     * Hides the soft keyboard for whichever view currently has focus. With no focused view nothing
     * happens, and any exception raised on the way is caught and dropped so callers need no error
     * handling.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly, and
                // hides it only when it appeared implicitly.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Treats the app as backgrounded when the top activity of the most recent task belongs to
     * another package. An empty task list gives false, meaning "not background".
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for a single task is enough, since only the front task's top activity is
        // compared.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param context
     * @return Check if the app is running in foreground or not
     */
    public static boolean isForeground(Context context) {
        // Scans the running app processes for one that is both at foreground importance and named
        // after this app's package.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = manager.getRunningAppProcesses();

        // A null process list is read as "not in foreground" rather than an error.
        if (runningAppProcessInfo == null) {
            return false;
        }

        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfo) {
            // Both tests must hold; a process of this package at a lower importance, such as
            // visible or service, does not count as foreground.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param context
     * @return true if we are connected to the network
     */
    public static boolean isConnectionAvailable(Context context) {
        // Unlike userIsConnectedToWifi, this checks whichever network is active, of any type.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives null, which is reported as false before isConnected is called.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Shows an error dialog whose positive button opens the system Wi-Fi picker and whose negative
     * button only closes the dialog. The dialog is built and shown in one chain, and no reference
     * to it is kept.
     */
    public static void showNoWiFiConnectionError(final PagerInstallDeviceActivity activity){
        new MaterialDialog.Builder(activity).content(activity.getResources().getString(R.string.alert_content_no_wifi))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.alert_title_no_wifi))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .negativeText(activity.getResources().getString(R.string.cancel))
                .positiveText(R.string.open_wifi_settings)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // ACTION_PICK_WIFI_NETWORK opens the system screen for choosing a Wi-Fi
                        // network, from which the user comes back to the installer activity.
                        activity.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // No extra work on cancel; the base callback is called and the dialog
                        // closes.
                        super.onNegative(dialog);
                    }
                }).show();

    }


    /**
     * Draws SIZE_RANDOM_UUID characters independently, each uniformly from the 62 letters and
     * digits below, so repeats within one string are possible.
     */
    public static String randomUuid() {
        char[] chars = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789"
                .toCharArray();
        StringBuilder sb = new StringBuilder();
        // A new Random is created on each call, seeded by the runtime.
        Random random = new Random();
        for (int i = 0; i < SIZE_RANDOM_UUID; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Invoked when the color of the divider needs to be set.
     */
    public static void setDividerColor(NumberPicker picker, int color) {
        // Reaches the private divider drawable of NumberPicker by reflection, since the widget
        // offers no public setter for its colour here. If no field has that name, the loop ends
        // and the picker is left as it was.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // setAccessible is needed before set can write a private field; without it set
                // throws IllegalAccessException.
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // Replaces the divider drawable with a solid ColorDrawable, so the divider
                    // takes this colour at its existing size.
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first field with the matching name, since only one divider field
                // is expected.
                break;
            }
        }
    }

    /**
     * Set the number picker text color.
     *  @param picker The number picker.
     * @param color  The number picker text color.
     */
    public static void setNumberPickerTextColor(NumberPicker picker, int color) {
        // Recolours both the selected value and the other wheel values. The EditText child draws
        // the centre value, while the private Paint drawn by the picker itself draws the values
        // above and below, so both must change.
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = picker.getChildAt(i);
            // Only an EditText child triggers the work; other children are skipped.
            if (child instanceof EditText) {
                try {
                    // Looked up on picker.getClass(), so a subclass of NumberPicker would not
                    // expose this field through getDeclaredField and the lookup throws
                    // NoSuchFieldException.
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // invalidate makes the picker redraw now, so the new Paint colour shows
                    // without waiting for another draw.
                    picker.invalidate();
                    // Returns after the first success. If reflection fails, the exception is
                    // ignored and the loop moves on to later children.
                    return;
                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ignored) {
                }
            }
        }
    }

    /**
     * Null or empty input is rejected by TextUtils.isEmpty before the platform email pattern must
     * match the whole string.
     */
    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Maps a trick's image key to a widget-style drawable, falling back to the wand icon. The
     * three image methods here share the same key list, so adding a key means updating each of
     * them.
     */
    public static void setImageTrick(ImageView imageView, Trick trick) {
        // The null check is needed because switching on a null String throws NullPointerException;
        // a null key takes the same fallback as an unknown one.
        if (trick.getImgUrl() != null) {
            switch (trick.getImgUrl()) {
                case "Trick/ComingBack":
                    imageView.setImageResource(R.drawable.widget_comingback);
                    break;
                case "Trick/GoingOut":
                    imageView.setImageResource(R.drawable.widget_goingout);
                    break;
                case "Trick/GoodNight":
                    imageView.setImageResource(R.drawable.widget_goodnight);
                    break;
                case "Trick/GoodMorning":
                    imageView.setImageResource(R.drawable.widget_goodmorning);
                    break;
                case "Trick/Showering":
                    imageView.setImageResource(R.drawable.widget_showering);
                    break;
                case "Trick/Balcony":
                    imageView.setImageResource(R.drawable.activity_balcony);
                    break;
                case "Trick/Basement":
                    imageView.setImageResource(R.drawable.activity_basement);
                    break;
                case "Trick/Bathroom":
                    imageView.setImageResource(R.drawable.activity_bathroom);
                    break;
                case "Trick/Entryway":
                    imageView.setImageResource(R.drawable.activity_entryway);
                    break;
                case "Trick/Garage":
                    imageView.setImageResource(R.drawable.activity_garage);
                    break;
                case "Trick/Garden":
                    imageView.setImageResource(R.drawable.activity_garden);
                    break;
                case "Trick/Hallway":
                    imageView.setImageResource(R.drawable.activity_hallway);
                    break;
                case "Trick/Kitchen":
                    imageView.setImageResource(R.drawable.activity_kitchen);
                    break;
                case "Trick/LivingRoom":
                    imageView.setImageResource(R.drawable.activity_livingroom);
                    break;
                case "Trick/Office":
                    imageView.setImageResource(R.drawable.activity_office);
                    break;
                case "Trick/Bedroom":
                    imageView.setImageResource(R.drawable.activity_bedroom);
                    break;
                case "Trick/Other":
                    imageView.setImageResource(R.drawable.activity_other);
                    break;
                case "Trick/Clouds":
                    imageView.setImageResource(R.drawable.activity_clouds);
                    break;
                case "Trick/Clear":
                    imageView.setImageResource(R.drawable.activity_clear);
                    break;
                case "Trick/Drizzle":
                    imageView.setImageResource(R.drawable.activity_drizzle);
                    break;
                case "Trick/Rain":
                    imageView.setImageResource(R.drawable.activity_rain);
                    break;
                case "Trick/Snow":
                    imageView.setImageResource(R.drawable.activity_snow);
                    break;
                case "Trick/Thunderstorm":
                    imageView.setImageResource(R.drawable.activity_thunderstorm);
                    break;
                // Any key not listed, including an empty string, gets the generic wand drawable.
                default:
                    imageView.setImageResource(R.drawable.widget_wand);
                    break;
            }
        } else {
            imageView.setImageResource(R.drawable.widget_wand);
        }
    }

    /**
     * Same keys as setImageTrick but picks the larger home-page artwork (tricks_, room_ and card_
     * drawables), with scenarios_tricks as the fallback.
     */
    public static void setImageTrickInHomePage(ImageView imageView, Trick trick) {
        if (trick.getImgUrl() != null) {
            switch (trick.getImgUrl()) {
                case "Trick/ComingBack":
                    imageView.setImageResource(R.drawable.tricks_come);
                    break;
                case "Trick/GoingOut":
                    imageView.setImageResource(R.drawable.tricks_going);
                    break;
                case "Trick/GoodNight":
                    imageView.setImageResource(R.drawable.tricks_night);
                    break;
                case "Trick/GoodMorning":
                    imageView.setImageResource(R.drawable.tricks_morning);
                    break;
                case "Trick/Showering":
                    imageView.setImageResource(R.drawable.tricks_shower);
                    break;
                case "Trick/Balcony":
                    imageView.setImageResource(R.drawable.room_balcony);
                    break;
                case "Trick/Basement":
                    imageView.setImageResource(R.drawable.room_basement);
                    break;
                case "Trick/Bathroom":
                    imageView.setImageResource(R.drawable.room_bathroom);
                    break;
                case "Trick/Entryway":
                    imageView.setImageResource(R.drawable.room_entryway);
                    break;
                case "Trick/Garage":
                    imageView.setImageResource(R.drawable.room_garage);
                    break;
                case "Trick/Garden":
                    imageView.setImageResource(R.drawable.room_garden);
                    break;
                case "Trick/Hallway":
                    imageView.setImageResource(R.drawable.room_hallway);
                    break;
                case "Trick/Kitchen":
                    imageView.setImageResource(R.drawable.room_kitchen);
                    break;
                case "Trick/LivingRoom":
                    imageView.setImageResource(R.drawable.room_livingroom);
                    break;
                case "Trick/Office":
                    imageView.setImageResource(R.drawable.room_office);
                    break;
                case "Trick/Bedroom":
                    imageView.setImageResource(R.drawable.room_bedroom);
                    break;
                case "Trick/Other":
                    imageView.setImageResource(R.drawable.room_other);
                    break;
                case "Trick/Clouds":
                    imageView.setImageResource(R.drawable.card_clouds);
                    break;
                case "Trick/Clear":
                    imageView.setImageResource(R.drawable.card_clear);
                    break;
                case "Trick/Drizzle":
                    imageView.setImageResource(R.drawable.card_drizzle);
                    break;
                case "Trick/Rain":
                    imageView.setImageResource(R.drawable.card_rain);
                    break;
                case "Trick/Snow":
                    imageView.setImageResource(R.drawable.card_snow);
                    break;
                case "Trick/Thunderstorm":
                    imageView.setImageResource(R.drawable.card_thunderstorm);
                    break;
                default:
                    imageView.setImageResource(R.drawable.scenarios_tricks);
                    break;
            }
        } else {
            // A trick with no image key shows the same fallback as an unknown key.
            imageView.setImageResource(R.drawable.scenarios_tricks);
        }
    }


    /**
     * Resource-id form of setImageTrick's widget mapping, for callers that hold only the key
     * string.
     */
    public static int getImageTrick(String trick) {
        // Starts at the wand drawable, so an unmatched key falls through the switch and returns
        // this default.
        int imageResource = R.drawable.widget_wand;
        // There is no null check before this switch, so trick must not be null: switching on a
        // null String throws NullPointerException.
        switch (trick) {
            case "Trick/ComingBack":
                imageResource = R.drawable.widget_comingback;
                break;
            case "Trick/GoingOut":
                imageResource = R.drawable.widget_goingout;
                break;
            case "Trick/GoodNight":
                imageResource = R.drawable.widget_goodnight;
                break;
            case "Trick/GoodMorning":
                imageResource = R.drawable.widget_goodmorning;
                break;
            case "Trick/Showering":
                imageResource = R.drawable.widget_showering;
                break;
            case "Trick/Balcony":
                imageResource = R.drawable.activity_balcony;
                break;
            case "Trick/Basement":
                imageResource = R.drawable.activity_basement;
                break;
            case "Trick/Bathroom":
                imageResource = R.drawable.activity_bathroom;
                break;
            case "Trick/Entryway":
                imageResource = R.drawable.activity_entryway;
                break;
            case "Trick/Garage":
                imageResource = R.drawable.activity_garage;
                break;
            case "Trick/Garden":
                imageResource = R.drawable.activity_garden;
                break;
            case "Trick/Hallway":
                imageResource = R.drawable.activity_hallway;
                break;
            case "Trick/Kitchen":
                imageResource = R.drawable.activity_kitchen;
                break;
            case "Trick/LivingRoom":
                imageResource = R.drawable.activity_livingroom;
                break;
            case "Trick/Office":
                imageResource = R.drawable.activity_office;
                break;
            case "Trick/Bedroom":
                imageResource = R.drawable.activity_bedroom;
                break;
            case "Trick/Other":
                imageResource = R.drawable.activity_other;
                break;
            case "Trick/Clouds":
                imageResource = R.drawable.activity_clouds;
                break;
            case "Trick/Clear":
                imageResource = R.drawable.activity_clear;
                break;
            case "Trick/Drizzle":
                imageResource = R.drawable.activity_drizzle;
                break;
            case "Trick/Rain":
                imageResource = R.drawable.activity_rain;
                break;
            case "Trick/Snow":
                imageResource = R.drawable.activity_snow;
                break;
            case "Trick/Thunderstorm":
                imageResource = R.drawable.activity_thunderstorm;
                break;
        }
        return imageResource;
    }

    /**
     * Turns a device type name into its localized plural group label. The match ignores case, so
     * "light" and "LIGHT" both return R.string.Lights.
     */
    public static String getPluralNameGroups(String type, Activity activity) {
        // Checks run in order and the first match returns. A type not listed gives an empty
        // string, which callers receive instead of an exception.
        if (type.equalsIgnoreCase("Energy Meter"))
            return activity.getString(R.string.Energy_meters);
        else if (type.equalsIgnoreCase("Light"))
            return activity.getString(R.string.Lights);
        else if (type.equalsIgnoreCase("Speaker"))
            return activity.getString(R.string.Speakers);
        else if (type.equalsIgnoreCase("Plug"))
            return activity.getString(R.string.Plugs);
        else if (type.equalsIgnoreCase("Thermostat"))
            return activity.getString(R.string.Thermostats);
        else if (type.equalsIgnoreCase("Sprinkler"))
            return activity.getString(R.string.Sprinklers);
        else if (type.equalsIgnoreCase("Tracker"))
            return activity.getString(R.string.Trackers);
        else if (type.equalsIgnoreCase("Air Monitor"))
            return activity.getString(R.string.Air_monitor);
        else if (type.equalsIgnoreCase("Home Alarm"))
            return activity.getString(R.string.Home_alarms);
        else if (type.equalsIgnoreCase("Smoke Alarm"))
            return activity.getString(R.string.Smoke_alarms);
        else if (type.equalsIgnoreCase("Camera"))
            return activity.getString(R.string.Cameras);
        else if (type.equalsIgnoreCase("Music Player"))
            return activity.getString(R.string.Music_players);
        else if (type.equalsIgnoreCase("Controller"))
            return activity.getString(R.string.Controllers);
        else if (type.equalsIgnoreCase("Switch"))
            return activity.getString(R.string.Switches);
        else if (type.equalsIgnoreCase("Lock"))
            return activity.getString(R.string.Locks);
        else if (type.equalsIgnoreCase("Motion Sensor"))
            return activity.getString(R.string.Motion_sensors);
        else if (type.equalsIgnoreCase("Kettle"))
            return activity.getString(R.string.Kettleee);
        else if (type.equalsIgnoreCase("Hub"))
            return activity.getString(R.string.Hubbb);
        else if (type.equalsIgnoreCase("Temperature Sensor"))
            return activity.getString(R.string.Temperature_sensors);
        else if (type.equalsIgnoreCase("Flood Sensor"))
            return activity.getString(R.string.Flood_sensors);
        else if (type.equalsIgnoreCase("Door Window Sensor"))
            return activity.getString(R.string.Doorwindow_sensors);
        else if (type.equalsIgnoreCase("Air Conditioner"))
            return activity.getString(R.string.Air_conditioners);
        else if (type.equalsIgnoreCase("Blind"))
            return activity.getString(R.string.Blinds);
        else if (type.equalsIgnoreCase("Water Heater"))
            return activity.getString(R.string.Water_heaters);
        else if (type.equalsIgnoreCase("Water Valve"))
            return activity.getString(R.string.Water_Valves);
        else if (type.equalsIgnoreCase("Presence Sensor"))
            return activity.getString(R.string.Presence_sensors);
        else if (type.equalsIgnoreCase("Garage Door"))
            return activity.getString(R.string.Garage_door);
        else if (type.equalsIgnoreCase("Radiator Valve"))
            return activity.getString(R.string.Radiator_valves);
        else if (type.equalsIgnoreCase("Doorbell"))
            return activity.getString(R.string.Doorbells);
        else
            return "";
    }


    /**
     * Returns the distance between two latitude/longitude points in metres, as computed by
     * Location.distanceTo on the WGS84 ellipsoid.
     */
    public static double distance(double fromLat, double fromLon, double toLat, double toLon) {
        // The provider names are only labels; the calculation uses nothing but the coordinates set
        // below.
        Location locationA = new Location("point A");
        locationA.setLatitude(fromLat);
        locationA.setLongitude(fromLon);
        Location locationB = new Location("point B");
        locationB.setLatitude(toLat);
        locationB.setLongitude(toLon);
        // distanceTo returns a float, widened here to double, so precision stays at float level.
        double distance = locationA.distanceTo(locationB);

        return distance;
    }


    /**
     * Upper-cases only the first character and leaves the rest unchanged, for example "kitchen"
     * becomes "Kitchen".
     */
    public static String capitalizeFirst(String word) {
        try {
            return word.substring(0, 1).toUpperCase() + word.substring(1);
        } catch (StringIndexOutOfBoundsException exception) {
            // Reached for an empty string, where substring(0, 1) is out of range; upper-casing ""
            // returns it unchanged.
            return word.toUpperCase();
        }
    }

    /**
     * The map must already exist when this is called, since the style is applied directly to it.
     */
    public static void styleGoogleMaps(GoogleMap mMap, Activity activity) {
        // Customise the styling of the base mapHandle using a JSON object defined
        // in a raw resource file.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity,
                    R.raw.style_json));

    }

    /**
     * Attaches the Snackbar to the activity's content root, so it shows over whatever layout that
     * activity has set.
     */
    public static void showSnackbar(Activity activity, String text) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                text,
                Snackbar.LENGTH_SHORT);
        snackbar.show();
    }


    /**
     * The uri parameter is used as a package name; the package manager lookup either succeeds,
     * meaning installed, or throws NameNotFoundException.
     */
    public static boolean appInstalledOrNot(Activity activity, String uri) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed;
        try {
            // Only success or failure matters here; the returned PackageInfo is discarded.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Doubles, rounds to the nearest integer, then halves. For example, 2.3 gives 4.6, which
     * rounds to 5, so the result is 2.5; for -2.25, Math.round(-4.5) is -4, so the result is -2.0.
     */
    public static double roundToHalf(double d) {
        return Math.round(d * 2) / 2.0;
    }

    /**
     * Rounds to one decimal place. For example, 3.14159 times 10 is 31.4159, which rounds to 31,
     * so the result is 3.1.
     */
    public static double roundToFirstDecimal(double d) {
        // Math.pow(10, 1) is cast to int, so the multiplier is exactly 10.
        double multiplier = (int) Math.pow(10.0, (double) 1);
        return Math.round(d * multiplier) / multiplier;
    }

    /**
     * Start all the background services for all the devices.
     * @param activity
     * @param mySmartDevices
     */
    public static void launchBackgroundServices(Activity activity, List<SmartDevice> mySmartDevices){
        // Calls stopAllServices before startAllServices, so each call begins from a stopped state
        // and then starts services for the given device list.
        ServicesUtil servicesUtil = new ServicesUtil();
        servicesUtil.stopAllServices(activity);

        servicesUtil.startAllServices(activity, mySmartDevices);

        // The code responsible for FLIC BUTTONS
        boolean debugAppInstalled = false;

        // Scans for any device whose brand is "Flic", ignoring case, and stops at the first match.
        // The flag means only that such a device exists in the list.
        for(SmartDevice smartDevice : mySmartDevices){
            if(smartDevice.getBrand().equalsIgnoreCase("Flic")){
                debugAppInstalled = true;
                break;
            }
        }

        // The Flic setup runs only when such a device is present and the package io.flic.app is
        // installed on the phone.
        if(debugAppInstalled && Utils.appInstalledOrNot(activity, "io.flic.app")) {
            try {
                // Credentials are set before the manager instance is requested below.
                FlicManager.setAppCredentials("YOUR_FLIC_APP_ID", "YOUR_FLIC_APP_SECRET", "Smart Home App");

                // The manager arrives through a callback, so button registration happens once it
                // is ready rather than on return from getInstance. Any exception during setup is
                // caught and dropped, leaving services started above unaffected.
                FlicManager.getInstance(activity, new FlicManagerInitializedCallback() {
                    @Override
                    public void onInitialized(FlicManager flicClient) {
                        for (FlicButton button : flicClient.getKnownButtons()) {
                            // Each button the manager already knows about is registered for
                            // broadcast events, using the flag value 8 passed to the library.
                            button.registerListenForBroadcast(8);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows a Snackbar with one action button over the activity's content root. It uses
     * LENGTH_INDEFINITE, so it stays until the action is tapped, it is swiped away, or another
     * Snackbar replaces it.
     */
    public static void showSnackbarWithListener1Button(final TricksTemplateActivity activity, String text, String buttonText, int buttonColor, View.OnClickListener onClickListener) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                text,
                Snackbar.LENGTH_INDEFINITE).setAction(buttonText, onClickListener);
        // The colour is set after setAction so that the action text just created is drawn in
        // buttonColor.
        snackbar.setActionTextColor(buttonColor);
        snackbar.show();
    }


}
