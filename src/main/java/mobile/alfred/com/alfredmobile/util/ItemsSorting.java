/*
 * Keeps a per-home custom display order for devices, rooms and tricks, stored through the
 * Container as JSON text keyed by home id. The getSorted methods read that text and either rebuild
 * a list in the saved id order or fall back to the default comparator. The add, remove, save,
 * update and addMissing methods change the stored id arrays as items appear and disappear. Every
 * write reads the home's current JSON object, replaces one key, and hands the whole object back to
 * the Container, so keys for the other item kinds survive. JSON errors are caught and silently end
 * the operation.
 */
package mobile.alfred.com.alfredmobile.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparator;
import mobile.alfred.com.alfredmobile.util.comparators.RoomsComparator;
import mobile.alfred.com.alfredmobile.util.comparators.TricksComparator;
import mobile.alfred.com.ui.PagerHomeTabActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceGroup;
import unnamed.Home;
import unnamed.SmartDevice;
import unnamed.Trick;

/**
 * Class to store devices, rooms and tricks list order on preferences
 */

public class ItemsSorting {

    /**
     * The constants for saving data in App Preferences
     */
    public static String DEVICES_SORTING = "devices_sorting";

    /**
     * Like DEVICES_SORTING, this key's value is a string that itself holds JSON array text of ids,
     * so a stored object looks like {"rooms_sorting":"[\"r1\",\"r2\"]"} and is read with getString
     * followed by new JSONArray.
     */
    public static String ROOMS_SORTING = "rooms_sorting";

    public static String TRICKS_SORTING = "tricks_sorting";

