/*
 * Robolectric tests that drive the consumption hub, the energy and heating history screens, the
 * timeline and the chat, and compare what each screen shows with what the backend returns. Each
 * test starts from the session signIn builds, which also creates the two controllers used to seed
 * data or read it back without going through the screens. Screens load asynchronously, so checks
 * poll through until for up to 8000 ms instead of asserting once. Helpers turn backend data into
 * expected figures (kept sums a month's daily kwh) and find on-screen figures (tab picks a pager
 * page by its argument, total parses its shown number).
 */
package mobile.alfred.com.usage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.settings.Accounts;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.consumptions.ConsumptionActivity;
import mobile.alfred.com.ui.consumptions.ConsumptionTemperatureActivity;
import mobile.alfred.com.ui.chat.ChatMessagesActivity;
import mobile.alfred.com.ui.consumptions.PagerConsumptionsEnergyActivity;
import mobile.alfred.com.ui.settings.VoiceControlGuideActivity;
import mobile.alfred.com.ui.timeline.TimelineActivity;
import unnamed.DeviceController;
import unnamed.DeviceEvent;
import unnamed.GideonController;
import unnamed.Home;
import unnamed.LogEventManager;
import unnamed.ResponseWrapper;
import unnamed.SmartDevice;
import unnamed.TemperatureDayItem;

import static mobile.alfred.com.AppRun.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consumption charts, the timeline and the assistant chat. */
@RunWith(RobolectricTestRunner.class)
public class UsageJobsTest {

    private Application app;
    private Container container;
    /**
     * Both controllers are built in signIn before every test; the tests use them to seed homes,
     * events and messages and to read back what the screens should show.
     */
    private GideonController gideon;
    private DeviceController devices;

    @Before
    public void signIn() throws Exception {
        // Sign-in comes first because the returned container holds the user and current home the
        // screens read; emptyHomeWarnsAndEnablesTracking later replaces both for its own home.
        container = AppRun.signIn();
        app = RuntimeEnvironment.getApplication();
        gideon = Controllers.getGideonController(new EncryptedConfigLoader(app));
        devices = Controllers.getDeviceController(new EncryptedConfigLoader(app));
    }

    private static boolean until(Callable<Boolean> done) throws Exception {
        // Polling is delegated to Accounts.waitFor with an 8000 ms limit; callers assert on the
        // boolean it returns, so a condition that never holds fails at the caller's assertTrue.
        return Accounts.waitFor(done, 8000);
    }

