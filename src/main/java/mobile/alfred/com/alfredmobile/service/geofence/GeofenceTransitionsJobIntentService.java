/*
 * Handles queued geofence events, acting only on dwell and exit transitions whose triggering
 * location is at least as precise as the geofence radius. Request ids containing "home#####" go
 * through setUserHomeState to updateUserState, which reports a home or away state. Other ids go to
 * getLocationCondition and then manageTrickLocation. getLocationCondition stores the matched
 * trick, condition and location condition in fields that manageTrickLocation and
 * updateLocalLocationCondition read, so it must run first for each geofence. A changed per-user
 * flag is written into the container's cached home and also sent with UpdateLocationConditionTask.
 */
package mobile.alfred.com.alfredmobile.service.geofence;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import unnamed.Home;
import unnamed.ArrivalGeofence;
import unnamed.Trick;
import unnamed.TrickCondition2;
import unnamed.User;
import unnamed.UpdateLocationConditionTask;
import unnamed.HomeDataUpdateTask;
import unnamed.UpdateUserHomeStateTask;

public class GeofenceTransitionsJobIntentService extends JobIntentService {

    /**
     * JobIntentService needs one fixed job id per service class, so every enqueueWork call here
     * passes this same value.
     */
    private static final int JOB_ID = 573;

    /**
     * Reloaded together with user at the start of each work item, so the helpers read the current
     * cached data.
     */
    private Container container;
    private static final String TAG = "GideonService";