    /**
     * Here we check if there is a sorting for devices list
     * if no is sorting we use just default sort method.
     *
     * @param activity            (PagerHomeTabActivity context)
     * @param userDevicesIDsArray list sorted with the default comparator when no custom sorting is stored
     * @return the custom sorted devices list, or the default sorted list
     */
    public static ArrayList<SmartDevice> getSortedDevices(PagerHomeTabActivity activity,
                                                          ArrayList<SmartDevice> userDevicesIDsArray) {

        // This is the caller's own list, not a copy, so the fallback sort below reorders the
        // caller's list in place.
        ArrayList<SmartDevice> mDevicesSortingArray = userDevicesIDsArray;

        Container container = ((GideonApplication) activity.getApplication()).getContainer();

        // The custom path builds its result from the Container's devices, not from the list passed
        // in.
        ArrayList<SmartDevice> userDevicesDevicesArray = container.getDevices();
        // An empty stored string is treated as having no saved order, so the default sort is used.
        if (!container.
                getItemsSorting(container.getCurrentHomeId()).equalsIgnoreCase("")) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(container.
                        getItemsSorting(container.getCurrentHomeId()));
                // A missing key, or one holding JSON null, also falls through to the default sort.
                if (userHomePreferencesJsonObject.
                        has(DEVICES_SORTING) && !userHomePreferencesJsonObject.isNull(DEVICES_SORTING)) {

                    String devicesList = userHomePreferencesJsonObject.getString(DEVICES_SORTING);


                    // Only devices whose ids appear in the saved order are returned. A device
                    // missing from that order is left out rather than appended.
                    return getCustomSortingDevicesList(userDevicesDevicesArray, devicesList);
                }
            } catch (JSONException e) {
            }

        }

        // Reached when there is no saved order, or when the stored object failed to parse.
        Collections.sort(mDevicesSortingArray, new DevicesComparator());

        return mDevicesSortingArray;
    }

    /**
     * Walks the saved id array in order and looks up each id. For example, with the saved order
     * ["d3","d1","x9"] and the devices d1, d2 and d3, the result is [d3, d1]: x9 matches nothing
     * and d2 is not listed. An id listed twice yields the same device twice.
     */
    private static ArrayList<SmartDevice> getCustomSortingDevicesList(ArrayList<SmartDevice> userDevicesDevicesArray, String devicesList) {
        ArrayList<SmartDevice> mSmartDevicesArray = new ArrayList<>();
        try {
            JSONArray devicesIdsJsonArray = new JSONArray(devicesList);
            SmartDevice smartDeviceObj;
            for (int i = 0; i < devicesIdsJsonArray.length(); i++) {
                // The lookup ignores case, so "ABC" in preferences matches the device id "abc".
                smartDeviceObj = getDevice(userDevicesDevicesArray, devicesIdsJsonArray.getString(i));
                if (smartDeviceObj != null) {
                    mSmartDevicesArray.add(smartDeviceObj);
                }
            }
        } catch (JSONException e) {
        }
        // If parsing fails partway, the devices collected so far are returned.
        return mSmartDevicesArray;
    }

    /**
     * Linear scan that returns the first device whose id matches, ignoring case, or null when
     * there is none.
     */
    private static SmartDevice getDevice(ArrayList<SmartDevice> mDevicesArray, String id) {

        for (SmartDevice smartDevice : mDevicesArray) {
            if (smartDevice.getId().equalsIgnoreCase(id)) {
                return smartDevice;
            }
        }

        return null;
    }


    /**
     * Here we check if there is a sorting for rooms list
     * if no is sorting we use just default sort method.
     */
    public static ArrayList<DeviceGroup> getSortedRooms(PagerHomeTabActivity activity, ArrayList<DeviceGroup> userRoomsIDsArray) {

        // Same reference as the argument, so the fallback sort reorders the caller's list.
        ArrayList<DeviceGroup> mRoomsSortingArray = userRoomsIDsArray;

        Container container = ((GideonApplication) activity.getApplication()).getContainer();

        // The custom order is built from the Container's rooms, not from the argument.
        ArrayList<DeviceGroup> userRoomsDevicesArray = container.getRooms();
        if (!container.
                getItemsSorting(container.getCurrentHomeId()).equalsIgnoreCase("")) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(container.
                        getItemsSorting(container.getCurrentHomeId()));
                if (userHomePreferencesJsonObject.
                        has(ROOMS_SORTING) && !userHomePreferencesJsonObject.isNull(ROOMS_SORTING)) {

                    String roomsList = userHomePreferencesJsonObject.getString(ROOMS_SORTING);

                    // The result holds only the rooms named in the saved order, in that order.
                    return getCustomSortingRoomsList(userRoomsDevicesArray, roomsList);
                }
            } catch (JSONException e) {
            }

        }

        // Used when there is no saved room order or the stored JSON fails to parse.
        Collections.sort(mRoomsSortingArray, new RoomsComparator());

        return mRoomsSortingArray;
    }

    /**
     * Same scheme as the device version: the saved ids are taken in order, unmatched ids are
     * skipped, and a parse error returns what was collected so far.
     */
    private static ArrayList<DeviceGroup> getCustomSortingRoomsList(ArrayList<DeviceGroup> userRoomsDevicesArray, String roomsList) {
        ArrayList<DeviceGroup> mDeviceGroupsArray = new ArrayList<>();

        try {
            JSONArray roomsIdsJsonArray = new JSONArray(roomsList);
            DeviceGroup deviceGroupObj;
            for (int i = 0; i < roomsIdsJsonArray.length(); i++) {
                deviceGroupObj = getRoom(userRoomsDevicesArray, roomsIdsJsonArray.getString(i));
                if (deviceGroupObj != null) {
                    mDeviceGroupsArray.add(deviceGroupObj);
                }
            }
        } catch (JSONException e) {
        }
        return mDeviceGroupsArray;
    }

    /**
     * Returns the first room whose id matches, ignoring case, or null.
     */
    private static DeviceGroup getRoom(ArrayList<DeviceGroup> mRoomsArray, String id) {

        for (DeviceGroup deviceGroup : mRoomsArray) {
            if (deviceGroup.getId().equalsIgnoreCase(id)) {
                return deviceGroup;
            }
        }

        return null;
    }

    /**
     * Same flow as the device and room versions, but the lookup key is the current Home's id and
     * the custom order is built from that Home's tricks.
     */
    public static List<Trick> getSortedTricks(PagerHomeTabActivity activity, List<Trick> userTricksIDsArray) {

        List<Trick> mTricksSortingArray = userTricksIDsArray;

        Container container = ((GideonApplication) activity.getApplication()).getContainer();

        Home  currentHome = container.getCurrentHome();
        // The custom path uses the current home's tricks; the argument is only sorted when no
        // saved order exists.
        List<Trick> userTricksDevicesArray = container.getCurrentHome().getTricks();
        if (!container.
                getItemsSorting(currentHome.getId()).equalsIgnoreCase("")) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(container.
                        getItemsSorting(currentHome.getId()));
                if (userHomePreferencesJsonObject.
                        has(TRICKS_SORTING) && !userHomePreferencesJsonObject.isNull(TRICKS_SORTING)) {

                    String tricksList = userHomePreferencesJsonObject.getString(TRICKS_SORTING);

                    return getSortingTricksList(userTricksDevicesArray, tricksList);
                }
            } catch (JSONException e) {
            }

        }

        // Sorts the caller's list in place with the default comparator.
        Collections.sort(mTricksSortingArray, new TricksComparator());

        return mTricksSortingArray;
    }

    /**
     * Rebuilds the trick list in the saved id order, dropping ids that match no trick and
     * returning a partial list on a parse error.
     */
    private static ArrayList<Trick> getSortingTricksList(List<Trick> userTricksDevicesArray, String tricksList) {
        ArrayList<Trick> mTricksArray = new ArrayList<>();

        try {
            JSONArray tricksIdsJsonArray = new JSONArray(tricksList);
            Trick trickObj;
            for (int i = 0; i < tricksIdsJsonArray.length(); i++) {
                trickObj = getTrick(userTricksDevicesArray, tricksIdsJsonArray.getString(i));
                if (trickObj != null) {
                    mTricksArray.add(trickObj);
                }
            }
        } catch (JSONException e) {
        }
        return mTricksArray;
    }

    /**
     * Returns the first trick whose id matches, ignoring case, or null.
     */
    private static Trick getTrick(List<Trick> mTricksArray, String id) {

        for (Trick trick : mTricksArray) {
            if (trick.getId().equalsIgnoreCase(id)) {
                return trick;
            }
        }

        return null;
    }

    /**
     * Removing a single device id from the devices sorting array
     */
    public static void removeDeviceFromSortingPreferences(Container container, String deviceId) {


        // Before touching the device order, this prunes the stored trick order down to the tricks
        // the current home still has.
        updateTricksInPreferences(container);
        String userHomePreferencesString = container.
                getItemsSorting(container.getCurrentHomeId());

        // Only null is guarded here; an empty string reaches the JSONObject constructor, which
        // throws JSONException, so nothing is written.
        if (userHomePreferencesString != null) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
                if (userHomePreferencesJsonObject.has(DEVICES_SORTING)
                        && !userHomePreferencesJsonObject.isNull(DEVICES_SORTING)) {

                    JSONArray devicesJsonArray = new JSONArray(userHomePreferencesJsonObject.getString(DEVICES_SORTING));

                    String id;
                    // Only the first case-insensitive match is removed. Any later duplicates stay,
                    // and an id that is not present leaves the array unchanged, although it is
                    // still written back.
                    for (int i = 0; i < devicesJsonArray.length(); i++) {
                        id = devicesJsonArray.getString(i);
                        if (id.equalsIgnoreCase(deviceId)) {
                            devicesJsonArray.remove(i);
                            break;
                        }

                    }

                    // The array is stored back as a string, keeping the nested JSON-text format
                    // the readers expect.
                    userHomePreferencesJsonObject.put(DEVICES_SORTING, devicesJsonArray.toString());
                    container.setItemsSorting(userHomePreferencesJsonObject,
                            container.getCurrentHomeId());
                } else {
                    // With no saved device order there is nothing to remove, and the Container is
                    // not written.
                    return;
                }


            } catch (JSONException e) {

            }

        }
    }

    /**
     * Drops saved room ids that no longer belong to the current home's rooms, keeping the saved
     * order of those that remain.
     */
    public static void updateRoomsInPreferences(Container container) {
        ArrayList<String> userHomePreferencesRoomIDsArray = getListRoomsIDsInPreferences(container);
        // An empty or missing saved order is left as is, so this never creates a room-order key.
        if (userHomePreferencesRoomIDsArray.size() > 0) {
            // If no home matches the current id, this list is empty and retainAll then clears the
            // saved order.
            ArrayList<String> userRoomsIDsArray = getListRoomsIDs(container);


            //keep common instances in both list
            userHomePreferencesRoomIDsArray.retainAll(userRoomsIDsArray);
            // retainAll compares with equals, so unlike the lookups above this match is
            // case-sensitive.
            saveRoomsListInPreferences(container, userHomePreferencesRoomIDsArray);
        }
    }


    /**
     * Prunes the saved trick order to the current home's trick ids, using the same steps as the
     * room version.
     */
    public static void updateTricksInPreferences(Container container) {
        ArrayList<String> userHomePreferencesTricksIDsArray = getListTricksIDsInPreferences(container);
        if (userHomePreferencesTricksIDsArray.size() > 0) {
            ArrayList<String> userTricksIDsArray = getListTricksIDs(container);


            //keep common instances in both list
            userHomePreferencesTricksIDsArray.retainAll(userTricksIDsArray);
            // Writes the pruned list back, even when nothing was removed.
            saveTricksListInPreferences(container, userHomePreferencesTricksIDsArray);
        }
    }

    /**
     * Saving room ids into room preferences array
     *
     * @param container
     * @param mRoomsArray
     */
    public static void saveRoomsListInPreferences(Container container, ArrayList<String> mRoomsArray) {
        // Starts from an empty object so that a home with no stored JSON still gets a new object
        // holding just this key.
        JSONObject userHomePreferencesJsonObject = new JSONObject();
        try {
            // When JSON is already stored it is loaded first, so the device and trick keys are
            // kept and only ROOMS_SORTING is replaced.
            if (!container.
                    getItemsSorting(container.getCurrentHomeId()).equalsIgnoreCase("")) {
                userHomePreferencesJsonObject = new JSONObject(container.
                        getItemsSorting(container.getCurrentHomeId()));
            }

            // This is JSONArray text with quoted ids, the same form that the add and remove
            // methods write.
            userHomePreferencesJsonObject.put(ROOMS_SORTING, new JSONArray(mRoomsArray).toString());

            // This goes through the app's Log wrapper, which writes only when its flag is on.
            Log.d("userHomePreferencesJsonObject", "" + userHomePreferencesJsonObject);

            // The whole object is saved under the current home id, overwriting the previous text.
            container.setItemsSorting(userHomePreferencesJsonObject,
                    container.getCurrentHomeId());
        } catch (JSONException e) {

        }
    }

    /**
     * Saving trick ids into trick preferences array
     *
     * @param container
     * @param mTricksArray
     */
    public static void saveTricksListInPreferences(Container container, List<String> mTricksArray) {
        // Same merge-then-replace steps as the room version, but for the TRICKS_SORTING key.
        JSONObject userHomePreferencesJsonObject = new JSONObject();
        try {
            if (!container.
                    getItemsSorting(container.getCurrentHomeId()).equalsIgnoreCase("")) {
                userHomePreferencesJsonObject = new JSONObject(container.
                        getItemsSorting(container.getCurrentHomeId()));
            }

            userHomePreferencesJsonObject.put(TRICKS_SORTING, new JSONArray(mTricksArray).toString());

            Log.d("userHomePreferencesJsonObject", "" + userHomePreferencesJsonObject);

            container.setItemsSorting(userHomePreferencesJsonObject,
                    container.getCurrentHomeId());
        } catch (JSONException e) {

        }
    }

    /**
     * getString throws when the key is missing, and that exception, like any parse error, leaves
     * the returned list empty.
     */
    private static ArrayList<String> getListTricksIDsInPreferences(Container container) {
        ArrayList<String> mTricksIDArray = new ArrayList<>();
        String userHomePreferencesString = container.
                getItemsSorting(container.getCurrentHomeId());
        try {
            JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
            String tricksList = userHomePreferencesJsonObject.getString(TRICKS_SORTING);
            JSONArray tricksJsonArray = new JSONArray(tricksList);
            for (int i = 0; i < tricksJsonArray.length(); i++) {
                mTricksIDArray.add(tricksJsonArray.getString(i));
            }
        } catch (JSONException e) {

        }

        return mTricksIDArray;
    }

    /**
     * Returns the saved room ids in their stored order, or an empty list when the key is missing
     * or the JSON is malformed.
     */
    private static ArrayList<String> getListRoomsIDsInPreferences(Container container) {
        ArrayList<String> mRoomsIDArray = new ArrayList<>();
        String userHomePreferencesString = container.
                getItemsSorting(container.getCurrentHomeId());
        try {
            JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
            String roomsList = userHomePreferencesJsonObject.getString(ROOMS_SORTING);
            JSONArray roomsJsonArray = new JSONArray(roomsList);
            for (int i = 0; i < roomsJsonArray.length(); i++) {
                mRoomsIDArray.add(roomsJsonArray.getString(i));
            }
        } catch (JSONException e) {

        }

        return mRoomsIDArray;
    }


    /**
     * Finds the current home among the user's homes by id, ignoring case, and collects its trick
     * ids. The loop stops at the first match.
     */
    private static ArrayList<String> getListTricksIDs(Container container) {
        ArrayList<String> mTricksIDArray = new ArrayList<>();
        List<unnamed.Home> userHomes = container.getUser().getHomes();

        for (unnamed.Home home : userHomes) {
            if (home.getId().equalsIgnoreCase(container.getCurrentHomeId())) {
                List<unnamed.Trick> userTricksArray = home.getTricks();

                for (unnamed.Trick trick : userTricksArray) {
                    mTricksIDArray.add(trick.getId());

                }
                break;
            }
        }
        return mTricksIDArray;
    }

    /**
     * Same lookup as the trick version, collecting the room ids of the first home whose id matches
     * the current home id.
     */
    private static ArrayList<String> getListRoomsIDs(Container container) {
        ArrayList<String> mRoomsIDArray = new ArrayList<>();
        List<unnamed.Home> userHomes = container.getUser().getHomes();

        for (unnamed.Home home : userHomes) {
            if (home.getId().equalsIgnoreCase(container.getCurrentHomeId())) {
                List<unnamed.DeviceGroup> userRoomsIDsArray = home.getRooms();

                for (unnamed.DeviceGroup deviceGroup : userRoomsIDsArray) {
                    mRoomsIDArray.add(deviceGroup.getId());

                }
                break;
            }
        }
        return mRoomsIDArray;
    }

    /**
     * Adding a single device id into local preference devices array
     *
     * @param container
     * @param smartDeviceObj
     */
    public static void addDevicesIDInPreferences(Container container, SmartDevice smartDeviceObj) {
        // Appends a new device's id so that it shows last in an existing custom order.
        String userHomePreferencesString = container.
                getItemsSorting(container.getCurrentHomeId());

        // When no JSON is stored there is no custom order to extend, and the default comparator
        // keeps deciding the order.
        if (!userHomePreferencesString.equalsIgnoreCase("")) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
                if (userHomePreferencesJsonObject.has(DEVICES_SORTING)
                        && !userHomePreferencesJsonObject.isNull(DEVICES_SORTING)) {

                    JSONArray devicesJsonArray = new JSONArray(userHomePreferencesJsonObject.getString(DEVICES_SORTING));
                    // There is no duplicate check, so adding a device that is already listed puts
                    // its id in twice.
                    devicesJsonArray.put(smartDeviceObj.getId());

                    userHomePreferencesJsonObject.put(DEVICES_SORTING, devicesJsonArray.toString());
                    container.setItemsSorting(userHomePreferencesJsonObject,
                            container.getCurrentHomeId());
                } else {
                    // With no device order saved the device is not recorded, which keeps the
                    // default sort in use.
                    return;
                }


            } catch (JSONException e) {

            }
        }

    }

    /**
     * Appends a trick id to the end of the saved trick order. The stored JSON is read using the
     * given Home's id.
     */
    public static void addTrickIDInPreferences(Container container, Home currentHome, String trickID) {
        String userHomePreferencesString = container.
                getItemsSorting(currentHome.getId());

        // Nothing is written when there is no stored JSON or no trick order yet.
        if (!userHomePreferencesString.equalsIgnoreCase("")) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
                if (userHomePreferencesJsonObject.has(TRICKS_SORTING)
                        && !userHomePreferencesJsonObject.isNull(TRICKS_SORTING)) {

                    JSONArray tricksJsonArray = new JSONArray(userHomePreferencesJsonObject.getString(TRICKS_SORTING));
                    tricksJsonArray.put(trickID);

                    userHomePreferencesJsonObject.put(TRICKS_SORTING, tricksJsonArray.toString());
                    container.setItemsSorting(userHomePreferencesJsonObject,
                            container.getCurrentHomeId());
                } else {
                    return;
                }

            } catch (JSONException e) {

            }
        }
    }

    /**
     * Appends a room id to the end of an existing saved room order. There is no check for an id
     * that is already present.
     */
    public static void addRoomIDInPreferences(Container container, Home currentHome, String deviceGroupID) {
        String userHomePreferencesString = container.
                getItemsSorting(currentHome.getId());

        if (!userHomePreferencesString.equalsIgnoreCase("")) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
                if (userHomePreferencesJsonObject.has(ROOMS_SORTING)
                        && !userHomePreferencesJsonObject.isNull(ROOMS_SORTING)) {

                    JSONArray roomsJsonArray = new JSONArray(userHomePreferencesJsonObject.getString(ROOMS_SORTING));
                    roomsJsonArray.put(deviceGroupID);

                    userHomePreferencesJsonObject.put(ROOMS_SORTING, roomsJsonArray.toString());
                    container.setItemsSorting(userHomePreferencesJsonObject,
                            container.getCurrentHomeId());
                } else {
                    return;
                }

            } catch (JSONException e) {

            }
        }
    }

    /**
     * Removes the first entry matching deviceGroupId, ignoring case, and saves under the given
     * Home's id.
     */
    public static void removeRoomInSortingPreferences(Container container, Home currentHome, String deviceGroupId) {
        String userHomePreferencesString = container.
                getItemsSorting(currentHome.getId());

        // An empty string passes this check and then fails to parse, which the catch turns into a
        // no-op.
        if (userHomePreferencesString != null) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
                if (userHomePreferencesJsonObject.has(ROOMS_SORTING)
                        && !userHomePreferencesJsonObject.isNull(ROOMS_SORTING)) {

                    JSONArray roomsJsonArray = new JSONArray(userHomePreferencesJsonObject.getString(ROOMS_SORTING));

                    String id;
                    for (int i = 0; i < roomsJsonArray.length(); i++) {
                        id = roomsJsonArray.getString(i);
                        if (id.equalsIgnoreCase(deviceGroupId)) {
                            roomsJsonArray.remove(i);
                            break;
                        }

                    }

                    userHomePreferencesJsonObject.put(ROOMS_SORTING, roomsJsonArray.toString());
                    container.setItemsSorting(userHomePreferencesJsonObject,
                            currentHome.getId());
                } else {
                    return;
                }


            } catch (JSONException e) {

            }

        }
    }

    /**
     * Removes the first entry matching trickId, ignoring case. A trick that is not listed leaves
     * the order unchanged, but it is still written back.
     */
    public static void removeTrickInSortingPreferences(Container container, Home currentHome, String trickId) {
        String userHomePreferencesString = container.
                getItemsSorting(currentHome.getId());

        if (userHomePreferencesString != null) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
                if (userHomePreferencesJsonObject.has(TRICKS_SORTING)
                        && !userHomePreferencesJsonObject.isNull(TRICKS_SORTING)) {

                    JSONArray tricksJsonArray = new JSONArray(userHomePreferencesJsonObject.getString(TRICKS_SORTING));

                    String id;
                    for (int i = 0; i < tricksJsonArray.length(); i++) {
                        id = tricksJsonArray.getString(i);
                        if (id.equalsIgnoreCase(trickId)) {
                            tricksJsonArray.remove(i);
                            break;
                        }

                    }

                    userHomePreferencesJsonObject.put(TRICKS_SORTING, tricksJsonArray.toString());
                    container.setItemsSorting(userHomePreferencesJsonObject,
                            currentHome.getId());
                } else {
                    return;
                }


            } catch (JSONException e) {

            }

        }
    }

    /**
     * Replaces DEVICES_SORTING with the given ids and keeps any other keys already stored for the
     * current home.
     */
    public static void saveDevicesListInPreferences(Container container, ArrayList<String> mDevicesArray) {

        JSONObject userHomePreferencesJsonObject = new JSONObject();
        try {
            if (!container.getItemsSorting(container.getCurrentHomeId()).equalsIgnoreCase("")) {
                userHomePreferencesJsonObject = new JSONObject(container.getItemsSorting(container.getCurrentHomeId()));
            }
            userHomePreferencesJsonObject.put(DEVICES_SORTING, new JSONArray(mDevicesArray).toString());

            Log.d("userHomePreferencesJsonObject", "" + userHomePreferencesJsonObject);

            container.setItemsSorting(userHomePreferencesJsonObject,
                    container.getCurrentHomeId());
        } catch (JSONException e) {

        }
    }

    /**
     * Keeps only the saved device ids that are still among the Container's devices, preserving
     * their saved order.
     */
    public static void updateDevicesInPreferences(Container container) {
        ArrayList<String> userHomePreferencesDevicesIDsArray = getPreferencesDevicesIDs(container);
        // Skipped when nothing is saved, so a home without a custom device order keeps none.
        if (userHomePreferencesDevicesIDsArray.size() > 0) {
            ArrayList<String> userDevicesIDsArray = getUserDevicesIDs(container);


            //keep common instances in both list
            userHomePreferencesDevicesIDsArray.retainAll(userDevicesIDsArray);
            // The match above uses equals, so differences in case count as different ids.
            saveDevicesListInPreferences(container, userHomePreferencesDevicesIDsArray);
        }
    }

    /**
     * Collects the ids of the Container's device list in its current order.
     */
    private static ArrayList<String> getUserDevicesIDs(Container container) {
        ArrayList<String> mDevicesIDArray = new ArrayList<>();
        ArrayList<SmartDevice> userDevicesArray = container.getDevices();

        for (SmartDevice smartDeviceObj : userDevicesArray) {
            mDevicesIDArray.add(smartDeviceObj.getId());

        }
        return mDevicesIDArray;
    }

    /**
     * Collects the ids of the Container's room list.
     */
    private static ArrayList<String> getUserRoomsIDs(Container container) {
        ArrayList<String> mRoomsIDArray = new ArrayList<>();
        ArrayList<DeviceGroup> userRoomsArray = container.getRooms();

        for (DeviceGroup deviceGroupObj : userRoomsArray) {
            mRoomsIDArray.add(deviceGroupObj.getId());

        }
        return mRoomsIDArray;
    }

    /**
     * Collects the ids of the current home's tricks.
     */
    private static ArrayList<String> getUserTricksIDs(Container container) {
        ArrayList<String> mTricksIDArray = new ArrayList<>();
        List<Trick> userTricksArray = container.getCurrentHome().getTricks();

        for (unnamed.Trick trick : userTricksArray) {
                mTricksIDArray.add(trick.getId());

        }
        return mTricksIDArray;
    }

    /**
     * Unlike the room and trick readers, this checks the key first, so a missing key returns an
     * empty list without an exception.
     */
    private static ArrayList<String> getPreferencesDevicesIDs(Container container) {
        ArrayList<String> mDevicesIDArray = new ArrayList<>();
        String userHomePreferencesString = container.
                getItemsSorting(container.getCurrentHomeId());
        if (userHomePreferencesString != null) {
            try {
                JSONObject userHomePreferencesJsonObject = new JSONObject(userHomePreferencesString);
                if (userHomePreferencesJsonObject.has(DEVICES_SORTING)
                        && !userHomePreferencesJsonObject.isNull(DEVICES_SORTING)) {

                    String devicesList = userHomePreferencesJsonObject.getString(DEVICES_SORTING);
                    JSONArray devicesJsonArray = new JSONArray(devicesList);
                    for (int i = 0; i < devicesJsonArray.length(); i++) {
                        mDevicesIDArray.add(devicesJsonArray.getString(i));
                    }
                }


            } catch (JSONException e) {

            }
        }


        return mDevicesIDArray;
    }

    /**
     * Appends the IDs of items missing from the preferences arrays
     * to the end of those arrays
     */
    public static void addMissingIDsAfterUpdate(Container container) {
        // Example: with the saved order [a, c] and the current devices [a, b, c, d], removeAll
        // leaves [b, d] and the saved order becomes [a, c, b, d]. Stale ids are not dropped here;
        // the update methods do that.
        ArrayList<String> userHomePreferencesDevicesIDsArray = getPreferencesDevicesIDs(container);
        if (userHomePreferencesDevicesIDsArray.size() > 0) {
            ArrayList<String> userDevicesIDsArray = getUserDevicesIDs(container);

            userDevicesIDsArray.removeAll(userHomePreferencesDevicesIDsArray);
            userHomePreferencesDevicesIDsArray.addAll(userDevicesIDsArray);

            saveDevicesListInPreferences(container, userHomePreferencesDevicesIDsArray);
        }

        // Rooms are compared against the Container's room list, and new room ids are appended
        // after the saved ones.
        ArrayList<String> userHomePreferencesRoomsIDsArray = getListRoomsIDsInPreferences(container);
        if (userHomePreferencesRoomsIDsArray.size() > 0) {
            ArrayList<String> userRoomsIDsArray = getUserRoomsIDs(container);

            userRoomsIDsArray.removeAll(userHomePreferencesRoomsIDsArray);
            userHomePreferencesRoomsIDsArray.addAll(userRoomsIDsArray);

            saveRoomsListInPreferences(container, userHomePreferencesRoomsIDsArray);
        }

        // Tricks are compared against the current home's tricks. An empty saved order is left
        // untouched, so no custom order is created.
        ArrayList<String> userHomePreferencesTricksIDsArray = getListTricksIDsInPreferences(container);
        if (userHomePreferencesTricksIDsArray.size() > 0) {
            ArrayList<String> userTricksIDsArray = getUserTricksIDs(container);

            userTricksIDsArray.removeAll(userHomePreferencesTricksIDsArray);
            userHomePreferencesTricksIDsArray.addAll(userTricksIDsArray);

            saveTricksListInPreferences(container, userHomePreferencesTricksIDsArray);
        }
    }
}
