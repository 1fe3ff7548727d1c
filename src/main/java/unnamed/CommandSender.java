/*
 * Static entry points that turn one UI action into one background request. Each low-level sender
 * shows the sending-command toast, strips spaces from the device type and starts a new task of the
 * matching kind. Status reads, data reads and settings updates skip the toast. The later methods
 * are aliases that forward unchanged to those senders, so several names reach the same task.
 * Several names are overloaded, and the overloads run different tasks, so the argument count and
 * types decide which request is sent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;

/**
 * Holds no state, and every call builds a fresh task because an AsyncTask instance can be executed
 * only once.
 */
public class CommandSender {


    /**
     * Heat set-point for one device. The value goes to the task exactly as given, and no range
     * check happens here.
     */
    public static void sendDeviceValueCommand(Activity activity, Context context, SmartDevice device, String userId, double value){
        showSendingToast(activity, context);
        new SetHeatTemperatureTask(activity, context, device, userId, value).execute();
    }

    /**
     * Same flow as sendDeviceValueCommand, but it runs the cool set-point task.
     */
    public static void sendDeviceValueCommandV2(Activity activity, Context context, SmartDevice device, String userId, double value){
        showSendingToast(activity, context);
        new SetCoolTemperatureTask(activity, context, device, userId, value).execute();
    }

    /**
     * Spaces are stripped from type before it is sent. A null type throws
     * NullPointerException here, before any task starts.
     */
    public static void sendSceneValueCommand(Activity activity, Context context, String homeId, String type, String userId, double value){
        showSendingToast(activity, context);
        // Example: a type of "Light Bulb" reaches the task as "LightBulb". Only the space
        // character is removed, so letter case and other whitespace pass through.
        new SetCoolTemperatureAllTask(activity, context, homeId, type.replace(" ", ""), userId, value).execute();
    }

    /**
     * The NoContext senders pass a null context to the toast helper, so the toast appears only
     * when activity is non-null. roomId is handed to the task unchanged.
     */
    public static void sendSceneValueCommandNoContext(Activity activity, String homeId, String type, String userId, double value, String roomId){
        showSendingToast(activity, null);
        new SetRoomCoolTemperatureTask(activity, homeId, type.replace(" ", ""), userId, value, roomId).execute();
    }

    /**
     * Heat counterpart of sendSceneValueCommand. The Alt suffix here marks heat, not cool.
     */
    public static void sendSceneValueAltCommand(Activity activity, Context context, String homeId, String type, String userId, double value){
        showSendingToast(activity, context);
        new SetHeatTemperatureAllTask(activity, context, homeId, type.replace(" ", ""), userId, value).execute();
    }

    /**
     * Room heat sender, with the same null-context toast rule as the other NoContext senders.
     */
    public static void sendSceneValueAltCommandNoContext(Activity activity, String homeId, String type, String userId, double value, String roomId){
        showSendingToast(activity, null);
        new SetRoomHeatTemperatureTask(activity, homeId, type.replace(" ", ""), userId, value, roomId).execute();
    }

    /**
     * This four-argument form turns the device off. The overload further down with an extra mode
     * String sets a mode instead, so dropping the mode from a call silently sends a turn-off.
     */
    public static void sendDeviceCommand(Activity activity, Context context, SmartDevice device, String userId){
        showSendingToast(activity, context);
        new TurnOffTask(activity, context, device, userId).execute();
    }

    /**
     * Turns off every device of the type. The six-argument sendRoomCommand overload without a
     * Context sets a room mode instead.
     */
    public static void sendRoomCommand(Activity activity, Context context, String homeId, String type, String userId){
        showSendingToast(activity, context);
        new TurnOffAllTask(activity, context, homeId, type.replace(" ", ""), userId).execute();
    }

    /**
     * Room turn-off: roomId is added last, after userId.
     */
    public static void sendRoomTextCommand(Activity activity, Context context, String homeId, String type, String userId, String roomId){
        showSendingToast(activity, context);
        new TurnOffRoomTask(activity, context, homeId, type.replace(" ", ""), userId, roomId).execute();
    }