    /**
     * Scans the homes homeGetAllWithUser lists for user-demo and returns the first whose id
     * matches; it returns null when no home has that id.
     */
    private JSONObject home(String homeId) throws Exception {
        JSONArray homes = new JSONArray(out(gideon.homeGetAllWithUser("user-demo")));
        for (int i = 0; i < homes.length(); i++) {
            if (homeId.equals(homes.getJSONObject(i).getString("id"))) {
                return homes.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean loading() {
        // Only the most recent dialog is checked, so an older dialog left showing beneath a newer
        // dismissed one counts as not loading.
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown != null && shown.isShowing();
    }

    /** What the stand-in keeps for a device in a month (0 = January) of this year, or last year's if later, in kwh. */
    private double kept(String deviceId, int month) throws Exception {
        Calendar now = Calendar.getInstance();
        // A month later than the current one is taken from last year: in March (MONTH 2), month 10
        // (November) gives 10 > 2, so year minus one, while month 2 itself stays in this year.
        int year = now.get(Calendar.YEAR) - (month > now.get(Calendar.MONTH) ? 1 : 0);
        // The month is sent 1-based and zero-padded, so month 0 is sent as "01" and month 11 as
        // "12".
        ResponseWrapper kept = devices.getDataParam("consumption", "user-demo",
                "{\"month\":\"" + String.format("%02d", month + 1) + "\",\"year\":\"" + year + "\"}", deviceId).execute();
        // The wrapped output's json_response field holds a JSON array of days, each with a kwh
        // value; an empty array sums to 0.
        JSONArray days = new JSONArray(new JSONObject(String.valueOf(kept.getOutputObject())).getString("json_response"));
        double sum = 0;
        for (int i = 0; i < days.length(); i++) {
            sum += days.getJSONObject(i).getDouble("kwh");
        }
        return sum;
    }

    private double keptThisMonth(String deviceId) throws Exception {
        return kept(deviceId, Calendar.getInstance().get(Calendar.MONTH));
    }

    /** The page of an energy tab (0 home, 1 devices, 2 groups). */
    private static View tab(FragmentActivity screen, int type) {
        // A page matches when its arguments carry param1 equal to type and its view already
        // exists; a page not yet created yields null, which the polling conditions treat as not
        // ready.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("param1", -1) == type && page.getView() != null) {
                return page.getView();
            }
        }
        return null;
    }

    private static double total(View page) {
        // Takes the text up to the first space as the number, so a text such as "12.34 kwh" gives
        // 12.34; an empty or non-numeric text throws NumberFormatException, which is why callers
        // first wait for text.
        return Double.parseDouble(((TextView) page.findViewById(R.id.totalView)).getText().toString().split(" ")[0]);
    }

    /**
     * With tracking off the hub offers to enable it (and its tutorial); the energy and heating
     * tiles log the action and open their screens, since the home has lights and a thermostat.
     */
    @Test
    public void hubLogsAndOpensEnergyAndHeating() throws Exception {
        Activity hub = AppRun.start(new Intent(app, ConsumptionActivity.class));
        // The tracking offer dialog is shown on start; its readMore button must start the
        // consumption tutorial screen.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.readMore).performClick();
        assertEquals("mobile.alfred.com.ui.tutorial.TutorialConsumptions", AppRun.nextScreen(hub, 3000).getComponent().getClassName());

        hub.findViewById(R.id.energyLayout).performClick();
        assertEquals(PagerConsumptionsEnergyActivity.class.getName(), AppRun.nextScreen(hub, 3000).getComponent().getClassName());
        // The event log is polled only after the energy screen has been started; the latest event
        // for home-demo must carry the getAllConsumption action.
        assertTrue(until(() -> out(gideon.logEventLast("home-demo")).contains("\"action\":\"getAllConsumption\"")));
        AppRun.tap(hub.findViewById(R.id.tempLayout));
        assertEquals(ConsumptionTemperatureActivity.class.getName(), AppRun.nextScreen(hub, 3000).getComponent().getClassName());
    }

    /** Error path: a home without lights or plugs gets a warning, not the energy screen; enabling tracking is kept. */
    @Test
    public void emptyHomeWarnsAndEnablesTracking() throws Exception {
        // A fresh home with no devices is created and loaded into the container as the current
        // home, so the hub sees neither lights nor plugs.
        String emptyId = new JSONObject(out(gideon.homeInsert(new Home().setName("Empty flat").setAdminId("user-demo")))).getString("id");
        container.setUser(new mobile.alfred.com.alfredmobile.util.MyParser().getUserFromJsonObject(
                new JSONObject(out(gideon.userGetHomeData(emptyId, "user-demo")))));
        container.setCurrentHomeId(emptyId);
        // The finally block removes user-demo from the created home even when an assertion fails.
        try {
            Activity hub = AppRun.start(new Intent(app, ConsumptionActivity.class));
            Dialog offer = ShadowDialog.getLatestDialog();
            offer.findViewById(R.id.enableConsumptions).performClick();
            // Enabling tracking is verified on the stored home record, whose data_wrapper field
            // must become the string "true".
            assertTrue(until(() -> "true".equals(home(emptyId).optString("data_wrapper"))));

            hub.findViewById(R.id.energyLayout).performClick();
            // A null next screen within 300 ms shows the energy screen was not opened; the warning
            // dialog must carry the no_light text instead.
            assertNull(AppRun.nextScreen(hub, 300));
            assertEquals(app.getString(R.string.no_light), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        } finally {
            gideon.userRemoveFromHome(emptyId, "user-demo", "user-demo").execute();
        }
    }

    /**
     * The energy history draws this month's figures the stand-in keeps for the lights and
     * plugs (home total and per device); a day opens its plot with that day's figure.
     */
    @Test
    public void energyHistoryShowsKeptFiguresAndDayPlot() throws Exception {
        PagerConsumptionsEnergyActivity screen = (PagerConsumptionsEnergyActivity) AppRun.start(new Intent(app, PagerConsumptionsEnergyActivity.class));
        // Waits for no dialog showing and a non-empty home total, since total cannot parse an
        // empty text.
        assertTrue(until(() -> !loading() && tab(screen, 0) != null && tab(screen, 0).findViewById(R.id.totalView).getVisibility() == View.VISIBLE
                && ((TextView) tab(screen, 0).findViewById(R.id.totalView)).length() > 0));
        // The home tab's total must equal the three devices' month figures summed; 0.011 allows
        // for rounding of the displayed value.
        double home = keptThisMonth("dev-light") + keptThisMonth("dev-light2") + keptThisMonth("dev-plug");
        assertEquals(home, total(tab(screen, 0)), 0.011);
        assertTrue(until(() -> tab(screen, 1) != null && ((TextView) tab(screen, 1).findViewById(R.id.totalView)).length() > 0));
        // The devices tab is checked against whichever device its spinner has selected, not a
        // fixed id.
        SmartDevice shown = (SmartDevice) ((Spinner) tab(screen, 1).findViewById(R.id.spinnerDevice)).getSelectedItem();
        assertEquals(keptThisMonth(shown.getId()), total(tab(screen, 1)), 0.011);
        assertTrue(until(() -> tab(screen, 2) != null && ((TextView) tab(screen, 2).findViewById(R.id.totalView)).length() > 0));
        // The groups tab is expected to sum the two lights only, without the plug.
        assertEquals(keptThisMonth("dev-light") + keptThisMonth("dev-light2"), total(tab(screen, 2)), 0.011);

        ListView days = (ListView) tab(screen, 0).findViewById(R.id.tempDaysListView);
        // Clicking the first day row of the home tab must start the plot screen, which is then
        // started by hand so its views can be read.
        days.performItemClick(null, 0, 0);
        Intent plot = AppRun.nextScreen(screen, 3000);
        assertEquals("mobile.alfred.com.ui.consumptions.ConsumptionPlotActivity", plot.getComponent().getClassName());
        Activity day = AppRun.start(plot);
        assertTrue(!loading());
        // The expected label parses the "sum" extra as a double and appends " kwh", so an extra of
        // "3" is expected to show as "3.0 kwh".
        assertEquals(Double.parseDouble(plot.getStringExtra("sum")) + " kwh", ((TextView) day.findViewById(R.id.sumUsageView)).getText().toString());
    }

    /**
     * Picking the month before on one tab loads that month's figures, and every tab shows that
     * month with its figures.
     */
    @Test
    public void anotherMonthLoadsItsFigures() throws Exception {
        PagerConsumptionsEnergyActivity screen = (PagerConsumptionsEnergyActivity) AppRun.start(new Intent(app, PagerConsumptionsEnergyActivity.class));
        assertTrue(until(() -> !loading() && tab(screen, 1) != null && ((TextView) tab(screen, 1).findViewById(R.id.totalView)).length() > 0));
        // The month before wraps around the year: in January (0), (0 + 11) % 12 = 11, December,
        // and kept then reads it from last year.
        int before = (Calendar.getInstance().get(Calendar.MONTH) + 11) % 12;
        ((Spinner) tab(screen, 0).findViewById(R.id.spinnerMonth)).setSelection(before);
        // Polls rather than asserting once because choosing a month reloads the figures; the
        // expected total sums the three devices for that month.
        assertTrue(until(() -> !loading() && Math.abs(total(tab(screen, 0)) - (kept("dev-light", before) + kept("dev-light2", before) + kept("dev-plug", before))) < 0.011));
        Spinner devicesMonth = (Spinner) tab(screen, 1).findViewById(R.id.spinnerMonthDouble);
        // The devices tab's own month spinner must follow the choice made on the home tab.
        assertTrue(until(() -> devicesMonth.getSelectedItemPosition() == before));
        SmartDevice shown = (SmartDevice) ((Spinner) tab(screen, 1).findViewById(R.id.spinnerDevice)).getSelectedItem();
        assertEquals(kept(shown.getId(), before), total(tab(screen, 1)), 0.011);
    }

    /**
     * The heating history lists this month's days with the hours the stand-in keeps for the
     * thermostat; a day opens its quarter-hour chart.
     */
    @Test
    public void heatingHistoryShowsKeptHoursAndDayChart() throws Exception {
        ConsumptionTemperatureActivity screen = (ConsumptionTemperatureActivity) AppRun.start(new Intent(app, ConsumptionTemperatureActivity.class));
        assertTrue(until(() -> !loading() && ((ListView) screen.findViewById(R.id.tempDaysListView)).getCount() > 0));
        ListView days = (ListView) screen.findViewById(R.id.tempDaysListView);
        JSONObject kept = new JSONObject(new JSONObject(String.valueOf(
                devices.getData("history", "user-demo", "dev-thermostat").execute().getOutputObject())).getString("json_response"));
        Calendar now = Calendar.getInstance();
        String month = String.format("%02d", now.get(Calendar.MONTH) + 1);
        // History is keyed by "lyric-1#month:" plus the padded month, then by day, month and year
        // joined, e.g. "01" + "03" + year for the first of March; each entry is one quarter-hour.
        JSONArray firstDay = kept.getJSONObject("lyric-1#month:" + month).getJSONArray("01" + month + now.get(Calendar.YEAR));
        int heating = 0;
        for (int q = 0; q < firstDay.length(); q++) {
            // A quarter counts as heating unless its entry ends in "#0.0"; each counts 15 minutes,
            // so 8 heating quarters give 120 minutes, 2.0 hours.
            heating += firstDay.getString(q).endsWith("#0.0") ? 0 : 15;
        }
        TemperatureDayItem first = (TemperatureDayItem) days.getItemAtPosition(0);
        assertEquals("01", first.getNumberDay());
        assertEquals(heating / 60.0, Double.parseDouble(first.getHours()), 0.001);
        // One row per day of this month so far, so on the 10th the list has 10 rows.
        assertEquals(now.get(Calendar.DAY_OF_MONTH), days.getCount());

        days.performItemClick(null, 0, 0);
        // Idles the main looper so work posted by the click, such as the pager change, runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getPager().getCurrentItem());
        LineChart chart = (LineChart) screen.findViewById(R.id.chart1);
        // 96 x values are one per quarter-hour over 24 hours.
        assertEquals(96, chart.getData().getXValCount());
        // The runs are drawn as fills only (no line, no circles), each opaque in its run's colour.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        List<LineDataSet> runs = chart.getData().getDataSets();
        // One recorded path paint per data set; any extra path drawn per run would raise this
        // count. Colour and alpha are compared as one string so a failure reports both.
        assertEquals(runs.size(), shadowOf(canvas).getPathPaintHistoryCount());
        for (int i = 0; i < runs.size(); i++) {
            Paint fill = shadowOf(canvas).getDrawnPathPaint(i);
            assertEquals(runs.get(i).getFillColor() + " 255", fill.getColor() + " " + fill.getAlpha());
        }
    }
    /** Whether some text view on screen shows this text. */
    private static boolean shows(View view, String text) {
        // Depth-first over the view tree, matching by substring and stopping at the first match,
        // so text inside a longer message also counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The timeline lists the events the app wrote (here a dashboard's event through
     * LogEventManager) newest first, before the older seeded ones; one from a day ago sits under
     * "Yesterday" with its own date.
     */
    @Test
    public void timelineListsWrittenEventsNewestFirst() throws Exception {
        // A day earlier in milliseconds; the expected header is computed from this same instant in
        // the system time zone further down.
        long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // Inserted straight into the backend, so it appears on the timeline only as a stored older
        // event.
        gideon.logEventInsert(new DeviceEvent().setHomeId("home-demo").setType("action").setMessage("Demo turned off Sofa lamp").setTimestamp(dayAgo)).execute();
        Activity from = AppRun.start(new Intent(app, ConsumptionActivity.class));
        SmartDevice lamp = container.getDevices().get(0);
        // Written through the app's own logger from a running activity; the wait below makes sure
        // it is stored before the timeline loads.
        new LogEventManager().logActivityEvent(from, "Europe/Rome", container.getUser(), lamp, "turnOn", "Sofa lamp turned on for the timeline");
        assertTrue(until(() -> out(gideon.logEventLast("home-demo")).contains("Sofa lamp turned on for the timeline")));

        TimelineActivity timeline = (TimelineActivity) AppRun.start(new Intent(app, TimelineActivity.class));
        ListView events = (ListView) timeline.findViewById(R.id.log_listview);
        assertTrue(until(() -> events.getAdapter() != null && events.getAdapter().getCount() > 0));
        List<String> messages = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            DeviceEvent event = (DeviceEvent) events.getAdapter().getItem(i);
            // Rows of type "day" are section headers whose action holds the label; every other row
            // is an event whose message is collected in list order.
            if (!"day".equals(event.getType())) {
                messages.add(event.getMessage());
            } else {
                headers.add(event.getAction());
            }
        }
        java.time.LocalDate day = java.time.Instant.ofEpochMilli(dayAgo).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        // The header joins the yesterday text, a colon and day/month without padding, e.g. "5/3"
        // for 5 March; the header list is the failure message.
        assertTrue(headers.toString(), headers.contains(app.getString(R.string.yesterday) + ": " + day.getDayOfMonth() + "/" + day.getMonthValue()));
        // The logged message is expected first, with " by Demo" added after the text passed to the
        // logger.
        assertEquals("Sofa lamp turned on for the timeline by Demo", messages.get(0));
        // An index above 0 requires the seeded message to be present and not first; a missing
        // message gives -1 and fails.
        assertTrue(messages.indexOf("Anna unlocked Front door lock") > 0);
        // The older seeded lamp event must come after the lock event, keeping newest-first order
        // among seeded events.
        assertTrue(messages.indexOf("Demo turned on Sofa lamp") > messages.indexOf("Anna unlocked Front door lock"));
    }

    /**
     * The chat loads the kept conversation, where an answer's details show once its "more"
     * is tapped; a typed question is answered by the assistant and kept, a spoken one goes the same
     * way; the help link opens the voice control guide.
     */
    @Test
    public void chatAnswersTypedAndSpokenQuestions() throws Exception {
        // Gson's parser accepts the single-quoted JSON here; description is added as a string that
        // itself holds a single-quoted object.
        JsonObject details = new JsonParser().parse("{'id':'msg-2','conversationId':'user-demo','type':'Home','title':'Gideon',"
                + "'query':'turn on sofa lamp','answer':'Sofa lamp is on.','timestamp':1714664000000}").getAsJsonObject();
        details.addProperty("description", "{'method':'turnOn','skill':'Lights','description':'Turned on','additional_info':'lights','Device_name':'Sofa lamp'}");
        // The message is inserted at the front of user-demo's conversation while holding the
        // store's lock, as the other store accesses here do.
        synchronized (AppRun.backend().getStore()) {
            AppRun.backend().getStore().conversations.get("user-demo").add(0, details);
        }
        ChatMessagesActivity chat = (ChatMessagesActivity) AppRun.start(new Intent(app, ChatMessagesActivity.class));
        View screen = chat.findViewById(android.R.id.content);
        assertTrue(until(() -> !loading() && shows(screen, "Everything is off in Demo Home.")));
        // The empty-chat prompt must be hidden once messages are loaded.
        assertFalse("\"Ask me something first!\" shows beside the messages", chat.findViewById(R.id.view9).isShown());
        RecyclerView messages = chat.findViewById(R.id.messages);
        // Position 1 is scrolled into view so its view holder exists before it is read.
        messages.scrollToPosition(1);
        assertTrue(until(() -> messages.findViewHolderForAdapterPosition(1) != null));
        View answer = messages.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(shows(answer, "Sofa lamp is on."));
        assertFalse(answer.findViewById(R.id.listView).isShown());
        // The answer's details list stays hidden until moreLayout is tapped.
        AppRun.tap(answer.findViewById(R.id.moreLayout));
        assertTrue(answer.findViewById(R.id.listView).isShown());

        ((EditText) chat.findViewById(R.id.email)).setText("what can you do");
        // Pressed with text in the field, the button sends the question; pressed again below, it
        // starts speech recognition.
        chat.findViewById(R.id.imageView46).performClick();
        assertTrue(until(() -> shows(screen, "You said \"what can you do\".")));
        // The typed question must be stored, checked by reading the conversation back through
        // conversationBotMessage.
        assertTrue(out(gideon.conversationBotMessage("user-demo", 1)).contains("what can you do"));

        chat.findViewById(R.id.imageView46).performClick();
        Intent listen = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("is anybody home");
        // Recognition is answered as an activity result with one phrase in EXTRA_RESULTS, the same
        // path a real recognizer takes.
        shadowOf(chat).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertTrue(until(() -> shows(screen, "You said \"is anybody home\".")));

        // The help button sits in the action bar's custom view, not in the content view.
        chat.getSupportActionBar().getCustomView().findViewById(R.id.help).performClick();
        assertEquals(VoiceControlGuideActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A spoken question the recognizer cancels, answering without a results list, leaves the
     * chat open with the input empty and the mic back on its button.
     */
    @Test
    public void chatKeepsItsInputWhenVoiceIsCancelled() throws Exception {
        ChatMessagesActivity chat = (ChatMessagesActivity) AppRun.start(new Intent(app, ChatMessagesActivity.class));
        assertTrue(until(() -> !loading()));
        android.widget.ImageView mic = chat.findViewById(R.id.imageView46);
        // The drawable is kept to compare by identity afterwards: the same object afterwards means
        // the mic shows its original icon.
        android.graphics.drawable.Drawable micIcon = mic.getDrawable();
        AppRun.tap(mic);
        Intent listen = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // A cancelled result carries an intent without EXTRA_RESULTS.
        shadowOf(chat).receiveResult(listen, Activity.RESULT_CANCELED, new Intent());
        // Idles the main looper so any work posted by the result handler runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat.isFinishing());
        assertEquals("", ((EditText) chat.findViewById(R.id.email)).getText().toString());
        assertTrue(mic.getDrawable() == micIcon);
    }
}
