package mobile.alfred.com.ui.installation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.DeviceToInstallAdapter;
import mobile.alfred.com.alfredmobile.adapter.SuggestedDevicesAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomViewPager;
import mobile.alfred.com.alfredmobile.localapi.DiscoverDevicesTask;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.DiscoverBelkinAsyncTask;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.SubscribeWeMoRemoteTask;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.BrandsComparator;
import mobile.alfred.com.alfredmobile.util.constants.Brands;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.installation.camera.PagerCameraInstallationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddAccountTask;
import unnamed.Brand;
import unnamed.ChooseDevicesFragment;
import unnamed.ChooseRoomNameFragment;
import unnamed.DeviceGroup;
import unnamed.DeviceInstaller;
import unnamed.DeviceListFragment;
import unnamed.DevicesInstalledFragment;
import unnamed.FibaroDevicesTask;
import unnamed.FurtherInstallationFragment;
import unnamed.Home;
import unnamed.LinkedAccount;
import unnamed.OperationResult;
import unnamed.ReadGuideFragment;
import unnamed.RemoteDevicesLoadTask;
import unnamed.SignInAccountFragment;
import unnamed.SignInInsideAccountFragment;
import unnamed.SmartDevice;
import unnamed.UpdateAccountTask;

/**
 * The add-device wizard, started for a result (request code 111 from the home screen). Its pages,
 * in pager order:
 * 0 the device types (with a search and the brands found on the Wi-Fi by SSDP),
 * 1 the brands of the chosen type (DeviceListFragment), 2 linking the brand's account
 * (SignInAccountFragment), 3 how to make an account in the brand's app (SignInInsideAccountFragment),
 * 4 the brand's tutorial (ReadGuideFragment), 5 the steps for brands installed on their own screen
 * (FurtherInstallationFragment), 6 choosing among the devices found (ChooseDevicesFragment),
 * 7 naming the one device found (ChooseRoomNameFragment) and 8 the outcome per device
 * (DevicesInstalledFragment).
 *
 * The pages and DeviceInstaller move the wizard through its public members: brand and type of the
 * device being installed, the pages, the devices found (set here by installDevices or by the
 * install screens through Container.setDevicesToInstall and a RESULT_OK), the brand accounts
 * (onAccountCreated, onAccountUpdated), the WeMo discovery and pairing callbacks and the
 * insertion (onDevicesAdded). Installed devices are added to the current home's rooms, and the
 * wizard finishes with RESULT_OK; a failure finishes it with RESULT_CANCELED and "back" set.
 *
 * Extras: "roomSelected" (room id to preselect), "goToFragment" (the brand, e.g. "Philips" or
 * "Nest", that replaces Wink devices; "deviceId" is the device being replaced),
 * "goToSmartThingsInstallation" and "goToWinkInstallation" (start at that brand's account page).
 */
