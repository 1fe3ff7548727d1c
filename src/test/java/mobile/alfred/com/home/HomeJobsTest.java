package mobile.alfred.com.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperAdapter;
import mobile.alfred.com.alfredmobile.util.sortingrecyclerview.ItemTouchHelperViewHolder;
import mobile.alfred.com.ui.InsideSmartManagementActivity;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.SmartManagementActivity;
import mobile.alfred.com.ui.login.LoginActivity;
import mobile.alfred.com.ui.rooms.CreateNewRoomActivity;
import mobile.alfred.com.ui.rooms.RoomActivityCard;
import mobile.alfred.com.ui.timeline.TimelineActivity;
import unnamed.DeviceGroup;
import unnamed.DevicesFragment;
import unnamed.GroupsFragment;
import unnamed.RoomsFragment;
import unnamed.RuleBundle;
import unnamed.SmartDevice;
import unnamed.User;
import unnamed.TricksFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its side menu, rooms, groups, device cards and smart management. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * From the start the four tabs show the seeded home and the news banner shows once (the version seen is saved
     * with UpdateUserPrefsTask); a reorder survives the rebuild the updateListTricks broadcast makes; the FAB menu
     * opens the add screens.
     */
    @Test
    public void homeTabsShowTheHomeAndTheFabOpensAddScreens() throws Exception {
        AppRun.backend();
        Controllers.getGideonController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication())).userUpdatePreferences("user-demo",
                "{\"value_temperature\":\"c\",\"is_subscribed\":\"true\",\"last_app_version_seen_android\":210}").execute();
        AppRun.signIn();
        PagerHomeTabActivity home = (PagerHomeTabActivity) AppRun.follow(AppRun.launch(), 3000);
        JsonObject seeded = seededHome();
        assertEquals(count(seeded, "rooms", "devices"), list(home, DevicesFragment.class).getAdapter().getItemCount());
        assertEquals(seeded.getAsJsonArray("rooms").size(), list(home, RoomsFragment.class).getAdapter().getItemCount());
        assertTrue(list(home, GroupsFragment.class).getAdapter().getItemCount() > 0);
        assertEquals(seeded.getAsJsonArray("tricks").size(), list(home, TricksFragment.class).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.news).getVisibility());
        assertTrue(user().get("preferences").getAsString().contains("\"last_app_version_seen_android\":216"));

        // drag the second device card before the first, drop it, then let the tricks broadcast rebuild the pager
        RecyclerView devices = list(home, DevicesFragment.class);
        String second = text(item(devices, 1), R.id.nameGroup);
        ((ItemTouchHelperAdapter) devices.getAdapter()).onItemMove(1, 0);
        ((ItemTouchHelperViewHolder) devices.findViewHolderForAdapterPosition(0)).onItemClear();
        home.sendBroadcast(new Intent("updateListTricks"));
        idle();
        assertEquals(second, text(item(list(home, DevicesFragment.class), 0), R.id.nameGroup));

        AppRun.tapFab(home, R.id.action_room);
        assertEquals("mobile.alfred.com.ui.rooms.CreateNewRoomActivity", next(home).getComponent().getClassName());
        AppRun.tapFab(home, R.id.action_device);
        assertEquals("mobile.alfred.com.ui.installation.PagerInstallDeviceActivity", next(home).getComponent().getClassName());
        AppRun.tapFab(home, R.id.action_scenario);
        assertEquals("mobile.alfred.com.ui.tricks.TricksTemplateActivity", next(home).getComponent().getClassName());
        AppRun.tap(home.findViewById(R.id.screen_overlay));
        assertFalse("a tap on the overlay leaves the FAB menu open", ((FloatingActionsMenu) home.findViewById(R.id.multiple_actions)).isExpanded());
    }

    /** The side menu shows the user, opens every screen it lists, and its location warning asks for the permission and starts GideonService. */
    @Test
    public void sideMenuShowsTheUserAndOpensEveryScreenItLists() throws Exception {
        PagerHomeTabActivity home = home();
        home.getResideMenu().openMenu(0);
        View menu = home.getResideMenu().getLeftMenuView();
        assertEquals(user().get("firstName").getAsString(), text(menu, R.id.helloTextView));
        assertEquals(home.getString(R.string.admin), text(menu, R.id.role));
        assertEquals(home.getString(R.string.at_home_state_user), text(menu, R.id.statusView));

        String[][] items = {{"consumption_menu", "consumptions.ConsumptionActivity"}, {"timeline_menu", "timeline.TimelineActivity"},
                {"share_the_keys_menu", "settings.ShareTheKeysActivity"}, {"try_geeny_menu", "intro.GeenyWelcomeActivity"},
                {"shop", "shop.WelcomeShopActivity"}, {"settings_menu", "settings.SettingsActivity"}};
        assertEquals(items.length + 2, home.drawerAdapter.getCount()); // with home and the location warning
        for (String[] item : items) {
            clickMenu(home, home.getString(R.string.class.getField(item[0]).getInt(null)));
            Intent opened = next(home);
            assertEquals("mobile.alfred.com.ui." + item[1], opened.getComponent().getClassName());
            assertTrue(item != items[0] || !AppRun.start(opened).isFinishing());
        }
        find(menu, home.getString(R.string.choose_home)).performClick();
        assertEquals("mobile.alfred.com.ui.login.ChooseHomeActivity", next(home).getComponent().getClassName());
        menu.findViewById(R.id.noAddressIcon).performClick();
        assertEquals("mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity", next(home).getComponent().getClassName());

        clickMenu(home, home.getString(R.string.warning_click_to_see));
        ShadowDialog.getLatestDialog().findViewById(R.id.updateAccount).performClick();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        home.onRequestPermissionsResult(200, asked, new int[]{0, 0});
        assertEquals("mobile.alfred.com.alfredmobile.service.GideonService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(home.drawerAdapter.getPosition(home.getString(R.string.warning_click_to_see)) < 0);
    }

    /**
     * A tap on a card opens its type's dashboard with the C4 extras; in a room a long press turns a plug on
     * through CommandSender; the card's menu renames it, moves it to another room and removes it.
     */
    @Test
    public void deviceCardOpensItsDashboardSendsOnAndIsRenamedMovedRemoved() throws Exception {
        String plug = "Test plug " + System.nanoTime();
        String id = newDevice("Plug", plug, "room-kitchen");
        PagerHomeTabActivity home = home();
        cardOf(list(home, DevicesFragment.class), "TV plug").findViewById(R.id.deviceImage).performClick();
        Intent dashboard = next(home);
        assertEquals("mobile.alfred.com.ui.dashboard.DashboardPlugActivity", dashboard.getComponent().getClassName());
        assertEquals("dev-plug", dashboard.getStringExtra("device_id"));
        assertEquals("TV plug", dashboard.getStringExtra("device_custom_name"));
        assertEquals("room-living", dashboard.getStringExtra("device_room_id"));
        assertNotNull(dashboard.getStringExtra("device_name"));

        Activity kitchen = AppRun.start(new Intent(home, RoomActivityCard.class).putExtra("room_id", "room-kitchen").putExtra("room_name", "Kitchen"));
        cardOf((RecyclerView) kitchen.findViewById(R.id.cardList), plug).findViewById(R.id.deviceImage).performLongClick();
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.firstLayout));
        waitFor(() -> device(id).getAsJsonObject("status").get("isOn").getAsBoolean());

        cardMenu(home, plug, home.getString(R.string.change_name));
        String name = plug + " renamed";
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.changeName)).setText(name);
        positive();
        settle();
        assertEquals(name, device(id).get("name").getAsString());
        cardMenu(home, name, home.getString(R.string.change_room));
        Spinner rooms = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        rooms.setSelection(positionOf(rooms, "Bedroom"));
        positive();
        settle();
        assertEquals("room-bedroom", device(id).get("room_id").getAsString());
        assertNotNull(cardOf((RecyclerView) AppRun.start(new Intent(home, RoomActivityCard.class).putExtra("room_id", "room-bedroom")).findViewById(R.id.cardList), name));

        cardMenu(home, name, home.getString(R.string.delete));
        positive();
        settle();
        assertNull(device(id));
        assertNull(cardOf(list(home, DevicesFragment.class), name));
    }

    /** The FAB's "room" creates a room of a chosen type and name, which offers to install a device there; "done" returns home, whose rooms tab shows it. */
    @Test
    public void createdRoomShowsInTheRoomsTab() throws Exception {
        PagerHomeTabActivity home = home();
        AppRun.tapFab(home, R.id.action_room);
        Activity create = AppRun.start(next(home));
        AppRun.tap(create.findViewById(R.id.type));
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewRoomType);
        int office = ((android.widget.ArrayAdapter<String>) types.getAdapter()).getPosition(create.getString(R.string.office));
        pickRoomType(create, office);
        String name = "Study " + System.nanoTime();
        ((TextView) create.findViewById(R.id.nameRoomEditText)).setText(name);
        create.findViewById(R.id.create).performClick();

        Intent created = next(create);
        String roomId = created.getStringExtra("id_room_created");
        JsonObject room = room(roomId);
        assertEquals(name, room.get("name").getAsString());
        assertEquals("Office", room.get("type").getAsString());
        Activity ready = AppRun.start(created);
        ready.findViewById(R.id.installBtnClick).performClick();
        assertEquals(roomId, next(ready).getStringExtra("roomSelected"));
        AppRun.tap(((AppCompatActivity) ready).getSupportActionBar().getCustomView().findViewById(R.id.textRight));
        PagerHomeTabActivity back = (PagerHomeTabActivity) AppRun.start(next(ready));
        assertNotNull(cardOf(list(back, RoomsFragment.class), name));
    }

    /**
     * A room card opens the room with its devices and a group card for its two lights; the card's menu renames
     * the room, changes its type and deletes it, and the rooms tab follows each change.
     */
    @Test
    public void roomOpensWithItsDevicesAndIsRenamedRetypedDeleted() throws Exception {
        String name = "Attic " + System.nanoTime();
        String roomId = newRoom(name, "Other");
        PagerHomeTabActivity home = home();
        cardOf(list(home, RoomsFragment.class), "Living Room").findViewById(R.id.deviceImage).performClick();
        Intent open = next(home);
        assertEquals("room-living", open.getStringExtra("room_id"));
        Activity living = AppRun.start(open);
        assertNotNull(cardOf((RecyclerView) living.findViewById(R.id.cardList), "Sofa lamp"));
        cardOf((RecyclerView) living.findViewById(R.id.groupList), living.getString(R.string.Lights) + " (Living Room)").findViewById(R.id.deviceImage).performClick();
        Intent group = next(living);
        assertEquals("mobile.alfred.com.ui.dashboard.DashboardLightsActivity", group.getComponent().getClassName());
        assertEquals("room", group.getStringExtra("provenienza"));

        roomMenu(home, name, home.getString(R.string.change_name));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.changeName)).setText(name + " loft");
        positive();
        settle();
        assertEquals(name + " loft", room(roomId).get("name").getAsString());
        roomMenu(home, name + " loft", home.getString(R.string.change_room_type));
        Spinner types = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        types.setSelection(positionOf(types, home.getString(R.string.office)));
        positive();
        settle();
        assertEquals("Office", room(roomId).get("type").getAsString());
        roomMenu(home, name + " loft", home.getString(R.string.delete));
        positive();
        settle();
        assertNull(room(roomId));
        assertNull(cardOf(list(home, RoomsFragment.class), name + " loft"));
    }

    /** The groups tab shows the home's two lights as a group; it opens the lights' grid, and "control all" a lights dashboard in group mode, whose every drawn control takes a tap. */
    @Test
    public void groupOpensItsDevicesAndAGroupDashboard() throws Exception {
        PagerHomeTabActivity home = home();
        View lights = cardOf(list(home, GroupsFragment.class), "Lights");
        assertEquals("2 devices", text(lights, R.id.numDevices));
        lights.findViewById(R.id.deviceImage).performClick();
        Intent grid = next(home);
        assertEquals("Light", grid.getStringExtra("group_type"));
        RecyclerView devices = (RecyclerView) AppRun.start(grid).findViewById(R.id.cardList);
        assertEquals(2, devices.getAdapter().getItemCount());
        assertNotNull(cardOf(devices, "Desk lamp"));

        RecyclerView groups = list(home, GroupsFragment.class);
        groups.scrollToPosition(groups.getChildAdapterPosition(cardOf(groups, "Lights")));
        idle();
        AppRun.tap(shownCard(groups, "Lights").findViewById(R.id.allDevices));
        Intent all = next(home);
        assertEquals("mobile.alfred.com.ui.dashboard.DashboardLightsActivity", all.getComponent().getClassName());
        assertEquals("group", all.getStringExtra("provenienza"));
        Activity dash = AppRun.start(all);
        assertEquals("mobile.alfred.com.ui.dashboard.DashboardLightsActivity", dash.getClass().getName());
        AppRun.tapEveryControl(dash);
    }

    /**
     * Smart management asks to turn the home's data collection on (EnableDataWrapperTask), lists the managed
     * types, opens a type's devices, and a device's "saving" choice is saved as its brain mode (SetBrainModeTask).
     */
    @Test
    public void smartManagementEnablesDataAndSavesABrainMode() throws Exception {
        PagerHomeTabActivity home = home();
        Activity smart = AppRun.start(new Intent(home, SmartManagementActivity.class));
        positive();
        try {
            settle();
            assertEquals("true", seededHome().get("data_wrapper").getAsString());
            ListView types = (ListView) smart.findViewById(R.id.devices_listView);
            assertEquals("Lights", text(types.getAdapter().getView(0, null, types).findViewById(R.id.itemTextView)));
            assertEquals(4, types.getAdapter().getCount());
            types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
            Intent inside = next(smart);
            assertEquals("Light", inside.getStringExtra("type"));

            Activity lights = AppRun.start(inside);
            ListView devices = (ListView) lights.findViewById(R.id.devices_listView);
            assertEquals(2, devices.getAdapter().getCount());
            View desk = null;
            for (int i = 0; i < devices.getAdapter().getCount(); i++) {
                View row = devices.getAdapter().getView(i, null, devices);
                desk = "Desk lamp".equals(text(row, R.id.itemTextView)) ? row : desk;
            }
            desk.findViewById(R.id.doubleBtn2).performClick();
            settle();
            assertEquals("cost", device("dev-light2").get("brain_mode").getAsString());
            assertEquals(lights.getString(R.string.preferences_saved), ShadowToast.getTextOfLatestToast());
            lights.onBackPressed();
            assertEquals(SmartManagementActivity.class.getName(), next(lights).getComponent().getClassName());
        } finally {
            // the seeded home goes back to collection off for the other tests (the stand-in takes "false" as a value)
            Controllers.getGideonController(new EncryptedConfigLoader(home)).homeEnabled("home-demo", "false").execute();
        }
    }

    /** Error path: a brain mode the backend refuses (the device is gone there) is reported as not saved. */
    @Test
    public void refusedBrainModeIsReportedNotSaved() throws Exception {
        String lamp = "Gone lamp " + System.nanoTime();
        String id = newDevice("Light", lamp, "room-garage");
        PagerHomeTabActivity home = home();
        Controllers.getGideonController(new EncryptedConfigLoader(home)).deviceRemove("user-demo", id).execute();
        Activity lights = AppRun.start(new Intent(home, InsideSmartManagementActivity.class).putExtra("type", "Light"));
        ListView devices = (ListView) lights.findViewById(R.id.devices_listView);
        View gone = null;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View row = devices.getAdapter().getView(i, null, devices);
            gone = lamp.equals(text(row, R.id.itemTextView)) ? row : gone;
        }
        gone.findViewById(R.id.doubleBtn2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(lights.getString(R.string.error), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    /** A guest gets no FAB menu, no card menus and no "add device" in a room; the side menu names the role. */
    @Test
    public void guestSeesNoAdminActions() throws Exception {
        Container container = AppRun.signIn();
        User guest = container.getUser();
        guest.setRole("guest");
        container.setUser(guest);
        PagerHomeTabActivity home = (PagerHomeTabActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PagerHomeTabActivity.class));
        assertEquals(View.GONE, home.findViewById(R.id.multiple_actions).getVisibility());
        assertEquals(View.INVISIBLE, item(list(home, DevicesFragment.class), 0).findViewById(R.id.more).getVisibility());
        assertEquals(View.INVISIBLE, item(list(home, RoomsFragment.class), 0).findViewById(R.id.more).getVisibility());
        assertEquals(home.getString(R.string.guest), text(home.getResideMenu().getLeftMenuView(), R.id.role));
        Activity room = AppRun.start(new Intent(home, RoomActivityCard.class).putExtra("room_id", "room-living"));
        assertEquals(View.GONE, room.findViewById(R.id.addRoomBtn).getVisibility());
    }

    /** An on/off command the backend refuses (the device is gone there) shows the app's "no devices" message. */
    @Test
    public void refusedCommandShowsTheAppsError() throws Exception {
        String plug = "Gone plug " + System.nanoTime();
        String id = newDevice("Plug", plug, "room-garage");
        PagerHomeTabActivity home = home();
        Controllers.getGideonController(new EncryptedConfigLoader(home)).deviceRemove("user-demo", id).execute();
        Activity garage = AppRun.start(new Intent(home, RoomActivityCard.class).putExtra("room_id", "room-garage"));
        cardOf((RecyclerView) garage.findViewById(R.id.cardList), plug).findViewById(R.id.deviceImage).performLongClick();
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.firstLayout));
        String refused = home.getString(R.string.error_message_19);
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MaterialDialog && ((MaterialDialog) d).getContentView() != null
                        && refused.equals(((MaterialDialog) d).getContentView().getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A room or device name already in use is refused with the app's message, and nothing reaches the backend. */
    @Test
    public void namesAlreadyInUseAreRefused() throws Exception {
        PagerHomeTabActivity home = home();
        int rooms = seededHome().getAsJsonArray("rooms").size();
        Activity create = AppRun.start(new Intent(home, CreateNewRoomActivity.class));
        AppRun.tap(create.findViewById(R.id.type));
        pickRoomType(create, 0);
        ((TextView) create.findViewById(R.id.nameRoomEditText)).setText("kitchen");
        create.findViewById(R.id.create).performClick();
        assertEquals(create.getString(R.string.already_room_this_name), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(rooms, seededHome().getAsJsonArray("rooms").size());

        cardMenu(home, "Desk lamp", home.getString(R.string.change_name));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.changeName)).setText("sofa LAMP");
        positive();
        assertEquals(home.getString(R.string.device_name_exists), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals("Desk lamp", device("dev-light2").get("name").getAsString());
    }

    /** A drawer screen opened with no stored user sends the user to LoginActivity; the home screen also closes itself. */
    @Test
    public void drawerScreenWithoutUserGoesToLogin() throws Exception {
        AppRun.backend();
        Activity timeline = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class));
        assertEquals(LoginActivity.class.getName(), next(timeline).getComponent().getClassName());
        Activity home = Robolectric.buildActivity(PagerHomeTabActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    // ---- helpers ----

    /** Creates a room through the app's backend client, returning its id. */
    static String newRoom(String name, String type) throws Exception {
        AppRun.backend();
        DeviceGroup room = new DeviceGroup();
        room.setName(name);
        room.setType(type);
        room.setHomeId("home-demo");
        Controllers.getGideonController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication())).roomInsert("user-demo", room).execute();
        for (JsonElement r : seededHome().getAsJsonArray("rooms")) {
            if (name.equals(r.getAsJsonObject().get("name").getAsString())) {
                return r.getAsJsonObject().get("id").getAsString();
            }
        }
        throw new AssertionError("not created: " + name);
    }

    /** The stand-in's record of this room, or null once it is gone. */
    static JsonObject room(String id) {
        for (JsonElement r : seededHome().getAsJsonArray("rooms")) {
            if (id.equals(r.getAsJsonObject().get("id").getAsString())) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the "more" menu of the rooms tab's card showing this name and picks the item. */
    static void roomMenu(PagerHomeTabActivity home, String name, String item) {
        cardOf(list(home, RoomsFragment.class), name).findViewById(R.id.more).performClick();
        idle();
        clickInDialog(item);
    }

    /** Installs a device of this type in the room through the app's backend client, returning its id. */
    static String newDevice(String type, String name, String roomId) throws Exception {
        AppRun.backend();
        SmartDevice device = new SmartDevice().setType(type).setName(name).setBrand("TPLink").setProduct("TPLinkHS110")
                .setProprietaryId(name).setRoomId(roomId).setHomeId("home-demo");
        Controllers.getGideonController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication()))
                .deviceInsertList("home-demo", "user-demo", new RuleBundle().setDeviceList(Collections.singletonList(device))).execute();
        for (JsonElement room : seededHome().getAsJsonArray("rooms")) {
            for (JsonElement d : room.getAsJsonObject().getAsJsonArray("devices")) {
                if (name.equals(d.getAsJsonObject().get("name").getAsString())) {
                    return d.getAsJsonObject().get("id").getAsString();
                }
            }
        }
        throw new AssertionError("not installed: " + name);
    }

    /** The stand-in's record of this device, or null once it is gone. */
    static JsonObject device(String id) {
        for (JsonElement room : seededHome().getAsJsonArray("rooms")) {
            for (JsonElement d : room.getAsJsonObject().getAsJsonArray("devices")) {
                if (id.equals(d.getAsJsonObject().get("id").getAsString())) {
                    JsonObject found = d.getAsJsonObject();
                    found.addProperty("room_id", room.getAsJsonObject().get("id").getAsString());
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the "more" menu of the devices tab's card showing this name and picks the item. */
    static void cardMenu(PagerHomeTabActivity home, String name, String item) {
        cardOf(list(home, DevicesFragment.class), name).findViewById(R.id.more).performClick();
        idle();
        clickInDialog(item);
    }

    static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    static int positionOf(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** The card of this list showing the text, or null. */
    static View cardOf(RecyclerView list, String label) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = item(list, i);
            if (find(card, label) != null) {
                return card;
            }
        }
        return null;
    }

    /** The card of this list showing the text among those the screen lays out now, or null. */
    private static View shownCard(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), label) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static PagerHomeTabActivity home() throws Exception {
        AppRun.signIn();
        PagerHomeTabActivity home = (PagerHomeTabActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PagerHomeTabActivity.class));
        idle();
        return home;
    }

    /** Taps the side menu's item showing this text. */
    static void clickMenu(PagerHomeTabActivity home, String label) {
        ListView drawer = (ListView) home.getResideMenu().getLeftMenuView().findViewById(R.id.drawer);
        int position = home.drawerAdapter.getPosition(label);
        assertTrue("no menu item " + label, position >= 0);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static JsonObject seededHome() {
        return AppRun.backend().getStore().homesOf("user-demo").get(0);
    }

    static JsonObject user() {
        return AppRun.backend().getStore().userByEmail(AppRun.EMAIL);
    }

    static int count(JsonObject o, String outer, String inner) {
        int n = 0;
        for (JsonElement e : o.getAsJsonArray(outer)) {
            n += e.getAsJsonObject().getAsJsonArray(inner).size();
        }
        return n;
    }

    /** The main list of the home tab showing this fragment (the fragment manager's, since a rebuilt pager re-attaches them). */
    static RecyclerView list(PagerHomeTabActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.cardList);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The card at this position, laid out as the screen shows it. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no card at " + position, holder);
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity from) throws InterruptedException {
        Intent next = AppRun.nextScreen(from, 3000);
        assertNotNull("no next screen", next);
        return next;
    }

    /** Lets the app's background tasks and the main looper run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        AppRun.waitFor(condition, 5000, 0);
    }

    /** Waits until the app's task has ended and closed its progress dialog (the latest dialog shown). */
    static void settle() throws Exception {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Picks the room type at this position as a finger does in the picker that tapping the type opens: swipes the list
     * up until the row shows whole, then touches the row's centre; the type then reads the row's label.
     */
    private static void pickRoomType(Activity create, int position) {
        Dialog picker = ShadowDialog.getLatestDialog();
        View window = picker.getWindow().getDecorView();
        ListView types = (ListView) picker.findViewById(R.id.listViewRoomType);
        idle();
        for (int swipes = 0; position > types.getLastVisiblePosition()
                || types.getChildAt(position - types.getFirstVisiblePosition()).getBottom() > types.getHeight(); swipes++) {
            assertTrue("the room types do not scroll to row " + position, swipes < 20);
            finger(window, types, types.getHeight() * 3 / 4, types.getHeight() / 4);
        }
        View row = types.getChildAt(position - types.getFirstVisiblePosition());
        finger(window, row, row.getHeight() / 2, row.getHeight() / 2);
        assertEquals("the touched row's type", types.getAdapter().getItem(position), text(create.getWindow().getDecorView(), R.id.type));
    }

    /**
     * A finger put on the view at its horizontal centre, fromY down from its top, moved to toY, held and lifted: touch
     * events dispatched to the window's decor view, with the time passing between them.
     */
    private static void finger(View window, View v, int fromY, int toY) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int x = at[0] + v.getWidth() / 2;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, at[1] + fromY, 0));
        for (int step = 1; fromY != toY && step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    at[1] + fromY + (toY - fromY) * step / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fromY != toY ? 300 : 50));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, at[1] + toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks the view showing exactly this text inside the latest dialog. */
    static void clickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no " + label, view);
        view.performClick();
        idle();
    }

    static View find(View root, String label) {
        if (root instanceof TextView && label.equalsIgnoreCase(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
