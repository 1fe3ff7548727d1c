/*
 * Handles widget click broadcasts and turns each one into a home-automation command. onReceive
 * reads the string extras type, action, value, id_device, name_device, room_id and id_home, then
 * picks a command by type and action. Most branches call CommandSender for one device by id, for a
 * whole home group, or for a room group when room_id is present. Music players and kettles are
 * instead driven over the local network by tasks run on a thread pool built for each broadcast,
 * and only while Wi-Fi is connected. For group switch and plug commands, private helpers also
 * drive one linked brand's devices directly on the home Wi-Fi when DeviceType reports they cannot
 * be reached remotely. The executor, context, container, devices and Wi-Fi fields are all set at
 * the start of onReceive, so the helpers and the public changeVolume depend on onReceive having
 * run first on the same instance.
 */
package mobile.alfred.com.ui.widget.groupdevices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.localapi.fibaro.plug.TurnOnOffTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.GetVolumeMusaicTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicGetStatusTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicNextTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPauseTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPlayTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPreviousTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.GetVolumeSonosTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosChangeVolumeTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosNextTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPauseTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPlayTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPreviousTask;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.User;
import unnamed.StartStopRecordTask;
import unnamed.TricksCommandTask;
import unnamed.SendCommandTask;
import unnamed.CommandSender;
import com.google.android.gms.analytics.HitBuilders;

public class BroadcastReceiverGroupWidget extends BroadcastReceiver {
    /**
     * App-wide Container, fetched from the application in onReceive. The helpers read the current
     * home's linked accounts and its device list from it, so it must be set before they run.
     */
    private Container container;
    private String logTag = "BroadcastReceiverGroupWidget";
    /**
     * Wi-Fi NetworkInfo captured once per broadcast. isWifiConnected reads this stored result
     * rather than querying the system again.
     */
    private NetworkInfo mWifi;
    /**
     * Pool rebuilt on every onReceive. Every local-network task runs on it, including those that
     * changeVolume starts.
     */
    private ThreadPoolExecutor executor;
    /**
     * Context of the current broadcast, kept so that findDevice and the helpers can reach the
     * application and system services.
     */
    private Context context;
    /**
     * Device list taken from the container when onReceive starts. getFibaroPlugs and
     * getFibaroSwitches filter this list, whereas findDevice reads the container's list again.
     */
    private ArrayList<SmartDevice> devices;

