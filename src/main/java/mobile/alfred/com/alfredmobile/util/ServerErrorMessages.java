/*
 * Translates fixed English messages into localized text from string resources. The first
 * getPrettyMessage tests the error against known messages in order, mostly with case-insensitive
 * equality and in a few branches with a case-sensitive substring test. It returns the matching
 * resource, read through context or, when context is null, through activity. The second overload
 * does the same for notification text through the service instance. For messages that carry a
 * variable part, such as a name, it replaces only the fixed phrase and keeps the rest. Text that
 * matches nothing is returned with its wording unchanged.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;
import android.content.Context;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.service.fcm.MyFcmListenerService;

public class ServerErrorMessages {

    /**
     * The error must not be null, since the first test calls a method on it. Each branch reads its
     * resource from context when that is non-null and falls back to activity. With both null, a
     * matched message throws NullPointerException, while an unmatched one is still returned
     * because the fallback touches neither.
     */
    public static String getPrettyMessage(Context context, Activity activity, String error){
        // Branches are tried top to bottom and the first hit wins. Equality branches need the
        // whole text to match apart from letter case, so "no devices found" and "No device found
        // on your account" land on different resources.
        if (error.equalsIgnoreCase("no devices found")){
            if (context != null)
                return context.getString(R.string.error_message_19);
            else
                return activity.getString(R.string.error_message_19);
        }else if (error.equalsIgnoreCase("The Trick's conditions are not satisfied. The Trick won't be applied.")){
            if (context != null)
                return context.getString(R.string.error_message_20);
            else
                return activity.getString(R.string.error_message_20);
        }else if (error.contains("You have to grant the right permissions")){
            // This branch uses contains, which is case-sensitive. Any message that includes this
            // phrase, with or without more text around it, maps here, but a differently
            // capitalized one falls through.
            if (context != null)
                return context.getString(R.string.error_message_18);
            else
                return activity.getString(R.string.error_message_18);
        }else if (error.equalsIgnoreCase("No details available for today")){
            if (context != null)
                return context.getString(R.string.error_message_17);
            else
                return activity.getString(R.string.error_message_17);
        }else if (error.equalsIgnoreCase("Wrong credentials")){
            if (context != null)
                return context.getString(R.string.error_message_15);
            else
                return activity.getString(R.string.error_message_15);
        }else if (error.equalsIgnoreCase("The Skill is not linked. Please disable and enable it again, then link your account.")){
            if (context != null)
                return context.getString(R.string.error_message_16);
            else
                return activity.getString(R.string.error_message_16);
        }else if (error.equalsIgnoreCase("Some problems occurred. Have faith, take a deep breath and try again.")){
            if (context != null)
                return context.getString(R.string.error_message_1);
            else
                return activity.getString(R.string.error_message_1);
        }else if (error.contains("The invite has been successfully sent")){
            // A success text is mapped here as well, by substring, so extra words after the phrase
            // do not stop the match.
            if (context != null)
                return context.getString(R.string.error_message_14);
            else
                return activity.getString(R.string.error_message_14);
        }else if (error.equalsIgnoreCase("Device already installed in another account")){
            if (context != null)
                return context.getString(R.string.error_message_2);
            else
                return activity.getString(R.string.error_message_2);
        }else if (error.equalsIgnoreCase("Ssh! Device is offline, try to wake it up first")){
            if (context != null)
                return context.getString(R.string.error_message_3);
            else
                return activity.getString(R.string.error_message_3);
        }else if (error.equalsIgnoreCase("Knock Knock… nobody’s home! Check your username/password and if your device is connected and retry.")){
            // The curly apostrophe and the single ellipsis character are part of the match. The
            // same text typed with a straight apostrophe or three dots does not match and is
            // returned as-is.
            if (context != null)
                return context.getString(R.string.error_message_4);
            else
                return activity.getString(R.string.error_message_4);
        }else if (error.equalsIgnoreCase("No device found on your account")){
            if (context != null)
                return context.getString(R.string.error_message_5);
            else
                return activity.getString(R.string.error_message_5);
        }else if (error.equalsIgnoreCase("This invite has been already accepted")){
            if (context != null)
                return context.getString(R.string.error_message_6);
            else
                return activity.getString(R.string.error_message_6);
        }else if (error.equalsIgnoreCase("This invite has been already sent")){
            if (context != null)
                return context.getString(R.string.error_message_7);
            else
                return activity.getString(R.string.error_message_7);
        }else if (error.equalsIgnoreCase("Authentication failed! Take a deep breath and try again")){
            if (context != null)
                return context.getString(R.string.error_message_8);
            else
                return activity.getString(R.string.error_message_8);
        }else if (error.equalsIgnoreCase("Only the Admin can remove the home.")){
            if (context != null)
                return context.getString(R.string.error_message_9);
            else
                return activity.getString(R.string.error_message_9);
        }else if (error.equalsIgnoreCase("Hey! I’m sorry but you can’t remove a default scenario")){
            if (context != null)
                return context.getString(R.string.error_message_10);
            else
                return activity.getString(R.string.error_message_10);
        }else if (error.equalsIgnoreCase("Have we met before?! This e-mail is already registered")){
            if (context != null)
                return context.getString(R.string.error_message_11);
            else
                return activity.getString(R.string.error_message_11);
        }else if (error.equalsIgnoreCase("No registered user was found with this email")){
            if (context != null)
                return context.getString(R.string.error_message_12);
            else
                return activity.getString(R.string.error_message_12);
        }else if (error.equalsIgnoreCase("One or more of the coupons you are trying to buy are no longer available. No money has been taken out of your account.")){
            if (context != null)
                return context.getString(R.string.error_message_13);
            else
                return activity.getString(R.string.error_message_13);
        }
        else
            return "" + error;
    }

    /**
     * Works on notification text and reads resources through the passed service, which must be
     * non-null for any matched branch. As in the other overload, error must be non-null.
     */
    public static String getPrettyMessage(MyFcmListenerService myFcmListenerService, String error){
        // For messages built around a name, a space is added in front, the fixed phrase is swapped
        // for its localized form, and a space is added after. E.g. "A removed you from B" becomes
        // " A " + localized phrase + " B ". Only the first four such branches add the trailing
        // space.
        if (error.contains("removed you from")) {
            String message = " " + error;
            String newMessage = message.replace("removed you from", myFcmListenerService.getString(R.string.notification_message_1));
            return newMessage + " ";
        }
        else if (error.contains("updated your role to")) {
            String message = " " + error;
            String newMessage = message.replace("updated your role to", myFcmListenerService.getString(R.string.notification_message_2));
            return newMessage + " ";
        }
        else if (error.contains("you are the new admin of")) {
            // Unlike its neighbors, this branch adds no leading space, only the trailing one.
            String message = error;
            String newMessage = message.replace("you are the new admin of", myFcmListenerService.getString(R.string.notification_message_3));
            return newMessage + " ";
        }
        else if (error.contains("invited you in")) {
            String message = " " + error;
            String newMessage = message.replace("invited you in", myFcmListenerService.getString(R.string.notification_message_4));
            return newMessage + " ";
        }
        else if (error.contains("accepted your invite")) {
            String message = " " + error;
            String newMessage = message.replace("accepted your invite", myFcmListenerService.getString(R.string.notification_message_5));
            // This one keeps the leading space but returns without a trailing space.
            return newMessage;
        }
        else if (error.equalsIgnoreCase("Your home has been updated")){
            return myFcmListenerService.getString(R.string.notification_message_6);
        }
        else if (error.equalsIgnoreCase("Scenario updated")){
            return myFcmListenerService.getString(R.string.notification_message_7);
        }
        else if (error.equalsIgnoreCase("Trick updated")){
            return myFcmListenerService.getString(R.string.notification_message_8);
        }
        else if (error.equalsIgnoreCase("Trick applied")){
            return myFcmListenerService.getString(R.string.notification_message_9);
        }
        else if (error.contains("applied")){
            String message = " " + error;
            return message.replace("applied", myFcmListenerService.getString(R.string.notification_message_10));
        }
        else if (error.equalsIgnoreCase("Alarm Warning")){
            return myFcmListenerService.getString(R.string.notification_message_11);
        }
        else if (error.equalsIgnoreCase("Someone else logged into your account from another device")){
            return myFcmListenerService.getString(R.string.notification_message_12);
        }
        else if (error.equalsIgnoreCase("Motion detected")){
            return myFcmListenerService.getString(R.string.notification_message_13);
        }
        else if (error.equalsIgnoreCase("Video Surveillance Problem")){
            return myFcmListenerService.getString(R.string.notification_message_14);
        }
        else if (error.equalsIgnoreCase("It seems you set a too high temperature to your thermostat while it is in saving mode.")){
            // Each of the three saving-mode texts must match whole, punctuation included, apart
            // from letter case.
            return myFcmListenerService.getString(R.string.notification_message_15);
        }
        else if (error.equalsIgnoreCase("It seems you turned on your thermostat after 11PM while it is in saving mode.")){
            return myFcmListenerService.getString(R.string.notification_message_17);
        }
        else if (error.equalsIgnoreCase("In this way Gideon cannot help you saving energy! Do you want to disable it?")){
            return myFcmListenerService.getString(R.string.notification_message_18);
        }
        else if (error.contains(" account has been added")){
            String message = " " + error;
            return message.replace("account has been added", myFcmListenerService.getString(R.string.notification_message_19));
        }
        else if (error.contains(" account has been updated")){
            String message = " " + error;
            return message.replace(" account has been updated", myFcmListenerService.getString(R.string.notification_message_20));
        }
        else if (error.contains(" account has been removed")){
            String message = " " + error;
            return message.replace(" account has been removed", myFcmListenerService.getString(R.string.notification_message_21));
        }
        else if (error.equalsIgnoreCase("A new room has been created")){
            return myFcmListenerService.getString(R.string.notification_message_22);
        }
        else if (error.equalsIgnoreCase("A room has been updated")){
            return myFcmListenerService.getString(R.string.notification_message_23);
        }
        else if (error.equalsIgnoreCase("A room has been removed")){
            return myFcmListenerService.getString(R.string.notification_message_24);
        }
        else if (error.contains(" Trick has been removed")){
            String message = " " + error;
            return message.replace(" Trick has been removed", myFcmListenerService.getString(R.string.notification_message_25));
        }
        else if (error.equalsIgnoreCase("A new Trick has been created")){
            return myFcmListenerService.getString(R.string.notification_message_26);
        }
        else if (error.contains(" Scenario has been removed")){
            String message = " " + error;
            return message.replace(" Scenario has been removed", myFcmListenerService.getString(R.string.notification_message_27));
        }
        else if (error.equalsIgnoreCase("A new Scenario has been created")){
            return myFcmListenerService.getString(R.string.notification_message_28);
        }
        else if (error.equalsIgnoreCase("Netatmo Welcome notifications enabled")){
            return myFcmListenerService.getString(R.string.notification_message_29);
        }
        else if (error.equalsIgnoreCase("Netatmo Welcome notifications disabled")){
            return myFcmListenerService.getString(R.string.notification_message_30);
        }

        else
            return "" + error;
    }
}
