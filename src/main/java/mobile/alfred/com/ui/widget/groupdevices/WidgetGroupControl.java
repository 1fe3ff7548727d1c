/*
 * Draws a home-screen app widget that shows one stored device or group command as an icon plus an
 * optional text label, and makes a tap on it send a broadcast to BroadcastReceiverGroupWidget
 * carrying that command. updateWidget does the work. It picks the icon and label from the device
 * type and action, saves the command under widget-id-prefixed keys in the "widget_group_config"
 * preferences, attaches the click intent and pushes the views. onUpdate and
 * onAppWidgetOptionsChanged read those keys back and call updateWidget again, skipping widgets
 * whose stored type is empty. findRoomById resolves room names through the static appContext,
 * which updateWidget assigns before any lookup.
 */
package mobile.alfred.com.ui.widget.groupdevices;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.DeviceGroup;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetGroupControl extends AppWidgetProvider {
    /**
     * Tag passed to every Log.d call in this class.
     */
    private static String logTag = "WidgetGroupControl";
    /**
     * Null until updateWidget first runs in this process; findRoomById is private and is only
     * reached from updateWidget after the assignment.
     */
    private static Context appContext;

    /**
     * Builds the whole widget from scratch for one widget id. It chooses the image and label text
     * by typeGroup and then action, records the arguments in preferences so later system callbacks
     * can redraw the widget, and binds the click broadcast. The argument provenienza is only
     * written to the log line. nameFlag asks for a visible label, but the height check below can
     * override it. The system widget is updated only when a current home exists.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, String typeGroup, String action, String actionValue,
                                          String idDevice, String nameDevice, String idHome, boolean nameFlag, int provenienza, String roomId) {
        // Normalised so the "room_id" extra, the saved preference and the equalsIgnoreCase("")
        // checks in the group cases all see a non-null string; "" means no room was chosen.
        if (roomId==null)
            roomId="";
        // Diagnostic trace of every redraw, including the provenienza value that tells apart the
        // calls from onAppWidgetOptionsChanged (2 or 3) and onUpdate (4).
        Log.d(logTag, "updateAppWidget typeGroup " + typeGroup + " action " + action + " value " + actionValue
                + " idDevice " + idDevice + " provenienza " + provenienza+" roomID "+roomId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_groupcontrol);
        // Kept in a static field because findRoomById takes no context. It is replaced on every
        // call and must be set before any room lookup, which is why it is assigned ahead of the
        // switch.
        appContext = context;

        // The tap payload goes to BroadcastReceiverGroupWidget. It is built before the home check,
        // so when there is no current home it is simply dropped and never attached.
        final Intent intent = new Intent(context, BroadcastReceiverGroupWidget.class);
        // Extra keys "action", "value", "name_device", "id_device", "id_home" and "room_id" carry
        // the raw arguments; whatever reads the broadcast must use these exact names.
        intent.putExtra("action",action);
        intent.putExtra("value",actionValue);
        intent.putExtra("name_device",nameDevice);
        intent.putExtra("id_device",idDevice);
        intent.putExtra("id_home",idHome);
        // roomId is never null here because of the normalisation at the top, so the receiver gets
        // "" rather than a missing extra for device-only commands.
        intent.putExtra("room_id",roomId);

        // With no current home in the application container nothing below runs, not even
        // updateAppWidget, so the widget keeps whatever it last showed.
        if (((GideonApplication) context.getApplicationContext()).getContainer().getCurrentHome() != null) {
            //se il widget non è troppo alto, nascondi la scritta e mostra solo l'azione
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The Bundle value is turned into its string form and parsed back to an int. For
            // example, a max height of 80 becomes "80", then 80, which is below 100, so the label
            // is hidden. A height of 120 leaves the label to nameFlag. A missing value skips the
            // check entirely.
            if (options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)!=null && Integer.parseInt(""+options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT))<100) {
                views.setViewVisibility(R.id.nameWidget, (View.GONE));
                // Overrides the caller's nameFlag, so every case below also hides the label on a
                // short widget even when a label was requested.
                nameFlag = false;
            }
            // When typeGroup is null only the height adjustment reaches the widget: no image, no
            // click intent and no saved preferences. updateAppWidget below still runs.
            if (typeGroup != null) {
                // The "type" extra is added only here, so the broadcast for a null typeGroup would
                // lack it. That intent is never attached, though.
                intent.putExtra("type",typeGroup);
                // A String switch compares with equals, so the group names must match exactly and
                // case-sensitively, including the spaces in "Music Player" and "Home Alarm". An
                // unknown type leaves the layout's default image and label but is still saved and
                // made clickable.
                switch (typeGroup) {
                    // Group light commands. Each action sets a group icon and, when a room is
                    // given, prefixes the label with that room's name. The label never shows the
                    // device name or actionValue.
                    case "Light":
                        switch (action) {
                            // "kelvin" and "color" produce the same change_color label and differ
                            // only in the icon (white versus colour group image).
                            case "kelvin":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lightwhitegroup);
                                //se il comando non è impartito solo a un gruppo di luci, devo mostrare il nome della locazione nel widget
                                if (!roomId.equalsIgnoreCase("")) {
                                    // Looks up the room in the container's room list. A stale or
                                    // unknown id yields null, and the label then falls back to the
                                    // action text alone.
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        // Only the resource string is lowercased, not the room
                                        // name. For example, a room named "Kitchen" and a string
                                        // "Change color" give the two-line text "Kitchen\nchange
                                        // color".
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.change_color).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    // No room was chosen, so the label is just the lowercased
                                    // action text with no leading line.
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.change_color).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                            // The group brightness label does not include actionValue, unlike the
                            // LightSingle brightness case, which appends it.
                            case "brightness":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lightongroup);
                                if (!roomId.equalsIgnoreCase("")) {
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.set_brightness_to).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.set_brightness_to).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                            // Uses the same lightongroup icon as "brightness", so the two commands
                            // look alike apart from their label text.
                            case "turnOn":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lightongroup);
                                if (!roomId.equalsIgnoreCase("")) {
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.turn_on).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.turn_on).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                            // The only group light action with the lightoffgroup icon.
                            case "turnOff":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lightoffgroup);
                                if (!roomId.equalsIgnoreCase("")) {
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.turn_off).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.turn_off).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                            // Same label text as "kelvin" but shows the change-colour group icon.
                            case "color":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lightchangecolorgroup);
                                if (!roomId.equalsIgnoreCase("")) {
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.change_color).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.change_color).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                        }
                        // An action that matches none of the light cases leaves the image and
                        // label as the layout defines them.
                        break;
                    // Single light commands. The label is the device name on its own line followed
                    // by the action text; rooms are not consulted.
                    case "LightSingle":
                        switch (action) {
                            case "kelvin":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lightwhite);
                                if (nameFlag) {
                                    // For example, nameDevice "Desk lamp" with a string "Change
                                    // color" shows "Desk lamp\nchange color".
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.change_color).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "brightness":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lighton);
                                if (nameFlag) {
                                    // actionValue is appended after a space. For example, "Desk
                                    // lamp", "Set brightness to" and "50" give "Desk lamp\nset
                                    // brightness to 50".
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.set_brightness_to).toLowerCase() + " " + actionValue);
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "turnOn":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lighton);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_on).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "turnOff":
                                // nameDevice is concatenated as is, so a null name would appear as
                                // the text "null" on the first line.
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lightoff);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_off).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "color":
                                // Same label as "kelvin" in this group; only the icon
                                // distinguishes colour from white.
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_lightchangecolor);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.change_color).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                        }
                        break;
                    // Group thermostat commands. The label has neither a device nor a room name,
                    // and roomId is ignored even when set.
                    case "Thermostat":
                        switch (action) {
                            case "setHeatTemperature":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_thermostatheatgroup);
                                if (nameFlag) {
                                    // Heat and cool both use set_temperature_all_thermostats; only
                                    // the heat or cold group icon tells them apart, and the target
                                    // temperature in actionValue is not shown.
                                    views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.set_temperature_all_thermostats).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "setCoolTemperature":
                                // Same label as the heat case above; the cold group icon is the
                                // only difference.
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_thermostatcoldgroup);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.set_temperature_all_thermostats).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "setAway":
                                // The away command uses the away string as its whole label.
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_thermostatawaygroup);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.away).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "turnOff":
                                // Thermostat group off shares the generic turn_off string with
                                // lights, plugs and switches.
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_thermostatoffgroup);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.turn_off).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;

                        }
                        break;
                    // Single thermostat commands. Unlike the group case, heat and cool use
                    // different strings (set_temperature versus set_cool_temperature) under the
                    // device name.
                    case "ThermostatSingle":
                        switch (action) {
                            case "setHeatTemperature":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_thermostatheat);
                                if (nameFlag) {
                                    // The temperature value is not part of the label; the widget
                                    // shows only "name\nset temperature"-style text.
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.set_temperature).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "setCoolTemperature":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_thermostatcold);
                                if (nameFlag) {
                                    // Uses set_cool_temperature, so a single heat widget and cool
                                    // widget differ in both icon and text.
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.set_cool_temperature).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "setAway":
                                // The away icon and away label, under the device name.
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_thermostataway);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.away).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "turnOff":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_thermostatoff);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_off).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                        }
                        break;
                    // Single plug commands accept only "turnOn" and "turnOff"; the group actions
                    // "turnOnAllPlugs"/"turnOffAllPlugs" match nothing here.
                    case "PlugSingle":
                        switch (action) {
                            case "turnOn":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_plugon);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_on).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "turnOff":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_plugoff);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_off).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;

                        }
                        break;
                    // Group plug commands use their own action names, distinct from the
                    // single-plug ones, and show the room name when roomId is set, as the light
                    // group does.
                    case "Plug":
                        switch (action) {
                            case "turnOnAllPlugs":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_plugongroup);
                                // Same room-prefix rule as the light group: a room that cannot be
                                // found shows only "turn on".
                                if (!roomId.equalsIgnoreCase("")) {
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.turn_on).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.turn_on).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                            case "turnOffAllPlugs":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_plugoffgroup);
                                // Mirror of the turn-on branch with the plugoffgroup icon and the
                                // turn_off string.
                                if (!roomId.equalsIgnoreCase("")) {
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.turn_off).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.turn_off).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                        }
                        break;
                    // Group switch commands, with action names "turnOnAllSwitch" and
                    // "turnOffAllSwitch" (singular "Switch"), so the stored action must use that
                    // exact spelling.
                    case "Switch":
                        switch (action) {
                            case "turnOnAllSwitch":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_switchongroup);
                                // Room handling matches the plug and light groups: the label is
                                // prefixed with the room name when the lookup succeeds.
                                if (!roomId.equalsIgnoreCase("")) {
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.turn_on).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.turn_on).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                            case "turnOffAllSwitch":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_switchoffgroup);
                                if (!roomId.equalsIgnoreCase("")) {
                                    DeviceGroup r = findRoomById(roomId);
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, (r != null ? r.getName() + "\n" : "") + context.getResources().getString(R.string.turn_off).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                } else {
                                    if (nameFlag) {
                                        views.setTextViewText(R.id.nameWidget, context.getResources().getString(R.string.turn_off).toLowerCase());
                                        views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                    } else {
                                        views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                    }
                                }
                                break;
                        }
                        break;
                    // Single switch commands. Four actions are handled, and three of them share
                    // the switch-on icon.
                    case "SwitchSingle":
                        switch (action) {
                            case "turnOn":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_switchon);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_on).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "turnOff":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_switchoff);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_off).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            // Reuses the switch-on icon and appends actionValue. For example,
                            // "Hall" and "40" give "Hall\nset level at 40" when the string is "Set
                            // level at".
                            case "setLevel":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_switchon);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.set_level_at).toLowerCase() + " " + actionValue);
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            // Also shows the switch-on icon; the intensity value is not included
                            // in the label.
                            case "setBacklightIntensity":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_switchon);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.set_backlight_intensity).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                        }
                        break;
                    // Camera commands. Only start and stop recording are handled, each with its
                    // own icon and string.
                    case "Camera":
                        switch (action) {
                            case "startRecording":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_camerastart);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.start_recording).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "stopRecording":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_camerastop);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.stop_recording).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                        }
                        break;


                    // The type name contains a space and must be passed exactly as "Music Player".
                    case "Music Player":
                        switch (action) {
                            // Each media action maps one-to-one to its own icon and string
                            // resource.
                            case "play":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_mediaplay);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.play).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "pause":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_mediapause);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.pause).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;

                            case "next":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_medianext);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.next).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "previous":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_mediaprevious);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.previous).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "volumeMore":
                                // "volumeMore" maps to the volume_up string.
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_mediavolumemore);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.volume_up).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "volumeLess":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_mediavolumeless);
                                if (nameFlag) {
                                    // context.getString gives the same text as
                                    // context.getResources().getString used in the other cases.
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getString(R.string.volume_down).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                        }
                        break;
                    // Kettle commands. On and off are plain, while "setTemp" picks its icon from
                    // actionValue.
                    case "Kettle":
                        switch (action) {
                            case "turnOn":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_kettleon);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_on).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "turnOff":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_kettleoff);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.turn_off).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            // actionValue must be exactly one of the four strings below. For
                            // example, "80" selects the 80-degree icon, while "80.0" or " 80"
                            // match nothing and leave the layout defaults.
                            case "setTemp":
                                switch (actionValue) {
                                    // The label is a literal number with a degree sign rather than
                                    // a string resource, so it is not translated.
                                    case ("65"):
                                        views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_kettle65);
                                        if (nameFlag) {
                                            views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + "65°");
                                            views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                        } else {
                                            views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                        }
                                        break;
                                    case ("80"):
                                        views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_kettle80);
                                        if (nameFlag) {
                                            views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + "80°");
                                            views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                        } else {
                                            views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                        }
                                        break;
                                    case ("95"):
                                        views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_kettle95);
                                        if (nameFlag) {
                                            views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + "95°");
                                            views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                        } else {
                                            views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                        }
                                        break;
                                    // The highest of the four preset temperatures, with its own
                                    // icon.
                                    case ("100"):
                                        views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_kettle100);
                                        if (nameFlag) {
                                            views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + "100°");
                                            views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                        } else {
                                            views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    // Lock commands, each with a locked or unlocked door icon.
                    case "Lock":
                        switch (action) {
                            case "lock":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_doorlocked);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.lock).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "unlock":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_doorunlocked);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.unlock).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                        }
                        break;
                    // Alarm commands. The type name contains a space, and each of the four actions
                    // has its own icon and string.
                    case "Home Alarm":
                        switch (action) {
                            case "alarmOn":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_alarmon);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.alarmon).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "alarmOff":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_alarmoff);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.alarmoff).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            case "nightMode":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_alarmnight);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.night_mode).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                            // Panic mode gets its own icon and the panic_mode string under the
                            // device name.
                            case "panicMode":
                                views.setImageViewResource(R.id.widgetTrickImage, R.drawable.widget_alarmpanic);
                                if (nameFlag) {
                                    views.setTextViewText(R.id.nameWidget, nameDevice + "\n" + context.getResources().getString(R.string.panic_mode).toLowerCase());
                                    views.setViewVisibility(R.id.nameWidget, (View.VISIBLE));
                                } else {
                                    views.setViewVisibility(R.id.nameWidget, (View.GONE));
                                }
                                break;
                        }
                        break;
                }


                //serve a tenere traccia di quale widget è stato aggiornato dall'app
                SharedPreferences prefs = context.getSharedPreferences("widget_group_config", Context.MODE_PRIVATE);
                // Keys are the widget id followed by a suffix. For example, widget 42 gets
                // "42_type", "42_action" and so on. Each put is committed synchronously on its own
                // before the next edit. Passing null to putString removes the key, so a null
                // action later reads back as the "" default.
                prefs.edit().putString(appWidgetId+"_type",typeGroup).commit();//aggiornamento
                prefs.edit().putString(appWidgetId+"_action",action).commit();//aggiornamento
                prefs.edit().putString(appWidgetId+"_value",actionValue).commit();//aggiornamento
                prefs.edit().putString(appWidgetId+"_id_device",idDevice).commit();//aggiornamento
                prefs.edit().putString(appWidgetId+"_name_device",nameDevice).commit();//aggiornamento
                prefs.edit().putString(appWidgetId+"_id_home",idHome).commit();//aggiornamento
                // roomId was normalised to "", so this key holds "" rather than being removed when
                // no room is set.
                prefs.edit().putString(appWidgetId+"_room_id",roomId).commit();//aggiornamento

                // Using the widget id as request code keeps one PendingIntent per widget, since
                // extras alone do not make PendingIntents distinct. FLAG_CANCEL_CURRENT replaces
                // the previous one so a tap delivers the newest extras.
                views.setOnClickPendingIntent(R.id.widget,PendingIntent.getBroadcast(context, appWidgetId,intent, PendingIntent.FLAG_CANCEL_CURRENT));

            }
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }


    /**
     * Called when the widget is resized. It redraws from the saved preferences, passing nameFlag
     * false for a short widget and true otherwise. updateWidget repeats the same height test and
     * hides the label on its own when the widget is short.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The height is read from the manager's current options for this id; newOptions is not
        // consulted.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Without a max-height option nothing is redrawn on resize.
        if (options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)!=null) {
            // The same parse and threshold as in updateWidget. For example, 90 takes this branch
            // and redraws without a label.
            if (Integer.parseInt(""+options.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) < 100) {
                SharedPreferences pref = context.getSharedPreferences("widget_group_config", Context.MODE_PRIVATE);
                String type = pref.getString(appWidgetId + "_type", "");
                String action = pref.getString(appWidgetId + "_action", "");
                String value = pref.getString(appWidgetId + "_value", "");
                String idDevice = pref.getString(appWidgetId + "_id_device", "");
                String nameDevice = pref.getString(appWidgetId + "_name_device", "");
                String idHome = pref.getString(appWidgetId + "_id_home", "");
                String roomId = pref.getString(appWidgetId + "_room_id", "");
                // An empty type means nothing was ever saved for this id (or it was removed), so
                // the widget is left as is.
                if (!type.equalsIgnoreCase("")) {
                    // Passes 2 as provenienza, which only appears in the log.
                    updateWidget(context, appWidgetManager, appWidgetId, type, action, value, idDevice, nameDevice, idHome, false, 2,roomId);
                }
            } else {
                // Tall widget: the same saved fields are loaded as in the short branch.
                SharedPreferences pref = context.getSharedPreferences("widget_group_config", Context.MODE_PRIVATE);
                String type = pref.getString(appWidgetId + "_type", "");
                String action = pref.getString(appWidgetId + "_action", "");
                String value = pref.getString(appWidgetId + "_value", "");
                String idDevice = pref.getString(appWidgetId + "_id_device", "");
                String nameDevice = pref.getString(appWidgetId + "_name_device", "");
                String idHome = pref.getString(appWidgetId + "_id_home", "");
                String roomId = pref.getString(appWidgetId + "_room_id", "");
                if (!type.equalsIgnoreCase("")) {
                    // Passes nameFlag true and provenienza 3; the label can still be hidden if
                    // updateWidget's own height check disagrees.
                    updateWidget(context, appWidgetManager, appWidgetId, type, action, value, idDevice, nameDevice, idHome, true, 3,roomId);
                }
            }
        }
    }

    /**
     * Called by the system for periodic or requested updates. Each id is redrawn from its saved
     * command with the label requested and provenienza 4. Ids with no saved type are skipped and
     * keep their current contents.
     */
    @Override

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {

            //ciclo su widget attivi magari non modificati che sono stati modificati dall'app
            //carico preferenze condivise tra Activity Widget e Activity principale
            SharedPreferences pref = context.getSharedPreferences("widget_group_config", Context.MODE_PRIVATE);
            // The same seven keys that updateWidget writes, each defaulting to "" when absent.
            String type = pref.getString(appWidgetId + "_type", "");
            String action = pref.getString(appWidgetId + "_action", "");
            String value = pref.getString(appWidgetId + "_value", "");
            String idDevice = pref.getString(appWidgetId + "_id_device", "");
            String nameDevice = pref.getString(appWidgetId + "_name_device", "");
            String idHome = pref.getString(appWidgetId + "_id_home", "");
            String roomId = pref.getString(appWidgetId + "_room_id", "");
            // Guards against widgets that have no saved command yet; updateWidget would otherwise
            // bind an empty action.
            if (!type.equalsIgnoreCase("")) {
                updateWidget(context, appWidgetManager, appWidgetId, type, action, value, idDevice, nameDevice, idHome, true, 4,roomId);
            }
        }
    }

    /**
     * Called when widget instances are removed from the home screen.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            // Hands each deleted id to WidgetGroupConfigureActivity.removeGroupPreference; nothing
            // in this class removes the "widget_group_config" keys itself.
            WidgetGroupConfigureActivity.removeGroupPreference(context, appWidgetIds[i]);
        }
    }

    /**
     * No work is done when the first instance of this widget is added.
     */
    @Override
    public void onEnabled(Context context) {
    }

    /**
     * No work is done when the last instance is removed.
     */
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Returns the first room whose id equals the given id, ignoring case, or null when none does.
     * It reads the room list through the static appContext, so it depends on updateWidget having
     * set that field.
     */
    private static DeviceGroup findRoomById(String id) {
        // A linear scan over the container's rooms in their list order; with duplicate ids the
        // earliest one wins.
        for (DeviceGroup r : ((GideonApplication)appContext.getApplicationContext()).getContainer().getRooms())
            if (r.getId().equalsIgnoreCase(id))
                return r;
        // Reached for an unknown id or an empty room list; callers then show the action text
        // without a room line.
        return null;
    }

}
