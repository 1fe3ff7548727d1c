// The backend stand-in's gideonController/v1 endpoints: users, homes, members, rooms, devices, accounts, tricks, log events and the bot.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.BackendServer.Reply;
import standin.BackendServer.Req;
import standin.BackendServer.Route;
import standin.devices.HueBridge;

import static standin.BackendServer.need;
import static standin.Store.arr;
import static standin.Store.copy;
import static standin.Store.find;
import static standin.Store.list;
import static standin.Store.str;

/**
 * Each handler reads the query parameters (and the body model) and answers the JSON shape the app's
 * parser reads for that call. Ids are also looked up by their kind prefix among all the values sent,
 * because several callers send an id under another key than the one it names.
 */
final class GideonApi {

    static final String NO_USER = "No registered user was found with this email";
    static final String WRONG_CREDENTIALS = "Wrong credentials";
    static final String PROBLEM = "Some problems occurred. Have faith, take a deep breath and try again.";
    static final long DAY = 24L * 3600 * 1000;

    private final Store s;

    private GideonApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Route> t, Store store) {
        GideonApi g = new GideonApi(store);
        t.put("G user/auth", r -> Reply.text("OK", str(g.byEmail(r).getAsJsonObject("psw"), "salt")));
        t.put("G user/login", g::userLogin);
        t.put("G user/login/fb", r -> Reply.json("Login successful", store.userView(g.byEmail(r), null)));
        t.put("G user/insert", g::userInsert);
        t.put("G user/needtoupdateapp", r -> Reply.json("OK", obj("android", store.androidVersion)));
        t.put("G user/get/homedata", g::userHomeData);
        t.put("G user/update", r -> g.userSet(store.user(str(r.body(), "id")), r.body(), "id", "psw", "homes", "active", "expires"));
        t.put("G user/update/userinfo", r -> g.userSet(g.user(r), g.params(r, "app_version", "notification_id", "os", "uuid")));
        t.put("G user/lastaccess", r -> g.userSet(g.user(r), obj("last_access", r.p("timestamp"))));
        t.put("G user/update/preferences", r -> g.userSet(g.user(r), obj("preferences", r.p("preferences"))));
        t.put("G user/update/homepreferences", r -> g.memberSet(r, obj("home_preferences", r.p("preferences"))));
        t.put("G user/update/homepreferences/notification", g::userNotification);
        t.put("G user/auth/updatepsw", g::userPassword);
        t.put("G user/remove", g::userRemove);
        t.put("G user/removeuserfromhome", g::userRemoveFromHome);
        t.put("G user/updatehomeadmin", g::homeAdmin);
        t.put("G home/insert", g::homeInsert);
        t.put("G home/update", g::homeUpdate);
        t.put("G home/remove", g::homeRemove);
        t.put("G home/enabledw", g::homeDataWrapper);
        t.put("G home/addusertohome", g::homeAddUser);
        t.put("G home/update/userhomepermission", g::homePermission);
        t.put("G home/update/userhomestate", g::homeUserState);
        t.put("G home/getallwithuser", r -> g.homesOfUser(r, true));
        t.put("G home/getallwithoutuser", r -> g.homesOfUser(r, false));
        t.put("G home/getalluserfromhome", g::homeUsers);
        t.put("G home/room/insert", g::roomInsert);
        t.put("G home/room/update", g::roomUpdate);
        t.put("G home/room/remove", g::roomRemove);
        t.put("G device/insert/list", g::deviceInsertList);
        t.put("G device/remove", g::deviceRemove);
        t.put("G device/update", g::deviceUpdate);
        t.put("G device/update/brainmode", r -> g.deviceSet(store.device(r.id("dev-", "device_id")), obj("brain_mode", r.p("brain_mode"))));
        t.put("G account/add", g::accountAdd);
        t.put("G account/insert/credentials", g::accountCredentials);
        t.put("G account/remove", g::accountRemove);
        t.put("G account/update", g::accountUpdate);
        t.put("G account/update/user", g::accountUpdate);
        t.put("G account/type/getdevices", g::accountDevices);
        t.put("G home/trick/insert", g::trickInsert);
        t.put("G home/trick/update", g::trickUpdate);
        t.put("G home/trick/update/conditionaction", g::trickConditionAction);
        t.put("G home/trick/update/location", g::trickLocation);
        t.put("G home/trick/remove", g::trickRemove);
        t.put("G home/trick/get", r -> Reply.json("OK", g.trick(r)));
        t.put("G home/trick/verify", g::trickVerify);
        t.put("G trick/template/page", r -> Reply.json("OK", page(store.templates, r.p("page"), 10)));
        t.put("G trick/template/search", g::templateSearch);
        t.put("G trick/template/tags", r -> Reply.raw("OK", store.tags));
        t.put("G message/logevent/insert", g::logInsert);
        t.put("G message/logevent/last", g::logLast);
        t.put("G message/notification/addguest", g::inviteGuest);
        t.put("G message/notification/guest/getall", g::invitationsOf);
        t.put("G message/notification/guest/decline", g::inviteDecline);
        t.put("G message/email/forgotpassword", r -> g.mail(r, "password_reset_sent"));
        t.put("G message/email/registration", r -> g.mail(r, "activation_sent"));
        t.put("G bot/answer/query", g::botAnswer);
        t.put("G bot/conversation/bot/message", r -> Reply.json("OK", page(store.conversations.get(r.p("user_id")), r.p("page"), 20)));
        t.put("G bot/conversation/alexa/message", r -> Reply.json("OK", page(store.conversations.get(r.p("conversation_id")), r.p("page"), 20)));
        t.put("G bot/conversation/googlehome/message", r -> Reply.json("OK", page(store.conversations.get(r.p("conversation_id")), r.p("page"), 20)));
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** One page (1-based, newest first as kept) of a list. */
    static JsonArray page(List<JsonObject> all, String page, int size) {
        int p = page == null ? 1 : Math.max(1, Integer.parseInt(page));
        JsonArray a = new JsonArray();
        for (int i = (p - 1) * size; all != null && i < Math.min(all.size(), p * size); i++) {
            a.add(all.get(i));
        }
        return a;
    }

    private JsonObject params(Req r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (r.p(k) != null) {
                o.addProperty(k, r.p(k));
            }
        }
        return o;
    }

    private JsonObject byEmail(Req r) {
        return need(s.userByEmail(r.p("email")), 500, NO_USER);
    }

    private JsonObject user(Req r) {
        return need(s.user(r.id("user-", "user_id")), 500, NO_USER);
    }

    private JsonObject home(Req r) {
        return need(s.home(r.id("home-", "home_id", "homeid")), 400, PROBLEM);
    }

    private JsonObject trick(Req r) {
        return need(s.trick(r.id("trick-", "trick_id")), 501, "Trick removed");
    }

    private static void checkHash(JsonObject u, String hash) {
        if (hash == null || !hash.equalsIgnoreCase(str(u.getAsJsonObject("psw"), "psw"))) {
            throw new BackendServer.Fail(400, WRONG_CREDENTIALS);
        }
    }

    // ---- users ----

    private Reply userLogin(Req r) {
        JsonObject u = byEmail(r);
        checkHash(u, r.p("hash"));
        u.addProperty("uuid", r.p("uuid"));
        return Reply.json("Login successful", s.userView(u, null));
    }

    /** Sign-up: the user is stored inactive, with a week to confirm the e-mail address. */
    private Reply userInsert(Req r) {
        JsonObject b = r.body();
        String email = need(str(b, "email"), 400, PROBLEM);
        need(b.getAsJsonObject("psw"), 400, PROBLEM);
        if (s.userByEmail(email) != null) {
            return Reply.error(400, "Have we met before?! This e-mail is already registered");
        }
        JsonObject u = copy(b);
        u.remove("homes");
        u.addProperty("id", s.newId("user-"));
        u.getAsJsonObject("psw").addProperty("id", s.newId("psw-"));
        u.addProperty("active", false);
        u.addProperty("expires", String.valueOf(System.currentTimeMillis() + 7 * DAY));
        u.addProperty("removed", "false");
        u.addProperty("rated", false);
        if (!u.has("notification_enabled")) {
            u.addProperty("notification_enabled", "true");
        }
        if (!u.has("preferences")) {
            u.addProperty("preferences", "{\"value_temperature\":\"c\",\"is_subscribed\":\"true\"}");
        }
        s.users.add(u);
        return Reply.json("User created", s.userView(u, null));
    }

    private Reply userHomeData(Req r) {
        JsonObject u = user(r);
        JsonObject h = need(s.home(r.id("home-", "home_id")), 400, "This home is not available any more");
        need(s.member(h, str(u, "id")), 400, "This home is not available any more");
        return Reply.json("OK", s.userView(u, str(h, "id")));
    }

    private Reply userSet(JsonObject u, JsonObject fields, String... except) {
        Store.merge(need(u, 500, NO_USER), fields, except);
        return Reply.json("User updated", s.userView(u, null));
    }

    /** A setting the user has per home (the membership). */
    private Reply memberSet(Req r, JsonObject fields) {
        JsonObject u = user(r);
        JsonObject h = home(r);
        Store.merge(need(s.member(h, str(u, "id")), 400, PROBLEM), fields);
        return Reply.json("Preferences saved", s.userView(u, str(h, "id")));
    }

    private Reply userNotification(Req r) {
        JsonObject u = user(r);
        JsonObject m = s.member(s.home(r.id("home-", "home_id")), str(u, "id"));
        if (m != null) {
            m.addProperty("notification_enabled", r.p("value"));
        }
        return userSet(u, obj("notification_enabled", r.p("value")));
    }

    private Reply userPassword(Req r) {
        JsonObject u = user(r);
        checkHash(u, r.p("hash"));
        Store.merge(u.getAsJsonObject("psw"), obj("psw", r.p("new_hash"), "salt", r.p("new_salt")));
        return Reply.json("Password updated", s.userView(u, null));
    }

    /** Removes the user and its memberships; a home left with no member goes too. */
    private Reply userRemove(Req r) {
        JsonObject u = user(r);
        checkHash(u, r.p("hash"));
        String id = str(u, "id");
        for (JsonObject h : s.homesOf(id)) {
            Store.removeFrom(h, "members", "user_id", id);
            if (list(h, "members").isEmpty()) {
                s.homes.remove(h);
            }
        }
        s.users.remove(u);
        return Reply.text("User removed", id);
    }

    private Reply userRemoveFromHome(Req r) {
        JsonObject h = home(r);
        Store.removeFrom(h, "members", "user_id", r.p("user_id"));
        return Reply.json("User removed from " + str(h, "name"), s.homeView(h, r.p("admin_id"), true));
    }

    private Reply homeAdmin(Req r) {
        JsonObject h = home(r);
        JsonObject admin = need(s.user(r.p("admin_id")), 500, NO_USER);
        checkHash(admin, r.p("hash"));
        need(s.member(h, r.p("new_admin_id")), 400, PROBLEM).addProperty("role", "admin");
        s.member(h, r.p("admin_id")).addProperty("role", r.p("new_role") != null ? r.p("new_role") : "flatmate");
        h.addProperty("admin_id", r.p("new_admin_id"));
        return Reply.json("Admin updated", s.homeView(h, r.p("admin_id"), true));
    }

    // ---- homes and members ----

    private static JsonObject membership(String userId, String homeId, String role) {
        return obj("user_id", userId, "home_id", homeId, "role", role, "state", "home", "home_preferences", "{}",
                "notification_enabled", "true");
    }

    /** The home's own fields from a Home body (its lists and the viewer's preferences are kept apart). */
    private static void setHomeFields(JsonObject h, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            String k = e.getKey();
            if (e.getValue().isJsonPrimitive() && !k.equals("id") && !k.equals("home_preferences") && !k.equals("notification_enabled")) {
                h.add(k, e.getValue());
            }
        }
    }

    private Reply homeInsert(Req r) {
        JsonObject b = r.body();
        JsonObject admin = need(s.user(str(b, "admin_id")), 400, PROBLEM);
        JsonObject h = new JsonObject();
        setHomeFields(h, b);
        String id = s.newId("home-");
        h.addProperty("id", id);
        if (!h.has("data_wrapper")) {
            h.addProperty("data_wrapper", "false");
        }
        arr(h, "members").add(membership(str(admin, "id"), id, "admin"));
        arr(h, "rooms");
        for (JsonObject room : b.has("rooms") ? list(b, "rooms") : new ArrayList<JsonObject>()) {
            Store.merge(room, obj("id", s.newId("room-"), "home_id", id));
            arr(room, "devices");
            arr(h, "rooms").add(room);
        }
        arr(h, "accounts");
        arr(h, "tricks");
        s.homes.add(h);
        return Reply.json("Home created", s.homeView(h, str(admin, "id"), true));
    }

    private Reply homeUpdate(Req r) {
        JsonObject h = need(s.home(str(r.body(), "id")), 400, PROBLEM);
        String admin = str(h, "admin_id");
        setHomeFields(h, r.body());
        h.addProperty("admin_id", admin);
        return Reply.json("Your home has been updated", s.homeView(h, r.p("user_id"), true));
    }

    private Reply homeRemove(Req r) {
        JsonObject h = home(r);
        JsonObject u = user(r);
        checkHash(u, r.p("hash"));
        if (!"admin".equals(str(s.member(h, str(u, "id")), "role"))) {
            return Reply.error(400, "Only the Admin can remove the home.");
        }
        s.homes.remove(h);
        return Reply.json("Home removed", s.userView(u, null));
    }

    /** Consumption tracking on, or off when a "false" is sent (the caller sends its flag under user_id). */
    private Reply homeDataWrapper(Req r) {
        JsonObject h = home(r);
        h.addProperty("data_wrapper", "false".equals(r.oneOf("true", "false")) ? "false" : "true");
        return Reply.json("Your home has been updated", s.homeView(h, str(h, "admin_id"), true));
    }

    /** Joins a user to a home and closes the invitation; the user may come as id or e-mail, under any key but admin_id. */
    private Reply homeAddUser(Req r) {
        JsonObject h = home(r);
        JsonObject u = s.userByKey(r.p("user_id"));
        for (Map.Entry<String, String> e : r.q.entrySet()) {
            if (u == null && !e.getKey().equals("admin_id")) {
                u = s.userByKey(e.getValue());
            }
        }
        need(u, 500, NO_USER);
        String role = r.oneOf("admin", "flatmate", "guest", "Family member");
        for (String sent : r.q.values()) {
            // kept as the app spelled it ("Flatmate"), as the role change keeps it
            role = sent.equalsIgnoreCase(role) ? sent : role;
        }
        if (s.member(h, str(u, "id")) == null) {
            arr(h, "members").add(membership(str(u, "id"), str(h, "id"), role != null ? role : "guest"));
        }
        for (JsonObject inv : s.invitations) {
            if (str(h, "id").equals(str(inv, "home_id")) && str(u, "email").equalsIgnoreCase(str(inv, "user_email"))) {
                inv.addProperty("state", "accepted");
            }
        }
        return Reply.json(str(u, "firstName") + " accepted your invite", s.userView(u, str(h, "id")));
    }

    private Reply homePermission(Req r) {
        JsonObject h = home(r);
        need(s.member(h, r.p("user_id")), 400, PROBLEM).addProperty("role", r.p("role"));
        return Reply.json("Role updated", s.homeView(h, r.p("admin_id"), true));
    }

    /** Home or away, in one home or (when no home id is sent) in all the user's homes. */
    private Reply homeUserState(Req r) {
        JsonObject u = user(r);
        String state = need(r.oneOf("home", "away"), 400, PROBLEM);
        JsonObject h = s.home(r.id("home-", "home_id"));
        for (JsonObject each : h != null ? Collections.singletonList(h) : s.homesOf(str(u, "id"))) {
            Store.merge(need(s.member(each, str(u, "id")), 400, PROBLEM), obj("state", state));
        }
        return Reply.json("State updated", s.userView(u, h == null ? null : str(h, "id")));
    }

    private Reply homesOfUser(Req r, boolean withUsers) {
        JsonObject u = user(r);
        JsonArray a = new JsonArray();
        for (JsonObject h : s.homesOf(str(u, "id"))) {
            a.add(s.homeView(h, str(u, "id"), withUsers));
        }
        return Reply.json("OK", a);
    }

    private Reply homeUsers(Req r) {
        JsonArray a = s.homeView(home(r), null, true).getAsJsonArray("users");
        return Reply.json("OK", a);
    }

    // ---- rooms ----

    private JsonObject roomView(JsonObject room) {
        JsonObject v = copy(room);
        JsonArray ds = new JsonArray();
        for (JsonObject d : list(room, "devices")) {
            ds.add(s.deviceView(d));
        }
        v.add("devices", ds);
        return v;
    }

    private Reply roomInsert(Req r) {
        JsonObject b = r.body();
        JsonObject h = s.home(str(b, "home_id")) != null ? s.home(str(b, "home_id")) : home(r);
        JsonObject room = obj("id", s.newId("room-"), "name", str(b, "name"), "type", str(b, "type"), "home_id", str(h, "id"));
        room.add("devices", new JsonArray());
        arr(h, "rooms").add(room);
        return Reply.json("A new room has been created", roomView(room));
    }

    private Reply roomUpdate(Req r) {
        JsonObject room = need(s.room(str(r.body(), "id")), 400, PROBLEM);
        Store.merge(room, r.body(), "id", "home_id", "devices");
        return Reply.json("A room has been updated", roomView(room));
    }

    /** Removes the room together with its devices. */
    private Reply roomRemove(Req r) {
        JsonObject room = need(s.room(r.id("room-", "room_id")), 400, PROBLEM);
        JsonObject u = user(r);
        Store.removeFrom(s.homeOf(room), "rooms", "id", str(room, "id"));
        return Reply.json("A room has been removed", s.userView(u, str(room, "home_id")));
    }

    // ---- devices ----

    /** Installs each device of the bundle in its room (or the home's first room); one result per device. */
    private Reply deviceInsertList(Req r) {
        JsonArray results = new JsonArray();
        JsonObject h = s.home(r.id("home-", "homeid", "home_id"));
        for (JsonObject d : list(r.body(), "deviceList")) {
            JsonObject home = h != null ? h : s.home(str(d, "home_id"));
            JsonObject other = installed(str(d, "brand"), str(d, "proprietary_id"));
            if (home == null || list(home, "rooms").isEmpty()) {
                results.add(DeviceApi.result(400, PROBLEM, d));
            } else if (other != null && !str(home, "id").equals(str(other, "home_id"))) {
                results.add(DeviceApi.result(400, "Device already installed in another account", d));
            } else {
                JsonObject room = s.room(str(d, "room_id"));
                if (room == null || !str(home, "id").equals(str(room, "home_id"))) {
                    room = list(home, "rooms").get(0);
                }
                JsonObject dev = copy(d);
                Store.merge(dev, obj("id", s.newId("dev-"), "home_id", str(home, "id"), "room_id", str(room, "id")));
                dev.add("status", DeviceApi.defaultStatus(str(d, "type")));
                if (str(dev, "settings") == null && s.typeSettings.containsKey(str(d, "type"))) {
                    // a device that brings no settings gets those of its type
                    dev.addProperty("settings", s.typeSettings.get(str(d, "type")));
                }
                arr(room, "devices").add(dev);
                results.add(DeviceApi.result(200, "Device installed", s.deviceView(dev)));
            }
        }
        return Reply.json("Devices installed", results);
    }

    private JsonObject installed(String brand, String proprietaryId) {
        for (JsonObject h : s.homes) {
            for (JsonObject d : s.devices(h)) {
                if (proprietaryId != null && proprietaryId.equals(str(d, "proprietary_id")) && brand != null && brand.equalsIgnoreCase(str(d, "brand"))) {
                    return d;
                }
            }
        }
        return null;
    }

    private Reply deviceRemove(Req r) {
        JsonObject d = need(s.device(r.id("dev-", "device_id")), 400, DeviceApi.NO_DEVICE);
        JsonObject u = user(r);
        Store.removeFrom(s.room(str(d, "room_id")), "devices", "id", str(d, "id"));
        return Reply.json("Device removed", s.userView(u, str(d, "home_id")));
    }

    private Reply deviceSet(JsonObject d, JsonObject fields) {
        Store.merge(need(d, 400, DeviceApi.NO_DEVICE), fields, "id", "home_id", "status", "data", "clips");
        return Reply.json("Device updated", s.deviceView(d));
    }

    /** Saves the device's fields; a new room_id moves it to that room of the same home. */
    private Reply deviceUpdate(Req r) {
        JsonObject d = need(s.device(str(r.body(), "id")), 400, DeviceApi.NO_DEVICE);
        String oldRoom = str(d, "room_id");
        JsonObject newRoom = s.room(str(r.body(), "room_id"));
        if (newRoom != null && !str(newRoom, "id").equals(oldRoom) && str(d, "home_id").equals(str(newRoom, "home_id"))) {
            Store.removeFrom(s.room(oldRoom), "devices", "id", str(d, "id"));
            arr(newRoom, "devices").add(d);
        } else {
            r.body().addProperty("room_id", oldRoom);
        }
        // The app sends the whole device: a trick or the notifications it cleared (set to null)
        // arrive left out.
        for (String k : new String[]{"first_action", "second_action", "third_action", "notification"}) {
            if (!r.body().has(k)) {
                d.remove(k);
            }
        }
        return deviceSet(d, r.body());
    }

    // ---- linked accounts ----

    private Reply accountAdd(Req r) {
        JsonObject b = r.body();
        JsonObject h = s.home(str(b, "home_id"));
        List<JsonObject> hs = s.homesOf(r.p("user_id"));
        h = need(h != null ? h : hs.isEmpty() ? null : hs.get(0), 400, PROBLEM);
        JsonObject a = copy(b);
        Store.merge(a, obj("id", s.newId("acc-"), "home_id", str(h, "id")));
        arr(h, "accounts").add(a);
        return Reply.json(str(a, "brand") + " account has been added", a);
    }

    /** Links a brand account by e-mail and password: one account per brand and home. */
    private Reply accountCredentials(Req r) {
        JsonObject h = home(r);
        String brand = need(r.p("brand"), 400, PROBLEM);
        JsonObject a = find(list(h, "accounts"), "brand", brand);
        if (a == null) {
            a = obj("id", s.newId("acc-"), "brand", brand, "home_id", str(h, "id"), "permission", "admin");
            arr(h, "accounts").add(a);
        }
        Store.merge(a, obj("account_username", r.p("email_proprietary_account"), "token", "standin-token-" + str(a, "id"),
                "expires", String.valueOf(System.currentTimeMillis() + 365 * DAY)));
        return Reply.json(brand + " account has been added", a);
    }

    /** Removes the account and the devices installed through it. */
    private Reply accountRemove(Req r) {
        JsonObject a = need(s.account(r.id("acc-", "account_id")), 400, PROBLEM);
        JsonObject u = user(r);
        JsonObject h = s.homeOf(a);
        Store.removeFrom(h, "accounts", "id", str(a, "id"));
        for (JsonObject room : list(h, "rooms")) {
            Store.removeFrom(room, "devices", "account_id", str(a, "id"));
        }
        return Reply.json(str(a, "brand") + " account has been removed", s.userView(u, str(h, "id")));
    }

    private Reply accountUpdate(Req r) {
        JsonObject a = need(s.account(str(r.body(), "id")), 400, PROBLEM);
        Store.merge(a, r.body(), "id", "home_id");
        return Reply.json(str(a, "brand") + " account has been updated", a);
    }

    /** The devices of one type the account offers: one, named after the brand and type. */
    private Reply accountDevices(Req r) {
        JsonObject a = need(s.account(r.id("acc-", "account_id")), 400, "No device found on your account");
        String type = need(r.p("type"), 400, "No device found on your account");
        String brand = str(a, "brand");
        String compact = type.replace(" ", "");
        JsonArray list = new JsonArray();
        JsonObject d = obj("name", brand + " " + type, "type", type, "brand", brand, "product", brand + compact, "account_id", str(a, "id"),
                "proprietary_id", str(a, "id") + "-" + compact.toLowerCase(), "home_id", str(a, "home_id"), "local_address", "127.0.0.1",
                // Geeny devices name their maker and product as "maker - product"
                "device_manufacturer", brand.equalsIgnoreCase("Geeny") ? brand + " - " + brand + compact : brand);
        if (brand.equalsIgnoreCase("Philips")) {
            // a Hue light is driven through its bridge: the bridge's address, the bridge user and the light's number there
            Store.merge(d, obj("ip", "127.0.0.1:" + HueBridge.DEFAULT_PORT, "url", HueBridge.DEFAULT_USER, "local_address", "3"));
        }
        list.add(d);
        return Reply.json("OK", list);
    }

    // ---- tricks ----

    /**
     * Gives the trick, its conditions and actions their ids, and keeps each sub-condition and
     * sub-action as JSON text (the form the app's parser reads) carrying the ids it belongs to.
     */
    private JsonObject normalize(JsonObject t, String trickId, String homeId) {
        Store.merge(t, obj("id", trickId, "home_id", homeId));
        if (!t.has("enabled")) {
            t.addProperty("enabled", true);
        }
        String[][] parts = {{"conditions", "cond-", "trick_condition_id", "device_condition", "location_condition", "other_condition", "time_condition"},
                {"actions", "act-", "trick_action_id", "other_action", "time_action", "user_action"}};
        for (String[] p : parts) {
            for (JsonObject c : list(t, p[0])) {
                if (str(c, "id") == null) {
                    c.addProperty("id", s.newId(p[1]));
                }
                Store.merge(c, obj("trick_id", trickId, "home_id", homeId));
                for (int i = 3; i < p.length; i++) {
                    JsonElement e = c.get(p[i]);
                    JsonObject sub = e == null || e.isJsonNull() ? null : e.isJsonObject() ? e.getAsJsonObject() : DeviceApi.parseObject(e.getAsString());
                    if (sub != null) {
                        if (str(sub, "id") == null) {
                            sub.addProperty("id", s.newId("sub-"));
                        }
                        Store.merge(sub, obj(p[2], str(c, "id"), "trick_id", trickId, "home_id", homeId));
                        c.addProperty(p[i], sub.toString());
                    }
                }
            }
        }
        return t;
    }

    private Reply trickInsert(Req r) {
        JsonObject h = s.home(str(r.body(), "home_id")) != null ? s.home(str(r.body(), "home_id")) : home(r);
        JsonObject t = normalize(copy(r.body()), s.newId("trick-"), str(h, "id"));
        if (!t.has("applied")) {
            t.addProperty("applied", false);
        }
        arr(h, "tricks").add(t);
        return Reply.json("A new Trick has been created", t);
    }

    private Reply trickUpdate(Req r) {
        JsonObject old = need(s.trick(str(r.body(), "id")), 501, "Trick removed");
        JsonObject t = normalize(copy(r.body()), str(old, "id"), str(old, "home_id"));
        JsonArray tricks = new JsonArray();
        for (JsonObject each : list(s.homeOf(old), "tricks")) {
            tricks.add(each == old ? t : each);
        }
        s.homeOf(old).add("tricks", tricks);
        return Reply.json("Trick updated", t);
    }

    /** Applies a TrickUpdateRequest: removals, replacements by id, additions, action order and rule. */
    private Reply trickConditionAction(Req r) {
        JsonObject b = r.body();
        JsonObject t = need(s.trick(str(b, "trick_id")), 501, "Trick removed");
        edit(t, "conditions", b, "trick_condition_id_to_remove", "trick_condition_to_update", "new_trick_condition");
        edit(t, "actions", b, "trick_action_id_to_remove", "trick_action_to_update", "new_trick_action");
        for (String k : new String[]{"action_order", "rule"}) {
            if (str(b, k) != null) {
                t.addProperty(k, str(b, k));
            }
        }
        return Reply.json("Trick updated", normalize(t, str(t, "id"), str(t, "home_id")));
    }

    private static void edit(JsonObject t, String key, JsonObject b, String removeKey, String updateKey, String addKey) {
        Set<String> remove = new HashSet<String>();
        for (JsonElement e : arr(b, removeKey)) {
            remove.add(e.getAsString());
        }
        JsonArray out = new JsonArray();
        for (JsonObject old : list(t, key)) {
            JsonObject upd = find(list(b, updateKey), "id", str(old, "id"));
            if (!remove.contains(str(old, "id"))) {
                out.add(upd != null ? upd : old);
            }
        }
        for (JsonObject added : list(b, addKey)) {
            added.remove("id");
            out.add(added);
        }
        t.add(key, out);
    }

    /** A geofence crossing: the location condition keeps whether the user is inside it. */
    private Reply trickLocation(Req r) {
        String condId = need(r.p("location_condition_id"), 501, "Trick removed");
        for (JsonObject h : s.homes) {
            for (JsonObject t : list(h, "tricks")) {
                for (JsonObject c : list(t, "conditions")) {
                    JsonObject l = DeviceApi.parseObject(str(c, "location_condition"));
                    if (l != null && (condId.equals(str(c, "id")) || condId.equals(str(l, "id")))) {
                        // user_ids maps each user of the condition to whether it holds for them.
                        JsonObject ids = DeviceApi.parseObject(str(l, "user_ids"));
                        if (ids != null) {
                            ids.addProperty(r.p("user_id"), Boolean.valueOf(r.p("value")));
                            l.addProperty("user_ids", ids.toString());
                        }
                        c.addProperty("location_condition", l.toString());
                        return Reply.json("Trick updated", t);
                    }
                }
            }
        }
        return Reply.error(501, "Trick removed");
    }

    private Reply trickRemove(Req r) {
        JsonObject t = trick(r);
        JsonObject u = user(r);
        Store.removeFrom(s.homeOf(t), "tricks", "id", str(t, "id"));
        return Reply.json(" Trick has been removed", s.userView(u, str(t, "home_id")));
    }

    /** Runs the trick's actions on the devices; one result per action, carrying the action's id. */
    private Reply trickVerify(Req r) {
        JsonObject t = trick(r);
        JsonObject h = s.homeOf(t);
        JsonArray results = new JsonArray();
        for (JsonObject a : list(t, "actions")) {
            boolean ok = DeviceApi.runAction(s, h, a);
            results.add(DeviceApi.result(ok ? 200 : 400, ok ? "OK" : DeviceApi.NO_DEVICE, new JsonPrimitive(str(a, "id"))));
        }
        t.addProperty("applied", true);
        JsonObject ev = obj("id", s.newId("ev-"), "home_id", str(h, "id"), "user_id", r.p("user_id"), "type", "trick",
                "rule_id", str(t, "id"), "rule_name", str(t, "name"), "message", str(t, "name") + " applied");
        ev.addProperty("timestamp", System.currentTimeMillis());
        s.events.add(0, ev);
        return Reply.json("Trick applied", results);
    }

    private Reply templateSearch(Req r) {
        String q = r.p("query") == null ? "" : r.p("query").toLowerCase();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject t : s.templates) {
            if (t.toString().toLowerCase().contains(q)) {
                found.add(t);
            }
        }
        return Reply.json("OK", page(found, "1", found.size()));
    }

    // ---- log events, invitations, e-mails ----

    private Reply logInsert(Req r) {
        JsonObject ev = copy(r.body());
        ev.addProperty("id", s.newId("ev-"));
        if (!ev.has("timestamp")) {
            ev.addProperty("timestamp", System.currentTimeMillis());
        }
        s.events.add(0, ev);
        return Reply.json("OK", ev);
    }

    /** The last 100 events of a home; the timeline sends a user id instead, giving all that user's homes. */
    private Reply logLast(Req r) {
        Set<String> homeIds = new HashSet<String>();
        String homeId = r.id("home-", "home_id");
        String userId = r.id("user-", "home_id", "user_id");
        if (homeId != null) {
            homeIds.add(homeId);
        }
        for (JsonObject h : homeId == null ? s.homesOf(userId) : new ArrayList<JsonObject>()) {
            homeIds.add(str(h, "id"));
        }
        JsonArray a = new JsonArray();
        for (JsonObject ev : s.events) {
            if (a.size() < 100 && (homeIds.contains(str(ev, "home_id")) || (userId != null && userId.equals(str(ev, "user_id"))))) {
                a.add(ev);
            }
        }
        return Reply.json("OK", a);
    }

    private Reply inviteGuest(Req r) {
        JsonObject h = home(r);
        JsonObject admin = need(s.user(r.p("admin_id")), 500, NO_USER);
        String email = need(r.p("user_email"), 400, PROBLEM);
        JsonObject invited = s.userByEmail(email);
        if (invited != null && s.member(h, str(invited, "id")) != null) {
            return Reply.error(400, "This invite has been already accepted");
        }
        for (JsonObject inv : s.invitations) {
            if (str(h, "id").equals(str(inv, "home_id")) && email.equalsIgnoreCase(str(inv, "user_email")) && "pending".equals(str(inv, "state"))) {
                return Reply.error(400, "This invite has been already sent");
            }
        }
        JsonObject inv = obj("id", s.newId("inv-"), "admin_email", str(admin, "email"), "admin_id", str(admin, "id"),
                "admin_img", str(admin, "imageUrl"), "admin_name", str(admin, "firstName"), "home_id", str(h, "id"),
                "home_name", str(h, "name"), "role", r.p("role"), "permission", r.p("role"), "state", "pending", "user_email", email);
        if (invited != null) {
            Store.merge(inv, obj("user_id", str(invited, "id"), "user_name", str(invited, "firstName"), "user_img", str(invited, "imageUrl")));
        }
        s.invitations.add(inv);
        return Reply.json("The invite has been successfully sent to " + email, inv);
    }

    /** The invitations sent to the user (by e-mail) or by the user; the key may be an id or an e-mail. */
    private Reply invitationsOf(Req r) {
        String key = r.p("user_email") != null ? r.p("user_email") : r.p("user_id");
        JsonObject u = s.userByKey(key);
        String email = u != null ? str(u, "email") : key;
        String id = u != null ? str(u, "id") : null;
        JsonArray a = new JsonArray();
        for (JsonObject inv : s.invitations) {
            if ((email != null && email.equalsIgnoreCase(str(inv, "user_email"))) || (id != null && id.equals(str(inv, "admin_id")))) {
                a.add(inv);
            }
        }
        return Reply.json("OK", a);
    }

    private Reply inviteDecline(Req r) {
        JsonObject inv = find(s.invitations, "id", r.p("notification_id"));
        if (inv != null) {
            inv.addProperty("state", "declined");
        }
        return Reply.json("Invitation declined", inv != null ? inv : new JsonObject());
    }

    /** Forgot-password and activation e-mails: recorded on the user, nothing is sent. */
    private Reply mail(Req r, String field) {
        byEmail(r).addProperty(field, now());
        return Reply.text("An e-mail has been sent to " + r.p("email"), "ok");
    }

    // ---- bot ----

    /**
     * "turn on/off &lt;device name&gt;" switches that device, "status" lists what is on, anything else is
     * echoed with a hint. The exchange is kept in the user's conversation.
     */
    private Reply botAnswer(Req r) {
        JsonObject u = user(r);
        String phrase = r.p("phrase") == null ? "" : r.p("phrase").trim();
        String lower = phrase.toLowerCase();
        JsonObject h = s.home(r.id("home-", "home_id"));
        List<JsonObject> hs = s.homesOf(str(u, "id"));
        h = h != null ? h : hs.isEmpty() ? null : hs.get(0);
        String answer = null;
        List<String> on = new ArrayList<String>();
        for (JsonObject d : h == null ? new ArrayList<JsonObject>() : s.devices(h)) {
            String name = str(d, "name");
            if (name != null && lower.contains(name.toLowerCase()) && (lower.contains(" on") || lower.contains(" off"))) {
                boolean off = lower.contains(" off");
                DeviceApi.apply(d, off ? "turnoff" : "turnon", new JsonObject());
                answer = "OK, " + name + " is now " + (off ? "off" : "on") + ".";
            }
            JsonObject st = DeviceApi.status(d);
            if (st.has("isOn") && st.get("isOn").getAsBoolean()) {
                on.add(str(d, "name"));
            }
        }
        if (answer == null && h != null && lower.contains("status")) {
            answer = on.isEmpty() ? "Everything is off in " + str(h, "name") + "." : "On in " + str(h, "name") + ": " + String.join(", ", on) + ".";
        } else if (answer == null) {
            answer = "You said \"" + phrase + "\". Try \"turn on <device name>\" or \"status\".";
        }
        String conversationId = str(u, "id");
        // A plain answer is of type "General", which the chat shows as answer and description.
        JsonObject entry = obj("id", s.newId("msg-"), "query", phrase, "answer", answer, "conversationId", conversationId,
                "type", "General", "title", "Gideon", "description", answer);
        entry.addProperty("timestamp", System.currentTimeMillis());
        if (!s.conversations.containsKey(conversationId)) {
            s.conversations.put(conversationId, new ArrayList<JsonObject>());
        }
        s.conversations.get(conversationId).add(0, entry);
        return Reply.json("OK", entry);
    }
}
