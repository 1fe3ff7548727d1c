/*
 * Lets the user set a home's location during setup, by map, by autocompleted address, or by
 * choosing only a time zone in a popup. Text typed into the address field goes through
 * PlacesAdapter's filter to searchPlaces, which fills suggestions and the static
 * description-to-place_id map; picking a suggestion looks up its place_id and starts a details
 * task, and parseAddressDetails handles that kind of JSON. Map taps, the my-location button and
 * the first location update go through reverseGeocode, which writes address, city, country, postal
 * code and coordinates onto the Home object taken from the host activity. The map starts only once
 * location permission counts as granted, either 1.5 s after the view is built or in
 * onRequestPermissionsResult, and populateTimezones needs showLocationDialog to have built its
 * views first.
 */
package unnamed;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomAutoCompleteTextView.CustomAutoCompleteTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.NoDefaultSpinner;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.intro.PagerSetUpHomeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPickerFragment extends Fragment {
    /**
     * Both location permissions are always requested together with request code 300, the only code
     * onRequestPermissionsResult handles.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Static, so it is shared by every instance; onCreate swaps in a new empty map, which drops
     * the entries of earlier searches. When two predictions have the same description, the later
     * place_id overwrites the earlier one.
     */
    private static HashMap<String, String> placeIdsByDescription;
    /**
     * Set to true when a suggestion is picked; this class never sets it back to false.
     */
    public static boolean isLoadingDetails;
    /**
     * Null until onMapReady runs, which is why the pick-location click checks it before use.
     */
    public GoogleMap map;
    private Dialog popupDialog;
    /**
     * Backing data for PlacesAdapter, read under its own lock by getCount and getItemText and
     * replaced only in publishResults.
     */
    private ArrayList<String> suggestions;
    private OnFragmentInteractionListener callback;
    private CustomAutoCompleteTextViewRegular addressField;
    private MarkerOptions marker;
    private PagerSetUpHomeActivity activity;
    private Home home;
    /**
     * Makes the location-change listener center the camera and reverse geocode only on the first
     * update it receives.
     */
    private boolean initialCameraSet;
    private Geocoder geocoder;
    private String argument1;
    private String argument2;
    /**
     * Set when the user declines the settings prompt after a denial; while true, moveToCoordinates
     * leaves the map alone.
     */
    private boolean permissionDenied;
    /**
     * Kept because initMap runs later, from a delayed runnable or a permission result, and must
     * still hand this bundle to mapView.onCreate.
     */
    private Bundle savedState;
    private MapView mapView;
    private LinearLayout permissionLayout;
    private ThreadPoolExecutor executor;

    /**
     * These four are built anew by showLocationDialog each time it opens the popup;
     * populateTimezones dereferences them, so it must run after that.
     */
    private CustomButtonSemiBold continueButton;
    private NoDefaultSpinner timezoneSpinner;
    private ArrayList<String> timezones;
    private CustomNoDefaultSpinnerAdapter timezoneAdapter;

    public LocationPickerFragment() {
        initialCameraSet = false;
        permissionDenied = false;
        suggestions = new ArrayList<String>();
    }

    /**
     * Blocking network call, so it is made from the filter's worker thread. The prefix is
     * URL-encoded as UTF-8, so "10 Main St" is sent as input=10+Main+St. Returns the prediction
     * descriptions in response order, or null when the request or the JSON parsing fails.
     */
    public static ArrayList<String> searchPlaces(String prefix) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(EncryptedConfigLoader.servicesUrl() + "maps/api/place/autocomplete/json?key=");
            sb.append("YOUR_API_KEY");
            sb.append("&input=").append(URLEncoder.encode(prefix, "utf8"));

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            // The reader decodes the body with the platform default charset.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads up to 1024 chars per call until read returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (IOException e) {
            // Any I/O failure gives null; the finally block still disconnects.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A body without a "predictions" array throws JSONException, which also gives null.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            ArrayList<String> resultList = new ArrayList<String>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                Log.d("TAGPRINT", "" + predsJsonArray.getJSONObject(i));
                Log.d("TAGPRINT", "====");
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                // Stores the place_id under the exact description shown to the user, so the
                // item-click handler can find it from the field's text after selection.
                placeIdsByDescription.put(predsJsonArray.getJSONObject(i).getString("description"), predsJsonArray.getJSONObject(i).getString("place_id"));
            }

            return resultList;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigning through this still writes the static field, so creating any instance clears
        // the shared map.
        this.placeIdsByDescription = new HashMap();

        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_choose_address,
                container, false);
        // The bundle is saved here, not used here, because the map is built later.
        savedState = savedInstanceState;

        // Pool used only by CreateHomeTask. It has 60 core threads, at most 80 threads and a queue
        // of 80. Any thread idle for 10 s is dropped. Tasks 1-60 start threads, 61-140 wait in
        // the queue, and 141-160 grow the pool to 80. The default policy rejects task 161.
        int NUMBER_OF_CORES = 60;
        BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(80);
        int KEEP_ALIVE = 10;
        executor = new ThreadPoolExecutor(NUMBER_OF_CORES, 80, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue);
        executor.allowCoreThreadTimeOut(true);
        // The host must be a PagerSetUpHomeActivity; any other activity fails with
        // ClassCastException at this cast.
        activity = (PagerSetUpHomeActivity) getActivity();
        geocoder = new Geocoder(activity, java.util.Locale.getDefault());
        // Every edit this fragment makes lands on this one Home object, so other pages of the
        // activity see them.
        home = activity.getHome();
        mapView = (MapView) layout.findViewById(R.id.mapView);
        permissionLayout = (LinearLayout) layout.findViewById(R.id.permissionRequired);
        CustomButtonSemiBold updateAccount = (CustomButtonSemiBold) layout.findViewById(R.id.updateAccount);
        updateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request as the permission dialog's button; the outcome arrives in
                // onRequestPermissionsResult with code 300.
                requestPermissions(LOCATION_PERMISSIONS, 300);
            }
        });

        LinearLayout cannotFindLocation = (LinearLayout) layout.findViewById(R.id.linearLayout18);
        RelativeLayout pickLocationButton = (RelativeLayout) layout.findViewById(R.id.pickLocation);

        // An exception anywhere in this block is caught and ignored, so the map and the other
        // buttons are still wired.
        try {
            home.setCategory(null);
            addressField = (CustomAutoCompleteTextViewRegular) layout.findViewById(R.id.tvAddress);
            PlacesAdapter adapter = new PlacesAdapter(getActivity(), R.layout.list_item_places_autocomplete);
            addressField.setAdapter(adapter);
            Typeface face1 = TypeFaces.getTypeFace(activity,
                    "opensans-regular.ttf");
            addressField.setTypeface(face1);
            addressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // When the item is clicked, the field already holds the picked description, so
                    // this finds the place_id that searchPlaces stored for it; text not in the map
                    // yields null, which is passed on unchanged.
                    String url = placeIdsByDescription.get(addressField.getText().toString());
                    Log.d("TAGPRINT", "URL " + url);
                    // The progress indicator is shown before the lookup starts so the user cannot
                    // act while details load.
                    activity.showProgress(getResources().getString(R.string.wait_a_moment), true);
                    isLoadingDetails=true;

                    new PlaceDetailsTask(activity,url).execute();
                }
            });
            addressField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Every change, including setText calls made by this class, overwrites the
                    // address and clears the coordinates; reverseGeocode therefore sets latitude
                    // and longitude only after its own setText calls.
                    home.setAddress(s.toString());
                    home.setLat(null);
                    home.setLon(null);
                    activity.setAddress(s.toString());

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception ex) {

        }

        // Does the same work as the map's own my-location button, from a separate control in the
        // layout.
        pickLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (map != null) {
                        map.clear();
                        Location myLocation = map.getMyLocation();
                        // Without a current location, getMyLocation returns null, this line
                        // throws, and the catch below shows the unable-to-get-position toast.
                        LatLng myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                        marker = new MarkerOptions().position(myPosition).title(home.getName());
                        map.addMarker(marker);
                        CameraPosition newCameraPosition = new CameraPosition.Builder()
                                .target(myPosition)
                                .zoom(15f)
                                .build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                        reverseGeocode(myPosition);
                    }
                } catch (Exception ex) {
                    Toast.makeText(activity, getResources().getString(R.string.unable_get_position), Toast.LENGTH_LONG).show();
                }
            }
        });

        Handler mHandler = new Handler(Looper.getMainLooper());
        // Runs on the main thread 1500 ms after the view is built, then chooses between the
        // permission panel and the map.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The panel is shown only when both permissions are missing; either one
                    // granted is enough to start the map.
                    if ((activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)&&(activity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                     {
                        permissionLayout.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.GONE);
                        showPermissionDialog();
                    } else {
                        permissionLayout.setVisibility(View.GONE);
                        mapView.setVisibility(View.VISIBLE);
                        initMap();
                    }
                } else {
                    // Pre-Marshmallow
                    permissionLayout.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    initMap();
                }
            }
        }, 1500);

        cannotFindLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDialog();
            }
        });

        return layout;
    }

    /**
     * Does nothing when the fragment is not attached, since getResources and requestPermissions
     * need a host.
     */
    private void showPermissionDialog() {
        if (isAdded()) {
            final Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // dimAmount is set on the window's current attributes, which are then copied into new
            // params and applied with setAttributes so the window picks up the change.
            wlp.dimAmount = 0.7f;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);

            dialog.setContentView(R.layout.popup_permission_location);
            CustomTextViewRegular descrizionePermission = (CustomTextViewRegular)
                    dialog.findViewById(R.id.localDeviceTop);
            String descr = getResources().getString(R.string.allow_gideon_permission);
            descrizionePermission.setText(descr);
            CustomButtonSemiBold updateAccount = (CustomButtonSemiBold) dialog.findViewById(R.id.updateAccount);
            updateAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions(LOCATION_PERMISSIONS, 300);
                    // Closed right after the request; the system permission prompt takes over and
                    // the panel stays in the layout behind it.
                    dialog.dismiss();
                }
            });
            // Showing a dialog on a finishing activity can throw, so it is skipped then.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Copies the given names into the list the adapter was built with, sorts them with the
     * default-locale Collator so order follows language rules rather than raw char codes, and then
     * restores the saved selection.
     */
    public void populateTimezones(ArrayList<String> timezonesParam) {
        timezones.clear();
        timezones.addAll(timezonesParam);

        Collections.sort(this.timezones, Collator.getInstance());
        timezoneAdapter.notifyDataSetChanged();
        timezoneSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        timezoneSpinner.setPrompt(Html.fromHtml("<font color=\"#D5D5D5\"><small>" + getString(R.string.choose_timezone) + "</small></font>"));

        // Starts with no entry chosen, so getSelectedItem stays null until a match is selected
        // below or the user picks one.
        timezoneSpinner.setSelection(-1);
        timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((CustomTextViewRegular) adapterView.getChildAt(0))
                        .setTextColor(LocationPickerFragment.this.activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) adapterView.getChildAt(0))
                        .setTextSize(12f);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                ((CustomTextViewRegular) arg0.getChildAt(0))
                        .setTextColor(LocationPickerFragment.this.activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) arg0.getChildAt(0))
                        .setTextSize(12f);
            }
        });

        // Compares ignoring case with the home's saved time zone; if several entries match, the
        // last one stays selected, and if none match the spinner stays empty.
        for (int i = 0; i < timezones.size(); i++) {
            if (timezones.get(i).equalsIgnoreCase(home.getTimezone())) {
                timezoneSpinner.setSelection(i);
            }
        }

        // A chosen zone leads to a confirmation: the negative button creates the home with no
        // address, the positive button closes the popup so the user can set an address instead.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no time zone chosen (a saved one that matches no entry) it asks for one.
                if (timezoneSpinner.getSelectedItem() == null) {
                    activity.showErrorDialog(getString(R.string.choose_timezone));
                    return;
                }
                new MaterialDialog.Builder(activity)
                        .content(getString(R.string.we_use)+" "+ timezoneSpinner.getSelectedItem().toString().trim() + " "+getString(R.string.text_timezone)).title(getResources().getString(R.string.hints_tips))

                        .titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                        .icon(getResources().getDrawable(R.drawable.errore)).positiveText(R.string.insert_address).negativeText(getResources().getString(R.string.no_continue))

                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // The location fields are cleared and the address gets a fixed
                                // placeholder text, so only the time zone describes where the home
                                // is.
                                home.setLat(null);
                                home.setLon(null);
                                home.setAddress("Address not set");
                                home.setCountry(null);
                                home.setPostalCode(null);
                                home.setCity(null);
                                home.setProvince(null);
                                // Trimmed so stray spaces in the shown name are not saved with the
                                // zone.
                                home.setTimezone(timezoneSpinner.getSelectedItem().toString().trim());
                                activity.showProgress(getResources().getString(R.string.wait_a_moment), false);
                                // Runs on the pool built in onCreateView rather than the default
                                // serial AsyncTask executor.
                                new CreateHomeTask(activity, home, true).executeOnExecutor(executor);
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Dismissing the popup returns the user to the map screen to pick
                                // an address.
                                popupDialog.dismiss();
                            }
                        }).show();
            }

        });

    }

    /**
     * Builds a fresh popup and a fresh empty list on each call, so the size check below always
     * starts a TimeZoneLoadTask here; the spinner stays empty until populateTimezones fills it.
     */
    private void showLocationDialog() {

        if (!activity.isFinishing()) {
            popupDialog = new Dialog(activity);
            popupDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            Window window = popupDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.dimAmount = 0.7f;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);

            popupDialog.setContentView(R.layout.popup_cannot_find_location);

            continueButton = (CustomButtonSemiBold) popupDialog.findViewById(R.id.continueButton);
            timezoneSpinner = (NoDefaultSpinner) popupDialog.findViewById(R.id.spinnerTimezone);
            timezones = new ArrayList<>();
            timezoneAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout, timezones);
            timezoneSpinner.setAdapter(timezoneAdapter);

            if (timezones.size() == 0) {
                new TimeZoneLoadTask(activity).execute();
            } else {
                populateTimezones(timezones);
            }

            popupDialog.show();
        }
    }

    /**
     * A pager uses this as a visibility signal, and it can arrive before attach, so the activity
     * is fetched again and a null one is skipped.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        activity= (PagerSetUpHomeActivity ) this.getActivity();
        if (this.activity != null) {
            if (visible) {
                // The shared title view shows this page's heading while the page is visible.
                activity.getTitleView().setText(R.string.set_your_position);


            } else {

                // Leaving the page hides the activity's skip control.
                activity.getSkipView().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A MapView must have its lifecycle forwarded by hand: onCreate with the saved state, then
     * onResume, before getMapAsync is asked for the map.
     */
    private void initMap() {

        mapView.onCreate(savedState);
        mapView.onResume();
        try {
            // MapsInitializer prepares the map factories that CameraUpdateFactory relies on; a
            // failure is only printed.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                Utils.styleGoogleMaps(map, activity);
                try {
                    // Can throw SecurityException when location permission is missing; it is
                    // ignored so the map still works without the location layer.
                    map.setMyLocationEnabled(true);
                } catch (Exception ex) {

                }

                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                    @Override
                    public boolean onMyLocationButtonClick() {

                        try {
                            // Clears earlier markers so only the new position is marked.
                            map.clear();
                            Location myLocation = map.getMyLocation();
                            LatLng myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                            CameraPosition newCameraPosition = new CameraPosition.Builder()
                                    .target(myPosition)
                                    .zoom(15f)
                                    .build();
                            marker = new MarkerOptions().position(myPosition).title(home.getName());
                            map.addMarker(marker);
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                            reverseGeocode(myPosition);

                        } catch (Exception ex) {
                            Toast.makeText(activity, getResources().getString(R.string.unable_get_position), Toast.LENGTH_LONG).show();
                        }

                        // Returning false lets the map also run its default my-location behaviour
                        // after this handler.
                        return false;
                    }
                });


                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {

                        // Later location updates are ignored once the camera has been set, so the
                        // map does not pull away from a spot the user chose.
                        if (!initialCameraSet) {
                            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                            CameraPosition newCameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(position.latitude, position.longitude))
                                    .zoom(15f)
                                    .build();
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                            reverseGeocode(position);
                            initialCameraSet = true;
                        }
                    }
                });
                // Tries to center on the current location at once; with no location yet
                // getMyLocation returns null and control falls into the catch.
                try {
                    Location myLocation = map.getMyLocation();
                    LatLng myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    CameraPosition newCameraPosition = new CameraPosition.Builder()
                            .target(myPosition)
                            .zoom(15f)
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));

                    // A new Geocoder is built with the default locale once a current location was
                    // found.
                    geocoder = new Geocoder(activity, java.util.Locale.getDefault());

                } catch (Exception ex) {
                    // Without a location, the home's saved time zone is used: one more attempt at
                    // the current location, and on failure a GeocodeTask is started with the zone
                    // string.
                    String timezone = activity.getHome().getTimezone();
                    if (timezone != null) {
                        Log.d("Timezone 2", timezone);
                        try {
                            Location myLocation = map.getMyLocation();
                            LatLng myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                            CameraPosition newCameraPosition = new CameraPosition.Builder()
                                    .target(myPosition)
                                    .zoom(15f)
                                    .build();
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));

                        } catch (Exception e) {
                            new GeocodeTask(activity, timezone, 4).execute();
                        }
                    }
                }


                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng arg) {
                        // A tap anywhere on the map sets the home's position there.
                        moveToPosition(arg);
                    }
                });
            }
        });


    }

    /**
     * Clears the field and every address part first, so when the lookup fails or finds nothing, no
     * details from the previous spot remain. Zooms to 17, closer than the 15 used elsewhere, since
     * the user picked an exact point.
     */
    private void moveToPosition(LatLng arg) {
        // setText fires the text watcher, which sets the address to "" and clears coordinates; the
        // setAddress(null) below then overrides that empty string.
        addressField.setText("");
        home.setAddress(null);
        home.setLat(null);
        home.setLon(null);
        home.setPostalCode(null);
        home.setCity(null);
        home.setCountry(null);
        map.clear();

        marker = new MarkerOptions().position(arg).title(home.getName());
        map.addMarker(marker);

        CameraPosition newCameraPosition = new CameraPosition.Builder()
                .target(arg)
                .zoom(17f)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
        reverseGeocode(arg);

    }

    /**
     * Geocoder.getFromLocation blocks until it answers, so it runs in the background; the answer
     * is shown on the main thread, in the order the lookups were made. At most one result is used.
     */
    private void reverseGeocode(final LatLng latLng) {
        // Logs the coordinates the lookup is started with.
        Log.d("Sono qui 1", "latLng " + latLng.latitude + " " + latLng.longitude);
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                try {
                    // Asks for a single result, so only addresses.get(0) is ever read below.
                    return geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (IOException e) {
                    // A failed lookup gives null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                if (addresses != null) {
                    if (addresses.size() > 0) {
                        String address = addresses.get(0).getAddressLine(0);
                        String city = addresses.get(0).getLocality();
                        String country = addresses.get(0).getCountryName();
                        String postalCode = addresses.get(0).getPostalCode();
                        if (address != null) {
                            // A first line equal to "Unnamed Rd" counts as no street address: the
                            // field and the address are cleared, while city, country and postal
                            // code are still stored.
                            if (address.equals("Unnamed Rd")) {
                                addressField.setText("");
                                home.setAddress(null);
                            } else {
                                if (addressField != null) {
                                    if (city != null) {
                                        // A line of "10 Main St" with city "Springfield" is shown
                                        // and saved as "10 Main St, Springfield"; with no city,
                                        // the line alone is used.
                                        addressField.setText(address + ", " + city);
                                        home.setAddress(address + ", " + city);

                                    } else {
                                        addressField.setText(address);
                                        home.setAddress(address);
                                    }

                                }
                            }
                            // These run whenever an address line exists, even in the "Unnamed Rd"
                            // case, and may store null for parts the result lacks.
                            home.setCity(city);
                            home.setCountry(country);
                            home.setPostalCode(postalCode);

                        }
                    } else {
                        // An empty result clears only the address; city, country and postal code
                        // keep what they held before.
                        home.setAddress(null);
                    }
                } else {
                    Log.d("Sono qui 4", "");
                    if (addressField != null) {
                        // A failed lookup keeps whatever the field shows as the address.
                        home.setAddress(addressField.getText().toString());

                    }


                }

                // Must run after the setText calls above, because the text watcher clears latitude
                // and longitude on each change. Stored as strings, so 45.4642 becomes "45.4642".
                home.setLat(String.valueOf(latLng.latitude));
                home.setLon(String.valueOf(latLng.longitude));
                // setText also starts a filter pass that can open the suggestion list, so it is
                // closed here.
                addressField.dismissDropDown();
            }
        }.execute();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 300 is the code used by both permission requests in this class.
            case 300: {
                boolean granted = true;
                // Any denial of fine or coarse location marks the request as not granted; an empty
                // result array leaves granted true and the map starts.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) ||
                            permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            granted = false;
                        }
                    }
                }
                if (!granted) {
                    new MaterialDialog.Builder(activity)
                            .content(getResources().getString(R.string.allow_gideon_permission)).title(getResources().getString(R.string.oops))

                            .titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore)).positiveText(getResources().getString(R.string.allow)).negativeText(getResources().getString(R.string.cancel))

                            .callback(new MaterialDialog.ButtonCallback() {

                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    // Opens this app's system settings page so the user can grant
                                    // location there, then closes the activity.
                                    startActivity(intent);
                                    activity.finish();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    // Declining leaves the permission panel in place and stops
                                    // moveToCoordinates from touching the map.
                                    permissionDenied = true;
                                }
                            }).show();

                } else {
                    permissionDenied = false;
                    // Swaps the panel for the map and starts it, as the delayed startup check
                    // would have done.
                    permissionLayout.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    initMap();
                }
                return;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a message naming the activity.
            callback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to a gone activity.
        callback = null;
    }

    /**
     * Reads a place-details JSON body from result.address_components and copies country, postal
     * code and city onto the home. It does nothing when the body is null or the fragment is
     * detached; a JSON error or a null component shows an error toast. On success the keyboard is
     * hidden and a GeocodeTask is started with the field's text.
     */
    public void parseAddressDetails(StringBuilder result) {
        if (result != null&&isAdded()) {
            try {
                boolean errors = false;

                // Create a JSON object hierarchy from the results
                JSONObject jsonObj = new JSONObject(result.toString());
                JSONObject place = jsonObj.getJSONObject("result");
                JSONArray array = place.getJSONArray("address_components");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject component = array.getJSONObject(i);
                    if (component!= null) {
                        JSONArray types = component.getJSONArray("types");
                        for (int j = 0; j < types.length(); j++) {

                            // A component {"long_name":"Italy","types":["country","political"]}
                            // sets the country to "Italy".
                            if ((types.get(j)).equals("country")) {
                                home.setCountry(component.getString("long_name"));
                            }
                        // Both postal_code_prefix and postal_code fill the postal code, so
                        // whichever such component comes later in the array wins.
                        if ((types.get(j)).equals("postal_code_prefix")) {
                                home.setPostalCode(component.getString("long_name"));

                            } else if ((types.get(j)).equals("postal_code")) {
                                home.setPostalCode(component.getString("long_name"));

                        }
                            // postal_town sets the city directly; a locality sets it only when the
                            // next type in the same array is "political".
                            if ((types.get(j)).equals("postal_town")) {
                                home.setCity(component.getString("long_name"));
                            } else if ((types.get(j)).equals("locality")) {
                                if ((types.get(j + 1).equals("political"))) {
                                    home.setCity(component.getString("long_name"));

                                }
                            }
                        }

                    } else {
                        errors = true;

                    }

                }
                if (!errors) {
                    Log.d("getDetailsCompleted", "" + addressField.getText().toString());
                    Utils.hideKeyboard(activity);

                    // The field text, now the picked description, is what the GeocodeTask
                    // receives.
                    new GeocodeTask(activity, addressField.getText().toString(), 1).execute();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Takes coordinates as decimal strings; an unparsable value or a map not yet ready throws and
     * shows the error toast instead.
     */
    public void moveToCoordinates(String latitude, String longitude) {
        try {
            if (!permissionDenied) {
                map.clear();
                marker = new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).title(home.getName());
                map.addMarker(marker);
                CameraPosition newCameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)))
                        .zoom(15f)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
            }
        } catch (Exception ex) {
            Toast.makeText(activity, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gives other classes the time zone popup, which is null until showLocationDialog has run.
     */
    public Dialog getPopupDialog() {
        return popupDialog;
    }

    /**
     * Both OK and cancel close the time zone popup as well, so it must have been created before
     * this is called.
     */
    public void showErrorDialog() {
        new MaterialDialog.Builder(activity)
                .content(activity.getString(R.string.error)).icon(activity.getResources().getDrawable(R.drawable.errore)).title(activity.getResources().getString(R.string.oops))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon)).contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(activity.getResources().getString(R.string.ok)).
                        callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                popupDialog.dismiss();
                            }
                        })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        popupDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Keeps counts and items in the fragment's suggestions list instead of ArrayAdapter's own
     * storage, which is why it is built with no item list.
     */
    class PlacesAdapter extends ArrayAdapter implements Filterable {
        PlacesAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Locks on the same list the filter results are copied into, so a read never sees a
            // half-updated list.
            synchronized (suggestions) {
                return (suggestions.size());
            }
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        /**
         * A position beyond the list logs the error and returns "" rather than throwing.
         */
        public String getItemText(int position) {
            String result = "";
            synchronized (suggestions) {
                try {
                    result = suggestions.get(position);
                } catch (IndexOutOfBoundsException is) {
                    Log.e("Error", "IndexOutOfBoundsException");
                }
            }
            return (result);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Filter runs performFiltering on a worker thread and publishResults on the main
            // thread. suggestions is only replaced in publishResults, on the main thread, where the
            // adapter reads it. A null constraint returns empty results and leaves suggestions as
            // they were.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        synchronized (filterResults) {
                            // One blocking HTTP request is made for each constraint the filter
                            // receives.
                            ArrayList<String> found = searchPlaces(constraint.toString());
                            filterResults.values = found;
                            filterResults.count = found.size();
                        }
                    }
                    return (filterResults);
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults filterResults) {
                    try {
                        synchronized (filterResults) {
                            // Suggestions are replaced only for a non-null constraint; null values
                            // from a failed search leave the list empty.
                            if (constraint != null) {
                                suggestions.clear();
                                if (filterResults.values != null) {
                                    suggestions.addAll((ArrayList<String>) filterResults.values);
                                }
                            }
                            // A non-empty result refreshes the drop-down; an empty one invalidates
                            // it so stale entries are not shown.
                            if (filterResults.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            };
            return (filter);
        }
    }

    /**
     * Has no methods; onAttach only checks that the host activity implements it.
     */
    public interface OnFragmentInteractionListener {
    }
}