    /**
     * Turn-on counterpart of sendRoomCommand.
     */
    public static void sendRoomCommandAlt(Activity activity, Context context, String homeId, String type, String userId){
        showSendingToast(activity, context);
        new TurnOnAllTask(activity, context, homeId, type.replace(" ", ""), userId).execute();
    }

    public static void sendRoomTextCommandAlt(Activity activity, Context context, String homeId, String type, String userId, String roomId){
        showSendingToast(activity, context);
        new TurnOnRoomTask(activity, context, homeId, type.replace(" ", ""), userId, roomId).execute();
    }

    /**
     * Turn-on counterpart of the four-argument sendDeviceCommand.
     */
    public static void sendDeviceCommandAlt(Activity activity, Context context, SmartDevice device, String userId){
        showSendingToast(activity, context);
        new TurnOnTask(activity, context, device, userId).execute();
    }

    public static void sendDeviceParamCommand(Activity activity, Context context, SmartDevice device, String mode, String userId){
        showSendingToast(activity, context);
        new SetDeviceModeTask(activity, context, device, mode, userId).execute();
    }

    /**
     * Callers give homeId, mode, type, but SetModeAllTask takes mode and userId before homeId and
     * type, so the arguments are reordered here.
     */
    public static void sendRoomParamCommand(Activity activity, Context context, String homeId, String mode, String type, String userId){
        showSendingToast(activity, context);
        new SetModeAllTask(activity, context, mode, userId, homeId, type.replace(" ", "")).execute();
    }

    /**
     * The same reordering as sendRoomParamCommand, with roomId appended last. The toast shows only
     * when activity is non-null.
     */
    public static void sendRoomParamCommandNoContext(Activity activity, String homeId, String mode, String type, String userId, String roomId){
        showSendingToast(activity, null);
        new SetRoomModeTask(activity, mode, userId, homeId, type.replace(" ", ""), roomId).execute();
    }

    /**
     * Applies one light state to every device of the type. The task receives state after the
     * stripped type and before userId.
     */
    public static void sendRoomParamCommandD(Activity activity, Context context, String homeId, String type, String state, String userId){
        showSendingToast(activity, context);
        new SetColorsAllTask(activity, context, homeId, type.replace(" ", ""), state, userId).execute();
    }

    /**
     * Only type has its spaces stripped; state, userId and roomId are passed through as given.
     */
    public static void sendRoomExtendedCommand(Activity activity, Context context, String homeId, String type, String state, String userId, String roomId){
        showSendingToast(activity, context);
        new SetRoomColorsTask(activity, context, homeId, type.replace(" ", ""), state, userId, roomId).execute();
    }

    /**
     * Single-device light state: state goes unchanged to SetColorsTask.
     */
    public static void sendDeviceParamCommandAlt(Activity activity, Context context, SmartDevice device, String state, String userId){
        showSendingToast(activity, context);
        new SetColorsTask(activity, context, device, state, userId).execute();
    }

    /**
     * level is an int passed as given, with no clamping to a range here.
     */
    public static void sendDeviceIndexCommand(Activity activity, Context context, SmartDevice device, int level, String userId){
        showSendingToast(activity, context);
        new SetDeviceLevelTask(activity, context, device, level, userId).execute();
    }

    /**
     * For level commands type comes after userId, unlike the on/off group senders, which put type
     * before userId.
     */
    public static void sendRoomIndexCommand(Activity activity, Context context, String homeId, int level, String userId, String type){
        showSendingToast(activity, context);
        new SetLevelAllTask(activity, context, homeId, level, userId, type.replace(" ", "")).execute();
    }

    /**
     * Room form of sendRoomIndexCommand, with roomId appended after the stripped type.
     */
    public static void sendRoomIndexExtendedCommand(Activity activity, Context context, String homeId, int level, String userId, String type, String roomId){
        showSendingToast(activity, context);
        new SetRoomLevelTask(activity, context, homeId, level, userId, type.replace(" ", ""), roomId).execute();
    }

