/*
 * Sends an updated condition and action for one trick on a background thread. On success it swaps
 * the server's version of that trick into the current home of the user held in the shared
 * Container. The TricksActivity is then told the result through onResultAction, and GideonService
 * is started again after a successful update. Only a 500 reply passes a server-derived message;
 * every other failure, including an unparsable reply body, reports the error_update_rule text.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.GideonService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTrickConditionTask extends AsyncTask<Void,Void,OperationResult> {
	
    private final TrickUpdateRequest request;
    private TricksActivity activity;
    private Container container;
    private String userId;
    
    
    /**
     * Static, shared by all instances and replaced at the start of each doInBackground.
     */
    private static GideonController gideonController;
    
    
    public UpdateTrickConditionTask(TricksActivity activity, String userId, TrickUpdateRequest request){
        this.userId = userId;     
        this.activity = activity;
        container = ((GideonApplication)this.activity.getApplication()).getContainer();
        this.request = request;
    }
    
    @Override
    protected OperationResult doInBackground(Void... params) {
        EncryptedConfigLoader apiClient = new EncryptedConfigLoader(activity);
        gideonController = Controllers.getGideonController(apiClient);
        // sendRequest already turns an IOException into null, so this catch sees only other
        // exceptions, which also end as null.
        try {
            return sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private OperationResult sendRequest() {
        try {
        	Log.e("updateTrickConditionAction", request+"");
        	return gideonController.trickUpdateConditionAction(userId, request).execute();
        } catch (IOException e) {
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(OperationResult response) {
        Log.d("insertTrick_completed", " "+response);
        // Progress is dismissed before the result is examined, on every path.
        activity.dismissProgress();
        
        if (response != null) {
            switch (response.getCode()) {
                case 200:
                	try {
                		JSONObject result = new JSONObject((String) response.getOutputObject());
                		Log.d("json", ""+result);
                		Trick updatedTrick = new MyParser().getTrickFromJsonObject(result);
                		
                		User user;
                		user = container.getUser();
            	        
            	        Home currentHome = container.getCurrentHome();
            	        
            	        // The current home is removed and added back below, so after an update it
            	        // sits at the end of the user's homes list; the removal relies on the
            	        // home's equals.
            	        user.getHomes().remove(currentHome);
            	        
            	        List<Trick> tricksList = currentHome.getTricks();
            	        
            	        // A null tricks list is replaced by an empty one so the loop and the add
            	        // still work.
            	        if(tricksList==null)
            	        	tricksList= new ArrayList<Trick>();
            	        // Removes the first trick whose id matches request.getTrickId, ignoring
            	        // case. The break right after the removal stops the for-each iterator from
            	        // advancing over a changed list, which would throw
            	        // ConcurrentModificationException.
            	        for (Trick trick: tricksList) {
            		         if (trick.getId().equalsIgnoreCase(request.getTrickId())) {
            		             tricksList.remove(trick);
            		             break;
            		         }
            	        }
            	        
            	        // The updated trick is appended, so its position moves to the end of the
            	        // list.
            	        tricksList.add(updatedTrick);
            	        
            	        currentHome.setTricks(tricksList);
            	        user.getHomes().add(currentHome);

            	        container.setUser(user);
            	        
            	        activity.onResultAction(true, null);
            	        // The service is started only after the Container holds the new user.
            	        new ServicesUtil().startService(activity, new Intent(activity, GideonService.class));
                	}catch(JSONException e){
                		Log.e("ECCCC", e.getMessage()+"");
                		activity.onResultAction(false, activity.getResources().getString(R.string.error_update_rule));
                	}
                   
                    break;       
                case 500:
                	activity.onResultAction(false, ""+ServerErrorMessages.getPrettyMessage(null, activity,response.getMessage()));
                    break;
                default:
                	activity.onResultAction(false, activity.getResources().getString(R.string.error_update_rule));
                    break;
            }   
        }else{
        	activity.onResultAction(false, activity.getResources().getString(R.string.error_update_rule));
        }
    }
}
