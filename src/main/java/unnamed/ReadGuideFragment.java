/*
 * Shows a setup tutorial web page inside the device-installation pager for the brand and device
 * type held by the host activity. onCreate casts the host to PagerInstallDeviceActivity and copies
 * its type and brand fields. setMenuVisibility copies them again each time the page becomes
 * visible. onCreateView inflates the layout and keeps the progress view, and onViewCreated shows
 * it. setMenuVisibility then configures the WebView and calls loadTutorialUrl, and the
 * page-finished callback hides the progress view. Nothing loads when the view is created; loading
 * waits until the page is made visible.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomProgress;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

public class ReadGuideFragment extends Fragment {

    /**
     * The host is cast to this listener in onAttach and cleared in onDetach, so no reference
     * outlives the attachment.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Looked up and configured in setMenuVisibility, not in onCreateView, so it stays null until
     * the page is first shown.
     */
    private WebView webView;
    /**
     * Null until onCreate runs; setMenuVisibility checks it, so visibility changes before onCreate
     * do nothing.
     */
    private PagerInstallDeviceActivity activity;
    /**
     * Read in onCreate and read again on each visible pass, so the loaded page follows the host's
     * current values.
     */
    private String deviceType, brand;
    private String argument1, argument2;
    private CustomProgress progress;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any other host; every later use of activity
        // relies on this type.
        activity = (PagerInstallDeviceActivity) getActivity();
        deviceType = activity.type;
        brand = activity.brand;

        // Arguments are optional; without a bundle both argument fields stay null.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress view stays visible until the WebViewClient set in setMenuVisibility reports
        // onPageFinished.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_read_guide, container, false);
        // Kept in a field because both onViewCreated and the page-finished callback change its
        // visibility.
        progress = rootView.findViewById(R.id.webview_progress);
        return rootView;
    }

    /**
     * Sets the title to the brand plus " tutorial" first, then picks a page by exact,
     * case-sensitive match on brand. The default branch replaces that title with the support
     * string, so the order of the two title writes matters. Needs webView to be set, which
     * setMenuVisibility does just before calling this.
     */
    private void loadTutorialUrl() {

        Log.d("deviceToInstall brand", "" + brand);
        activity.setTitleText(brand + " tutorial");

        switch (brand) {
            case "TPLink":
                webView.loadUrl("http://www.devicehelp.example/tplink-products");
                break;
            case "Sonos":
                webView.loadUrl("http://www.devicehelp.example/sonos-products");
                break;
            // Both brand spellings share one page.
            case "Honeywell":
            case "HoneywellTCC":
                webView.loadUrl("http://www.devicehelp.example/honeywell-products");
                break;
            case "GreenIQ":
                webView.loadUrl("http://www.devicehelp.example/green-iq");
                break;
            case "Nest":
                webView.loadUrl("http://www.devicehelp.example/nest-products");
                break;
            case "Insteon":
                // Device type picks between two pages and is compared ignoring case: "camera" or
                // "CAMERA" takes the first URL, any other type takes the second.
                if (deviceType.equalsIgnoreCase("Camera"))
                    webView.loadUrl("http://www.devicehelp.example/insteon-ip-camera-2");
                else
                    webView.loadUrl("http://www.devicehelp.example/insteon-products");
                break;
            case "Wifiplug":
                webView.loadUrl("http://www.devicehelp.example/wifiplug-products");
                break;
            case "Lifx":
                webView.loadUrl("http://www.devicehelp.example/lifx-products");
                break;
            case "Myfox":
                webView.loadUrl("http://www.devicehelp.example/myfox-products");
                break;
            case "Netatmo":
                webView.loadUrl("http://www.devicehelp.example/netatmo-products");
                break;
            case "Energenie":
                webView.loadUrl("http://www.devicehelp.example/energenie");
                break;
            case "Motorola":
                webView.loadUrl("http://www.devicehelp.example/motorola-ip-camera-2");
                break;
            case "Qmote":
                webView.loadUrl("");
                break;
            case "SmartThings":
                webView.loadUrl("http://www.devicehelp.example/smartthings");
                break;
            case "Belkin":
                webView.loadUrl("http://www.devicehelp.example/wemo-products");
                break;
            case "Wink":
                webView.loadUrl("http://www.devicehelp.example/nest-products");
                break;
            case "Lockstate":
                webView.loadUrl("http://www.devicehelp.example/lockstate-products");
                break;
            case "Fibaro":
                webView.loadUrl("http://www.devicehelp.example/fibaro-products");
                break;
            case "Flic":
                webView.loadUrl("http://www.devicehelp.example/lockstate-products");
                break;
            case "Smarter":
                webView.loadUrl("http://www.devicehelp.example/smarter-ikettle");
                break;
            case "Weenect":
                webView.loadUrl("");
                break;
            case "Amazon":
                webView.loadUrl("http://www.devicehelp.example/amazon-echo");
                break;
            case "Google":
                webView.loadUrl("http://www.devicehelp.example/google-home");
                break;
            case "Philips":
                webView.loadUrl("http://www.devicehelp.example/philips-hue-products");
                break;
            case "Ring":
                webView.loadUrl("http://www.devicehelp.example/ring");
                break;
            case "Ecobee":
                webView.loadUrl("http://www.devicehelp.example/ecobee");
                break;
            case "Iotty":
                webView.loadUrl("http://www.devicehelp.example/iotty");
                break;
            // Any brand not listed ends here, including a listed brand spelled with different
            // letter case.
            default:
                webView.loadUrl("http://www.devicehelp.example/support/installing/");
                activity.setTitleText(getString(R.string.support));
                break;
        }
    }

    /**
     * Fails fast with a ClassCastException when the host activity does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The support library's pager adapters call this with true for the page becoming current. The
     * work runs only then, and only once onCreate has set activity. rootView must already be
     * inflated, since the WebView is looked up from it.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && activity != null) {
            deviceType = activity.type;
            brand = activity.brand;
            webView = (WebView) rootView.findViewById(R.id.auth_webview);
            // JavaScript and automatic window opening are enabled for the tutorial pages. Wide
            // viewport with overview mode fits the page width to the screen.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            // A new client is set on every visible pass. It hides the progress view when any page
            // finishes, and with a client set, link navigation stays inside this WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progress.setVisibility(View.GONE);
                }
            });
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            // Loading comes last so the settings and client above apply to this load.
            loadTutorialUrl();

        }
    }

    /**
     * Empty marker interface; the host only has to implement it to pass onAttach.
     */
    public interface OnFragmentInteractionListener {
    }
}