    /**
     * Starts a status read with no toast. ResponseHandler, DeviceDataTask and
     * DeviceDataWithParamTask call this to reload a device after an error response.
     */
    public static void sendDeviceCommandNoContext(Activity activity, SmartDevice device, String userId){
        new DeviceStatusTask(activity, device, userId).execute();
    }

    /**
     * Close counterpart of sendDeviceCommandD. lockDevice and sendDeviceCloseCommand also lead
     * here.
     */
    public static void sendDeviceCommandC(Activity activity, Context context, SmartDevice device, String userId){
        showSendingToast(activity, context);
        new CloseDeviceTask(activity, context, device, userId).execute();
    }

    /**
     * Closes every device of the type without a context, so the toast appears only when activity
     * is non-null.
     */
    public static void sendRoomCommandNoContext(Activity activity, String homeId, String type, String userId){
        showSendingToast(activity, null);
        new CloseAllTask(activity, homeId, type.replace(" ", ""), userId).execute();
    }

    public static void sendRoomTextCommandNoContext(Activity activity, String homeId, String type, String userId, String roomId){
        showSendingToast(activity, null);
        new CloseRoomTask(activity, homeId, type.replace(" ", ""), userId, roomId).execute();
    }

    /**
     * Open counterpart of sendDeviceCommandC. unlockDevice and sendDeviceOpenCommand also lead
     * here.
     */
    public static void sendDeviceCommandD(Activity activity, Context context, SmartDevice device, String userId){
        showSendingToast(activity, context);
        new OpenDeviceTask(activity, context, device, userId).execute();
    }

    /**
     * Opens every device of the type. Like the close group commands, it has only a NoContext form.
     */
    public static void sendRoomCommandNoContextAlt(Activity activity, String homeId, String type, String userId){
        showSendingToast(activity, null);
        new OpenAllTask(activity, homeId, type.replace(" ", ""), userId).execute();
    }

    public static void sendRoomTextCommandNoContextAlt(Activity activity, String homeId, String type, String userId, String roomId){
        showSendingToast(activity, null);
        new OpenRoomTask(activity, homeId, type.replace(" ", ""), userId, roomId).execute();
    }

    /**
     * The temperature stays a String here, unlike the double taken by the other set-point senders,
     * and the task requires the thermostat dashboard activity type.
     */
    public static void sendThermostatCommand(DashboardThermostatActivity activity, SmartDevice device, String userId, String temperature){
        showSendingToast(activity, null);
        new SetCoolTemperatureValueTask(activity, device, userId, temperature).execute();
    }

    /**
     * No toast is shown for data fetches.
     */
    public static void sendDeviceTwoArgCommand(Activity activity, SmartDevice device, String userId, String data){
        // data names what to read, and DeviceDataTask routes a code-200 response by the activity's
        // class.
        new DeviceDataTask(activity, device, userId, data).execute();
    }

    /**
     * This five-argument form, with param before userId, runs the settings update. The
     * four-argument overload of the same name further down runs a data read instead.
     */
    public static void sendDeviceThreeArgCommand(Activity activity, SmartDevice device, String param, String userId, String data){
        new UpdateSettingsTask(activity, device, param, userId, data).execute();
    }

    /**
     * Same arguments as the five-argument sendDeviceThreeArgCommand, but it runs the data read
     * that also carries param.
     */
    public static void sendDeviceThreeArgCommandAlt(Activity activity, SmartDevice device, String param, String userId, String data){
        new DeviceDataWithParamTask(activity, device, param, userId, data).execute();
    }


    /*
     * The names below are the ones the dashboards, adapters and widgets call. Each one forwards,
     * with its arguments in the order its callers give them, to the sender above that runs the
     * matching Turn*, Open*, Close*, SetLevel*, SetMode*, SetColors*, SetHeat*, SetCool*, status,
     * data or settings task.
     */

