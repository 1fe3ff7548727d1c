/*
 * Runs one voice command. The user must be logged in and have a current home, or a toast explains
 * why and the activity finishes. Otherwise it starts the system speech recognizer with a prompt
 * chosen by language and logs an analytics event. On a result, the first recognized phrase is
 * shown in a toast and sent, trimmed, with the user id to AnswerMessageTask. A null result
 * finishes the activity. The public showErrorAndFinish and showWarningAndFinish toast a message
 * and finish.
 */
package mobile.alfred.com.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.AnswerMessageTask;
import unnamed.User;

public class DialogVoiceMessage extends Activity {
    private DialogVoiceMessage activity;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        Container container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();

        if (user != null) {
            if (container.getCurrentHome() != null) {

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                // getDisplayLanguage names the default locale's language in that locale's own
                // language. For example, an English locale gives "English" and the how_can_i_help
                // prompt, while a French one gives "français" and the other-language prompt.
                if (!Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english"))
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.how_can_i_help_other_lang));
                else
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.how_can_i_help));

                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                try {
                    // Throws ActivityNotFoundException when no app can handle speech recognition,
                    // which leads to the download toast below.
                    startActivityForResult(intent, 12);

                    ((GideonApplication)getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder().setCategory("widget").setAction("click_widget").setLabel("widget_voice_control").build());

                }  catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), R.string.download_voice_search, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(this, R.string.error_voice_controls, Toast.LENGTH_LONG).show();
                finish();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.not_logged_in_gideon), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent, for example after the user backs out of the recognizer, simply
        // finishes. With data, the activity stays open, and finishing is left to the task and the
        // two public finish methods.
        if (data != null) {
            final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Log.d("matches", matches + "");
            // The recognizer orders its results by confidence, so index 0 is the best match.
            final String messageText = matches.get(0);
            Toast.makeText(activity, messageText, Toast.LENGTH_SHORT).show();
            new AnswerMessageTask(DialogVoiceMessage.this, messageText.trim(), user.getId()).execute();

        } else {
            finish();
        }
    }

    public void showErrorAndFinish(String errorMessage) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        finish();
    }

    public void showWarningAndFinish(String errorMessage) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        finish();
    }

}
