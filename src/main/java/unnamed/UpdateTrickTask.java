/*
 * Sends a full trick update for a home on a background thread and, on success, replaces that trick
 * in the current home of the user held in the shared Container. Three callers are served, each
 * through its own constructor: TricksActivity, PagerHomeTabActivity and EditTrickActivity.
 * onPostExecute tests which caller is set, clears its progress and keyboard, then reports the
 * result through that caller's own callback. The pager caller also supplies a progress bar and a
 * switch, and its trick stays in pagerActivity.tricks from construction until onPostExecute. After
 * a successful update GideonService is started again.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;

import java.io.IOException;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.GideonService;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.tricks.EditTrickActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTrickTask extends AsyncTask<Void,Void,OperationResult> {
    private TricksActivity tricksActivity;
    private EditTrickActivity editActivity;
    private PagerHomeTabActivity pagerActivity;
    private Container container;
    private String homeId;
    private Trick trick;
    /**
     * Set only by the TricksActivity constructor and handed back unchanged to onNameSaved; null
     * for the other callers.
     */
    private String source;
    private ProgressBar progressBar;
    private EncryptedConfigLoader apiClient;
    
    private static GideonController gideonController;
    /**
     * Like progressBar, set only by the pager constructor. Both stay null for the other callers,
     * which the null checks in onPostExecute allow for.
     */
    private Switch toggleSwitch;
    
    
    public UpdateTrickTask(TricksActivity activity, Trick trick, String homeId, String source){
    	
        this.homeId = homeId;     
        this.trick = trick;     
        this.tricksActivity = activity;
        container = ((GideonApplication)this.tricksActivity.getApplication()).getContainer();
        
        this.source = source;
        
        apiClient = new EncryptedConfigLoader(tricksActivity);
    }
    
    public UpdateTrickTask(PagerHomeTabActivity activity, Trick trick, String homeId, ProgressBar progressBar, Switch togglesSwitch){
    	
        this.homeId = homeId;     
        this.trick = trick;     
        this.pagerActivity = activity;
        container = ((GideonApplication)this.pagerActivity.getApplication()).getContainer();
        
        apiClient = new EncryptedConfigLoader(pagerActivity);
        
        this.progressBar = progressBar;
        this.toggleSwitch = togglesSwitch;
        // The trick stays in the pager's tricks collection while the request is pending and is
        // removed in onPostExecute whatever the outcome.
        pagerActivity.tricks.add(trick);
    }
    
    public UpdateTrickTask(EditTrickActivity activity, Trick trick, String homeId){
        this.homeId = homeId;     
        this.trick = trick;     
        this.editActivity = activity;
        container = ((GideonApplication)this.editActivity.getApplication()).getContainer();        
        
        apiClient = new EncryptedConfigLoader(editActivity);
    }
    
    @Override
    protected OperationResult doInBackground(Void... params) {
        gideonController = Controllers.getGideonController(apiClient);
        // sendRequest already maps an IOException to null, so this catch sees only other
        // exceptions. Both paths give null, which ends in showError.
        try {
            return sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private OperationResult sendRequest() {
        try {
        	Log.e("updateTrick", trick+"");
        	return gideonController.homeTrickUpdate(homeId, trick).execute();
        } catch (IOException e) {
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(OperationResult response) {
    	
        Log.d("updateTrick_completed", " "+response);
        
        // Each constructor sets exactly one caller field, so the final else always refers to
        // editActivity.
        if(pagerActivity != null){
        	pagerActivity.dismissProgress();
        	pagerActivity.tricks.remove(trick);
        	Utils.hideKeyboard(pagerActivity);
        }else if(tricksActivity != null){        	
            tricksActivity.dismissProgress();
            Utils.hideKeyboard(tricksActivity);
        }else {
            editActivity.dismissProgress();
            Utils.hideKeyboard(editActivity);
        }
      
        if(progressBar!=null)
        	progressBar.setVisibility(View.GONE);
        // The switch is re-enabled before the reply is examined, on success and failure alike.
        if(toggleSwitch!=null)
          	toggleSwitch.setEnabled(true);
        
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
            	        
            	        // The current home is removed and re-added below, which moves it to the
            	        // end of the user's homes list.
            	        user.getHomes().remove(currentHome);
            	        
            	        // The current home must already have a non-null tricks list, because the
            	        // loop below iterates it directly.
            	        List<Trick> tricksList = currentHome.getTricks();
            	        
            	        // Replace the old version of this trick with the one returned by the server
            	        Trick trickToRemove = null;
            	        for (Trick trick: tricksList) {
            		         // UpdateTrickTask.this.trick is needed because the loop variable
            		         // named trick hides the field.
            		         if (trick.getId().equalsIgnoreCase(UpdateTrickTask.this.trick.getId())) {
            		        	 trickToRemove = trick;
            		             break;
            		         }
            	        }
            	        // The match is only recorded inside the loop and removed after it, so the
            	        // list is not changed while being iterated. If no id matched,
            	        // trickToRemove is null when passed to remove.
            	        tricksList.remove(trickToRemove);
            	        // The server's version is appended, so the trick moves to the end of the
            	        // list.
            	        tricksList.add(updatedTrick);
            	        currentHome.setTricks(tricksList);
            	        user.getHomes().add(currentHome);

            	        container.setUser(user);
            	        
            	        if(tricksActivity!= null){
            	        	// The activity's trick is replaced before onNameSaved runs, so the
            	        	// callback sees the server's version.
            	        	tricksActivity.trick = updatedTrick;
            	        	tricksActivity.onNameSaved(true, null, source);
            	        }else if(pagerActivity != null){
        	                pagerActivity.onTrickUpdateResult(true);
                        }else{
        	                editActivity.handleUpdateResult(true);
        	            }
            	        // The service is started only after the Container holds the updated user.
            	        if(tricksActivity != null)
                  	        new ServicesUtil().startService(tricksActivity, new Intent(tricksActivity, GideonService.class));
                  	    else if(pagerActivity != null)
            	            new ServicesUtil().startService(pagerActivity, new Intent(pagerActivity, GideonService.class));
                  	    else
            	            new ServicesUtil().startService(editActivity, new Intent(editActivity, GideonService.class));
                	}catch(JSONException e){
                		showError();
                	}
                   
                    break;       
                // Only the TricksActivity caller receives a server-derived message for a 500; the
                // others are told just false.
                case 500:
                	if(tricksActivity!=null)
                		tricksActivity.onNameSaved(false, ""+ServerErrorMessages.getPrettyMessage(null, tricksActivity,response.getMessage()), source);
                	else if(pagerActivity != null)
        	            pagerActivity.onTrickUpdateResult(false);
                    else
        	            editActivity.handleUpdateResult(false);
                    break;
                default:
                	showError();
                    break;
            }   
        }else{
        	showError();
        }
    }
    
    /**
     * Reports failure to whichever caller is set. A TricksActivity gets the error_adding_trick
     * text along with its original source.
     */
    private void showError() {
    	if(tricksActivity!=null)
    		tricksActivity.onNameSaved(false, tricksActivity.getResources().getString(R.string.error_adding_trick), source);
    	else if(pagerActivity != null)
	        pagerActivity.onTrickUpdateResult(false);
        else
	        editActivity.handleUpdateResult(false);
    }
}
