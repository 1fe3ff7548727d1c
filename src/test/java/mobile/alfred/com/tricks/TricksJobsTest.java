/*
 * Robolectric tests, with MapViewShadow in place of the map view, that build, edit, run, reorder
 * and save tricks through the tricks tab and the TricksActivity editor. Most tests either seed a
 * trick with Wiz.seedTrick and open the tricks tab, or open a fresh editor with Wiz.editor(), then
 * walk its pages with Wiz.next. They check the trick object the editor holds (a.trick) and the
 * record the backend stores for it, read through Wiz.stored by name. Asynchronous results are
 * awaited with Wiz.until and a timeout. The condition() and action() helpers flatten one condition
 * or action into a single string so that one assert covers several fields.
 */
package mobile.alfred.com.tricks;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.MapViewShadow;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterActionsInHomePage;
import mobile.alfred.com.alfredmobile.adapter.TrickCardAdapter;
import mobile.alfred.com.alfredmobile.custom.CircularSeekBar;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.tricks.EditImageTrickActivity;
import mobile.alfred.com.ui.tricks.EditTrickActivity;
import mobile.alfred.com.ui.tricks.TemplateDetailActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;
import mobile.alfred.com.ui.tricks.TricksTemplateActivity;
import unnamed.ArrivalGeofence;
import unnamed.TimeCondition;
import unnamed.Trick;
import unnamed.TrickAction;
import unnamed.TrickCondition;
import unnamed.TrickConditionRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tricks (automation rules) of the home, run as a user runs them against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapViewShadow.class)
public class TricksJobsTest {

    /** A trick on the tricks tab runs and shows it applied, its switch turns it off, and it is deleted. */
    @Test
    public void trickListRunsSwitchesOffAndDeletes() throws Exception {
        // One device action on dev-light2; the returned trick id is compared with the extra that
        // the run screen receives.
        String id = Wiz.seedTrick("Lamp on", new String[]{"device", "Light", "dev-light2", "turnOn"});
        PagerHomeTabActivity home = Wiz.tricksTab();

        // Tapping the card's image runs the trick; on success the applied screen opens with
        // trick_id set to that id.
        Wiz.card(home, "Lamp on").findViewById(R.id.deviceImage).performClick();
        Intent applied = AppRun.nextScreen(home, 5000);
        assertEquals("mobile.alfred.com.ui.tricks.TricksAppliedActivity", applied.getComponent().getClassName());
        assertEquals(id, applied.getStringExtra("trick_id"));

        View toggle = Wiz.card(home, "Lamp on").findViewById(R.id.switchEnabled);
        toggle.performClick();
        // stored, and the app has the answer (it unlocks the switch and rebuilds the tabs) before the list is read again
        Wiz.until(() -> toggle.isEnabled() && !Wiz.stored("Lamp on").get("enabled").getAsBoolean(), 5000);

        // The card is looked up again by name because it may have been rebuilt after the switch.
        Wiz.card(home, "Lamp on").findViewById(R.id.more).performClick();
        // The delete entry is tapped in the overflow dialog, then the confirmation's positive
        // button is pressed.
        Wiz.tapIn(Wiz.dialog(), home.getString(R.string.delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The store is checked first and the list second: the card goes only after the removal has
        // been stored and the list has been rebuilt.
        Wiz.until(() -> Wiz.stored("Lamp on") == null, 5000);
        Wiz.until(() -> Wiz.card(home, "Lamp on") == null, 5000);
    }

    /**
     * A temperature threshold on the thermostat and the on/off state of a light are set as
     * device conditions, saved into the trick, and shown again (and kept) when each is edited; a
     * thermometer's picker opens at 25 degrees.
     */
    @Test
    public void deviceConditionsAreSavedAndRestored() throws Exception {
        // A new editor whose device-condition picker lists the demo home's thermostat, lamp,
        // thermometer and smoke alarm.
        TricksActivity a = Wiz.editor();
        Wiz.newCondition(a, R.string.device);
        Wiz.tap(a, "Thermostat");
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.chooseLevelTemperature);
        ((RadioButton) Wiz.dialog().findViewById(R.id.radioAbove)).setChecked(true);
        ((CircularSeekBar) Wiz.dialog().findViewById(R.id.circularSeekBar)).setProgress(22);
        Wiz.tapId(Wiz.dialog(), R.id.closeDialog);
        Wiz.next(a);
        Wiz.newCondition(a, R.string.device);
        Wiz.tap(a, "Sofa lamp");
        ((Spinner) Wiz.layout(Wiz.pageView(a)).findViewById(R.id.spinnerSwitchLock)).setSelection(1);
        Wiz.next(a);
        // The first condition keeps the thermostat's device id, showing that conditions stay in
        // the order they were added.
        assertEquals("dev-thermostat", a.trick.getConditions().get(0).getDeviceCondition().getDeviceId());
        assertEquals("ambient above 16.0", condition(a, 0));
        assertEquals("isOn false", condition(a, 1));
        Wiz.newCondition(a, R.string.device);
        Wiz.tap(a, "Shelf thermometer");
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.indoorTemperature);
        // Without being touched, the thermometer's picker already shows 25, and closing it stores
        // "temperature below 25".
        assertTrue(Wiz.text(Wiz.dialog().findViewById(R.id.temperature), "25") != null);
        Wiz.tapId(Wiz.dialog(), R.id.closeDialog);
        Wiz.next(a);
        assertEquals("temperature below 25", condition(a, 2));

        // Opening a saved condition from the summary must show its value again: the thermostat
        // page shows Above 16.0° with its check mark visible.
        Wiz.tapIn(Wiz.layout(Wiz.pageView(a)), "Thermostat");
        View thermostat = Wiz.layout(Wiz.pageView(a));
        assertTrue(Wiz.text(thermostat, a.getString(R.string.above) + " 16.0\u00b0") != null);
        assertEquals(View.VISIBLE, thermostat.findViewById(R.id.spuntaChooseLevel).getVisibility());
        // Back returns to the summary without adding a condition, which the final count of 3
        // confirms.
        a.onBackPressed();
        Wiz.tapIn(Wiz.layout(Wiz.pageView(a)), "Sofa lamp");
        // The lamp page reopens with spinner position 1, the value saved earlier.
        assertEquals(1, ((Spinner) Wiz.layout(Wiz.pageView(a)).findViewById(R.id.spinnerSwitchLock)).getSelectedItemPosition());
        a.onBackPressed();
        assertEquals("ambient above 16.0", condition(a, 0));
        assertEquals("isOn false", condition(a, 1));
        assertEquals(3, a.trick.getConditions().size());
    }

