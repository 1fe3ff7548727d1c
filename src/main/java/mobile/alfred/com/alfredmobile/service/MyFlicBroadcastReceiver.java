/*
 * Turns Flic button clicks into trick runs for the current home. Each click event reloads the
 * devices, user and tricks from the application container. A single, double or hold click then
 * reads the device's first, second or third action, which holds a trick id. A matched trick is run
 * through VerifyTrickTask and announced with a notification that opens the dashboard.
 */
package mobile.alfred.com.alfredmobile.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import io.flic.lib.FlicBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.DeviceProduct;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.dashboard.DashboardPagerController;

import io.flic.lib.FlicButton;
import unnamed.Home;
import unnamed.SmartDevice;
import unnamed.Trick;
import unnamed.User;
import unnamed.VerifyTrickTask;

/**
 * Receiver where the flic signals are attended
 */

public class MyFlicBroadcastReceiver extends FlicBroadcastReceiver {
   @Override
   protected void onRequestAppCredentials(Context context) {
   }

   /**
    * These fields are overwritten on every click event and read by the apply and notification
    * methods during that same event.
    */
   private Container container;
   private ArrayList<SmartDevice> listDevices;
   private User user;
   private List<Trick> tricks;


   @Override
   public void onButtonSingleOrDoubleClickOrHold(Context context, FlicButton button, boolean wasQueued, int lastQueuedTime, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {

         container = ((GideonApplication) context.getApplicationContext()).getContainer();
         listDevices = container.getDevices();
         user = container.getUser();
         Home home = container.getCurrentHome();
         tricks = home.getTricks();

         // Only one click kind is acted on, checked in the order single, double, hold.
         if (isSingleClick) {

            applyTrickSingle(button.getButtonId(), context);

         } else if (isDoubleClick) {

            applyTrickDouble(button.getButtonId(), context);

         } else if (isHold) {

            applyTrickHold(button.getButtonId(), context);

         }


   }

   /**
    * Finds the device whose proprietary id equals the button id exactly, with case counting. If
    * its first action is set, the trick with that id is run and notified, and the search ends even
    * when no trick matches. With a null or empty action the loop moves on to any later device with
    * the same id.
    */
   private void applyTrickSingle(String uuid, Context context) {

      for (SmartDevice iFlic : listDevices) {

         if ( iFlic.getProprietaryId().equals(uuid) ) {

            Log.d("FLIC FIRST ACTION", "" + iFlic.getFirstAction());
            if (iFlic.getFirstAction() != null && !iFlic.getFirstAction().equalsIgnoreCase("")) {

               // ya me trajo el trick me busco el id que corresponde

               for (Trick t : tricks) {
                  if (t.getId().equals(iFlic.getFirstAction())) {

                     // verify trick
                     verifyTrick(t, user.getId(), 0, context);
                     String name = iFlic.getName() + ": " + DeviceType.getTranslatedNameTrick(t.getName()) + " " + context.getString(R.string.applied);
                     sendNotification(name, context, 0, iFlic);
                     break;

                  }

               }

               return;

            }

         }
      }

   }

   /**
    * Same lookup as the single click, reading the second action instead.
    */
   private void applyTrickDouble(String uuid, Context context) {


      for (SmartDevice iFlic : listDevices) {

         if ( iFlic.getProprietaryId().equals(uuid) ) {

            Log.d("FLIC SECOND ACTION", "" + iFlic.getSecondAction());
            if (iFlic.getSecondAction() != null && !iFlic.getSecondAction().equalsIgnoreCase("")) {

               // ya me trajo el trick me busco el id que corresponde

               for (Trick t : tricks) {
                  if (t.getId().equals(iFlic.getSecondAction())) {

                     // verify trick
                     verifyTrick(t, user.getId(), 0, context);
                     String name = iFlic.getName() + ": " + DeviceType.getTranslatedNameTrick(t.getName()) + " " + context.getString(R.string.applied);
                     sendNotification(name, context, 0, iFlic);
                     break;

                  }

               }

               return;

            }

         }
      }


   }

   /**
    * Same lookup again, reading the third action for a held button.
    */
   private void applyTrickHold(String uuid, Context context) {


      for (SmartDevice iFlic : listDevices) {

         if ( iFlic.getProprietaryId().equals(uuid) ) {

            Log.d("FLIC THIRD ACTION", "" + iFlic.getThirdAction());
            if (iFlic.getThirdAction() != null && !iFlic.getThirdAction().equalsIgnoreCase("")) {

               // ya me trajo el trick me busco el id que corresponde

               for (Trick t : tricks) {
                  if (t.getId().equals(iFlic.getThirdAction())) {

                     // verify trick
                     verifyTrick(t, user.getId(), 0, context);
                     String name = iFlic.getName() + ": " + DeviceType.getTranslatedNameTrick(t.getName()) + " " + context.getString(R.string.applied);
                     sendNotification(name, context, 0, iFlic);
                     break;

                  }

               }

               return;

            }

         }
      }

   }

   /**
    * The trick is run for the signed-in user through VerifyTrickTask, the same task GideonService
    * uses for alarm tricks.
    */
   private void verifyTrick(Trick trick, String userId, int conditionsMet, Context context) {

      new VerifyTrickTask(context, trick.getId(), userId).execute();

   }

   /**
    * Used to show the notification of a trick applied by a flic button
    */
   private void sendNotification (String message, Context context, int id, SmartDevice smartDevice) {

      // Nothing is posted unless the user's notificationEnabled equals "true" ignoring case.
      if (user != null && user.getNotificationEnabled() != null && user.getNotificationEnabled().equalsIgnoreCase("true")) {

         Intent intent = new Intent(context, DashboardPagerController.class);
         intent.putExtra("device_name", DeviceProduct.getPrettyProduct(smartDevice));
         intent.putExtra("device_custom_name", smartDevice.getName());
         intent.putExtra("device_room_id", smartDevice.getRoomId());
         intent.putExtra("device_id", smartDevice.getId());
         // Request code 0 and notification id 0 are shared by every Flic notification. Each new
         // one therefore replaces the previous one, and FLAG_UPDATE_CURRENT rewrites the shared
         // intent's extras with the latest device.
         PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

         NotificationManager mNotifyMgr =
               (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

         // The channel must exist on Android 8.0 and later before notify. The vibration and light
         // settings here only take effect if this call creates the channel first, since the
         // service uses the same channel id.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("android_channel_id", "Gideon Smart Home", importance);
            notificationChannel.setDescription("Gideon Smart Home");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getColor(R.color.green_gideon));
            notificationChannel.enableVibration(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);

         }

         NotificationCompat.Builder mBuilder =
               new NotificationCompat.Builder(context, "android_channel_id")
                     .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                     .setSmallIcon(R.drawable.logo)
                     .setContentTitle(context.getResources().getString(R.string.gideon))
                     .setContentIntent(pendingIntent)
                     .setContentText(message);

         mNotifyMgr.notify(id, mBuilder.build());
      }

   }

   /**
    * Raw up and down events are not acted on; only the classified click events above start tricks.
    */
   @Override
   public void onButtonUpOrDown(Context context, FlicButton button, boolean wasQueued, int lastQueuedTime, boolean isUp, boolean isDown) {

   }

   @Override
   public void onButtonRemoved(Context context, FlicButton button) {

   }
}
