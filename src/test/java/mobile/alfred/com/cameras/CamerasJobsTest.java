/*
 * Drives the camera, clip history, Netatmo Welcome and Ring doorbell screens under Robolectric
 * against the app's backend, whose JSON store each test reads and edits directly. Each test signs
 * in, starts a screen through AppRun with the extras a device card would give, acts on views, and
 * then polls with waitFor until both the store and the app's own device copy (AppRun.device) show
 * the result. Tests that add devices to the store sign in again so the app loads them, and any
 * state changed in the shared store is put back in a finally block. The helpers at the end start
 * dashboards, read private fields by reflection, gather dialog and card texts, and find views by
 * their exact text.
 */
package mobile.alfred.com.cameras;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer.ExoPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.exoplayer.player.DemoPlayer;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.dashboard.CameraGroupActivity;
import mobile.alfred.com.ui.dashboard.DashboardCameraActivity;
import mobile.alfred.com.ui.dashboard.DashboardDoorbellActivity;
import mobile.alfred.com.ui.dashboard.VideoHistoryActivity;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cameras, recorded video, the Netatmo Welcome's persons and events, and the Ring doorbell. */
@RunWith(RobolectricTestRunner.class)
public class CamerasJobsTest {

    /**
     * Holds the session from AppRun.signIn; tests that add devices to the store sign in again and
     * replace it, so that the app's device list includes the new entries.
     */
    private Container container;

    /**
     * Runs before every test, so each test starts signed in with the store's current content
     * loaded into the app.
     */
    @Before
    public void signIn() throws Exception {
        container = AppRun.signIn();
    }

    /**
     * The IP camera plays its stream on the player stand-in; recording starts and stops (the
     * button and the stand-in follow, and the stop leaves a clip); the settings save a local URL.
     */
    @Test
    public void liveCameraRecordsAndSavesItsUrls() throws Exception {
        // This is the store's own object, not a copy, so later reads of it see the changes the
        // backend makes while the test runs.
        JsonObject cam = store().device("dev-camera");
        // The clip count is read before recording so that the stop can be checked to add exactly
        // one clip (clips + 1 further down).
        int clips = cam.getAsJsonArray("clips").size();
        final DashboardCameraActivity a = (DashboardCameraActivity) open(DashboardCameraActivity.class, "dev-camera", null);
        // The player is a private field, so it is read through the reflective field helper on each
        // poll until ExoPlayer reports STATE_READY.
        waitFor(() -> ((DemoPlayer) field(a, "player")).getPlaybackState() == ExoPlayer.STATE_READY);
        assertEquals(View.GONE, a.findViewById(R.id.synchronizing).getVisibility());

        final View record = a.findViewById(R.id.activateButton);
        AppRun.tap(record);
        // Both the backend record and the app's device object have to agree, so the wait covers
        // the request going out and the app's state being updated.
        waitFor(() -> cam.get("isRecording").getAsBoolean() && AppRun.device("dev-camera").getIsRecording());
        // The button's background resource follows the state: rec_red while recording, rec_grey
        // once stopped.
        assertEquals(R.drawable.rec_red, shadowOf(record.getBackground()).getCreatedFromResId());
        AppRun.tap(record);
        waitFor(() -> !cam.get("isRecording").getAsBoolean() && !AppRun.device("dev-camera").getIsRecording());
        assertEquals(R.drawable.rec_grey, shadowOf(record.getBackground()).getCreatedFromResId());
        // The stop must leave exactly one more entry in the camera's clips array than before the
        // recording.
        assertEquals(clips + 1, cam.getAsJsonArray("clips").size());

        a.findViewById(R.id.settingBtn).performClick();
        // Waits up to 5000 for the settings screen the button asks for, then starts it, because
        // Robolectric does not launch started activities by itself.
        Activity settings = AppRun.start(AppRun.nextScreen(a, 5000));
        // The remote URL is read before the edit so the save can be shown to leave it unchanged
        // while it replaces the local one.
        String remote = ((EditText) settings.findViewById(R.id.remoteBox)).getText().toString();
        ((EditText) settings.findViewById(R.id.localBox)).setText("http://127.0.0.1:" + AppRun.backend().getPort() + "/video/local.m3u8");
        settings.findViewById(R.id.installCameraBtn).performClick();
        // text(Dialog) returns an empty string while no dialog exists, so this poll stays false
        // until the confirmation with camera_updated is shown.
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains(settings.getString(R.string.camera_updated)));
        // The local box's value is saved as app_url on the camera; only the suffix is compared
        // because the port changes from run to run.
        assertTrue(cam.get("app_url").getAsString().endsWith("/video/local.m3u8"));
        assertEquals(remote, cam.get("url").getAsString());

