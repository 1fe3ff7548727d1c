/*
 * Turns trick data into display material: translate swaps fixed English keyword markers in a
 * description for localized words, getTranslatedType localizes a category name, and manageImages
 * maps one action and one condition to drawable resource IDs appended to a caller-owned list.
 * manageImages picks each icon through nested string switches on the action type, device type and
 * method, or on the condition kind, device type, parameter and value. addItem keeps the list free
 * of duplicates, so one list can be filled across many calls and each drawable appears once, in
 * first-seen order.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;

import java.util.ArrayList;

import mobile.alfred.com.alfredmobile.R;

import unnamed.TrickAction;
import unnamed.TrickCondition2;

/**
 * Stateless holder of static helpers; the public constructor creates an object with no fields, so
 * every call goes through the class itself.
 */
public class TrickTemplateUtils {
    public TrickTemplateUtils() {
    }

    /**
     * Returns the description with each marker written between a closing '>' and an opening '<',
     * such as ">WHEN<", replaced by the matching string resource in upper case while keeping the
     * brackets; text without markers comes back unchanged.
     */
    public static String translate(Activity origin, String description) {
        // String.replace swaps every occurrence, so a description holding two ">WHEN<" markers
        // gets both translated; the contains check only skips a resource lookup when the marker is
        // absent.
        if (description.contains(">WHEN<")) {
            // toUpperCase() with no argument uses the device's default locale, so the case mapping
            // of the translated word follows that locale.
            description = description.replace(">WHEN<", ">" + origin.getResources().getString(R.string.when).toUpperCase() + "<");
        }
        // Only the exact upper-case word enclosed by both brackets matches, so "OR" inside a
        // longer word or ">or<" in lower case is left alone.
        if (description.contains(">OR<")) {
            description = description.replace(">OR<", ">" + origin.getResources().getString(R.string.or).toUpperCase() + "<");
        }
        if (description.contains(">THEN<")) {
            description = description.replace(">THEN<", ">" + origin.getResources().getString(R.string.then).toUpperCase() + "<");
        }
        // Because every marker carries both brackets, none is part of another, e.g. ">ONLYIF<"
        // never matches as ">AND<" or ">OR<", so the order of these steps does not change which
        // original markers are found.
        if (description.contains(">ONLYIF<")) {
            description = description.replace(">ONLYIF<", ">" + origin.getResources().getString(R.string.only_if).toUpperCase() + "<");
        }
        if (description.contains(">AND<")) {
            description = description.replace(">AND<", ">" + origin.getResources().getString(R.string.and).toUpperCase() + "<");
        }
        // Returns the rewritten copy; Java strings are immutable, so the caller's text is not
        // altered.
        return description;
    }

    /**
     * Maps the three known category names, matched exactly and case-sensitively, to their
     * localized strings; any other value, e.g. "Comfort", is returned as given.
     */
    public static String getTranslatedType(Activity origin, String type) {
        String text = type;
        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // type.
        switch (type) {
            case "Entertainment":
                text = origin.getResources().getString(R.string.entertainment);
                break;
            case "Lifestyle":
                text = origin.getResources().getString(R.string.lifestyle);
                break;
            case "Security":
                text = origin.getResources().getString(R.string.security);
                break;
        }
        // text starts as the input, which is what makes unmatched types fall back to themselves.
        return text;
    }

