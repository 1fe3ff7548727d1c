/*
 * Asks the server to verify a trick for a user and routes the reply to whichever caller started
 * it: a service, the home tab, the dashboard pager, or a plain context. Each constructor stores
 * the ids and an EncryptedConfigLoader built from its caller, and doInBackground makes the
 * controller from that loader. In onPostExecute the home tab hides its progress bar and gets
 * either an error dialog or a list of per-entry results. The dashboard has its progress dismissed
 * and, on 200, gets an applied icon. A plain context gets a toast when the server reports the
 * trick removed. The service path only logs.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.GideonService;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.ServerErrorMessages;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;

import org.json.JSONArray;
import org.json.JSONException;

public class VerifyTrickTask extends AsyncTask<Void, Void, OperationResult> {

    private String trickId;
    private String userId;

    private EncryptedConfigLoader apiHolder;

    /**
     * Static, so it is shared by all instances and replaced on every run.
     */
    private static GideonController controller;
    private PagerHomeTabActivity homeTab;
    private DashboardPagerController dashboard;

    private ProgressBar progressBar;
    private Trick trick;
    private Context context;

    /**
     * No caller reference is kept here, so for this constructor onPostExecute only logs.
     */
    public VerifyTrickTask(GideonService gideonService, String trickId, String userId) {
        this.trickId = trickId;
        this.userId = userId;
        apiHolder = new EncryptedConfigLoader(gideonService);
    }

    public VerifyTrickTask(PagerHomeTabActivity pagerHomeTabActivity, String trickId, String userId, ProgressBar progressBar, Trick trick) {
        this.trickId = trickId;
        this.userId = userId;
        apiHolder = new EncryptedConfigLoader(pagerHomeTabActivity);
        this.homeTab = pagerHomeTabActivity;
        this.progressBar = progressBar;
        this.trick = trick;
    }

    public VerifyTrickTask(DashboardPagerController dashboardPagerController, String trickId, String userId) {
        this.trickId = trickId;
        this.userId = userId;
        this.apiHolder = new EncryptedConfigLoader(dashboardPagerController);
        this.dashboard = dashboardPagerController;
    }

    public VerifyTrickTask(Context context, String trickId, String userId) {
        this.context = context;
        this.trickId = trickId;
        this.userId = userId;
        this.apiHolder = new EncryptedConfigLoader(context);

    }

    @Override
    protected OperationResult doInBackground(Void... params) {
        controller = Controllers.getGideonController(apiHolder);
        try {
            return sendVerifyTrick();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the static controller, so it must run after doInBackground has assigned it.
     */
    private OperationResult sendVerifyTrick() throws IOException {
        Log.d("send_verifyTrick", ""+trickId);
        return controller.trickVerify(userId, trickId).execute();
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("verifyTrick_completed", ""+result); // logga esito verifytrick

        // Dismissed for every outcome, including a null result.
        if(dashboard != null)
            dashboard.dismissProgress();

        if(result != null){
            switch (result.getCode()){
                // On 202 the home tab shows the server message, converted by ServerErrorMessages,
                // as an error.
                case 202:
                    if (homeTab != null) {
                        progressBar.setVisibility(View.GONE);
                        homeTab.showErrorDialog(ServerErrorMessages.getPrettyMessage(null, homeTab, result.getMessage()));
                    }
                    break;
                case 200: // ok
                    if (homeTab != null) {
                        progressBar.setVisibility(View.GONE);
                        try {

                            // On 200 the output object is cast to String and parsed as a JSON
                            // array. Each entry becomes an OperationResult, and the list is passed
                            // with the trick to showTrickApplyErrors. If parsing fails, the home
                            // tab gets nothing beyond the hidden progress bar.
                            JSONArray json = new JSONArray( (String) result.getOutputObject());

                            ArrayList<OperationResult> operationResults = new MyParser().getOperationResponseFromJsonArray(json);
                            homeTab.showTrickApplyErrors(trick, operationResults);

                        }
                        catch (JSONException e){
                            // an unparsable response is ignored
                        }
                    } else if (dashboard != null) {
                        dashboard.showAppliedIcon();
                    }
                    break;
                // A 501 only matters for the plain-context caller, and only when the message
                // equals "Trick removed" ignoring case.
                case 501:

                    if(context != null && result.getMessage()!= null && result.getMessage().equalsIgnoreCase("Trick removed")){
                        Toast.makeText(context, context.getResources().getString(R.string.trick_removed), Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }

        // Covers the home tab for a null result and for every code except 200 and 202, for example
        // 500 or 501. It hides the bar and shows an error: the prettified server message if there
        // is one, otherwise a generic string. For 200 and 202 the switch above already handled the
        // home tab, so no second dialog appears.
        if (homeTab != null && (result == null || (result.getCode() != 200 && result.getCode() != 202))) {
            progressBar.setVisibility(View.GONE);
            homeTab.showErrorDialog(result != null && result.getMessage() != null
                    ? ServerErrorMessages.getPrettyMessage(null, homeTab, result.getMessage())
                    : homeTab.getString(R.string.there_was_an_error));
        }
    }

}