    /**
     * getLocationCondition clears these before setting them, so a location id with no match
     * leaves them null.
     */
    private Trick currentTrick;
    private ArrivalGeofence currentTrickLocationCondition;
    private TrickCondition2 currentTrickCondition;
    private User user;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        container = ((GideonApplication) getApplication()).getContainer();
        user = container.getUser();
        // An event that reports an error is dropped with no update.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (!geofencingEvent.hasError()) {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // 4 is the dwell transition, 2 the exit transition
            if (geofenceTransition == 4 ||
                    geofenceTransition == 2) {

                // Get the geofences that were triggered. A single event can trigger
                // multiple geofences.
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                // Accuracy is in meters. Each geofence's radius is compared against it, and a fix
                // less precise than the radius is ignored.
                float accuracy = geofencingEvent.getTriggeringLocation().getAccuracy();

                for (Geofence geofence : triggeringGeofences) {
                    // The id is split on "#####": part 1 is an id and part 2 is the radius in
                    // whole meters. For example, "home#####h1#####150" gives "h1" and "150". An id
                    // with fewer than three parts throws here. The test matches "home#####"
                    // anywhere in the id, not only at its start.
                    if (geofence.getRequestId().contains("home#####")) {
                        setUserHomeState(geofenceTransition, geofence.getRequestId().split("#####")[1], accuracy, geofence.getRequestId().split("#####")[2]);
                    } else {
                        // This must run before manageTrickLocation, which reads the fields it
                        // sets.
                        getLocationCondition(geofence.getRequestId().split("#####")[1]);
                        manageTrickLocation(geofenceTransition, accuracy, geofence.getRequestId().split("#####")[2]);
                    }

                }
            }
        }
    }

    /**
     * The cached copy is updated first. The same location condition object, whose userIds now
     * holds the new flag, is then sent to the server.
     */
    private void updateTrickLocation(boolean isActive) {
        updateLocalLocationCondition(isActive);
        new UpdateLocationConditionTask(getBaseContext(), currentTrickLocationCondition, user.getId(), isActive, 0).execute();
    }

    /**
     * Sets this user's flag in the condition's userIds JSON and writes the condition back into the
     * matching trick of the current home. Only an existing key equal to the user id, ignoring
     * case, is changed. No key is added, and invalid JSON leaves userIds as it was. currentTrick
     * and currentTrickCondition are non-null here because getLocationCondition sets all three
     * fields together.
     */
    private void updateLocalLocationCondition(boolean isActive) {

        String userId = user.getId();
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(currentTrickLocationCondition.getUserIds());
        } catch (JSONException ignored) {
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String member = keys.next();
            if (member.equalsIgnoreCase(userId)) {
                try {
                    json.put(member, isActive);
                } catch (JSONException ignored) {
                }
                currentTrickLocationCondition.setUserIds(json.toString());
                break;
            }
        }
        currentTrickCondition.setLocationCondition(currentTrickLocationCondition);
        // This local user shadows the field and is the one saved back to the container. The home
        // is removed and then re-added at the end of the user's homes list around the trick
        // update.
        User user = container.getUser();
        Home currentHome = container.getCurrentHome();
        user.getHomes().remove(currentHome);

        List<Trick> tricks = currentHome.getTricks();
        for (Trick trick : tricks) {
            if (trick.getId().equalsIgnoreCase(currentTrick.getId())) {
                // Removing and adding while the for-each runs would break its iterator, so the
                // loop stops right after the swap. The replaced condition ends up last in the
                // list.
                for (TrickCondition2 condition : trick.getConditions()) {
                    if (condition.getId().equalsIgnoreCase(currentTrickCondition.getId())) {
                        trick.getConditions().remove(condition);
                        trick.getConditions().add(currentTrickCondition);
                        break;
                    }
                }
            }
        }
        currentHome.setTricks(tricks);
        user.getHomes().add(currentHome);
        container.setUser(user);
    }

    /**
     * Flips the flag only when the transition disagrees with it. For a leaving condition
     * (getArriving false), the flag means the user is away: a dwell while true sets it false, and
     * an exit while false sets it true. For an arriving condition the flag means the user is
     * there: a dwell while false sets it true, and an exit while true sets it false. Any other mix
     * changes nothing.
     */
    private void manageTrickLocation(int geofenceTransition, float accuracy, String radius) {

        if (currentTrickLocationCondition != null) {
            Log.e(TAG, "RADIUS " + radius + " METERS_ACCURACY " + accuracy);
            // Example: radius "100" with accuracy 35.5 passes, while accuracy 120 is skipped. A
            // radius that is not an integer string throws NumberFormatException.
            if (Integer.parseInt(radius) >= accuracy) {
                boolean locationApplied = checkIfScenarioLocationIsApplied(currentTrickLocationCondition);
                if (!currentTrickLocationCondition.getArriving()) {

                    if (geofenceTransition == 4 && locationApplied) {
                        Log.e(TAG, "LEAVING FROM 1 GEOFENCE_TRANSITION_DWELL");
                        updateTrickLocation(false);
                    } else if (geofenceTransition == 2 && !locationApplied) {
                        Log.e(TAG, "LEAVING FROM 2 GEOFENCE_TRANSITION_EXIT");
                        updateTrickLocation(true);
                    } else {
                        Log.e(TAG, "LEAVING FROM 3");
                    }

                } else {
                    if (geofenceTransition == 4 && !locationApplied) {
                        Log.e(TAG, "ARRIVING AT 1 GEOFENCE_TRANSITION_DWELL");
                        updateTrickLocation(true);
                    } else if (geofenceTransition == 2 && locationApplied) {
                        Log.e(TAG, "ARRIVING AT 2 GEOFENCE_TRANSITION_EXIT");
                        updateTrickLocation(false);
                    } else {
                        Log.e(TAG, "ARRIVING AT 3");
                    }
                }
            }

        } else {
            // The cached current home has no matching location condition, so a HomeDataUpdateTask
            // is started for the current home id instead.
            if (user != null) {
                new HomeDataUpdateTask(this, container.getCurrentHomeId(), user.getId()).execute();
            }
        }


    }

    /**
     * Returns this user's flag from userIds. It is false when the user is missing or the JSON is
     * invalid.
     */
    private boolean checkIfScenarioLocationIsApplied(ArrivalGeofence arrivalGeofence) {
        try {
            String userId = user.getId();
            JSONObject json = new JSONObject(arrivalGeofence.getUserIds());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String member = keys.next();
                if (member.equalsIgnoreCase(userId)) {
                    // A value that is not a boolean makes getBoolean throw, and that also ends as
                    // false.
                    return json.getBoolean(member);
                }
            }
            return false;
        } catch (JSONException ignored) {
            return false;
        }
    }

    /**
     * The first condition whose location id matches, ignoring case, wins. With no current home
     * or no match, the fields stay null.
     */
    private void getLocationCondition(String locationId) {
        // These are cleared first so that a match from the previous geofence in the same event is
        // not reused.
        currentTrick = null;
        currentTrickCondition = null;
        currentTrickLocationCondition = null;
        Home home = container.getCurrentHome();
        if (home != null) {
            List<Trick> tricks = home.getTricks();
            for (Trick trick : tricks) {
                List<TrickCondition2> conditions = trick.getConditions();
                for (TrickCondition2 condition : conditions) {
                    if (condition.getLocationCondition() != null &&
                            condition.getLocationCondition().getId().equalsIgnoreCase(locationId)) {
                        currentTrick = trick;
                        currentTrickCondition = condition;
                        currentTrickLocationCondition = condition.getLocationCondition();
                        return;
                    }
                }
            }
        }
    }


    /**
     * A null state is first set to "home" and saved, so an exit then reports "away" while a dwell
     * sends nothing. The task starts only when the cached state differs from newState, ignoring
     * case. The cached state itself is not changed here.
     */
    private void updateUserState(String newState, String homeId) {

        if (user != null) {
            if (user.getState() == null) {
                user.setState("home");
                container.setUser(user);
            }
            if (!user.getState().equalsIgnoreCase(newState)) {
                Log.e(TAG, "HOME " + newState);
                new UpdateUserHomeStateTask(this, user.getId(), newState, homeId).execute();
            }
        }

    }

    /**
     * Only dwell (4) and exit (2) reach this method, so every transition other than dwell means
     * away.
     */
    private void setUserHomeState(int geofenceTransition, String locationId, float accuracy, String radius) {

        Log.e(TAG, "RADIUS " + radius + " METERS_ACCURACY " + accuracy + " geofenceTransition " + geofenceTransition);
        if (Integer.parseInt(radius) >= accuracy) {
            if (geofenceTransition == 4) {
                updateUserState("home", locationId);
            } else {
                updateUserState("away", locationId);
            }
        }
    }
}
