/*
 * Runs the locally flagged actions of a trick by sending playback and volume commands straight to
 * Sonos or Musaic speakers over the local network. execute pairs each local action with the user's
 * device by id and passes both to manageMusicPlayer, which reads the action's JSON parameters and
 * starts the matching async task. setCommandOnCompleted and setWarm send raw command strings
 * through TricksCommandTask and pass this object to it.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.localapi.musaic.GetVolumeMusaicTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicNextTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPauseTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPlayTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicPreviousTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosChangeVolumeTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosNextTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPauseTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPlayTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPreviousTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.Trick;
import unnamed.TrickAction;
import unnamed.TricksCommandTask;

public class ManagerLocalTricks {


    public ManagerLocalTricks(){

    }

    /**
     * Either context source may be given: the Container is taken from the activity when there is
     * one, and otherwise from the application context.
     */
    public void execute(Context applicationsContext, Activity activity, Trick currentHomeTrickObj) {

        Container container = activity!=null ?  ((GideonApplication) activity.getApplication()).getContainer()
                : ((GideonApplication) applicationsContext.getApplicationContext()).getContainer();

        ArrayList<SmartDevice> userDevicesArray = container.getDevices();

        if (currentHomeTrickObj != null) {

            for (TrickAction trickAction : currentHomeTrickObj.getActions()) {
                // getLocal returns a Boolean that may be null, and null is treated as not local.
                if (trickAction.getLocal() != null && trickAction.getLocal()) {
                    for (SmartDevice device : userDevicesArray) {
                        // The device match uses equals and is case-sensitive, unlike ItemsSorting.
                        // Only the first matching device is used.
                        if (device.getId().equals(trickAction.getObjectId())) {
                            manageMusicPlayer(device, trickAction);
                            break;
                        }
                    }
                }
            }
        }


    }

    /**
     * Picks the command from the parameters JSON and dispatches it according to the device brand.
     */
    private void manageMusicPlayer(SmartDevice deviceObj, TrickAction action) {
        // Manage Sonos and Musaic devices
        try {

            String commandMode = null;
            int commandValue;

            String parameters = action.getParameters();
            JSONObject parametersObj = new JSONObject(parameters);
            // "mode" takes priority, so when both keys are present, "level" is ignored unless the
            // mode is unrecognised.
            if (parametersObj.has("mode") && !parametersObj.isNull("mode")) {
                commandMode = parametersObj.getString("mode");
            }
            else if (parametersObj.has("level") && !parametersObj.isNull("level")) {
                // The literal "level" matches no case below, so it falls into each brand's default
                // branch, which sets the volume.
                commandMode = "level";
            }

            if(commandMode != null) {
                // Brand names are matched exactly and are case-sensitive. Any other brand does
                // nothing.
                switch (deviceObj.getBrand()) {
                    case "Sonos":
                        switch (commandMode) {
                            case "play":
                                new SonosPlayTask(deviceObj.getIp(), deviceObj.getPort()).execute();
                                break;
                            case "pause":
                                new SonosPauseTask(deviceObj.getIp(), deviceObj.getPort()).execute();
                                break;
                            case "forward":
                                new SonosNextTask(deviceObj.getIp(), deviceObj.getPort()).execute();
                                break;
                            case "previous":
                            case "backward":
                                new SonosPreviousTask(deviceObj.getIp(), deviceObj.getPort()).execute();
                                break;
                            default:
                                // An unknown mode also lands here. If there is no "level" key,
                                // getInt throws and the catch skips the command.
                                commandValue = parametersObj.getInt("level");
                                new SonosChangeVolumeTask(commandValue, deviceObj.getIp(), deviceObj.getPort()).execute();
                                break;

                        }
                        break;
                    case "Musaic":
                        switch (commandMode) {
                            case "play":
                                // The Musaic tasks take the IP only, without the device port used
                                // for Sonos.
                                new MusaicPlayTask(null, deviceObj.getIp()).execute();
                                break;
                            case "pause":
                                new MusaicPauseTask(null, deviceObj.getIp()).execute();
                                break;
                            case "forward":
                                new MusaicNextTask(deviceObj.getIp()).execute();

                                break;
                            case "previous":
                            case "backward":
                                new MusaicPreviousTask(deviceObj.getIp()).execute();

                                break;
                            default:
                                // Musaic volume is set through GetVolumeMusaicTask, with the level
                                // passed as its third argument.
                                commandValue = parametersObj.getInt("level");
                                new GetVolumeMusaicTask(null, deviceObj.getIp(), commandValue).execute();
                                break;
                        }

                        break;
                    default:
                        break;
                }
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Always sends command to ip and port. When command1 is non-null, it sends a second task
     * carrying an extra fixed command string.
     */
    public void setCommandOnCompleted(String command, String command1, String ip, int port) {

        new TricksCommandTask(this, ip , port, command).execute();
        if(command1 != null){
            new TricksCommandTask(this, ip, port, command1, "set sys output 0x8").execute();
        }
    }

    /**
     * Sends a single command through TricksCommandTask, with no follow-up.
     */
    public void setWarm(String command, String ip, int port) {
        new TricksCommandTask(this, ip, port, command).execute();
    }
}
