/*
 * Removes one device from the current user's account on a background thread, then updates local
 * state and the screen that started the task. Each constructor records its caller in a dedicated
 * field and in the shared activity field, and reads the application's Container. doInBackground
 * sends the request, and onPostExecute hands the result to handleRemoveResponse. On code 200 the
 * returned user replaces the Container's user, the device's quick actions and sort entry are
 * dropped, the caller is notified, and background services are restarted. Other outcomes show an
 * error or oops dialog chosen by the same caller field, then run onCancelled to clear progress.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ItemsSorting;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardMotionSensorActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dialog.CallGetUserHomeDataPopup;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;
import mobile.alfred.com.ui.rooms.RoomActivityCard;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveDeviceTask extends AsyncTask<Void, Void, OperationResult> {

	/**
	 * Created only by showProgressDialog, which only the plain Activity constructor calls. Every
	 * later dismiss of it either sits in a try block or checks for null first.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Set by every constructor. It is the Context for the config loader, the services restart, the
	 * popup intent and the generic error strings.
	 */
	private Activity activity;
	/**
	 * Non-null only for the plain Activity constructor. It selects the fallback branches that
	 * dismiss progressDialog and finish this Activity.
	 */
	private Activity rootActivity;
	/**
	 * Each constructor sets exactly one of these caller fields. The if/else chains below test them
	 * to decide which screen callback or dialog to use.
	 */
	private PagerHomeTabActivity homeTabActivity;
	private DashboardPlugActivity plugActivity;
	private DashboardLightsActivity lightsActivity;
	private DashboardMotionSensorActivity motionSensorActivity;
	private DashboardSwitchActivity switchActivity;
	private PagerInstallDeviceActivity installDeviceActivity;
	private RoomActivityCard roomActivity;
	private SmartDevice device;
	private Container container;
	/**
	 * This field is static, so every instance shares it. doInBackground reassigns it on each run
	 * before the request reads it.
	 */
	private static GideonController gideonController;

	/**
	 * Home tab caller. A successful removal reloads the home screen, and progress is hidden
	 * through dismissProgress.
	 */
	public RemoveDeviceTask(PagerHomeTabActivity activity, SmartDevice device)
	{
		homeTabActivity = activity;
		this.device = device;
		this.activity = homeTabActivity;
		container = ((GideonApplication)(this.activity.getApplication())).getContainer();
	}

	/**
	 * Room screen caller. Success calls hideProgressAndRefresh, and failures hide progress through
	 * hideProgress.
	 */
	public RemoveDeviceTask(RoomActivityCard roomActivity, SmartDevice device)
	{
		this.roomActivity = roomActivity;
		this.device = device;
		this.activity = roomActivity;
		container = ((GideonApplication)(this.activity.getApplication())).getContainer();
	}

	/**
	 * Generic Activity caller. Unlike the other constructors, this one shows a progress dialog at
	 * once, so it must be constructed on the main thread. Every path through handleRemoveResponse
	 * ends by finishing this Activity.
	 */
	public RemoveDeviceTask(Activity context, SmartDevice device)
	{
		activity = context;
		this.rootActivity = activity;
		this.device = device;
		container = ((GideonApplication)(this.activity.getApplication())).getContainer();
		showProgressDialog(this.activity.getString(R.string.wait_a_moment));
	}

	/**
	 * The tag argument is neither stored nor read, here or in the lights, motion sensor and switch
	 * constructors.
	 */
	public RemoveDeviceTask(DashboardPlugActivity activity, SmartDevice device, String tag)
	{
		this.activity = activity;
		plugActivity = activity;
		this.device = device;
		container = ((GideonApplication)(this.activity.getApplication())).getContainer();
	}

	/**
	 * Install-flow caller. On success the task advances the flow through onStepCompleted instead
	 * of showing anything.
	 */
	public RemoveDeviceTask(PagerInstallDeviceActivity activity, SmartDevice device)
	{
		this.activity = activity;
		installDeviceActivity = activity;
		this.device = device;
		container = ((GideonApplication)(this.activity.getApplication())).getContainer();
	}

	public RemoveDeviceTask(DashboardLightsActivity activity, SmartDevice device, String tag)
	{
		this.activity = activity;
		lightsActivity = activity;
		this.device = device;
		container = ((GideonApplication)(this.activity.getApplication())).getContainer();
	}
	
	public RemoveDeviceTask(DashboardMotionSensorActivity activity, SmartDevice device, String tag)
	{
		this.activity = activity;
		motionSensorActivity = activity;
		this.device = device;
		container = ((GideonApplication)(this.activity.getApplication())).getContainer();
	}
	
	public RemoveDeviceTask(DashboardSwitchActivity activity, SmartDevice device, String tag)
	{
		this.activity = activity;
		switchActivity = activity;
		this.device = device;
		container = ((GideonApplication)(this.activity.getApplication())).getContainer();
	}

	/**
	 * Runs the remove device request
	 *
	 */
	protected OperationResult doInBackground(Void... parameters)
	{
		// Because this runs on the background thread, the encrypted config is loaded off the main
		// thread.
		gideonController = Controllers.getGideonController(
				new EncryptedConfigLoader(activity));
		try {
			return sendRemoveDeviceRequest();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Send a request to remove the device for the current user
	 *
	 * @return The Result of the request, or null if there is no device to remove
	 * @throws IOException
	 *             Any exception that could be thrown during the request
	 */
	private OperationResult sendRemoveDeviceRequest() throws IOException {
		// The user id is read before the device checks, so the Container must hold a user even
		// when the method then returns null.
		String userId = container.getUser().getId();
		// A null device, or a device with a null type, returns null without sending a request. The
		// caller then sees the same removal error as an IOException.
		if (device == null)
			return null;

		if (device.getType() == null)
			return null;

		String deviceId = device.getId();
		// execute() runs the call synchronously on this background thread, and its result becomes
		// the argument of onPostExecute.
		return gideonController.deviceRemove(userId, deviceId).execute();
	}

	/**
	 * Runs on the main thread through onPostExecute. Code 200 commits the removal locally; 501,
	 * 500, 400 and 408 show server-derived messages; any other code or a null result shows the
	 * generic removal error. Every failure path also calls onCancelled.
	 */
	protected void handleRemoveResponse(OperationResult result) {
		Log.d("removeDeviceCompleted", "" + result);
		if (result != null) {
			switch(result.getCode()){
			case 200:
				JSONObject json;
				try {
					// The output object is cast to a String and parsed as the updated user. If the
					// JSONObject cannot be built, no local state changes and the catch block below
					// reports the error.
					json = new JSONObject(
							(String) result.getOutputObject());
					Log.d("json", "" + json);

					MyParser parser = new MyParser();
					// if success, update the local data structure
					User user = parser.getUserFromJsonObject(json);
					// The server's user object replaces the cached one wholesale, instead of the
					// device being removed from the local copy.
					container.setUser(user);
					// homeTabActivity is passed for every caller, so it is null unless the task
					// came from the home tab constructor.
					DeviceType.removeDeviceQuickActions(homeTabActivity, device, user, container);

					// Drops the device id from the saved item ordering, keyed by the same id that
					// was sent to the server.
					ItemsSorting.removeDeviceFromSortingPreferences(container, device.getId());

					// Since each constructor sets one caller field, exactly one branch runs.
					// Dashboards receive onDeviceRemoved with the device, while the other screens
					// reload, advance or close.
					if(plugActivity != null)
						plugActivity.onDeviceRemoved(device);
					else if(lightsActivity != null)
						lightsActivity.onDeviceRemoved(device);
					else if(motionSensorActivity != null)
						motionSensorActivity.onDeviceRemoved(device);
					else if(switchActivity != null)
						switchActivity.onDeviceRemoved(device);
					else if(homeTabActivity != null)
						homeTabActivity.reloadHome();
					else if(installDeviceActivity != null)
						installDeviceActivity.onStepCompleted();
					else if(roomActivity != null){
						roomActivity.hideProgressAndRefresh();
					}else if(rootActivity != null) {
						// Any exception from dismiss is ignored, so finish() below still runs.
						try{
							progressDialog.dismiss();
						}catch (Exception e){

						}

						rootActivity.finish();
					}

					// Services are stopped and restarted with the Container's current device list
					// after the caller has been notified. This happens for every caller.
					ServicesUtil servicesUtil = new ServicesUtil();
					servicesUtil.stopAllServices(activity);
					servicesUtil.startAllServices(activity, container.getDevices());

				} catch (JSONException e) {
					// The install-flow caller matches none of these branches and only reaches the
					// onCancelled call below.
					if(roomActivity != null){
						showErrorDialog(""+ roomActivity.getResources().getString(R.string.error_removing_device));
					}else if(homeTabActivity != null)
						showErrorDialog(""+homeTabActivity.getResources().getString(R.string.error_removing_device));
					else if(plugActivity != null)
						showErrorDialog(""+plugActivity.getResources().getString(R.string.error_removing_device));
					else if(lightsActivity != null)
						showErrorDialog(""+lightsActivity.getResources().getString(R.string.error_removing_device));
					else if(motionSensorActivity != null)
						showErrorDialog(""+motionSensorActivity.getResources().getString(R.string.error_removing_device));
					else if(switchActivity != null)
						showErrorDialog(""+switchActivity.getResources().getString(R.string.error_removing_device));
					else if(rootActivity != null) {
						try{
							progressDialog.dismiss();
						}catch (Exception ex){

						}
						showErrorDialog(""+rootActivity.getResources().getString(R.string.error_removing_device));
						rootActivity.finish();
					}

					e.printStackTrace();
					// onCancelled is called directly here as a shared cleanup step, not through
					// cancel().
					onCancelled();
				}
				break;
			case 501:
				// A 501 message containing "not retrieve" shows the generic error text: as an oops
				// dialog for the install caller, or through the CallGetUserHomeDataPopup activity
				// for everyone else. Any other 501 message goes straight to the oops dialog.
				if (result.getMessage().contains("not retrieve")) {
					if(installDeviceActivity != null)
						showOopsDialog(""+installDeviceActivity.getResources().getString(R.string.generic_error));
					else showPopupMessage(activity.getResources().getString(R.string.generic_error));
				} else
					showOopsDialog(activity.getResources().getString(R.string.generic_error));
				onCancelled();
				break;
			case 500:
				// The raw server message goes through ServerErrorMessages.getPrettyMessage with
				// the caller as Context before it is shown in the error dialog.
				if(installDeviceActivity != null)
					showErrorDialog(""+ServerErrorMessages.getPrettyMessage(null, installDeviceActivity,
							result.getMessage()));
				else showErrorDialog(""+ServerErrorMessages.getPrettyMessage(null, activity,
						result.getMessage()));
				onCancelled();
				break;
			// Codes 400 and 408 share one path: the prettified server message is shown in the oops
			// dialog rather than the error dialog.
			case 400:
			case 408:
				showOopsDialog(""+ServerErrorMessages.getPrettyMessage(null, activity,
						result.getMessage()));
				onCancelled();
				break;
			// Any other code, for example 201 or 404, shows the generic removal error text.
			default:
				if(roomActivity != null){
					showErrorDialog(""+ roomActivity.getResources().getString(R.string.error_removing_device));
				}else if(homeTabActivity != null)
					showErrorDialog(""+homeTabActivity.getResources().getString(R.string.error_removing_device));
				else if(plugActivity != null)
					showErrorDialog(""+plugActivity.getResources().getString(R.string.error_removing_device));
				else if(lightsActivity != null)
					showErrorDialog(""+lightsActivity.getResources().getString(R.string.error_removing_device));
				else if(motionSensorActivity != null)
					showErrorDialog(""+motionSensorActivity.getResources().getString(R.string.error_removing_device));
				else if(switchActivity != null)
					showErrorDialog(""+switchActivity.getResources().getString(R.string.error_removing_device));
				else if(rootActivity != null) {
					try{
						progressDialog.dismiss();
					}catch (Exception ex){

					}
					showErrorDialog(""+rootActivity.getResources().getString(R.string.error_removing_device));
					rootActivity.finish();
				}
				onCancelled();
				break;
			}
		}else{ //if result = null
			// A null result means doInBackground caught an IOException or skipped the request.
			// onCancelled runs first, so home and room progress is already hidden when the dialog
			// appears.
			onCancelled();
			if(roomActivity != null){
				showErrorDialog(""+roomActivity.getResources().getString(R.string.error_removing_device));
			}else 	if(homeTabActivity != null)
				showErrorDialog(""+homeTabActivity.getResources().getString(R.string.error_removing_device));
			else if(plugActivity != null)
				showErrorDialog(""+plugActivity.getResources().getString(R.string.error_removing_device));
			else if(lightsActivity != null)
				showErrorDialog(""+lightsActivity.getResources().getString(R.string.error_removing_device));
			else if(motionSensorActivity != null)
				showErrorDialog(""+motionSensorActivity.getResources().getString(R.string.error_removing_device));
			else if(switchActivity != null)
				showErrorDialog(""+switchActivity.getResources().getString(R.string.error_removing_device));
			else if(rootActivity != null) {
				try{
					progressDialog.dismiss();
				}catch (Exception ex){

				}
				showErrorDialog(""+rootActivity.getResources().getString(R.string.error_removing_device));
				rootActivity.finish();
			}

		}
	}

	@Override
	protected void onPostExecute(OperationResult result) {
		handleRemoveResponse(result);
	}

	/**
	 * Reached only for a 501 "not retrieve" message outside the install flow. It hides home or
	 * room progress, then starts CallGetUserHomeDataPopup with the text in the "message" extra,
	 * adding FLAG_ACTIVITY_NEW_TASK to the intent.
	 */
	private void showPopupMessage(String message) {
		if(homeTabActivity != null)
			homeTabActivity.dismissProgress();
		else if(roomActivity != null)
			roomActivity.hideProgress();
		Intent i = new Intent(activity, CallGetUserHomeDataPopup.class);
		i.putExtra("message", message);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}


	/**
	 * Uses the first non-null caller in this order: home tab, room, switch, plug, lights, motion
	 * sensor. It hides that screen's progress, then shows a titled error dialog; install and plain
	 * Activity callers get no dialog from this method. The dashboard variants cannot be dismissed
	 * by back or by an outside touch.
	 */
	private void showErrorDialog(String message){
		if(homeTabActivity != null){
			homeTabActivity.dismissProgress();
			new MaterialDialog.Builder(homeTabActivity)
			.title(""+homeTabActivity.getResources().getString(R.string.error))
			.icon(homeTabActivity.getResources().getDrawable(R.drawable.errore))
			.content(message)
			.positiveText(homeTabActivity.getResources().getString(R.string.ok))
			.titleColor(homeTabActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(homeTabActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(homeTabActivity.getResources().getColor(R.color.grey_gideon))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					// Pressing OK hides progress again, so the home screen is usable once the
					// dialog closes.
					homeTabActivity.dismissProgress();
				}
			}).show();
		}else if(roomActivity != null){
			roomActivity.hideProgress();
			new MaterialDialog.Builder(roomActivity)
			.title(""+roomActivity.getResources().getString(R.string.error))
			.content(message)
			.positiveText(roomActivity.getResources().getString(R.string.ok))
			.titleColor(roomActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(roomActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(roomActivity.getResources().getColor(R.color.grey_gideon))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					roomActivity.hideProgress();
				}
			}).show();
		}else if(switchActivity != null){
			switchActivity.dismissProgress();
			new MaterialDialog.Builder(switchActivity)
			.title(""+switchActivity.getResources().getString(R.string.error))
			.content(message)
			.positiveText(switchActivity.getResources().getString(R.string.ok))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onAny(MaterialDialog dialog) {
					super.onAny(dialog);
					// onAny fires for every button, so closing this dialog always finishes the
					// dashboard. The plug, lights and motion sensor variants below do the same.
					switchActivity.finish();
				}
			})
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.titleColor(switchActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(switchActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(switchActivity.getResources().getColor(R.color.grey_gideon))
			.show();
		}
		else if(plugActivity != null){
			plugActivity.dismissProgress();
			new MaterialDialog.Builder(plugActivity)
			.title(""+plugActivity.getResources().getString(R.string.error))
			.content(message)
			.positiveText(plugActivity.getResources().getString(R.string.ok))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onAny(MaterialDialog dialog) {
					super.onAny(dialog);
					plugActivity.finish();
				}
			})
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.titleColor(plugActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(plugActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(plugActivity.getResources().getColor(R.color.grey_gideon))
			.show();
		}else if(lightsActivity != null){
			lightsActivity.dismissProgress();
			new MaterialDialog.Builder(lightsActivity)
			.title(""+lightsActivity.getResources().getString(R.string.error))
			.content(message)
			.positiveText(lightsActivity.getResources().getString(R.string.ok))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onAny(MaterialDialog dialog) {
					super.onAny(dialog);
					lightsActivity.finish();
				}
			})
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.titleColor(lightsActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(lightsActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(lightsActivity.getResources().getColor(R.color.grey_gideon))
			.show();
		}
		else if(motionSensorActivity != null){
			motionSensorActivity.dismissProgress();
			new MaterialDialog.Builder(motionSensorActivity)
			.title(""+motionSensorActivity.getResources().getString(R.string.error))
			.content(message)
			.positiveText(motionSensorActivity.getResources().getString(R.string.ok))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onAny(MaterialDialog dialog) {
					super.onAny(dialog);
					motionSensorActivity.finish();
				}
			})
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.titleColor(motionSensorActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(motionSensorActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(motionSensorActivity.getResources().getColor(R.color.grey_gideon))
			.show();
		}
	}

	/**
	 * Checks callers in a different order: home, switch, room, plug, motion sensor, lights. The
	 * room dialog cannot be cancelled but only hides progress on OK. The lights dialog has no
	 * callback and no cancelable settings, so the screen stays open. Install and plain Activity
	 * callers get no dialog.
	 */
	private void showOopsDialog(String message){
		if(homeTabActivity != null){
			homeTabActivity.dismissProgress();
			new MaterialDialog.Builder(homeTabActivity)
			.title(""+homeTabActivity.getResources().getString(R.string.oops))
			.icon(homeTabActivity.getResources().getDrawable(R.drawable.errore))
			.content(message)
			.positiveText(homeTabActivity.getResources().getString(R.string.ok))
			.titleColor(homeTabActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(homeTabActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(homeTabActivity.getResources().getColor(R.color.grey_gideon))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					homeTabActivity.dismissProgress();
				}
			}).show();
		}
		else if(switchActivity != null){
			switchActivity.dismissProgress();
			new MaterialDialog.Builder(switchActivity)
			.title(""+switchActivity.getResources().getString(R.string.oops))
			.content(message)
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onAny(MaterialDialog dialog) {
					super.onAny(dialog);
					switchActivity.finish();
				}
			})
			.positiveText(switchActivity.getResources().getString(R.string.ok))
			.titleColor(switchActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(switchActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(switchActivity.getResources().getColor(R.color.grey_gideon)).show();
		}
		else if(roomActivity != null){
			roomActivity.hideProgress();
			new MaterialDialog.Builder(roomActivity)
			.title(""+roomActivity.getResources().getString(R.string.oops))
			.content(message)
			.positiveText(roomActivity.getResources().getString(R.string.ok))
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.titleColor(roomActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(roomActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(roomActivity.getResources().getColor(R.color.grey_gideon))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					roomActivity.hideProgress();
				}
			}).show();
		}else if(plugActivity != null){
			plugActivity.dismissProgress();
			new MaterialDialog.Builder(plugActivity)
			.title(""+plugActivity.getResources().getString(R.string.oops))
			.content(message)
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onAny(MaterialDialog dialog) {
					super.onAny(dialog);
					plugActivity.finish();
				}
			})
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.positiveText(plugActivity.getResources().getString(R.string.ok))
			.titleColor(plugActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(plugActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(plugActivity.getResources().getColor(R.color.grey_gideon)).show();
		}
		else if(motionSensorActivity != null){
			motionSensorActivity.dismissProgress();
			new MaterialDialog.Builder(motionSensorActivity)
			.title(""+motionSensorActivity.getResources().getString(R.string.oops))
			.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onAny(MaterialDialog dialog) {
					super.onAny(dialog);
					motionSensorActivity.finish();
				}
			})
			.content(message)
			.cancelable(false)
			.canceledOnTouchOutside(false)
			.positiveText(motionSensorActivity.getResources().getString(R.string.ok))
			.titleColor(motionSensorActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(motionSensorActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(motionSensorActivity.getResources().getColor(R.color.grey_gideon)).show();
		}
		else if(lightsActivity != null){
			lightsActivity.dismissProgress();
			new MaterialDialog.Builder(lightsActivity)
			.title(""+lightsActivity.getResources().getString(R.string.oops))
			.content(message)
			.positiveText(lightsActivity.getResources().getString(R.string.ok))
			.titleColor(lightsActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(lightsActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(lightsActivity.getResources().getColor(R.color.grey_gideon)).show();
		}
	}

	/**
	 * As an AsyncTask override, this also runs if the task is cancelled. It hides home or room
	 * progress, or, for the plain Activity caller, dismisses the dialog and finishes the Activity.
	 * Dashboard and install callers are left unchanged.
	 */
	@Override
	protected void onCancelled(){
		if(homeTabActivity != null)
			homeTabActivity.dismissProgress();
		else if(roomActivity != null){
			roomActivity.hideProgress();
		}else if(rootActivity != null) {
			try{
				// The isShowing check matters because the default and null-result branches may
				// already have dismissed the dialog before this runs.
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}catch (Exception ex){

			}
			rootActivity.finish();
		}
	}

	/**
	 * Builds an indeterminate dialog with a red CircularProgressDrawable that an outside touch
	 * cannot cancel, shows it, and keeps it in progressDialog. Call it on the main thread. Calling
	 * it again replaces the reference, so later dismissals reach only the newest dialog.
	 */
	public void showProgressDialog(String message){
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
		progressDialog.show();

	}

}