        // A fresh dashboard is opened so the local-stream switch is set up from the URLs that were
        // just saved.
        final Activity again = open(DashboardCameraActivity.class, "dev-camera", null);
        final CompoundButton useLocal = again.findViewById(R.id.switch1);
        // The switch becomes enabled and stays unchecked once the camera's status has loaded with
        // a local URL present.
        waitFor(() -> useLocal.isEnabled() && !useLocal.isChecked());
        AppRun.tap(useLocal);
        // Tapping the switch starts the dashboard again with a true "check" extra rather than
        // switching the stream in place.
        Intent local = shadowOf(again).getNextStartedActivity();
        assertTrue(local.getBooleanExtra("check", false));
        final Activity onLocal = AppRun.start(local);
        // streamUri is polled because it is filled in only after the new screen loads the camera.
        waitFor(() -> String.valueOf(field(onLocal, "streamUri")).endsWith("/video/local.m3u8"));
    }

    /**
     * Opened from the Netatmo push, the Welcome camera plays the stream its status names, and
     * turning its notifications off is saved on the camera.
     */
    @Test
    public void netatmoFromPushStreamsAndSwitchesNotifications() throws Exception {
        // Passing "notification" as the provenienza extra makes the dashboard open as it does from
        // a push.
        final DashboardCameraActivity a = (DashboardCameraActivity) open(DashboardCameraActivity.class, "dev-netatmocam", "notification");
        // The player stays null until the stream URL is known, so it is null-checked first;
        // otherwise the cast in the poll would throw.
        waitFor(() -> field(a, "player") != null && ((DemoPlayer) field(a, "player")).getPlaybackState() == ExoPlayer.STATE_READY);
        assertEquals("standin-netatmo", field(a, "token"));
        // The live URL is built from the camera's status, and only its path is compared.
        assertTrue(((String) field(a, "url")).endsWith("/video/netatmo-1/live/index.m3u8"));

        CompoundButton notifications = a.findViewById(R.id.switch1);
        // The notifications switch starts checked from the camera's notification flag; turning it
        // off asks for confirmation, and its positive button sends the change.
        assertTrue(notifications.isChecked());
        AppRun.tap(notifications);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Both the store's notification flag and the app's copy have to turn false.
        waitFor(() -> !store().device("dev-netatmocam").get("notification").getAsBoolean() && !AppRun.device("dev-netatmocam").getNotification());
    }

    /** A camera the cloud reports offline shows the offline panel instead of the live view. */
    @Test
    public void offlineCameraShowsOffline() throws Exception {
        // Gson's JsonParser parses leniently, so the single-quoted JSON is accepted; isOnline
        // false is the status that should select the offline panel.
        JsonObject myfox = new JsonParser().parse("{'id':'dev-cam-myfox','name':'Porch camera','type':'Camera','brand':'Myfox',"
                + "'product':'MyfoxCamera','account_id':'acc-myfox','isRecording':false,'home_id':'home-demo','room_id':'room-entry',"
                + "'status':{'status':'ok','isOnline':false,'isOn':false}}").getAsJsonObject();
        // The device is added to the entry room of the store before signing in again, so the app's
        // device list contains it.
        addToEntry(myfox);
        container = AppRun.signIn();
        Activity a = open(DashboardCameraActivity.class, "dev-cam-myfox", null);
        waitFor(() -> a.findViewById(R.id.layoutDeviceOffline).getVisibility() == View.VISIBLE);
        // The live layout is hidden while the offline panel is shown.
        assertEquals(View.GONE, a.findViewById(R.id.allLayout).getVisibility());
    }

    /** The camera grid shows the home's cameras, and a tapped card opens that camera's live view. */
    @Test
    public void cameraGridOpensTheTappedCamera() throws Exception {
        Intent grid = new Intent(RuntimeEnvironment.getApplication(), CameraGroupActivity.class);
        Activity a = AppRun.start(grid);
        RecyclerView cards = a.findViewById(R.id.cardList);
        // card() lays the grid out first, because RecyclerView holds no child views until it has
        // been measured.
        View hall = card(cards, "Hall camera");
        assertNotNull(card(cards, "Entrance camera"));
        hall.findViewById(R.id.video_frame).performClick();
        // A tapped card only records a started intent; the test checks its target and extras
        // instead of starting it.
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardCameraActivity.class.getName(), live.getComponent().getClassName());
        // The intent carries the camera's device and room ids, which are the extras the dashboard
        // reads.
        assertEquals("dev-netatmocam", live.getStringExtra("device_id"));
        assertEquals("room-entry", live.getStringExtra("device_room_id"));
    }

    /** A stream camera's card binds again (the grid redrawn) and keeps one player, the old one released. */
    @Test
    public void cameraGridRebindKeepsOnePlayerPerCard() throws Exception {
        // The camera has a url and no status, which is what should make its card create a
        // MediaPlayer.
        addToEntry(new JsonParser().parse("{'id':'dev-cam-motorola','name':'Garden camera','type':'Camera','brand':'Motorola',"
                + "'product':'MotorolaCamera','account_id':'acc-motorola','home_id':'home-demo','room_id':'room-entry',"
                + "'url':'{base}/video/garden.mp4','isRecording':false}").getAsJsonObject());
        container = AppRun.signIn();
        CameraGroupActivity a = (CameraGroupActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CameraGroupActivity.class));
        RecyclerView cards = a.findViewById(R.id.cardList);
        card(cards, "Garden camera");
        // Binding the card once creates one player in the activity's list.
        assertEquals(1, a.getMediaPlayers().size());
        MediaPlayer first = a.getMediaPlayers().get(0);
        // notifyDataSetChanged forces every card to bind again, and the following card() call lays
        // the grid out so that the rebinding runs.
        cards.getAdapter().notifyDataSetChanged();
        card(cards, "Garden camera");
        assertEquals(1, a.getMediaPlayers().size());
        // After the rebind the list still holds one player, and the first one no longer has any
        // media set.
        assertNull(first.getMedia());
    }

    /**
     * The video history (with its tutorial) lists the camera; its clips are listed, filtered
     * by date, played, downloaded from the stand-in and deleted there.
     */
    @Test
    public void clipListedPlayedDownloadedAndDeleted() throws Exception {
        // A clip in the shape the history screen reads: Date, StartHour, TotalMin, frame and
        // stream links, and download links given as a JSON string.
        JsonObject clip = new JsonParser().parse("{'Id':'clip-history','Date':'7/6/2024','StartHour':'9:05','TotalMin':'1.5',"
                + "'Frame':'{base}/img/clip-history.png','HlsStreamingLink':'{base}/video/clip-history.m3u8',"
                + "'ProgressiveDownloadLinks':'{\"mp4\":\"{base}/video/clip-history.mp4\"}'}").getAsJsonObject();
        // Changes to the store are made while holding its monitor, the same lock that addToEntry
        // takes.
        synchronized (store()) {
            store().device("dev-camera").getAsJsonArray("clips").add(clip);
        }
        // The permission is granted up front so the download can write to external storage without
        // the runtime permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity history = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), VideoHistoryActivity.class));
        // This button opens the tutorial; pressing back on the tutorial has to start the history
        // screen again.
        history.findViewById(R.id.imageView28).performClick();
        Activity tutorial = AppRun.start(shadowOf(history).getNextStartedActivity());
        tutorial.onBackPressed();
        assertEquals(VideoHistoryActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // The camera's row is found by its name, and the tap goes to its allLayout, which opens
        // the clip list.
        AppRun.tap(card(history.findViewById(R.id.devices_listview), "Entrance camera").findViewById(R.id.allLayout));
        final Activity clips = AppRun.start(shadowOf(history).getNextStartedActivity());
        final RecyclerView list = clips.findViewById(R.id.clips_listview);
        // At least three clips are expected: the camera's existing clips plus the one added above.
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        Spinner dates = clips.findViewById(R.id.spinnerDate);
        // Selects the spinner entry whose label matches the clip's day; there is no break, so a
        // repeated label would select the last match.
        for (int i = 0; i < dates.getCount(); i++) {
            if ("Friday 7 June 2024".equals(dates.getItemAtPosition(i))) {
                dates.setSelection(i);
            }
        }
        // Filtering by that day leaves only the added clip.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("7/6/2024", ((TextView) row.findViewById(R.id.date)).getText().toString());
        // The shown time comes from the clip's StartHour and TotalMin together with the timezone
        // conversion in the adapter.
        assertEquals("01:15", ((TextView) row.findViewById(R.id.time)).getText().toString());

        AppRun.tap(row.findViewById(R.id.card_view));
        Intent play = shadowOf(clips).getNextStartedActivity();
        // The duration extra passed to the player is in milliseconds and is derived from TotalMin.
        assertEquals(75000, play.getIntExtra("duration", 0));
        final Activity player = AppRun.start(play);
        // The player is read by reflection and polled until it has played to the end.
        waitFor(() -> ((MediaPlayer) field(player, "mediaPlayer")).getPlayerState() == MediaPlayer.STATE_ENDED);

        // The expected file name is the camera name followed by the clip date with its slashes
        // turned into underscores, plus .mp4.
        File saved = new File(Environment.getExternalStorageDirectory(), "Entrance camera7_6_2024.mp4");
        // The delete button opens a menu dialog offering both download and delete; clickText picks
        // one entry, and the MaterialDialog's positive button confirms it.
        row.findViewById(R.id.deleteBtn).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), clips.getString(R.string.download_video));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A download counts as finished when the latest toast shows file_downloaded.
        waitFor(() -> clips.getString(R.string.file_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file's text has to end with the clip's mp4 path, which ties the file to that
        // clip's download link.
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath())).endsWith("/video/clip-history.mp4"));

        row.findViewById(R.id.deleteBtn).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), clips.getString(R.string.delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The same menu's delete entry is confirmed, and the wait ends once a dialog shows
        // videon_deleted.
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains(clips.getString(R.string.videon_deleted)));
        assertEquals(0, list.getAdapter().getItemCount());
        // The store's clips array must no longer contain the clip's id.
        assertFalse(store().device("dev-camera").getAsJsonArray("clips").toString().contains("clip-history"));
    }

    /**
     * A clip deleted from the list of every clip stays gone when a day and then every clip
     * are picked again in the date spinner.
     */
    @Test
    public void deletedClipStaysGoneWhenDatesArePickedAgain() throws Exception {
        JsonObject clip = new JsonParser().parse("{'Id':'clip-later','Date':'1/1/2030','StartHour':'9:05','TotalMin':'1',"
                + "'Frame':'{base}/img/clip-later.png','HlsStreamingLink':'{base}/video/clip-later.m3u8',"
                + "'ProgressiveDownloadLinks':'{\"mp4\":\"{base}/video/clip-later.mp4\"}'}").getAsJsonObject();
        synchronized (store()) {
            store().device("dev-camera").getAsJsonArray("clips").add(clip);
        }
        Activity history = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), VideoHistoryActivity.class));
        AppRun.tap(card(history.findViewById(R.id.devices_listview), "Entrance camera").findViewById(R.id.allLayout));
        final Activity clips = AppRun.start(shadowOf(history).getNextStartedActivity());
        final RecyclerView list = clips.findViewById(R.id.clips_listview);
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        // The count of every clip is taken before the delete so the later filters can be compared
        // with it.
        final int before = list.getAdapter().getItemCount();
        // The clip's row is found by its date text, so this test does not depend on the order of
        // the rows.
        View row = card(list, "1/1/2030");
        row.findViewById(R.id.deleteBtn).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), clips.getString(R.string.delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains(clips.getString(R.string.videon_deleted)));

        final Spinner dates = clips.findViewById(R.id.spinnerDate);
        // Position 1 selects a single day, which has to show fewer rows than every clip minus the
        // deleted one.
        dates.setSelection(1);
        waitFor(() -> list.getAdapter().getItemCount() < before - 1);
        // Position 0 lists every clip again, and the count has to be exactly one below the first
        // count, so the deleted clip has not come back.
        dates.setSelection(0);
        waitFor(() -> list.getAdapter().getItemCount() == before - 1);
    }

    /**
     * The Netatmo Welcome's settings button lists its known persons (pictures from the
     * outside service), and "last events" lists its events, whose clip plays on the screen.
     */
    @Test
    public void netatmoPersonsAndEventsListed() throws Exception {
        final DashboardCameraActivity cam = (DashboardCameraActivity) open(DashboardCameraActivity.class, "dev-netatmocam", null);
        // Waits for both the last-events button and the token, because the settings button passes
        // the token on.
        waitFor(() -> cam.findViewById(R.id.lastEvents).getVisibility() == View.VISIBLE && field(cam, "token") != null);
        cam.findViewById(R.id.settingBtn).performClick();
        Intent personsIntent = shadowOf(cam).getNextStartedActivity();
        // The persons screen gets the Netatmo token through the tokenNetatmo extra.
        assertEquals("standin-netatmo", personsIntent.getStringExtra("tokenNetatmo"));
        Activity persons = AppRun.start(personsIntent);
        final RecyclerView faces = persons.findViewById(R.id.list);
        // Two known persons are expected, and Anna's row shows the at_home text.
        waitFor(() -> faces.getAdapter().getItemCount() == 2);
        final View anna = card(faces, "Anna");
        assertEquals(persons.getString(R.string.at_home), ((TextView) anna.findViewById(R.id.outOfSight)).getText().toString());
        // Each picture loads asynchronously, so the wait ends only once the image view has a
        // drawable.
        waitFor(() -> ((android.widget.ImageView) anna.findViewById(R.id.imageView17)).getDrawable() != null);
        assertNotNull(card(faces, "Paul"));

        AppRun.tap(cam.findViewById(R.id.lastEvents));
        final Activity timeline = AppRun.start(shadowOf(cam).getNextStartedActivity());
        final RecyclerView events = timeline.findViewById(R.id.listview);
        // The events screen lists two events; the one with the Anna seen text has a visible play
        // icon.
        waitFor(() -> events.getAdapter().getItemCount() == 2);
        View seen = card(events, "Anna seen");
        assertEquals(View.VISIBLE, seen.findViewById(R.id.imageView39).getVisibility());
        seen.findViewById(R.id.imageView39).performClick();
        // The media player is null until an event is played, so it is null-checked before its
        // state is read.
        waitFor(() -> field(timeline, "mediaPlayer") != null
                && ((MediaPlayer) field(timeline, "mediaPlayer")).getPlayerState() == MediaPlayer.STATE_ENDED);
        // The event's recorded-video URL is built from the camera's id and the event's video id.
        assertTrue(((MediaPlayer) field(timeline, "mediaPlayer")).getMedia().getUri().toString().endsWith("/video/netatmo-1/vod/vod-1/index.m3u8"));
    }

    /**
     * The doorbell shows battery and volume, and a new volume is saved; its history (whose
     * recording plays from the outside service), health and chimes are listed; a chime's new volume
     * shows when the chimes are opened again.
     */
    @Test
    public void doorbellHistoryHealthChimesAndVolume() throws Exception {
        final DashboardDoorbellActivity a = (DashboardDoorbellActivity) open(DashboardDoorbellActivity.class, "dev-doorbell", null);
        // The battery level comes in with the doorbell's status; 85 is the value waited for.
        waitFor(() -> "85".equals(text(a, R.id.levelBattery)));
        // The synchronizing label shows the synchronizing text at this point, and the health and
        // chimes buttons are not shown.
        assertEquals(a.getString(R.string.synchronizing), text(a, R.id.synchronizing));
        AppRun.notShown(a, R.id.deviceHealthButton, R.id.linkedChimesButton);
        final SeekBar volume = a.findViewById(R.id.seekBarVolume);
        // The volume bar and its label both start at 5.
        assertEquals(5, volume.getProgress());
        assertEquals("5", text(a, R.id.volume));
        volume.setProgress(8);
        // The change is sent only on onStopTrackingTouch, so the listener is called by hand after
        // setProgress(8).
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // The new volume is saved inside the status's json_settings string, so the check is a text
        // search for "volume":8.
        waitFor(() -> store().device("dev-doorbell").getAsJsonObject("status").get("json_settings").getAsString().contains("\"volume\":8"));
        assertEquals("8", text(a, R.id.volume));

        a.findViewById(R.id.historyButton).performClick();
        final Activity history = AppRun.start(shadowOf(a).getNextStartedActivity());
        final RecyclerView rings = history.findViewById(R.id.cardList);
        // The ring history holds two entries, one missed and one answered.
        waitFor(() -> rings.getAdapter().getItemCount() == 2);
        View missed = card(rings, "MISSED RING");
        assertNotNull(card(rings, "ANSWERED RING"));
        AppRun.tap(missed.findViewById(R.id.allLayout));
        final Activity video = AppRun.start(shadowOf(history).getNextStartedActivity());
        waitFor(() -> ((MediaPlayer) field(video, "mediaPlayer")).getPlayerState() == MediaPlayer.STATE_ENDED);
        // The ding's recording is played from a URL that carries the doorbell's auth_token.
        assertTrue(((MediaPlayer) field(video, "mediaPlayer")).getMedia().getUri().toString().contains("/clients_api/dings/ding-1/recording?auth_token=standin-ring"));

        // The health and chimes entries are found by their visible text on the dashboard and
        // clicked.
        clickText(a.getWindow().getDecorView(), a.getString(R.string.device_health));
        final Activity health = AppRun.start(shadowOf(a).getNextStartedActivity());
        // The health screen shows the Wi-Fi name and the firmware from the doorbell's health data.
        waitFor(() -> "StandinWifi".equals(text(health, R.id.wifi_name)));
        assertEquals("1.0.0", text(health, R.id.firmware));

        clickText(a.getWindow().getDecorView(), a.getString(R.string.linked_chimes));
        final Activity chimes = AppRun.start(shadowOf(a).getNextStartedActivity());
        final RecyclerView chimeList = chimes.findViewById(R.id.cardList);
        // The adapter may not be set yet when the screen starts, so it is null-checked before
        // counting.
        waitFor(() -> chimeList.getAdapter() != null && chimeList.getAdapter().getItemCount() == 1);
        SeekBar hall = card(chimeList, "Hall chime").findViewById(R.id.seekBarVolume);
        assertEquals(6, hall.getProgress());
        hall.setProgress(3);
        // As with the doorbell, the chime's volume is sent only when the listener's stop callback
        // runs.
        shadowOf(hall).getOnSeekBarChangeListener().onStopTrackingTouch(hall);
        // The progress dialog shown while saving must close before the chimes are opened again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        clickText(a.getWindow().getDecorView(), a.getString(R.string.linked_chimes));
        final RecyclerView reopened = AppRun.start(shadowOf(a).getNextStartedActivity()).findViewById(R.id.cardList);
        waitFor(() -> reopened.getAdapter() != null && reopened.getAdapter().getItemCount() == 1);
        // The reopened list has to show the new volume 3, which confirms that the value was saved
        // and read back.
        assertEquals(3, ((SeekBar) card(reopened, "Hall chime").findViewById(R.id.seekBarVolume)).getProgress());
    }

    /** A doorbell the cloud reports offline shows the offline panel. */
    @Test
    public void offlineDoorbellShowsOffline() throws Exception {
        // The status object is edited in place in the store, so the change is seen by the app on
        // its next load.
        JsonObject status = store().device("dev-doorbell").getAsJsonObject("status");
        status.addProperty("isOnline", false);
        try {
            final Activity a = open(DashboardDoorbellActivity.class, "dev-doorbell", null);
            waitFor(() -> a.findViewById(R.id.layoutDeviceOffline).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, a.findViewById(R.id.mainLayout).getVisibility());
        } finally {
            // Putting isOnline back in finally keeps the doorbell online for any later test, even
            // if an assertion fails.
            status.addProperty("isOnline", true);
        }
    }

    // ---- helpers ----

    private static Store store() {
        // Every helper and test reaches the backend's store through this call.
        return AppRun.backend().getStore();
    }

    /**
     * Adds the device to the room-entry room of user-demo's first home, holding the store's
     * monitor while it does so.
     */
    private static void addToEntry(JsonObject device) {
        synchronized (store()) {
            for (com.google.gson.JsonElement room : store().homesOf("user-demo").get(0).getAsJsonArray("rooms")) {
                JsonArray devices = room.getAsJsonObject().getAsJsonArray("devices");
                // The device is added only when the store has no device with that id yet, so
                // repeated calls never add duplicates.
                if (room.getAsJsonObject().get("id").getAsString().equals("room-entry") && store().device(device.get("id").getAsString()) == null) {
                    devices.add(device);
                }
            }
        }
    }

    /** Opens a dashboard with the extras the device cards (or, with "notification", the push) give it. */
    private Activity open(Class<? extends Activity> type, String deviceId, String provenienza) throws Exception {
        // AppRun.deviceCard builds the intent a device card would send for this type and id.
        Intent i = AppRun.deviceCard(type, deviceId);
        // A null provenienza opens the plain device view; "notification" makes the dashboard
        // behave as when it is opened from a push.
        i.putExtra("provenienza", provenienza);
        return AppRun.start(i);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Runs the main looper and the app's tasks until the condition holds (fails after 8 s); the
     * clock moves on too, for work that waits on it (the picture loader's batches).
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Hands AppRun.waitFor the condition with 10000 and 50; each condition is a lambda so it
        // is evaluated again on every poll.
        AppRun.waitFor(condition, 10000, 50);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text shown in a dialog, joined. */
    private static String text(Dialog dialog) {
        // A missing dialog gives an empty string, so the contains checks stay false until a dialog
        // is shown.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // A TextView contributes its text plus a newline, and the loop then adds its children's
        // texts depth first.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Returns the first view in depth-first order whose text equals the argument exactly, or null
     * when there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        // Fails with the text that was searched for when nothing on screen shows it.
        assertNotNull("no \"" + text + "\" on screen", v);
        v.performClick();
    }

    /** The shown card of a list holding the text (laid out first). */
    private static View card(RecyclerView list, String text) {
        // The list is measured at an exact width of 1080 and a height of at most 20000 so that
        // RecyclerView lays out its rows; only rows laid out this way are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            String shown = texts(list.getChildAt(i));
            if (shown.contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Reached only when no laid-out row contains the text; the failure message lists every
        // text the list shows.
        assertFalse("no card with " + text + " in " + texts(list), true);
        return null;
    }
}