    public static void turnOnDevice(Activity activity, Context context, SmartDevice device, String userId){
        // turnOn passes through turnOnDevice, and turnOff through turnOffDevice, so changing these
        // two senders changes all four names.
        sendDeviceCommandAlt(activity, context, device, userId);
    }

    public static void turnOffDevice(Activity activity, Context context, SmartDevice device, String userId){
        sendDeviceCommand(activity, context, device, userId);
    }

    public static void turnOn(Activity activity, Context context, SmartDevice device, String userId){
        turnOnDevice(activity, context, device, userId);
    }

    public static void turnOff(Activity activity, Context context, SmartDevice device, String userId){
        turnOffDevice(activity, context, device, userId);
    }

    /**
     * Every device of the type in the home.
     */
    public static void turnOnGroup(Activity activity, Context context, String homeId, String type, String userId){
        // Spaces are stripped from type in the sender it forwards to, so callers here need not
        // strip it themselves.
        sendRoomCommandAlt(activity, context, homeId, type, userId);
    }

    public static void turnOffGroup(Activity activity, Context context, String homeId, String type, String userId){
        sendRoomCommand(activity, context, homeId, type, userId);
    }

    /**
     * turnOnAllOfType and turnOffAllOfType are further names for the same home-wide group
     * commands.
     */
    public static void turnOnAllOfType(Activity activity, Context context, String homeId, String type, String userId){
        turnOnGroup(activity, context, homeId, type, userId);
    }

    public static void turnOffAllOfType(Activity activity, Context context, String homeId, String type, String userId){
        turnOffGroup(activity, context, homeId, type, userId);
    }

    /**
     * Every device of the type in one room.
     */
    public static void turnOnRoom(Activity activity, Context context, String homeId, String type, String userId, String roomId){
        // Arguments keep the caller's order, with roomId last.
        sendRoomTextCommandAlt(activity, context, homeId, type, userId, roomId);
    }

    public static void turnOffRoom(Activity activity, Context context, String homeId, String type, String userId, String roomId){
        sendRoomTextCommand(activity, context, homeId, type, userId, roomId);
    }

    /**
     * Three names per direction (Room, GroupInRoom, AllOfTypeInRoom) reach the same room task.
     */
    public static void turnOnGroupInRoom(Activity activity, Context context, String homeId, String type, String userId, String roomId){
        turnOnRoom(activity, context, homeId, type, userId, roomId);
    }

    public static void turnOffGroupInRoom(Activity activity, Context context, String homeId, String type, String userId, String roomId){
        turnOffRoom(activity, context, homeId, type, userId, roomId);
    }

    public static void turnOnAllOfTypeInRoom(Activity activity, Context context, String homeId, String type, String userId, String roomId){
        turnOnRoom(activity, context, homeId, type, userId, roomId);
    }

    public static void turnOffAllOfTypeInRoom(Activity activity, Context context, String homeId, String type, String userId, String roomId){
        turnOffRoom(activity, context, homeId, type, userId, roomId);
    }

    /**
     * A lock is closed to lock it and opened to unlock it, as the lock group commands do.
     */
    public static void lockDevice(Activity activity, Context context, SmartDevice device, String userId){
        sendDeviceCommandC(activity, context, device, userId);
    }

    public static void unlockDevice(Activity activity, Context context, SmartDevice device, String userId){
        sendDeviceCommandD(activity, context, device, userId);
    }

    /**
     * These names reach the same tasks as unlockDevice and lockDevice: open runs OpenDeviceTask
     * and close runs CloseDeviceTask.
     */
    public static void sendDeviceOpenCommand(Activity activity, Context context, SmartDevice device, String userId){
        sendDeviceCommandD(activity, context, device, userId);
    }

    public static void sendDeviceCloseCommand(Activity activity, Context context, SmartDevice device, String userId){
        sendDeviceCommandC(activity, context, device, userId);
    }

