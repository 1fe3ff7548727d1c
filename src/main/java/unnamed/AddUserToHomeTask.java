/*
 * Sends an add-user-to-home request on a background thread and handles the reply on the UI thread.
 * Each of the three constructors sets one caller field (context, getInvitedActivity or
 * invitationsActivity), and each later step picks its behaviour by testing which of them is
 * non-null. On a 200 reply the joined home is taken from the user JSON in the reply and appended
 * to the user held in the shared Container. The caller is then moved on: an InvitationsActivity
 * gets acceptNotification, a plain Context starts ChooseHomeActivity, and a GetInvitedActivity
 * starts HomeDataUpdateTask. Codes 400 and 408 show an oops dialog, 500 an error dialog, and any
 * other code or a failed request a generic error dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.login.ChooseHomeActivity;
import mobile.alfred.com.ui.login.GetInvitedActivity;
import mobile.alfred.com.ui.settings.InvitationsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a user to a home by user id and role. It then appends the joined home to the stored user
 * and moves the caller on.
 */
public class AddUserToHomeTask extends AsyncTask<Void,Void,OperationResult> {	
	
    private Context context;
    private String adminId;
    private String userId;
    private String role;
    private String homeId;
    /**
     * Static, so one controller is shared by every instance of this task; each doInBackground
     * replaces it before sending.
     */
    private static GideonController gideonController;
    /**
     * Set by the GetInvitedActivity and InvitationsActivity constructors and left null by the
     * Context one; the 400, 408 and 500 branches use it to decide which argument of
     * getPrettyMessage gets the caller.
     */
    private Activity activity;
    private GetInvitedActivity getInvitedActivity;
    /**
     * Created only by the GetInvitedActivity constructor and used only for the HomeDataUpdateTask
     * started after a successful join; null for the other callers.
     */
    private ThreadPoolExecutor executor;
    private Container container;
    private InvitationsActivity invitationsActivity;
    private int position;
    
    
    
    /**
     * For a caller that is neither of the two activities. It leaves activity null, so errors use
     * the Context variant of getPrettyMessage and success starts ChooseHomeActivity. The
     * application context must be a GideonApplication or the cast throws.
     */
    public AddUserToHomeTask(Context context, String role, String userId, String adminId, String homeId){
        this.context = context;
        this.userId = userId;
        this.adminId = adminId;
        this.homeId = homeId;
        this.role = role;
        container = ((GideonApplication)context.getApplicationContext()).getContainer();
    }
    
    public AddUserToHomeTask(GetInvitedActivity context, String role, String userId, String adminId, String homeId){
        this.getInvitedActivity = context;
        this.userId = userId;
        this.adminId = adminId;
        this.homeId = homeId;
        this.role = role;
        
		// This pool is used only to run HomeDataUpdateTask after a successful join from this
		// caller. It adds threads up to the core size of 60, then queues up to 80 tasks, then
		// grows to 80 threads. Beyond 80 running plus 80 queued (160 in all) it rejects. The
		// 10-second idle timeout applies to all threads, core ones included.
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
		executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
		executor.allowCoreThreadTimeOut(true);
		
		// Setting activity here makes the error branches pass this caller as the activity argument
		// of getPrettyMessage.
		activity = context;
		container = ((GideonApplication) context.getApplication()).getContainer();
     }
    
    /**
     * position is set only here and is passed back through acceptNotification.
     */
    public AddUserToHomeTask(InvitationsActivity context, String role, String userId, String adminId, String homeId, int position) {
        this.invitationsActivity = context;
        this.userId = userId;
        this.adminId = adminId;
        this.homeId = homeId;
        this.role = role;
        this.position = position;
        
		container = ((GideonApplication) context.getApplication()).getContainer();
		activity = context;
	}
    
    @Override
    protected OperationResult doInBackground(Void... params) {
        EncryptedConfigLoader apiClient = null;
        
        // Each constructor sets exactly one of the three caller fields, so the API client is built
        // from the one caller this task was made for.
        if(context != null)
            apiClient = new EncryptedConfigLoader(context);
        else if(getInvitedActivity != null)
            apiClient = new EncryptedConfigLoader(getInvitedActivity); 
        else
        	apiClient = new EncryptedConfigLoader(invitationsActivity); 
                   	
        gideonController = Controllers.getGideonController(apiClient);
        try{
            return sendRequest();
        }catch(IOException ioException){
            // An IOException yields null, which onPostExecute reports with the generic error
            // dialog; other exceptions are not caught here.
            ioException.printStackTrace();
            return null;
        }
    }
    
    private OperationResult sendRequest() throws IOException {
        Log.d("Addusertohome", "Param "+adminId+" "+homeId+" "+ role+" "+userId);
        return gideonController.homeAddUser(homeId, role, userId, adminId).execute();
    }
    
