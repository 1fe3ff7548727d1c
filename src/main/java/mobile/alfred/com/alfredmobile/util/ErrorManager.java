/*
 * Shows the app's error and account dialogs through Material Dialogs, all styled with the same
 * title and content colors and mostly with an error icon. Most dialogs receive the current
 * Activity and finish it when the user cancels or picks a closing button, so the screen does not
 * go on after the error. Several button callbacks read the current home's linked accounts from the
 * application-wide container, pick the first account whose brand matches the device's brand
 * ignoring case, and start an asynchronous task with it. The device-removal and account-removal
 * dialogs call showWaitMessage on the DeviceStatusTask that raised them before their removal task
 * starts.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.RemoveAccountTask;
import unnamed.AccountUpdateDialogTask;
import unnamed.RemoveDeviceTask;
import unnamed.CommandSender;
import unnamed.DeviceStatusTask;

public class ErrorManager {


    /**
     * Shows a dialog with an error icon and one OK button; pressing OK only closes the dialog and
     * leaves the activity open. Java picks this overload over the Context one whenever the
     * argument's static type is Activity, though both build the same dialog.
     */
    public static void showMessage(Activity activity, String title, String msg){
        new MaterialDialog.Builder(activity)
                .title(title).icon(activity.getResources().getDrawable(R.drawable.errore))
                .content(msg)
                .positiveText(activity.getResources().getString(R.string.ok))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .show();

    }

    /**
     * Builds the same dialog as the Activity overload, for callers that hold only a Context.
     */
    public static void showMessage(Context c,String title, String msg){
        new MaterialDialog.Builder(c)
                .title(title).icon(c.getResources().getDrawable(R.drawable.errore))
                .content(msg)
                .positiveText(c.getResources().getString(R.string.ok))
                .titleColor(c.getResources().getColor(R.color.blu_gideon))
                .contentColor(c.getResources().getColor(R.color.blu_gideon))
                .negativeColor(c.getResources().getColor(R.color.grey_gideon))
                .show();
    }

    /**
     * Offers to remove the account linked to the device's brand; cancelling instead finishes the
     * activity, and tapping outside the dialog does not cancel it.
     */
    public static void showErrorRemoveAccount(final DeviceStatusTask invoker, final Activity activity, String title, String msg, final SmartDevice device, final String userId) {


        new MaterialDialog.Builder(activity).title(title)
                .content(msg)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .canceledOnTouchOutside(false)
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .positiveText(R.string.delete_account)
                .callback(new MaterialDialog.ButtonCallback(){

                    // Tells the invoker to show its wait message, then scans the current home's
                    // accounts in list order and starts a removal task for the first one whose
                    // brand equals the device's brand ignoring case, so a device brand of "ABC"
                    // matches an account brand of "abc". If no account matches, no task is
                    // started.
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        invoker.showWaitMessage();
                        List<LinkedAccount> accounts = ((GideonApplication)activity.getApplication()).getContainer().getCurrentHome().getAccounts();
                        for (LinkedAccount account : accounts) {
                            if(account.getBrand().equalsIgnoreCase(device.getBrand())){
                                // The task receives both the matched account's id and the caller's
                                // userId.
                                new RemoveAccountTask(activity,account.getId(),userId).execute();
                                // Stops at the first match, so at most one removal task is started
                                // even when several accounts share the brand.
                                break;
                            }
                        }




                    }

                })
                .show();
    }

    /**
     * Offers to delete the device itself; cancelling finishes the activity, and unlike the
     * account-removal dialog no account lookup is needed.
     */
    public static void showErrorRemoveDevice(final DeviceStatusTask invoker,final Activity activity, String title, String msg, final SmartDevice device) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(msg)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .canceledOnTouchOutside(false)

                .positiveText(activity.getResources().getString(R.string.delete_device))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The wait message is shown first so it is up before the removal task
                        // starts.
                        invoker.showWaitMessage();
                        new RemoveDeviceTask(activity,device).execute();
                    }
                })

                .show();

    }


    /**
     * Reacts to a device whose linked account needs its password changed, with a dialog chosen by
     * the device's brand; the container is looked up once and used for both the role check and the
     * account list.
     */
    public  static void changePasswordAccount(final Activity activity, final SmartDevice device){
        final Container container = ((GideonApplication)activity.getApplication()).getContainer();


        // A switch on a String matches case-sensitively and throws NullPointerException when the
        // brand is null, unlike the equalsIgnoreCase brand checks used elsewhere in this class;
        // any brand other than the two named cases goes to the default password-entry dialog.
        switch (device.getBrand()){
            case "Fibaro":

                // Users whose role is not "guest" in any letter case get an OK-only notice that
                // leaves the activity open; guests get a Close button that finishes the activity,
                // as cancelling also does.
                if(!container.getUser().getRole().equalsIgnoreCase("guest")) {
                    new MaterialDialog.Builder(activity)

                            .content(activity.getResources().getString(R.string.change_psw_fibaro))
                            .icon(activity.getResources().getDrawable(R.drawable.errore))
                            .title(activity.getResources().getString(R.string.oops))
                            .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                            .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                            .canceledOnTouchOutside(false)
                            .positiveText(activity.getResources().getString(R.string.ok))


                            .show();
                }else{
                    new MaterialDialog.Builder(activity)

                            .content(activity.getResources().getString(R.string.change_psw_guest))
                            .icon(activity.getResources().getDrawable(R.drawable.errore))
                            .title(activity.getResources().getString(R.string.oops))
                            .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                            .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                            .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                            .canceledOnTouchOutside(false)
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    activity.finish();
                                }
                            })
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    activity.finish();
                                }
                            })
                            .positiveText(activity.getResources().getString(R.string.close))


                            .show();
                }
                break;

            case "Wink":

                // Update reopens the installation pager with its boolean extra set to true and
                // finishes this activity; Exit and cancelling only finish the activity.
                new MaterialDialog.Builder(activity)

                        .title(activity.getResources().getString(R.string.account_password_changed))
                        .content(R.string.account_password_changed_content)
                        .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                        .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                        .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                        .icon(activity.getResources().getDrawable(R.drawable.success))

                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                activity.finish();
                            }
                        })
                        .positiveText(activity.getResources().getString(R.string.update))
                        .negativeText(activity.getResources().getString(R.string.exit))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                Intent goToInstall=new Intent(activity, PagerInstallDeviceActivity.class);
                                goToInstall.putExtra("goToWinkInstallation", true);
                                activity.startActivity(goToInstall);
                                activity.finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                activity.finish();
                            }

                        })


                        .show();
                break;
            default:
                // Inflates the password layout with no parent; the builder then attaches it as the
                // dialog's custom view.
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View customView = li.inflate(R.layout.change_password_dialog, null);
                final MaterialDialog.Builder builder = new MaterialDialog.Builder (activity);
                // autoDismiss(false) keeps the dialog open after any button press, so each
                // callback must dismiss it itself; this lets an empty password be rejected without
                // losing the dialog.
                builder.
                        title(activity.getResources().getString(R.string.change_psw_general))
                        .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                        .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                        .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                        .positiveText(activity.getResources().getString(R.string.ok).toUpperCase())

                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                activity.finish();
                            }


                        })
                        .negativeText(activity.getString(R.string.exit))


                        .customView(customView, false);

                // The field is looked up before the callbacks are built so that both of them can
                // read it.
                final CustomEditTextRegular pswText=(CustomEditTextRegular)customView.findViewById(R.id.changeName);

                builder.callback(new MaterialDialog.ButtonCallback() {
                              @Override
                              public void onPositive(MaterialDialog dialog) {
                                  super.onPositive(dialog);
                                  // Blank input is judged after trimming, so "   " is rejected,
                                  // but the stored password is the untrimmed text, so " pw " is
                                  // saved with its spaces.
                                  if(!pswText.getText().toString().trim().equalsIgnoreCase("")) {

                                      List<LinkedAccount> accounts = container.getCurrentHome().getAccounts();
                                      for (LinkedAccount account : accounts) {
                                          if (account.getBrand().equalsIgnoreCase(device.getBrand())) {
                                              // The new password and the expires value are written
                                              // onto the account object held in the container's
                                              // list before the update task starts, so the
                                              // container's copy changes whatever the task later
                                              // does.
                                              account.setAccountPsw(pswText.getText().toString());
                                              account.setExpires("100");
                                              new AccountUpdateDialogTask( activity,account, device).execute();
                                              break;
                                          }
                                      }
                                      // Dismisses even when no account matched the brand; in that
                                      // case nothing is saved and no task starts.
                                      dialog.dismiss();
                                  }else{
                                      // Rejects the empty entry in place with error text, focus
                                      // and a shake animation, leaving the dialog open for another
                                      // try.
                                      final Animation animShake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                                      pswText.setError(activity.getResources().getString(R.string.enter_a_psw));
                                      pswText.requestFocus();
                                      pswText.startAnimation(animShake);
                                  }

                              }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Exit has to dismiss explicitly because autoDismiss is off, and
                                // it then closes the activity.
                                super.onNegative(dialog);
                                dialog.dismiss();
                                activity.finish();
                            }
                        });
                // Applies the same regular font to both the title and content typefaces before the
                // dialog is built and shown.
                Typeface typeface = TypeFaces.getTypeFace(activity,"opensans-regular.ttf");
                builder.typeface(typeface,typeface);
                MaterialDialog m=builder.build();
                m.show();
                break;
        }



    }



    /**
     * Shows an error whose only button closes the dialog and finishes the activity; onAny runs for
     * whichever button is pressed.
     */
    public static void showErrorFinish(final Activity activity, String title, String msg){
        new MaterialDialog.Builder(activity)
                .title(title)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .content(msg)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                        activity.finish();
                    }
                })
                .positiveText(activity.getResources().getString(R.string.ok))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .show();
    }




    /**
     * With an Activity, shows the error dialog and then resends the command for itemId to the
     * device through CommandSender. Without one, it falls back to a long Toast on context, which
     * must then be non-null. The context argument is ignored whenever activity is non-null.
     */
    public static void genericErrorAndReloadData(final Activity activity, Context context,final SmartDevice device,final String itemId) {
        if(activity!=null) {
            ErrorManager.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.error_controlling_device));
            CommandSender.sendDeviceCommandNoContext(activity,device,itemId);
        }else{
            Toast.makeText(context,context.getResources().getString(R.string.error_controlling_device),Toast.LENGTH_LONG).show();
        }
    }

}
