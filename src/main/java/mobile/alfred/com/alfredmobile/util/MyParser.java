/*
 * Converts JSON into model objects: users and their homes, the rooms and devices inside those
 * homes, Trick rules with their conditions and actions, scenarios, event logs, music search
 * results, shop items and orders, camera and doorbell data, and one status object per device type.
 * Every object parser creates an empty model, copies each key that is present and not JSON null
 * through a typed getter into a setter, and returns the model even if a read fails partway, so
 * callers get a partly filled object instead of an exception. The list helpers walk a JSONArray in
 * order and hand each element to the matching object parser. All of these helpers but one declare
 * JSONException, so an element that is not an object reaches the caller. The home tree is parsed
 * top down: a user holds homes; a home holds accounts, rooms, tricks, scenarios and users; and
 * each room holds devices. Several rule fields arrive as JSON text and are parsed again by private
 * helpers that catch their own errors.
 */
package mobile.alfred.com.alfredmobile.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicSong;
import mobile.alfred.com.alfredmobile.service.NotificationStored;
import mobile.alfred.com.entity.gideon.devicestatus.AirConditionerStatus;
import mobile.alfred.com.entity.gideon.devicestatus.AirMonitorStatus;
import mobile.alfred.com.entity.gideon.devicestatus.BlindStatus;
import mobile.alfred.com.entity.gideon.devicestatus.CameraStatus;
import mobile.alfred.com.entity.gideon.devicestatus.DoorWindowSensorStatus;
import mobile.alfred.com.entity.gideon.devicestatus.DoorbellStatus;
import mobile.alfred.com.entity.gideon.devicestatus.EnergyMeterStatus;
import mobile.alfred.com.entity.gideon.devicestatus.FloodSensorStatus;
import mobile.alfred.com.entity.gideon.devicestatus.GarageDoorStatus;
import mobile.alfred.com.entity.gideon.devicestatus.HomeAlarmStatus;
import mobile.alfred.com.entity.gideon.devicestatus.LightStatus;
import mobile.alfred.com.entity.gideon.devicestatus.LockStatus;
import mobile.alfred.com.entity.gideon.devicestatus.MotionSensorStatus;
import mobile.alfred.com.entity.gideon.devicestatus.PlugStatus;
import mobile.alfred.com.entity.gideon.devicestatus.PresenceSensorStatus;
import mobile.alfred.com.entity.gideon.devicestatus.RadiatorValveStatus;
import mobile.alfred.com.entity.gideon.devicestatus.SensorStatus;
import mobile.alfred.com.entity.gideon.devicestatus.SmokeAlarmStatus;
import mobile.alfred.com.entity.gideon.devicestatus.SprinklerStatus;
import mobile.alfred.com.entity.gideon.devicestatus.SwitchStatus;
import mobile.alfred.com.entity.gideon.devicestatus.TemperatureSensorStatus;
import mobile.alfred.com.entity.gideon.devicestatus.ThermostatStatus;
import mobile.alfred.com.entity.gideon.devicestatus.TrackerStatus;
import mobile.alfred.com.entity.gideon.devicestatus.WaterHeaterStatus;
import mobile.alfred.com.entity.gideon.devicestatus.WaterValveStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArrivalGeofence;
import unnamed.DeviceEvent;
import unnamed.DeviceGroup;
import unnamed.HomeMember;
import unnamed.Home;
import unnamed.LinkedAccount;
import unnamed.SpotifyAlbum;
import unnamed.SpotifyArtist;
import unnamed.SmartDevice;
import unnamed.TrickCondition;
import unnamed.ConversationEntry;
import unnamed.OperationResult;
import unnamed.TrickActionRecord;
import unnamed.TrickConditionRecord;
import unnamed.Playlist;
import unnamed.PasswordRecord;
import unnamed.Scenario;
import unnamed.ScenarioAction;
import unnamed.LocationTriggerRequest;
import unnamed.ScheduleRequest;
import unnamed.MusicSearchResult;
import unnamed.TimeAction;
import unnamed.TimeCondition;
import unnamed.Track;
import unnamed.Trick;
import unnamed.TrickAction;
import unnamed.TrickCondition2;
import unnamed.TrickTemplate;
import unnamed.User;
import unnamed.UserAction;
import unnamed.Product;
import unnamed.Order;
import unnamed.NetatmoEventCamera;
import unnamed.ChimeDoorbell;
import unnamed.DoorbellHealth;
import unnamed.HistoryDataDoorbell;
import unnamed.RecordingDoorbell;
import unnamed.NetatmoFace;
import unnamed.NetatmoPerson;

/**
 * Has no fields, so each call depends only on its argument and calls don't affect one another. The
 * repeated test has(key) && !isNull(key) treats a key sent as JSON null the same as a missing key:
 * the setter is skipped and the model keeps its default. The typed getters convert where they can.
 * getString turns numbers and booleans into text, getInt truncates 7.9 to 7 and accepts "7", and
 * getBoolean accepts only booleans or the text true or false. Any other value throws
 * JSONException.
 */
public class MyParser {


