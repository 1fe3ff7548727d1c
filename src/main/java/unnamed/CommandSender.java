package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;

public class CommandSender {


    /**
     * Starts a SetHeatTemperatureTask for one device. The device must be non-null, because the
     * task reads its id.
     */
    public static void sendDeviceValueCommand(Activity activity, Context context, SmartDevice device, String userId, double value){
        // Every sender except the silent ones shows the "sending" toast before starting its task,
        // so the toast appears even if the request later fails.
        showSendingToast(activity, context);
        new SetHeatTemperatureTask(activity, context, device, userId, value).execute();
    }

    public static void sendDeviceValueCommandV2(Activity activity, Context context, SmartDevice device, String userId, double value){
        showSendingToast(activity, context);
        new SetCoolTemperatureTask(activity, context, device, userId, value).execute();
    }

    /**
     * Spaces are stripped from location before it is sent. A null location throws
     * NullPointerException here, before any task starts.
     */
    public static void sendSceneValueCommand(Activity activity, Context context, String userId, String location, String type, double value){
        showSendingToast(activity, context);
        new SetCoolTemperatureAllTask(activity, context, userId, location.replace(" ", ""), type, value).execute();
    }

    /**
     * NoContext variants pass a null context, so the toast appears only when activity is non-null.
     */
    public static void sendSceneValueCommandNoContext(Activity activity, String userId, String location, String type, double value, String scene){
        showSendingToast(activity, null);
        new SetRoomCoolTemperatureTask(activity, userId, location.replace(" ", ""), type, value, scene).execute();
    }

    public static void sendSceneValueAltCommand(Activity activity, Context context, String userId, String location, String type, double value){
        showSendingToast(activity, context);
        new SetHeatTemperatureAllTask(activity, context, userId, location.replace(" ", ""), type, value).execute();
    }

    public static void sendSceneValueAltCommandNoContext(Activity activity, String userId, String location, String type, double value, String scene){
        showSendingToast(activity, null);
        new SetRoomHeatTemperatureTask(activity, userId, location.replace(" ", ""), type, value, scene).execute();
    }

    public static void sendDeviceCommand(Activity activity, Context context, SmartDevice device, String userId){
        showSendingToast(activity, context);
        new TurnOffTask(activity, context, device, userId).execute();
    }

    public static void sendRoomCommand(Activity activity, Context context, String userId, String location, String type){
        showSendingToast(activity, context);
        new TurnOffAllTask(activity, context, userId, location.replace(" ", ""), type).execute();
    }

    public static void sendRoomTextCommand(Activity activity, Context context, String userId, String location, String type, String scene){
        showSendingToast(activity, context);
        new TurnOffRoomTask(activity, context, userId, location.replace(" ", ""), type, scene).execute();
    }

    public static void sendRoomCommandAlt(Activity activity, Context context, String userId, String location, String type){
        showSendingToast(activity, context);
        new TurnOnAllTask(activity, context, userId, location.replace(" ", ""), type).execute();
    }

    public static void sendRoomTextCommandAlt(Activity activity, Context context, String userId, String location, String type, String payload){
        showSendingToast(activity, context);
        new TurnOnRoomTask(activity, context, userId, location.replace(" ", ""), type, payload).execute();
    }

    public static void sendDeviceCommandAlt(Activity activity, Context context, SmartDevice device, String userId){
        showSendingToast(activity, context);
        new TurnOnTask(activity, context, device, userId).execute();
    }

    public static void sendDeviceParamCommand(Activity activity, Context context, SmartDevice device, String userId, String param){
        showSendingToast(activity, context);
        new DeviceParamCommandTask(activity, context, device, userId, param).execute();
    }

    public static void sendRoomParamCommand(Activity activity, Context context, String userId, String param, String location, String mode){
        showSendingToast(activity, context);
        new SetModeAllTask(activity, context, param, mode, userId, location.replace(" ", "")).execute();
    }

    public static void sendRoomParamCommandNoContext(Activity activity, String userId, String param, String location, String mode, String scene){
        showSendingToast(activity, null);
        new SetRoomModeTask(activity, param, mode, userId, location.replace(" ", ""), scene).execute();
    }

    /**
     * Unlike the other room senders, spaces are stripped from param here, and location is passed
     * through unchanged.
     */
    public static void sendRoomParamCommandD(Activity activity, Context context, String type, String param, String userId, String location){
        showSendingToast(activity, context);
        new SetColorsAllTask(activity, context, type, param.replace(" ", ""), userId, location).execute();
    }

