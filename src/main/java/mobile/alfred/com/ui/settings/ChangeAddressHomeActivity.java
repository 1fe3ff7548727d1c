/*
 * Lets the user set a home's address and coordinates by typing with place autocomplete, tapping
 * the map, or using the device location. Each path edits the shared Home object in place. Reverse
 * geocoding, place details parsing and the text watcher fill in or clear its address, city,
 * country, postal code and lat/lon. The save button's visibility doubles as the "unsaved changes"
 * flag. The map is set up only after a delayed permission check or a granted permission result,
 * and map methods assume the map is ready. Saving fetches a timezone on the executor, then
 * onTimeZoneReceived runs UpdateHomeTask, and the outcome arrives through onSaveSuccess or
 * showSaveError.
 */
package mobile.alfred.com.ui.settings;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomAutoCompleteTextView.CustomAutoCompleteTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.NoDefaultSpinner;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import unnamed.Home;
import unnamed.PlaceDetailsTask;
import unnamed.GeocodeTask;
import unnamed.TimezoneTask;
import unnamed.UpdateHomeTask;

public class ChangeAddressHomeActivity  extends AppCompatActivity {

    /**
     * Null until onMapReady runs; moveMarkerTo and moveMarkerToCoords call it directly, so they
     * depend on the map being ready first.
     */
    private GoogleMap map;
    private MapView mapView;
    private CustomTextViewItalic saveButton;

    /**
     * Both permissions are always requested together under request code 300, which
     * onRequestPermissionsResult checks for.
     */
    private static final String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Starts true and is set false only in onRequestPermissionsResult when neither location
     * permission is denied; the delayed check in onCreate does not change it. moveMarkerToCoords
     * does nothing while it is true.
     */
    private boolean permissionDenied = true;
    private ChangeAddressHomeActivity activity;
    /**
     * Uses the device's default locale, so reverse-geocoded address lines, cities and country
     * names come back in that language.
     */
    private Geocoder geocoder;
    /**
     * The same instance the application container hands out, edited in place by this activity;
     * UpdateHomeTask is given this object when saving.
     */
    private Home home;
    private MarkerOptions marker;
    public static boolean placeSelected;