    /**
     * Group and room open commands exist only in NoContext form, so their toast depends on
     * activity alone.
     */
    public static void sendRoomOpenCommandNoContext(Activity activity, String homeId, String type, String userId){
        sendRoomCommandNoContextAlt(activity, homeId, type, userId);
    }

    public static void sendRoomTextOpenCommandNoContext(Activity activity, String homeId, String type, String userId, String roomId){
        sendRoomTextCommandNoContextAlt(activity, homeId, type, userId, roomId);
    }

    /**
     * setLevel and sendDeviceLevel both go through setDeviceLevel to the single-device level task.
     */
    public static void setDeviceLevel(Activity activity, Context context, SmartDevice device, int level, String userId){
        sendDeviceIndexCommand(activity, context, device, level, userId);
    }

    public static void setLevel(Activity activity, Context context, SmartDevice device, int level, String userId){
        setDeviceLevel(activity, context, device, level, userId);
    }

    public static void sendDeviceLevel(Activity activity, Context context, SmartDevice device, int level, String userId){
        setDeviceLevel(activity, context, device, level, userId);
    }

    /**
     * Group level names take type last, after userId. Swapping type and userId still compiles
     * because both are Strings.
     */
    public static void setGroupLevel(Activity activity, Context context, String homeId, int level, String userId, String type){
        sendRoomIndexCommand(activity, context, homeId, level, userId, type);
    }

    public static void sendGroupLevel(Activity activity, Context context, String homeId, int level, String userId, String type){
        setGroupLevel(activity, context, homeId, level, userId, type);
    }

    public static void setLevelForType(Activity activity, Context context, String homeId, int level, String userId, String type){
        setGroupLevel(activity, context, homeId, level, userId, type);
    }

    /**
     * Room level adds roomId after type, and sendRoomLevel and setLevelForTypeInRoom forward here.
     */
    public static void setGroupLevelInRoom(Activity activity, Context context, String homeId, int level, String userId, String type, String roomId){
        sendRoomIndexExtendedCommand(activity, context, homeId, level, userId, type, roomId);
    }

    public static void sendRoomLevel(Activity activity, Context context, String homeId, int level, String userId, String type, String roomId){
        setGroupLevelInRoom(activity, context, homeId, level, userId, type, roomId);
    }

    public static void setLevelForTypeInRoom(Activity activity, Context context, String homeId, int level, String userId, String type, String roomId){
        setGroupLevelInRoom(activity, context, homeId, level, userId, type, roomId);
    }

    /**
     * state is the JSON of the colour, kelvin or brightness to apply.
     */
    public static void setDeviceLightState(Activity activity, Context context, SmartDevice device, String state, String userId){
        sendDeviceParamCommandAlt(activity, context, device, state, userId);
    }

    /**
     * Group light state takes type, then state, then userId. The room form adds roomId last.
     */
    public static void setGroupLightState(Activity activity, Context context, String homeId, String type, String state, String userId){
        sendRoomParamCommandD(activity, context, homeId, type, state, userId);
    }

    public static void setGroupLightStateInRoom(Activity activity, Context context, String homeId, String type, String state, String userId, String roomId){
        sendRoomExtendedCommand(activity, context, homeId, type, state, userId, roomId);
    }

    /**
     * Heat and cool set-points run different tasks. The single-value aliases below always choose
     * heat.
     */
    public static void setDeviceHeatTemperature(Activity activity, Context context, SmartDevice device, String userId, double temperature){
        sendDeviceValueCommand(activity, context, device, userId, temperature);
    }

    /**
     * The only alias that sends a cool set-point to one device.
     */
    public static void setDeviceCoolTemperature(Activity activity, Context context, SmartDevice device, String userId, double temperature){
        sendDeviceValueCommandV2(activity, context, device, userId, temperature);
    }

    /**
     * The one set-point of a water heater, radiator valve or air conditioner is sent as the heat
     * temperature, as the single-temperature widget action does.
     */
    public static void setDeviceTemperature(Activity activity, Context context, SmartDevice device, String userId, double temperature){
        setDeviceHeatTemperature(activity, context, device, userId, temperature);
    }