    @Override
    protected void onPostExecute(OperationResult response) {
    	
        Log.d("Addusertohome", ""+response);
        // An activity caller's loading indicator is cleared before any result handling, whether
        // the request succeeded or not; a Context caller has none to clear.
        if(getInvitedActivity!=null)
            getInvitedActivity.hideLoading();
        else if(invitationsActivity != null)
        	invitationsActivity.hideProgressDialog();
        
        if (response != null) {
            switch (response.getCode()) {
                case 200:
                	try {
                		// The output object is cast to String, so a 200 reply must carry the user
                		// as a JSON string; any other type throws ClassCastException, which the
                		// JSONException catch does not handle.
                		JSONObject result = new JSONObject((String) response.getOutputObject()); 
                		
                		User user = new MyParser().getUserFromJsonObject(result);
                		
                		// Pick the joined home out of the returned user's homes
                		Home home = null;
                		for(Home h : user.getHomes()){
                			if(h.getId().equals(homeId)){
                				home = h;
                				break;
                			}
                		}
                		
                		// The parsed user is dropped here, and only the matched home carries over
                		// into the user already held in the Container. If no returned home matched
                		// homeId, home is still null at this point.
                		user = container.getUser();
                		List<Home> homes = user.getHomes();
                		
                		if(homes == null)
                			homes = new ArrayList<Home>();
                		
                		// When getHomes returned a list, this add changes the stored user's own
                		// list, which setUser then stores again.
                		homes.add(home);
                		container.setUser(user);
                		
                		// Success is dispatched in the order invitationsActivity, context,
                		// getInvitedActivity, while doInBackground and the dialogs test context
                		// first. Because only one field is set, exactly one branch runs.
                		if(invitationsActivity != null){
                			invitationsActivity.acceptNotification(position);
                		}else if(context != null){
                			Intent intent = new Intent(context, ChooseHomeActivity.class);
                	        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started
                	        // from a Context that may not be an Activity.
                	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	        
                	        context.startActivity(intent);
            	        }else if(getInvitedActivity != null){
            	        	Log.d("HOME SELEZIONATA", ""+homeId);
            	        	// Uses the id of the user now in the Container and runs on the pool
            	        	// that only the GetInvitedActivity constructor creates.
            	        	new HomeDataUpdateTask(getInvitedActivity, homeId, container.getUser().getId()).executeOnExecutor(executor); 
            	        }
                			
                	} catch (JSONException e) {
						// A parse failure is only printed. No dialog appears and the caller is not
						// moved on, though its loading indicator was already hidden.
						e.printStackTrace();
					}
                    break;
                case 400:
                	// label is declared in the 400 case but is also in scope for the 408 and 500
                	// cases, because all cases share the switch block.
                	String label = "";
                	
                	if(activity != null){
                		label = ServerErrorMessages.getPrettyMessage(null, activity,response.getMessage());
                		// Concatenating with "" turns a null label into the text "null", so the
                		// empty-message fallback in showOopsDialog applies only to an empty label.
                		showOopsDialog(""+label);
                	}else{
                		label = ServerErrorMessages.getPrettyMessage(context, null,response.getMessage());
                		showOopsDialog(""+label);
                	}
                	
                    break; 
                case 408:
                	if(activity != null){
                		label = ServerErrorMessages.getPrettyMessage(null, activity,response.getMessage());
                		showOopsDialog(""+label);
                	}else{
                		label = ServerErrorMessages.getPrettyMessage(context, null,response.getMessage());
                		showOopsDialog(""+label);
                	}
                    break;
                case 500:
                	if(activity != null){
                		label = ServerErrorMessages.getPrettyMessage(null, activity,response.getMessage());
                		showErrorDialog(""+label);
                	}else{
                		label = ServerErrorMessages.getPrettyMessage(context, null,response.getMessage());
                		showErrorDialog(""+label);
                	}
                		
                	
                    break;
                // Codes other than 200, 400, 408 and 500 get the generic error text from the
                // caller's resources.
                default:
                	if(invitationsActivity != null)
                		showErrorDialog(invitationsActivity.getResources().getString(R.string.there_was_an_error));
                	else if(getInvitedActivity != null)
                		showErrorDialog(getInvitedActivity.getResources().getString(R.string.there_was_an_error));
                	else
                		showErrorDialog(context.getResources().getString(R.string.there_was_an_error));
                    break;
            }   
        }else{
        	if(invitationsActivity != null)
        		showErrorDialog(invitationsActivity.getResources().getString(R.string.there_was_an_error));
        	else if(getInvitedActivity != null)
        		showErrorDialog(getInvitedActivity.getResources().getString(R.string.there_was_an_error));
        	else
        		showErrorDialog(context.getResources().getString(R.string.there_was_an_error));
        }
    }

