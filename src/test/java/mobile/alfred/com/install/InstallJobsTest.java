/*
 * Robolectric tests that drive the device-install wizard, PagerInstallDeviceActivity, from a
 * signed-in session through its pager. The path runs from the type search and the brand card to
 * the account page, then through the screens the wizard opens for a result, and ends on the room
 * page. Results are checked in the Container, on the home screen's DevicesFragment, or in the
 * backend store's JSON. Robolectric only records intents for result, so each test starts those
 * screens itself with AppRun.start and feeds their results back through returnResult. Static
 * guards make the SSDP answers register only once per JVM. waitUntil polls while idling the main
 * looper, because linking, discovery and installing finish off the main thread.
 */
package mobile.alfred.com.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.settings.Accounts;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.BelkinWeMoService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.installation.GeenyAuthActivity;
import mobile.alfred.com.ui.installation.IKettleInstallationActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;
import standin.devices.BelkinWemo;
import standin.devices.SmarterKettle;
import standin.devices.SonosPlayer;
import unnamed.ChooseRoomNameFragment;
import unnamed.DevicesFragment;
import unnamed.DevicesInstalledFragment;
import unnamed.FurtherInstallationFragment;
import unnamed.SignInAccountFragment;
import unnamed.SmartDevice;

import static mobile.alfred.com.AppRun.all;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The add-device wizard and the install screens it opens, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InstallJobsTest {

    /** The home screen's add-device button opens the wizard (111); a LIFX light linked by OAuth is put in the kitchen and shows on the home screen, whose card opens its dashboard. */
    @Test
    public void linkedAccountDeviceAddedToRoomAppearsInHome() throws Exception {
        // Sign-in comes first in every test, so the screens started afterwards see a logged-in
        // user and the demo home.
        AppRun.signIn();
        Activity home = AppRun.follow(AppRun.launch(), 3000);
        AppRun.tapFab(home, R.id.action_device);
        // The shadow only records the request, so the wizard is started by hand below from the
        // recorded intent.
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // 111 is the request code the home screen uses for the wizard. The home's result is later
        // matched against this same intent.
        assertEquals(111, opened.requestCode);
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(opened.intent);

        ShadowActivity.IntentForResult auth = chooseBrand(wizard, "Light", R.array.Light, "Lifx");
        Activity signIn = AppRun.start(auth.intent);
        WebView web = (WebView) signIn.findViewById(R.id.auth_webview);
        // The WebView client is called directly with the redirect URL carrying a code parameter,
        // just as if the brand's page had redirected. No page is loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://com.example.app?code=brand-code-1");
        returnResult(wizard, auth, signIn);
        // Spinner position 1 is expected to be room-kitchen in the demo home, as the assertion
        // below checks.
        install(wizard, 1);

        // The wizard's result code and intent are delivered to the home by hand, so the home runs
        // its result handling and refreshes its device list.
        shadowOf(home).receiveResult(opened.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        idle();
        assertEquals("room-kitchen", shownInHome((AppCompatActivity) home, "Lifx Light").getRoomId());
        // The returned dashboard is not inspected; the test fails only if no card matches or if
        // starting the dashboard throws.
        openFromDevicesTab((AppCompatActivity) home, "Lifx Light");
    }

    /** After Flic is picked without its app and the user goes back, the Qmote picked next opens its sign-in instead of the Flic app's store page. */
    @Test
    public void brandPickedAfterFlicOpensItsSignIn() throws Exception {
        AppRun.signIn();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class));
        // The search query filters the types list. That list is the pager's second RecyclerView
        // (index 1), while index 0 holds the suggestions.
        wizard.searchView.setQuery("Controller", false);
        idle();
        clickRowWithText(all(wizard.getPager(), RecyclerView.class).get(1), "Controller");
        idle();
        AppRun.tap(brandCard(wizard, R.array.Controller, "Flic"));
        idle();
        // For this brand the account page's second button offers the app download instead of a
        // sign-in.
        assertEquals(wizard.getString(R.string.download_flic_app),
                ((TextView) page(wizard, SignInAccountFragment.class).findViewById(R.id.secondButton)).getText().toString());
        // Back returns to the brands page, where a different card can be picked.
        wizard.onBackPressed();
        idle();
        AppRun.tap(brandCard(wizard, R.array.Controller, "Qmote"));
        idle();
        // The second button must now start the picked brand's sign-in for a result, not open a
        // store page or finish the wizard.
        page(wizard, SignInAccountFragment.class).findViewById(R.id.secondButton).performClick();
        idle();
        assertFalse(wizard.isFinishing());
        assertEquals("Qmote", shadowOf(wizard).getNextStartedActivityForResult().intent.getStringExtra("brand"));
    }

    /** Geeny brands: the wizard's Geeny sign-in links a Geeny account (AddAccountTask) whose light is installed. */
    @Test
    public void geenyBrandSignInLinksAccountAndInstallsItsDevice() throws Exception {
        AppRun.signIn();
        Activity home = AppRun.follow(AppRun.launch(), 3000);
        AppRun.tapFab(home, R.id.action_device);
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(opened.intent);
        ShadowActivity.IntentForResult auth = chooseBrand(wizard, "Light", R.array.Light, "Develco");
        // The sign-in intent must target GeenyAuthActivity and not the generic brand sign-in
        // screen.
        assertEquals(GeenyAuthActivity.class.getName(), auth.intent.getComponent().getClassName());
        Activity signIn = AppRun.start(auth.intent);
        WebView web = (WebView) signIn.findViewById(R.id.auth_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://com.example.app?code=geeny-code-7");
        returnResult(wizard, auth, signIn);
        // Linking runs off the main thread, so the pager is polled until it reaches page 7 before
        // install() asserts that page.
        waitUntil(() -> wizard.getPager().getCurrentItem() == 7, 5000);
        install(wizard, 1);
        shadowOf(home).receiveResult(opened.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        idle();
        assertEquals("room-kitchen", shownInHome((AppCompatActivity) home, "Geeny Light").getRoomId());
    }

    /**
     * Undo: the lights dashboard's "add Philips account" for a Philips bulb reached through Wink
     * opens the wizard at the Philips account; once the bulb comes from the Philips account the old
     * Wink device is removed (RemoveDeviceTask) from the home.
     */
    @Test
    public void replacingWinkBulbRemovesTheOldDevice() throws Exception {
        // A device record linked to the kitchen is built by hand so the home already holds the old
        // device before the wizard opens.
        JsonObject wink = new JsonObject();
        wink.addProperty("id", "dev-wink-bulb");
        wink.addProperty("name", "Wink bulb");
        wink.addProperty("type", "Light");
        wink.addProperty("brand", "Wink");
        wink.addProperty("product", "WinkLight");
        wink.addProperty("device_manufacturer", "Philips");
        wink.addProperty("home_id", "home-demo");
        wink.addProperty("room_id", "room-kitchen");
        // The store is locked while its JSON is changed, matching the other store edits in these
        // tests.
        synchronized (AppRun.backend().getStore()) {
            storeRoom("room-kitchen").getAsJsonArray("devices").add(wink);
        }
        Container container = AppRun.signIn();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class)
                        .putExtra("goToFragment", "Philips").putExtra("deviceId", "dev-wink-bulb"));
        // Page 2 is the account page (SignInAccountFragment).
        assertEquals(2, wizard.getPager().getCurrentItem());
        page(wizard, SignInAccountFragment.class).findViewById(R.id.secondButton).performClick();
        idle();
        ShadowActivity.IntentForResult auth = shadowOf(wizard).getNextStartedActivityForResult();
        Activity signIn = AppRun.start(auth.intent);
        WebView web = (WebView) signIn.findViewById(R.id.auth_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://com.example.app?code=philips-code");
        returnResult(wizard, auth, signIn);
        // Removing the old device happens after linking, so the test polls the store until that id
        // is gone.
        waitUntil(() -> AppRun.backend().getStore().device("dev-wink-bulb") == null, 5000);
        install(wizard, 1);

        // The Container returned by signIn must no longer list the replaced device's id.
        for (SmartDevice d : container.getDevices()) assertNotEquals("dev-wink-bulb", d.getId());
    }

    /**
     * On the Wi-Fi: the wizard's SSDP search finds a WeMo plug and suggests WeMo; the plug is
     * searched for, paired for remote access (its credentials become the home's Belkin account),
     * and the account's plug is put in the living room.
     */
    @Test
    public void discoveredWemoPlugPairedAndInstalled() throws Exception {
        Container container = AppRun.signIn();
        // The phone is reported as joined to a named Wi-Fi network, so the wizard's SSDP search
        // can run.
        AppRun.wifi("HomeNet");
        wemoPlug();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class));
        // Index 0 is the suggestions list that SSDP discovery fills. It starts empty and is polled
        // for up to 10 s.
        RecyclerView suggestions = all(wizard.getPager(), RecyclerView.class).get(0);
        waitUntil(() -> suggestions.getAdapter().getItemCount() > 0, 10000);
        idle();
        AppRun.tap(suggestions.getChildAt(0).findViewById(R.id.allLayout));
        // The dialog opened by the suggestion lets the user pick the device kind; the plug option
        // is chosen here.
        ShadowDialog.getLatestDialog().findViewById(R.id.plug).performClick();
        idle();
        page(wizard, SignInAccountFragment.class).findViewById(R.id.secondButton).performClick();
        // Searching for and pairing the plug can take up to 15 s before the room page (page 7)
        // appears.
        waitUntil(() -> wizard.getPager().getCurrentItem() == 7, 15000);
        // Spinner position 0 is expected to be room-living, as asserted below.
        install(wizard, 0);

        SmartDevice plug = null;
        for (SmartDevice d : container.getDevices()) if ("Belkin Plug".equals(d.getName())) plug = d;
        assertEquals("room-living", plug.getRoomId());
        String token = null;
        // The home's accounts are scanned for the Belkin brand. If more than one matches, the last
        // token wins.
        for (JsonElement a : storeHome().getAsJsonArray("accounts")) {
            if ("Belkin".equals(a.getAsJsonObject().get("brand").getAsString())) token = a.getAsJsonObject().get("token").getAsString();
        }
        assertTrue("the plug's remote-access key is the account's token", token.startsWith("standin-smart-key-"));
    }

    /** Error: the brand's sign-in page redirects with a refusal: no account is linked and the wizard stays on the account page. */
    @Test
    public void refusedBrandSignInLinksNoAccount() throws Exception {
        AppRun.signIn();
        // The count is taken before sign-in, so a wrongly linked account would show as a larger
        // array size.
        int accounts = storeHome().getAsJsonArray("accounts").size();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class));
        ShadowActivity.IntentForResult auth = chooseBrand(wizard, "Switch", R.array.Switch, "Iotty");
        Activity signIn = AppRun.start(auth.intent);
        WebView web = (WebView) signIn.findViewById(R.id.auth_webview);
        // A redirect carrying error=access_denied instead of a code stands for the user refusing
        // access.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://com.example.app?error=access_denied");
        returnResult(wizard, auth, signIn);
        // The sign-in screen must finish with RESULT_CANCELED, and the wizard must stay on page 2
        // with no new account.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        assertEquals(2, wizard.getPager().getCurrentItem());
        assertFalse(wizard.isFinishing());
        assertEquals(accounts, storeHome().getAsJsonArray("accounts").size());

        // how to make an account (page 3), then the phone's Back to the account page and to the brands, whose card still picks the brand
        AppRun.tap(page(wizard, SignInAccountFragment.class).findViewById(R.id.firstButton));
        // Page 3 is only reached from the first button. Back from it must land on page 2, and Back
        // again on the brands page (1).
        assertEquals(3, wizard.getPager().getCurrentItem());
        wizard.onBackPressed();
        idle();
        assertEquals(2, wizard.getPager().getCurrentItem());
        wizard.onBackPressed();
        idle();
        assertEquals(1, wizard.getPager().getCurrentItem());
        // The brand card must still work after the back navigation and lead to page 2 again.
        AppRun.tap(brandCard(wizard, R.array.Switch, "Iotty"));
        idle();
        assertEquals(2, wizard.getPager().getCurrentItem());
    }

    /** A Wifiplug plug linked with e-mail and password comes back to the wizard and is installed in the room the wizard was opened for. */
    @Test
    public void credentialsAccountDeviceInstalledInPreselectedRoom() throws Exception {
        Container container = AppRun.signIn();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class).putExtra("roomSelected", "room-bedroom"));
        ShadowActivity.IntentForResult login = chooseBrand(wizard, "Plug", R.array.Plug, "Wifiplug");
        Activity credentials = AppRun.start(login.intent);
        ((EditText) credentials.findViewById(R.id.email)).setText("me@wifiplug.example");
        ((EditText) credentials.findViewById(R.id.password)).setText("secret");
        // Logging in with e-mail and password finishes the credentials screen, whose result is
        // then handed to the wizard.
        credentials.findViewById(R.id.login_button).performClick();
        returnResult(wizard, login, credentials);
        install(wizard, -1);

        // Once installed, the wizard finishes with RESULT_OK for whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        SmartDevice plug = null;
        for (SmartDevice d : container.getDevices()) if ("Wifiplug Plug".equals(d.getName())) plug = d;
        assertEquals("room-bedroom", plug.getRoomId());
    }

    /** A Sonos player found on the Wi-Fi by SSDP is chosen on the players screen; named as the home's Sonos it is refused, renamed it is put in the kitchen. */
    @Test
    public void discoveredSonosPlayerAddedToRoom() throws Exception {
        Container container = AppRun.signIn();
        // lan() registers the Sonos player's SSDP answer once per JVM, so the players screen finds
        // it.
        lan();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class));
        // For this brand the account button starts nothing for a result, so chooseBrand returns
        // null and the wizard moves to page 5.
        assertNull(chooseBrand(wizard, "Music Player", R.array.MusicPlayer, "Sonos"));
        assertEquals(5, wizard.getPager().getCurrentItem());
        page(wizard, FurtherInstallationFragment.class).findViewById(R.id.secondButton).performClick();
        // The further-installation page's second button starts the players screen, which is
        // recorded and started by hand.
        ShadowActivity.IntentForResult discover = shadowOf(wizard).getNextStartedActivityForResult();
        Activity players = AppRun.start(discover.intent);
        ListView list = (ListView) players.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() > 0, 5000);
        // The first discovered player is picked; no row view is passed, since only the position
        // matters here.
        list.performItemClick(null, 0, 0);
        returnResult(wizard, discover, players);
        View roomPage = page(wizard, ChooseRoomNameFragment.class);
        // The room page pre-fills the name with the player's own name.
        assertEquals("Sonos One", ((EditText) roomPage.findViewById(R.id.nameRoomEditText)).getText().toString());
        roomPage.findViewById(R.id.installDeviceBtn).performClick();
        // The first install attempt clashes with an existing device name. It opens the
        // device_name_exists dialog and stays on page 7, so install() can still run after the
        // rename.
        assertEquals("the home's Sonos has this name", wizard.getString(R.string.device_name_exists),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ((EditText) roomPage.findViewById(R.id.nameRoomEditText)).setText("Kitchen Sonos");
        install(wizard, 1);

        SmartDevice sonos = null;
        for (SmartDevice d : container.getDevices()) if ("Kitchen Sonos".equals(d.getName())) sonos = d;
        assertEquals("room-kitchen", sonos.getRoomId());
        // The installed device keeps the player's UID as its proprietary id.
        assertEquals(SonosPlayer.DEFAULT_UID, sonos.getProprietaryId());
    }

    /**
     * The iKettle is installed from the wizard: the phone joins the kettle's access point, the
     * home Wi-Fi and its password are sent to the kettle's set-up shell, the kettle is then found on
     * the home network and put in the kitchen.
     */
    @Test
    public void kettleJoinedToHomeWifiFoundAndInstalled() throws Exception {
        Container container = AppRun.signIn();
        SmarterKettle kettle = AppRun.kettle();
        AppRun.wifi("HomeNet");
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class));
        // As with the players screen, this brand goes through the further-installation page
        // instead of a sign-in.
        assertNull(chooseBrand(wizard, "Kettle", R.array.Kettle, "Smarter"));
        page(wizard, FurtherInstallationFragment.class).findViewById(R.id.secondButton).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(wizard).getNextStartedActivityForResult();
        Activity chooser = AppRun.start(choose.intent);
        clickText(chooser, chooser.getString(R.string.install));
        ShadowActivity.IntentForResult installIntent = shadowOf(chooser).getNextStartedActivityForResult();

        // The scan results hold only an access point named iKettle, so the install screen finds
        // exactly one kettle network.
        android.net.wifi.ScanResult ap = new android.net.wifi.ScanResult();
        ap.SSID = "iKettle";
        shadowOf(wifiManager()).setScanResults(Arrays.asList(ap));
        Activity install = AppRun.start(installIntent.intent);
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The phone is switched to the kettle's network as if it had joined the access point.
        AppRun.wifi("iKettle");
        // Advancing the main looper's clock by 2 s runs the delayed steps that follow joining,
        // which ends with the password dialog.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.app.Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.view5)).setText("home-secret");
        password.findViewById(R.id.ok).performClick();
        // Sending the Wi-Fi details runs in the background. When it ends, the install screen
        // starts discovery for a result, which is polled for here.
        waitUntil(() -> shadowOf(install).peekNextStartedActivityForResult() != null, 5000);
        assertEquals("home-secret", kettle.getWifiKey());
        assertEquals("HomeNet", kettle.getWifiSsid());

        // The phone rejoins the home network before discovery, since the kettle is then looked for
        // there.
        AppRun.wifi("HomeNet");
        ShadowActivity.IntentForResult discoverIntent = shadowOf(install).getNextStartedActivityForResult();
        Activity discovery = AppRun.start(discoverIntent.intent);
        clickText(discovery, discovery.getString(R.string.start_discovery));
        // Advancing by 10 s lets the discovery screen's timed search complete and finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // Results are returned innermost first (discovery, install, chooser, wizard), each to the
        // screen that started it.
        returnResult(install, discoverIntent, discovery);
        returnResult(chooser, installIntent, install);
        returnResult(wizard, choose, chooser);
        ((EditText) page(wizard, ChooseRoomNameFragment.class).findViewById(R.id.nameRoomEditText)).setText("Kitchen iKettle");
        install(wizard, 1);

        SmartDevice found = null;
        for (SmartDevice d : container.getDevices()) if ("Kitchen iKettle".equals(d.getName())) found = d;
        // The kettle is found on the loopback address, where the local kettle object runs.
        assertEquals("127.0.0.1", found.getIp());
        assertEquals("room-kitchen", found.getRoomId());
    }

    /** Error: no kettle access point is in range: the app asks to reset the kettle and sets nothing up. */
    @Test
    public void noKettleAccessPointAsksForReset() throws Exception {
        AppRun.signIn();
        AppRun.wifi("HomeNet");
        // Only a network with another name is in range, so no kettle access point matches.
        android.net.wifi.ScanResult other = new android.net.wifi.ScanResult();
        other.SSID = "Neighbours";
        shadowOf(wifiManager()).setScanResults(Arrays.asList(other));
        Activity install = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), IKettleInstallationActivity.class));
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(install.getString(R.string.reset_ikettle),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // Nothing may be added to the Wi-Fi configuration when no kettle network was found.
        assertTrue(wifiManager().getConfiguredNetworks().isEmpty());
    }

    /** Error: the phone is on no Wi-Fi: confirming sends the user to the Wi-Fi picker and sets nothing up (the set-up needs the home network's name). */
    @Test
    public void noHomeWifiOpensWifiPicker() throws Exception {
        AppRun.signIn();
        // No AppRun.wifi call is made, so the phone reports no connected network.
        Activity install = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), IKettleInstallationActivity.class));
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The Android Wi-Fi picker is opened by its action string, and the install screen
        // finishes.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(install).getNextStartedActivity().getAction());
        assertTrue(install.isFinishing());
    }

    /** Kettle chosen from the list: the access point tapped is joined under its own name, capitals kept. */
    @Test
    public void tappedKettleNetworkJoinedByItsName() throws Exception {
        AppRun.signIn();
        AppRun.wifi("HomeNet");
        android.net.wifi.ScanResult ap = new android.net.wifi.ScanResult();
        // The access point name has capitals, a space and a dot, to check that it is joined
        // unchanged.
        ap.SSID = "iKettle 2.0";
        shadowOf(wifiManager()).setScanResults(Arrays.asList(ap));
        Activity install = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), IKettleInstallationActivity.class));
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        ListView list = (ListView) install.findViewById(R.id.list);
        // populateItems lays out the ListView's rows so that getChildAt(0) returns the first row.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // WifiConfiguration stores a text SSID wrapped in double quotes, so the expected value
        // carries the quotes.
        assertEquals("\"iKettle 2.0\"", wifiManager().getConfiguredNetworks().get(0).SSID);
    }

    /** An IP camera is entered with its remote and local addresses on the camera screens and installed in the garage. */
    @Test
    public void ipCameraAddressesEnteredAndInstalled() throws Exception {
        Container container = AppRun.signIn();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class));
        ShadowActivity.IntentForResult cameraScreens = chooseBrand(wizard, "Camera", R.array.Camera, "IPCamera");
        Activity cameras = AppRun.start(cameraScreens.intent);
        // The root view gives access to the address fields laid out around the install button on
        // the camera screen.
        View address = cameras.findViewById(R.id.installCameraBtn).getRootView();
        ((EditText) address.findViewById(R.id.remoteBox)).setText("192.0.2.10:8080/video");
        address.findViewById(R.id.installCameraBtn).performClick();
        assertFalse("an address without its scheme is refused", cameras.isFinishing());
        ((EditText) address.findViewById(R.id.remoteBox)).setText("http://cam.example:8080/video");
        ((EditText) address.findViewById(R.id.localBox)).setText("http://127.0.0.1:8080/video");
        address.findViewById(R.id.installCameraBtn).performClick();
        returnResult(wizard, cameraScreens, cameras);
        ((EditText) page(wizard, ChooseRoomNameFragment.class).findViewById(R.id.nameRoomEditText)).setText("Garage camera");
        // Spinner position 5 is expected to be room-garage, as asserted below.
        install(wizard, 5);

        SmartDevice camera = null;
        for (SmartDevice d : container.getDevices()) if ("Garage camera".equals(d.getName())) camera = d;
        assertEquals("room-garage", camera.getRoomId());
        assertEquals("http://cam.example:8080/video", camera.getUrl());
        // The remote address becomes the device URL and the local address its app URL.
        assertEquals("http://127.0.0.1:8080/video", camera.getAppUrl());
    }

    /** With credentials: a Motorola camera's user, password, address and port become its RTSP stream address. */
    @Test
    public void motorolaCameraCredentialsBuildItsStream() throws Exception {
        Container container = AppRun.signIn();
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class));
        ShadowActivity.IntentForResult cameraScreens = chooseBrand(wizard, "Camera", R.array.Camera, "Motorola");
        Activity cameras = AppRun.start(cameraScreens.intent);
        View form = cameras.findViewById(R.id.installCameraBtn).getRootView();
        ((EditText) form.findViewById(R.id.username)).setText("admin");
        ((EditText) form.findViewById(R.id.password)).setText("pw");
        ((EditText) form.findViewById(R.id.url)).setText("cam.example");
        ((EditText) form.findViewById(R.id.port)).setText("554");
        form.findViewById(R.id.installCameraBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        returnResult(wizard, cameraScreens, cameras);
        ((EditText) page(wizard, ChooseRoomNameFragment.class).findViewById(R.id.nameRoomEditText)).setText("Nursery camera");
        install(wizard, 2);

        SmartDevice camera = null;
        for (SmartDevice d : container.getDevices()) if ("Nursery camera".equals(d.getName())) camera = d;
        assertEquals("MotorolaFocus", camera.getProduct());
        assertEquals("rtsp://admin:pw@cam.example:554/blinkhd", camera.getUrl());
    }

    /**
     * A WeMo motion sensor installed through the wizard (Motion Sensor, Belkin) keeps its UDN;
     * the app's start then launches BelkinWeMoService, and when the sensor senses motion the service
     * logs it in the home's time zone, runs the sensor's trick and notifies.
     */
    @Test
    public void belkinMotionServiceRunsTrickOnMotion() throws Exception {
        // The sensor's SSDP answer must be registered before the wizard searches for Belkin
        // devices.
        lan();
        Container container = AppRun.signIn();
        AppRun.wifi("HomeNet");
        PagerInstallDeviceActivity wizard = (PagerInstallDeviceActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), PagerInstallDeviceActivity.class));
        chooseBrand(wizard, "Motion Sensor", R.array.Sensor, "Belkin");
        waitUntil(() -> wizard.getPager().getCurrentItem() == 7, 15000);
        install(wizard, 0);
        SmartDevice sensor = null;
        // The installed sensor is found by product. The id is copied into a final local so the
        // lambdas below can use it.
        for (SmartDevice d : container.getDevices()) if ("BelkinMotionSensor".equals(d.getProduct())) sensor = d;
        final String id = sensor.getId();
        synchronized (AppRun.backend().getStore()) {
            // The sensor gets a trick to run and notifications switched on, written into the store
            // under its lock.
            AppRun.backend().getStore().device(id).addProperty("first_action", "trick-goodnight");
            AppRun.backend().getStore().device(id).addProperty("notification", true);
        }
        org.robolectric.android.controller.ServiceController<BelkinWeMoService> service = null;
        try {
            AppRun.signIn();
            // The start time is taken before the relaunch, so event() counts only events logged
            // after it.
            long start = System.currentTimeMillis();
            AppRun.follow(AppRun.launch(), 3000);
            Intent started;
            // Services started at launch are taken one by one until the recorded start of
            // BelkinWeMoService is found.
            do {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (started.getComponent() == null || !started.getComponent().getClassName().equals(BelkinWeMoService.class.getName()));
            // The service is built from that recorded intent and started with flags 0 and start id
            // 1, as the system would do.
            service = Robolectric.buildService(BelkinWeMoService.class, started).create().startCommand(0, 1);
            AppRun.wemoSensor().sense(true);
            android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // The test passes only once a notification exists and the store has both the trick's
            // rule event and the sensor's device event after start.
            waitUntil(() -> shadowOf(notifications).size() > 0 && event("rule_id", "trick-goodnight", start) && event("device_id", id, start), 10000);
            for (JsonObject e : AppRun.backend().getStore().events()) {
                if (e.has("device_id") && id.equals(e.get("device_id").getAsString())) assertEquals("Europe/Rome", e.get("timezone").getAsString());
            }
        } finally {
            // The sensor's state, the service and the linked account are reset whatever the
            // outcome, so later tests in the same JVM start clean.
            AppRun.wemoSensor().sense(false);
            if (service != null) {
                service.destroy();
            }
            Controllers.getGideonController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication()))
                    .accountRemove("user-demo", sensor.getAccountId()).execute();
        }
    }

    /** Rule: started for a home without a Belkin motion sensor, the service stops itself. */
    @Test
    public void serviceStopsWithoutBelkinSensor() throws Exception {
        AppRun.signIn();
        // The service is built without an intent, for a home with no Belkin motion sensor
        // installed.
        BelkinWeMoService service = Robolectric.buildService(BelkinWeMoService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // ---------------------------------------------------------------- the stand-ins

    private static boolean sonos;

    /** A Sonos player and a WeMo motion sensor answering SSDP searches on this machine, as the app's LAN settings point at them. */
    static synchronized void lan() {
        // A static flag shared by every test in the JVM makes the player start and its SSDP answer
        // register only once. AppRun.wemoSensor() is called on every call.
        if (!sonos) {
            sonos = true;
            AppRun.ssdp().add(SonosPlayer.start(0).ssdpAnswer());
        }
        AppRun.wemoSensor();
    }

    /**
     * Null until wemoPlug() first runs; afterwards the same plug serves every later test.
     */
    private static BelkinWemo wemoPlug;

    /**
     * Synchronized with lan() on the class, so concurrent callers cannot register a second answer.
     */
    static synchronized void wemoPlug() {
        if (wemoPlug == null) {
            wemoPlug = BelkinWemo.start(0);
            AppRun.ssdp().add(wemoPlug.ssdpAnswer());
        }
        AppRun.ssdp();
    }

    /**
     * Returns true if any store event has the key with that string value and a timestamp of at
     * least since; events without a timestamp never match. For example, since=1000 and an event at
     * 999 gives false.
     */
    static boolean event(String key, String value, long since) {
        for (JsonObject e : AppRun.backend().getStore().events()) {
            if (e.has(key) && value.equals(e.get(key).getAsString()) && e.has("timestamp") && e.get("timestamp").getAsLong() >= since) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search of the demo home's rooms by id. An unknown id throws AssertionError carrying
     * the id, so the test fails at once.
     */
    static JsonObject storeRoom(String id) {
        for (JsonElement room : storeHome().getAsJsonArray("rooms")) {
            if (id.equals(room.getAsJsonObject().get("id").getAsString())) {
                return room.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Fixed to the demo user and home ids that signIn sets up. It throws if the home is absent.
     */
    static JsonObject storeHome() {
        for (JsonObject home : AppRun.backend().getStore().homesOf("user-demo")) {
            if ("home-demo".equals(home.get("id").getAsString())) {
                return home;
            }
        }
        throw new AssertionError("home-demo");
    }

    // ---------------------------------------------------------------- driving the wizard

    /** Searches the type, taps it, taps the brand's card and the account page's button; returns the screen the wizard opens. */
    static ShadowActivity.IntentForResult chooseBrand(PagerInstallDeviceActivity wizard, String type, int brandsArray, String brand) {
        // Each step idles the main looper, because filtering, page changes and the account button
        // all post to it.
        wizard.searchView.setQuery(type, false);
        idle();
        clickRowWithText(all(wizard.getPager(), RecyclerView.class).get(1), type);
        idle();
        AppRun.tap(brandCard(wizard, brandsArray, brand));
        idle();
        // The card tap must set the wizard's brand field before the account button is pressed.
        assertEquals(brand, wizard.brand);
        page(wizard, SignInAccountFragment.class).findViewById(R.id.secondButton).performClick();
        idle();
        // Returns null when the account button started nothing for a result, as with brands that
        // go to the further-installation page.
        return shadowOf(wizard).getNextStartedActivityForResult();
    }

    /** The card of the brand on the brands page. */
    static View brandCard(PagerInstallDeviceActivity wizard, int brandsArray, String brand) {
        // The card's adapter position is taken as the brand's index in the resource array. The row
        // must be laid out, or findViewHolderForAdapterPosition returns null.
        int position = Arrays.asList(wizard.getResources().getStringArray(brandsArray)).indexOf(brand);
        return ((RecyclerView) wizard.findViewById(R.id.filterDeviceListView)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.allLayout);
    }

    /** The view of the wizard page of that class. */
    static View page(PagerInstallDeviceActivity wizard, Class<? extends Fragment> type) {
        // The first attached fragment of the class wins; its view is returned, not the fragment.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Waits for the install screen to finish and hands its result to the wizard. */
    static void returnResult(Activity wizard, ShadowActivity.IntentForResult opened, Activity screen) throws InterruptedException {
        // The screen has up to 5 s to finish before its result code and intent are read from its
        // shadow.
        waitUntil(screen::isFinishing, 5000);
        shadowOf(wizard).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling runs what the receiving activity posts while handling the result.
        idle();
    }

    /** On the one-device page: picks the room (unless preselected), installs, and closes the results page. */
    static void install(PagerInstallDeviceActivity wizard, int room) throws InterruptedException {
        // The room page is page 7, and the installed-devices page is page 8, which appears once
        // installing succeeds.
        assertEquals(7, wizard.getPager().getCurrentItem());
        View page = page(wizard, ChooseRoomNameFragment.class);
        // A negative room leaves the spinner as the wizard set it, for example from roomSelected.
        if (room >= 0) {
            ((Spinner) page.findViewById(R.id.chooseRoomSpinner)).setSelection(room);
            idle();
        }
        page.findViewById(R.id.installDeviceBtn).performClick();
        waitUntil(() -> wizard.getPager().getCurrentItem() == 8, 5000);
        page(wizard, DevicesInstalledFragment.class).findViewById(R.id.done).performClick();
        assertTrue(wizard.isFinishing());
    }

    /**
     * Only DevicesFragment instances are searched. The first device with an equal name is
     * returned, or AssertionError is thrown.
     */
    static SmartDevice shownInHome(AppCompatActivity home, String name) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DevicesFragment) {
                for (SmartDevice d : ((DevicesFragment) f).devices) {
                    if (name.equals(d.getName())) {
                        return d;
                    }
                }
            }
        }
        throw new AssertionError(name + " not on the home screen");
    }

    /** Taps the device's card on the home's Devices tab, as a finger does, and opens the dashboard it starts (throwing if it throws). */
    static Activity openFromDevicesTab(AppCompatActivity home, String name) throws Exception {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Fragments of other kinds give a null list and are skipped by the loop condition.
            RecyclerView list = f instanceof DevicesFragment ? (RecyclerView) f.getView().findViewById(R.id.cardList) : null;
            for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
                // Scrolling to each position lays its card out, since the RecyclerView holds child
                // views only for visible rows.
                list.scrollToPosition(i);
                idle();
                for (int c = 0; c < list.getChildCount(); c++) {
                    for (TextView t : all(list.getChildAt(c), TextView.class)) {
                        if (name.contentEquals(t.getText())) {
                            AppRun.tap(list.getChildAt(c).findViewById(R.id.deviceImage));
                            // The dashboard started by the tap is recorded by the shadow, so it is
                            // started by hand and returned.
                            return AppRun.start(shadowOf(home).getNextStartedActivity());
                        }
                    }
                }
            }
        }
        throw new AssertionError(name + " has no card on the Devices tab");
    }

    static android.net.wifi.WifiManager wifiManager() {
        return (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
    }

    /** Clicks the button showing the text (the XML onClick buttons of the install screens). */
    static void clickText(Activity activity, String text) {
        // Delegates to Accounts.clickText, then idles so the click's posted work runs.
        Accounts.clickText(activity, text);
        idle();
    }

    /** Taps the card (allLayout) of the list row showing the text. */
    static void clickRowWithText(RecyclerView list, String text) {
        // Only rows currently laid out are scanned; text in a row scrolled off screen is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView t : all(list.getChildAt(i), TextView.class)) {
                if (text.contentEquals(t.getText())) {
                    AppRun.tap(list.getChildAt(i).findViewById(R.id.allLayout));
                    return;
                }
            }
        }
        fail("no row " + text);
    }

    /**
     * Polls every 20 ms until the deadline and idles the main looper each round, so callbacks
     * posted from background threads run. The final assertion checks once more, so a condition
     * that turns true at the deadline still passes.
     */
    static void waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs only the tasks due now on the main looper; delayed ones need idleFor, as the kettle
     * test does.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
