/*
 * Entry screen that offers email login, account creation and Facebook sign-up. The Facebook
 * button's results come back through onActivityResult, which forwards them to callbackManager; on
 * success a Graph "me" request fetches id, name, email, gender and birthday, stores the id in the
 * shared container and passes the rest to AddSocialPswActivity. onResume logs out of Facebook
 * every time the screen is shown, so each attempt starts without a session. The Geeny sign-up
 * layout is hidden, and signUpWithGeeny starts GeenyAuthActivity with request code 1, whose result
 * onActivityResult handles.
 */
package mobile.alfred.com.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.ErrorManager;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.installation.GeenyAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.analytics.HitBuilders;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class ChooseLogInSignUp extends AppCompatActivity {

    /**
     * The same instance is registered with the Facebook button and fed by onActivityResult;
     * without that forwarding the login callbacks would not fire.
     */
    private CallbackManager callbackManager;

    private ChooseLogInSignUp activity;
    private ProgressDialog progressDialog;
    /**
     * Application-wide container that receives the Facebook user id before the social sign-up
     * screen opens.
     */
    private Container container = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_choose);
        activity = this;

        container = ((GideonApplication) activity.getApplication()).getContainer();

        LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
        CustomTextViewRegular loginText = (CustomTextViewRegular) findViewById(R.id.loginText);
        // The underline flag is OR'd into the existing paint flags so the flags already set stay
        // on.
        loginText.setPaintFlags(loginText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Sends a "login_button_pressed" analytics event and then opens LoginActivity.
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("button")
                        .setAction("login_button_pressed")
                        .setLabel("button_pressed")
                        .build());

                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });

        // Created before registerCallback so the button and onActivityResult share it.
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        authButton.setReadPermissions("public_profile");
        authButton.setReadPermissions("email");
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("button")
                        .setAction("facebook_signup")
                        .setLabel("button_pressed")
                        .build());

                Log.d("onSuccess", "" + loginResult);
                // The request uses the access token just granted; its callback runs once the Graph
                // response arrives.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback(){

                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                                Log.v("onSuccess", graphResponse.toString());
                                try {
                                    // A null object, such as a failed request, shows the plain
                                    // Facebook error; a missing field makes getString throw
                                    // JSONException, which leads to the retry dialog instead.
                                    if(jsonObject!= null){
                                        final String mail = jsonObject.getString("email");
                                        final String birthday = jsonObject.getString("birthday");
                                        final String gender = jsonObject.getString("gender");
                                        final String name = jsonObject.getString("name");

                                        Log.v("onSuccess", "email " + mail);
                                        Log.v("onSuccess", "birthday " + birthday);
                                        Log.v("onSuccess", "gender " + gender);
                                        Log.v("onSuccess", "public_profile " + mail);

                                        // The Facebook id is stored in the shared container, while
                                        // email, birthday, gender and name travel as intent extras
                                        // to AddSocialPswActivity.
                                        if(mail!=null){
                                            String id = jsonObject.getString("id");

                                            container.setFbUserId(id);


                                            Intent intent = new Intent(activity, AddSocialPswActivity.class);
                                            intent.putExtra("email", mail);
                                            intent.putExtra("birthday", birthday);
                                            intent.putExtra("gender", gender);
                                            intent.putExtra("name", name);

                                            activity.startActivity(intent);
                                        } else {
                                            showFacebookRetryDialog();
                                        }
                                    } else {
                                        showFacebookError();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    showFacebookRetryDialog();
                                }
                            }
                        });
                // The fields listed here must cover every key read in onCompleted; asking for
                // fewer would make getString throw and send the user to the retry dialog.
                Bundle params = new Bundle();
                params.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(params);
                // Runs asynchronously, so onSuccess returns before onCompleted runs.
                request.executeAsync();
            }

            // A cancelled Facebook login is only logged; the user stays on this screen with no
            // dialog.
            @Override
            public void onCancel() {
                Log.d("onCancel", "");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("onError", ""+exception);
                showFacebookError();
            }
        });

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.signupButtonGeenyLayout);
        rl.setVisibility(View.GONE);
    }

    /**
     * Error dialog with a single OK button and no callback; it only informs the user.
     */
    private void showFacebookError(){
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.facebook_error))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(getResources().getString(R.string.facebook_error_text_signup))
                .positiveText(R.string.ok).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                .show();
    }

    /**
     * Its positive button starts a new Facebook login asking for email and public_profile; the
     * result returns through onActivityResult and the same callback.
     */
    private void showFacebookRetryDialog() {
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.facebook_error))
                .icon(getResources().getDrawable(R.drawable.errore))
                .content(getResources().getString(R.string.fb_error))
                .positiveText(R.string.continuee).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                .callback(new MaterialDialog.ButtonCallback() {
                      @Override
                      public void onPositive(MaterialDialog dialog){
                          super.onPositive(dialog);

                          //quando clicco posso riprovare ad effettuare il login
                          LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
                      }
                })
                .show();
    }

    /**
     * Cannot be dismissed with back or an outside tap.
     */
    public void showProgress(String msg){
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0f));
        progressDialog.show();
    }

    /**
     * Clears any Facebook session on every resume, including a return from AddSocialPswActivity.
     */
    @Override
    public void onResume(){
        super.onResume();
        logoutFacebook();
    }

    /**
     * Forwarding to callbackManager must happen for every result so the Facebook button's
     * callbacks run; request code 1 is the one signUpWithGeeny uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1) {
            // An OK result whose "backpressed" extra is true does nothing; any other result code
            // shows a generic error message.
            if (resultCode == GeenyAuthActivity.RESULT_OK) {

                if (!data.getBooleanExtra("backpressed", false)) {
                    String geenyToken = data.getStringExtra("token");
                    long expires = data.getLongExtra("expires", 0);

                    showProgress(getResources().getString(R.string.wait_a_moment));
                }
            } else {
                ErrorManager.showMessage(activity, getResources().getString(R.string.oops), getResources().getString(R.string.error));
            }
        }
    }

    public void logoutFacebook(){
        LoginManager.getInstance().logOut();
    }

    /**
     * Takes a View so a layout's android:onClick can call it; it sets the static mode to "signup"
     * before starting GeenyAuthActivity, and without a connection only shows a snackbar.
     */
    public void signUpWithGeeny(View v){
        if(Utils.isConnectionAvailable(this)) {
            Intent i = new Intent(activity, GeenyAuthActivity.class);
            GeenyAuthActivity.mode = "signup";
            startActivityForResult(i, 1);
        }else {
            Utils.showSnackbar(activity, getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Takes a View so it can be bound from a layout's onClick, and opens SignUpActivity.
     */
    public void createAccount(View v){
        Intent i = new Intent(activity, SignUpActivity.class);
        activity.startActivity(i);
    }
}