    /**
     * Builds a User from its profile keys, an optional nested password object and its homes. Keys
     * are read top to bottom inside one try, so the first type mismatch prints a stack trace and
     * returns the User with only the earlier keys set. For example, image_orientation sent as
     * "left" makes getInt throw. Email, role, active, firstName, id and homes are then never set,
     * and setHomes is never called.
     */
    public User getUserFromJsonObject(JSONObject n) {
        User u = new User();
        try {
            // notification_enabled, preferences and home_preferences are copied as raw text, even
            // when the server sends them as nested JSON. Parsing that content is left to whoever
            // reads the User.
            if (n.has("notification_enabled") && !n.isNull("notification_enabled")) {
                u.setNotificationEnabled(n.getString("notification_enabled"));
            }
            if (n.has("preferences") && !n.isNull("preferences")) {
                u.setPreferences(n.getString("preferences"));
            }
            if (n.has("home_preferences") && !n.isNull("home_preferences")) {
                u.setHomePreferences(n.getString("home_preferences"));
            }
            if (n.has("imageUrl") && !n.isNull("imageUrl")) {
                u.setImageUrl(n.getString("imageUrl"));
            }
            if (n.has("lastName") && !n.isNull("lastName")) {
                u.setLastName(n.getString("lastName"));
            }
            if (n.has("os") && !n.isNull("os")) {
                u.setOs(n.getString("os"));
            }
            // psw must hold a JSON object: getJSONObject throws on text or a number, which ends
            // parsing of this User at this point. Its inner keys are tested separately, so a
            // partial object still yields a PasswordRecord.
            if (n.has("psw") && !n.isNull("psw")) {
                JSONObject psw = n.getJSONObject("psw");
                PasswordRecord p = new PasswordRecord();
                if (psw.has("id") && !psw.isNull("id")) {
                    p.setId(psw.getString("id"));
                }
                if (psw.has("psw") && !psw.isNull("psw")) {
                    p.setPsw(psw.getString("psw"));
                }
                if (psw.has("salt") && !psw.isNull("salt")) {
                    p.setSalt(psw.getString("salt"));
                }
                // The PasswordRecord is attached whenever the psw key held an object, even an
                // empty one. In that case the User gets a record with none of id, psw or salt set.
                u.setPassword(p);
            }
            if (n.has("state") && !n.isNull("state")) {
                u.setState(n.getString("state"));
            }
            if (n.has("notification_id") && !n.isNull("notification_id")) {
                u.setNotificationId(n.getString("notification_id"));
            }
            if (n.has("age_range") && !n.isNull("age_range")) {
                u.setAgeRange(n.getString("age_range"));
            }
            if (n.has("app_version") && !n.isNull("app_version")) {
                u.setAppVersion(n.getString("app_version"));
            }
            // image_orientation is the only int in the User. A value of 90.0 becomes 90, the text
            // "90" also works, and a non-numeric value throws and skips every key after it.
            if (n.has("image_orientation") && !n.isNull("image_orientation")) {
                u.setImageOrientation(n.getInt("image_orientation"));
            }
            if (n.has("email") && !n.isNull("email")) {
                u.setEmail(n.getString("email"));
            }
            if (n.has("expires") && !n.isNull("expires")) {
                u.setExpires(n.getString("expires"));
            }
            if (n.has("removed") && !n.isNull("removed")) {
                u.setRemoved(n.getString("removed"));
            }
            if (n.has("role") && !n.isNull("role")) {
                u.setRole(n.getString("role"));
            }
            // active and rated go through getBoolean. The text "TRUE" is accepted in any case, but
            // 1 or "yes" throws and ends the parse.
            if (n.has("active") && !n.isNull("active")) {
                u.setActive(n.getBoolean("active"));
            }
            if (n.has("gender") && !n.isNull("gender")) {
                u.setGender(n.getString("gender"));
            }
            if (n.has("rated") && !n.isNull("rated")) {
                u.setRated(n.getBoolean("rated"));
            }
            if (n.has("firstName") && !n.isNull("firstName")) {
                u.setFirstName(n.getString("firstName"));
            }
            if (n.has("id") && !n.isNull("id")) {
                u.setId(n.getString("id"));
            }
            // homes is read last. A missing key and a JSON null both give an empty ArrayList, so
            // the User holds a list once parsing gets this far. A failure before this point leaves
            // setHomes uncalled.
            if (n.has("homes")) {
                if (!n.isNull("homes")) {
                    JSONArray entries = n.getJSONArray("homes");
                    // Each home is parsed by getHomeFromJsonObject, which parses that home's users
                    // with this same method, so users and homes recurse until the JSON nesting
                    // ends. A non-object element throws out of the helper into this method's
                    // catch.
                    ArrayList<Home> data = getHomesFromJsonArray(entries);
                    u.setHomes(data);
                } else {
                    u.setHomes(new ArrayList<Home>());
                }
            } else {
                u.setHomes(new ArrayList<Home>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return u;
    }

    /**
     * Keeps array order, and an empty array gives an empty list. Nothing is caught here, so one
     * non-object element throws JSONException to the caller and discards the homes already built
     * in the local list. The per-home parser catches its own field errors, so a bad field inside a
     * home does not throw from here.
     */
    public ArrayList<Home> getHomesFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<Home> data = new ArrayList<Home>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject n = rest.getJSONObject(k);
            Home s = getHomeFromJsonObject(n);
            data.add(s);
        }

        return data;
    }

    /**
     * Builds a Home in two stages: scalar keys read as text, then five child lists in the order
     * accounts, rooms, tricks, scenarios and users. Everything sits in one try, so a failure
     * inside an early list leaves every later list unset and returns the rest of the Home as it
     * stands.
     */
    public Home getHomeFromJsonObject(JSONObject n) {
        Home h = new Home();
        try {
            if (n.has("address") && !n.isNull("address")) {
                h.setAddress(n.getString("address"));
            }
            if (n.has("home_preferences") && !n.isNull("home_preferences")) {
                h.setHomePreferences(n.getString("home_preferences"));
            }
            if (n.has("notification_enabled") && !n.isNull("notification_enabled")) {
                h.setNotificationEnabled(n.getString("notification_enabled"));
            }
            if (n.has("admin_id") && !n.isNull("admin_id")) {
                h.setAdminId(n.getString("admin_id"));
            }
            if (n.has("category") && !n.isNull("category")) {
                h.setCategory(n.getString("category"));
            }
            if (n.has("city") && !n.isNull("city")) {
                h.setCity(n.getString("city"));
            }
            if (n.has("country") && !n.isNull("country")) {
                h.setCountry(n.getString("country"));
            }
            if (n.has("id") && !n.isNull("id")) {
                h.setId(n.getString("id"));
            }
            // lat and lon are read with getString, so a numeric 45.1 in the payload is stored as
            // the text "45.1". Code that needs a number must parse it again; the tracker status
            // parser, by contrast, reads its coordinates as doubles.
            if (n.has("lat") && !n.isNull("lat")) {
                h.setLat(n.getString("lat"));
            }
            if (n.has("lon") && !n.isNull("lon")) {
                h.setLon(n.getString("lon"));
            }
            if (n.has("name") && !n.isNull("name")) {
                h.setName(n.getString("name"));
            }
            if (n.has("offer") && !n.isNull("offer")) {
                h.setOffer(n.getString("offer"));
            }
            if (n.has("postal_code") && !n.isNull("postal_code")) {
                h.setPostalCode(n.getString("postal_code"));
            }
            if (n.has("province") && !n.isNull("province")) {
                h.setProvince(n.getString("province"));
            }
            if (n.has("removed") && !n.isNull("removed")) {
                h.setRemoved(n.getString("removed"));
            }
            if (n.has("timezone") && !n.isNull("timezone")) {
                h.setTimezone(n.getString("timezone"));
            }
            if (n.has("data_wrapper") && !n.isNull("data_wrapper")) {
                h.setDataWrapper(n.getString("data_wrapper"));
            }
            // All five child lists follow the same rule: a missing key or a JSON null gives an
            // empty ArrayList, so later code can iterate without a null check. A list that is
            // present but is not an array makes getJSONArray throw, which ends the Home at that
            // point.
            if (n.has("accounts")) {
                if (!n.isNull("accounts")) {
                    JSONArray entries = n.getJSONArray("accounts");
                    ArrayList<LinkedAccount> data = new ArrayList<LinkedAccount>();
                    // Accounts are looped inline rather than through a list helper. Each element
                    // must be a JSON object, and getAccountFromJsonObject catches its own field
                    // errors, so only a non-object element can abort the remaining lists.
                    for (int k = 0; k < entries.length(); k++) {
                        JSONObject n1 = entries.getJSONObject(k);
                        LinkedAccount s = getAccountFromJsonObject(n1);
                        data.add(s);
                    }
                    h.setAccounts(data);
                } else {
                    h.setAccounts(new ArrayList<LinkedAccount>());
                }
            } else {
                h.setAccounts(new ArrayList<LinkedAccount>());
            }
            // Rooms become DeviceGroup objects, and each one parses its own devices list. This
            // step builds the home's whole room and device tree, so a large home spends most of
            // its parse time here.
            if (n.has("rooms")) {
                if (!n.isNull("rooms")) {
                    JSONArray entries = n.getJSONArray("rooms");
                    ArrayList<DeviceGroup> data = new ArrayList<DeviceGroup>();
                    for (int k = 0; k < entries.length(); k++) {
                        JSONObject n1 = entries.getJSONObject(k);
                        DeviceGroup s = getRoomFromJsonObject(n1);
                        data.add(s);
                    }
                    h.setRooms(data);
                } else {
                    h.setRooms(new ArrayList<DeviceGroup>());
                }
            } else {
                h.setRooms(new ArrayList<DeviceGroup>());
            }
            // Each Trick is parsed by getTrickFromJsonObject, which returns a partly filled Trick
            // instead of throwing when a field is bad. One faulty rule therefore does not stop the
            // other rules, the scenarios or the users from being read.
            if (n.has("tricks")) {
                if (!n.isNull("tricks")) {
                    JSONArray entries = n.getJSONArray("tricks");
                    ArrayList<Trick> data = new ArrayList<Trick>();
                    for (int k = 0; k < entries.length(); k++) {
                        JSONObject n1 = entries.getJSONObject(k);
                        Trick s = getTrickFromJsonObject(n1);
                        data.add(s);
                    }
                    h.setTricks(data);
                } else {
                    h.setTricks(new ArrayList<Trick>());
                }
            } else {
                h.setTricks(new ArrayList<Trick>());
            }
            // Scenarios are handled like tricks: every element is parsed on its own and added in
            // array order, so list position matches the server's order.
            if (n.has("scenarios")) {
                if (!n.isNull("scenarios")) {
                    JSONArray entries = n.getJSONArray("scenarios");
                    ArrayList<Scenario> data = new ArrayList<Scenario>();
                    for (int k = 0; k < entries.length(); k++) {
                        JSONObject n1 = entries.getJSONObject(k);
                        Scenario s = getScenarioFromJsonObject(n1);
                        data.add(s);
                    }
                    h.setScenarios(data);
                } else {
                    h.setScenarios(new ArrayList<Scenario>());
                }
            } else {
                h.setScenarios(new ArrayList<Scenario>());
            }
            // The home's users are parsed last, each through getUserFromJsonObject. That call may
            // in turn parse the user's own homes, so a home's members can carry nested homes of
            // their own.
            if (n.has("users")) {
                if (!n.isNull("users")) {
                    JSONArray entries = n.getJSONArray("users");
                    ArrayList<User> data = new ArrayList<User>();
                    for (int k = 0; k < entries.length(); k++) {
                        JSONObject n1 = entries.getJSONObject(k);
                        User u = getUserFromJsonObject(n1);
                        data.add(u);
                    }
                    h.setUsers(data);
                } else {
                    h.setUsers(new ArrayList<User>());
                }
            } else {
                h.setUsers(new ArrayList<User>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return h;
    }

    /**
     * Builds a Scenario from its flags and ids, an optional location trigger, an optional schedule
     * and its action list. location and time must hold JSON objects, not JSON text. If either is
     * text, getJSONObject throws, and every key after it, actions included, is skipped.
     */
    public Scenario getScenarioFromJsonObject(JSONObject n) {
        Scenario s = new Scenario();
        try {
            if (n.has("default") && !n.isNull("default")) {
                // default and enabled are the first reads. If default holds something other than a
                // boolean or true/false text, the Scenario returns with nothing set.
                s.setDefault(n.getBoolean("default"));
            }
            if (n.has("enabled") && !n.isNull("enabled")) {
                s.setEnabled(n.getBoolean("enabled"));
            }
            if (n.has("home_id") && !n.isNull("home_id")) {
                s.setHomeId(n.getString("home_id"));
            }
            if (n.has("id") && !n.isNull("id")) {
                s.setId(n.getString("id"));
            }
            if (n.has("name") && !n.isNull("name")) {
                s.setName(n.getString("name"));
            }
            if (n.has("state") && !n.isNull("state")) {
                s.setState(n.getString("state"));
            }
            // The location trigger is built only when the key holds a non-null value. Without it
            // setLocation is never called, so consumers must allow the scenario to have no
            // location.
            if (n.has("location") && !n.isNull("location")) {
                JSONObject location = n.getJSONObject("location");
                LocationTriggerRequest l = new LocationTriggerRequest();
                if (location.has("address") && !location.isNull("address")) {
                    l.setAddress(location.getString("address"));
                }
                // radius, latitude and longitude are all read as text. A radius of 150 is stored
                // as "150", and numeric use needs an explicit parse.
                if (location.has("radius") && !location.isNull("radius")) {
                    l.setRadius(location.getString("radius"));
                }
                if (location.has("home_id") && !location.isNull("home_id")) {
                    l.setHomeId(location.getString("home_id"));
                }
                if (location.has("id") && !location.isNull("id")) {
                    l.setId(location.getString("id"));
                }
                // The arrival flag is named isArriving here, while getLocationConditionFromString
                // reads a key named arriving. The two payload shapes are therefore not
                // interchangeable.
                if (location.has("isArriving") && !location.isNull("isArriving")) {
                    l.setIsArriving(location.getBoolean("isArriving"));
                }
                if (location.has("latitude") && !location.isNull("latitude")) {
                    l.setLatitude(location.getString("latitude"));
                }
                if (location.has("longitude") && !location.isNull("longitude")) {
                    l.setLongitude(location.getString("longitude"));
                }
                if (location.has("scenario_id") && !location.isNull("scenario_id")) {
                    l.setScenarioId(location.getString("scenario_id"));
                }
                // user_ids is stored as a single string and is not split into separate ids. The
                // format of the list inside it is left to the consumer.
                if (location.has("user_ids") && !location.isNull("user_ids")) {
                    l.setUserIds(location.getString("user_ids"));
                }
                if (location.has("from") && !location.isNull("from")) {
                    l.setFrom(location.getString("from"));
                }
                if (location.has("to") && !location.isNull("to")) {
                    l.setTo(location.getString("to"));
                }
                s.setLocation(l);
            }
            // The schedule is built into a fresh ScheduleRequest the same way. isApplied and
            // isRepeated are booleans, while time and days stay as text whatever JSON type they
            // had.
            if (n.has("time") && !n.isNull("time")) {
                JSONObject time = n.getJSONObject("time");
                ScheduleRequest r = new ScheduleRequest();
                if (time.has("home_id") && !time.isNull("home_id")) {
                    r.setHomeId(time.getString("home_id"));
                }
                if (time.has("id") && !time.isNull("id")) {
                    r.setId(time.getString("id"));
                }
                if (time.has("isApplied") && !time.isNull("isApplied")) {
                    r.setIsApplied(time.getBoolean("isApplied"));
                }
                if (time.has("isRepeated") && !time.isNull("isRepeated")) {
                    r.setIsRepeated(time.getBoolean("isRepeated"));
                }
                if (time.has("task_name") && !time.isNull("task_name")) {
                    r.setTaskName(time.getString("task_name"));
                }
                if (time.has("time") && !time.isNull("time")) {
                    r.setTime(time.getString("time"));
                }
                if (time.has("scenario_id") && !time.isNull("scenario_id")) {
                    r.setScenarioId(time.getString("scenario_id"));
                }
                if (time.has("days") && !time.isNull("days")) {
                    r.setDays(time.getString("days"));
                }
                s.setTime(r);
            }
            // Actions follow the empty-list rule, so a Scenario that parses this far always has a
            // non-null action list. Each element goes through the private getActionFromJsonObject.
            if (n.has("actions")) {
                if (!n.isNull("actions")) {
                    JSONArray entries = n.getJSONArray("actions");
                    ArrayList<ScenarioAction> data = new ArrayList<ScenarioAction>();
                    for (int k = 0; k < entries.length(); k++) {
                        JSONObject n1 = entries.getJSONObject(k);
                        ScenarioAction sc = getActionFromJsonObject(n1);
                        data.add(sc);
                    }
                    s.setActions(data);
                } else {
                    s.setActions(new ArrayList<ScenarioAction>());
                }
            } else {
                s.setActions(new ArrayList<ScenarioAction>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Copies one ScenarioAction from its keys. A value can arrive in double_value, int_value or
     * string_value, and each one present is stored, so one action may carry more than one value. A
     * failed read prints the stack trace and returns the fields set before it.
     */
    private ScenarioAction getActionFromJsonObject(JSONObject n) {
        ScenarioAction s = new ScenarioAction();
        try {
            if (n.has("device_id") && !n.isNull("device_id")) {
                s.setDeviceId(n.getString("device_id"));
            }
            if (n.has("double_value") && !n.isNull("double_value")) {
                // getDouble also accepts numeric text, so "0.5" and 0.5 both give 0.5. Non-numeric
                // text throws and skips home_id, id, int_value and the keys after them.
                s.setDoubleValue(n.getDouble("double_value"));
            }
            if (n.has("home_id") && !n.isNull("home_id")) {
                s.setHomeId(n.getString("home_id"));
            }
            if (n.has("id") && !n.isNull("id")) {
                s.setId(n.getString("id"));
            }
            // int_value goes through getInt, so 2.9 is stored as 2. If the fraction matters, the
            // caller must use double_value.
            if (n.has("int_value") && !n.isNull("int_value")) {
                s.setIntValue(n.getInt("int_value"));
            }
            if (n.has("local") && !n.isNull("local")) {
                s.setLocal(n.getBoolean("local"));
            }
            if (n.has("method") && !n.isNull("method")) {
                s.setMethod(n.getString("method"));
            }
            if (n.has("scenario_id") && !n.isNull("scenario_id")) {
                s.setScenarioId(n.getString("scenario_id"));
            }
            if (n.has("string_value") && !n.isNull("string_value")) {
                s.setStringValue(n.getString("string_value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Builds a Trick from its scalar keys, then its actions list, then its conditions list. Each
     * list becomes empty when missing or null. Actions are read before conditions, so a non-object
     * element among the actions also leaves conditions unset.
     */
    public Trick getTrickFromJsonObject(JSONObject n) {
        Trick t = new Trick();
        try {
            // action_order is kept as raw text, and this parser does not reorder the actions list
            // by it. The list keeps the order of the JSON array.
            if (n.has("action_order") && !n.isNull("action_order")) {
                t.setActionOrder(n.getString("action_order"));
            }
            if (n.has("applied") && !n.isNull("applied")) {
                t.setApplied(n.getBoolean("applied"));
            }
            if (n.has("description") && !n.isNull("description")) {
                t.setDescription(n.getString("description"));
            }
            // applied and enabled are booleans, so a value such as 1 throws here. That skips the
            // ids, name and rule that follow, as well as both lists.
            if (n.has("enabled") && !n.isNull("enabled")) {
                t.setEnabled(n.getBoolean("enabled"));
            }
            if (n.has("home_id") && !n.isNull("home_id")) {
                t.setHomeId(n.getString("home_id"));
            }
            if (n.has("id") && !n.isNull("id")) {
                t.setId(n.getString("id"));
            }
            if (n.has("img_url") && !n.isNull("img_url")) {
                t.setImgUrl(n.getString("img_url"));
            }
            if (n.has("name") && !n.isNull("name")) {
                t.setName(n.getString("name"));
            }
            if (n.has("rule") && !n.isNull("rule")) {
                t.setRule(n.getString("rule"));
            }
            if (n.has("actions")) {
                if (!n.isNull("actions")) {
                    JSONArray entries = n.getJSONArray("actions");
                    ArrayList<TrickAction> data = new ArrayList<TrickAction>();
                    for (int k = 0; k < entries.length(); k++) {
                        JSONObject n1 = entries.getJSONObject(k);
                        TrickAction sc = getTrickActionFromJsonObject(n1);
                        data.add(sc);
                    }
                    t.setActions(data);
                } else {
                    t.setActions(new ArrayList<TrickAction>());
                }
            } else {
                t.setActions(new ArrayList<TrickAction>());
            }
            // Conditions become TrickCondition2 objects. That parser swallows its own errors
            // silently, so only a non-object element in this array can stop the Trick at this
            // point.
            if (n.has("conditions")) {
                if (!n.isNull("conditions")) {
                    JSONArray entries = n.getJSONArray("conditions");
                    ArrayList<TrickCondition2> data = new ArrayList<TrickCondition2>();
                    for (int k = 0; k < entries.length(); k++) {
                        JSONObject n1 = entries.getJSONObject(k);
                        TrickCondition2 sc = getTrickConditionFromJsonObject(n1);
                        data.add(sc);
                    }
                    t.setConditions(data);
                } else {
                    t.setConditions(new ArrayList<TrickCondition2>());
                }
            } else {
                t.setConditions(new ArrayList<TrickCondition2>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Fills a TrickCondition2 with its type and ids and up to four sub-conditions: device,
     * location, other and time. Each sub-condition arrives as a JSON value read as text and is
     * parsed by its own helper, which has its own catch. A malformed sub-condition therefore
     * yields a mostly empty object while the next ones are still read. The outer catch is empty,
     * so nothing here is logged.
     */
    public TrickCondition2 getTrickConditionFromJsonObject(JSONObject n) {
        TrickCondition2 s = new TrickCondition2();
        try {
            if (n.has("condition_type") && !n.isNull("condition_type")) {
                s.setConditionType(n.getString("condition_type"));
            }
            if (n.has("local_uuid") && !n.isNull("local_uuid")) {
                s.setLocalUuid(n.getString("local_uuid"));
            }
            if (n.has("home_id") && !n.isNull("home_id")) {
                s.setHomeId(n.getString("home_id"));
            }
            if (n.has("id") && !n.isNull("id")) {
                s.setId(n.getString("id"));
            }
            if (n.has("trick_id") && !n.isNull("trick_id")) {
                s.setTrickId(n.getString("trick_id"));
            }
            // getString returns the stored value as text. If the server sent a nested object
            // rather than a string, getString returns that object's JSON text, which the helper
            // then parses the same way.
            if (n.has("device_condition") && !n.isNull("device_condition")) {
                String deviceConditionString = n.getString("device_condition");
                s.setDeviceCondition(getDeviceConditionFromString(deviceConditionString));
            }
            if (n.has("location_condition") && !n.isNull("location_condition")) {
                String locConditionString = n.getString("location_condition");
                s.setLocationCondition(getLocationConditionFromString(locConditionString));
            }
            if (n.has("other_condition") && !n.isNull("other_condition")) {
                String otherConditionString = n.getString("other_condition");
                s.setOtherCondition(getOtherConditionFromString(otherConditionString));
            }
            if (n.has("time_condition") && !n.isNull("time_condition")) {
                String timeConditionString = n.getString("time_condition");
                s.setTimeCondition(getTimeConditionFromString(timeConditionString));
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Parses the text of a time condition into a TimeCondition. new JSONObject throws on text that
     * is not a JSON object, such as "[]". The empty catch then returns a TimeCondition with
     * nothing set and no log line.
     */
    private TimeCondition getTimeConditionFromString(String timeConditionString) {
        TimeCondition s = new TimeCondition();
        try {
            JSONObject timeCondition = new JSONObject(timeConditionString);
            if (timeCondition.has("task_name") && !timeCondition.isNull("task_name")) {
                s.setTaskName(timeCondition.getString("task_name"));
            }
            if (timeCondition.has("params") && !timeCondition.isNull("params")) {
                s.setParams(timeCondition.getString("params"));
            }
            // repeated is the only boolean read here. A value like "yes" throws and leaves days,
            // type, home_id, id and both trick ids unset.
            if (timeCondition.has("repeated") && !timeCondition.isNull("repeated")) {
                s.setRepeated(timeCondition.getBoolean("repeated"));
            }
            if (timeCondition.has("days") && !timeCondition.isNull("days")) {
                s.setDays(timeCondition.getString("days"));
            }
            if (timeCondition.has("type") && !timeCondition.isNull("type")) {
                s.setType(timeCondition.getString("type"));
            }
            if (timeCondition.has("home_id") && !timeCondition.isNull("home_id")) {
                s.setHomeId(timeCondition.getString("home_id"));
            }
            if (timeCondition.has("id") && !timeCondition.isNull("id")) {
                s.setId(timeCondition.getString("id"));
            }
            if (timeCondition.has("trick_condition_id") && !timeCondition.isNull("trick_condition_id")) {
                s.setTrickConditionId(timeCondition.getString("trick_condition_id"));
            }
            if (timeCondition.has("trick_id") && !timeCondition.isNull("trick_id")) {
                s.setTrickId(timeCondition.getString("trick_id"));
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Parses JSON text into a TrickConditionRecord. json_params stays as raw text, so its nested
     * parameters are not interpreted here. Every key is read with getString, which doesn't fail on
     * a non-null value, so once the text parses, all present keys are copied.
     */
    private TrickConditionRecord getOtherConditionFromString(String otherConditionString) {
        TrickConditionRecord s = new TrickConditionRecord();
        try {
            JSONObject otherCondition = new JSONObject(otherConditionString);
            if (otherCondition.has("type") && !otherCondition.isNull("type")) {
                s.setType(otherCondition.getString("type"));
            }
            if (otherCondition.has("json_params") && !otherCondition.isNull("json_params")) {
                s.setJsonParams(otherCondition.getString("json_params"));
            }
            if (otherCondition.has("home_id") && !otherCondition.isNull("home_id")) {
                s.setHomeId(otherCondition.getString("home_id"));
            }
            if (otherCondition.has("id") && !otherCondition.isNull("id")) {
                s.setId(otherCondition.getString("id"));
            }
            if (otherCondition.has("trick_condition_id") && !otherCondition.isNull("trick_condition_id")) {
                s.setTrickConditionId(otherCondition.getString("trick_condition_id"));
            }
            if (otherCondition.has("trick_id") && !otherCondition.isNull("trick_id")) {
                s.setTrickId(otherCondition.getString("trick_id"));
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Parses JSON text into an ArrivalGeofence. Coordinates, radius, from and to all stay as text.
     * The one typed read is the arriving boolean, so a value such as 1 throws and leaves home_id,
     * id, trick_condition_id and trick_id unset.
     */
    private ArrivalGeofence getLocationConditionFromString(String locConditionString) {
        ArrivalGeofence s = new ArrivalGeofence();
        try {
            JSONObject locCondition = new JSONObject(locConditionString);
            if (locCondition.has("user_ids") && !locCondition.isNull("user_ids")) {
                s.setUserIds(locCondition.getString("user_ids"));
            }
            if (locCondition.has("radius") && !locCondition.isNull("radius")) {
                s.setRadius(locCondition.getString("radius"));
            }
            if (locCondition.has("longitude") && !locCondition.isNull("longitude")) {
                s.setLongitude(locCondition.getString("longitude"));
            }
            if (locCondition.has("latitude") && !locCondition.isNull("latitude")) {
                s.setLatitude(locCondition.getString("latitude"));
            }
            if (locCondition.has("from") && !locCondition.isNull("from")) {
                s.setFrom(locCondition.getString("from"));
            }
            if (locCondition.has("to") && !locCondition.isNull("to")) {
                s.setTo(locCondition.getString("to"));
            }
            if (locCondition.has("address") && !locCondition.isNull("address")) {
                s.setAddress(locCondition.getString("address"));
            }
            if (locCondition.has("arriving") && !locCondition.isNull("arriving")) {
                s.setArriving(locCondition.getBoolean("arriving"));
            }
            if (locCondition.has("home_id") && !locCondition.isNull("home_id")) {
                s.setHomeId(locCondition.getString("home_id"));
            }
            if (locCondition.has("id") && !locCondition.isNull("id")) {
                s.setId(locCondition.getString("id"));
            }
            if (locCondition.has("trick_condition_id") && !locCondition.isNull("trick_condition_id")) {
                s.setTrickConditionId(locCondition.getString("trick_condition_id"));
            }
            if (locCondition.has("trick_id") && !locCondition.isNull("trick_id")) {
                s.setTrickId(locCondition.getString("trick_id"));
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Parses JSON text into a TrickCondition holding device_id, operator, parameter and value,
     * plus its ids. value is stored as text whatever its JSON type, so 21 and "21" give the same
     * result; no comparison is made here.
     */
    private TrickCondition getDeviceConditionFromString(String deviceConditionString) {
        TrickCondition s = new TrickCondition();
        try {
            JSONObject deviceCondition = new JSONObject(deviceConditionString);
            if (deviceCondition.has("device_id") && !deviceCondition.isNull("device_id")) {
                s.setDeviceId(deviceCondition.getString("device_id"));
            }
            if (deviceCondition.has("home_id") && !deviceCondition.isNull("home_id")) {
                s.setHomeId(deviceCondition.getString("home_id"));
            }
            if (deviceCondition.has("id") && !deviceCondition.isNull("id")) {
                s.setId(deviceCondition.getString("id"));
            }
            // local is the only boolean read here. If it isn't one, operator, parameter, the trick
            // ids, type and value are skipped because they come after it in the same try.
            if (deviceCondition.has("local") && !deviceCondition.isNull("local")) {
                s.setLocal(deviceCondition.getBoolean("local"));
            }
            if (deviceCondition.has("operator") && !deviceCondition.isNull("operator")) {
                s.setOperator(deviceCondition.getString("operator"));
            }
            if (deviceCondition.has("parameter") && !deviceCondition.isNull("parameter")) {
                s.setParameter(deviceCondition.getString("parameter"));
            }
            if (deviceCondition.has("trick_condition_id") && !deviceCondition.isNull("trick_condition_id")) {
                s.setTrickConditionId(deviceCondition.getString("trick_condition_id"));
            }
            if (deviceCondition.has("trick_id") && !deviceCondition.isNull("trick_id")) {
                s.setTrickId(deviceCondition.getString("trick_id"));
            }
            if (deviceCondition.has("type") && !deviceCondition.isNull("type")) {
                s.setType(deviceCondition.getString("type"));
            }
            if (deviceCondition.has("value") && !deviceCondition.isNull("value")) {
                s.setValue(deviceCondition.getString("value"));
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Copies a TrickAction's scalar keys, then up to three sub-actions stored as JSON text: other,
     * time and user. parameters is kept as unparsed text. Unlike the condition parser, this one
     * prints the stack trace when one of its own reads fails.
     */
    private TrickAction getTrickActionFromJsonObject(JSONObject n) {
        TrickAction s = new TrickAction();
        try {
            if (n.has("action_type") && !n.isNull("action_type")) {
                s.setActionType(n.getString("action_type"));
            }
            if (n.has("local_uuid") && !n.isNull("local_uuid")) {
                s.setLocalUuid(n.getString("local_uuid"));
            }
            if (n.has("home_id") && !n.isNull("home_id")) {
                s.setHomeId(n.getString("home_id"));
            }
            if (n.has("id") && !n.isNull("id")) {
                s.setId(n.getString("id"));
            }
            // local is the only boolean among the scalar keys. A non-boolean value throws and
            // skips method, object_id, parameters, trick_id, type and all three sub-actions.
            if (n.has("local") && !n.isNull("local")) {
                s.setLocal(n.getBoolean("local"));
            }
            if (n.has("method") && !n.isNull("method")) {
                s.setMethod(n.getString("method"));
            }
            if (n.has("object_id") && !n.isNull("object_id")) {
                s.setObjectId(n.getString("object_id"));
            }
            if (n.has("parameters") && !n.isNull("parameters")) {
                s.setParameters(n.getString("parameters"));
            }
            if (n.has("trick_id") && !n.isNull("trick_id")) {
                s.setTrickId(n.getString("trick_id"));
            }
            if (n.has("type") && !n.isNull("type")) {
                s.setType(n.getString("type"));
            }
            // Each sub-action string goes to a helper with its own empty catch. A malformed
            // other_action therefore leaves an empty TrickActionRecord, and time_action and
            // user_action are still read.
            if (n.has("other_action") && !n.isNull("other_action")) {
                String otherActionString = n.getString("other_action");
                s.setOtherAction(getOtherActionFromString(otherActionString));
            }
            if (n.has("time_action") && !n.isNull("time_action")) {
                String timeActionString = n.getString("time_action");
                s.setTimeAction(getTimeActionFromString(timeActionString));
            }
            if (n.has("user_action") && !n.isNull("user_action")) {
                String userActionString = n.getString("user_action");
                s.setUserAction(getUserActionFromString(userActionString));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Parses JSON text into a TimeAction. All six keys are read as text, delta_time included, so
     * 300 is stored as "300". Text that isn't a JSON object gives a TimeAction with nothing set.
     */
    private TimeAction getTimeActionFromString(String timeActionString) {
        TimeAction s = new TimeAction();
        try {
            JSONObject timeAction = new JSONObject(timeActionString);
            if (timeAction.has("home_id") && !timeAction.isNull("home_id")) {
                s.setHomeId(timeAction.getString("home_id"));
            }
            if (timeAction.has("task_name") && !timeAction.isNull("task_name")) {
                s.setTaskName(timeAction.getString("task_name"));
            }
            if (timeAction.has("id") && !timeAction.isNull("id")) {
                s.setId(timeAction.getString("id"));
            }
            if (timeAction.has("delta_time") && !timeAction.isNull("delta_time")) {
                s.setDeltaTime(timeAction.getString("delta_time"));
            }
            if (timeAction.has("trick_action_id") && !timeAction.isNull("trick_action_id")) {
                s.setTrickActionId(timeAction.getString("trick_action_id"));
            }
            if (timeAction.has("trick_id") && !timeAction.isNull("trick_id")) {
                s.setTrickId(timeAction.getString("trick_id"));
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Parses JSON text into a UserAction. user_ids stays a single string and state is copied
     * exactly as sent. All reads are text, so only unparsable JSON text leaves the object empty.
     */
    private UserAction getUserActionFromString(String userActionString) {
        UserAction s = new UserAction();
        try {
            JSONObject userAction = new JSONObject(userActionString);
            if (userAction.has("home_id") && !userAction.isNull("home_id")) {
                s.setHomeId(userAction.getString("home_id"));
            }
            if (userAction.has("state") && !userAction.isNull("state")) {
                s.setState(userAction.getString("state"));
            }
            if (userAction.has("id") && !userAction.isNull("id")) {
                s.setId(userAction.getString("id"));
            }
            if (userAction.has("trick_action_id") && !userAction.isNull("trick_action_id")) {
                s.setTrickActionId(userAction.getString("trick_action_id"));
            }
            if (userAction.has("trick_id") && !userAction.isNull("trick_id")) {
                s.setTrickId(userAction.getString("trick_id"));
            }
            if (userAction.has("user_ids") && !userAction.isNull("user_ids")) {
                s.setUserIds(userAction.getString("user_ids"));
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Parses JSON text into a TrickActionRecord. It is linked by trick_action_id where the
     * condition records use trick_condition_id, and json_params again stays as unparsed text.
     */
    private TrickActionRecord getOtherActionFromString(String otherActionString) {
        TrickActionRecord s = new TrickActionRecord();
        try {
            JSONObject otherAction = new JSONObject(otherActionString);
            if (otherAction.has("home_id") && !otherAction.isNull("home_id")) {
                s.setHomeId(otherAction.getString("home_id"));
            }
            if (otherAction.has("id") && !otherAction.isNull("id")) {
                s.setId(otherAction.getString("id"));
            }
            if (otherAction.has("json_params") && !otherAction.isNull("json_params")) {
                s.setJsonParams(otherAction.getString("json_params"));
            }
            if (otherAction.has("trick_action_id") && !otherAction.isNull("trick_action_id")) {
                s.setTrickActionId(otherAction.getString("trick_action_id"));
            }
            if (otherAction.has("trick_id") && !otherAction.isNull("trick_id")) {
                s.setTrickId(otherAction.getString("trick_id"));
            }
            if (otherAction.has("type") && !otherAction.isNull("type")) {
                s.setType(otherAction.getString("type"));
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Builds a DeviceGroup from a room object, then fills its devices through
     * getDevicesFromJsonArray. A non-object device element throws from that helper into this
     * catch, so setDevices is never called and the group keeps its default device list.
     */
    public DeviceGroup getRoomFromJsonObject(JSONObject n) {
        DeviceGroup d = new DeviceGroup();
        try {
            if (n.has("home_id") && !n.isNull("home_id")) {
                d.setHomeId(n.getString("home_id"));
            }
            if (n.has("id") && !n.isNull("id")) {
                d.setId(n.getString("id"));
            }
            if (n.has("name") && !n.isNull("name")) {
                d.setName(n.getString("name"));
            }
            if (n.has("type") && !n.isNull("type")) {
                d.setType(n.getString("type"));
            }
            // A missing devices key and a JSON null both give an empty list, so a room without
            // devices is a normal result here and not an error.
            if (n.has("devices")) {
                if (!n.isNull("devices")) {
                    JSONArray entries = n.getJSONArray("devices");
                    ArrayList<SmartDevice> data = getDevicesFromJsonArray(entries);
                    d.setDevices(data);
                } else {
                    d.setDevices(new ArrayList<SmartDevice>());
                }
            } else {
                d.setDevices(new ArrayList<SmartDevice>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Reads a player state into a MusaicSong. player_volume is stored through setVolume.
     * player_volume, current_index, duration and position are ints, so 12.8 becomes 12, and
     * non-numeric text ends the parse. player_volume is read first, so a bad volume leaves every
     * other field unset.
     */
    public MusaicSong getMusaicStatusFromJsonObject(JSONObject rest) {
        MusaicSong m = new MusaicSong();
        try {
            if (rest.has("player_volume") && !rest.isNull("player_volume")) {
                m.setVolume(rest.getInt("player_volume"));
            }
            if (rest.has("mute") && !rest.isNull("mute")) {
                m.setMute(rest.getBoolean("mute"));
            }
            if (rest.has("play_state") && !rest.isNull("play_state")) {
                m.setPlay_state(rest.getString("play_state"));
            }
            if (rest.has("title") && !rest.isNull("title")) {
                m.setTitle(rest.getString("title"));
            }
            if (rest.has("artist") && !rest.isNull("artist")) {
                m.setArtist(rest.getString("artist"));
            }
            if (rest.has("album") && !rest.isNull("album")) {
                m.setAlbum(rest.getString("album"));
            }
            if (rest.has("url") && !rest.isNull("url")) {
                m.setUrl(rest.getString("url"));
            }
            if (rest.has("artwork_url") && !rest.isNull("artwork_url")) {
                m.setArtwork_url(rest.getString("artwork_url"));
            }
            if (rest.has("current_index") && !rest.isNull("current_index")) {
                m.setCurrent_index(rest.getInt("current_index"));
            }
            if (rest.has("duration") && !rest.isNull("duration")) {
                m.setDuration(rest.getInt("duration"));
            }
            if (rest.has("position") && !rest.isNull("position")) {
                m.setPosition(rest.getInt("position"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Turns a JSON array of devices into SmartDevice objects in array order; room parsing uses it,
     * and it can also be called directly. Nothing is caught, so a non-object element throws and
     * the devices read before it are discarded.
     */
    public ArrayList<SmartDevice> getDevicesFromJsonArray(JSONArray entries) throws JSONException {
        ArrayList<SmartDevice> data = new ArrayList<SmartDevice>();
        for (int k = 0; k < entries.length(); k++) {
            JSONObject n1 = entries.getJSONObject(k);
            SmartDevice d = getDeviceFromJsonObject(n1);
            data.add(d);
        }
        return data;
    }

    /**
     * Builds a SmartDevice mostly from text keys; canCool, canHeat, isRecording and notification
     * are the booleans. The catch is empty, so a non-boolean flag ends the parse with no log line.
     * The device is returned with only the keys read before that flag.
     */
    public SmartDevice getDeviceFromJsonObject(JSONObject n) {
        SmartDevice sd = new SmartDevice();
        try {
            // kelvin_min and kelvin_max are stored as text, so 2700 arrives as "2700". The same
            // holds for port, and any numeric use must parse these values.
            if (n.has("kelvin_min") && !n.isNull("kelvin_min")) {
                sd.setKelvinMin(n.getString("kelvin_min"));
            }
            if (n.has("settings") && !n.isNull("settings")) {
                sd.setSettings(n.getString("settings"));
            }
            if (n.has("unit") && !n.isNull("unit")) {
                sd.setUnit(n.getString("unit"));
            }
            if (n.has("kelvin_max") && !n.isNull("kelvin_max")) {
                sd.setKelvinMax(n.getString("kelvin_max"));
            }
            if (n.has("account_id") && !n.isNull("account_id")) {
                sd.setAccountId(n.getString("account_id"));
            }
            if (n.has("additional_id") && !n.isNull("additional_id")) {
                sd.setAdditionalId(n.getString("additional_id"));
            }
            if (n.has("app_url") && !n.isNull("app_url")) {
                sd.setAppUrl(n.getString("app_url"));
            }
            if (n.has("brain_mode") && !n.isNull("brain_mode")) {
                sd.setBrainMode(n.getString("brain_mode"));
            }
            if (n.has("brand") && !n.isNull("brand")) {
                sd.setBrand(n.getString("brand"));
            }
            // canCool is the first boolean read. If it throws, id, name, type and the other keys
            // further down are never set, giving a device without an id.
            if (n.has("canCool") && !n.isNull("canCool")) {
                sd.setCanCool(n.getBoolean("canCool"));
            }
            if (n.has("canHeat") && !n.isNull("canHeat")) {
                sd.setCanHeat(n.getBoolean("canHeat"));
            }
            if (n.has("device_manufacturer") && !n.isNull("device_manufacturer")) {
                sd.setDeviceManufacturer(n.getString("device_manufacturer"));
            }
            if (n.has("first_action") && !n.isNull("first_action")) {
                sd.setFirstAction(n.getString("first_action"));
            }
            if (n.has("home_id") && !n.isNull("home_id")) {
                sd.setHomeId(n.getString("home_id"));
            }
            if (n.has("id") && !n.isNull("id")) {
                sd.setId(n.getString("id"));
            }
            // ip, port and both addresses are copied as text with no format check. An ip sent as a
            // number would also come through as its text form.
            if (n.has("ip") && !n.isNull("ip")) {
                sd.setIp(n.getString("ip"));
            }
            // isRecording and notification come after id. A bad value here keeps the id but loses
            // the later keys, such as name, room_id and type.
            if (n.has("isRecording") && !n.isNull("isRecording")) {
                sd.setIsRecording(n.getBoolean("isRecording"));
            }
            if (n.has("local_address") && !n.isNull("local_address")) {
                sd.setLocalAddress(n.getString("local_address"));
            }
            if (n.has("name") && !n.isNull("name")) {
                sd.setName(n.getString("name"));
            }
            if (n.has("notification") && !n.isNull("notification")) {
                sd.setNotification(n.getBoolean("notification"));
            }
            if (n.has("port") && !n.isNull("port")) {
                sd.setPort(n.getString("port"));
            }
            if (n.has("product") && !n.isNull("product")) {
                sd.setProduct(n.getString("product"));
            }
            if (n.has("proprietary_id") & !n.isNull("proprietary_id")) {
                sd.setProprietaryId(n.getString("proprietary_id"));
            }
            if (n.has("remote_address") && !n.isNull("remote_address")) {
                sd.setRemoteAddress(n.getString("remote_address"));
            }
            if (n.has("room_id") && !n.isNull("room_id")) {
                sd.setRoomId(n.getString("room_id"));
            }
            if (n.has("second_action") && !n.isNull("second_action")) {
                sd.setSecondAction(n.getString("second_action"));
            }
            if (n.has("third_action") && !n.isNull("third_action")) {
                sd.setThirdAction(n.getString("third_action"));
            }
            if (n.has("type") && !n.isNull("type")) {
                sd.setType(n.getString("type"));
            }
            if (n.has("url") && !n.isNull("url")) {
                sd.setUrl(n.getString("url"));
            }
            if (n.has("color_model") && !n.isNull("color_model")) {
                sd.setColorModel(n.getString("color_model"));
            }
        } catch (JSONException e) {

        }
        return sd;
    }

    /**
     * Copies a LinkedAccount using getString for every key, including ports and expires. Numeric
     * values become text, so 8080 is stored as "8080". Username, password and tokens are copied
     * into the object exactly as received.
     */
    public LinkedAccount getAccountFromJsonObject(JSONObject n) {
        LinkedAccount a = new LinkedAccount();
        try {
            if (n.has("account_psw") && !n.isNull("account_psw")) {
                a.setAccountPsw(n.getString("account_psw"));
            }
            if (n.has("account_username") && !n.isNull("account_username")) {
                a.setAccountUsername(n.getString("account_username"));
            }
            if (n.has("brand") && !n.isNull("brand")) {
                a.setBrand(n.getString("brand"));
            }
            if (n.has("expires") && !n.isNull("expires")) {
                a.setExpires(n.getString("expires"));
            }
            if (n.has("home_id") && !n.isNull("home_id")) {
                a.setHomeId(n.getString("home_id"));
            }
            if (n.has("id") && !n.isNull("id")) {
                a.setId(n.getString("id"));
            }
            if (n.has("permission") && !n.isNull("permission")) {
                a.setPermission(n.getString("permission"));
            }
            if (n.has("refresh_token") && !n.isNull("refresh_token")) {
                a.setRefreshToken(n.getString("refresh_token"));
            }
            if (n.has("token") && !n.isNull("token")) {
                a.setToken(n.getString("token"));
            }
            if (n.has("additional_id") && !n.isNull("additional_id")) {
                a.setAdditionalId(n.getString("additional_id"));
            }
            if (n.has("local_ip") && !n.isNull("local_ip")) {
                a.setLocalIp(n.getString("local_ip"));
            }
            if (n.has("local_port") && !n.isNull("local_port")) {
                a.setLocalPort(n.getString("local_port"));
            }
            if (n.has("remote_ip") && !n.isNull("remote_ip")) {
                a.setRemoteIp(n.getString("remote_ip"));
            }
            if (n.has("remote_port") && !n.isNull("remote_port")) {
                a.setRemotePort(n.getString("remote_port"));
            }
            if (n.has("ssid") && !n.isNull("ssid")) {
                a.setSsid(n.getString("ssid"));
            }
            if (n.has("url") && !n.isNull("url")) {
                a.setUrl(n.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Builds a HomeMember with an admin side (email, id, image, name), a user side, the home's id
     * and name, and permission, role and state. Every key is read as text.
     * getGuestNotificationsFromJsonArray applies it to each element of a list.
     */
    public HomeMember getGuestNotificationFromJsonObject(JSONObject o) {
        HomeMember h = new HomeMember();
        try {
            if (o.has("admin_email") && !o.isNull("admin_email")) {
                h.setAdminEmail(o.getString("admin_email"));
            }
            if (o.has("admin_id") && !o.isNull("admin_id")) {
                h.setAdminId(o.getString("admin_id"));
            }
            if (o.has("admin_img") && !o.isNull("admin_img")) {
                h.setAdminImg(o.getString("admin_img"));
            }
            if (o.has("admin_name") && !o.isNull("admin_name")) {
                h.setAdminName(o.getString("admin_name"));
            }
            if (o.has("home_id") && !o.isNull("home_id")) {
                h.setHomeId(o.getString("home_id"));
            }
            if (o.has("home_name") && !o.isNull("home_name")) {
                h.setHomeName(o.getString("home_name"));
            }
            if (o.has("id") && !o.isNull("id")) {
                h.setId(o.getString("id"));
            }
            if (o.has("permission") && !o.isNull("permission")) {
                h.setPermission(o.getString("permission"));
            }
            if (o.has("role") && !o.isNull("role")) {
                h.setRole(o.getString("role"));
            }
            if (o.has("state") && !o.isNull("state")) {
                h.setState(o.getString("state"));
            }
            if (o.has("user_email") && !o.isNull("user_email")) {
                h.setUserEmail(o.getString("user_email"));
            }
            if (o.has("user_id") && !o.isNull("user_id")) {
                h.setUserId(o.getString("user_id"));
            }
            if (o.has("user_img") && !o.isNull("user_img")) {
                h.setUserImg(o.getString("user_img"));
            }
            if (o.has("user_name") && !o.isNull("user_name")) {
                h.setUserName(o.getString("user_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return h;
    }

    /**
     * Maps each element to a NotificationStored in array order. A non-object element throws to the
     * caller, and the entries already parsed are not returned.
     */
    public ArrayList<NotificationStored> getNotificationStoredFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<NotificationStored> data = new ArrayList<NotificationStored>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            NotificationStored n = getNotificationStoredFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * id is read as an int here, unlike most ids in this class, which are text. A value such as
     * "n-5" throws and leaves message unset, since message is read after it.
     */
    private NotificationStored getNotificationStoredFromJsonObject(JSONObject p) {
        NotificationStored n = new NotificationStored();
        try {
            if (p.has("type") && !p.isNull("type")) {
                n.setType(p.getString("type"));
            }
            if (p.has("id") && !p.isNull("id")) {
                n.setId(p.getInt("id"));
            }
            if (p.has("message") && !p.isNull("message")) {
                n.setMessage(p.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * Builds one HomeMember per element in array order. It throws on the first element that isn't
     * a JSON object.
     */
    public ArrayList<HomeMember> getGuestNotificationsFromJsonArray(JSONArray entries) throws JSONException {
        ArrayList<HomeMember> data = new ArrayList<HomeMember>();
        for (int k = 0; k < entries.length(); k++) {
            JSONObject o = entries.getJSONObject(k);
            HomeMember h = getGuestNotificationFromJsonObject(o);
            data.add(h);
        }
        return data;
    }

    /**
     * Maps each element to an OperationResult in array order. Field errors inside an element are
     * caught per element, and only non-object elements throw.
     */
    public ArrayList<OperationResult> getOperationResponseFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<OperationResult> data = new ArrayList<OperationResult>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            OperationResult n = getOperationResponseFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * code is read with getInt. outputObject is taken with get, so it keeps its JSON type
     * (JSONObject, JSONArray, String, Number or Boolean), and the caller must check that type
     * before using it. A JSON null output is skipped by the isNull test and is not stored.
     */
    private OperationResult getOperationResponseFromJsonObject(JSONObject p) {
        OperationResult n = new OperationResult();
        try {
            if (p.has("code") && !p.isNull("code")) {
                n.setCode(p.getInt("code"));
            }
            if (p.has("message") && !p.isNull("message")) {
                n.setMessage(p.getString("message"));
            }
            if (p.has("outputObject") && !p.isNull("outputObject")) {
                n.setOutputObject(p.get("outputObject"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * Declared to return List, but builds an ArrayList. Each user also has its homes parsed, so
     * one call can build whole home trees for every user in the array.
     */
    public List<User> getUsersFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<User> data = new ArrayList<User>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            User n = getUserFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Maps each element to a DeviceEvent in array order. It throws on the first non-object
     * element.
     */
    public List<DeviceEvent> getLogEventsFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<DeviceEvent> data = new ArrayList<DeviceEvent>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            DeviceEvent e = getLogEventFromJsonObject(p);
            data.add(e);
        }
        return data;
    }

    /**
     * Builds a DeviceEvent from text keys and one long. timestamp uses getLong, so 12345 and
     * "12345" both give 12345L. A non-numeric timestamp throws and leaves timezone, type, user_id
     * and user_name unset.
     */
    private DeviceEvent getLogEventFromJsonObject(JSONObject p) {
        DeviceEvent e = new DeviceEvent();
        try {
            if (p.has("account_id") && !p.isNull("account_id")) {
                e.setAccountId(p.getString("account_id"));
            }
            if (p.has("action") && !p.isNull("action")) {
                e.setAction(p.getString("action"));
            }
            if (p.has("attribute") && !p.isNull("attribute")) {
                e.setAttribute(p.getString("attribute"));
            }
            if (p.has("brand") && !p.isNull("brand")) {
                e.setBrand(p.getString("brand"));
            }
            if (p.has("device_id") && !p.isNull("device_id")) {
                e.setDeviceId(p.getString("device_id"));
            }
            if (p.has("device_name") && !p.isNull("device_name")) {
                e.setDeviceName(p.getString("device_name"));
            }
            if (p.has("device_product") && !p.isNull("device_product")) {
                e.setDeviceProduct(p.getString("device_product"));
            }
            if (p.has("device_type") && !p.isNull("device_type")) {
                e.setDeviceType(p.getString("device_type"));
            }
            if (p.has("home_id") && !p.isNull("home_id")) {
                e.setHomeId(p.getString("home_id"));
            }
            if (p.has("id") && !p.isNull("id")) {
                e.setId(p.getString("id"));
            }
            if (p.has("message") && !p.isNull("message")) {
                e.setMessage(p.getString("message"));
            }
            if (p.has("room_id") && !p.isNull("room_id")) {
                e.setRoomId(p.getString("room_id"));
            }
            if (p.has("room_name") && !p.isNull("room_name")) {
                e.setRoomName(p.getString("room_name"));
            }
            if (p.has("room_type") && !p.isNull("room_type")) {
                e.setRoomType(p.getString("room_type"));
            }
            if (p.has("rule_id") && !p.isNull("rule_id")) {
                e.setRuleId(p.getString("rule_id"));
            }
            if (p.has("rule_name") && !p.isNull("rule_name")) {
                e.setRuleName(p.getString("rule_name"));
            }
            if (p.has("scenario_id") && !p.isNull("scenario_id")) {
                e.setScenarioId(p.getString("scenario_id"));
            }
            if (p.has("scenario_name") && !p.isNull("scenario_name")) {
                e.setScenarioName(p.getString("scenario_name"));
            }
            if (p.has("scenario_type") && !p.isNull("scenario_type")) {
                e.setScenarioType(p.getString("scenario_type"));
            }
            if (p.has("timestamp") && !p.isNull("timestamp")) {
                e.setTimestamp(p.getLong("timestamp"));
            }
            if (p.has("timezone") && !p.isNull("timezone")) {
                e.setTimezone(p.getString("timezone"));
            }
            if (p.has("type") && !p.isNull("type")) {
                e.setType(p.getString("type"));
            }
            if (p.has("user_id") && !p.isNull("user_id")) {
                e.setUserId(p.getString("user_id"));
            }
            if (p.has("user_name") && !p.isNull("user_name")) {
                e.setUserName(p.getString("user_name"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return e;
    }

    /**
     * Maps each element to a Track in array order. The search result parser also calls it for its
     * tracks category.
     */
    public ArrayList<Track> getTracksFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<Track> data = new ArrayList<Track>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            Track n = getTrackFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds a Track. duration_ms and track_number are ints, so 215000.0 gives 215000, and
     * explicit is a boolean. A bad duration_ms skips explicit, external_url, name, track_id,
     * track_number and uri.
     */
    public Track getTrackFromJsonObject(JSONObject p) {
        Track t = new Track();
        try {
            if (p.has("album_id") && !p.isNull("album_id")) {
                t.setAlbumId(p.getString("album_id"));
            }
            if (p.has("album_img_url") && !p.isNull("album_img_url")) {
                t.setAlbumImgUrl(p.getString("album_img_url"));
            }
            if (p.has("album_name") && !p.isNull("album_name")) {
                t.setAlbumName(p.getString("album_name"));
            }
            if (p.has("artist_id") && !p.isNull("artist_id")) {
                t.setArtistId(p.getString("artist_id"));
            }
            if (p.has("artist_name") && !p.isNull("artist_name")) {
                t.setArtistName(p.getString("artist_name"));
            }
            if (p.has("duration_ms") && !p.isNull("duration_ms")) {
                t.setDurationMs(p.getInt("duration_ms"));
            }
            if (p.has("explicit") && !p.isNull("explicit")) {
                t.setExplicit(p.getBoolean("explicit"));
            }
            if (p.has("external_url") && !p.isNull("external_url")) {
                t.setExternalUrl(p.getString("external_url"));
            }
            if (p.has("name") && !p.isNull("name")) {
                t.setName(p.getString("name"));
            }
            if (p.has("track_id") && !p.isNull("track_id")) {
                t.setTrackId(p.getString("track_id"));
            }
            if (p.has("track_number") && !p.isNull("track_number")) {
                t.setTrackNumber(p.getInt("track_number"));
            }
            if (p.has("uri") && !p.isNull("uri")) {
                t.setUri(p.getString("uri"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Maps each element to a Playlist in array order. The search result parser reuses it for its
     * playlists category.
     */
    public ArrayList<Playlist> getPlaylistsFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<Playlist> data = new ArrayList<Playlist>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            Playlist n = getPlaylistFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds a Playlist. collaborative is read first, so a non-boolean there leaves the whole
     * Playlist empty. public is a second boolean, and total_tracks is an int read last, so a bad
     * count loses nothing else.
     */
    private Playlist getPlaylistFromJsonObject(JSONObject p) {
        Playlist p1 = new Playlist();
        try {
            if (p.has("collaborative") && !p.isNull("collaborative")) {
                p1.setCollaborative(p.getBoolean("collaborative"));
            }
            if (p.has("external_url") && !p.isNull("external_url")) {
                p1.setExternalUrl(p.getString("external_url"));
            }
            if (p.has("image_url") && !p.isNull("image_url")) {
                p1.setImageUrl(p.getString("image_url"));
            }
            if (p.has("name") && !p.isNull("name")) {
                p1.setName(p.getString("name"));
            }
            if (p.has("owner") && !p.isNull("owner")) {
                p1.setOwner(p.getString("owner"));
            }
            if (p.has("playlist_id") && !p.isNull("playlist_id")) {
                p1.setPlaylistId(p.getString("playlist_id"));
            }
            if (p.has("public") && !p.isNull("public")) {
                p1.setPublic(p.getBoolean("public"));
            }
            if (p.has("snapshot_id") && !p.isNull("snapshot_id")) {
                p1.setSnapshotId(p.getString("snapshot_id"));
            }
            if (p.has("uri") && !p.isNull("uri")) {
                p1.setUri(p.getString("uri"));
            }
            if (p.has("total_tracks") && !p.isNull("total_tracks")) {
                p1.setTotalTracks(p.getInt("total_tracks"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p1;
    }

    /**
     * Fills up to four result lists in the order albums, artists, playlists, tracks. Unlike Home,
     * a missing or null category leaves its setter uncalled instead of setting an empty list. The
     * list helpers throw on a non-object element, so a bad album entry also drops artists,
     * playlists and tracks.
     */
    public MusicSearchResult getSearchResultFromJsonObject(JSONObject entries) {
        MusicSearchResult s = new MusicSearchResult();
        try {
            if (entries.has("albums") && !entries.isNull("albums")) {
                JSONArray albums = entries.getJSONArray("albums");
                ArrayList<SpotifyAlbum> albumResults = getAlbumsFromJsonArray(albums);
                s.setAlbums(albumResults);
            }
            if (entries.has("artists") && !entries.isNull("artists")) {
                JSONArray artists = entries.getJSONArray("artists");
                ArrayList<SpotifyArtist> artistResults = getArtistsFromJsonArray(artists);
                s.setArtists(artistResults);
            }
            if (entries.has("playlists") && !entries.isNull("playlists")) {
                JSONArray playlists = entries.getJSONArray("playlists");
                ArrayList<Playlist> playlistsResults = getPlaylistsFromJsonArray(playlists);
                s.setPlaylists(playlistsResults);
            }
            if (entries.has("tracks") && !entries.isNull("tracks")) {
                JSONArray tracks = entries.getJSONArray("tracks");
                ArrayList<Track> tracksResults = getTracksFromJsonArray(tracks);
                s.setTracks(tracksResults);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Maps each element to an artist object in array order. A non-object element throws through to
     * the search result parser's catch.
     */
    private ArrayList<SpotifyArtist> getArtistsFromJsonArray(JSONArray artists) throws JSONException {
        ArrayList<SpotifyArtist> data = new ArrayList<SpotifyArtist>();
        for (int k = 0; k < artists.length(); k++) {
            SpotifyArtist a = getArtistsFromJsonObject(artists.getJSONObject(k));
            data.add(a);
        }
        return data;
    }

    /**
     * Builds an artist object. genres stays a single text value rather than a list, and popularity
     * is an int. A bad popularity loses only uri, which is read after it.
     */
    private SpotifyArtist getArtistsFromJsonObject(JSONObject p) {
        SpotifyArtist a = new SpotifyArtist();
        try {
            if (p.has("artist_id") && !p.isNull("artist_id")) {
                a.setArtistId(p.getString("artist_id"));
            }
            if (p.has("external_url") && !p.isNull("external_url")) {
                a.setExternalUrl(p.getString("external_url"));
            }
            if (p.has("genres") && !p.isNull("genres")) {
                a.setGenres(p.getString("genres"));
            }
            if (p.has("image_url") && !p.isNull("image_url")) {
                a.setImageUrl(p.getString("image_url"));
            }
            if (p.has("name") && !p.isNull("name")) {
                a.setName(p.getString("name"));
            }
            if (p.has("popularity") && !p.isNull("popularity")) {
                a.setPopularity(p.getInt("popularity"));
            }
            if (p.has("uri") && !p.isNull("uri")) {
                a.setUri(p.getString("uri"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Maps each element to an album object in array order. Like the artist helper, it lets a
     * non-object element throw to the search result parser.
     */
    private ArrayList<SpotifyAlbum> getAlbumsFromJsonArray(JSONArray albums) throws JSONException {
        ArrayList<SpotifyAlbum> data = new ArrayList<SpotifyAlbum>();
        for (int k = 0; k < albums.length(); k++) {
            SpotifyAlbum a = getAlbumsFromJsonObject(albums.getJSONObject(k));
            data.add(a);
        }
        return data;
    }

    /**
     * Builds an album object. Everything is text except popularity, an int. release_date is kept
     * as sent and not converted to a date type.
     */
    private SpotifyAlbum getAlbumsFromJsonObject(JSONObject p) {
        SpotifyAlbum a = new SpotifyAlbum();
        try {
            if (p.has("album_id") && !p.isNull("album_id")) {
                a.setAlbumId(p.getString("album_id"));
            }
            if (p.has("artist_id") && !p.isNull("artist_id")) {
                a.setArtistId(p.getString("artist_id"));
            }
            if (p.has("artist_name") && !p.isNull("artist_name")) {
                a.setArtistName(p.getString("artist_name"));
            }
            if (p.has("external_url") && !p.isNull("external_url")) {
                a.setExternalUrl(p.getString("external_url"));
            }
            if (p.has("image_url") && !p.isNull("image_url")) {
                a.setImageUrl(p.getString("image_url"));
            }
            if (p.has("name") && !p.isNull("name")) {
                a.setName(p.getString("name"));
            }
            if (p.has("popularity") && !p.isNull("popularity")) {
                a.setPopularity(p.getInt("popularity"));
            }
            if (p.has("release_date") && !p.isNull("release_date")) {
                a.setReleaseDate(p.getString("release_date"));
            }
            if (p.has("type") && !p.isNull("type")) {
                a.setType(p.getString("type"));
            }
            if (p.has("uri") && !p.isNull("uri")) {
                a.setUri(p.getString("uri"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Writes the raw input and then the built SmokeAlarmStatus to the debug log under the same
     * tag. The second line relies on the status object's toString. Every key except isOnline is
     * text, and isOnline is read last, so a bad value there loses nothing else.
     */
    public SmokeAlarmStatus getSmokeAlarmStatusFromJsonObject(JSONObject rest) {
        Log.d("SONO QUI","2 "+rest);
        SmokeAlarmStatus s = new SmokeAlarmStatus();
        try {

            if (rest.has("status") && !rest.isNull("status")) {
                s.setStatus(rest.getString("status"));
            }
            if (rest.has("ambient") && !rest.isNull("ambient")) {
                s.setAmbient(rest.getString("ambient"));
            }
            if (rest.has("temperature_unit") && !rest.isNull("temperature_unit")) {
                s.setTemperature_unit(rest.getString("temperature_unit"));
            }
            if (rest.has("co2_state") && !rest.isNull("co2_state")) {
                s.setCo2_state(rest.getString("co2_state"));
            }
            if (rest.has("smoke_state") && !rest.isNull("smoke_state")) {
                s.setSmoke_state(rest.getString("smoke_state"));
            }
            if (rest.has("battery_state") && !rest.isNull("battery_state")) {
                s.setBattery_state(rest.getString("battery_state"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                s.setIsOnline(rest.getBoolean("isOnline"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SONO QUI","3 "+s);
        return s;
    }

    /**
     * Builds a LockStatus from a mix of types. power_level, wifi_level, auto_lock_timeout and
     * heartbeat_interval are ints, alarm_sensitivity is a double, and beeper_enabled is stored
     * through setBeeper. isAlive is the first key read, so a mismatch there leaves the whole
     * LockStatus empty.
     */
    public LockStatus getLockStatusFromJsonObject(JSONObject rest) {
        LockStatus l = new LockStatus();
        try {
            if (rest.has("isAlive") && !rest.isNull("isAlive")) {
                l.setIsAlive(rest.getBoolean("isAlive"));
            }
            if (rest.has("isConnected") && !rest.isNull("isConnected")) {
                l.setIsConnected(rest.getBoolean("isConnected"));
            }
            if (rest.has("power_level") && !rest.isNull("power_level")) {
                l.setPower_level(rest.getInt("power_level"));
            }
            if (rest.has("state") && !rest.isNull("state")) {
                l.setState(rest.getString("state"));
            }
            if (rest.has("wifi_level") && !rest.isNull("wifi_level")) {
                l.setWifi_level(rest.getInt("wifi_level"));
            }
            if (rest.has("auto_lock") && !rest.isNull("auto_lock")) {
                l.setAuto_lock(rest.getBoolean("auto_lock"));
            }
            if (rest.has("auto_lock_timeout") && !rest.isNull("auto_lock_timeout")) {
                l.setAuto_lock_timeout(rest.getInt("auto_lock_timeout"));
            }
            if (rest.has("heartbeat_interval") && !rest.isNull("heartbeat_interval")) {
                l.setHeartbeat_interval(rest.getInt("heartbeat_interval"));
            }
            if (rest.has("muted") && !rest.isNull("muted")) {
                l.setMuted(rest.getBoolean("muted"));
            }
            if (rest.has("programming_code") && !rest.isNull("programming_code")) {
                l.setProgramming_code(rest.getString("programming_code"));
            }
            if (rest.has("wake_wifi") && !rest.isNull("wake_wifi")) {
                l.setWake_wifi(rest.getString("wake_wifi"));
            }
            // json_response and json_settings are copied as raw text. Any settings inside them are
            // not parsed here.
            if (rest.has("json_response") && !rest.isNull("json_response")) {
                l.setJson_response(rest.getString("json_response"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                l.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                l.setStatus(rest.getString("status"));
            }
            if (rest.has("alarm_mode") && !rest.isNull("alarm_mode")) {
                l.setAlarm_mode(rest.getString("alarm_mode"));
            }
            if (rest.has("alarm_sensitivity") && !rest.isNull("alarm_sensitivity")) {
                l.setAlarm_sensitivity(rest.getDouble("alarm_sensitivity"));
            }
            if (rest.has("beeper_enabled") && !rest.isNull("beeper_enabled")) {
                l.setBeeper(rest.getBoolean("beeper_enabled"));
            }
            if (rest.has("vacation_mode") && !rest.isNull("vacation_mode")) {
                l.setVacation_mode(rest.getBoolean("vacation_mode"));
            }
            if (rest.has("alarm_activated") && !rest.isNull("alarm_activated")) {
                l.setAlarm_activated(rest.getBoolean("alarm_activated"));
            }
            if (rest.has("json_settings") && !rest.isNull("json_settings")) {
                l.setJson_settings(rest.getString("json_settings"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Builds a HomeAlarmStatus. security_level and both diagnosis fields are copied as text, so
     * levels sent as numbers arrive as their text form, such as "2".
     */
    public HomeAlarmStatus getHomeAlarmStatusFromJsonObject(JSONObject rest) {
        HomeAlarmStatus h = new HomeAlarmStatus();
        try {
            if (rest.has("security_level") && !rest.isNull("security_level")) {
                h.setSecurity_level(rest.getString("security_level"));
            }
            if (rest.has("diagnosis_status") && !rest.isNull("diagnosis_status")) {
                h.setDiagnosis_status(rest.getString("diagnosis_status"));
            }
            if (rest.has("diagnosis_message") && !rest.isNull("diagnosis_message")) {
                h.setDiagnosis_message(rest.getString("diagnosis_message"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                h.setStatus(rest.getString("status"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                h.setIsOnline(rest.getBoolean("isOnline"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return h;
    }

    /**
     * Builds a ThermostatStatus. target, outdoor_temperature, humidity and ambient are doubles,
     * while low_temperature and high_temperature stay text, so setpoints come out in two forms.
     * For example, 21.5 is 21.5 as target but "21.5" as low_temperature.
     */
    public ThermostatStatus getThermostatStatusFromJsonObject(JSONObject rest) {
        ThermostatStatus t = new ThermostatStatus();
        try {
            if (rest.has("target") && !rest.isNull("target")) {
                t.setTarget(rest.getDouble("target"));
            }
            if (rest.has("outdoor_temperature") && !rest.isNull("outdoor_temperature")) {
                t.setOutdoor_temperature(rest.getDouble("outdoor_temperature"));
            }
            if (rest.has("humidity") && !rest.isNull("humidity")) {
                t.setHumidity(rest.getDouble("humidity"));
            }
            if (rest.has("ambient") && !rest.isNull("ambient")) {
                t.setAmbient(rest.getDouble("ambient"));
            }
            if (rest.has("mode") && !rest.isNull("mode")) {
                t.setMode(rest.getString("mode"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                t.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("temperature_unit") && !rest.isNull("temperature_unit")) {
                t.setTemperature_unit(rest.getString("temperature_unit"));
            }
            if (rest.has("state") && !rest.isNull("state")) {
                t.setState(rest.getString("state"));
            }
            if (rest.has("low_temperature") && !rest.isNull("low_temperature")) {
                t.setLow_temperature(rest.getString("low_temperature"));
            }
            if (rest.has("high_temperature") && !rest.isNull("high_temperature")) {
                t.setHigh_temperature(rest.getString("high_temperature"));
            }
            if (rest.has("specific_mode") && !rest.isNull("specific_mode")) {
                t.setSpecific_mode(rest.getString("specific_mode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Builds a SwitchStatus. level is a double, so a dimmer value of 40 is stored as 40.0. isOn is
     * read first, and a bad value there leaves the rest unset.
     */
    public SwitchStatus getSwitchStatusFromJsonObject(JSONObject rest) {
        SwitchStatus s = new SwitchStatus();
        try {
            if (rest.has("isOn") && !rest.isNull("isOn")) {
                s.setIsOn(rest.getBoolean("isOn"));
            }
            if (rest.has("json_settings") && !rest.isNull("json_settings")) {
                s.setJson_settings(rest.getString("json_settings"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                s.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("level") && !rest.isNull("level")) {
                s.setLevel(rest.getDouble("level"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                s.setStatus(rest.getString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Builds a PlugStatus. level and watt are doubles, and numeric text such as "12.5" is also
     * accepted. isOn is read first.
     */
    public PlugStatus getPlugStatusFromJsonObject(JSONObject rest) {
        PlugStatus o = new PlugStatus();
        try {
            if (rest.has("isOn") && !rest.isNull("isOn")) {
                o.setIsOn(rest.getBoolean("isOn"));
            }
            if (rest.has("level") && !rest.isNull("level")) {
                o.setLevel(rest.getDouble("level"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                o.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("watt") && !rest.isNull("watt")) {
                o.setWatt(rest.getDouble("watt"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                o.setStatus(rest.getString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Builds a LightStatus. brightness, x, y, hue and saturation are doubles, while kelvin is an
     * int, so 2700.9 is stored as 2700. dashboard is read first as text and can't fail on a
     * non-null value.
     */
    public LightStatus getLightStatusFromJsonObject(JSONObject rest) {
        LightStatus o = new LightStatus();
        try {
            if (rest.has("dashboard") && !rest.isNull("dashboard")) {
                o.setDashboard(rest.getString("dashboard"));
            }
            if (rest.has("isOn") && !rest.isNull("isOn")) {
                o.setIsOn(rest.getBoolean("isOn"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                o.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("watt") && !rest.isNull("watt")) {
                o.setWatt(rest.getDouble("watt"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                o.setStatus(rest.getString("status"));
            }
            if (rest.has("brightness") && !rest.isNull("brightness")) {
                o.setBrightness(rest.getDouble("brightness"));
            }
            if (rest.has("x") && !rest.isNull("x")) {
                o.setX(rest.getDouble("x"));
            }
            if (rest.has("y") && !rest.isNull("y")) {
                o.setY(rest.getDouble("y"));
            }
            if (rest.has("hue") && !rest.isNull("hue")) {
                o.setHue(rest.getDouble("hue"));
            }
            if (rest.has("saturation") && !rest.isNull("saturation")) {
                o.setSaturation(rest.getDouble("saturation"));
            }
            if (rest.has("kelvin") && !rest.isNull("kelvin")) {
                o.setKelvin(rest.getInt("kelvin"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Builds a FloodSensorStatus. temperature and humidity are doubles, but battery_level stays
     * text. isAlarm and isOnline are the booleans.
     */
    public FloodSensorStatus getFloodSensorStatusFromJsonObject(JSONObject rest) {
        FloodSensorStatus f = new FloodSensorStatus();
        try {
            if (rest.has("temperature_unit") && !rest.isNull("temperature_unit")) {
                f.setTemperature_unit(rest.getString("temperature_unit"));
            }
            if (rest.has("temperature") && !rest.isNull("temperature")) {
                f.setTemperature(rest.getDouble("temperature"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                f.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("humidity") && !rest.isNull("humidity")) {
                f.setHumidity(rest.getDouble("humidity"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                f.setStatus(rest.getString("status"));
            }
            if (rest.has("battery_level") && !rest.isNull("battery_level")) {
                f.setBattery_level(rest.getString("battery_level"));
            }
            if (rest.has("isAlarm") && !rest.isNull("isAlarm")) {
                f.setIsAlarm(rest.getBoolean("isAlarm"));
            }
            if (rest.has("state") && !rest.isNull("state")) {
                f.setState(rest.getString("state"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Builds a DoorWindowSensorStatus. isOpen, isAlarm and isArmed are booleans, while ambient is
     * text here even though other parsers read ambient as a double.
     */
    public DoorWindowSensorStatus getDoorWindowSensorStatusFromJsonObject(JSONObject rest) {
        DoorWindowSensorStatus d = new DoorWindowSensorStatus();
        try {
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                d.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("isOpen") && !rest.isNull("isOpen")) {
                d.setIsOpen(rest.getBoolean("isOpen"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                d.setStatus(rest.getString("status"));
            }
            if (rest.has("battery_level") && !rest.isNull("battery_level")) {
                d.setBattery_level(rest.getString("battery_level"));
            }
            if (rest.has("isAlarm") && !rest.isNull("isAlarm")) {
                d.setIsAlarm(rest.getBoolean("isAlarm"));
            }
            if (rest.has("isArmed") && !rest.isNull("isArmed")) {
                d.setIsArmed(rest.getBoolean("isArmed"));
            }
            if (rest.has("ambient") && !rest.isNull("ambient")) {
                d.setAmbient(rest.getString("ambient"));
            }
            if (rest.has("temperature_unit") && !rest.isNull("temperature_unit")) {
                d.setTemperature_unit(rest.getString("temperature_unit"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Builds a BlindStatus. level goes through getInt, so a position of 55.5 is stored as 55.
     */
    public BlindStatus getBlindStatusFromJsonObject(JSONObject rest) {
        BlindStatus b = new BlindStatus();
        try {
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                b.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                b.setStatus(rest.getString("status"));
            }
            if (rest.has("level") && !rest.isNull("level")) {
                b.setLevel(rest.getInt("level"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Builds a TrackerStatus. battery is an int, and speed, longitude and latitude are doubles,
     * unlike the Home coordinates, which are kept as text. Contact lists and last_seen stay text.
     */
    public TrackerStatus getTrackerStatusFromJsonObject(JSONObject rest) {
        TrackerStatus t = new TrackerStatus();
        try {
            if (rest.has("mode") && !rest.isNull("mode")) {
                t.setMode(rest.getString("mode"));
            }
            if (rest.has("notification") && !rest.isNull("notification")) {
                t.setNotification(rest.getString("notification"));
            }
            if (rest.has("sos_phone") && !rest.isNull("sos_phone")) {
                t.setSos_phone(rest.getString("sos_phone"));
            }
            if (rest.has("sms_contacts") && !rest.isNull("sms_contacts")) {
                t.setSms_contacts(rest.getString("sms_contacts"));
            }
            if (rest.has("mail_contacts") && !rest.isNull("mail_contacts")) {
                t.setMail_contacts(rest.getString("mail_contacts"));
            }
            if (rest.has("last_seen") && !rest.isNull("last_seen")) {
                t.setLast_seen(rest.getString("last_seen"));
            }
            if (rest.has("battery") && !rest.isNull("battery")) {
                t.setBattery(rest.getInt("battery"));
            }
            if (rest.has("speed") && !rest.isNull("speed")) {
                t.setSpeed(rest.getDouble("speed"));
            }
            if (rest.has("longitude") && !rest.isNull("longitude")) {
                t.setLongitude(rest.getDouble("longitude"));
            }
            if (rest.has("latitude") && !rest.isNull("latitude")) {
                t.setLatitude(rest.getDouble("latitude"));
            }
            if (rest.has("valid_signal") && !rest.isNull("valid_signal")) {
                t.setValid_signal(rest.getBoolean("valid_signal"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                t.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                t.setStatus(rest.getString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Builds an AirMonitorStatus. Rain and wind values are kept as text, while co2, humidity,
     * noise, pressure and the temperatures are doubles. A non-numeric co2 skips the battery fields
     * and every reading after it.
     */
    public AirMonitorStatus getAirMonitorStatusFromJsonObject(JSONObject rest) {
        AirMonitorStatus a = new AirMonitorStatus();
        try {
            if (rest.has("rain") && !rest.isNull("rain")) {
                a.setRain(rest.getString("rain"));
            }
            if (rest.has("wind_strength") && !rest.isNull("wind_strength")) {
                a.setWind_strength(rest.getString("wind_strength"));
            }
            if (rest.has("gust_angle") && !rest.isNull("gust_angle")) {
                a.setGust_angle(rest.getString("gust_angle"));
            }
            if (rest.has("gust_strength") && !rest.isNull("gust_strength")) {
                a.setGust_strength(rest.getString("gust_strength"));
            }
            if (rest.has("wind_angle") && !rest.isNull("wind_angle")) {
                a.setWind_angle(rest.getString("wind_angle"));
            }
            if (rest.has("rain_1h") && !rest.isNull("rain_1h")) {
                a.setRain_1h(rest.getString("rain_1h"));
            }
            if (rest.has("rain_24h") && !rest.isNull("rain_24h")) {
                a.setRain_24h(rest.getString("rain_24h"));
            }
            if (rest.has("co2") && !rest.isNull("co2")) {
                a.setCo2(rest.getDouble("co2"));
            }
            if (rest.has("ext_battery_level") && !rest.isNull("ext_battery_level")) {
                a.setExt_battery_level(rest.getString("ext_battery_level"));
            }
            if (rest.has("battery_level") && !rest.isNull("battery_level")) {
                a.setBattery_level(rest.getString("battery_level"));
            }
            if (rest.has("humidity") && !rest.isNull("humidity")) {
                a.setHumidity(rest.getDouble("humidity"));
            }
            if (rest.has("noise") && !rest.isNull("noise")) {
                a.setNoise(rest.getDouble("noise"));
            }
            if (rest.has("pressure") && !rest.isNull("pressure")) {
                a.setPressure(rest.getDouble("pressure"));
            }
            if (rest.has("temperature") && !rest.isNull("temperature")) {
                a.setTemperature(rest.getDouble("temperature"));
            }
            if (rest.has("ext_temperature") && !rest.isNull("ext_temperature")) {
                a.setExt_temperature(rest.getDouble("ext_temperature"));
            }
            if (rest.has("ext_humidity") && !rest.isNull("ext_humidity")) {
                a.setExt_humidity(rest.getDouble("ext_humidity"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                a.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                a.setStatus(rest.getString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Builds a CameraStatus. url and token are copied as text, and json_response is kept unparsed
     * for the caller.
     */
    public CameraStatus getCameraStatusFromJsonObject(JSONObject rest) {
        CameraStatus c = new CameraStatus();
        try {
            if (rest.has("url") && !rest.isNull("url")) {
                c.setUrl(rest.getString("url"));
            }
            if (rest.has("token") && !rest.isNull("token")) {
                c.setToken(rest.getString("token"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                c.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("isOn") && !rest.isNull("isOn")) {
                c.setIsOn(rest.getBoolean("isOn"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                c.setStatus(rest.getString("status"));
            }
            if (rest.has("json_response") && !rest.isNull("json_response")) {
                c.setJson_response(rest.getString("json_response"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Builds a TemperatureSensorStatus. temperature is a double, while battery_level and
     * temperature_unit stay text.
     */
    public TemperatureSensorStatus getTemperatureSensorStatusFromJsonObject(JSONObject rest) {
        TemperatureSensorStatus t = new TemperatureSensorStatus();
        try {
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                t.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                t.setStatus(rest.getString("status"));
            }
            if (rest.has("battery_level") && !rest.isNull("battery_level")) {
                t.setBattery_level(rest.getString("battery_level"));
            }
            if (rest.has("temperature") && !rest.isNull("temperature")) {
                t.setTemperature(rest.getDouble("temperature"));
            }
            if (rest.has("temperature_unit") && !rest.isNull("temperature_unit")) {
                t.setTemperature_unit(rest.getString("temperature_unit"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Builds an AirConditionerStatus. watt, ambient and target are doubles, and fan_speed stays
     * text, so a speed of 3 arrives as "3".
     */
    public AirConditionerStatus getAirConditionerStatusFromJsonObject(JSONObject rest) {
        AirConditionerStatus a = new AirConditionerStatus();
        try {
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                a.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("isOn") && !rest.isNull("isOn")) {
                a.setIsOn(rest.getBoolean("isOn"));
            }
            if (rest.has("watt") && !rest.isNull("watt")) {
                a.setWatt(rest.getDouble("watt"));
            }
            if (rest.has("ambient") && !rest.isNull("ambient")) {
                a.setAmbient(rest.getDouble("ambient"));
            }
            if (rest.has("target") && !rest.isNull("target")) {
                a.setTarget(rest.getDouble("target"));
            }
            if (rest.has("mode") && !rest.isNull("mode")) {
                a.setMode(rest.getString("mode"));
            }
            if (rest.has("fan_speed") && !rest.isNull("fan_speed")) {
                a.setFan_speed(rest.getString("fan_speed"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                a.setStatus(rest.getString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Builds a WaterHeaterStatus. set_point and its minimum and maximum are doubles, and
     * modes_allowed is one text value that is not split into modes.
     */
    public WaterHeaterStatus getWaterHeaterStatusFromJsonObject(JSONObject rest) {
        WaterHeaterStatus e = new WaterHeaterStatus();
        try {
            if (rest.has("isOn") && !rest.isNull("isOn")) {
                e.setIsOn(rest.getBoolean("isOn"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                e.setStatus(rest.getString("status"));
            }
            if (rest.has("mode") && !rest.isNull("mode")) {
                e.setMode(rest.getString("mode"));
            }
            if (rest.has("set_point") && !rest.isNull("set_point")) {
                e.setSet_point(rest.getDouble("set_point"));
            }
            if (rest.has("min_set_point") && !rest.isNull("min_set_point")) {
                e.setMin_set_point(rest.getDouble("min_set_point"));
            }
            if (rest.has("max_set_point") && !rest.isNull("max_set_point")) {
                e.setMax_set_point(rest.getDouble("max_set_point"));
            }
            if (rest.has("rheem_type") && !rest.isNull("rheem_type")) {
                e.setRheem_type(rest.getString("rheem_type"));
            }
            if (rest.has("modes_allowed") && !rest.isNull("modes_allowed")) {
                e.setModes_allowed(rest.getString("modes_allowed"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return e;
    }

    /**
     * Builds a DoorbellStatus. json_settings is kept as text, and isConnected and isOnline are the
     * booleans, read last.
     */
    public DoorbellStatus getDoorbellStatusStatusFromJsonObject(JSONObject rest) {
        DoorbellStatus d = new DoorbellStatus();
        try {
            if (rest.has("status") && !rest.isNull("status")) {
                d.setStatus(rest.getString("status"));
            }
            if (rest.has("json_settings") && !rest.isNull("json_settings")) {
                d.setJson_settings(rest.getString("json_settings"));
            }
            if (rest.has("battery_level") && !rest.isNull("battery_level")) {
                d.setBattery_level(rest.getString("battery_level"));
            }
            if (rest.has("isConnected") && !rest.isNull("isConnected")) {
                d.setIsConnected(rest.getBoolean("isConnected"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                d.setIsOnline(rest.getBoolean("isOnline"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Builds a GarageDoorStatus. status and state are both copied as text, so telling open from
     * closed is left to the caller.
     */
    public GarageDoorStatus getGarageDoorStatusFromJsonObject(JSONObject rest) {
        GarageDoorStatus g = new GarageDoorStatus();
        try {
            if (rest.has("status") && !rest.isNull("status")) {
                g.setStatus(rest.getString("status"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                g.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("state") && !rest.isNull("state")) {
                g.setState(rest.getString("state"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return g;
    }

    /**
     * Builds a PresenceSensorStatus with the same three keys as the garage door parser: status,
     * isOnline and state.
     */
    public PresenceSensorStatus getPresenceSensorStatusFromJsonObject(JSONObject rest) {
        PresenceSensorStatus p = new PresenceSensorStatus();
        try {
            if (rest.has("status") && !rest.isNull("status")) {
                p.setStatus(rest.getString("status"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                p.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("state") && !rest.isNull("state")) {
                p.setState(rest.getString("state"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Builds a generic SensorStatus with only status, isOnline and battery_level. battery_level
     * stays text.
     */
    public SensorStatus getStatusStatusFromJsonObject(JSONObject rest) {
        SensorStatus s = new SensorStatus();
        try {
            if (rest.has("status") && !rest.isNull("status")) {
                s.setStatus(rest.getString("status"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                s.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("battery_level") && !rest.isNull("battery_level")) {
                s.setBattery_level(rest.getString("battery_level"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Builds a MotionSensorStatus. illuminance and ambient are text, and isOnline is the only
     * typed read.
     */
    public MotionSensorStatus getMotionSensorStatusFromJsonObject(JSONObject rest) {
        MotionSensorStatus m = new MotionSensorStatus();
        try {
            if (rest.has("status") && !rest.isNull("status")) {
                m.setStatus(rest.getString("status"));
            }
            if (rest.has("illuminance") && !rest.isNull("illuminance")) {
                m.setIlluminance(rest.getString("illuminance"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                m.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("state") && !rest.isNull("state")) {
                m.setState(rest.getString("state"));
            }
            if (rest.has("battery_level") && !rest.isNull("battery_level")) {
                m.setBattery_level(rest.getString("battery_level"));
            }
            if (rest.has("ambient") && !rest.isNull("ambient")) {
                m.setAmbient(rest.getString("ambient"));
            }
            if (rest.has("temperature_unit") && !rest.isNull("temperature_unit")) {
                m.setTemperature_unit(rest.getString("temperature_unit"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Maps each element to a Product in array order. It throws on the first non-object element.
     */
    public ArrayList<Product> getCouponsFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<Product> data = new ArrayList<Product>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            Product n = getCouponFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds a Product. Every price, one per currency, plus discount_percent and available are
     * copied as text, so 9.99 becomes "9.99" and arithmetic needs an explicit parse.
     */
    public Product getCouponFromJsonObject(JSONObject p) {
        Product p1 = new Product();
        try {
            if (p.has("available") && !p.isNull("available")) {
                p1.setAvailable(p.getString("available"));
            }
            if (p.has("brand") && !p.isNull("brand")) {
                p1.setBrand(p.getString("brand"));
            }
            if (p.has("description") && !p.isNull("description")) {
                p1.setDescription(p.getString("description"));
            }
            if (p.has("id") && !p.isNull("id")) {
                p1.setId(p.getString("id"));
            }
            if (p.has("discount_percent") && !p.isNull("discount_percent")) {
                p1.setDiscountPercent(p.getString("discount_percent"));
            }
            if (p.has("price_aud") && !p.isNull("price_aud")) {
                p1.setPriceAud(p.getString("price_aud"));
            }
            if (p.has("price_cad") && !p.isNull("price_cad")) {
                p1.setPriceCad(p.getString("price_cad"));
            }
            if (p.has("price_eur") && !p.isNull("price_eur")) {
                p1.setPriceEur(p.getString("price_eur"));
            }
            if (p.has("price_gbp") && !p.isNull("price_gbp")) {
                p1.setPriceGbp(p.getString("price_gbp"));
            }
            if (p.has("price_jpy") && !p.isNull("price_jpy")) {
                p1.setPriceJpy(p.getString("price_jpy"));
            }
            if (p.has("price_usd") && !p.isNull("price_usd")) {
                p1.setPriceUsd(p.getString("price_usd"));
            }
            if (p.has("promo_code") && !p.isNull("promo_code")) {
                p1.setPromoCode(p.getString("promo_code"));
            }
            if (p.has("sku") && !p.isNull("sku")) {
                p1.setSku(p.getString("sku"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p1;
    }

    /**
     * Maps each element to an Order in array order. It throws on the first non-object element.
     */
    public ArrayList<Order> getOrdersFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<Order> data = new ArrayList<Order>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            Order n = getOrderFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds an Order with every key read as text, including timestamp and price. A numeric
     * timestamp is therefore stored as its digit string.
     */
    private Order getOrderFromJsonObject(JSONObject p) {
        Order p2 = new Order();
        try {
            if (p.has("purchased") && !p.isNull("purchased")) {
                p2.setPurchased(p.getString("purchased"));
            }
            if (p.has("timestamp") && !p.isNull("timestamp")) {
                p2.setTimestamp(p.getString("timestamp"));
            }
            if (p.has("user_id") && !p.isNull("user_id")) {
                p2.setUserId(p.getString("user_id"));
            }
            if (p.has("transaction_id") && !p.isNull("transaction_id")) {
                p2.setTransactionId(p.getString("transaction_id"));
            }
            if (p.has("price") && !p.isNull("price")) {
                p2.setPrice(p.getString("price"));
            }
            if (p.has("currency") && !p.isNull("currency")) {
                p2.setCurrency(p.getString("currency"));
            }
            if (p.has("brand") && !p.isNull("brand")) {
                p2.setBrand(p.getString("brand"));
            }
            if (p.has("description") && !p.isNull("description")) {
                p2.setDescription(p.getString("description"));
            }
            if (p.has("id") && !p.isNull("id")) {
                p2.setId(p.getString("id"));
            }
            if (p.has("discount_percent") && !p.isNull("discount_percent")) {
                p2.setDiscountPercent(p.getString("discount_percent"));
            }
            if (p.has("promo_code") && !p.isNull("promo_code")) {
                p2.setPromoCode(p.getString("promo_code"));
            }
            if (p.has("sku") && !p.isNull("sku")) {
                p2.setSku(p.getString("sku"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p2;
    }

    /**
     * The only list helper that catches. A non-object element ends the loop silently and returns
     * the persons read before it, so the caller can't tell a short list from a failed parse.
     */
    public ArrayList<NetatmoPerson> getNetatmoPersonsFromJsonArray(JSONArray rest) {
        ArrayList<NetatmoPerson> data = new ArrayList<NetatmoPerson>();
        try {
            for (int k = 0; k < rest.length(); k++) {
                JSONObject p = rest.getJSONObject(k);
                NetatmoPerson n = getNetatmoPersonFromJsonObject(p);
                data.add(n);
            }
        } catch (JSONException e) {

        }
        return data;
    }

    /**
     * Builds a person object. last_seen is a long. face must be a JSON object, and it is parsed by
     * getNetatmoFaceFromJsonObject, which catches its own errors, so a bad field inside it does
     * not escape.
     */
    private NetatmoPerson getNetatmoPersonFromJsonObject(JSONObject p) {
        NetatmoPerson p1 = new NetatmoPerson();
        try {
            if (p.has("id") && !p.isNull("id")) {
                p1.setId(p.getString("id"));
            }
            if (p.has("pseudo") && !p.isNull("pseudo")) {
                p1.setPseudo(p.getString("pseudo"));
            }
            if (p.has("out_of_sight") && !p.isNull("out_of_sight")) {
                p1.setOutOfSight(p.getString("out_of_sight"));
            }
            if (p.has("last_seen") && !p.isNull("last_seen")) {
                p1.setLastSeen(p.getLong("last_seen"));
            }
            if (p.has("face") && !p.isNull("face")) {
                JSONObject face = p.getJSONObject("face");
                p1.setNetatmoFace(getNetatmoFaceFromJsonObject(face));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p1;
    }

    /**
     * Copies id, key and version as text into a face object. The camera event parser also uses it
     * for its snapshot object, so both share one shape.
     */
    private NetatmoFace getNetatmoFaceFromJsonObject(JSONObject face) {
        NetatmoFace f = new NetatmoFace();
        try {
            if (face.has("id") && !face.isNull("id")) {
                f.setId(face.getString("id"));
            }
            if (face.has("key") && !face.isNull("key")) {
                f.setKey(face.getString("key"));
            }
            if (face.has("version") && !face.isNull("version")) {
                f.setVersion(face.getString("version"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Maps each element to a camera event in array order. It throws on the first non-object
     * element.
     */
    public ArrayList<NetatmoEventCamera> getNetatmoEventCameraFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<NetatmoEventCamera> data = new ArrayList<NetatmoEventCamera>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            NetatmoEventCamera n = getNetatmoEventCameraFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds a camera event from text keys. snapshot must be a JSON object and goes through the
     * face parser, so only id, key and version are kept from it.
     */
    public NetatmoEventCamera getNetatmoEventCameraFromJsonObject(JSONObject p) {
        NetatmoEventCamera p1 = new NetatmoEventCamera();
        try {
            if (p.has("message") && !p.isNull("message")) {
                p1.setMessage(p.getString("message"));
            }
            if (p.has("time") && !p.isNull("time")) {
                p1.setTime(p.getString("time"));
            }
            if (p.has("id") && !p.isNull("id")) {
                p1.setId(p.getString("id"));
            }
            if (p.has("video_status") && !p.isNull("video_status")) {
                p1.setVideoStatus(p.getString("video_status"));
            }
            if (p.has("person_url") && !p.isNull("person_url")) {
                p1.setPersonUrl(p.getString("person_url"));
            }
            if (p.has("person_id") && !p.isNull("person_id")) {
                p1.setPersonId(p.getString("person_id"));
            }
            if (p.has("camera_id") && !p.isNull("camera_id")) {
                p1.setCameraId(p.getString("camera_id"));
            }
            if (p.has("video_id") && !p.isNull("video_id")) {
                p1.setVideoId(p.getString("video_id"));
            }
            if (p.has("type") && !p.isNull("type")) {
                p1.setType(p.getString("type"));
            }
            if (p.has("unknown") && !p.isNull("unknown")) {
                p1.setUnknown(p.getString("unknown"));
            }
            if (p.has("snapshot") && !p.isNull("snapshot")) {
                JSONObject snapshot = p.getJSONObject("snapshot");
                p1.setSnapshot(getNetatmoFaceFromJsonObject(snapshot));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p1;
    }

    /**
     * Builds a WaterValveStatus. Everything except isOnline is text, battery_level included.
     */
    public WaterValveStatus getWaterValveStatusFromJsonObject(JSONObject rest) {
        WaterValveStatus w = new WaterValveStatus();
        try {
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                w.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                w.setStatus(rest.getString("status"));
            }
            if (rest.has("state") && !rest.isNull("state")) {
                w.setState(rest.getString("state"));
            }
            if (rest.has("battery_level") && !rest.isNull("battery_level")) {
                w.setBattery_level(rest.getString("battery_level"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return w;
    }

    /**
     * Builds a RadiatorValveStatus. ambient and target are doubles, read after the text status, so
     * 19 is stored as 19.0.
     */
    public RadiatorValveStatus getRadiatorValveStatusFromJsonObject(JSONObject rest) {
        RadiatorValveStatus r = new RadiatorValveStatus();
        try {
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                r.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                r.setStatus(rest.getString("status"));
            }
            if (rest.has("ambient") && !rest.isNull("ambient")) {
                r.setAmbient(rest.getDouble("ambient"));
            }
            if (rest.has("target") && !rest.isNull("target")) {
                r.setTarget(rest.getDouble("target"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Builds a SprinklerStatus. json_lighting, json_response, json_irrigation and json_savings are
     * all kept as raw text for the caller to parse.
     */
    public SprinklerStatus getSprinklerStatusFromJsonObject(JSONObject rest) {
        SprinklerStatus s = new SprinklerStatus();
        try {
            if (rest.has("json_lighting") && !rest.isNull("json_lighting")) {
                s.setJson_lighting(rest.getString("json_lighting"));
            }
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                s.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                s.setStatus(rest.getString("status"));
            }
            if (rest.has("json_response") && !rest.isNull("json_response")) {
                s.setJson_response(rest.getString("json_response"));
            }
            if (rest.has("json_irrigation") && !rest.isNull("json_irrigation")) {
                s.setJson_irrigation(rest.getString("json_irrigation"));
            }
            if (rest.has("json_savings") && !rest.isNull("json_savings")) {
                s.setJson_savings(rest.getString("json_savings"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Declared as List, built as an ArrayList of ConversationEntry in array order. It throws on
     * the first non-object element.
     */
    public List<ConversationEntry> getMessagesFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<ConversationEntry> data = new ArrayList<ConversationEntry>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            ConversationEntry n = getMessageFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds a ConversationEntry. timestamp is a long read with getLong, and a bad one leaves
     * query, answer, conversationId, description, title and type unset.
     */
    public ConversationEntry getMessageFromJsonObject(JSONObject p) {
        ConversationEntry m = new ConversationEntry();
        try {
            if (p.has("id") && !p.isNull("id")) {
                m.setId(p.getString("id"));
            }
            if (p.has("timestamp") && !p.isNull("timestamp")) {
                m.setTimestamp(p.getLong("timestamp"));
            }
            if (p.has("query") && !p.isNull("query")) {
                m.setQuery(p.getString("query"));
            }
            if (p.has("answer") && !p.isNull("answer")) {
                m.setAnswer(p.getString("answer"));
            }
            if (p.has("conversationId") && !p.isNull("conversationId")) {
                m.setConversationId(p.getString("conversationId"));
            }
            if (p.has("description") && !p.isNull("description")) {
                m.setDescription(p.getString("description"));
            }
            if (p.has("title") && !p.isNull("title")) {
                m.setTitle(p.getString("title"));
            }
            if (p.has("type") && !p.isNull("type")) {
                m.setType(p.getString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Builds an EnergyMeterStatus. watt and total_day are doubles, and numeric text such as "1.2"
     * is also accepted.
     */
    public EnergyMeterStatus getEnergyMeterStatusFromJsonObject(JSONObject rest) {
        EnergyMeterStatus e = new EnergyMeterStatus();
        try {
            if (rest.has("isOnline") && !rest.isNull("isOnline")) {
                e.setIsOnline(rest.getBoolean("isOnline"));
            }
            if (rest.has("status") && !rest.isNull("status")) {
                e.setStatus(rest.getString("status"));
            }
            if (rest.has("watt") && !rest.isNull("watt")) {
                e.setWatt(rest.getDouble("watt"));
            }
            if (rest.has("total_day") && !rest.isNull("total_day")) {
                e.setTotal_day(rest.getDouble("total_day"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return e;
    }

    /**
     * Maps each element to a HistoryDataDoorbell in array order. It throws on the first non-object
     * element.
     */
    public ArrayList<HistoryDataDoorbell> getHistoryDataDoorbellFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<HistoryDataDoorbell> data = new ArrayList<HistoryDataDoorbell>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            HistoryDataDoorbell n = getHistoryDataDoorbellFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds a HistoryDataDoorbell. events stays text, and answered and favorite are booleans.
     * recording must be a JSON object, and only its status is copied into a new RecordingDoorbell.
     */
    private HistoryDataDoorbell getHistoryDataDoorbellFromJsonObject(JSONObject p) {
        HistoryDataDoorbell h = new HistoryDataDoorbell();
        try {
            if (p.has("id") && !p.isNull("id")) {
                h.setId(p.getString("id"));
            }
            if (p.has("created_at") && !p.isNull("created_at")) {
                h.setCreatedAt(p.getString("created_at"));
            }
            if (p.has("answered") && !p.isNull("answered")) {
                h.setAnswered(p.getBoolean("answered"));
            }
            if (p.has("events") && !p.isNull("events")) {
                h.setEvents(p.getString("events"));
            }
            if (p.has("kind") && !p.isNull("kind")) {
                h.setKind(p.getString("kind"));
            }
            if (p.has("favorite") && !p.isNull("favorite")) {
                h.setFavorite(p.getBoolean("favorite"));
            }
            if (p.has("snapshot_url") && !p.isNull("snapshot_url")) {
                h.setSnapshotUrl(p.getString("snapshot_url"));
            }
            if (p.has("recording") && !p.isNull("recording")) {
                JSONObject recording = p.getJSONObject("recording");
                RecordingDoorbell r = new RecordingDoorbell();
                if (recording.has("status") && !recording.isNull("status")) {
                    r.setStatus(recording.getString("status"));
                }
                h.setRecording(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return h;
    }

    /**
     * Maps each element to a ChimeDoorbell in array order. It throws on the first non-object
     * element.
     */
    public ArrayList<ChimeDoorbell> getChimesDoorbellFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<ChimeDoorbell> data = new ArrayList<ChimeDoorbell>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            ChimeDoorbell n = getChimeDataDoorbellFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds a ChimeDoorbell. The key volume is stored through setAlertLevel as an int, so 5.5
     * gives 5. isOnline goes through setOnline, and call_alert and motion_alert are booleans.
     */
    private ChimeDoorbell getChimeDataDoorbellFromJsonObject(JSONObject p) {
        ChimeDoorbell c = new ChimeDoorbell();
        try {
            if (p.has("id") && !p.isNull("id")) {
                c.setId(p.getString("id"));
            }
            if (p.has("volume") && !p.isNull("volume")) {
                c.setAlertLevel(p.getInt("volume"));
            }
            if (p.has("isOnline") && !p.isNull("isOnline")) {
                c.setOnline(p.getBoolean("isOnline"));
            }
            if (p.has("call_alert") && !p.isNull("call_alert")) {
                c.setCallAlert(p.getBoolean("call_alert"));
            }
            if (p.has("name") && !p.isNull("name")) {
                c.setName(p.getString("name"));
            }
            if (p.has("device_id") && !p.isNull("device_id")) {
                c.setDeviceId(p.getString("device_id"));
            }
            if (p.has("motion_alert") && !p.isNull("motion_alert")) {
                c.setMotionAlert(p.getBoolean("motion_alert"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Builds a DoorbellHealth. id and both signal strengths are ints, while battery percentage,
     * voltage and the category fields stay text. A non-numeric id leaves the whole object empty
     * because it is read first.
     */
    public DoorbellHealth getDoorbellHealthFromJsonObject(JSONObject rest) {
        DoorbellHealth h = new DoorbellHealth();
        try {
            if (rest.has("id") && !rest.isNull("id")) {
                h.setId(rest.getInt("id"));
            }
            if (rest.has("wifi_name") && !rest.isNull("wifi_name")) {
                h.setWifiName(rest.getString("wifi_name"));
            }
            if (rest.has("battery_percentage") && !rest.isNull("battery_percentage")) {
                h.setBatteryPercentage(rest.getString("battery_percentage"));
            }
            if (rest.has("battery_percentage_category") && !rest.isNull("battery_percentage_category")) {
                h.setBatteryPercentageCategory(rest.getString("battery_percentage_category"));
            }
            if (rest.has("battery_voltage") && !rest.isNull("battery_voltage")) {
                h.setBatteryVoltage(rest.getString("battery_voltage"));
            }
            if (rest.has("battery_voltage_category") && !rest.isNull("battery_voltage_category")) {
                h.setBatteryVoltageCategory(rest.getString("battery_voltage_category"));
            }
            if (rest.has("latest_signal_strength") && !rest.isNull("latest_signal_strength")) {
                h.setLatestSignalStrength(rest.getInt("latest_signal_strength"));
            }
            if (rest.has("latest_signal_category") && !rest.isNull("latest_signal_category")) {
                h.setLatestSignalCategory(rest.getString("latest_signal_category"));
            }
            if (rest.has("average_signal_strength") && !rest.isNull("average_signal_strength")) {
                h.setAverageSignalStrength(rest.getInt("average_signal_strength"));
            }
            if (rest.has("average_signal_category") && !rest.isNull("average_signal_category")) {
                h.setAverageSignalCategory(rest.getString("average_signal_category"));
            }
            if (rest.has("firmware") && !rest.isNull("firmware")) {
                h.setFirmware(rest.getString("firmware"));
            }
            if (rest.has("firmware_out_of_date") && !rest.isNull("firmware_out_of_date")) {
                h.setFirmwareOutOfDate(rest.getBoolean("firmware_out_of_date"));
            }
            if (rest.has("wifi_is_ring_network") && !rest.isNull("wifi_is_ring_network")) {
                h.setWifiIsRingNetwork(rest.getBoolean("wifi_is_ring_network"));
            }
            if (rest.has("updated_at") && !rest.isNull("updated_at")) {
                h.setUpdatedAt(rest.getString("updated_at"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return h;
    }

    /**
     * Maps each element to a TrickTemplate in array order. It throws on the first non-object
     * element.
     */
    public ArrayList<TrickTemplate> getTemplatesFromJsonArray(JSONArray rest) throws JSONException {
        ArrayList<TrickTemplate> data = new ArrayList<TrickTemplate>();
        for (int k = 0; k < rest.length(); k++) {
            JSONObject p = rest.getJSONObject(k);
            TrickTemplate n = getTemplateFromJsonObject(p);
            data.add(n);
        }
        return data;
    }

    /**
     * Builds a TrickTemplate with every key read as text. The template body and
     * compatible_products are kept unparsed.
     */
    private TrickTemplate getTemplateFromJsonObject(JSONObject p) {
        TrickTemplate t = new TrickTemplate();
        try {
            if (p.has("name") && !p.isNull("name")) {
                t.setName(p.getString("name"));
            }
            if (p.has("compatible_products") && !p.isNull("compatible_products")) {
                t.setCompatibleProducts(p.getString("compatible_products"));
            }
            if (p.has("description") && !p.isNull("description")) {
                t.setDescription(p.getString("description"));
            }
            if (p.has("short_description") && !p.isNull("short_description")) {
                t.setShortDescription(p.getString("short_description"));
            }
            if (p.has("id") && !p.isNull("id")) {
                t.setId(p.getString("id"));
            }
            if (p.has("template") && !p.isNull("template")) {
                t.setTemplate(p.getString("template"));
            }
            if (p.has("type") && !p.isNull("type")) {
                t.setType(p.getString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return t;
    }
}