    /**
     * Dispatches one widget command in a fixed order: set the fields, check that a user is logged
     * in, vibrate for 150 ms, run the type/action switch, then send an analytics event. The event
     * is sent whether or not a user is logged in and whether or not any branch matched. Unknown
     * type or action strings fall through their switches and send nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        container = ((GideonApplication) context.getApplicationContext()).getContainer();
        User user = container.getUser();
        devices = container.getDevices();

        // The queue is bounded at 80 and the pool has 60 core threads. The first 60 tasks each
        // start a thread, the next 80 wait in the queue, and only after that can up to 20 more
        // threads start. A task beyond that is rejected under the executor's default abort policy.
        final LinkedBlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, sPoolWorkQueue);
        // Lets even core threads end after 10 idle seconds, so a pool built for one broadcast does
        // not keep its threads alive afterward.
        executor.allowCoreThreadTimeOut(true);

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network's state is taken here. The music player and kettle branches
        // refuse to run unless it reports connected.
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A missing extra comes back as null. type and action select the branch, value carries a
        // number or an encoded color, and room_id moves group commands to room scope.
        String type = intent.getStringExtra("type");
        String action = intent.getStringExtra("action");
        String value = intent.getStringExtra("value");
        String idDevice = intent.getStringExtra("id_device");
        String nameDevice = intent.getStringExtra("name_device");
        String roomID = intent.getStringExtra("room_id");
        String idHome = intent.getStringExtra("id_home");

        Log.d(logTag, "type " + type);
        Log.d(logTag, "action " + action);
        Log.d(logTag, "value " + value);
        Log.d(logTag, "idDevice " + idDevice);
        Log.d(logTag, "nameDevice " + nameDevice);
        Log.d(logTag, "roomID " + roomID);
        Log.d(logTag, "idHome " + idHome);

        // Only the id is set on this device before it is passed to the single-device CommandSender
        // calls. The color branch looks up the full cached device separately because it needs that
        // device's settings.
        SmartDevice dev = new SmartDevice();
        dev.setId(idDevice);

        // An empty roomUID means no room was given. Every group branch below tests for empty to
        // choose between the whole-home call and the room call.
        String roomUID = "";
        if (roomID != null) {
            roomUID = roomID;
        }

        // Same container as above, fetched again. A null user means nobody is logged in, so only a
        // toast is shown and no command is sent.
        Container container1 = ((GideonApplication) context.getApplicationContext()).getContainer();
        if (container1.getUser() == null) {
            //  User not log in
            Toast.makeText(context, R.string.not_logged_in_gideon, Toast.LENGTH_SHORT).show();

        } else {
            // Short vibration as touch feedback before the command goes out. It is skipped if the
            // service is unavailable.
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(150);
            }
            // Set only by the single-light color branch, from the cached device list.
            SmartDevice tempDevice = null;
            switch (type) {
                case "Switch":
                    switch (action) {
                        case "turnOnAllSwitch":
                            // Room scope: the group command is sent with the lowercased type, here
                            // "switch", and then the same room's switches of the linked brand are
                            // driven locally. Exceptions from the local step are swallowed, so
                            // they cannot stop the group command that was already sent.
                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.turnOnGroupInRoom(null, context, idHome, type.toLowerCase(), user.getId(),
                                        roomUID);
                                try {
                                    setFibaroSwitchesPower(roomUID, true);
                                } catch (Exception ex) {
                                }
                            } else {
                                // Whole home: the helper gets null as the room, so
                                // getFibaroSwitches keeps every matching switch regardless of
                                // room.
                                CommandSender.turnOnGroup(null, context, idHome, type.toLowerCase(), user.getId());
                                try {
                                    setFibaroSwitchesPowerAll(null, true);
                                } catch (Exception ex) {
                                }
                            }

                            break;
                        case "turnOffAllSwitch":
                            //  Send command
                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.turnOffGroupInRoom(null, context, idHome, type.toLowerCase(), user.getId(),
                                        roomUID);
                                try {
                                    setFibaroSwitchesPower(roomUID, false);
                                } catch (Exception ex) {
                                }
                            } else {
                                // Mirror of the turn-on path, with isOn false for the local step.
                                CommandSender.turnOffGroup(null, context, idHome, type.toLowerCase(), user.getId());
                                //  Fibaro switch
                                try {
                                    setFibaroSwitchesPowerAll(null, false);
                                } catch (Exception ex) {
                                }
                            }
                            break;
                    }
                    break;
                // Lock, alarm and the single-device types act on the id-only device dev rather
                // than on a group, and they ignore room_id.
                case "Lock":
                    switch (action) {
                        case "lock":
                            //  Send command
                            CommandSender.lockDevice(null, context, dev, user.getId());
                            break;
                        case "unlock":
                            //  Send command
                            CommandSender.unlockDevice(null, context, dev, user.getId());
                            break;
                    }
                    break;
                case "Home Alarm":
                    // Each alarm action maps to a fixed mode string for setDeviceMode: alarmOn to
                    // "armed", alarmOff to "disarmed", nightMode to "partial" and panicMode to
                    // "panic_on".
                    switch (action) {
                        case "alarmOn":
                            //  Send command
                            CommandSender.setDeviceMode(null, context, dev, "armed", user.getId());
                            break;
                        case "alarmOff":
                            //  Send command
                            CommandSender.setDeviceMode(null, context, dev, "disarmed", user.getId());
                            break;
                        case "nightMode":
                            //  Send command
                            CommandSender.setDeviceMode(null, context, dev, "partial", user.getId());
                            break;
                        case "panicMode":
                            //  Send command
                            CommandSender.setDeviceMode(null, context, dev, "panic_on", user.getId());
                            break;
                    }
                    break;
                case "LightSingle":
                    switch (action) {
                        case "turnOn":
                            //  Send command
                            CommandSender.turnOnDevice(null, context, dev, user.getId());
                            break;
                        case "turnOff":
                            //  Send command
                            CommandSender.turnOffDevice(null, context, dev, user.getId());
                            break;
                        case "kelvin":
                            try {
                                JSONObject json = new JSONObject();
                                // value must parse as an integer here. For example, value "2700"
                                // produces {"kelvin":2700} with a numeric field.
                                json.put("kelvin", Integer.parseInt(value));

                                //  Send command
                                CommandSender.setDeviceLightState(null, context, dev, json.toString(), user.getId());
                            } catch (JSONException e) {
                            }
                            break;
                        case "brightness":
                            //  Send command
                            CommandSender.setDeviceLevel(null, context, dev, Integer.parseInt(value), user.getId());
                            break;
                        case "color":
                            // Finds the cached device whose id equals idDevice, ignoring case. If
                            // there is none, the color command is dropped without feedback.
                            for (SmartDevice fdev : container1.getDevices()) {
                                if (fdev.getId().equalsIgnoreCase(idDevice)) {
                                    tempDevice = fdev;
                                    break;
                                }
                            }
                            if (tempDevice == null) {
                                break;
                            }
                            // The device's COLOR_MODEL setting picks which half of value is used.
                            // value is laid out as "x#y#level___hue#saturation#brightness". For
                            // example, "0.3#0.4#80___120#50#80" gives hue 120, saturation 50 and
                            // brightness 80 in this hsb branch.
                            if (((String) DevicesSettings.getValue(tempDevice, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("hsb")) {
                                //  Hue Saturation Brightness
                                String tmpValue = value.split("___")[1];
                                try {
                                    JSONObject json = new JSONObject();
                                    JSONObject oHsb = new JSONObject();
                                    // Hue, saturation and brightness are put as strings, not
                                    // numbers, into a color_hsb object inside the light state.
                                    oHsb.put("hue", tmpValue.split("#")[0]);
                                    oHsb.put("saturation", tmpValue.split("#")[1]);
                                    oHsb.put("brightness", tmpValue.split("#")[2]);
                                    json.put("color_hsb", oHsb);

                                    //  Send command
                                    CommandSender.setDeviceLightState(null, context, dev, json.toString(), user.getId());
                                } catch (JSONException e) {
                                }
                            } else if (((String) DevicesSettings.getValue(tempDevice, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("xy") ||
                                    ((String) DevicesSettings.getValue(tempDevice, DevicesSettings.COLOR_MODEL)).equalsIgnoreCase("xy_no_kelvin")) {
                                // Both "xy" and "xy_no_kelvin" take the first half; with the
                                // example above, x is "0.3" and y is "0.4". A color model that
                                // matches neither branch sends nothing.
                                String tmpValue = value.split("___")[0];
                                try {
                                    JSONObject json = new JSONObject();
                                    JSONObject oXy = new JSONObject();
                                    oXy.put("x", tmpValue.split("#")[0]);
                                    oXy.put("y", tmpValue.split("#")[1]);
                                    json.put("color_xy", oXy);

                                    //  Send command
                                    CommandSender.setDeviceLightState(null, context, dev, json.toString(), user.getId());
                                } catch (JSONException e) {
                                }

                                // The third element of the first half goes out as a separate level
                                // command after the color state, so in the example the level
                                // becomes 80.
                                CommandSender.setDeviceLevel(null, context, dev, Integer.parseInt(tmpValue.split("#")[2]), user.getId());
                            }
                            break;
                    }
                    break;
                case "PlugSingle":
                    switch (action) {
                        case "turnOn":
                            //  Send command
                            CommandSender.turnOnDevice(null, context, dev, user.getId());
                            break;
                        case "turnOff":
                            //  Send command
                            CommandSender.turnOffDevice(null, context, dev, user.getId());
                            break;
                    }
                    break;

                case "SwitchSingle":
                    switch (action) {
                        case "turnOn":
                            //  Send command
                            CommandSender.turnOnDevice(null, context, dev, user.getId());

                            break;
                        case "turnOff":
                            //  Send command
                            CommandSender.turnOffDevice(null, context, dev, user.getId());
                            break;
                        case "setBacklightIntensity":
                            // Backlight intensity is sent through setDeviceMode as a JSON string
                            // rather than a plain mode name. For value "5", the mode argument is
                            // {"mode":"backlight_intensity","intensity":"5"}. A null value becomes
                            // the text "null" through the string concatenation.
                            JSONObject objectState = new JSONObject();
                            try {
                                objectState.put("mode", "backlight_intensity");
                                objectState.put("intensity", "" + value);
                            } catch (JSONException ex) {
                            }

                            CommandSender.setDeviceMode(null, context, dev, objectState.toString(), user.getId());
                            break;
                        case "setLevel":
                            //  Send command
                            CommandSender.setDeviceLevel(null, context, dev, Integer.parseInt(value), user.getId());
                            break;
                    }
                    break;
                case "Plug":
                    switch (action) {
                        case "turnOnAllPlugs":
                            // Same room/home split as the switch group, with the type lowercased
                            // to "plug" and the plug helpers used for the local step.
                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.turnOnGroupInRoom(null, context, idHome, type.toLowerCase(), user.getId(),
                                        roomUID);
                                try {
                                    setFibaroPlugsPower(roomUID, true);
                                } catch (Exception ex) {
                                }
                            } else {
                                CommandSender.turnOnGroup(null, context, idHome, type.toLowerCase(), user.getId());
                                // Fibaro plugs
                                try {
                                    setFibaroPlugsPowerAll(null, true);
                                } catch (Exception ex) {
                                }
                            }

                            break;
                        case "turnOffAllPlugs":
                            //  Send command
                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.turnOffGroupInRoom(null, context, idHome, type.toLowerCase(), user.getId(),
                                        roomUID);
                                try {
                                    setFibaroPlugsPower(roomUID, false);
                                } catch (Exception ex) {
                                }
                            } else {
                                CommandSender.turnOffGroup(null, context, idHome, type.toLowerCase(), user.getId());

                                //  Fibaro plugs
                                try {
                                    setFibaroPlugsPowerAll(null, false);
                                } catch (Exception ex) {
                                }
                            }
                            break;
                    }
                    break;
                case "Light":

                    switch (action) {
                        case "turnOn":
                            // Light group commands go only through CommandSender; lights have no
                            // local step.
                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.turnOnGroupInRoom(null, context, idHome, type.toLowerCase(), user.getId(), roomUID);
                            } else {
                                //  Send command
                                CommandSender.turnOnGroup(null, context, idHome, type.toLowerCase(), user.getId());
                            }
                            break;
                        case "turnOff":
                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.turnOffGroupInRoom(null, context, idHome, type.toLowerCase(), user.getId(), roomUID);
                            } else {
                                //  Send command
                                CommandSender.turnOffGroup(null, context, idHome, type.toLowerCase(), user.getId());
                            }
                            break;
                        case "brightness":
                            // value is parsed as an integer and applied as the level of the light
                            // group, in the room or in the whole home.
                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.setGroupLevelInRoom(null, context, idHome, Integer.parseInt(value), user.getId(),
                                        type.toLowerCase(), roomUID);
                            } else {
                                CommandSender.setGroupLevel(null, context, idHome, Integer.parseInt(value), user.getId(),
                                        type.toLowerCase());
                            }
                            break;
                        case "kelvin":
                            JSONObject kelvin = new JSONObject();
                            try {
                                // Unlike the single-light kelvin branch, the value is put as a
                                // string, so "2700" is sent as {"kelvin":"2700"}.
                                kelvin.put("kelvin", value);
                            } catch (JSONException e) {
                            }

                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.setGroupLightStateInRoom(null, context, idHome, type.toLowerCase(), kelvin.toString(),
                                        user.getId(), roomUID);
                            } else {
                                //  Send command
                                CommandSender.setGroupLightState(null, context, idHome, type.toLowerCase(), kelvin.toString(), user.getId());
                            }
                            break;
                        case "color":
                            JSONObject oHsl = new JSONObject();
                            JSONObject oXy = new JSONObject();
                            JSONObject jsonHsl = new JSONObject();
                            // Both halves of value go out in one state, so value must contain
                            // "___". With "0.3#0.4#80___120#50#80", the state holds color_xy
                            // {x:"0.3", y:"0.4"} and color_hsb {hue:"120", saturation:"50",
                            // brightness:"80"}. The level element 80 of the first half is not used
                            // in this branch.
                            String tmpValue = value.split("___")[0];
                            String hslValue = value.split("___")[1];
                            try {
                                oXy.put("x", tmpValue.split("#")[0]);
                                oXy.put("y", tmpValue.split("#")[1]);
                                oHsl.put("color_xy", oXy);

                                jsonHsl.put("hue", hslValue.split("#")[0]);
                                jsonHsl.put("saturation", hslValue.split("#")[1]);
                                jsonHsl.put("brightness", hslValue.split("#")[2]);
                                oHsl.put("color_hsb", jsonHsl);
                            } catch (JSONException e2) {
                            }


                            if (!roomUID.equalsIgnoreCase("")) {
                                //  broadcast command to the room
                                CommandSender.setGroupLightStateInRoom(null, context, idHome, type.toLowerCase(), oHsl.toString(),
                                        user.getId(), roomUID);
                            } else {
                                //  Send command
                                CommandSender.setGroupLightState(null, context, idHome, type.toLowerCase(), oHsl.toString(), user.getId());
                            }

                            break;
                    }
                    break;
                case "Music Player":
                    // Local control requires the Wi-Fi state captured at the start of onReceive to
                    // be connected. Otherwise only a long toast is shown.
                    if (isWifiConnected()) {
                        // The full cached device is needed here because the tasks take its ip and
                        // port, which the id-only dev does not carry.
                        SmartDevice musaicSonos = findDevice(idDevice);
                        if (musaicSonos == null) {
                            Toast.makeText(context, R.string.no_music_player_found,Toast.LENGTH_SHORT).show();
                        } else {
                            switch (action) {
                                case "play":
                                    // The brand decides the task family: the matched brand gets
                                    // tasks built with ip and port, and any other brand gets tasks
                                    // built with ip only.
                                    if (musaicSonos.getBrand().equalsIgnoreCase("Sonos")) {
                                        new SonosPlayTask(musaicSonos.getIp(), musaicSonos.getPort()).executeOnExecutor(executor);
                                    } else {
                                        new MusaicPlayTask(musaicSonos.getIp()).executeOnExecutor(executor);
                                    }
                                    break;
                                case "pause":
                                    if (musaicSonos.getBrand().equalsIgnoreCase("Sonos")) {
                                        new SonosPauseTask(musaicSonos.getIp(), musaicSonos.getPort()).executeOnExecutor(executor);
                                    } else {
                                        new MusaicPauseTask(musaicSonos.getIp()).executeOnExecutor(executor);
                                    }
                                    break;
                                case "next":
                                    if (musaicSonos.getBrand().equalsIgnoreCase("Sonos")) {
                                        new SonosNextTask(musaicSonos.getIp(), musaicSonos.getPort()).executeOnExecutor(executor);
                                    } else {
                                        new MusaicNextTask(musaicSonos.getIp()).executeOnExecutor(executor);
                                    }
                                    break;
                                case "previous":
                                    if (musaicSonos.getBrand().equalsIgnoreCase("Sonos")) {
                                        new SonosPreviousTask(musaicSonos.getIp(), musaicSonos.getPort()).executeOnExecutor(executor);
                                    } else {
                                        new MusaicPreviousTask(musaicSonos.getIp()).executeOnExecutor(executor);
                                    }
                                    break;
                                case "volumeLess":
                                    if (musaicSonos.getBrand().equalsIgnoreCase("Sonos")) {
                                        // Volume changes take two steps. The reading task is given
                                        // this receiver together with the direction "less" or
                                        // "more". changeVolume is the public method on this
                                        // receiver that takes a current volume plus such a
                                        // direction string.
                                        new GetVolumeSonosTask(this, musaicSonos.getIp(), musaicSonos.getPort(), "less").executeOnExecutor(executor);
                                    } else {
                                        new MusaicGetStatusTask(this, musaicSonos.getIp(), "less").executeOnExecutor(executor);
                                    }
                                    break;
                                case "volumeMore":
                                    if (musaicSonos.getBrand().equalsIgnoreCase("Sonos")) {
                                        new GetVolumeSonosTask(this, musaicSonos.getIp(), musaicSonos.getPort(), "more").executeOnExecutor(executor);
                                    } else {
                                        new MusaicGetStatusTask(this, musaicSonos.getIp(), "more").executeOnExecutor(executor);
                                    }
                                    break;
                            }
                        }
                    }else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_wifi),Toast.LENGTH_LONG).show();
                    }
                    break;
                case "Camera":
                    switch (action) {
                        case "startRecording":
                            //  Send command
                            new StartStopRecordTask(context, true, idDevice, nameDevice).executeOnExecutor(executor);
                            break;
                        case "stopRecording":
                            //  Send command
                            new StartStopRecordTask(context, false, idDevice, nameDevice).executeOnExecutor(executor);
                            break;
                    }
                    break;
                case "Thermostat":
                    switch (action) {
                        case "setHeatTemperature":
                            //  Send command
                            CommandSender.setGroupHeatTemperature(null, context, idHome, type.toLowerCase(), user.getId(), Double.parseDouble(value));
                            break;
                        case "setCoolTemperature":
                            //  Send command
                            CommandSender.setGroupCoolTemperature(null, context, idHome, type.toLowerCase(), user.getId(), Double.parseDouble(value));
                            break;
                        case "setAway":
                            //  Send command
                            CommandSender.setGroupMode(null, context, idHome, "away", type.toLowerCase(), user.getId());
                            break;
                        case "turnOff":
                            CommandSender.turnOffGroup(null, context, idHome, type.toLowerCase(), user.getId());
                            break;
                    }
                    break;
                case "ThermostatSingle":
                    switch (action) {
                        // Same actions as the group branch, aimed at the single device dev by id.
                        case "setHeatTemperature":
                            //  Send command
                            CommandSender.setDeviceHeatTemperature(null, context, dev, user.getId(), Double.parseDouble(value));

                            break;
                        case "setCoolTemperature":
                            //  Send command
                            CommandSender.setDeviceCoolTemperature(null, context, dev, user.getId(), Double.parseDouble(value));

                            break;
                        case "setAway":
                            //  Send command
                            CommandSender.setDeviceMode(null, context, dev, "away", user.getId());
                            break;
                        case "turnOff":
                            CommandSender.turnOffDevice(null, context, dev, user.getId());
                            break;
                    }
                    break;
                case "Kettle": {
                    if (isWifiConnected()) {
                        // The kettle's ip and port come from the cached device. Without a match,
                        // or without Wi-Fi, only a toast is shown.
                        SmartDevice kettle = findDevice(idDevice);
                        if (kettle == null) {
                            Toast.makeText(context, R.string.no_kettle_found,Toast.LENGTH_SHORT).show();
                        } else {
                            switch (action) {
                                case "setTemp":
                                    // Only the four listed value strings send anything; any other
                                    // value is ignored. Each case sends the same first command
                                    // followed by a case-specific second one through
                                    // SendCommandTask, then shows a toast with the device name and
                                    // the chosen temperature.
                                    switch (value) {
                                        case "65":
                                            new SendCommandTask(
                                                    kettle.getIp(),
                                                    kettle.getPort(),
                                                    "set sys output 0x4",
                                                    "set sys output 0x200"
                                            ).executeOnExecutor(executor);

                                            // nameDevice comes straight from the intent. The toast
                                            // appears right after the task is queued, before the
                                            // task has run.
                                            Toast.makeText(context, nameDevice + context.getString(R.string.kettle_turned_on_at) + " 65\u00B0", Toast.LENGTH_SHORT).show();

                                            break;
                                        case "80":
                                            new SendCommandTask(
                                                    kettle.getIp(),
                                                    kettle.getPort(),
                                                    "set sys output 0x4",
                                                    "set sys output 0x4000"
                                            ).executeOnExecutor(executor);

                                            Toast.makeText(context, nameDevice + context.getString(R.string.kettle_turned_on_at) + " 80\u00B0", Toast.LENGTH_SHORT).show();

                                            break;
                                        case "95":
                                            new SendCommandTask(
                                                    kettle.getIp(),
                                                    kettle.getPort(),
                                                    "set sys output 0x4",
                                                    "set sys output 0x2"
                                            ).executeOnExecutor(executor);

                                            Toast.makeText(context, nameDevice + context.getString(R.string.kettle_turned_on_at) + " 95\u00B0", Toast.LENGTH_SHORT).show();

                                            break;
                                        case "100":
                                            new SendCommandTask(
                                                    kettle.getIp(),
                                                    kettle.getPort(),
                                                    "set sys output 0x4",
                                                    "set sys output 0x80"
                                            ).executeOnExecutor(executor);

                                            Toast.makeText(context, nameDevice + context.getString(R.string.kettle_turned_on_at) + " 100\u00B0", Toast.LENGTH_SHORT).show();

                                            break;
                                    }
                                    break;
                                case "turnOn":
                                    // turnOn and turnOff each send a single command through
                                    // TricksCommandTask instead of the two-command
                                    // SendCommandTask.
                                    new TricksCommandTask(
                                            kettle.getIp(),
                                            kettle.getPort(),
                                            "set sys output 0x4"
                                    ).executeOnExecutor(executor);

                                    Toast.makeText(context, nameDevice + " " + context.getString(R.string.turned_on), Toast.LENGTH_SHORT).show();

                                    break;
                                case "turnOff":
                                    new TricksCommandTask(
                                            kettle.getIp(),
                                            kettle.getPort(),
                                            "set sys output 0x0"
                                    ).executeOnExecutor(executor);

                                    Toast.makeText(context, nameDevice + " " + context.getString(R.string.turned_off), Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        }
                    }else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_wifi),Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ((GideonApplication) context.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("widget")
                .setAction("click_widget")
                .setLabel("widget_device")
                .build());
    }

    /**
     * Reads the NetworkInfo stored by onReceive, so it is only meaningful after onReceive has set
     * mWifi for this broadcast.
     */
    private boolean isWifiConnected() {
        return mWifi.isConnected();
    }