    /** A smoke alarm's low battery, set as a condition, is shown on the trick's page as the battery's state. */
    @Test
    public void smokeAlarmBatteryConditionIsShownAsTheBattery() throws Exception {
        TricksActivity a = Wiz.editor();
        Wiz.newCondition(a, R.string.device);
        Wiz.tap(a, "Smoke alarm");
        ((Spinner) Wiz.layout(Wiz.pageView(a)).findViewById(R.id.spinnerBattery)).setSelection(2);
        Wiz.next(a);
        assertEquals("battery_state replace", condition(a, 0));
        // The summary shows the battery condition as the battery_level, is and to_replace strings
        // joined by single spaces.
        String label = a.getString(R.string.battery_level) + " " + a.getString(R.string.is) + " " + a.getString(R.string.to_replace);
        assertTrue(Wiz.text(Wiz.layout(Wiz.pageView(a)), label) != null);
    }

    /**
     * Joins parameter, operator and value with spaces, leaving the operator out when it is
     * "equals"; for example parameter isOn, operator equals and value false give "isOn false".
     */
    private static String condition(TricksActivity a, int i) {
        TrickCondition c = a.trick.getConditions().get(i).getDeviceCondition();
        return c.getParameter() + ("equals".equals(c.getOperator()) ? "" : " " + c.getOperator()) + " " + c.getValue();
    }