    private LinearLayout permissionLayout;
    public CustomAutoCompleteTextViewRegular addressInput;
    /**
     * Becomes true once the camera has been centered, either on stored home coordinates or on the
     * first location fix. After that, later location updates no longer move the camera or trigger
     * reverse geocoding.
     */
    private boolean mapCentered = false;
    /**
     * Kept because the MapView is created later in initMap, not in onCreate, and needs this bundle
     * then.
     */
    private Bundle savedState;
    /**
     * Runs TimezoneTask and UpdateHomeTask; the reverse geocoding and PlaceDetails/Geocode tasks
     * use plain execute instead.
     */
    private ThreadPoolExecutor executor;
    private Dialog cannotFindDialog;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Maps each prediction's description text to its place_id. It is filled by the static
     * fetchPredictions, which is why the field is static. A repeated description keeps the last
     * place_id seen.
     */
    private static HashMap<String, String> placeIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address_home);

        // Runs first because it assigns saveButton, which onBackPressed and the later handlers
        // read.
        setupActionBar();

        // ThreadPoolExecutor adds threads past the core size only when the queue is full. Up to 60
        // tasks run at once, 80 more wait, then up to 20 extra threads start. Beyond that, execute
        // rejects the task. All threads, core ones included, end after 10 idle seconds.
        final int corePoolSize = 60;
        final int maximumPoolSize = 80;

        // The queue's capacity reuses maximumPoolSize, so it holds 80 waiting tasks.
        final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);

        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 10, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);
        // Recreated on every onCreate, so place ids from an earlier instance of this screen are
        // dropped.
        placeIds = new HashMap<>();

        savedState = savedInstanceState;
        activity = this;
        geocoder = new Geocoder(activity, Locale.getDefault());

        // The home being edited comes from the application's container, so changes made here are
        // visible to other code holding the same object.
        home = ((GideonApplication)activity.getApplication()).getContainer().getHomeForHomeSetting();

        mapView = (MapView) findViewById(R.id.mapView);
        permissionLayout = (LinearLayout) findViewById(R.id.permissionRequired);
        progressBar = (ProgressBar) findViewById(R.id.ring);

        final CustomButtonSemiBold allowButton = (CustomButtonSemiBold) findViewById(R.id.updateAccount);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 300 must match the check in onRequestPermissionsResult, or the
                // result is ignored.
                requestPermissions(locationPermissions, 300);
            }
        });

        final LinearLayout cannotFind = (LinearLayout) findViewById(R.id.linearLayout18);
        final RelativeLayout pickLocation = (RelativeLayout) findViewById(R.id.pickLocation);

        try {
            addressInput = (CustomAutoCompleteTextViewRegular) findViewById(R.id.tvAddress);
            // Set before the TextWatcher below is attached, so this initial text does not clear
            // the home's stored coordinates.
            addressInput.setText(home.getAddress());

            final PlacesAdapter adapter = new PlacesAdapter(this, R.layout.list_item_places_autocomplete);
            addressInput.setAdapter(adapter);
            final Typeface typeFace = TypeFaces.getTypeFace(activity, "opensans-regular.ttf");
            addressInput.setTypeface(typeFace);

            addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    // By now the view holds the chosen prediction's text. The adapter's item is
                    // the description string, and the default filter conversion uses its toString.
                    // That text is the key fetchPredictions stored, so the lookup returns its
                    // place_id.
                    String url = placeIds.get(addressInput.getText().toString());
                    Log.d("onItemClick", "URL " + url);

                    // Cancelable, so the user can back out of the lookup; the dialog is later
                    // closed by dismissProgress.
                    activity.showProgress(getResources().getString(R.string.wait_a_moment), true);
                    placeSelected = true;
                    (new PlaceDetailsTask(activity, url)).execute();
                }
            });

            addressInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires for every text change, including setText calls made by this class
                    // after this point. Each change sets the address to the new text and drops
                    // lat/lon, so coordinates must be written after any setText.
                    home.setAddress(s.toString());
                    home.setLat(null);
                    home.setLon(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception e) {
        }

        // Clears the map, centers on the current location fix at zoom 18, and reverse-geocodes it.
        // Any exception in these steps, such as when no fix exists yet and getMyLocation returns
        // null, shows the unable-to-get-position toast.
        pickLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("location != null", "");

                    if (map != null) {
                        map.clear();
                    }

                    final Location location = map.getMyLocation();
                    final LatLng center = new LatLng(location.getLatitude(), location.getLongitude());

                    final CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(center)
                            .zoom(18.0f)
                            .build();

                    if (map != null) {
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }

                    // Fills the address fields and sets lat/lon asynchronously; the camera move
                    // above happens right away.
                    reverseGeocode(center);
                } catch (final Exception e) {
                    Toast.makeText(activity, getResources().getString(R.string.unable_get_position), Toast.LENGTH_LONG).show();
                }
            }
        });

        // After 1.5 seconds, decides between the permission panel and the map. On API 23 and
        // later, the panel shows only when neither fine nor coarse location is granted. Before API
        // 23, permissions are granted at install, so the map is set up directly.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissionLayout.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.GONE);
                        showPermissionPopup();
                    } else {
                        permissionLayout.setVisibility(View.GONE);
                        mapView.setVisibility(View.VISIBLE);
                        initMap();
                    }
                } else {
                    permissionLayout.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    initMap();
                }
            }
        }, 1500);

        // Opens the manual timezone dialog for users who cannot place their home.
        cannotFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCannotFindDialog();
            }
        });
    }

    /**
     * Builds a new dialog on every call and replaces the field, so dismissProgress only closes the
     * latest one. The cancelable flag applies to both the back key and touches outside.
     */
    public void showProgress(String message, boolean cancelable) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setCancelable(cancelable);

        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
        progressDialog.show();
    }

    /**
     * Sets up a custom action bar with a title, a back arrow and a save text. Save starts
     * INVISIBLE and is shown once a location is set, which is how onBackPressed detects unsaved
     * changes.
     */
    private void setupActionBar(){
        // Setup Action bar ---------------------------------------------------------
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        final ActionBar actionBar = getSupportActionBar();

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.home_address);

        saveButton = (CustomTextViewItalic) actionBar.getCustomView().findViewById(R.id.textRight);

        ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHome();
            }
        });

        saveButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Does not call super, so back never just finishes this activity; it starts the home settings
     * screen instead. With unsaved changes (save visible), a warning appears, and only its
     * negative "go back" button is given an action that leaves.
     */
    @Override
    public void onBackPressed() {
        if (saveButton.getVisibility() == View.VISIBLE) {
            new MaterialDialog.Builder(this)
                    .content(getResources().getString(R.string.you_have_unsaved_changes))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .title(getResources().getString(R.string.warning))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .positiveText(getResources().getString(R.string.close_message))
                    .negativeText(getResources().getString(R.string.go_back))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(final MaterialDialog dialog) {
                            super.onNegative(dialog);
                            openHomeSettings();
                        }
                    })
                    .show();
        } else {
            openHomeSettings();
        }
    }

    /**
     * Starts the settings activity without finishing this one.
     */
    private void openHomeSettings() {
        final Intent intent = new Intent(this, SlidingTabDetailHomeSettingActivity.class);
        startActivity(intent);
    }

    /**
     * The dialog is not cancelable because the save continues in the background. TimezoneTask gets
     * the home's current lat/lon, which may be null if the address was only typed.
     */
    private void saveHome() {
        showProgress(getResources().getString(R.string.wait_a_moment), false);
        // a) Bisgona recuperare il timezone
        (new TimezoneTask(activity, home.getLat(), home.getLon())).executeOnExecutor(executor);
    }

    // Show the Permission Popup
    private void showPermissionPopup() {
        // Transparent background with a 0.7 dim. Copying the attributes into new LayoutParams and
        // passing them to setAttributes applies the dim change, since editing getAttributes()
        // alone does not notify the window.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;

        final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());

        window.setAttributes(wlp);
        dialog.setContentView(R.layout.popup_permission_location);

        final CustomTextViewRegular topDescriptionCustom = (CustomTextViewRegular) dialog.findViewById(R.id.localDeviceTop);
        topDescriptionCustom.setText(getResources().getString(R.string.allow_gideon_permission));
        final CustomButtonSemiBold continueButton = (CustomButtonSemiBold) dialog.findViewById(R.id.updateAccount);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the popup after asking, so the system permission dialog is the only
                // one left on screen.
                requestPermissions(locationPermissions, 300);
                dialog.dismiss();
            }
        });

        // Guards against showing a dialog on an activity that is finishing, which would fail to
        // attach its window.
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Lets the user skip the address and pick only a timezone from every ID the device knows.
     * Confirming clears all address data and saves directly, without TimezoneTask.
     */
    private void showCannotFindDialog() {
        cannotFindDialog = new Dialog(activity);
        cannotFindDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final Window window = cannotFindDialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;

        final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());

        window.setAttributes(wlp);
        cannotFindDialog.setContentView(R.layout.popup_cannot_find_location);
        final CustomButtonSemiBold continueButton = (CustomButtonSemiBold) cannotFindDialog.findViewById(R.id.continueButton);

        // Recupero tutti i timezone
        final String[] ids = TimeZone.getAvailableIDs();
        // getTimeZone(id).getID() gives back the ID for a known zone, and contains() drops
        // repeats. Contains is a linear scan, so building the list is quadratic in the number of
        // IDs.
        final ArrayList<String> items = new ArrayList<>();

        for (int i=0; i<ids.length;i++) {
            if (!items.contains(TimeZone.getTimeZone(ids[i]).getID())) {
                items.add(TimeZone.getTimeZone(ids[i]).getID());
            }
        }

        // Collator sorts by the default locale's rules rather than by raw char codes.
        Collections.sort(items, Collator.getInstance());

        final NoDefaultSpinner timezoneSpinner = (NoDefaultSpinner) cannotFindDialog.findViewById(R.id.spinnerTimezone);
        // Tints the spinner's background drawable grey, drawing the tint over it.
        timezoneSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        timezoneSpinner.setPrompt(Html.fromHtml("<font color=\"#D5D5D5\"><small>" + getString(R.string.choose_timezone) + "</small></font>"));
        timezoneSpinner.setSelection(-1);

        timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                ((CustomTextViewRegular) arg0.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) arg0.getChildAt(0)).setTextSize(12);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                ((CustomTextViewRegular) arg0.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) arg0.getChildAt(0)).setTextSize(12);
            }
        });

        // The list must be complete and sorted before the adapter is set, because the selection
        // loop below uses indexes into the same list.
        final ArrayAdapter<String> adapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout, items);
        timezoneSpinner.setAdapter(adapter);

        // Seleziono quello corrente
        for (int i=0; i<items.size(); i++) {
            // Matches ignoring case against the home's stored timezone. If nothing matches, no
            // selection is made here.
            if (items.get(i).equalsIgnoreCase(home.getTimezone())) {
                timezoneSpinner.setSelection(i);
            }
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a selected timezone, because getSelectedItem() is read and trimmed; without
                // one it asks for it.
                if (timezoneSpinner.getSelectedItem() == null) {
                    showError(getString(R.string.choose_timezone));
                    return;
                }
                // Asks for confirmation of the chosen timezone. The positive button closes the
                // cannot-find dialog so the user can enter an address instead; the negative button
                // continues without one.
                new MaterialDialog.Builder(activity)
                        .content(getString(R.string.we_use) + " " + timezoneSpinner.getSelectedItem().toString().trim() + " " + getString(R.string.text_timezone))
                        .title(getResources().getString(R.string.hints_tips))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .positiveText(R.string.insert_address)
                        .negativeText(getResources().getString(R.string.no_continue))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(final MaterialDialog dialog) {
                                super.onNegative(dialog);

                                // Clears coordinates and every address field except the address
                                // text, which gets a fixed placeholder, then keeps only the chosen
                                // timezone. Because UpdateHomeTask runs directly, the timezone is
                                // not looked up from coordinates.
                                home.setLat(null);
                                home.setLon(null);
                                home.setAddress("Address not set");
                                home.setCountry((String)null);
                                home.setPostalCode(null);
                                home.setCity((String)null);
                                home.setProvince(null);
                                home.setTimezone(timezoneSpinner.getSelectedItem().toString().trim());

                                // Shown so a back press during or after this save still warns
                                // about changes.
                                saveButton.setVisibility(View.VISIBLE);
                                showProgress(getResources().getString(R.string.wait_a_moment), false);
                                (new UpdateHomeTask(activity, home)).executeOnExecutor(executor);
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                cannotFindDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        if (!isFinishing())
            cannotFindDialog.show();
    }

    //---------------------------------------------------------------------------------------------
    // MAP
    // --------------------------------------------------------------------------------------------

    private void initMap() {
        // The MapView is created and resumed by hand, using the bundle kept from onCreate, because
        // it stays hidden until permission is known.
        mapView.onCreate(savedState);
        mapView.onResume();

        try {
            // Initialization is needed before CameraUpdateFactory and marker factories are used; a
            // failure is only logged and map loading continues.
            MapsInitializer.initialize(activity);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // The loading ring stays visible until the map is ready.
                progressBar.setVisibility(View.GONE);
                map = googleMap;
                Utils.styleGoogleMaps(map, activity);

                try {
                    // Throws SecurityException when location permission is missing; it is
                    // swallowed so the map still works without the blue dot.
                    map.setMyLocationEnabled(true);
                } catch (final Exception e) {
                }

                // Lat and lon are set and cleared together everywhere in this class, so only lat
                // is tested. Stored coordinates win over the device location, because mapCentered
                // stops the first fix from moving the camera.
                if (home.getLat() != null) {
                    final LatLng center = new LatLng(Double.parseDouble(home.getLat()), Double.parseDouble(home.getLon()));
                    final CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(center.latitude, center.longitude))
                            .zoom(18f)
                            .build();

                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    mapCentered = true;
                    marker = new MarkerOptions().position(center).title(home.getName());
                    map.addMarker(marker);
                }

                // Replaces the built-in behavior with a clear, recenter at zoom 18 and reverse
                // geocode. Returning false also lets the default camera move to the location
                // happen.
                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        try {
                            map.clear();

                            final Location location = map.getMyLocation();
                            final LatLng center = new LatLng(location.getLatitude(), location.getLongitude());

                            final CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(center.latitude, center.longitude))
                                    .zoom(18f)
                                    .build();

                            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            reverseGeocode(center);
                        } catch (final Exception e) {
                            Toast.makeText(activity, getResources().getString(R.string.unable_get_position), Toast.LENGTH_LONG).show();
                        }

                        return false;
                    }
                });

                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // Only the first fix is used, and only when no stored home position was
                        // shown. This avoids overwriting the address each time the location
                        // updates.
                        if (!mapCentered) {
                            final LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                            final CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(center.latitude, center.longitude))
                                    .zoom(18f)
                                    .build();

                            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            reverseGeocode(center);
                            mapCentered = true;
                        }
                    }
                });

                // Each tap moves the single marker and looks up the address at that point.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng location) {
                        moveMarkerTo(location);
                    }
                });
            }
        });
    }

    /**
     * Clears the input and the home's address, city, country, postal code and coordinates before
     * the lookup. Setting the text to empty also runs the text watcher, which sets the address to
     * empty before it is set to null here.
     */
    private void moveMarkerTo(LatLng location) {
        addressInput.setText("");
        home.setAddress((String)null);
        home.setLat(null);
        home.setLon(null);
        home.setPostalCode(null);
        home.setCity((String)null);
        home.setCountry((String)null);

        // Ogni volta che muovo il marker ricento anche la visuale
        map.clear();
        // The marker is rebuilt after clear(), so there is only ever one marker on the map.
        marker = new MarkerOptions().position(location).title(home.getName());
        map.addMarker(marker);

        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .zoom(18f)
                .build();

        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Refills the cleared fields and sets lat/lon once the geocoder answers.
        reverseGeocode(location);
    }

    private void reverseGeocode(final LatLng latLng) {
        Log.d("Sono qui 1", "latLng " + latLng.latitude + " " + latLng.longitude);

        // Geocoder.getFromLocation blocks until it answers, so it runs in the background; the
        // answer is shown on the UI thread, in the order the lookups were made. A failed lookup
        // gives null.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                try {
                    Log.d("Sono qui 2", "");
                    // Asks for at most one match; only the first address is used below.
                    return geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> listAddress) {
                if (listAddress != null) {
                    if(listAddress.size() > 0) {
                        Log.d("Sono qui 3", "" + listAddress);

                        // Any of these can be null; only a null address line skips the city,
                        // country and postal code updates.
                        String address = listAddress.get(0).getAddressLine(0);
                        String city = listAddress.get(0).getLocality();
                        String country = listAddress.get(0).getCountryName();
                        String postal_code = listAddress.get(0).getPostalCode();

                        if (address != null) {
                            // This exact line is treated as no street. The input is cleared and
                            // the address set to null, yet city, country and postal code are still
                            // stored below.
                            if (address.equals("Unnamed Rd")) {
                                addressInput.setText("");
                                home.setAddress((String)null);
                            } else {
                                if (addressInput != null) {
                                    if (city != null) {
                                        // Example: line "Via Roma 1" with city "Milano" gives "Via
                                        // Roma 1, Milano" in both the input and the home.
                                        addressInput.setText(address + ", " + city);
                                        home.setAddress(address + ", " + city);
                                    } else {
                                        addressInput.setText(address);
                                        home.setAddress(address);
                                    }
                                }
                            }

                            home.setCity(city);
                            home.setCountry(country);
                            home.setPostalCode(postal_code);
                        }
                    } else {
                        // With an empty result, only the address is cleared; the city, country and
                        // postal code are left as they were.
                        home.setAddress((String)null);
                    }

                } else {Log.d("Sono qui 4", "");
                    if (addressInput != null) {
                        // On an I/O failure, whatever text the input holds is kept as the address.
                        home.setAddress(addressInput.getText().toString());
                    }
                }

                // Must come after the setText calls above, because each one runs the text watcher,
                // which nulls lat/lon. Example: tapping 45.0, 9.0 sets the text, clearing the
                // coordinates, and then these lines store "45.0" and "9.0".
                home.setLat(String.valueOf(latLng.latitude));
                home.setLon(String.valueOf(latLng.longitude));

                // Closes any autocomplete list that setText opened, then marks the home as having
                // unsaved changes.
                addressInput.dismissDropDown();
                saveButton.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Only request code 300 is handled. Either location permission denied counts as denied. With
     * empty arrays, as when the request is interrupted, nothing counts as denied and the map is
     * set up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 300) {
            // This local shadows the field, which is why the field is written through activity and
            // this further down.
            boolean permissionDenied = false;

            for (int i=0; i< permissions.length; i++) {
                String permission = permissions[i];
                if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionDenied = true;
                    }
                }
            }

            if (permissionDenied) {
                new MaterialDialog.Builder(activity)
                        .content(getResources().getString(R.string.allow_gideon_permission))
                        .title(getResources().getString(R.string.oops))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .positiveText(getResources().getString(R.string.allow))
                        .negativeText(getResources().getString(R.string.cancel))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.M)
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Opens this app's system details page so the user can grant the
                                // permission there, then finishes this screen.
                                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                activity.finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // Cancel keeps the permission panel showing; the map is not set
                                // up.
                                activity.permissionDenied = true;
                            }
                        })
                        .show();
            } else {
                // Granting clears the flag so moveMarkerToCoords works, then shows and builds the
                // map.
                this.permissionDenied = false;
                permissionLayout.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                initMap();
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    //  ASYNCTASK GEOCODERS

    // Reads the address components of a Google Places details response
    public void parsePlaceDetails(StringBuilder result) {
        // A null response closes the progress dialog and shows a toast. Otherwise the components
        // are parsed, and GeocodeTask runs even if parsing failed, with the progress dialog left
        // open for onLocationFound or showError to dismiss.
        if(result!=null) {
            try {
                // Create a JSON object hierarchy from the results
                final JSONObject jObj = new JSONObject(result.toString());

                // Retrieve the json object "result"
                final JSONObject jCountry = jObj.getJSONObject("result");

                // Extract "address_components" from it
                final JSONArray jComponent = jCountry.getJSONArray("address_components");

                // A component can carry several types, and later components overwrite values set
                // by earlier ones.
                for (int i=0; i<jComponent.length(); i++) {
                    final JSONObject jAddrElement = jComponent.getJSONObject(i);

                    //It contains "types" array so getting values from there
                    final JSONArray jTypes = jAddrElement.getJSONArray("types");
                    for( int j=0; j<jTypes.length();j++){

                        if(jTypes.get(j).equals("country")){
                            final String country_code = jAddrElement.getString("long_name");
                            home.setCountry(country_code);
                        }
                        // postal_code_prefix and postal_code both fill the postal code; whichever
                        // component comes last wins.
                        if(jTypes.get(j).equals("postal_code_prefix")){
                            final String pincode = jAddrElement.getString("long_name");
                            home.setPostalCode(pincode);
                        }else if(jTypes.get(j).equals("postal_code")){
                            final String pincode = jAddrElement.getString("long_name");
                            home.setPostalCode(pincode);
                        }
                        if(jTypes.get(j).equals("postal_town")){
                            final String locality = jAddrElement.getString("long_name");
                            home.setCity(locality);
                        }else if(jTypes.get(j).equals("locality") && jTypes.get(j+1).equals("political")){
                            final String locality = jAddrElement.getString("long_name");
                            home.setCity(locality);
                        }
                    }
                }

            } catch ( final JSONException e) {
                Log.e("ASYNCTASKDETAILS", "" + e.getMessage());
            }

            Log.d("ECCOLO", "" + addressInput.getText().toString());
            // The geocoding uses the input's text, which is the selected prediction's description.
            Utils.hideKeyboard(activity);
            (new GeocodeTask(activity, addressInput.getText().toString())).execute();
        } else {
            dismissProgress();
            Toast.makeText(this, getResources().getString(R.string.unable_find_location), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the string coordinates, clears the map and places one marker titled with the home
     * name at zoom 18. All of this is skipped while permissionDenied is true.
     */
    public void moveMarkerToCoords(String lat, String lon) {
        if ( !permissionDenied ) {
            map.clear();
            marker = new MarkerOptions().position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon))).title(home.getName());
            map.addMarker(marker);

            final CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                    .zoom(18f)
                    .build();

            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    // Moves the map and the marker to the found coordinates
    public void onLocationFound(double[] coords) {
        // The progress dialog from the place selection is closed first, for both outcomes.
        dismissProgress();
        if(coords!=null)
        {
            // coords[0] is the latitude and coords[1] the longitude.
            moveMarkerToCoords(String.valueOf(coords[0]), String.valueOf(coords[1]));

            final CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(coords[0], coords[1]))
                    .build();

            try {
                // A second camera move to the same point; any exception from it, such as a map
                // that is not ready, is only logged.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // Set last, with the address taken from the input's current text, so the home matches
            // what the user sees. No setText follows to clear them.
            home.setLat(String.valueOf(coords[0]));
            home.setLon(String.valueOf(coords[1]));
            home.setAddress(addressInput.getText().toString());
            saveButton.setVisibility(View.VISIBLE);
        }
        else {
            showError(getResources().getString(R.string.cannot_find_your_location));
        }
    }

    public void showError(String message) {
        // Closes any progress dialog first so the error is not hidden behind it.
        dismissProgress();
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.oops))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(message)
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    /**
     * Only the latest dialog stored in progressDialog is closed; any exception, such as a detached
     * window, is swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void onTimeZoneReceived(String json) {
        try {
            // Reads the timeZoneId field. If the JSON cannot be parsed, the timezone stays
            // unchanged, but the update below still runs.
            final JSONObject jsonRootObject = new JSONObject(json);
            home.setTimezone((String) jsonRootObject.get("timeZoneId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        (new UpdateHomeTask(activity, home)).executeOnExecutor(executor);
    }

    public void hideKeyboardAndProgress() {
        Utils.hideKeyboard(activity);
        dismissProgress();
    }

    /**
     * Leaves for the home settings screen after the saved toast.
     */
    public void onSaveSuccess() {
        hideKeyboardAndProgress();
        Toast.makeText(activity, getResources().getString(R.string.home_saved), Toast.LENGTH_LONG).show();
        openHomeSettings();
    }

    /**
     * Stays on this screen so the user can retry the save.
     */
    public void showSaveError() {
        hideKeyboardAndProgress();
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.error))
                .content(getResources().getString(R.string.error_saving_home))
                .icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok).toUpperCase())
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .show();
    }

    //===========================================================
    // PLACES AUTOCOMPLETE Adapter
    //===========================================================

    class PlacesAdapter extends ArrayAdapter implements Filterable {
        /**
         * Null until the first filter result is published, then replaced as a whole each time.
         */
        private ArrayList<String> predictions;

        /**
         * Returns the description string; it is also the text put in the input and the key into
         * placeIds.
         */
        @Override
        public Object getItem(int index) {
            return getPrediction(index);
        }

        PlacesAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // A null list counts as no items.
            return predictions == null ? 0 : predictions.size();
        }

        public String getPrediction(int position) {
            // An out-of-range index or a null list returns an empty string instead of throwing.
            try { return predictions.get(position); } catch (Exception e) { e.printStackTrace(); return ""; }
        }

        @Override
        public Filter getFilter() {
            // A new filter is returned on every call.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    final FilterResults results = new FilterResults();

                    // A null constraint returns empty results with count 0.
                    if (constraint != null) {
                        try {
                            // Runs on a worker thread, so the list goes to publishResults in
                            // results.values rather than into predictions. fetchPredictions returns
                            // null on a network error. size() then throws, the catch leaves count
                            // at 0, and the adapter reports no items.
                            ArrayList<String> fetched = fetchPredictions(constraint.toString());
                            results.values = fetched;
                            results.count = fetched.size();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        // Assigned even when the values are null; a count of 0 invalidates the
                        // data, which hides the dropdown.
                        predictions = (ArrayList<String>) results.values;
                        if (results != null && results.count > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetInvalidated();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * Blocks on the network and is called from the filter's worker thread. Network errors return
     * null. A JSON error returns null if it happens before the list is created, or the entries
     * read so far if it happens later.
     */
    public static ArrayList<String> fetchPredictions(String input) {
        final String AUTOCOMPLETE_URL = EncryptedConfigLoader.servicesUrl() + "maps/api/place/autocomplete/json?key=YOUR_API_KEY&input=";
        final StringBuilder jsonResult = new StringBuilder();

        HttpURLConnection conn = null;

        try {
            // The input is URL-encoded as UTF-8, so "via roma 1" is sent as "via+roma+1".
            final URL url = new URL(AUTOCOMPLETE_URL + URLEncoder.encode(input, "utf8"));

            conn = (HttpURLConnection) url.openConnection();
            // The response is decoded with the platform's default charset and read in 1024-char
            // chunks until end of stream.
            final InputStreamReader in = new InputStreamReader(conn.getInputStream());
            final char[] buffer = new char[1024];

            while(true) {
                final int read = in.read(buffer);
                if (read == -1)
                    break;

                jsonResult.append(buffer, 0, read);
            }
        } catch (final MalformedURLException e) {
            return null;
        } catch (final IOException e) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        ArrayList<String> resultList = null;

        try {
            final JSONObject jsonObj = new JSONObject(jsonResult.toString());
            final JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<>(predsJsonArray.length());

            for (int i = 0; i < predsJsonArray.length(); i++) {
                Log.d("TAGPRINT", "" +predsJsonArray.getJSONObject(i));
                Log.d("TAGPRINT","====");
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                // Written from the worker thread; the item click handler reads it later on the UI
                // thread using the same description text as the key.
                placeIds.put(predsJsonArray.getJSONObject(i).getString("description"), predsJsonArray.getJSONObject(i).getString("place_id"));
            }
        } catch (JSONException e) {
        }

        return resultList;
    }
}