public class PagerInstallDeviceActivity extends AppCompatActivity implements
        DeviceListFragment.OnFragmentInteractionListener,
        ReadGuideFragment.OnFragmentInteractionListener,
        SignInAccountFragment.SignInListener,
        SignInInsideAccountFragment.FragmentListener,
        ChooseDevicesFragment.OnFragmentInteractionListener,
        ChooseRoomNameFragment.OnFragmentInteractionListener,
        DevicesInstalledFragment.OnFragmentInteractionListener,
        FurtherInstallationFragment.OnFragmentInteractionListener {

    private static final String TAG = "PagerInstallDevice";

    private static final int PAGE_TYPES = 0;
    private static final int PAGE_BRANDS = 1;
    private static final int PAGE_SIGN_IN = 2;
    private static final int PAGE_CREATE_ACCOUNT = 3;
    private static final int PAGE_GUIDE = 4;
    private static final int PAGE_FURTHER_INSTALLATION = 5;
    private static final int PAGE_CHOOSE_DEVICES = 6;
    private static final int PAGE_CHOOSE_ROOM = 7;
    private static final int PAGE_INSTALLED = 8;
    private static final int PAGE_COUNT = 9;

    private static final int REQUEST_INSTALL = 5;
    private static final int BELKIN_DISCOVERY_PORT = 8901;
    private static final String FIBARO_TAG = "fibaro";

    /**
     * The device being installed: its brand (as in the brand arrays, e.g. "Belkin") and type
     * (e.g. "Plug").
     */
    public String brand;
    public String type;
    /**
     * The type picked on the first page.
     */
    public String selectedDeviceType;

    public View backButton;
    public SearchView searchView;

    private CustomViewPager pager;
    private CustomTextViewSemiBold titleView;
    private final Fragment[] pages = new Fragment[PAGE_COUNT];
    private final SearchBar searchBar = new SearchBar();

    private Container container;
    private ArrayList<SmartDevice> devicesToInstall = new ArrayList<>();
    private ArrayList<OperationResult> addedDevices = new ArrayList<>();
    private String selectedRoom;
    private String goToFragment;

    private ProgressDialog progressDialog;
    private ProgressDialog waitDialog;
    private int expectedCount = 0;
    private int completedCount = 0;
    private boolean cameraScreenOpen = false;
    /** The UDN of the WeMo device found on the Wi-Fi, kept as the app URL of the Belkin devices installed. */
    private String belkinUdn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = ((GideonApplication) getApplication()).getContainer();

        Intent intent = getIntent();
        selectedRoom = intent.getStringExtra("roomSelected");
        goToFragment = intent.getStringExtra("goToFragment");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        searchView = new SearchView(this);
        searchView.setQueryHint(getString(R.string.search_device));
        root.addView(searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        pager = new CustomViewPager(this);
        pager.setId(View.generateViewId());
        pager.setPagingEnabled(false);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setupActionBar();

        pager.setAdapter(new WizardAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                searchView.setVisibility(position == PAGE_TYPES ? View.VISIBLE : View.INVISIBLE);
                if (position == PAGE_TYPES) {
                    setTitleText(getString(R.string.install_devices));
                }
            }
        });
        setTitleText(getString(R.string.install_devices));

        startAtRequestedBrand(intent);
    }

    /**
     * Opening with a brand to replace Wink devices, or for SmartThings or Wink, starts at that
     * brand's account page.
     */
    private void startAtRequestedBrand(Intent intent) {
        if (goToFragment != null) {
            String replacedType = null;
            String deviceId = intent.getStringExtra("deviceId");
            if (deviceId != null) {
                for (SmartDevice device : container.getDevices()) {
                    if (deviceId.equals(device.getId())) {
                        replacedType = device.getType();
                        break;
                    }
                }
            }
            if (goToFragment.equalsIgnoreCase("philips")) {
                brand = "Philips";
                type = replacedType != null ? replacedType : DeviceType.LIGHT;
            } else if (goToFragment.equalsIgnoreCase("nest")) {
                brand = "Nest";
                type = replacedType != null ? replacedType : DeviceType.SMOKE_ALARM;
            } else {
                brand = goToFragment.substring(0, 1).toUpperCase() + goToFragment.substring(1);
                type = replacedType;
            }
            goToPage(PAGE_SIGN_IN);
        } else if (intent.getBooleanExtra("goToSmartThingsInstallation", false)) {
            brand = "SmartThings";
            type = DeviceType.HUB;
            goToPage(PAGE_SIGN_IN);
        } else if (intent.getBooleanExtra("goToWinkInstallation", false)) {
            brand = "Wink";
            type = DeviceType.HUB;
            goToPage(PAGE_SIGN_IN);
        }
    }

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.abs_layout_with_backarrow);
        bar.setHomeButtonEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        titleView = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
        backButton = bar.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    // ----------------------------- pages

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public ViewPager getPager() {
        return pager;
    }

    public void goToPage(int page) {
        pager.setCurrentItem(page);
    }

    public void showNextPage() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    /**
     * Shows the brands of the type on the brands page.
     */
    public void selectDeviceType(String deviceType) {
        type = deviceType;
        DeviceListFragment brands = (DeviceListFragment) pages[PAGE_BRANDS];
        if (brands != null && brands.isAdded()) {
            brands.filterByCategory(deviceType);
        }
    }

    public SearchBar getSearchBar() {
        return searchBar;
    }

    /**
     * The search over the device types of the first page.
     */
    public class SearchBar {
        /**
         * Clears the search and shows every type again, after the tapped type has been read.
         */
        public void close() {
            searchView.clearFocus();
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        switch (pager.getCurrentItem()) {
            case PAGE_TYPES:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case PAGE_BRANDS:
                goToPage(PAGE_TYPES);
                break;
            case PAGE_SIGN_IN:
                goToPage(selectedDeviceType != null ? PAGE_BRANDS : PAGE_TYPES);
                break;
            case PAGE_CREATE_ACCOUNT:
            case PAGE_FURTHER_INSTALLATION:
            case PAGE_CHOOSE_DEVICES:
            case PAGE_CHOOSE_ROOM:
                goToPage(PAGE_SIGN_IN);
                break;
            case PAGE_GUIDE:
                goToPage(PAGE_CREATE_ACCOUNT);
                break;
            default:
                finishWithResultOk();
                break;
        }
    }

    // ----------------------------- state read by the pages

    public String getSelectedRoom() {
        return selectedRoom;
    }

    public ArrayList<DeviceGroup> getRooms() {
        ArrayList<DeviceGroup> rooms = container.getRooms();
        return rooms != null ? rooms : new ArrayList<DeviceGroup>();
    }

    public String getGoToFragment() {
        return goToFragment;
    }

    public ArrayList<SmartDevice> getDevicesToInstall() {
        return devicesToInstall;
    }

    public void setDevicesToInstall(ArrayList<SmartDevice> devices) {
        devicesToInstall = devices != null ? devices : new ArrayList<SmartDevice>();
    }

    public ArrayList<OperationResult> getAddedDevices() {
        return addedDevices;
    }

    // ----------------------------- brand installation

    /**
     * Starts the installation of the chosen brand and type, as the account page's button asks
     * (through DeviceInstaller): Sonos and iKettle show their steps page, Musaic players and the
     * Fibaro hub have their own screens, WeMo devices are searched on the Wi-Fi, cameras get the
     * camera screens, brands signed into with e-mail and password get the credentials screen,
     * Geeny brands the Geeny sign-in and every other brand its own sign-in page (RemoteAuthActivity).
     * Each screen returns its devices to onActivityResult.
     */
    public void beginBrandInstallation() {
        if (brand == null) {
            finishWithBack();
            return;
        }
        String plainBrand = brand.replace(" ", "");
        Intent intent;
        switch (plainBrand) {
            case "Sonos":
            case "Smarter":
                goToPage(PAGE_FURTHER_INSTALLATION);
                return;
            case "Musaic":
                intent = new Intent(this, LocalMediaInstallActivity.class);
                intent.putExtra("brand", "Musaic");
                openInstallScreen(intent);
                return;
            case "Belkin":
                installBelkin();
                return;
            case "Fibaro":
                intent = new Intent(this, LocalHubInstallationActivity.class);
                intent.putExtra("brand", "Fibaro");
                intent.putExtra("isFromSettings", false);
                openInstallScreen(intent);
                return;
            case "IPCamera":
            case "Motorola":
                openCameraInstallation();
                return;
            case "Insteon":
                if (DeviceType.CAMERA.equalsIgnoreCase(type)) {
                    openCameraInstallation();
                } else {
                    openCredentialsInstallation();
                }
                return;
            case "Wink":
            case "Myfox":
            case "Wifiplug":
            case "Weenect":
            case "GreenIQ":
                openCredentialsInstallation();
                return;
            default:
                if (Brands.brandBelongsToGeeny(plainBrand)) {
                    openInstallScreen(new Intent(this, GeenyAuthActivity.class));
                    return;
                }
                intent = new Intent(this, RemoteAuthActivity.class);
                intent.putExtra("brand", plainBrand);
                intent.putExtra("type", type);
                intent.putExtra("url", "https://" + plainBrand.toLowerCase() + ".example/oauth2/authorize"
                        + "?response_type=code&redirect_uri=app://com.example.app&client_id=YOUR_CLIENT_ID");
                openInstallScreen(intent);
        }
    }

    /**
     * The screen fills Container.setDevicesToInstall afresh, so no earlier list is taken for its
     * result.
     */
    private void openInstallScreen(Intent intent) {
        container.setDevicesToInstall(new ArrayList<SmartDevice>());
        startActivityForResult(intent, REQUEST_INSTALL);
    }

    /**
     * The camera screens complete the camera waiting in the container with its addresses.
     */
    private void openCameraInstallation() {
        SmartDevice camera = new SmartDevice();
        camera.setBrand(brand);
        camera.setType(DeviceType.CAMERA);
        // the generic IP camera's product; the other brands' screens make their own camera
        camera.setProduct(DeviceProduct.IP_CAMERA);
        camera.setHomeId(container.getCurrentHomeId());
        ArrayList<SmartDevice> cameras = new ArrayList<>();
        cameras.add(camera);
        container.setDevicesToInstall(cameras);

        Intent intent = new Intent(this, PagerCameraInstallationActivity.class);
        intent.putExtra("brand", brand);
        startActivityForResult(intent, REQUEST_INSTALL);
    }

    private void openCredentialsInstallation() {
        Intent intent = new Intent(this, RemoteDeviceInstallActivity.class);
        intent.putExtra("brand", brand);
        intent.putExtra("type", type);
        openInstallScreen(intent);
    }

    /**
     * WeMo devices need the phone on their Wi-Fi. A home already linked to WeMo gets the account's
     * devices; otherwise the devices are searched (for a camera, its NetCams).
     */
    private void installBelkin() {
        if (!Utils.userIsConnectedToWifi(this)) {
            Utils.showNoWiFiConnectionError(this);
            return;
        }
        if (!DeviceType.CAMERA.equalsIgnoreCase(type)) {
            Home home = container.getCurrentHome();
            if (home != null && home.getAccounts() != null) {
                for (LinkedAccount account : home.getAccounts()) {
                    if ("Belkin".equalsIgnoreCase(account.getBrand())) {
                        loadAccountDevices(account, null);
                        return;
                    }
                }
            }
        }
        showProgress(getString(R.string.discovering) + "...");
        new DiscoverBelkinAsyncTask(this, BELKIN_DISCOVERY_PORT, type).execute();
    }

    // ----------------------------- devices found

    /**
     * The devices of a linked account (or hub): they are tied to the account and the current home
     * (Belkin ones to the UDN of the WeMo device found) and offered for installation, one by name
     * and room, several by choice.
     */
    public void installDevices(ArrayList<SmartDevice> devices, String accountId) {
        dismissProgress();
        for (SmartDevice device : devices) {
            device.setAccountId(accountId);
            device.setHomeId(container.getCurrentHomeId());
            if (belkinUdn != null && "Belkin".equalsIgnoreCase(device.getBrand())) {
                device.setAppUrl(belkinUdn);
            }
        }
        container.setDevicesToInstall(devices);
        showFoundDevices(devices);
    }

    private void showFoundDevices(ArrayList<SmartDevice> devices) {
        setDevicesToInstall(devices);
        if (devices.isEmpty()) {
            showErrorDialog(getString(R.string.alert_message_no_devices_found_account));
        } else if (devices.size() == 1) {
            goToPage(PAGE_CHOOSE_ROOM);
        } else {
            goToPage(PAGE_CHOOSE_DEVICES);
        }
    }

    /**
     * The per-device results of InsertDevicesTask. Each device the server created (code 200, the
     * device as output object) is put in its room of the current home; each output object becomes
     * its SmartDevice, as the results page shows it.
     */
    public void onDevicesAdded(ArrayList<OperationResult> results) {
        dismissProgress();
        addedDevices = results != null ? results : new ArrayList<OperationResult>();
        ArrayList<DeviceGroup> rooms = container.getRooms();
        boolean changed = false;
        MyParser parser = new MyParser();
        for (OperationResult result : addedDevices) {
            if (result.getOutputObject() == null) {
                continue;
            }
            try {
                Object output = result.getOutputObject();
                JSONObject json = output instanceof JSONObject ? (JSONObject) output : new JSONObject(output.toString());
                SmartDevice installed = parser.getDeviceFromJsonObject(json);
                // the results page shows each outcome's device
                result.setOutputObject(installed);
                if (result.getCode() == null || result.getCode() != 200 || rooms == null
                        || installed == null || installed.getRoomId() == null) {
                    continue;
                }
                for (DeviceGroup room : rooms) {
                    if (installed.getRoomId().equals(room.getId())) {
                        List<SmartDevice> roomDevices = room.getDevices() != null
                                ? new ArrayList<>(room.getDevices()) : new ArrayList<SmartDevice>();
                        roomDevices.add(installed);
                        room.setDevices(roomDevices);
                        container.setRooms(rooms);
                        ItemsSorting.addDevicesIDInPreferences(container, installed);
                        changed = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.d(TAG, "installed device not readable: " + result.getOutputObject());
            }
        }
        if (changed) {
            new ServicesUtil().startAllServices(this, container.getDevices());
        }

        goToPage(PAGE_INSTALLED);
        DevicesInstalledFragment installed = (DevicesInstalledFragment) pages[PAGE_INSTALLED];
        if (installed != null && installed.isAdded()) {
            installed.refreshDevices();
        }
    }

    // ----------------------------- brand accounts

    /**
     * Adds the account, or updates the home's account of the same brand (kept under its id).
     */
    private void saveAccount(LinkedAccount account, String callbackTag) {
        LinkedAccount existing = null;
        Home home = container.getCurrentHome();
        if (home != null && home.getAccounts() != null) {
            for (LinkedAccount linked : home.getAccounts()) {
                if (linked.getBrand() != null && linked.getBrand().equalsIgnoreCase(account.getBrand())) {
                    existing = linked;
                    break;
                }
            }
        }
        showProgress(getString(R.string.wait_a_moment));
        if (existing != null) {
            account.setId(existing.getId());
            new UpdateAccountTask(this, container.getUser(), account, callbackTag).execute();
        } else {
            new AddAccountTask(this, account).execute();
        }
    }

    /**
     * AddAccountTask created the account: its devices are loaded next.
     */
    public void onAccountCreated(LinkedAccount account) {
        loadAccountDevices(account, account.getBrand() != null && account.getBrand().equalsIgnoreCase("Fibaro") ? FIBARO_TAG : null);
    }

    /**
     * UpdateAccountTask updated the account: its devices are loaded next, from the Fibaro hub for
     * the "fibaro" tag and from the brand's cloud otherwise.
     */
    public void onAccountUpdated(LinkedAccount account, String callbackTag) {
        loadAccountDevices(account, callbackTag);
    }

    private void loadAccountDevices(LinkedAccount account, String callbackTag) {
        showProgress(getString(R.string.wait_a_moment));
        if (FIBARO_TAG.equals(callbackTag)) {
            String address = account.getLocalIp() != null && account.getLocalIp().length() > 0
                    ? account.getLocalIp() + ":" + account.getLocalPort()
                    : account.getRemoteIp() + ":" + account.getRemotePort();
            new FibaroDevicesTask(this, account.getAccountUsername() + ":" + account.getAccountPsw(), address, account).execute();
        } else {
            new RemoteDevicesLoadTask(this, account.getId(), type).execute();
        }
    }

    public void showAccountRetryDialog(String title, String message, final LinkedAccount account) {
        dismissProgress();
        if (isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getString(R.string.retry))
                .negativeText(getString(R.string.cancel))
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        showProgress(getString(R.string.wait_a_moment));
                        String tag = account.getBrand() != null && account.getBrand().equalsIgnoreCase("Fibaro") ? FIBARO_TAG : null;
                        new UpdateAccountTask(PagerInstallDeviceActivity.this, container.getUser(), account, tag).execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        goToPage(PAGE_SIGN_IN);
                    }
                })
                .show();
    }

    /**
     * The account was removed to link another one: the brand's installation starts again.
     */
    public void installBrandDevices() {
        dismissProgress();
        DeviceInstaller.installDevice(this, type, brand);
    }

    /**
     * The brand's cloud refused the account's token: back to the account page to link it again.
     */
    public void onUnauthorized() {
        dismissProgress();
        showErrorDialog(getString(R.string.wrong_credentials));
        goToPage(PAGE_SIGN_IN);
    }

    // ----------------------------- WeMo

    /**
     * A WeMo device answered on the Wi-Fi: it is paired for remote access, which gives the
     * account's credentials. device.getIp() is its location, its MAC address is its additional id
     * and its UDN its proprietary id.
     */
    public void onBelkinDiscovered(SmartDevice device) {
        belkinUdn = device.getProprietaryId();
        showProgress(getString(R.string.wait_a_moment));
        new SubscribeWeMoRemoteTask(this, device.getIp(), device.getAdditionalId()).execute();
    }

    public void onBelkinNotFound() {
        showBelkinRetry(R.string.belkin_error_2, getString(R.string.discovering) + "...", new Runnable() {
            @Override
            public void run() {
                new DiscoverBelkinAsyncTask(PagerInstallDeviceActivity.this, BELKIN_DISCOVERY_PORT, type).execute();
            }
        });
    }

    /**
     * A WeMo NetCam answered (reported from the discovery thread, once per answer): the first one
     * found is completed on the camera screens, which return it through the container.
     */
    public void onBelkinCameraFound(final SmartDevice camera) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraScreenOpen) {
                    return;
                }
                cameraScreenOpen = true;
                dismissProgress();
                Intent intent = new Intent(PagerInstallDeviceActivity.this, PagerCameraInstallationActivity.class);
                intent.putExtra("brand", "Belkin");
                intent.putExtra("ip", camera.getIp());
                intent.putExtra("proprietary_id", camera.getProprietaryId());
                intent.putExtra("additional_id", camera.getAdditionalId());
                startActivityForResult(intent, REQUEST_INSTALL);
            }
        });
    }

    /**
     * The remote-access answer of a WeMo device: {DeviceId sent, homeId, smartprivateKey}. They
     * become the home's Belkin account, whose devices are then loaded.
     */
    public void onBelkinCredentials(String[] credentials, String ip, String additionalID) {
        LinkedAccount account = new LinkedAccount();
        account.setBrand("Belkin");
        account.setHomeId(container.getCurrentHomeId());
        account.setAccountUsername(credentials[0]);
        account.setAdditionalId(credentials[1]);
        account.setToken(credentials[2]);
        account.setLocalIp(ip);
        saveAccount(account, "belkin");
    }

    public void showBelkinRetryDialog(final String ip, final String additionalID) {
        showBelkinRetry(R.string.belkin_error, getString(R.string.wait_a_moment), new Runnable() {
            @Override
            public void run() {
                new SubscribeWeMoRemoteTask(PagerInstallDeviceActivity.this, ip, additionalID).execute();
            }
        });
    }

    /** The WeMo "oops" dialog: Retry shows the progress text and runs the retry, Cancel closes it. */
    private void showBelkinRetry(int content, final String progress, final Runnable retry) {
        dismissProgress();
        if (isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(getString(R.string.oops))
                .content(getString(content))
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getString(R.string.retry))
                .negativeText(getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        showProgress(progress);
                        retry.run();
                    }
                })
                .show();
    }

    // ----------------------------- devices on the Wi-Fi

    /**
     * The apps of the brands whose devices answered the SSDP search, shown as suggestions on the
     * first page.
     */
    public void updateDiscoverList(List<String> packages) {
        TypesFragment types = (TypesFragment) pages[PAGE_TYPES];
        if (types != null) {
            types.showSuggestions(packages);
        }
    }

    // ----------------------------- results of the install screens

    /**
     * Every install screen (brand sign-in, credentials, local hub, players, kettle, cameras) ends
     * with RESULT_OK and its devices in Container.setDevicesToInstall; the Fibaro hub screen also
     * returns the hub's address and credentials, which become the home's Fibaro account, and the
     * Geeny sign-in (also request 2, SignInAccountFragment.startAccountChange) returns the token of
     * the home's Geeny account, whose devices are then loaded. A cancel keeps the wizard where it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "result " + requestCode + " " + resultCode + " " + data);
        dismissProgress();
        cameraScreenOpen = false;
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data != null && data.getBooleanExtra("backpressed", false)) {
            return;
        }
        if (data != null && data.getStringExtra("hub_username") != null) {
            LinkedAccount hub = new LinkedAccount();
            hub.setBrand(brand != null ? brand : "Fibaro");
            hub.setHomeId(container.getCurrentHomeId());
            hub.setAccountUsername(data.getStringExtra("hub_username"));
            hub.setAccountPsw(data.getStringExtra("hub_password"));
            hub.setRemoteIp(data.getStringExtra("hub_remote_ip"));
            hub.setRemotePort(data.getStringExtra("hub_remote_port"));
            hub.setLocalIp(data.getStringExtra("hub_local_ip"));
            hub.setLocalPort(data.getStringExtra("hub_local_port"));
            hub.setSsid(data.getStringExtra("hub_ssid"));
            saveAccount(hub, FIBARO_TAG);
            return;
        }
        if (data != null && data.getStringExtra("token") != null && brand != null && Brands.brandBelongsToGeeny(brand)) {
            showProgress(getString(R.string.wait_a_moment));
            new AddAccountTask(this, LinkedAccount.geeny(container.getCurrentHomeId(), data.getStringExtra("token"),
                    data.getLongExtra("expires", 0L))).execute();
            return;
        }

        ArrayList<SmartDevice> found = container.getDevicesToInstall();
        if ((found == null || found.isEmpty()) && data != null && data.getStringExtra("remote_camera_url") != null) {
            found = new ArrayList<>();
            found.add(cameraFrom(data));
        }
        if (found == null) {
            found = new ArrayList<>();
        }
        for (SmartDevice device : found) {
            if (device.getHomeId() == null) {
                device.setHomeId(container.getCurrentHomeId());
            }
            if (device.getBrand() == null) {
                device.setBrand(brand);
            }
            if (device.getType() == null) {
                device.setType(type);
            }
        }
        showFoundDevices(found);
    }

    /**
     * A camera from the address screen's extras, reached through its remote URL and, on the Wi-Fi,
     * its local one.
     */
    private SmartDevice cameraFrom(Intent data) {
        SmartDevice camera = new SmartDevice();
        camera.setBrand(brand);
        camera.setType(DeviceType.CAMERA);
        camera.setHomeId(container.getCurrentHomeId());
        camera.setProprietaryId(UUID.randomUUID().toString());
        camera.setIsRecording(false);
        String username = data.getStringExtra("remote_camera_username");
        String password = data.getStringExtra("remote_camera_psw");
        String credentials = username != null && username.length() > 0 ? username + ":" + password + "@" : "";
        camera.setUrl("http://" + credentials + data.getStringExtra("remote_camera_url").replace("http://", ""));
        String local = data.getStringExtra("remote_camera_local");
        if (local != null && local.length() > 0) {
            camera.setAppUrl("http://" + credentials + local.replace("http://", "") + ":" + data.getStringExtra("remote_camera_local_port"));
        }
        camera.setIp(data.getStringExtra("remote_camera_ip"));
        camera.setPort(data.getStringExtra("remote_camera_port"));
        return camera;
    }

    // ----------------------------- progress and endings

    public void showProgress(String message) {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public void hideProgress() {
        dismissProgress();
    }

    /**
     * The number of steps (device removals) the wait dialog stays up for.
     */
    public void setExpectedCount(int count) {
        expectedCount = count;
        completedCount = 0;
    }

    public void showWaitDialog(String message) {
        waitDialog = new ProgressDialog(this);
        waitDialog.setIndeterminate(true);
        waitDialog.setMessage(message);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        if (!isFinishing()) {
            waitDialog.show();
        }
        closeWaitDialogWhenDone();
    }

    /**
     * One step done; the wait dialog closes after the last expected one.
     */
    public void onStepCompleted() {
        completedCount++;
        closeWaitDialogWhenDone();
    }

    private void closeWaitDialogWhenDone() {
        if (completedCount >= expectedCount && waitDialog != null) {
            try {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void showErrorDialog(String message) {
        dismissProgress();
        if (isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(getString(R.string.oops))
                .content(message)
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getString(R.string.ok))
                .show();
    }

    /**
     * Shows the message and closes the wizard, cancelled, once it is dismissed.
     */
    public void showErrorAndFinish(String message) {
        dismissProgress();
        if (isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(getString(R.string.oops))
                .content(message)
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getString(R.string.ok))
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Ends the wizard as failed: RESULT_CANCELED with "back" set, which the opening screens report
     * as an error.
     */
    public void finishWithBack() {
        dismissProgress();
        Intent result = new Intent();
        result.putExtra("back", true);
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }

    public void finishWithResultOk() {
        dismissProgress();
        setResult(Activity.RESULT_OK);
        finish();
    }

    // ----------------------------- pager

    private class WizardAdapter extends FragmentPagerAdapter {

        WizardAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_TYPES:
                    return new TypesFragment();
                case PAGE_BRANDS:
                    return new DeviceListFragment();
                case PAGE_SIGN_IN:
                    return new SignInAccountFragment();
                case PAGE_CREATE_ACCOUNT:
                    return new SignInInsideAccountFragment();
                case PAGE_GUIDE:
                    return new ReadGuideFragment();
                case PAGE_FURTHER_INSTALLATION:
                    return new FurtherInstallationFragment();
                case PAGE_CHOOSE_DEVICES:
                    return new ChooseDevicesFragment();
                case PAGE_CHOOSE_ROOM:
                    return new ChooseRoomNameFragment();
                default:
                    return new DevicesInstalledFragment();
            }
        }

        /**
         * Keeps the fragment the pager shows at each position, new or restored.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pages[position] = fragment;
            return fragment;
        }

        /**
         * The types and brands pages, where Back comes to, keep their views once made: they build
         * their lists once in onCreate and can't make their views again (the brands page would set
         * its layout manager on a second list). The later pages are detached as usual and make
         * their views again from the wizard's state when they come back.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (position < PAGE_SIGN_IN) {
                return;
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * The first page: the device types with their brands, filtered by the search, and above them
     * the brands whose devices answered on the Wi-Fi.
     */
    public static class TypesFragment extends Fragment {

        private static final String[] TYPES = {
                DeviceType.SMOKE_ALARM, DeviceType.HOME_ALARM, DeviceType.CAMERA, DeviceType.LIGHT,
                DeviceType.PLUG, DeviceType.THERMOSTAT, DeviceType.MUSIC_PLAYER, DeviceType.AIR_MONITOR,
                DeviceType.CONTROLLER, DeviceType.SWITCH, DeviceType.KETTLE, DeviceType.LOCK,
                DeviceType.MOTION_SENSOR, DeviceType.HUB, DeviceType.SPRINKLER, DeviceType.SPEAKER,
                DeviceType.FLOOD_SENSOR};
        private static final int[] BRAND_ARRAYS = {
                R.array.SmokeAlarm, R.array.HomeAlarm, R.array.Camera, R.array.Light,
                R.array.Plug, R.array.Thermostat, R.array.MusicPlayer, R.array.Airmonitor,
                R.array.Controller, R.array.Switch, R.array.Kettle, R.array.Lock,
                R.array.Sensor, R.array.Hub, R.array.Sprinkler, R.array.Speaker,
                R.array.Flood_sensor};

        private PagerInstallDeviceActivity activity;
        private final ArrayList<Brand> allTypes = new ArrayList<>();
        private DeviceToInstallAdapter typesAdapter;
        private final ArrayList<String> suggestions = new ArrayList<>();
        private SuggestedDevicesAdapter suggestionsAdapter;
        private RecyclerView suggestionsList;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity = (PagerInstallDeviceActivity) getActivity();
            for (int i = 0; i < TYPES.length; i++) {
                List<String> brands = new ArrayList<>(Arrays.asList(getResources().getStringArray(BRAND_ARRAYS[i])));
                if (!brands.isEmpty()) {
                    allTypes.add(new Brand(TYPES[i], DeviceType.getTranslatedNameType(activity, TYPES[i]), brands));
                }
            }
            Collections.sort(allTypes, new BrandsComparator());
            typesAdapter = new DeviceToInstallAdapter(activity, new ArrayList<>(allTypes));
            suggestionsAdapter = new SuggestedDevicesAdapter(activity, suggestions);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);

            suggestionsList = new RecyclerView(activity);
            suggestionsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            suggestionsList.setAdapter(suggestionsAdapter);
            suggestionsList.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
            root.addView(suggestionsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            RecyclerView typesList = new RecyclerView(activity);
            typesList.setLayoutManager(new LinearLayoutManager(activity));
            typesList.setAdapter(typesAdapter);
            root.addView(typesList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            return root;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            activity.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    filter(query);
                    return true;
                }
            });

            // brands whose devices answer on this Wi-Fi are suggested first
            if (Utils.userIsConnectedToWifi(activity)) {
                Map<String, String> searches = new LinkedHashMap<>();
                searches.put("urn:Belkin:device:**", "1");
                searches.put("urn:schemas-upnp-org:device:ZonePlayer:1", "1");
                searches.put("upnp:rootdevice", "1");
                // the list is handed over after this last search
                searches.put("wifi_bulb", "1");
                new DiscoverDevicesTask(activity, searches, 1500).execute();
            }
        }

        /**
         * Keeps the types whose name, type or one of whose brands contains the text, ignoring case.
         */
        private void filter(String query) {
            String text = query == null ? "" : query.trim().toLowerCase();
            ArrayList<Brand> shown = new ArrayList<>();
            for (Brand brandType : allTypes) {
                boolean matches = text.length() == 0
                        || brandType.getName().toLowerCase().contains(text)
                        || brandType.getType().toLowerCase().contains(text);
                if (!matches) {
                    for (String name : brandType.getBrands()) {
                        if (name.toLowerCase().contains(text)) {
                            matches = true;
                            break;
                        }
                    }
                }
                if (matches) {
                    shown.add(brandType);
                }
            }
            typesAdapter.swapItems(shown);
        }

        /**
         * Each brand app is suggested once.
         */
        void showSuggestions(List<String> packages) {
            suggestions.clear();
            if (packages != null) {
                for (String found : packages) {
                    if (!suggestions.contains(found)) {
                        suggestions.add(found);
                    }
                }
            }
            suggestionsAdapter.notifyDataSetChanged();
            if (suggestionsList != null) {
                suggestionsList.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    }
}