    /**
     * Only typef has its spaces stripped; color, seta and param are passed through as given.
     */
    public static void sendRoomExtendedCommand(Activity activity, Context context, String type, String typef, String color, String seta, String param){
        showSendingToast(activity, context);
        new SetRoomColorsTask(activity, context, type, typef.replace(" ", ""), color, seta, param).execute();
    }

    public static void sendDeviceParamCommandAlt(Activity activity, Context context, SmartDevice device, String userId, String param){
        showSendingToast(activity, context);
        new SetColorsTask(activity, context, device, userId, param).execute();
    }

    public static void sendDeviceIndexCommand(Activity activity, Context context, SmartDevice device, int level, String userId){
        showSendingToast(activity, context);
        new SetLevelTask2(activity, context, device, level, userId).execute();
    }

    /**
     * Spaces are stripped from type rather than location in this sender.
     */
    public static void sendRoomIndexCommand(Activity activity, Context context, String param, int index, String location, String type){
        showSendingToast(activity, context);
        new SetLevelAllTask(activity, context, param, index, location, type.replace(" ", "")).execute();
    }

    public static void sendRoomIndexExtendedCommand(Activity activity, Context context, String param, int index, String location, String type, String id){
        showSendingToast(activity, context);
        new SetRoomLevelTask(activity, context, param, index, location, type.replace(" ", ""), id).execute();
    }

    /**
     * No toast is shown: ResponseHandler and the data tasks call this after an error to quietly
     * reload device status.
     */
    public static void sendDeviceCommandNoContext(Activity activity, SmartDevice device, String userId){
        new DeviceStatusTask(activity, device, userId).execute();
    }

    public static void sendDeviceCommandC(Activity activity, Context context, SmartDevice device, String userId){
        showSendingToast(activity, context);
        new CloseDeviceTask(activity, context, device, userId).execute();
    }

    /**
     * Spaces are stripped from param rather than location.
     */
    public static void sendRoomCommandNoContext(Activity activity, String userId, String param, String location){
        showSendingToast(activity, null);
        new CloseAllTask(activity, userId, param.replace(" ", ""), location).execute();
    }

    public static void sendRoomTextCommandNoContext(Activity activity, String userId, String param, String location, String scene){
        showSendingToast(activity, null);
        new CloseRoomTask(activity, userId, param.replace(" ", ""), location, scene).execute();
    }

    public static void sendDeviceCommandD(Activity activity, Context context, SmartDevice device, String userId){
        showSendingToast(activity, context);
        new OpenDeviceTask(activity, context, device, userId).execute();
    }

    public static void sendRoomCommandNoContextAlt(Activity activity, String userId, String param, String location){
        showSendingToast(activity, null);
        new OpenAllTask(activity, userId, param.replace(" ", ""), location).execute();
    }

    public static void sendRoomTextCommandNoContextAlt(Activity activity, String userId, String param, String location, String scene){
        showSendingToast(activity, null);
        new OpenRoomTask(activity, userId, param.replace(" ", ""), location, scene).execute();
    }

    /**
     * The thermostat activity is passed as the toast host, so the toast is shown whenever that
     * activity is non-null.
     */
    public static void sendThermostatCommand(DashboardThermostatActivity activity, SmartDevice device, String param, String payload){
        showSendingToast(activity, null);
        new SetCoolTemperatureValueTask(activity, device, param, payload).execute();
    }

    /**
     * No toast is shown for data fetches. DeviceDataTask takes (activity, device, userId, data),
     * so param arrives as its userId and payload as its data.
     */
    public static void sendDeviceTwoArgCommand(Activity activity, SmartDevice device, String param, String payload){
        new DeviceDataTask(activity, device, param, payload).execute();
    }

    /**
     * No toast is shown; the arguments are forwarded in the order given.
     */
    public static void sendDeviceThreeArgCommand(Activity activity, SmartDevice device, String param1, String param2, String payload){
        new UpdateSettingsTask(activity, device, param1, param2, payload).execute();
    }

    /**
     * DeviceDataWithParamTask takes (activity, device, param, userId, data): param1 becomes param,
     * param2 becomes userId and payload becomes data.
     */
    public static void sendDeviceThreeArgCommandAlt(Activity activity, SmartDevice device, String param1, String param2, String payload){
        new DeviceDataWithParamTask(activity, device, param1, param2, payload).execute();
    }


    /**
     * The activity is preferred over the context. If both are null, nothing is shown and no
     * exception is thrown.
     */
    private static void showSendingToast(Activity activity, Context context){
        if (activity != null){
            Toast.makeText(activity, activity.getResources().getString(R.string.sending_command), Toast.LENGTH_SHORT).show();
        } else if (context != null){
            Toast.makeText(context, context.getResources().getString(R.string.sending_command), Toast.LENGTH_SHORT).show();
        }
    }




}
