/*
 * Exchanges the linked account's refresh token for a new access token over HTTP and stores the
 * result on the account. doInBackground calls refresh, which POSTs to the token endpoint with a
 * Basic Authorization header. It reads the whole body with readStream and builds an AccessToken
 * from access_token and expires_in; any failure yields null. handleToken on the UI thread
 * dismisses the progress dialog. On success it writes the token, the absolute expiry and the
 * refresh token into the credentials and passes them to AccountUpdateDialogTask; otherwise it
 * resets the player's pending request code and shows an error.
 */
package unnamed;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.os.AsyncTask;
import android.util.Base64;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.api.AccessToken;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshSpotifyTokenTask extends AsyncTask<Void, Void, AccessToken> {

    private LinkedAccount credentials;
    private PagerMusicPlayer player;

    public RefreshSpotifyTokenTask(PagerMusicPlayer player, LinkedAccount credentials) {
        super();
        this.credentials = credentials;
        this.player = player;
    }

    @Override
    protected AccessToken doInBackground(Void... params) {
        try {
            return refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(AccessToken result) {
        this.handleToken(result);
    }

    /**
     * When the task is cancelled onPostExecute is not called, and this empty override does
     * nothing, so the progress dialog is left as it is.
     */
    @Override
    protected void onCancelled() {
    }

    private AccessToken refresh() {
        URL url = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            // The grant type and refresh token are sent in the query string; the POST writes no
            // request body.
            url = new URL(EncryptedConfigLoader.servicesUrl() + "api/token?grant_type=refresh_token&refresh_token=" + credentials.getRefreshToken());

            // The Basic credentials are the Base64 form of the id:secret string; NO_WRAP keeps the
            // header value on one line with no trailing newline.
            String encoded = Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
            urlConnection = (HttpURLConnection) url.openConnection();
            Log.d("Opened connection...", "open");
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
            in = new BufferedInputStream(urlConnection.getInputStream());
            String result = readStream(in);
            JSONObject json = new JSONObject(result);
            String token = json.getString("access_token");
            long seconds = json.getLong("expires_in");
            // The refresh token passed in is reused in the result, since only access_token and
            // expires_in are read from the reply.
            return new AccessToken(token, seconds, credentials.getRefreshToken());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream and disconnects on success and failure alike; a
            // null stream means the failure came before reading.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Copies the stream into memory in chunks of up to 4096 bytes until read returns -1; a
     * 5000-byte body, for example, takes a 4096-byte and a 904-byte read. The bytes are decoded
     * with the platform default charset.
     */
    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int i = is.read(buffer, 0, buffer.length);
        while (i != -1) {
            bo.write(buffer, 0, i);
            i = is.read(buffer, 0, buffer.length);
        }
        byte[] array = bo.toByteArray();
        return new String(array);
    }

    protected void handleToken(AccessToken response) {
        player.dismissProgressDialog();
        Log.d("TAGPRINT", "RISULTATO SearchMusicTask" + response);
        if (response != null) {
            credentials.setToken(response.getToken());
            // expires_in is in seconds, and the absolute expiry in epoch milliseconds is now plus
            // seconds times 1000. For example, 3600 s with now = 1,000,000 ms gives 4,600,000.
            long seconds = response.getExpiresIn() * 1000L;
            long actuals = System.currentTimeMillis();
            seconds = actuals + seconds;
            // The expiry is stored as a decimal string of epoch milliseconds.
            credentials.setExpires("" + seconds);
            credentials.setRefreshToken(response.getRefreshToken());
            AccountUpdateDialogTask task = new AccountUpdateDialogTask(player, credentials, player.getDevice());
            task.execute();
        } else {
            // Only the failure path changes pendingRequestCode; the success path leaves it as it
            // was.
            player.pendingRequestCode = -1;
            showError(player.getString(R.string.error_spotify));
        }
    }

    private void showError(String error) {
        // The callback only calls the default onPositive, so confirming just closes the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(player)
                .title(player.getResources().getString(R.string.error))
                .icon(player.getResources().getDrawable(R.drawable.errore))
                .content(error)
                .titleColor(player.getResources().getColor(R.color.blu_gideon))
                .contentColor(player.getResources().getColor(R.color.blu_gideon))
                .negativeColor(player.getResources().getColor(R.color.grey_gideon))
                .positiveText(player.getResources().getString(R.string.ok))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                });
        builder.show();
    }
}
