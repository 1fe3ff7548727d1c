/*
 * Binds a list of NetatmoPerson entries into RecyclerView rows, each showing a name, an at-home or
 * away label, a last-seen time and a snapshot picture. Binding a row starts a GetDataWithParamTask
 * on the adapter's own thread pool and tags the row with that task. When the task finishes, it
 * loads the picture with Picasso, but only if the row still carries that tag. When the adapter is
 * built with a TricksActivity, the rows act as a picker instead. The person whose pseudo matches
 * the trick's saved JSON gets the spunta mark, and tapping a row stores that person on the
 * activity and calls goNext.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.RoundedTransformation;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.dashboard.NetatmoPersonsActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Callback;
import unnamed.SmartDevice;
import unnamed.DeviceController;
import unnamed.ResponseWrapper;
import unnamed.NetatmoPerson;

public class NetatmoPersonAdapter extends RecyclerView.Adapter<NetatmoPersonAdapter.NetatmoPersonViewHolder> {

    /**
     * Same list object the caller passed in; getItemCount and onBindViewHolder read it directly at
     * each call.
     */
    private ArrayList<NetatmoPerson> netatmoPersons;
    private Activity generalActivity;
    private String userID;
    /**
     * Pool shared by every snapshot task of this adapter. With 60 core threads, a queue of 80 and
     * at most 80 threads, up to 60 + 80 + 20 = 160 tasks can be running or waiting before the next
     * one is rejected with RejectedExecutionException, which onBindViewHolder catches.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Carries only the device id given to the constructor; each GetDataWithParamTask reads that id
     * from it.
     */
    private SmartDevice myCamera;
    /**
     * Null when the adapter is built from NetatmoPersonsActivity; a non-null value switches
     * onBindViewHolder into the trick picker mode.
     */
    private TricksActivity tricksActivity;
    /**
     * Access token appended to every picture URL built in onPostExecute.
     */
    private String token;

    public NetatmoPersonAdapter(NetatmoPersonsActivity netatmoPersonsActivity, ArrayList<NetatmoPerson> netatmoPersonArrayList, String deviceId, String userId, String token) {


        LinkedBlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(80);
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, sPoolWorkQueue);

        // Lets even the 60 core threads end after 10 idle seconds, so an adapter with no pending
        // work keeps no threads alive.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.generalActivity = netatmoPersonsActivity;
        this.userID = userId;
        netatmoPersons = netatmoPersonArrayList;
        this.token = token;

        myCamera = new SmartDevice();
        myCamera.setId(deviceId);
    }

    /**
     * Same setup as the other constructor, but it also keeps the TricksActivity, which turns on
     * selection mode in onBindViewHolder.
     */
    public NetatmoPersonAdapter(TricksActivity tricksActivity, ArrayList<NetatmoPerson> netatmoPersonArrayList, String deviceId, String userId, String token) {


        LinkedBlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(80);
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, sPoolWorkQueue);

        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.generalActivity = tricksActivity;
        this.userID = userId;
        netatmoPersons = netatmoPersonArrayList;
        this.tricksActivity = tricksActivity;
        this.token = token;

        myCamera = new SmartDevice();
        myCamera.setId(deviceId);
    }

    @Override
    public int getItemCount() {
        return netatmoPersons.size();
    }

    @Override
    public void onBindViewHolder(final NetatmoPersonViewHolder userViewHolder, int i) {

        final NetatmoPerson netatmoPerson = netatmoPersons.get(i);

        userViewHolder.name.setText(netatmoPerson.getPseudo().trim());

        // Only the value "false", in any letter case, counts as at home; every other value, "true"
        // included, shows the away label in red.
        if (netatmoPerson.getOutOfSight().equalsIgnoreCase("false")) {
            userViewHolder.outOfSight.setText(generalActivity.getString(R.string.at_home));
            userViewHolder.outOfSight.setTextColor(generalActivity.getResources().getColor(R.color.green_gideon));
        } else {
            userViewHolder.outOfSight.setText(generalActivity.getString(R.string.away));
            userViewHolder.outOfSight.setTextColor(generalActivity.getResources().getColor(R.color.red));
        }


        // Fills lastSeen on every row; in trick mode that text is hidden further down.
        setTimestamp(netatmoPerson, userViewHolder);


        // If the pool rejects the task, or the task constructor throws its declared JSONException,
        // the row is left without a picture and binding carries on.
        try {
            GetDataWithParamTask getDataWithParamTask = new GetDataWithParamTask(generalActivity, myCamera, netatmoPerson.getNetatmoFace().getId(),
                    netatmoPerson.getNetatmoFace().getKey(), userID, "snapshot", userViewHolder);

            // The tag is set before the task starts, so onPostExecute can compare the row's
            // current tag with its own task and drop the result if the row has since been bound to
            // another person.
            userViewHolder.itemView.setTag(getDataWithParamTask);
            getDataWithParamTask.executeOnExecutor(threadPoolExecutor);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside trick mode the main layout gets a listener that does nothing; in trick mode it
        // is replaced below.
        userViewHolder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        if (tricksActivity != null) {

            // The trick's saved parameters are read again on every bind. A null value is treated
            // as an empty JSON object, and a missing or null "pseudo" key, or text that cannot be
            // parsed, leaves pseudo as the empty string.
            String stringTask = tricksActivity.tempTask.getJsonParams();
            if (stringTask == null)
                stringTask = "{}";

            String pseudo = "";
            try {
                JSONObject jsonObject = new JSONObject(stringTask);
                if (jsonObject.has("pseudo") && !jsonObject.isNull("pseudo"))
                    pseudo = jsonObject.getString("pseudo");


            } catch (JSONException ignored) {

            }

            // Pseudo matching ignores case. The first matching row bound while selectedPerson is
            // still null becomes the preselected person; later binds do not overwrite a selection
            // that already exists.
            if (pseudo.equalsIgnoreCase(netatmoPerson.getPseudo())) {
                userViewHolder.spunta.setVisibility(View.VISIBLE);
                if (tricksActivity.selectedPerson == null) {
                    tricksActivity.selectedPerson = netatmoPerson;

                }
            } else {
                userViewHolder.spunta.setVisibility(View.INVISIBLE);
            }

            // Each bind creates a listener that captures this row's person, so a recycled row
            // selects the person it now shows. The listener goes on four views, so a tap anywhere
            // on the row makes the selection.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.selectedPerson = netatmoPerson;
                    tricksActivity.goNext();
                }
            };

            userViewHolder.allLayout.setOnClickListener(listener);
            userViewHolder.img.setOnClickListener(listener);
            userViewHolder.spunta.setOnClickListener(listener);
            userViewHolder.main.setOnClickListener(listener);

            // In trick mode only the name, the picture and the mark stay visible.
            userViewHolder.lastSeen.setVisibility(View.GONE);
            userViewHolder.outOfSight.setVisibility(View.GONE);


        }

    }


    @Override
    public NetatmoPersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.netatmo_person_item, viewGroup, false);

        return new NetatmoPersonViewHolder(itemView);
    }

    /**
     * Runs the "snapshot" data request off the main thread, then loads the picture into the holder
     * that was passed at bind time, if that holder has not been bound again since.
     */
    public class GetDataWithParamTask extends AsyncTask<Void, Void, ResponseWrapper> {
        /**
         * Created in doInBackground, so it stays null until the task runs on its worker thread.
         */
        private DeviceController deviceController;
        private EncryptedConfigLoader loader;
        private String data;
        private String userId;
        private String deviceId;
        private String param;
        private String snapshotID;
        private String snapshotKey;
        private NetatmoPersonViewHolder netatmoPersonViewHolder;


        public GetDataWithParamTask(Activity generalActivity, SmartDevice device, String snapshotID, String snapshotKey,
                                    String userId, String data, NetatmoPersonViewHolder personViewHolder) throws JSONException {
            loader = new EncryptedConfigLoader(generalActivity);
            deviceId = device.getId();
            this.userId = userId;
            this.data = data;
            this.snapshotID = snapshotID;
            this.snapshotKey = snapshotKey;
            // The request parameter is a JSON string such as
            // {"snapshot_id":"A","snapshot_key":"B"}, built from the face's id and key. The same
            // two values are also kept on their own for the picture URL.
            JSONObject snapshot = new JSONObject();
            snapshot.put("snapshot_id", snapshotID);
            snapshot.put("snapshot_key", snapshotKey);
            param = snapshot.toString();
            this.netatmoPersonViewHolder = personViewHolder;
        }

        @Override
        protected ResponseWrapper doInBackground(Void... voids) {
            // Any exception from building the controller or from the request is caught, and the
            // task then yields null.
            deviceController = Controllers.getDeviceController(loader);

            try {
                return getDataWithParam();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private ResponseWrapper getDataWithParam() {
            try {
                Log.d("mando_getDataWithParam", "data " + data + " deviceID " + deviceId + " param " + param + " userId " + userId);
                // Runs the call synchronously on the worker thread, with the literal "snapshot"
                // passed in as data; an IOException yields null.
                return deviceController.getDataParam(data, userId, param, deviceId).execute();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseWrapper deviceResponse) {
            // Runs on the main thread. onBindViewHolder overwrites the row's tag on each bind, so
            // a task whose row has been rebound finds another task there and stops before touching
            // the views.
            if (netatmoPersonViewHolder.itemView.getTag() != this)
                return;


            String memberUrl = EncryptedConfigLoader.servicesUrl() + "api/getcamerapicture?access_token=" + token + "&image_id=" + snapshotID + "&key="
            + snapshotKey;

            // The progress bar stays visible until Picasso reports success or error. Any earlier
            // Picasso request on the same ImageView is cancelled first, so it cannot overwrite
            // this picture.
            netatmoPersonViewHolder.progress.setVisibility(View.VISIBLE);
            Picasso.with(generalActivity).cancelRequest(netatmoPersonViewHolder.img);
            Picasso.with(generalActivity)
                    .load(memberUrl)
                    .transform(new RoundedTransformation(5, 0))
                    .into(netatmoPersonViewHolder.img, new Callback() {
                        @Override
                        public void onSuccess() {
                            netatmoPersonViewHolder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            netatmoPersonViewHolder.progress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding needs no findViewById
     * calls.
     */
    public static class NetatmoPersonViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout allLayout;
        private CustomTextViewSemiBold name;
        private CustomTextViewRegular outOfSight;
        private CustomTextViewItalic lastSeen;
        private ImageView img;
        private LinearLayout main;
        private ProgressBar progress;
        private ImageView spunta;

        public NetatmoPersonViewHolder(View v) {
            super(v);
            allLayout = (RelativeLayout) v.findViewById(R.id.allLayout);
            name = (CustomTextViewSemiBold) v.findViewById(R.id.name);
            outOfSight = (CustomTextViewRegular) v.findViewById(R.id.outOfSight);
            lastSeen = (CustomTextViewItalic) v.findViewById(R.id.lastSeen);
            img = (ImageView) v.findViewById(R.id.imageView17);
            main = (LinearLayout) v.findViewById(R.id.main);
            progress = (ProgressBar) v.findViewById(R.id.progress);
            spunta = (ImageView) v.findViewById(R.id.spunta);


        }
    }

    /**
     * Builds the text "last_seen: HH:MM day month year" from a value in seconds, using the
     * device's default time zone through Calendar.getInstance.
     */
    private void setTimestamp(NetatmoPerson netatmoPerson, NetatmoPersonViewHolder holder) {


        Calendar c = Calendar.getInstance();
        // last seen is given in seconds
        c.setTimeInMillis(netatmoPerson.getLastSeen() * 1000L);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 range that getNameMonth
        // expects.
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        String time = "";
        // Pads single-digit parts with a leading zero. Hour 9 and minute 5 give 09:05, hour 14 and
        // minute 7 give 14:07, and hour 8 and minute 30 give 08:30.
        if (String.valueOf(minute).length() == 1 && String.valueOf(hour).length() == 1)
            time = "0" + hour + ":0" + minute;
        else if (String.valueOf(minute).length() == 1)
            time = hour + ":0" + minute;
        else if (String.valueOf(hour).length() == 1)
            time = "0" + hour + ":" + minute;
        else time = hour + ":" + minute;

        holder.lastSeen.setText(generalActivity.getString(R.string.last_seen) + ": " +
                time + " " + day + " " + getNameMonth(month) + " " + year);


        Log.d("timestamp", netatmoPerson.getLastSeen() + " _______ " + netatmoPerson.getPseudo() + " " + "___________ LAST SEEN: " +
                time + " " + day + "/" + getNameMonth(month) + "/" + year);


    }

    /**
     * Maps 1 to 12 onto the localized month strings; any other number yields an empty string.
     */
    private String getNameMonth(int month) {
        switch (month) {
            case 1:
                return generalActivity.getString(R.string.jan);
            case 2:
                return generalActivity.getString(R.string.feb);
            case 3:
                return generalActivity.getString(R.string.mar);
            case 4:
                return generalActivity.getString(R.string.apr);
            case 5:
                return generalActivity.getString(R.string.may);
            case 6:
                return generalActivity.getString(R.string.jun);
            case 7:
                return generalActivity.getString(R.string.jul);
            case 8:
                return generalActivity.getString(R.string.aug);
            case 9:
                return generalActivity.getString(R.string.sep);
            case 10:
                return generalActivity.getString(R.string.oct);
            case 11:
                return generalActivity.getString(R.string.nov);
            case 12:
                return generalActivity.getString(R.string.dec);
            default:
                return "";

        }
    }
}