    /**
     * A time condition (07:30 on Monday and Friday) and a weather condition (rain on Saturday
     * between 06:00 and 09:00, checked at 06:00, at a place found through the geocoding and time
     * zone services) are added to the trick.
     */
    @Test
    public void timeAndWeatherConditionsAreAdded() throws Exception {
        TricksActivity a = Wiz.editor();
        Wiz.newCondition(a, R.string.time);
        View time = Wiz.layout(Wiz.pageView(a));
        // checkAt opens a dialog whose time entry is chosen, then Wiz.time sets 07:30.
        Wiz.tapId(time, R.id.checkAt);
        Wiz.tapIn(Wiz.dialog(), a.getString(R.string.time));
        Wiz.time(7, 30);
        Wiz.tapId(time, R.id.daysOfWeek);
        ListView days = (ListView) Wiz.layout(Wiz.pageView(a)).findViewById(R.id.listViewDays);
        // Days list items 0 and 4 are stored as Monday and Friday.
        Wiz.item(days, 0);
        Wiz.item(days, 4);
        // Two nexts take the condition from its detail page to saved in a.trick.
        Wiz.next(a);
        Wiz.next(a);
        TimeCondition t = a.trick.getConditions().get(0).getTimeCondition();
        // Type, JSON params and days are joined by spaces and compared as one string.
        assertEquals("time {\"time\":\"07:30\"} [\"Monday\",\"Friday\"]", t.getType() + " " + t.getParams() + " " + t.getDays());
        assertTrue(Wiz.text(Wiz.layout(Wiz.pageView(a)), "07:30") != null);

        Wiz.newCondition(a, R.string.weather);
        // The weather condition is switched to its days-of-the-week mode before the weather page
        // is read.
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.daysOfTheWeek);
        View weather = Wiz.layout(Wiz.pageView(a));
        Wiz.tapId(weather, R.id.weather);
        ((NumberPicker) Wiz.dialog().findViewById(R.id.picker)).setValue(3);
        Wiz.tapId(Wiz.dialog(), R.id.closeDialog);
        Wiz.tapId(weather, R.id.daysOfWeek);
        // Days item 5 is stored as Saturday.
        Wiz.item((ListView) Wiz.dialog().findViewById(R.id.listViewDays), 5);
        Wiz.tapId(Wiz.dialog(), R.id.closeDialog);
        Wiz.tapId(weather, R.id.timeFrame);
        // Time frame item 2 is stored as "6".
        Wiz.item((ListView) Wiz.dialog().findViewById(R.id.listViewDays), 2);
        Wiz.tapId(Wiz.dialog(), R.id.closeDialog);
        Wiz.tapId(weather, R.id.checkAt);
        Wiz.time(6, 0);
        Wiz.tapId(weather, R.id.location);
        // The address is resolved through the geocoding and time zone services, which fill in the
        // latitude and time zone.
        Wiz.address(a, "Via Roma 1, Milano");
        Wiz.next(a);
        // The next step is taken only once the editor is on page 56 with its right button visible,
        // so it cannot run before the lookups have finished.
        Wiz.until(() -> Wiz.page(a) == 56 && a.rightButton.getVisibility() == View.VISIBLE, 5000);
        Wiz.next(a);
        // Weather conditions live in the other-condition slot as a JSON string, so the fields are
        // parsed back out of getJsonParams().
        JSONObject w = new JSONObject(a.trick.getConditions().get(1).getOtherCondition().getJsonParams());
        assertEquals("weather generic_day Rain [\"Saturday\"] [\"6\"] 06:00 Via Roma 1, Milano",
                a.trick.getConditions().get(1).getOtherCondition().getType() + " " + w.getString("type") + " " + w.getString("weather") + " "
                        + w.getJSONArray("days_of_week") + " " + w.getJSONArray("time_frame") + " " + w.getString("check_at") + " " + w.getString("address"));
        // The location lookups are proven by the presence of the timezone and lat keys, not by
        // their values.
        assertTrue(w.has("timezone") && w.has("lat"));
    }

    /**
     * A position condition (leaving the address found on the map, within 300 m, for the demo
     * user) is added and comes back when edited.
     */
    @Test
    public void positionConditionIsAddedAndRestored() throws Exception {
        TricksActivity a = Wiz.editor();
        Wiz.newCondition(a, R.string.position);
        View position = Wiz.layout(Wiz.pageView(a));
        Wiz.tapId(position, R.id.rrUserLocation);
        // The demo user is picked as the user whose position counts.
        Wiz.pickUsers(a, "Demo");
        Wiz.tapId(position, R.id.rrSelectLocation);
        Wiz.address(a, "Via Roma 1, Milano");
        View map = Wiz.layout(Wiz.pageView(a));
        ((SeekBar) map.findViewById(R.id.seekBarRadius)).setProgress(150);
        // latour_arr_leav switches the condition to leaving, stored as arriving false.
        Wiz.tapId(map, R.id.latour_arr_leav);
        Wiz.next(a);
        Wiz.next(a);
        ArrivalGeofence g = a.trick.getConditions().get(0).getLocationCondition();
        // User ids are stored as a JSON map from user id to a flag: {"user-demo":false}.
        assertEquals("Via Roma 1, Milano false 300 {\"user-demo\":false}", g.getAddress() + " " + g.getArriving() + " " + g.getRadius() + " " + g.getUserIds());
        assertTrue(g.getLatitude() != null && g.getLongitude() != null);

        // Reopening the condition from the summary by its address must restore both the address
        // text and seek bar progress 150.
        Wiz.tapIn(Wiz.layout(Wiz.pageView(a)), "Via Roma 1, Milano");
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.rrSelectLocation);
        View again = Wiz.layout(Wiz.pageView(a));
        assertEquals("Via Roma 1, Milano", ((TextView) again.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(150, ((SeekBar) again.findViewById(R.id.seekBarRadius)).getProgress());
    }

    /**
     * A trick built in the editor (tap condition, notification to Anna) is named, given the
     * garden icon and saved; opened again from the list (GetTrickDataTask), it gets an e-mail
     * action instead of the notification and the change is saved.
     */
    @Test
    public void trickIsBuiltSavedAndEdited() throws Exception {
        TricksActivity a = Wiz.editor();
        // A tap condition is the kind that lets a trick be run by hand from its card.
        Wiz.newCondition(a, R.string.tap);
        Wiz.next(a);
        Wiz.newAction(a, R.string.notification);
        // Users row 0 opens the recipient picker for the notification.
        Wiz.row(Wiz.pageView(a), R.id.users, 0);
        Wiz.pickUsers(a, "Anna");
        Wiz.next(a);
        Wiz.next(a);
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.editImage);
        // Image row 9 is the icon stored as img_url "Trick/Garden".
        Wiz.row(Wiz.pageView(a), R.id.recyclerView, 9);
        Wiz.next(a);
        View name = Wiz.layout(Wiz.pageView(a));
        ((TextView) name.findViewById(R.id.nameTrick)).setText("Reading time");
        Wiz.tapId(name, R.id.saveTrick);
        // Saving is asynchronous; the editor finishes with RESULT_OK once the backend has
        // answered.
        Wiz.until(a::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject saved = Wiz.stored("Reading time");
        assertEquals("Trick/Garden", saved.get("img_url").getAsString());
        // A tap condition is stored with condition_type "default".
        assertEquals("default", saved.getAsJsonArray("conditions").get(0).getAsJsonObject().get("condition_type").getAsString());
        // The notification's recipients are stored as a JSON string inside the action's parameters
        // field.
        assertEquals("{\"users\":[{\"id\":\"user-anna\",\"name\":\"Anna\"}]}",
                saved.getAsJsonArray("actions").get(0).getAsJsonObject().get("parameters").getAsString());

        PagerHomeTabActivity home = Wiz.tricksTab();
        Wiz.card(home, "Reading time").findViewById(R.id.more).performClick();
        Wiz.tapIn(Wiz.dialog(), home.getString(R.string.edit_trick));
        TricksActivity e = (TricksActivity) AppRun.start(AppRun.nextScreen(home, 5000));
        // The editor opened from the list must hold the saved trick's id, so saving again updates
        // that trick instead of adding one.
        assertEquals(saved.get("id").getAsString(), e.trick.getId());
        Wiz.newAction(e, R.string.email);
        Wiz.row(Wiz.pageView(e), R.id.users, 0);
        Wiz.pickUsers(e, "Demo");
        Wiz.next(e);
        // A long tap on the notification card opens a menu where delete removes that action.
        Wiz.longTapAndPick(Wiz.layout(Wiz.pageView(e)), e.getString(R.string.notification), e.getString(R.string.delete));
        Wiz.next(e);
        Wiz.until(e::isFinishing, 5000);
        JsonArray actions = Wiz.stored("Reading time").getAsJsonArray("actions");
        // Only the e-mail action is left, and it addresses the demo user's e-mail.
        assertEquals(1, actions.size());
        assertEquals("{\"email\":[\"demo@example.com\"]}", actions.get(0).getAsJsonObject().get("parameters").getAsString());
    }

    /**
     * A device action (sofa lamp at 40%) and a group action (all lights off) are added; the
     * first gets a delay of 1 h 30, an only-when-away exception for all users and a 08:00-18:00
     * time window, and the two actions are put in the other order; with a tap condition the new
     * trick, delay and all, is saved.
     */
    @Test
    public void actionsWithExceptionsAndOrder() throws Exception {
        TricksActivity a = Wiz.editor();
        Wiz.newCondition(a, R.string.tap);
        Wiz.next(a);
        Wiz.newAction(a, R.string.device);
        Wiz.tap(a, "Sofa lamp");
        Wiz.tap(a, a.getString(R.string.brightness));
        // The brightness choice opens a MaterialDialog with a NumberPicker as its custom view; 40
        // is set and confirmed.
        MaterialDialog level = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) level.getCustomView()).setValue(40);
        level.getActionButton(DialogAction.POSITIVE).performClick();
        Wiz.next(a);
        Wiz.newAction(a, R.string.group);
        Wiz.tap(a, a.getString(R.string.Lights));
        Wiz.tap(a, a.getString(R.string.turn_off));
        Wiz.next(a);
        // Device actions are keyed by object id (dev-light) and group actions by device type
        // (Light), as action() builds them.
        assertEquals("device dev-light setLevel {\"level\":40}", action(a, 0));
        assertEquals("all Light turnOffAll {}", action(a, 1));

        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.newException);
        // delayLayout is tapped twice before the delay dialog is used.
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.delayLayout);
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.delayLayout);
        // 1 h and 30 min give 1 × 3,600,000 + 30 × 60,000 = 5,400,000 ms, the delta_time asserted
        // below.
        Wiz.spin((NumberPicker) Wiz.dialog().findViewById(R.id.numberPickerHour), 1);
        Wiz.spin((NumberPicker) Wiz.dialog().findViewById(R.id.numberPickerMinutes), 30);
        Wiz.tapId(Wiz.dialog(), R.id.closeDialog);
        Wiz.next(a);
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.newException);
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.userLayout);
        // The user list is loaded in the background, so the test waits until Anna appears before
        // selecting everyone.
        Wiz.until(() -> Wiz.text(Wiz.layout(Wiz.pageView(a)), "Anna") != null, 5000);
        View users = Wiz.layout(Wiz.pageView(a));
        Wiz.tapId(users, R.id.selectAll);
        ((Spinner) users.findViewById(R.id.spinnerState)).setSelection(1);
        Wiz.next(a);
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.newException);
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.timeLayout);
        View frame = Wiz.layout(Wiz.pageView(a));
        Wiz.tapId(frame, R.id.fromLayout);
        // 08:00 and 18:00 are stored as "080000" and "180000".
        Wiz.time(8, 0);
        Wiz.tapId(frame, R.id.toLayout);
        Wiz.time(18, 0);
        Wiz.next(a);
        // The delay, user exception and time window all attach to the first action, the lamp, and
        // none to the group action.
        TrickAction lamp = a.trick.getActions().get(0);
        assertEquals("5400000", lamp.getTimeAction().getDeltaTime());
        assertEquals("away", lamp.getUserAction().getState());
        assertTrue(lamp.getUserAction().getUserIds().contains("user-anna") && lamp.getUserAction().getUserIds().contains("user-demo"));
        JSONObject window = new JSONObject(lamp.getOtherAction().getJsonParams());
        assertEquals("time_frame 080000 180000", lamp.getOtherAction().getType() + " " + window.getString("from") + " " + window.getString("to"));

        // The group action's local uuid is read before the move, since after reordering index 1 no
        // longer holds it.
        String group = a.trick.getActions().get(1).getLocalUuid();
        Wiz.longTapAndPick(Wiz.layout(Wiz.pageView(a)), "Sofa lamp", a.getString(R.string.order_actions));
        ((AdapterActionsInHomePage) ((RecyclerView) Wiz.layout(Wiz.pageView(a)).findViewById(R.id.listActions)).getAdapter()).onItemMove(0, 1);
        Wiz.next(a);
        // The order is stored as a JSON array of local uuids, group first.
        assertEquals("[\"" + group + "\",\"" + lamp.getLocalUuid() + "\"]", a.trick.getActionOrder());

        Wiz.layout(Wiz.pageView(a));
        Wiz.next(a);
        View name = Wiz.layout(Wiz.pageView(a));
        ((TextView) name.findViewById(R.id.nameTrick)).setText("Evening lamp");
        Wiz.tapId(name, R.id.saveTrick);
        Wiz.until(a::isFinishing, 5000);
        // The action that carries a time_action is searched for, because after reordering its
        // index in the stored array is not fixed.
        String delay = null;
        for (JsonElement saved : Wiz.stored("Evening lamp").getAsJsonArray("actions")) {
            if (saved.getAsJsonObject().has("time_action")) {
                delay = new JSONObject(saved.getAsJsonObject().get("time_action").getAsString()).getString("delta_time");
            }
        }
        // The delay survives the save as the same 5400000 ms.
        assertEquals("5400000", delay);
    }

    /** A delay given to an action of a saved trick that had none is stored under that action's id. */
    @Test
    public void delayAddedToASavedActionTakesItsId() throws Exception {
        Wiz.seedTrick("Desk lamp", new String[]{"device", "Light", "dev-light2", "turnOn"});
        PagerHomeTabActivity home = Wiz.tricksTab();
        Wiz.card(home, "Desk lamp").findViewById(R.id.more).performClick();
        Wiz.tapIn(Wiz.dialog(), home.getString(R.string.edit_trick));
        TricksActivity e = (TricksActivity) AppRun.start(AppRun.nextScreen(home, 5000));
        Wiz.tapId(Wiz.layout(Wiz.pageView(e)), R.id.newException);
        Wiz.tapId(Wiz.layout(Wiz.pageView(e)), R.id.delayLayout);
        // As in the new-trick case, delayLayout is tapped twice before the hour picker is set.
        Wiz.tapId(Wiz.layout(Wiz.pageView(e)), R.id.delayLayout);
        // 1 h only, so the stored delta_time would be 3,600,000 ms; here only the id is checked.
        Wiz.spin((NumberPicker) Wiz.dialog().findViewById(R.id.numberPickerHour), 1);
        Wiz.tapId(Wiz.dialog(), R.id.closeDialog);
        Wiz.next(e);
        Wiz.next(e);
        Wiz.until(e::isFinishing, 5000);
        JsonObject lamp = Wiz.stored("Desk lamp").getAsJsonArray("actions").get(0).getAsJsonObject();
        // The time_action's id must equal the stored action's own id, linking the new delay to the
        // action that already existed.
        assertEquals(lamp.get("id").getAsString(), new JSONObject(lamp.get("time_action").getAsString()).getString("id"));
    }

    /**
     * Example: a device action with object id dev-light, method setLevel and parameters
     * {"level":40} gives "device dev-light setLevel {\"level\":40}"; a non-device action shows its
     * type, as in "all Light turnOffAll {}".
     */
    private static String action(TricksActivity a, int i) {
        TrickAction t = a.trick.getActions().get(i);
        return t.getActionType() + " " + ("device".equals(t.getActionType()) ? t.getObjectId() : t.getType()) + " " + t.getMethod() + " " + t.getParameters();
    }

    /**
     * A tap condition, a face recognition condition (Anna, known to the Netatmo camera, seen
     * between 08:00 and 20:00) and an IFTTT condition are each added as an OR-group of the trick.
     */
    @Test
    public void tapFaceRecognitionAndIftttConditions() throws Exception {
        TricksActivity a = Wiz.editor();
        Wiz.newCondition(a, R.string.tap);
        Wiz.next(a);
        Wiz.newCondition(a, R.string.face_recognition);
        View face = Wiz.layout(Wiz.pageView(a));
        Wiz.tapId(face, R.id.rrFaceDetected);
        // The known faces load in the background; Anna's text is awaited before it is used.
        Wiz.until(() -> Wiz.text(Wiz.layout(Wiz.pageView(a)), "Anna") != null, 5000);
        View anna = Wiz.text(Wiz.layout(Wiz.pageView(a)), "Anna");
        // The tap has to hit the row, so the walk goes up from Anna's text view to the ancestor
        // with id allLayout.
        while (anna.getId() != R.id.allLayout) {
            anna = (View) anna.getParent();
        }
        AppRun.tap(anna);
        // After idling, the page is fetched again so that later lookups use the current page view.
        Wiz.idle();
        face = Wiz.layout(Wiz.pageView(a));
        // the switch has no click listener of its own: tapped itself, not the row around it
        AppRun.tap(face.findViewById(R.id.switchTimeSlot));
        View slot = face.findViewById(R.id.timeSlot);
        // The time slot fields are used only once the switch has made them shown.
        Wiz.until(slot::isShown, 3000);
        Wiz.tapId(face, R.id.chooseFrom);
        // 08:00 to 20:00 are stored as from "080000" and to "200000".
        Wiz.time(8, 0);
        Wiz.tapId(face, R.id.chooseTo);
        Wiz.time(20, 0);
        Wiz.next(a);
        Wiz.newCondition(a, R.string.ifttt);
        Wiz.next(a);

        assertEquals("default", a.trick.getConditions().get(0).getConditionType());
        TrickConditionRecord seen = a.trick.getConditions().get(1).getOtherCondition();
        JSONObject who = new JSONObject(seen.getJsonParams());
        // The face condition stores the person's type, id, display name and time window as JSON in
        // the other-condition slot.
        assertEquals("face_recognition person person-anna Anna 080000 200000", seen.getType() + " " + who.getString("type") + " "
                + who.getString("id") + " " + who.getString("pseudo") + " " + who.getString("from") + " " + who.getString("to"));
        assertEquals("ifttt", a.trick.getConditions().get(2).getConditionType());
        // The rule string holds one |-separated part per OR-group; the three conditions added here
        // give three parts.
        assertEquals(3, a.trick.getRule().split("\\|").length);
    }

    /**
     * The template "Leaving home", opened from the template list and its detail screen,
     * carries its position condition and its two group actions into a new trick; once the place
     * and users are set and the actions confirmed, the trick is saved with those parts.
     */
    @Test
    public void templateCarriesItsPartsIntoANewTrick() throws Exception {
        // An editor is opened and closed first; the template screens are then started on their
        // own.
        Wiz.editor().finish();
        TricksTemplateActivity list = (TricksTemplateActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TricksTemplateActivity.class));
        // The template list loads asynchronously; more than two entries must be present before
        // "Leaving home" is tapped.
        Wiz.until(() -> list.templates.size() > 2, 5000);
        Wiz.tapIn(Wiz.layout(list.recyclerView), "Leaving home");
        TemplateDetailActivity detail = (TemplateDetailActivity) AppRun.start(AppRun.nextScreen(list, 3000));
        detail.findViewById(R.id.addTemplate).performClick();
        TricksActivity a = (TricksActivity) AppRun.start(AppRun.nextScreen(detail, 3000));
        // The editor started from the template detail runs in template mode with the template's
        // parts already loaded.
        assertTrue(a.isTemplate);
        assertEquals(false, a.trick.getConditions().get(0).getLocationCondition().getArriving());
        assertEquals("all Light turnOffAll {}", action(a, 0));
        assertEquals("all Lock closeAll {}", action(a, 1));

        // The template's position condition has no place or users yet; they are set by opening it
        // from its leaving_from label.
        Wiz.tapIn(Wiz.layout(Wiz.pageView(a)), a.getString(R.string.leaving_from));
        View position = Wiz.layout(Wiz.pageView(a));
        Wiz.tapId(position, R.id.rrUserLocation);
        Wiz.pickUsers(a, "Demo");
        Wiz.tapId(position, R.id.rrSelectLocation);
        Wiz.address(a, "Via Roma 1, Milano");
        Wiz.next(a);
        Wiz.next(a);
        // Each template action is opened and confirmed from its label before saving.
        Wiz.tapIn(Wiz.layout(Wiz.pageView(a)), a.getString(R.string.all_lights_));
        Wiz.tapIn(Wiz.layout(Wiz.pageView(a)), a.getString(R.string.all_locks));
        Wiz.next(a);
        Wiz.tapId(Wiz.layout(Wiz.pageView(a)), R.id.saveTrick);
        Wiz.until(a::isFinishing, 5000);
        // The trick keeps the template's name, "Leaving home".
        JsonObject saved = Wiz.stored("Leaving home");
        JSONObject place = new JSONObject(saved.getAsJsonArray("conditions").get(0).getAsJsonObject().get("location_condition").getAsString());
        // The radius was never changed, so 200 is the value carried over from the template.
        assertEquals("Via Roma 1, Milano false 200", place.getString("address") + " " + place.getBoolean("arriving") + " " + place.getString("radius"));
        JsonArray actions = saved.getAsJsonArray("actions");
        // Both group actions are stored against the demo home's id.
        assertEquals("turnOffAll home-demo closeAll home-demo", actions.get(0).getAsJsonObject().get("method").getAsString() + " "
                + actions.get(0).getAsJsonObject().get("home_id").getAsString() + " " + actions.get(1).getAsJsonObject().get("method").getAsString()
                + " " + actions.get(1).getAsJsonObject().get("home_id").getAsString());
    }

    /** A trick on the list is renamed and given the garden icon from the image screen, and saved. */
    @Test
    public void trickIsRenamedWithANewIcon() throws Exception {
        Wiz.seedTrick("Porch light", new String[]{"device", "Light", "dev-light2", "turnOn"});
        PagerHomeTabActivity home = Wiz.tricksTab();
        Wiz.card(home, "Porch light").findViewById(R.id.more).performClick();
        Wiz.tapIn(Wiz.dialog(), home.getString(R.string.change_name));
        // change_name opens EditTrickActivity rather than the full editor.
        Intent edit = AppRun.nextScreen(home, 3000);
        EditTrickActivity e = (EditTrickActivity) AppRun.start(edit);
        ((TextView) e.findViewById(R.id.nameTrick)).setText("Garden light");
        AppRun.tap(e.findViewById(R.id.editImage));
        Intent pick = AppRun.nextScreen(e, 3000);
        EditImageTrickActivity images = (EditImageTrickActivity) AppRun.start(pick);
        Wiz.row(images.getWindow().getDecorView(), R.id.recyclerView, 9);
        images.findViewById(R.id.saveTrick).performClick();
        // The picker's result is not passed back by Robolectric on its own, so it is handed to the
        // edit screen with receiveResult using the picker's own result code and intent.
        shadowOf(e).receiveResult(pick, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        e.findViewById(R.id.saveTrick).performClick();
        Wiz.until(e::isFinishing, 5000);
        // Renaming updates the existing record: no trick is left under the old name, and the new
        // name carries the garden icon.
        assertNull(Wiz.stored("Porch light"));
        assertEquals("Trick/Garden", Wiz.stored("Garden light").get("img_url").getAsString());
    }

    /** In Italian a built-in trick name shows translated; saving a new description keeps the stored name. */
    @Test
    public void translatedTrickNameIsKeptWhenTheDescriptionIsSaved() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is switched to Italian before signing in, so the tab and edit screen
        // are built with Italian strings; finally restores it.
        Locale.setDefault(Locale.ITALIAN);
        try {
            AppRun.signIn();
            PagerHomeTabActivity home = Wiz.tricksTab();
            Wiz.card(home, "Good night").findViewById(R.id.more).performClick();
            Wiz.tapIn(Wiz.dialog(), home.getString(R.string.change_name));
            EditTrickActivity e = (EditTrickActivity) AppRun.start(AppRun.nextScreen(home, 3000));
            // The edit field shows the translated name of the built-in trick, while the backend
            // still keys it as "Good night".
            assertEquals("buonanotte", ((TextView) e.findViewById(R.id.nameTrick)).getText().toString());
            ((TextView) e.findViewById(R.id.descriptionTrick)).setText("Lights off at bedtime");
            e.findViewById(R.id.saveTrick).performClick();
            Wiz.until(e::isFinishing, 5000);
            // After the save the record is still found under the English name, so the translated
            // text was not written back as the name.
            assertEquals("Lights off at bedtime", Wiz.stored("Good night").get("description").getAsString());
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * When the backend refuses one of a trick's actions (lights in a room that has none), the
     * run lists that action as not applied instead of showing the trick applied.
     */
    @Test
    public void refusedRunListsTheActionsNotApplied() throws Exception {
        // Two actions are seeded: a lamp and a room action on room-garage, which the backend
        // refuses.
        Wiz.seedTrick("Garage lights", new String[]{"device", "Light", "dev-light2", "turnOn"}, new String[]{"room", "Light", "room-garage", "turnOnRoom"});
        PagerHomeTabActivity home = Wiz.tricksTab();
        Wiz.card(home, "Garage lights").findViewById(R.id.deviceImage).performClick();
        Wiz.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        MaterialDialog errors = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.action_not_applied), errors.getTitleView().getText().toString());
        // The dialog lists each refused action on its own line, here only the room action, shown
        // as All Lights.
        assertEquals("- All Lights: error", errors.getContentView().getText().toString());
        // A partly refused run opens no applied screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Error: a trick removed elsewhere and then tapped stops its spinner and shows the backend's reason. */
    @Test
    public void removedTrickTappedShowsTheError() throws Exception {
        String id = Wiz.seedTrick("Lamp gone", new String[]{"device", "Light", "dev-light2", "turnOn"});
        PagerHomeTabActivity home = Wiz.tricksTab();
        // The trick is removed straight through the controller, so the list on screen still shows
        // its card.
        Controllers.getGideonController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication())).trickRemove("user-demo", id).execute();
        View card = Wiz.card(home, "Lamp gone");
        card.findViewById(R.id.deviceImage).performClick();
        Wiz.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        assertEquals("Trick removed", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The card's progress indicator must be gone again after the failed run.
        assertEquals(View.GONE, card.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A switched-off trick, and a trick without a tap condition, are not run; each says why. */
    @Test
    public void trickThatCannotBeTappedIsNotRun() throws Exception {
        AppRun.signIn();
        PagerHomeTabActivity home = Wiz.tricksTab();
        // The built-in "Good night" trick has no tap condition, so tapping it shows
        // add_default_condition instead of running it.
        Wiz.card(home, "Good night").findViewById(R.id.deviceImage).performClick();
        assertEquals(home.getString(R.string.add_default_condition), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        Wiz.seedTrick("Night lamp", new String[]{"device", "Light", "dev-light2", "turnOff"});
        // The tab is opened again so that the newly seeded trick is listed.
        PagerHomeTabActivity again = Wiz.tricksTab();
        View toggle = Wiz.card(again, "Night lamp").findViewById(R.id.switchEnabled);
        toggle.performClick();
        // stored, and the app has the answer (it unlocks the switch and rebuilds the tabs) before the list is read again
        Wiz.until(() -> toggle.isEnabled() && !Wiz.stored("Night lamp").get("enabled").getAsBoolean(), 5000);
        Wiz.card(again, "Night lamp").findViewById(R.id.deviceImage).performClick();
        // A switched-off trick shows enable_trick_before and starts no screen.
        assertEquals(again.getString(R.string.enable_trick_before), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A trick being edited that is changed elsewhere (the updateListTricks broadcast) is closed once the user agrees. */
    @Test
    public void trickChangedElsewhereClosesTheEditor() throws Exception {
        String id = Wiz.seedTrick("Hall lamp", new String[]{"device", "Light", "dev-light2", "turnOn"});
        // The seeded trick is found in the current home and set as the trick to edit, which the
        // editor reads when started with trickToEdit true.
        for (Trick t : ((GideonApplication) RuntimeEnvironment.getApplication()).getContainer().getCurrentHome().getTricks()) {
            if (id.equals(t.getId())) {
                ((GideonApplication) RuntimeEnvironment.getApplication()).setTrickToEdit(t);
            }
        }
        TricksActivity a = (TricksActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TricksActivity.class).putExtra("trickToEdit", true));
        // The broadcast action is "updateListTricks" followed by the trick id, matching the trick
        // being edited.
        a.sendBroadcast(new Intent("updateListTricks" + id));
        // Idling delivers the broadcast on the main looper before the dialog is read.
        Wiz.idle();
        MaterialDialog updated = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.this_trick_has_been_updated), updated.getContentView().getText().toString());
        // Agreeing closes the editor with RESULT_OK.
        updated.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /**
     * A trick whose action lamp and outdoor temperature condition's weather station have since
     * left the home opens for editing, each card named by its device type.
     */
    @Test
    public void trickOnRemovedDevicesOpens() throws Exception {
        Wiz.seedTrick("Frost lamp", new String[]{"device", "Light", "dev-old-lamp", "turnOn"});
        // The first condition of the stored record is rewritten into a device condition on
        // dev-old-station, a device the home does not have.
        JsonObject condition = Wiz.stored("Frost lamp").getAsJsonArray("conditions").get(0).getAsJsonObject();
        condition.addProperty("condition_type", "device");
        condition.addProperty("device_condition", "{\"device_id\":\"dev-old-station\",\"home_id\":\"home-demo\",\"type\":\"Air Monitor\","
                + "\"parameter\":\"ext_temperature\",\"operator\":\"below\",\"value\":\"5\"}");
        // Signing in again loads the home with the rewritten trick before the tab is opened.
        AppRun.signIn();
        PagerHomeTabActivity home = Wiz.tricksTab();
        Wiz.card(home, "Frost lamp").findViewById(R.id.more).performClick();
        Wiz.tapIn(Wiz.dialog(), home.getString(R.string.edit_trick));
        TricksActivity e = (TricksActivity) AppRun.start(AppRun.nextScreen(home, 5000));
        View page = Wiz.layout(Wiz.pageView(e));
        // The action card is the parent of its turn_on label; its device name falls back to the
        // device type "Light".
        View action = (View) Wiz.text(page, e.getString(R.string.turn_on)).getParent();
        assertEquals("Light", ((TextView) action.findViewById(R.id.nameDevice)).getText().toString());
        // The condition card shows the device type "Air Monitor" in place of a name.
        assertTrue(Wiz.text(page, "Air Monitor") != null);
    }

    /** A new trick cannot be saved under the name of a trick the home already has. */
    @Test
    public void takenNameIsRefused() throws Exception {
        TricksActivity a = Wiz.editor();
        Wiz.newCondition(a, R.string.tap);
        Wiz.next(a);
        Wiz.newAction(a, R.string.notification);
        Wiz.row(Wiz.pageView(a), R.id.users, 0);
        Wiz.pickUsers(a, "Anna");
        Wiz.next(a);
        Wiz.next(a);
        View name = Wiz.layout(Wiz.pageView(a));
        ((TextView) name.findViewById(R.id.nameTrick)).setText(" good NIGHT ");
        Wiz.tapId(name, R.id.saveTrick);
        assertEquals(a.getString(R.string.another_name_trick), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The editor stays open after the refusal.
        assertTrue(!a.isFinishing());
        // The home still holds exactly one trick named "Good night", so nothing was saved.
        assertEquals(1, countStored("Good night"));
    }

    /**
     * Counts the home's stored tricks whose name equals the given name exactly, including case.
     */
    private static int countStored(String name) {
        int n = 0;
        for (JsonElement t : Wiz.home().getAsJsonArray("tricks")) {
            n += name.equals(t.getAsJsonObject().get("name").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /**
     * A trick card dragged to another place, one step or two at once, stays there when the
     * tricks tab is opened again.
     */
    @Test
    public void reorderedTricksKeepTheirOrder() throws Exception {
        AppRun.signIn();
        // The card's parent is the RecyclerView, which is read to get the current order of names.
        RecyclerView cards = (RecyclerView) Wiz.card(Wiz.tricksTab(), "Good night").getParent();
        // Names are split on "|", the separator that names() uses.
        String[] before = names(cards).split("\\|");
        ((TrickCardAdapter) cards.getAdapter()).onItemMove(0, 1);
        ((TrickCardAdapter.TrickViewHolder) cards.findViewHolderForAdapterPosition(0)).onItemClear();
        RecyclerView again = (RecyclerView) Wiz.card(Wiz.tricksTab(), "Good night").getParent();
        // Reopening the tab must show the swapped pair first, in the order before[1], before[0].
        assertTrue(names(again).startsWith(before[1] + "|" + before[0] + "|"));
        // A quick drag reports two places at once: the dragged card is saved where it was dropped.
        ((TrickCardAdapter) again.getAdapter()).onItemMove(0, 2);
        ((TrickCardAdapter.TrickViewHolder) again.findViewHolderForAdapterPosition(2)).onItemClear();
        RecyclerView last = (RecyclerView) Wiz.card(Wiz.tricksTab(), "Good night").getParent();
        // The list was before[1], before[0], before[2]; moving position 0 to 2 gives before[0],
        // before[2], before[1], which must survive another reopening.
        assertTrue(names(last).startsWith(before[0] + "|" + before[2] + "|" + before[1]));
    }

    /**
     * Joins the names of the attached cards with "|"; cards not laid out are left out, so the
     * asserts use startsWith.
     */
    private static String names(RecyclerView cards) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < cards.getChildCount(); i++) {
            s.append(i == 0 ? "" : "|").append(((TextView) cards.getChildAt(i).findViewById(R.id.nameScenario)).getText());
        }
        return s.toString();
    }
}
