/*
 * Sends a brain-mode change for one device on a background thread and reports the outcome to the
 * screen that created the task. Each constructor stores its caller in a dedicated field and in
 * contextActivity. doInBackground builds the controller and sends the request, and onPostExecute
 * passes the result to handleBrainModeResponse. On code 200 the new value is written into the
 * matching devices of the given list and pushed into the Container's room data before the caller
 * is told. Every other outcome reports failure with a message and, where the callback takes one, a
 * null mode.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.SupportMethods;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.InsideSmartManagementActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;

public class SetBrainModeTask extends AsyncTask<Void, String, OperationResult> {

	/**
	 * Each constructor sets exactly one of these five caller fields. The if/else chains test them
	 * in the same order to pick the callback.
	 */
	private InsideSmartManagementActivity smartManagementActivity;
	private Activity contextActivity;
	private String userId;
	private String brainModeValue;
	private String deviceId;
	/**
	 * Set anew on each doInBackground run, before the request uses it.
	 */
	private GideonController gideonController;
	/**
	 * The caller's own list. On success its matching entries are changed in place.
	 */
	private ArrayList<SmartDevice> devices;
	private DashboardLightsActivity lightsActivity;
	private DashboardPlugActivity plugActivity;
	private DashboardSwitchActivity switchActivity;
	private DashboardThermostatActivity thermostatActivity;
	
	/**
	 * The brainMode argument becomes brainModeValue. The request sends brainMode, userId and id in
	 * that order.
	 */
	public SetBrainModeTask(InsideSmartManagementActivity context, String userId, String brainMode, String id, ArrayList<SmartDevice> devices)
	{
		this.userId = userId;
		smartManagementActivity = context;
		contextActivity = context;
		brainModeValue = brainMode;
		deviceId = id;
		this.devices = devices;
	}
	
	public SetBrainModeTask(DashboardLightsActivity context, String userId, String brainMode, String id, ArrayList<SmartDevice> devices)
	{
		lightsActivity = context;
		contextActivity = context;
		this.userId = userId;
		brainModeValue = brainMode;
		deviceId = id;
		this.devices = devices;
	}
	
	public SetBrainModeTask(DashboardPlugActivity context, String userId, String brainMode, String id, ArrayList<SmartDevice> devices)
	{
		plugActivity = context;
		contextActivity = context;
		this.userId = userId;
		brainModeValue = brainMode;
		deviceId = id;
		this.devices = devices;
	}
	
	public SetBrainModeTask(DashboardSwitchActivity context, String userId, String brainMode, String id, ArrayList<SmartDevice> devices)
	{
		switchActivity = context;
		contextActivity = context;
		this.userId = userId;
		brainModeValue = brainMode;
		deviceId = id;
		this.devices = devices;
	}
	
	public SetBrainModeTask(DashboardThermostatActivity context, String userId, String brainMode, String id, ArrayList<SmartDevice> devices)
	{
		thermostatActivity = context;
		contextActivity = context;
		this.userId = userId;
		brainModeValue = brainMode;
		deviceId = id;
		this.devices = devices;
	}
	/**
	 * Runs the brain mode request
	 * 
	 */
	protected OperationResult doInBackground(Void... arg0) {
		// The config loader is built over contextActivity on the background thread, outside the
		// try below.
		gideonController = Controllers.getGideonController(new EncryptedConfigLoader(contextActivity));
		try {
			return sendBrainModeRequest();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Send a request to set the brain mode of a device
	 * 
	 * @return The Result of the request, or null if the request failed
	 */
	private OperationResult sendBrainModeRequest() {
		try {
			// execute() runs synchronously on this thread. Any exception while building or running
			// the call yields null, which the handler reports as a generic error.
			return gideonController.deviceUpdateBrainMode(brainModeValue, userId, deviceId).execute();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs on the main thread. Code 200 updates local data and reports success; 500 reports the
	 * prettified server message; any other code or a null result reports the R.string.error text.
	 */
	protected void handleBrainModeResponse(OperationResult result) {
		Log.d("result_setDeviceBrainMode", ""+result);
		if (result != null) {
			switch(result.getCode()){
			case 200:
				// The Container is read only on success, through the caller's Application.
				Container container = ((GideonApplication)(contextActivity.getApplication())).getContainer();
				ArrayList<DeviceGroup> rooms = container.getRooms();
				// Ids are compared case-insensitively, and the loop does not stop at the first
				// match, so every entry with that id is updated. Each one is pushed to the first
				// room whose id matches its roomId; if no room matches, only the device object
				// itself changes.
				for(SmartDevice device : devices)
				{
					if(device.getId().equalsIgnoreCase(deviceId))
					{
						device.setBrainMode(brainModeValue);
						for(DeviceGroup room : rooms)
						{
							if(device.getRoomId().equalsIgnoreCase(room.getId()))
							{
								SupportMethods support = new SupportMethods();
								support.updateDevice(container, room, device);
								break;
							}
						}
					}
				}
				// The lights and thermostat screens use differently named callbacks. On success
				// the saved brainModeValue is passed as the third argument.
				if(smartManagementActivity != null)
					smartManagementActivity.onDeviceSaved(true, smartManagementActivity.getString(R.string.preferences_saved));
				else if(lightsActivity != null)
					lightsActivity.onUpdateResult(true, lightsActivity.getString(R.string.preferences_saved), brainModeValue);
				else if(plugActivity != null)
					plugActivity.onBrainModeSaved(true, plugActivity.getString(R.string.preferences_saved), brainModeValue);
				else if(switchActivity != null)
					switchActivity.onBrainModeSaved(true, switchActivity.getString(R.string.preferences_saved), brainModeValue);
				else if(thermostatActivity != null)
					thermostatActivity.onSaveResult(true, thermostatActivity.getString(R.string.preferences_saved), brainModeValue);
				break;
			case 500:
				// contextActivity supplies the Context for formatting the server message, and the
				// null third argument tells the dashboards that no mode was saved.
				if(smartManagementActivity != null)
					smartManagementActivity.onDeviceSaved(false, ""+ServerErrorMessages.getPrettyMessage(null, contextActivity,
						result.getMessage()));
				else if(lightsActivity != null)
					lightsActivity.onUpdateResult(false, ""+ServerErrorMessages.getPrettyMessage(null, contextActivity,
							result.getMessage()), null);
				else if(plugActivity != null)
					plugActivity.onBrainModeSaved(false, ""+ServerErrorMessages.getPrettyMessage(null, contextActivity,
							result.getMessage()), null);
				else if(switchActivity != null)
					switchActivity.onBrainModeSaved(false, ""+ServerErrorMessages.getPrettyMessage(null, contextActivity,
							result.getMessage()), null);
				else if(thermostatActivity != null)
					thermostatActivity.onSaveResult(false, ""+ServerErrorMessages.getPrettyMessage(null, contextActivity,
							result.getMessage()), null);
				break;
			default:
				// Any code other than 200 or 500 gets the plain R.string.error text, the same as a
				// null result below.
				if(smartManagementActivity != null)
					smartManagementActivity.onDeviceSaved(false, smartManagementActivity.getString(R.string.error));
				else if(lightsActivity != null)
					lightsActivity.onUpdateResult(false, lightsActivity.getString(R.string.error), null);
				else if(plugActivity != null)
					plugActivity.onBrainModeSaved(false, plugActivity.getString(R.string.error), null);
				else if(switchActivity != null)
					switchActivity.onBrainModeSaved(false, switchActivity.getString(R.string.error), null);
				else if(thermostatActivity != null)
					thermostatActivity.onSaveResult(false, thermostatActivity.getString(R.string.error), null);
				break;
			}
		}else{ //if result = null
			if(smartManagementActivity != null)
				smartManagementActivity.onDeviceSaved(false, smartManagementActivity.getString(R.string.error));
			else if(lightsActivity != null)
				lightsActivity.onUpdateResult(false, lightsActivity.getString(R.string.error), null);
			else if(plugActivity != null)
				plugActivity.onBrainModeSaved(false, plugActivity.getString(R.string.error), null);
			else if(switchActivity != null)
				switchActivity.onBrainModeSaved(false, switchActivity.getString(R.string.error), null);
			else if(thermostatActivity != null)
				thermostatActivity.onSaveResult(false, thermostatActivity.getString(R.string.error), null);
		}
	} 

	@Override
	protected void onPostExecute(OperationResult result) {
		handleBrainModeResponse(result);
	}
}