    public static void sendDeviceTemperature(Activity activity, Context context, SmartDevice device, String userId, double temperature){
        setDeviceHeatTemperature(activity, context, device, userId, temperature);
    }

    /**
     * Group heat goes through sendSceneValueAltCommand, and group cool goes through
     * sendSceneValueCommand.
     */
    public static void setGroupHeatTemperature(Activity activity, Context context, String homeId, String type, String userId, double temperature){
        sendSceneValueAltCommand(activity, context, homeId, type, userId, temperature);
    }

    public static void setGroupCoolTemperature(Activity activity, Context context, String homeId, String type, String userId, double temperature){
        sendSceneValueCommand(activity, context, homeId, type, userId, temperature);
    }

    /**
     * setGroupTemperature and sendGroupTemperature send the heat value, matching the single-device
     * aliases.
     */
    public static void setGroupTemperature(Activity activity, Context context, String homeId, String type, String userId, double temperature){
        setGroupHeatTemperature(activity, context, homeId, type, userId, temperature);
    }

    public static void sendGroupTemperature(Activity activity, Context context, String homeId, String type, String userId, double temperature){
        setGroupHeatTemperature(activity, context, homeId, type, userId, temperature);
    }

    /**
     * Room temperature takes no context and sends heat. The room cool task is reached only through
     * sendSceneValueCommandNoContext.
     */
    public static void setRoomTemperature(Activity activity, String homeId, String type, String userId, double temperature, String roomId){
        sendSceneValueAltCommandNoContext(activity, homeId, type, userId, temperature, roomId);
    }

    public static void sendRoomTemperature(Activity activity, String homeId, String type, String userId, double temperature, String roomId){
        setRoomTemperature(activity, homeId, type, userId, temperature, roomId);
    }

    /**
     * mode is any String and is passed through unchanged. setCameraMode, sendCommand, the
     * five-argument sendDeviceCommand and sendDeviceSettings all land here.
     */
    public static void setDeviceMode(Activity activity, Context context, SmartDevice device, String mode, String userId){
        sendDeviceParamCommand(activity, context, device, mode, userId);
    }

    /**
     * Overload of the turn-off sender, told apart only by the extra String. With mode it sets the
     * mode, and without it the device is turned off.
     */
    public static void sendDeviceCommand(Activity activity, Context context, SmartDevice device, String mode, String userId){
        setDeviceMode(activity, context, device, mode, userId);
    }

    public static void sendCommand(Activity activity, Context context, SmartDevice device, String mode, String userId){
        setDeviceMode(activity, context, device, mode, userId);
    }

    public static void setCameraMode(Activity activity, Context context, SmartDevice device, String mode, String userId){
        setDeviceMode(activity, context, device, mode, userId);
    }

    /**
     * settings is a JSON object that carries the mode with its values.
     */
    public static void sendDeviceSettings(Activity activity, Context context, SmartDevice device, String settings, String userId){
        setDeviceMode(activity, context, device, settings, userId);
    }

    /**
     * The caller's order is homeId, mode, type, and the sender reorders these for the task.
     */
    public static void setGroupMode(Activity activity, Context context, String homeId, String mode, String type, String userId){
        sendRoomParamCommand(activity, context, homeId, mode, type, userId);
    }

    public static void sendGroupCommand(Activity activity, Context context, String homeId, String mode, String type, String userId){
        setGroupMode(activity, context, homeId, mode, type, userId);
    }

    /**
     * setRoomMode takes mode before homeId, while sendRoomCommand takes homeId before mode. Both
     * reach the same sender with homeId first.
     */
    public static void setRoomMode(Activity activity, String mode, String homeId, String type, String userId, String roomId){
        sendRoomParamCommandNoContext(activity, homeId, mode, type, userId, roomId);
    }

    /**
     * This six-argument overload without a Context sets a room's mode, unlike the five-argument
     * sendRoomCommand, which turns a group off.
     */
    public static void sendRoomCommand(Activity activity, String homeId, String mode, String type, String userId, String roomId){
        sendRoomParamCommandNoContext(activity, homeId, mode, type, userId, roomId);
    }