    /**
     * Linear, case-insensitive search by id through the container's current device list. It
     * returns the first match or null, and both callers turn null into a toast.
     */
    private SmartDevice findDevice(String uid) {
        Container c = ((GideonApplication) context.getApplicationContext()).getContainer();
        for (SmartDevice dev : c.getDevices()) {
            if (dev.getId().equalsIgnoreCase(uid)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Starts a task that sets the volume 10 away from the given one. Any action other than "more"
     * (case-insensitive) lowers it, so 45 with "more" becomes 55 and 45 with "less" becomes 35.
     * The brand test matches the music branch but ignores case. It uses the executor field, so
     * onReceive must have run first on this instance.
     */
    public void changeVolume(Integer volume, String action, String ip, String port, String brand) {
        if (brand.equalsIgnoreCase("sonos")) {
            if (action.equalsIgnoreCase("more")) {
                new SonosChangeVolumeTask(volume + 10, ip, port).executeOnExecutor(executor);
            } else {
                new SonosChangeVolumeTask(volume - 10, ip, port).executeOnExecutor(executor);
            }
        } else {
            if (action.equalsIgnoreCase("more")) {
                new GetVolumeMusaicTask(ip, volume + 10).executeOnExecutor(executor);
            } else {
                new GetVolumeMusaicTask(ip, volume - 10).executeOnExecutor(executor);
            }
        }
    }

    /**
     * Drives the linked brand's plugs directly over the local network, and only when
     * canControlFibaroRemotely returns false. For each plug, the phone must be on Wi-Fi and the
     * connected SSID must match the one stored on the first linked account of that brand;
     * otherwise that plug is skipped. The Wi-Fi and account checks are repeated for each plug.
     */
    private void setFibaroPlugsPower(String roomUID, boolean isOn) {

        if (!canControlFibaroRemotely()) {
            //  get Fibaro Plugs
            List<SmartDevice> oFibaroPlugs = getFibaroPlugs(roomUID);

            if (oFibaroPlugs.size() > 0) {
                for (SmartDevice oFibaroPlug : oFibaroPlugs) {
                    if (Utils.userIsConnectedToWifi(context)) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // getSSID returns the name wrapped in double quotes when it decodes as
                        // UTF-8, which is why the quotes are removed below. For example,
                        // "\"HomeNet\"" becomes HomeNet and is compared, ignoring case, with the
                        // account's trimmed SSID.
                        String connectedWifi = wifiInfo.getSSID();

                        LinkedAccount oAccountFibaro = null;
                        // Only the first linked account whose brand matches is used, even if the
                        // home has several.
                        for (LinkedAccount oAccount : container.getCurrentHome().getAccounts()) {
                            if (oAccount.getBrand().equalsIgnoreCase("Fibaro")) {
                                oAccountFibaro = oAccount;
                                break;
                            }
                        }

                        if (oAccountFibaro != null && oAccountFibaro.getSsid().trim().equalsIgnoreCase(connectedWifi.replace("\"", ""))) {
                            //  if connected
                            String username = oAccountFibaro.getAccountUsername() + ":" + oAccountFibaro.getAccountPsw();
                            String host = oAccountFibaro.getLocalIp() + ":" + oAccountFibaro.getLocalPort();
                            // One task per plug, each queued on the pool built in onReceive.
                            new TurnOnOffTask(context, username, host, isOn, oFibaroPlug).executeOnExecutor(executor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as setFibaroPlugsPower, but over the brand's switches and using the TurnOnOffTask
     * from the switches package.
     */
    private void setFibaroSwitchesPower(String roomUID, boolean isOn) {
        if (!canControlFibaroRemotely()) {
            //  get Fibaro Switches
            List<SmartDevice> oFibaroSwitches = getFibaroSwitches(roomUID);

            if (oFibaroSwitches.size() > 0) {
                for (SmartDevice oFibaroSwitch : oFibaroSwitches) {
                    if (Utils.userIsConnectedToWifi(context)) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String connectedWifi = wifiInfo.getSSID();

                        LinkedAccount oAccountFibaro = null;
                        for (LinkedAccount oAccount : container.getCurrentHome().getAccounts()) {
                            if (oAccount.getBrand().equalsIgnoreCase("Fibaro")) {
                                oAccountFibaro = oAccount;
                                break;
                            }
                        }

                        if (oAccountFibaro != null && oAccountFibaro.getSsid().trim().equalsIgnoreCase(connectedWifi.replace("\"", ""))) {
                            //  if connected
                            String username = oAccountFibaro.getAccountUsername() + ":" + oAccountFibaro.getAccountPsw();
                            String host = oAccountFibaro.getLocalIp() + ":" + oAccountFibaro.getLocalPort();
                            new mobile.alfred.com.alfredmobile.localapi.fibaro.switches.TurnOnOffTask(context, username, host, isOn, oFibaroSwitch).executeOnExecutor(executor);
                        }
                    }
                }
            }
        }
    }

    //  Check if have a Fibaro Device controllable remotely
    public boolean canControlFibaroRemotely() {
        // Delegates to DeviceType with the container's devices and the current home's accounts,
        // passing false as the last argument. Every local helper acts only when this returns
        // false.
        return DeviceType.canControlFibaroRemotely(context, container.getDevices(), container.getCurrentHome().getAccounts(), false);
    }

    /**
     * Brand and type must equal the literals exactly, case included. With a null roomUID every
     * plug of that brand is kept; otherwise only the plugs whose room id equals roomUID are kept.
     * An empty list makes the callers do nothing.
     */
    private List<SmartDevice> getFibaroPlugs(String roomUID) {
        List<SmartDevice> oFibaroPlugs = new ArrayList<>();
        for (SmartDevice oDevice : devices) {
            if (oDevice.getBrand().equals("Fibaro") && oDevice.getType().equals("Plug")) {
                //  Without a room, every Fibaro plug is taken
                if (roomUID != null) {
                    if (oDevice.getRoomId().equals(roomUID)) {
                        oFibaroPlugs.add(oDevice);
                    }
                } else {
                    oFibaroPlugs.add(oDevice);
                }
            }
        }
        return oFibaroPlugs;
    }

    /**
     * Same steps as setFibaroPlugsPower. onReceive calls it with null, so getFibaroPlugs returns
     * every plug of the brand in any room.
     */
    private void setFibaroPlugsPowerAll(String roomUID, boolean isOn) {
        if (!canControlFibaroRemotely()) {
            //  get Fibaro Plugs
            List<SmartDevice> oFibaroPlugs = getFibaroPlugs(roomUID);

            if (oFibaroPlugs.size() > 0) {
                for (SmartDevice oFibaroPlug : oFibaroPlugs) {
                    if (Utils.userIsConnectedToWifi(context)) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String connectedWifi = wifiInfo.getSSID();

                        LinkedAccount oAccountFibaro = null;
                        for (LinkedAccount oAccount : container.getCurrentHome().getAccounts()) {
                            if (oAccount.getBrand().equalsIgnoreCase("Fibaro")) {
                                oAccountFibaro = oAccount;
                                break;
                            }
                        }

                        if (oAccountFibaro != null && oAccountFibaro.getSsid().trim().equalsIgnoreCase(connectedWifi.replace("\"", ""))) {
                            //  if connected
                            String username = oAccountFibaro.getAccountUsername() + ":" + oAccountFibaro.getAccountPsw();
                            String host = oAccountFibaro.getLocalIp() + ":" + oAccountFibaro.getLocalPort();
                            new TurnOnOffTask(context, username, host, isOn, oFibaroPlug).executeOnExecutor(executor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same filter as getFibaroPlugs with type "Switch", written as one condition: a null roomUID
     * keeps every room.
     */
    private List<SmartDevice> getFibaroSwitches(String roomUID) {
        List<SmartDevice> oFibaroSwitches = new ArrayList<>();
        for (SmartDevice oDevice : devices) {
            if (oDevice.getBrand().equals("Fibaro") && oDevice.getType().equals("Switch")
                    && (roomUID == null || oDevice.getRoomId().equals(roomUID))) {
                oFibaroSwitches.add(oDevice);
            }
        }
        return oFibaroSwitches;
    }

    /**
     * Same steps as setFibaroSwitchesPower. onReceive passes null, so every switch of the brand is
     * driven locally, whatever its room.
     */
    private void setFibaroSwitchesPowerAll(String roomUID, boolean isOn) {
        if (!canControlFibaroRemotely()) {
            //  get Fibaro Switches
            List<SmartDevice> oFibaroSwitches = getFibaroSwitches(roomUID);

            if (oFibaroSwitches.size() > 0) {
                for (SmartDevice oFibaroSwitch : oFibaroSwitches) {
                    if (Utils.userIsConnectedToWifi(context)) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String connectedWifi = wifiInfo.getSSID();

                        LinkedAccount oAccountFibaro = null;
                        for (LinkedAccount oAccount : container.getCurrentHome().getAccounts()) {
                            if (oAccount.getBrand().equalsIgnoreCase("Fibaro")) {
                                oAccountFibaro = oAccount;
                                break;
                            }
                        }

                        if (oAccountFibaro != null && oAccountFibaro.getSsid().trim().equalsIgnoreCase(connectedWifi.replace("\"", ""))) {
                            //  if connected
                            String username = oAccountFibaro.getAccountUsername() + ":" + oAccountFibaro.getAccountPsw();
                            String host = oAccountFibaro.getLocalIp() + ":" + oAccountFibaro.getLocalPort();
                            new mobile.alfred.com.alfredmobile.localapi.fibaro.switches.TurnOnOffTask(context, username, host, isOn, oFibaroSwitch).executeOnExecutor(executor);
                        }
                    }
                }
            }
        }
    }
}