    /**
     * Appends at most one drawable for the action and at most one for the condition, in that
     * order; either argument may be null to skip its half. The list is changed in place and
     * nothing is returned.
     */
    public static void manageImages(ArrayList<Integer> placeholders, TrickAction action, TrickCondition2 condition) {
        // Logs every call at error level; concatenating with "" turns a null action into the text
        // "null" instead of failing.
        Log.e("manageImages", "" + action);
        if (action != null) {
            // Unlisted action types, as well as "dynamic", "location" and "sms", add nothing; a
            // null action type throws NullPointerException from the switch.
            switch (action.getActionType()) {
                case "device":
                    // Single-device actions pick a per-device slider icon, or a widget icon when
                    // the method or parameters describe a specific effect such as dimming;
                    // unlisted device types add nothing.
                    switch (action.getType()) {
                        case "Camera":
                            addItem(placeholders, R.drawable.slider_camera);
                            break;
                        case "Switch":
                            // setLevel on a switch, blind, plug or light shows the same dimmer
                            // widget; any other method falls back to that device's slider.
                            switch (action.getMethod()) {
                                case "setLevel":
                                    addItem(placeholders, R.drawable.widget_dimmer);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_switch);
                                    break;
                            }
                            break;
                        case "Blind":
                            switch (action.getMethod()) {
                                case "setLevel":
                                    addItem(placeholders, R.drawable.widget_dimmer);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_blind);
                                    break;
                            }
                            break;
                        case "Light":
                            switch (action.getMethod()) {
                                case "setLevel":
                                    addItem(placeholders, R.drawable.widget_dimmer);
                                    break;
                                // Colour changes get their own widget, e.g. method "setColors" on
                                // a "Light" adds widget_changecolor.
                                case "setColors":
                                    addItem(placeholders, R.drawable.widget_changecolor);
                                    break;
                                // For setMode the parameters decide: containing "alert" shows the
                                // blink widget, anything else the plain light slider, the same as
                                // the default branch.
                                case "setMode":
                                    if (action.getParameters().contains("alert")) {
                                        addItem(placeholders, R.drawable.widget_lightblink);
                                    } else {
                                        addItem(placeholders, R.drawable.slider_light);
                                    }
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_light);
                                    break;
                            }
                            break;
                        // Window sensors and locks have one icon whatever the method, since no
                        // inner switch on the method is made.
                        case "Door Window Sensor":
                            addItem(placeholders, R.drawable.slider_window);
                            break;
                        case "Plug":
                            switch (action.getMethod()) {
                                case "setLevel":
                                    addItem(placeholders, R.drawable.widget_dimmer);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_plug);
                                    break;
                            }
                            break;
                        case "Lock":
                            addItem(placeholders, R.drawable.slider_doorlock);
                            break;
                        // Air conditioners, garage doors, music players, water heaters, water
                        // valves, smoke alarms and radiator valves likewise map to one slider no
                        // matter which method is called.
                        case "Air Conditioner":
                            addItem(placeholders, R.drawable.slider_aircond);
                            break;
                        case "Thermostat":
                            // Heat and cool set-points get distinct widgets; e.g.
                            // "setCoolTemperature" adds widget_cool, while "setMode" or any other
                            // method adds slider_thermo.
                            switch (action.getMethod()) {
                                case "setHeatTemperature":
                                    addItem(placeholders, R.drawable.widget_heat);
                                    break;
                                case "setCoolTemperature":
                                    addItem(placeholders, R.drawable.widget_cool);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_thermo);
                                    break;
                            }
                            break;
                        // These device types are recognised but add no icon, leaving the list
                        // unchanged for this action.
                        case "Door Bell":
                            break;
                        case "Garage Door":
                            addItem(placeholders, R.drawable.slider_garage);
                            break;
                        case "Home Alarm":
                            // "disarmed" is tested before "armed", so when the parameters satisfy
                            // both tests the disarm widget wins; parameters matching neither fall
                            // back to the alarm slider.
                            if (action.getParameters().contains("disarmed")) {
                                addItem(placeholders, R.drawable.widget_disarmalarm);
                            } else if (action.getParameters().contains("armed")) {
                                addItem(placeholders, R.drawable.widget_armalarm);
                            } else {
                                addItem(placeholders, R.drawable.slider_alarm);
                            }
                            break;
                        case "Music Player":
                            addItem(placeholders, R.drawable.slider_media);
                            break;
                        case "Energy Monitor":
                            break;
                        case "Motion Sensor":
                            break;
                        case "Water Heater":
                            addItem(placeholders, R.drawable.slider_waterh);
                            break;
                        case "Water Valve":
                            addItem(placeholders, R.drawable.slider_waterleak);
                            break;
                        case "Smoke Alarm":
                            addItem(placeholders, R.drawable.slider_airalarm);
                            break;
                        case "Flood Detector":
                            break;
                        case "Presence Sensor":
                            break;
                        case "Anemometer":
                            break;
                        case "Air Monitor":
                            break;
                        case "Radiator Valve":
                            addItem(placeholders, R.drawable.slider_radiator);
                            break;
                        default:
                            //TODO not managed
                            break;
                    }
                    break;
                case "dynamic":
                    break;
                case "location":
                    break;
                // Room-wide actions use the group variants of the icons, e.g. slider_allswitchs
                // instead of slider_switch.
                case "room":
                    switch (action.getType()) {
                        case "Switch":
                            switch (action.getMethod()) {
                                // Both the All and Room suffixes of a method name map to the same
                                // group dimmer, so a room-level and a whole-home setLevel look
                                // alike.
                                case "setLevelAll":
                                case "setLevelRoom":
                                    addItem(placeholders, R.drawable.widget_dimmergroup);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_allswitchs);
                                    break;
                            }
                            break;
                        case "Blind":
                            switch (action.getMethod()) {
                                case "setLevelAll":
                                case "setLevelRoom":
                                    addItem(placeholders, R.drawable.widget_dimmergroup);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_allblinds);
                                    break;
                            }
                            break;
                        case "Light":
                            switch (action.getMethod()) {
                                case "setLevelAll":
                                case "setLevelRoom":
                                    addItem(placeholders, R.drawable.widget_dimmergroup);
                                    break;
                                // Group colour changes use the group colour widget; the
                                // single-device name "setColors" does not match here and falls to
                                // the all-lights slider.
                                case "setColorsAll":
                                case "setColorsRoom":
                                    addItem(placeholders, R.drawable.widget_changecolorgroup);
                                    break;
                                // As with a single light, only an "alert" parameter selects the
                                // blink widget; other modes show the all-lights slider.
                                case "setModeAll":
                                case "setModeRoom":
                                    if (action.getParameters().contains("alert")) {
                                        addItem(placeholders, R.drawable.widget_lightblinkgroup);
                                    } else {
                                        addItem(placeholders, R.drawable.slider_alllights);
                                    }
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_alllights);
                                    break;
                            }
                            break;
                        // Unlike the single-device branch, a room-wide window sensor, music player
                        // or smoke alarm adds no icon.
                        case "Door Window Sensor":
                            break;
                        case "Plug":
                            switch (action.getMethod()) {
                                case "setLevelAll":
                                case "setLevelRoom":
                                    addItem(placeholders, R.drawable.widget_dimmergroup);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_allplugs);
                                    break;
                            }
                            break;
                        // Locks, air conditioners, garage doors, water heaters, water valves and
                        // radiator valves use fixed group sliders regardless of method.
                        case "Lock":
                            addItem(placeholders, R.drawable.slider_alldoorlock);
                            break;
                        case "Air Conditioner":
                            addItem(placeholders, R.drawable.slider_allaircond);
                            break;
                        case "Thermostat":
                            // Group thermostat methods split on heat versus cool with both
                            // suffixes accepted; e.g. "setHeatTemperatureRoom" adds
                            // widget_heatgroup, while the single-device name "setHeatTemperature"
                            // falls to slider_allthermo.
                            switch (action.getMethod()) {
                                case "setHeatTemperatureAll":
                                case "setHeatTemperatureRoom":
                                    addItem(placeholders, R.drawable.widget_heatgroup);
                                    break;
                                case "setCoolTemperatureAll":
                                case "setCoolTemperatureRoom":
                                    addItem(placeholders, R.drawable.widget_coolgroup);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_allthermo);
                                    break;
                            }
                            break;
                        case "Door Bell":
                            break;
                        case "Garage Door":
                            addItem(placeholders, R.drawable.slider_allgarages);
                            break;
                        case "Home Alarm":
                            // The arm and disarm widgets are the same ones the single-device
                            // branch uses; only the fallback is the group alarm slider.
                            if (action.getParameters().contains("disarmed")) {
                                addItem(placeholders, R.drawable.widget_disarmalarm);
                            } else if (action.getParameters().contains("armed")) {
                                addItem(placeholders, R.drawable.widget_armalarm);
                            } else {
                                addItem(placeholders, R.drawable.slider_allalarms);
                            }
                            break;
                        case "Music Player":
                            break;
                        case "Energy Monitor":
                            break;
                        case "Motion Sensor":
                            break;
                        case "Water Heater":
                            addItem(placeholders, R.drawable.slider_allwaterh);
                            break;
                        case "Water Valve":
                            addItem(placeholders, R.drawable.slider_allwaterleak);
                            break;
                        case "Smoke Alarm":
                            break;
                        case "Flood Detector":
                            break;
                        case "Presence Sensor":
                            break;
                        case "Anemometer":
                            break;
                        case "Air Monitor":
                            break;
                        case "Radiator Valve":
                            addItem(placeholders, R.drawable.slider_allradiators);
                            break;
                        default:
                            //TODO not managed
                            break;
                    }
                    break;
                // Whole-home actions follow the room branch case for case and add the same
                // drawables, so a scope of "room" or "all" does not change the icon.
                case "all":
                    switch (action.getType()) {
                        case "Switch":
                            switch (action.getMethod()) {
                                case "setLevelAll":
                                case "setLevelRoom":
                                    addItem(placeholders, R.drawable.widget_dimmergroup);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_allswitchs);
                                    break;
                            }
                            break;
                        case "Blind":
                            switch (action.getMethod()) {
                                case "setLevelAll":
                                case "setLevelRoom":
                                    addItem(placeholders, R.drawable.widget_dimmergroup);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_allblinds);
                                    break;
                            }
                            break;
                        case "Light":
                            switch (action.getMethod()) {
                                case "setLevelAll":
                                case "setLevelRoom":
                                    addItem(placeholders, R.drawable.widget_dimmergroup);
                                    break;
                                case "setColorsAll":
                                case "setColorsRoom":
                                    addItem(placeholders, R.drawable.widget_changecolorgroup);
                                    break;
                                case "setModeAll":
                                case "setModeRoom":
                                    if (action.getParameters().contains("alert")) {
                                        addItem(placeholders, R.drawable.widget_lightblinkgroup);
                                    } else {
                                        addItem(placeholders, R.drawable.slider_alllights);
                                    }
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_alllights);
                                    break;
                            }
                            break;
                        case "Door Window Sensor":
                            break;
                        case "Plug":
                            switch (action.getMethod()) {
                                case "setLevelAll":
                                case "setLevelRoom":
                                    addItem(placeholders, R.drawable.widget_dimmergroup);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_allplugs);
                                    break;
                            }
                            break;
                        case "Lock":
                            addItem(placeholders, R.drawable.slider_alldoorlock);
                            break;
                        case "Air Conditioner":
                            addItem(placeholders, R.drawable.slider_allaircond);
                            break;
                        case "Thermostat":
                            switch (action.getMethod()) {
                                case "setHeatTemperatureAll":
                                case "setHeatTemperatureRoom":
                                    addItem(placeholders, R.drawable.widget_heatgroup);
                                    break;
                                case "setCoolTemperatureAll":
                                case "setCoolTemperatureRoom":
                                    addItem(placeholders, R.drawable.widget_coolgroup);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_allthermo);
                                    break;
                            }
                            break;
                        case "Door Bell":
                            break;
                        case "Garage Door":
                            addItem(placeholders, R.drawable.slider_allgarages);
                            break;
                        case "Home Alarm":
                            if (action.getParameters().contains("disarmed")) {
                                addItem(placeholders, R.drawable.widget_disarmalarm);
                            } else if (action.getParameters().contains("armed")) {
                                addItem(placeholders, R.drawable.widget_armalarm);
                            } else {
                                addItem(placeholders, R.drawable.slider_allalarms);
                            }
                            break;
                        case "Music Player":
                            break;
                        case "Energy Monitor":
                            break;
                        case "Motion Sensor":
                            break;
                        case "Water Heater":
                            addItem(placeholders, R.drawable.slider_allwaterh);
                            break;
                        case "Water Valve":
                            addItem(placeholders, R.drawable.slider_allwaterleak);
                            break;
                        case "Smoke Alarm":
                            break;
                        case "Flood Detector":
                            break;
                        case "Presence Sensor":
                            break;
                        case "Anemometer":
                            break;
                        case "Air Monitor":
                            break;
                        case "Radiator Valve":
                            addItem(placeholders, R.drawable.slider_allradiators);
                            break;
                        default:
                            //TODO not managed
                            break;
                    }
                    break;
                // IFTTT actions share slider_ifttt with IFTTT conditions, so when both halves are
                // IFTTT the deduplication leaves a single entry.
                case "ifttt":
                    addItem(placeholders, R.drawable.slider_ifttt);
                    break;
                // Email and notification actions get fixed icons with no inner switch; sms adds
                // none.
                case "email":
                    addItem(placeholders, R.drawable.tricksbig_mail);
                    break;
                case "sms":
                    break;
                case "notification":
                    addItem(placeholders, R.drawable.flow_bell);
                    break;
            }
        }

        // Condition kinds are tested in a fixed precedence: "default", then "ifttt" (both
        // case-insensitive), then a location part, then a time part, then "other", and finally the
        // device condition.
        if (condition != null) {
            // getConditionType() is dereferenced directly, so a condition with a null type throws
            // NullPointerException here.
            if (condition.getConditionType().equalsIgnoreCase("default")) {
                addItem(placeholders, R.drawable.button_tricks);
            } else if (condition.getConditionType().equalsIgnoreCase("ifttt")) {
                addItem(placeholders, R.drawable.slider_ifttt);
            } else {
                // A location condition wins over a time condition, so a condition holding both
                // shows only the location icon.
                if (condition.getLocationCondition() != null) {
                    addItem(placeholders, R.drawable.location);
                } else if (condition.getTimeCondition() != null) {
                    addItem(placeholders, R.drawable.time);
                } else if (condition.getConditionType().equalsIgnoreCase("other")) {
                    switch (condition.getOtherCondition().getType()) {
                        case "face_recognition":
                            addItem(placeholders, R.drawable.flow_facerec);
                            break;
                        case "weather":
                            // Weather conditions show the sun icon for any weather rule, since the
                            // condition's own details are not inspected.
                            addItem(placeholders, R.drawable.sun);
                            break;
                    }
                } else {
                    // Anything not caught above is treated as a device condition; its type names
                    // are matched exactly as written, e.g. "Doorbell" and "Flood Sensor", and a
                    // name that differs in spelling or case adds nothing.
                    switch (condition.getDeviceCondition().getType()) {
                        // Thermostat conditions show the plain thermostat slider regardless of
                        // which parameter is compared.
                        case "Thermostat":
                            addItem(placeholders, R.drawable.slider_thermo);
                            break;
                        case "Smoke Alarm":
                            // Only the smoke_state parameter looks at the value: "warning" or
                            // "emergency" selects the high-smoke widget, and every other value or
                            // parameter shows the smoke-alarm slider.
                            switch (condition.getDeviceCondition().getParameter()) {
                                case "smoke_state":
                                    switch (condition.getDeviceCondition().getValue()) {
                                        case "warning":
                                        case "emergency":
                                            addItem(placeholders, R.drawable.widget_smokehigh);
                                            break;
                                        // "normal" shares the default branch, so it produces the
                                        // same slider as an unknown value.
                                        case "normal":
                                        default:
                                            addItem(placeholders, R.drawable.slider_airalarm);
                                            break;
                                    }
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_airalarm);
                                    break;
                            }
                            break;
                        // Home alarm conditions always show the armed widget, whatever parameter
                        // or value they test.
                        case "Home Alarm":
                            addItem(placeholders, R.drawable.widget_armalarm);
                            break;
                        case "Energy Meter":
                            addItem(placeholders, R.drawable.slider_energym);
                            break;
                        case "Switch":
                            addItem(placeholders, R.drawable.slider_switch);
                            break;
                        // A presence sensor whose state equals "present" shows the presence
                        // widget; e.g. state "not present" or another parameter gives the sensor
                        // slider.
                        case "Presence Sensor":
                            switch (condition.getDeviceCondition().getParameter()) {
                                case "state":
                                    switch (condition.getDeviceCondition().getValue()) {
                                        case "present":
                                            addItem(placeholders, R.drawable.widget_presence);
                                            break;
                                        default:
                                            addItem(placeholders, R.drawable.slider_psensor);
                                            break;
                                    }
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_psensor);
                                    break;
                            }
                            break;
                        // Motion uses the same pattern: state "active" gives the movement widget,
                        // anything else the motion-sensor slider.
                        case "Motion Sensor":
                            switch (condition.getDeviceCondition().getParameter()) {
                                case "state":
                                    switch (condition.getDeviceCondition().getValue()) {
                                        case "active":
                                            addItem(placeholders, R.drawable.widget_movement);
                                            break;
                                        default:
                                            addItem(placeholders, R.drawable.slider_sensor);
                                            break;
                                    }
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_sensor);
                                    break;
                            }
                            break;
                        case "Temperature Sensor":
                            addItem(placeholders, R.drawable.device_temperature);
                            break;
                        // Smart lights add no icon, unlike the "Light" type further down.
                        case "Smart Light":
                            break;
                        // Water heaters through cameras each map to one fixed slider, with no look
                        // at the parameter or value tested.
                        case "Water Heater":
                            addItem(placeholders, R.drawable.slider_waterh);
                            break;
                        case "Water Valve":
                            addItem(placeholders, R.drawable.slider_waterleak);
                            break;
                        case "Door Window Sensor":
                            addItem(placeholders, R.drawable.slider_window);
                            break;
                        case "Plug":
                            addItem(placeholders, R.drawable.slider_plug);
                            break;
                        case "Air Conditioner":
                            addItem(placeholders, R.drawable.slider_aircond);
                            break;
                        case "Blind":
                            addItem(placeholders, R.drawable.slider_blind);
                            break;
                        case "Light":
                            addItem(placeholders, R.drawable.slider_light);
                            break;
                        case "Lock":
                            addItem(placeholders, R.drawable.slider_doorlock);
                            break;
                        case "Flood Sensor":
                            addItem(placeholders, R.drawable.slider_flood);
                            break;
                        case "Music Player":
                            addItem(placeholders, R.drawable.slider_media);
                            break;
                        case "Doorbell":
                            addItem(placeholders, R.drawable.slider_doorbell);
                            break;
                        case "Garage Door":
                            addItem(placeholders, R.drawable.slider_garage);
                            break;
                        case "Radiator Valve":
                            addItem(placeholders, R.drawable.slider_radiator);
                            break;
                        case "Camera":
                            addItem(placeholders, R.drawable.slider_camera);
                            break;
                        // Air monitors distinguish only the co2 parameter, e.g. parameter "co2"
                        // adds widget_c02 and "humidity" adds slider_air.
                        case "Air Monitor":
                            switch (condition.getDeviceCondition().getParameter()) {
                                case "co2":
                                    addItem(placeholders, R.drawable.widget_c02);
                                    break;
                                default:
                                    addItem(placeholders, R.drawable.slider_air);
                                    break;
                            }
                            break;
                        // Anemometer conditions add no icon; there is no default branch, so
                        // unlisted device types leave the list as it was.
                        case "Anemometer":
                            break;
                    }
                }
            }
        }
    }

    // Adds the drawable only once
    private static void addItem(ArrayList<Integer> placeholders, int item) {
        // ArrayList.contains compares by equals, so the boxed resource ID is matched by value;
        // e.g. adding slider_camera for a Camera action and again for a Camera condition leaves
        // one entry. The check scans the whole list, so its cost grows with the list's length.
        if (!placeholders.contains(item)) {
            placeholders.add(item);
        }
    }
}