    /**
     * Status reads show no toast.
     */
    public static void requestStatus(Activity activity, SmartDevice device, String userId){
        sendDeviceCommandNoContext(activity, device, userId);
    }

    /**
     * requestDeviceStatus, fetchDeviceStatus, getDeviceStatus, requestCameraStatus and the
     * three-argument send all start the same status read as requestStatus.
     */
    public static void requestDeviceStatus(Activity activity, SmartDevice device, String userId){
        sendDeviceCommandNoContext(activity, device, userId);
    }

    public static void fetchDeviceStatus(Activity activity, SmartDevice device, String userId){
        sendDeviceCommandNoContext(activity, device, userId);
    }

    public static void getDeviceStatus(Activity activity, SmartDevice device, String userId){
        sendDeviceCommandNoContext(activity, device, userId);
    }

    public static void requestCameraStatus(Activity activity, SmartDevice device, String userId){
        sendDeviceCommandNoContext(activity, device, userId);
    }

    /**
     * The three-argument send reads status, and the five-argument send further down updates
     * settings.
     */
    public static void send(Activity activity, SmartDevice device, String userId){
        sendDeviceCommandNoContext(activity, device, userId);
    }

    /**
     * Reads the device's data named by data (history, health, chimes, person, ...).
     */
    public static void getDoorbellSettings(Activity activity, SmartDevice device, String userId, String data){
        sendDeviceTwoArgCommand(activity, device, userId, data);
    }

    /**
     * This four-argument overload reads data. The five-argument sendDeviceThreeArgCommand, which
     * has param, updates settings instead.
     */
    public static void sendDeviceThreeArgCommand(Activity activity, SmartDevice device, String userId, String data){
        sendDeviceTwoArgCommand(activity, device, userId, data);
    }

    /**
     * Sends the setting named by param with its JSON data.
     */
    public static void setDoorbellSetting(Activity activity, SmartDevice device, String param, String userId, String data){
        sendDeviceThreeArgCommand(activity, device, param, userId, data);
    }

    /**
     * callDeviceAction and the other remaining five-argument names forward to the settings update,
     * with param placed before userId.
     */
    public static void callDeviceAction(Activity activity, SmartDevice device, String param, String userId, String data){
        sendDeviceThreeArgCommand(activity, device, param, userId, data);
    }

    public static void send(Activity activity, SmartDevice device, String param, String userId, String data){
        sendDeviceThreeArgCommand(activity, device, param, userId, data);
    }

    public static void sendCommand(Activity activity, SmartDevice device, String param, String userId, String data){
        sendDeviceThreeArgCommand(activity, device, param, userId, data);
    }

    public static void sendCommandWithAttributes(Activity activity, SmartDevice device, String param, String userId, String data){
        sendDeviceThreeArgCommand(activity, device, param, userId, data);
    }

    public static void setDeviceProperty(Activity activity, SmartDevice device, String param, String userId, String data){
        sendDeviceThreeArgCommand(activity, device, param, userId, data);
    }

    /**
     * Told apart from the mode sender by having no Context: this form updates settings, and the
     * Context form sets a mode.
     */
    public static void sendDeviceParamCommand(Activity activity, SmartDevice device, String param, String userId, String data){
        sendDeviceThreeArgCommand(activity, device, param, userId, data);
    }


    /**
     * Prefers the activity, then the context, and shows nothing when both are null. It runs on the
     * caller's thread before execute, so that thread must be able to show a Toast.
     */
    private static void showSendingToast(Activity activity, Context context){
        if (activity != null){
            Toast.makeText(activity, activity.getResources().getString(R.string.sending_command), Toast.LENGTH_SHORT).show();
        } else if (context != null){
            Toast.makeText(context, context.getResources().getString(R.string.sending_command), Toast.LENGTH_SHORT).show();
        }
    }




}
