/*
 * Shows the install step that tells the user to set up an account in the device brand's own app.
 * Its instruction texts, logo, title and three buttons depend on the host activity's brand and
 * type. The host must be a PagerInstallDeviceActivity that implements FragmentListener. onCreate
 * caches the brand, onCreateView binds the views, and onViewCreated wires the buttons. Because the
 * pager keeps the page alive between visits, setMenuVisibility refreshes everything each time the
 * page becomes visible: it re-reads the brand, sets the title and calls updateInstructions. The
 * first button opens the brand's app-store listing and falls back to the web listing when no app
 * handles the market link.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.Brands;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

public class SignInInsideAccountFragment extends Fragment {
    /**
     * Set in onCreate; its brand, type, pager, title setter and finish helpers are used throughout
     * the fragment.
     */
    private PagerInstallDeviceActivity installActivity;

    /**
     * Read from the "param1" and "param2" argument keys in onCreate; both stay null without
     * arguments.
     */
    private String firstArgument;
    private String secondArgument;

    /**
     * All text views and buttons are filled by bindViews, and updateInstructions rewrites their
     * text and visibility per brand.
     */
    private CustomTextViewLight firstText;
    private CustomTextViewLight secondText;
    private CustomTextViewLight thirdText;
    private CustomTextViewLight fourthText;

    private CustomButtonSemiBold firstButton;
    private CustomButtonSemiBold secondButton;
    private CustomButtonSemiBold thirdButton;
    private ImageView logoView;

    private View rootView;

    /**
     * Holds the host cast in onAttach and is cleared in onDetach.
     */
    private FragmentListener listener;

    /**
     * brand is read again from the host in onCreate, setMenuVisibility and updateInstructions, so
     * it follows the host's latest value.
     */
    private String brand;
    /**
     * Set only in updateInstructions, so the per-type store choice in openAppStore uses whatever
     * type that method last read.
     */
    private String deviceType;

    public interface FragmentListener {
    }

    public SignInInsideAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is already set in onCreate because onAttach runs first; the cast throws if
        // the host is a different activity type.
        installActivity = (PagerInstallDeviceActivity) getActivity();
        brand = installActivity.brand;
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signin_inside_account, container, false);
        // bindViews reads rootView, so it must run after the inflate assignment above.
        bindViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are wired here because onViewCreated runs after onCreateView, by which
        // point bindViews has filled the button fields.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppStore();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second button moves through the host's goToPage helper to index 4, while the
                // third button below sets pager item 2 directly.
                installActivity.goToPage(4);
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installActivity.getPager().setCurrentItem(2);
            }
        });

        // This case-insensitive check hides the second button for one brand; the switch statements
        // below compare brand names exactly.
        if (brand.equalsIgnoreCase("Iotty")) {
            secondButton.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        firstButton = (CustomButtonSemiBold) rootView.findViewById(R.id.firstButton);
        secondButton = (CustomButtonSemiBold) rootView.findViewById(R.id.secondButton);
        thirdButton = (CustomButtonSemiBold) rootView.findViewById(R.id.thirdButton);

        logoView = (ImageView) rootView.findViewById(R.id.logo);

        firstText = (CustomTextViewLight) rootView.findViewById(R.id.firstText);
        secondText = (CustomTextViewLight) rootView.findViewById(R.id.secondText);
        thirdText = (CustomTextViewLight) rootView.findViewById(R.id.thirdText);
        fourthText = (CustomTextViewLight) rootView.findViewById(R.id.fourthText);
    }

    /**
     * Resolves the brand to a market: URI and a matching web listing, and starts an ACTION_VIEW
     * intent for the market link first.
     */
    private void openAppStore() {
        // Lockstate has no app: open its sign-in website instead
        if (brand.equalsIgnoreCase("Lockstate")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connect.devicewebmanager.com/sign-in"));
            startActivity(browserIntent);
            return;
        }
        // Both stay null unless a case matches. The switch compares strings exactly, so a brand
        // name in different letter case gets the error toast.
        Uri marketUri = null;
        Uri uri = null;
        switch (brand) {
            case "Iotty":
                marketUri = Uri.parse("market://details?id=com.dynamicait.iotty");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.dynamicait.iotty");
                break;
            case "TPLink":
                marketUri = Uri.parse("market://details?id=com.tplink.kasa_android");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tplink.kasa_android");
                break;
            case "Qmote":
                marketUri = Uri.parse("market://details?id=com.qblinks.qmote");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.qblinks.qmote");
                break;
            case "Flic":
                marketUri = Uri.parse("market://details?id=io.flic.app");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=io.flic.app");
                break;
            case "Musaic":
                marketUri = Uri.parse("market://details?id=com.musaic.musaiccontrol");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.musaic.musaiccontrol");
                break;
            case "Google":
                marketUri = Uri.parse("market://details?id=com.google.android.apps.chromecast.app");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app");
                break;
            case "Ecobee":
                marketUri = Uri.parse("market://details?id=com.ecobee.athenamobile");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ecobee.athenamobile");
                break;
            case "Ring":
                marketUri = Uri.parse("market://details?id=com.ringapp");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ringapp");
                break;
            case "Amazon":
                marketUri = Uri.parse("market://details?id=com.amazon.dee.app");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
                break;
            case "GreenIQ":
                marketUri = Uri.parse("market://details?id=com.greeniq");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.greeniq");
                break;
            case "Myfox":
                marketUri = Uri.parse("market://details?id=com.myfox.android.mss");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.myfox.android.mss");
                break;
            case "Insteon":
                marketUri = Uri.parse("market://details?id=com.insteon.insteon3");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.insteon.insteon3");
                break;
            case "Nest":
                marketUri = Uri.parse("market://details?id=com.nest.android");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.nest.android");
                break;
            case "Netatmo":
                // For this brand the device type picks one of three listings, and any type other
                // than the two tested falls to the last one.
                if (deviceType.equalsIgnoreCase("Thermostat")) {
                    marketUri = Uri.parse("market://details?id=com.netatmo.thermostat");
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=com.netatmo.thermostat");
                } else if (deviceType.equalsIgnoreCase("Camera")) {
                    marketUri = Uri.parse("market://details?id=com.netatmo.camera");
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=com.netatmo.camera");
                } else {
                    marketUri = Uri.parse("market://details?id=com.netatmo.netatmo");
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=com.netatmo.netatmo");
                }
                break;
            case "SmartThings":
                marketUri = Uri.parse("market://details?id=com.smartthings.android");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.smartthings.android");
                break;
            case "Fibaro":
                marketUri = Uri.parse("market://details?id=com.fibaro");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.fibaro");
                break;
            case "Energenie":
                marketUri = Uri.parse("market://details?id=energenie.mihome");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=energenie.mihome");
                break;
            case "Lifx":
                marketUri = Uri.parse("market://details?id=com.lifx.lifx");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.lifx.lifx");
                break;
            case "Belkin":
                marketUri = Uri.parse("market://details?id=com.belkin.wemoandroid");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.belkin.wemoandroid");
                break;
            case "Sonos":
                marketUri = Uri.parse("market://details?id=com.sonos.acr");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.sonos.acr");
                break;
            case "Philips":
                marketUri = Uri.parse("market://details?id=com.philips.lighting.hue");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.philips.lighting.hue");
                break;
            case "Honeywell":
                marketUri = Uri.parse("market://details?id=com.honeywell.android.lyric");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.honeywell.android.lyric");
                break;
            case "Wifiplug":
                marketUri = Uri.parse("market://details?id=com.wifi.ezplug");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.wifi.ezplug");
                break;
            case "Wink":
                marketUri = Uri.parse("market://details?id=com.quirky.android.wink.wink");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.quirky.android.wink.wink");
                break;
            case "Weenect":
                marketUri = Uri.parse("market://details?id=com.maptitebalise.MPB");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.maptitebalise.MPB");
                break;
            case "Lockitron":
                marketUri = Uri.parse("market://details?id=com.lockitron.android");
                uri = Uri.parse("https://play.google.com/store/apps/details?id=com.lockitron.android");
                break;
        }
        try {
            // Each case sets both URIs together, so a null marketUri means no case matched, and
            // the user sees the error toast instead of an intent.
            if (marketUri != null) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);
            } else
                Toast.makeText(installActivity, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException anfe) {
            // No store app installed: fall back to the web page
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else
                Toast.makeText(installActivity, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            listener = (FragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Used as a "page became visible" hook from the pager. installActivity is null before
     * onCreate, so calls before then are ignored.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && installActivity != null) {
            brand = installActivity.brand;
            Log.d("SignInAccountFragmentInside", "1 " + brand);
            if (brand != null) {
                // The listed brands get an "install <brand>" title, and every other brand gets
                // "<brand> ACCOUNT".
                switch (brand) {
                    case "Sonos":
                    case "Smarter":
                    case "Flic":
                    case "Qmote":
                    case "Musaic":
                    case "Belkin":
                    case "Motorola":
                        installActivity.setTitleText(getResources().getString(R.string.install) + " " + brand);
                        break;
                    default:
                        installActivity.setTitleText(brand + " ACCOUNT");
                        break;
                }

                updateInstructions();
            } else {
                // With no brand to show, the host is finished through its back path instead of
                // showing an empty page.
                installActivity.finishWithBack();
            }
        }
    }

    private void updateInstructions() {
        brand = installActivity.brand;
        deviceType = installActivity.type;
        // A default second line is set before the switch; several cases below replace or hide it.
        secondText.setText("- " + getResources().getString(R.string.create_account));

        // Only this one brand is shown upper-cased on the download button; the Amazon, Sonos,
        // Belkin and Lockstate cases below set their own button text.
        if (brand.equalsIgnoreCase("Iotty"))
            firstButton.setText(getResources().getString(R.string.download_the) + " " + brand.toUpperCase() + " App");
        else
            firstButton.setText(getResources().getString(R.string.download_the) + " " + brand + " App");

        // Removing spaces lets a name such as "IP Camera" match the "IPCamera" case. If the
        // replace throws, the host is finished with RESULT_CANCELED and the empty string reaches
        // the default case.
        String brandWithoutSpace = "";
        try {
            brandWithoutSpace = brand.replace(" ", "");
        } catch (Exception e) {
            installActivity.setResult(Activity.RESULT_CANCELED);
            installActivity.finish();
        }

        // Each case sets only the views it changes. Any view a case does not touch keeps the text
        // or visibility left by the layout or by an earlier visit.
        switch (brandWithoutSpace) {
            case "Qmote":
                // This case keeps the texts set before the switch.
                break;

            case "Insteon":
                if (deviceType.equalsIgnoreCase("Camera")) {
                    secondText.setText(R.string.install_camera_1);
                    firstText.setText("- " + getString(R.string.install_camera_2));
                    thirdText.setText(R.string.install_camera_5);
                    fourthText.setVisibility(View.GONE);
                    // INVISIBLE keeps the button's space in the layout, unlike GONE, so the views
                    // around it do not shift.
                    firstButton.setVisibility(View.INVISIBLE);
                } else {
                    secondText.setVisibility(View.VISIBLE);
                    firstText.setText("- " + getString(R.string.download_the) + " " + brand + " App");
                    thirdText.setText("- " + getString(R.string.install_device_from) + " " + brand + " App");
                }
                break;

            case "IPCamera":
                secondText.setText(R.string.install_camera_1);
                firstText.setText("- " + getString(R.string.install_camera_2));
                thirdText.setVisibility(View.GONE);
                fourthText.setText(R.string.install_camera_4);
                firstButton.setVisibility(View.INVISIBLE);
                break;

            case "Motorola":
                secondText.setText(R.string.install_camera_1);
                firstText.setText("- " + getString(R.string.install_motorola));
                thirdText.setText(R.string.install_camera_5);
                fourthText.setVisibility(View.GONE);
                firstButton.setVisibility(View.INVISIBLE);
                break;

            case "TPLink":
                firstText.setText("- " + getString(R.string.download_the) + " " + brand + " App");
                secondText.setVisibility(View.VISIBLE);
                thirdText.setText("- " + getString(R.string.install_device_from) + " " + brand + " App");
                break;

            case "Flic":
                firstText.setText("- " + getString(R.string.download_the) + " " + brand + " App");
                thirdText.setText(R.string.pair_flic_app);
                fourthText.setText("- " + getString(R.string.return_gideon_flic));
                break;

            case "Amazon":
                firstText.setText("- " + getResources().getString(R.string.download_alexa_app));
                secondText.setVisibility(View.VISIBLE);
                thirdText.setText("- " + getString(R.string.install_device_from) + " " + brand + " App");
                fourthText.setText("- " + getResources().getString(R.string.enable_skill_alexa));
                firstButton.setText(getResources().getString(R.string.download_alexa_app));
                break;

            case "Sonos":
                firstText.setText("- " + getString(R.string.download_the) + " " + brand + " App");
                secondText.setVisibility(View.GONE);
                thirdText.setText("- " + getString(R.string.install_sonos_app));
                fourthText.setText("- " + getString(R.string.return_gideon_sonos));
                firstButton.setText(getResources().getString(R.string.download_sonos_app));
                break;

            case "Belkin":
                thirdText.setText(getResources().getString(R.string.install_device_from_wemoapp));
                firstText.setText(getResources().getString(R.string.download_wemoapp));
                firstButton.setText(getResources().getString(R.string.download_wemo_app));
                break;

            case "Lockstate":
                secondText.setText(R.string.sign_up_lockstate);
                firstText.setVisibility(View.GONE);
                thirdText.setText("- " + getString(R.string.install_device_from) + " " + brand + " website");
                firstButton.setText(getString(R.string.goto_lockstate_website));
                break;

            case "Honeywell":
                if(deviceType.equalsIgnoreCase("Flood Sensor")) {
                    firstText.setText(R.string.honeywell_installation_flood);
                }
                else {
                    firstText.setText(R.string.honeywell_installation);
                }
                secondText.setVisibility(View.VISIBLE);
                thirdText.setText(R.string.honeywell_installation_2);
                break;

            default:
                firstText.setText("- " + getString(R.string.download_the) + " " + brand + " App");
                secondText.setVisibility(View.VISIBLE);
                thirdText.setText("- " + getString(R.string.install_device_from) + " " + brand + " App");
                break;
        }

        // The logo lookup uses the brand with its spaces kept, not brandWithoutSpace.
        setBrandLogo(brand);
    }

    private void setBrandLogo(String brand) {
        // The parameter hides the brand field; the logo choice and image setting are left to the
        // Brands helper.
        Brands.setLogo(logoView, brand);
    }

}
