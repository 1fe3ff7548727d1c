/*
 * Lets the user pick a place for a location-based condition, set a radius around it and choose
 * arriving at or leaving from, then writes those choices into the host activity's tempCondition. A
 * point can come from the map's current-location button, a tap on the map, a typed address chosen
 * from autocomplete suggestions, or coordinates pushed in through setLocationFromCoordinates. Each
 * of these paths redraws one marker and one radius circle on the GoogleMap and reverse-geocodes
 * the point on a background thread to fill the address field. The fields selectedLatLng,
 * markerOptions and radiusCircle, together with the seek bar's progress, are shared state read by
 * the drawing, radius and save code. setupListeners must run after bindViews, because it attaches
 * listeners to the views bindViews looks up.
 */
package unnamed;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomAutoCompleteTextView.CustomAutoCompleteTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a TricksActivity that also implements OnFragmentInteractionListener; onCreate
 * and onAttach cast the host to each type and fail otherwise.
 */
public class TricksAddressLocationFragment extends Fragment
{
    private TricksActivity tricksActivity;

    private GoogleMap googleMap;
    private AppCompatCheckBox leavingFromCheckBox, arrivingAtCheckBox;

    private RelativeLayout pickLocationLayout, radiusLayout, arrivingAtLayout;
    private LinearLayout permissionRequiredLayout, leavingFromLayout;
    private View linea;
    private CustomTextViewRegular radiusText, largerAreaText;
    private CustomButtonSemiBold requestPermissionButton;
    private SeekBar radiusSeekBar;
    private Geocoder geocoder;
    /**
     * Last chosen point. It is restored from tempCondition and set by reverseGeocode; saveSettings
     * needs it to be non-null, and the right button is only revealed once it is set.
     */
    private LatLng selectedLatLng;
    /**
     * Options of the marker currently drawn; the seek bar listener reads its position to redraw
     * the circle at the same spot.
     */
    private MarkerOptions markerOptions;
    /**
     * Handle to the most recently added circle, kept so a radius change can remove the old circle
     * before drawing a new one.
     */
    private Circle radiusCircle;
    private MapView mapView;
    private static final String[] LOCATION_PERMISSIONS =
            {
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            };
    /**
     * Static, so it is shared by every instance of this fragment; set to true when an autocomplete
     * suggestion is picked.
     */
    public static boolean isPendingPlaceSelection;
    /**
     * Kept in fields so each checkbox listener can detach the other's listener and reattach it
     * later.
     */
    private CompoundButton.OnCheckedChangeListener arrivingAtListener, leavingFromListener;

    private CustomAutoCompleteTextViewRegular addressField;

    private String mParam1;
    private String mParam2;

    /**
     * Touch flags mark a checked change as user-made; the checked listeners only uncheck the other
     * box when the flag is set.
     */
    private boolean leavingFromTouched = false;
    private String TAG = "TricksAddressLocationFragment";
    private boolean arrivingAtTouched = false;
    private View rootView;
    /**
     * Bundle from onCreateView, kept so initMap can hand it to MapView.onCreate again after
     * permissions are granted.
     */
    private Bundle savedState;
    /**
     * While true, any edit of the address field hides the activity's right button; code that sets
     * the text itself turns it off first.
     */
    private boolean suppressTextWatcher = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // Restores the saved point from tempCondition's string coordinates; if latitude is set but
        // longitude is null, parseDouble throws.
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, which empties the menu while this fragment is
        // shown.
        setHasOptionsMenu(true);
        tricksActivity = (TricksActivity) getActivity();

        if (tricksActivity.tempCondition != null && tricksActivity.tempCondition.getLatitude() != null)
        {
            selectedLatLng = new LatLng(Double.parseDouble(tricksActivity.tempCondition.getLatitude()), Double.parseDouble(tricksActivity.tempCondition.getLongitude()));
        }