	/**
	 * An empty msg is replaced with the generic error text, and a null msg throws at
	 * equalsIgnoreCase. The dialog is then built on the first non-null of context,
	 * getInvitedActivity and invitationsActivity, with the error title, icon, colours and an OK
	 * button.
	 */
	public void showErrorDialog(String msg) {
		if(msg.equalsIgnoreCase(""))
			if(invitationsActivity != null){
        		msg = invitationsActivity.getResources().getString(R.string.there_was_an_error);
        	}else if(getInvitedActivity != null){
        		msg = getInvitedActivity.getResources().getString(R.string.there_was_an_error);
        	}else{
        		msg = context.getResources().getString(R.string.there_was_an_error);
        	}
		
		
		if(context != null){
			new MaterialDialog.Builder(context)
				.title(context.getResources().getString(R.string.error))
				.titleColor(context.getResources().getColor(R.color.blu_gideon))
				.contentColor(context.getResources().getColor(R.color.blu_gideon))
		        .negativeColor(context.getResources().getColor(R.color.grey_gideon))
		        .content(msg)
		        .icon(context.getResources().getDrawable(R.drawable.errore))
    			.positiveText(context.getResources().getString(R.string.ok))
    			.show();
		}else if(getInvitedActivity != null){
			new MaterialDialog.Builder(getInvitedActivity)
			.title(getInvitedActivity.getResources().getString(R.string.error))
			.titleColor(getInvitedActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(getInvitedActivity.getResources().getColor(R.color.blu_gideon))
	        .negativeColor(getInvitedActivity.getResources().getColor(R.color.grey_gideon))
	        .content(msg)
	        .icon(getInvitedActivity.getResources().getDrawable(R.drawable.errore))
			.positiveText(getInvitedActivity.getResources().getString(R.string.ok))
			.show();
		}else {
			new MaterialDialog.Builder(invitationsActivity)
			.title(invitationsActivity.getResources().getString(R.string.error))
			.content(msg)
			.icon(invitationsActivity.getResources().getDrawable(R.drawable.errore))
			.positiveText(invitationsActivity.getResources().getString(R.string.ok))
			.titleColor(invitationsActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(invitationsActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(invitationsActivity.getResources().getColor(R.color.grey_gideon))
			.show();
        }
	}

	/**
	 * Works like showErrorDialog but titles the dialog with the oops string; the same null and
	 * empty rules apply to info.
	 */
	public void showOopsDialog(String info) {
		if(info.equalsIgnoreCase(""))
			if(invitationsActivity != null){
        		info = invitationsActivity.getResources().getString(R.string.there_was_an_error);
        	}else if(getInvitedActivity != null){
        		info = getInvitedActivity.getResources().getString(R.string.there_was_an_error);
        	}else{
        		info = context.getResources().getString(R.string.there_was_an_error);
        	}
		
		if(context != null){
			new MaterialDialog.Builder(context)
			.title(context.getResources().getString(R.string.oops))
			.titleColor(context.getResources().getColor(R.color.blu_gideon))
			.contentColor(context.getResources().getColor(R.color.blu_gideon))
            .negativeColor(context.getResources().getColor(R.color.grey_gideon))
            .content(info)
            .icon(context.getResources().getDrawable(R.drawable.errore))
			.positiveText(context.getResources().getString(R.string.ok))
			.show();
		}else if(getInvitedActivity != null){
			new MaterialDialog.Builder(getInvitedActivity)
			.title(getInvitedActivity.getResources().getString(R.string.oops))
			.titleColor(getInvitedActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(getInvitedActivity.getResources().getColor(R.color.blu_gideon))
            .negativeColor(getInvitedActivity.getResources().getColor(R.color.grey_gideon))
            .content(info)
            .icon(getInvitedActivity.getResources().getDrawable(R.drawable.errore))
			.positiveText(getInvitedActivity.getResources().getString(R.string.ok))
			.show();
		}else {
			new MaterialDialog.Builder(invitationsActivity)
			.title(invitationsActivity.getResources().getString(R.string.oops))
			.content(info)
			.icon(invitationsActivity.getResources().getDrawable(R.drawable.errore))
			.positiveText(invitationsActivity.getResources().getString(R.string.ok))
			.titleColor(invitationsActivity.getResources().getColor(R.color.blu_gideon))
			.contentColor(invitationsActivity.getResources().getColor(R.color.blu_gideon))
			.negativeColor(invitationsActivity.getResources().getColor(R.color.grey_gideon))
			.show();
        }
	}
	
}