        if (getArguments() != null)
        {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The state is kept for initMap, which runs later from setupListeners and again after a
        // permission grant.
        savedState = savedInstanceState;
        rootView = inflater.inflate(R.layout.fragment_tricks_address_location, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        // Listeners are attached first, and the UI is filled 20 ms later through a Handler on the
        // main thread, so the checkbox and seek bar listeners observe those programmatic changes.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateUi();
            }
        }, 20);
    }


    /////////////////// HELPER METHODS //////////////////////////////

    private void updateUi()
    {
        // Fills the controls from tempCondition; the direction and radius part is skipped while
        // the activity awaits a specific or generic day pick.
        Log.e("setUI", "" + tricksActivity.tempCondition);
        if (!tricksActivity.awaitingSpecificDay && !tricksActivity.awaitingGenericDay)
        {
            // A null arriving flag counts as arriving, so only an explicit false selects leaving
            // from.
            if (tricksActivity.tempCondition.getArriving() != null && !tricksActivity.tempCondition.getArriving())
            {
                arrivingAtCheckBox.setChecked(false);
                leavingFromCheckBox.setChecked(true);
            }
            else
            {
                arrivingAtCheckBox.setChecked(true);
                leavingFromCheckBox.setChecked(false);
            }

            if (tricksActivity.tempCondition.getRadius() != null)
            {
                // Inverse of progressToRadius: a stored radius of "300" gives progress 150.
                radiusSeekBar.setProgress((Integer.parseInt(tricksActivity.tempCondition.getRadius()) - 150) / 1);
            }
            else
            {
                // With no stored radius, progress 50 gives the 200 m default.
                radiusSeekBar.setProgress(50);
            }
        }

        // The address text is shown only when a latitude is stored; otherwise the field is
        // emptied.
        if (tricksActivity.tempCondition.getLatitude() != null)
        {
            Log.e("setUI", "yes");
            addressField.setText(tricksActivity.tempCondition.getAddress());
        }
        else
        {
            Log.e("setUI", "no");
            addressField.setText(null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners()
    {
        // The Geocoder uses the device locale, so reverse-geocoded addresses come back in that
        // language.
        geocoder = new Geocoder(tricksActivity, Locale.getDefault());
        requestPermissionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 200 is the one onRequestPermissionsResult handles.
                requestPermissions(LOCATION_PERMISSIONS, 200);

            }
        });

        setupRadiusControls();

        pickLocationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPickLocationClicked();
            }
        });
        initMap(savedState);
        setupAddressAutocomplete();

        // The touch listeners return false so the checkbox still handles the touch, and the flag
        // is set before the resulting checked change is delivered.
        arrivingAtCheckBox.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                arrivingAtTouched = true;
                return false;
            }
        });
        leavingFromCheckBox.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                leavingFromTouched = true;
                return false;
            }
        });

        // The two listeners keep the boxes acting like a pair of radio buttons. Trace: arriving
        // checked, leaving unchecked, and the user unchecks arriving. The else branch clicks
        // leaving with its touch flag set, leaving becomes checked, and its listener forces
        // arriving to false, so the two states swap.
        arrivingAtListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (selectedLatLng != null)
                {
                    tricksActivity.rightButton.setVisibility(View.VISIBLE);
                }

                if (arrivingAtCheckBox.isChecked())
                {
                    // Only a user-made check clears the other box; programmatic checks from
                    // updateUi leave it alone.
                    if (arrivingAtTouched && b)
                    {
                        // The other box's listener is detached while it is unchecked, so its else
                        // branch does not click this box back on.
                        leavingFromCheckBox.setOnCheckedChangeListener(null);
                        leavingFromCheckBox.setChecked(false);
                        // Reattached through post, so the listener returns only after the current
                        // checked change has been fully delivered.
                        leavingFromCheckBox.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                leavingFromCheckBox.setOnCheckedChangeListener(leavingFromListener);
                            }
                        });
                    }
                }
                else
                {
                    // Unchecking this box checks the other one by a simulated click flagged as a
                    // touch, so the other listener runs its exclusive branch.
                    leavingFromTouched = true;
                    leavingFromCheckBox.performClick();
                    leavingFromTouched = false;
                }
            }
        };
        // Mirror of arrivingAtListener with the two boxes swapped.
        leavingFromListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (selectedLatLng != null)
                {
                    tricksActivity.rightButton.setVisibility(View.VISIBLE);
                }

                if (leavingFromCheckBox.isChecked())
                {
                    if (leavingFromTouched && b)
                    {
                        arrivingAtCheckBox.setOnCheckedChangeListener(null);
                        arrivingAtCheckBox.setChecked(false);
                        arrivingAtCheckBox.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                arrivingAtCheckBox.setOnCheckedChangeListener(arrivingAtListener);
                            }
                        });
                    }
                }
                else
                {
                    arrivingAtTouched = true;
                    arrivingAtCheckBox.performClick();
                    arrivingAtTouched = false;
                }
            }
        };
        // Assigned only after both listeners exist, because each listener refers to the other.
        arrivingAtCheckBox.setOnCheckedChangeListener(arrivingAtListener);
        leavingFromCheckBox.setOnCheckedChangeListener(leavingFromListener);
        // Tapping the row acts as a user tap on its checkbox; the flag is raised only around
        // performClick.
        leavingFromLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                leavingFromTouched = true;
                leavingFromCheckBox.performClick();
                leavingFromTouched = false;
            }
        });
        arrivingAtLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                arrivingAtTouched = true;
                arrivingAtCheckBox.performClick();
                arrivingAtTouched = false;
            }
        });
    }

    /**
     * Looks up every view the other helpers use; it must run before setupListeners and updateUi.
     */
    private void bindViews()
    {
        linea = rootView.findViewById(R.id.linea);
        leavingFromLayout = rootView.findViewById(R.id.latour_arr_leav);
        radiusLayout = rootView.findViewById(R.id.radius);
        arrivingAtLayout = rootView.findViewById(R.id.rrArrivingAt);
        pickLocationLayout = rootView.findViewById(R.id.pickLocation);
        radiusText = rootView.findViewById(R.id.radiusText);
        arrivingAtCheckBox = rootView.findViewById(R.id.arrivingAtCheckBox);
        leavingFromCheckBox = rootView.findViewById(R.id.leavingFromCheckBox);
        requestPermissionButton = rootView.findViewById(R.id.updateAccount);
        addressField = rootView.findViewById(R.id.tvAddress);
        largerAreaText = rootView.findViewById(R.id.largerArea);
        mapView = rootView.findViewById(R.id.mapView);
        permissionRequiredLayout = rootView.findViewById(R.id.permissionRequired);
    }

    /**
     * Wires the range info icon and the radius seek bar. Progress maps to meters through
     * progressToRadius.
     */
    private void setupRadiusControls()
    {
        ImageView infoIcon = rootView.findViewById(R.id.imageView3);
        infoIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(tricksActivity);
                // The dim amount is set on the window attributes, and those attributes are then
                // copied into a new LayoutParams and applied back to the window.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.7f;
                WindowManager.LayoutParams wlp2 = new WindowManager.LayoutParams();
                wlp2.copyFrom(window.getAttributes());
                window.setAttributes(wlp2);
                dialog.setContentView(R.layout.popup_local_device);

                CustomTextViewRegular titleText = dialog.findViewById(R.id.localDeviceTop);
                CustomTextViewRegular subtitleText = dialog.findViewById(R.id.textView33);

                titleText.setText(getResources().getString(R.string.info_range));
                // API 26 and later get a different subtitle text.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                {
                    subtitleText.setText(getResources().getString(R.string.info_range_subtitle_oreo));
                }

                else
                {
                    subtitleText.setText(getResources().getString(R.string.info_range_subtitle));
                }

                CustomButtonSemiBold request = dialog.findViewById(R.id.closeDialog);
                request.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        radiusSeekBar = rootView.findViewById(R.id.seekBarRadius);
        // With a maximum of 350 and an offset of 150, radius runs from 150 m at progress 0 to 500
        // m at 350.
        radiusSeekBar.setMax(350);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Changes made while the fragment is not visible leave the label, circle and hint
                // untouched.
                if (isVisible())
                {
                    int radius = progressToRadius(progress);
                    radiusText.setText(tricksActivity.getResources().getString(R.string.within) + ": " + radius + " " + getString(R.string.meters));
                    // The old circle is removed before a new one is added, so only one circle is
                    // shown.
                    if (radiusCircle != null)
                    {
                        radiusCircle.remove();
                    }
                    if (markerOptions != null)
                    {
                        updateRadiusCircle(markerOptions.getPosition());
                    }

                    // The hint appears below 200 m, that is, for progress under 50.
                    if (progressToRadius(seekBar.getProgress()) < 200)
                    {
                        largerAreaText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        largerAreaText.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            // Dragging the radius counts as an edit, so the right button is shown once a point
            // exists.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (selectedLatLng != null)
                {
                    tricksActivity.rightButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Centres on the map's own location fix, marks it and reverse-geocodes it. Any exception, for
     * example when no fix is available yet, ends in a toast instead.
     */
    private void useCurrentLocation()
    {
        try
        {
            googleMap.clear();
            Location location = googleMap.getMyLocation();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            @SuppressWarnings("deprecation") CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).
                    zoom(15f).
                    build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            markerOptions = new MarkerOptions().
                    position(latLng).
                    title("me");
            googleMap.addMarker(markerOptions);
            // reverseGeocode stores latLng as selectedLatLng and fills the emptied address field.
            dismissAndReverseGeocode(latLng);

            updateRadiusCircle(latLng);

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            Toast.makeText(tricksActivity, getString(R.string.unable_get_position), Toast.LENGTH_LONG).show();
        }
        // Runs on both success and failure so no stale suggestion list stays open.
        addressField.dismissDropDown();
    }

    /**
     * Forwards create and resume to the MapView, then waits for the map asynchronously. googleMap
     * stays null until onMapReady, so code reached before that must not touch it.
     */
    private void initMap(Bundle savedInstanceState)
    {
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try
        {
            MapsInitializer.initialize(tricksActivity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap readyMap)
            {

                googleMap = readyMap;
                Utils.styleGoogleMaps(googleMap, tricksActivity);

                // A restored point takes priority over the activity's last known location; with
                // neither, no marker is drawn.
                if (selectedLatLng != null)
                {
                    moveMarkerTo(selectedLatLng);
                }
                else if (tricksActivity.location != null)
                {
                    moveMarkerTo(tricksActivity.location);
                }

                // Below API 23, permissions are granted at install time, so the map is shown
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // The map is hidden only when both fine and coarse location are denied; either
                    // grant alone is enough.
                    if (ActivityCompat.checkSelfPermission(tricksActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(tricksActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissionRequiredLayout.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.GONE);
                        if (TricksAddressLocationFragment.this.isAdded())
                        {
                            showPermissionDialog();
                        }
                    }
                    else
                    {
                        mapView.setVisibility(View.VISIBLE);
                        enableLocation();
                    }
                }
                else
                {
                    mapView.setVisibility(View.VISIBLE);
                    enableLocation();
                }
            }

            // Called only after the permission check above, which is why the lint warning is
            // suppressed.
            @SuppressLint("MissingPermission")
            private void enableLocation()
            {
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
                {
                    @Override
                    public boolean onMyLocationButtonClick()
                    {
                        onPickLocationClicked();
                        // Returning false also lets the map run its default move to the user's
                        // location.
                        return false;
                    }
                });
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                {
                    @Override
                    public void onMapClick(LatLng latLng)
                    {
                        // The field is cleared first so reverseGeocode will write the tapped
                        // point's address into it.
                        addressField.getText().clear();
                        onMapLocationPicked(latLng);
                        addressField.dismissDropDown();
                    }
                });
            }
        });
    }

    /**
     * Redraws the marker and circle at a point without animation; used when the map first becomes
     * ready.
     */
    private void moveMarkerTo(LatLng location)
    {
        googleMap.clear();
        @SuppressWarnings("deprecation") CameraPosition cameraPosition = new CameraPosition.Builder().target(location).
                zoom(15f).
                build();
        markerOptions = new MarkerOptions().
                position(location).
                title("me");
        googleMap.addMarker(markerOptions);
        updateRadiusCircle(location);
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Custom dialog that asks for location access; its button sends the same request code 200 as
     * the main request button.
     */
    private void showPermissionDialog()
    {
        final Dialog dialog = new Dialog(tricksActivity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams wlp2 = new WindowManager.LayoutParams();
        wlp2.copyFrom(window.getAttributes());
        window.setAttributes(wlp2);
        dialog.setContentView(R.layout.popup_permission_location);

        CustomTextViewRegular titleText = dialog.findViewById(R.id.localDeviceTop);
        titleText.setText(getString(R.string.allow_gideon_permission));

        CustomButtonSemiBold request = dialog.findViewById(R.id.updateAccount);
        request.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // requestPermissions needs the fragment to be attached, so the click is ignored
                // once it is detached.
                if (TricksAddressLocationFragment.this.isAdded())
                {
                    requestPermissions(LOCATION_PERMISSIONS, 200);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears the map and the address field, then either uses the current location or asks for
     * permission, depending on the same both-denied rule as onMapReady.
     */
    private void onPickLocationClicked()
    {
        googleMap.clear();
        addressField.getText().clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ActivityCompat.checkSelfPermission(tricksActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(tricksActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                if (TricksAddressLocationFragment.this.isAdded())
                {
                    showPermissionDialog();
                }
            }
            else
            {
                useCurrentLocation();
            }
        }
        else
        {
            useCurrentLocation();
        }
    }

    /**
     * Same marker, circle and geocode steps as useCurrentLocation, but for a tapped point.
     */
    private void onMapLocationPicked(LatLng latLng)
    {
        googleMap.clear();
        markerOptions = new MarkerOptions().
                position(latLng).
                title("me");
        googleMap.addMarker(markerOptions);
        updateRadiusCircle(latLng);
        @SuppressWarnings("deprecation") CameraPosition cameraPosition = new CameraPosition.Builder().
                target(latLng).
                zoom(15f).
                build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        dismissAndReverseGeocode(latLng);
    }

    /**
     * Attaches the suggestion adapter and the listeners on the address field. Any exception during
     * setup is swallowed, which leaves the field without suggestions.
     */
    private void setupAddressAutocomplete()
    {

        try
        {
            PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(getActivity(), R.layout.list_item_places_autocomplete);
            addressField.setAdapter(adapter);
            Typeface typeFace = TypeFaces.getTypeFace(tricksActivity, "opensans-regular.ttf");
            addressField.setTypeface(typeFace);

            // When this runs, AutoCompleteTextView has already replaced the text with the chosen
            // suggestion, so the GeocodeTask gets the full description.
            addressField.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // Switched off so the text set by the selection does not hide the right
                    // button; setLocationFromCoordinates switches it back on.
                    suppressTextWatcher = false;
                    tricksActivity.showProgress(getString(R.string.wait_a_moment));
                    isPendingPlaceSelection = true;
                    Utils.hideKeyboard(tricksActivity);

                    GeocodeTask geocodeTask =
                            new GeocodeTask(tricksActivity, addressField.getText().toString());
                    geocodeTask.execute();

                    addressField.dismissDropDown();
                }
            });

            addressField.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                    // Hides the right button until a new point has been resolved.
                    if (suppressTextWatcher)
                    {
                        tricksActivity.rightButton.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {

                }
            });
        }
        catch (Exception ignored)
        {

        }
    }

    ///////////// LIFE CYCLE METHODS ////////////////////

    @Override
    public void onAttach(Activity activity)
    {
        // Fails fast with a descriptive message when the host does not implement the listener
        // interface.
        super.onAttach(activity);
        try
        {
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * MapView needs each lifecycle call forwarded; resume, pause and destroy are passed on here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause()
    {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Accepts a point as {latitude, longitude} from outside and handles it like a map pick. It
     * does nothing while the fragment is not visible.
     */
    public void setLocationFromCoordinates(final double[] coordinates)
    {
        if (isVisible())
        {

            if (coordinates != null)
            {
                String latitude = String.valueOf(coordinates[0]);
                String longitude = String.valueOf(coordinates[1]);

                LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                markerOptions = new MarkerOptions().
                        position(latLng).
                        title("me");
                @SuppressWarnings("deprecation") CameraPosition cameraPosition = new CameraPosition.Builder().
                        target(latLng).
                        zoom(15f).
                        build();
                // If the map is not ready yet, only the marker options are stored, and the point
                // is still geocoded and selected.
                if (googleMap != null)
                {
                    googleMap.clear();
                    googleMap.addMarker(markerOptions);
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    updateRadiusCircle(latLng);
                }
                // The field is not cleared on this path, so reverseGeocode keeps the text already
                // there, such as a chosen suggestion.
                dismissAndReverseGeocode(latLng);
                suppressTextWatcher = true;
            }
            else
            {
                // A null array means no point was resolved: the text is cleared and the user is
                // asked to pick on the map.
                addressField.getText().clear();
                suppressTextWatcher = true;
                ErrorManager.showMessage(tricksActivity, tricksActivity.getResources().getString(R.string.oops), tricksActivity.getResources().getString(R.string.select_point_map));
                Utils.hideKeyboard(tricksActivity);
                addressField.dismissDropDown();
            }
        }
    }

    /**
     * Writes the current address text, point, radius and direction into tempCondition. It requires
     * selectedLatLng to be set. Example: progress 50 and arriving checked store radius "200" and
     * arriving true.
     */
    public void saveSettings()
    {
        tricksActivity.tempCondition.setAddress(addressField.getText().toString().trim());
        // Coordinates are stored as strings through concatenation, for example 45.5 becomes
        // "45.5".
        tricksActivity.tempCondition.setLatitude(selectedLatLng.latitude + "");
        tricksActivity.tempCondition.setLongitude(selectedLatLng.longitude + "");

        int radius = progressToRadius(radiusSeekBar.getProgress());
        tricksActivity.tempCondition.setRadius(radius + "");
        tricksActivity.tempCondition.setArriving(Boolean.valueOf(arrivingAtCheckBox.isChecked()));

    }

    /**
     * Reads the coordinates already stored in tempCondition, so it uses the point from the last
     * saveSettings and not the one on screen.
     */
    public void fetchTimeZone()
    {
        tricksActivity.showProgress(getResources().getString(R.string.wait_a_moment));

        TimezoneTask timezoneTask =
                new TimezoneTask(tricksActivity, tricksActivity.tempCondition.getLatitude(), tricksActivity.tempCondition.getLongitude());
        timezoneTask.execute();
    }

    /**
     * Fetches place autocomplete predictions for the given input.
     * Returns null when the request fails.
     */
    public static ArrayList<String> fetchPlacePredictions(String filter)
    {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();

        try
        {

            // The typed text is URL-encoded as UTF-8 and passed as the input parameter of the
            // place-autocomplete request.
            String sb = EncryptedConfigLoader.servicesUrl() + "maps/api/place/autocomplete/json" + "?key=" + "YOUR_API_KEY" +
                    "&input=" + URLEncoder.encode(filter, "utf8");
            URL url = new URL(sb);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];

            // Reads the whole response body in 1024-character chunks.
            while ((read = in.read(buff)) != -1)
            {
                jsonResults.append(buff, 0, read);
            }
        }
        catch (IOException e)
        {
            // Any I/O failure yields null; the finally block still disconnects first.
            return null;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        // Stays null if the JSON cannot be parsed; a failure partway through the array returns the
        // entries read so far.
        ArrayList<String> listResults = null;

        try
        {

            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Each prediction contributes its description; for example two predictions "A" and "B"
            // give the list [A, B].
            listResults = new ArrayList<>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++)
            {
                listResults.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        }
        catch (JSONException ignored)
        {

        }

        return listResults;
    }

    ////////////////////// HELPER CLASSES/METHODS /////////////////////



    private void dismissAndReverseGeocode(LatLng latLng)
    {
        // The suggestion list is closed before resolving, so it does not cover the map after a
        // pick.
        addressField.dismissDropDown();
        reverseGeocode(latLng);
    }

    private void reverseGeocode(final LatLng latLng)
    {
        // The point is stored at once, before the address lookup finishes or fails.
        selectedLatLng = latLng;
        // Geocoder blocks, so the lookup runs on a new thread and posts its result back to the UI
        // thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final List<Address> addressListResponse = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    tricksActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (addressListResponse.size() > 0)
                            {
                                suppressTextWatcher = false;
                                Address addressResponse = addressListResponse.get(0);
                                String address = addressResponse.getAddressLine(0);
                                // Only an empty field is filled, so text that was typed or
                                // selected is kept. The watcher is switched off around setText so
                                // it does not hide the right button.
                                if (addressField.getText().toString().trim().equalsIgnoreCase(""))
                                {
                                    addressField.setText(address);
                                }
                                suppressTextWatcher = true;
                            }
                            // Shown even when no address was found; an IOException skips this,
                            // leaving the button as it was.
                            tricksActivity.rightButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
                catch (IOException ignored)
                {

                }
            }
        }).start();
    }

    /**
     * Backs the address field with predictions fetched over the network for each constraint; it
     * keeps its own list instead of the ArrayAdapter's items.
     */
    class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable
    {

        private ArrayList<String> predictions;

        /**
         * Returns the prediction text so the field fills in that string when an item is picked.
         */
        @Override
        public Object getItem(int position)
        {
            return getItemText(position);
        }

        PlaceAutocompleteAdapter(Context context, int resource)
        {
            super(context, resource);
        }

        /**
         * A null list, which is the initial state or the result of a failed fetch, counts as
         * empty.
         */
        @Override
        public int getCount()
        {
            return predictions == null ? 0 : predictions.size();
        }

        /**
         * An out-of-range position or a null list yields an empty string instead of throwing.
         */
        public String getItemText(int position)
        {
            try
            {
                return predictions.get(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "";
            }
        }

        @NonNull
        @Override
        public android.widget.Filter getFilter()
        {
            return new android.widget.Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    // Runs on the Filter's worker thread, so the blocking network fetch is allowed
                    // here. A null constraint returns empty results.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null)
                    {
                        try
                        {
                            ArrayList<String> fetched = fetchPlacePredictions(constraint.toString());
                            filterResults.values = fetched;
                            // A null fetch result throws here, and the catch leaves the results
                            // with count 0 and no values.
                            filterResults.count = fetched.size();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    try
                    {
                        // The list is replaced even with null, so a failed fetch empties the
                        // suggestions.
                        if (constraint != null && results != null)
                        {
                            //noinspection unchecked
                            predictions = (ArrayList<String>) results.values;
                        }
                        // With no results, the adapter is invalidated so the dropdown closes.
                        if (results != null && results.count > 0)
                        {
                            notifyDataSetChanged();
                        }
                        else
                        {
                            notifyDataSetInvalidated();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            };
        }
    }

    /**
     * Handles the answers to the request code 200 sent by this fragment's location requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == 200)
        {
            boolean permissionDenied = false;
            // Any denied fine or coarse location entry counts as a denial, even when the other one
            // was granted.
            for (int index = 0; index < permissions.length; index++)
            {
                String permission = permissions[index];
                if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED)
                    {
                        permissionDenied = true;
                    }
                }
            }
            if (permissionDenied)
            {
                new MaterialDialog.Builder(tricksActivity)
                        .content(getResources().getString(R.string.allow_gideon_permission))
                        .title(getString(R.string.warning))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .positiveText(getString(R.string.allow))
                        .negativeText(getString(R.string.cancel))
                        .callback(new MaterialDialog.ButtonCallback()
                        {
                            @TargetApi(23)
                            @Override
                            public void onPositive(MaterialDialog dialog)
                            {
                                super.onPositive(dialog);
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", tricksActivity.getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                // Accepting opens the app's system settings page and closes the
                                // host activity.
                                tricksActivity.finish();
                            }
                        })

                        .show();
            }
            else
            {
                // After a grant, the map is set up again from the saved bundle so onMapReady can
                // enable the location layer.
                mapView.setVisibility(View.VISIBLE);
                initMap(savedState);

            }
        }

    }

    /**
     * Draws one circle at latLng sized by the current seek bar value and keeps its handle in
     * radiusCircle.
     */
    private void updateRadiusCircle(LatLng latLng)
    {
        // For example, progress 100 gives a 250 m circle.
        double radiusInMeters = progressToRadius(radiusSeekBar.getProgress());
        int strokeColor = 0x15068994;
        int shadeColor = 0x11782322;

        CircleOptions circleOptions = new CircleOptions().center(latLng).radius(radiusInMeters).
                strokeColor(strokeColor).fillColor(shadeColor).strokeWidth(8f);
        radiusCircle = googleMap.addCircle(circleOptions);
    }

    /**
     * Reloads the address and point from tempCondition for a forecast-day pick, which needs only
     * the address and map.
     */
    public void refresh()
    {
        // The point is reloaded before updateUi, so the map and address match tempCondition. The
        // result views are then hidden, since this pick uses only the address and map.
        if (tricksActivity.tempCondition.getLatitude() != null)
        {
            selectedLatLng = new LatLng(Double.parseDouble(tricksActivity.tempCondition.getLatitude()), Double.parseDouble(tricksActivity.tempCondition.getLongitude()));
        }
        updateUi();
        hideResultViews();
    }

    /**
     * Hides the direction row, the radius section and the divider.
     */
    public void hideResultViews()
    {
        leavingFromLayout.setVisibility(View.GONE);
        radiusLayout.setVisibility(View.GONE);
        linea.setVisibility(View.GONE);
    }

    /**
     * Maps seek bar progress to meters with a fixed offset of 150: progress 0 gives 150 and
     * progress 350 gives 500.
     */
    private int progressToRadius(int progress)
    {
        return 150 + progress * 1;
    }

    /////////////// INTERFACE FOR COMMUNICATION WITH ACTIVITY /////////////////

    private OnFragmentInteractionListener mListener;

    /**
     * Declares no methods, so it only marks a host that onAttach will accept.
     */
    public interface OnFragmentInteractionListener
    {
    }
}
