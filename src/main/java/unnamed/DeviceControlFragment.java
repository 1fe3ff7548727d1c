/*
 * load rebuilds the page's state (scope, deviceType, options, chosen, room) each time the view is
 * created or the pager makes the page current. It reads currentDevice, selectedAction,
 * pendingDeviceType and rooms from the TricksActivity. A row tap goes through onRowClicked, which
 * either chooses a command at once or opens a number picker or room list first. Every choice ends
 * in refreshList, which redraws the rows and shows or hides the activity's rightButton. saveAction
 * reads the same state, so it relies on a load having run, and methodFor turns the single-device
 * method into the scoped one.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 30 of the trick editor: what a trick action does to one device ("device"), to every device
 * of a type in the home ("all") or in one room ("room"). The device, or the type, is the
 * activity's currentDevice and the scope its pendingDeviceType (the selected action's own scope
 * when an action is edited). The page lists the commands of that device type; a command with a
 * value (level, temperature) asks for it. For a room scope the first row picks the room. Next is
 * offered once the action is complete, and saveAction writes it into the trick with the method of
 * the scope (turnOn, turnOnAll, turnOnRoom ...) and its parameters ({"level":50},
 * {"mode":"armed"} ...).
 */
public class DeviceControlFragment extends Fragment {

    /**
     * Assigned in onCreateView and again in setMenuVisibility, since the pager may call the latter
     * before the view exists.
     */
    private TricksActivity activity;
    private ListView list;
    private CustomTextViewRegular title;

    /**
     * Rebuilt by load from the device type. List positions map onto it, shifted by one when the
     * room row is shown.
     */
    private final List<Option> options = new ArrayList<>();
    private Option chosen;
    /**
     * load does not clear it. restore or the picker sets it, and it is read only when the chosen
     * option has a key and no mode.
     */
    private int chosenValue;
    /**
     * "device", "all" or "room". It decides the method suffix in methodFor and whether the room
     * row is shown.
     */
    private String scope;
    private String deviceType;
    private DeviceGroup room;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (TricksActivity) getActivity();
        // The list page of the trick pickers; Next replaces its close button.
        View view = inflater.inflate(R.layout.popup_time_frame_picker, container, false);
        view.findViewById(R.id.closeDialog).setVisibility(View.GONE);
        title = (CustomTextViewRegular) view.findViewById(android.support.v4.R.id.text);
        list = (ListView) view.findViewById(R.id.listViewDays);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onRowClicked(position);
            }
        });
        // setMenuVisibility may already have run while list was null, and load then returned
        // early, so the page is filled here.
        load();
        return view;
    }

    /**
     * The pager calls this when the page becomes current, possibly before the view exists.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        activity = (TricksActivity) getActivity();
        // Becoming hidden does nothing; the state stays until the next load.
        if (visible && activity != null) {
            load();
        }
    }

    /**
     * Writes the chosen command into the selected action, or into a new action added to the
     * trick and to its action order.
     */
    public void saveAction() {
        // With no command chosen nothing is written. Next is only shown once one is chosen.
        if (chosen == null) {
            return;
        }
        TrickAction action;
        // An existing action is changed in place, and its actionType is left as stored.
        if (activity.selectedAction != null) {
            action = activity.selectedAction;
        } else {
            action = new TrickAction();
            // The new action's local uuid is what the trick's action order records; its scope is
            // the one at save time.
            action.setLocalUuid(Utils.randomUuid());
            action.setTrickId(activity.trick.getId());
            action.setActionType(scope);
            activity.addActionToTrick(action.getLocalUuid());
        }
        // Home id and device type are rewritten on an edited action too.
        action.setHomeId(activity.appContainer.getCurrentHomeId());
        action.setType(deviceType);
        // The "all" scope sets no object id. An edited action that matches neither branch keeps
        // the object id it had.
        if ("device".equals(scope) && activity.currentDevice != null) {
            action.setObjectId(activity.currentDevice.getId());
        } else if ("room".equals(scope) && room != null) {
            action.setObjectId(room.getId());
        }
        // The base method gets the scope suffix: turnOn in a room scope is saved as turnOnRoom.
        action.setMethod(methodFor(chosen.method));

        JSONObject parameters = new JSONObject();
        try {
            // A mode option writes only the mode, as in {"mode":"armed"}. A valued option writes
            // its key with chosenValue, as in {"level":50}. A plain command writes {}.
            if (chosen.mode != null) {
                parameters.put("mode", chosen.mode);
            } else if (chosen.key != null) {
                parameters.put(chosen.key, chosenValue);
            }
        } catch (JSONException e) {
        }
        action.setParameters(parameters.toString());

        // A new action is appended to the trick's list. An edited action is queued in
        // actionsToUpdate only if it has a server id.
        if (activity.selectedAction == null) {
            activity.trick.getActions().add(action);
        } else if (activity.selectedAction.getId() != null) {
            // an edited action already on the server is sent again with the trick
            activity.actionsToUpdate.add(action);
        }
    }

    private void load() {
        // Nothing to show until the view exists, the activity is attached and a device is set.
        if (activity == null || list == null || activity.currentDevice == null) {
            return;
        }
        deviceType = activity.currentDevice.getType();
        // An edited action keeps the scope it was saved with; a new one takes pendingDeviceType,
        // or "device" when that is null.
        if (activity.selectedAction != null && activity.selectedAction.getActionType() != null) {
            scope = activity.selectedAction.getActionType();
        } else {
            scope = activity.pendingDeviceType != null ? activity.pendingDeviceType : "device";
        }

        options.clear();
        // A switch on a null String throws, so a missing type is turned into "", which gets the
        // default on/off commands.
        addOptions(deviceType == null ? "" : deviceType);
        // Cleared on every load, so a choice not yet saved is lost when the page is shown again,
        // unless restore finds it in the selected action.
        chosen = null;
        room = null;
        if (activity.selectedAction != null) {
            restore(activity.selectedAction);
        }

        if ("device".equals(scope) && activity.currentDevice.getName() != null) {
            title.setText(activity.currentDevice.getName());
        } else {
            title.setText(deviceType);
        }
        // A new adapter each load; it reads options, chosen and room live rather than holding
        // copies.
        list.setAdapter(new OptionAdapter(activity));
        updateNextButton();
    }

    private void addOptions(String type) {
        // Types are matched exactly and case-sensitively; any other type gets only on and off.
        switch (type) {
            case "Light":
                options.add(new Option(getString(R.string.turn_on), "turnOn"));
                options.add(new Option(getString(R.string.turn_off), "turnOff"));
                // Key, range and start value: brightness is asked between 0 and 100, starting at
                // 100.
                options.add(new Option(getString(R.string.brightness), "setLevel", "level", 0, 100, 100));
                options.add(Option.mode(getString(R.string.set_blink_mode), "alert"));
                options.add(Option.mode(getString(R.string.start_rainbow_mode), "colorloop_on"));
                options.add(Option.mode(getString(R.string.stop_rainbow_mode), "colorloop_off"));
                break;
            case "Switch":
                options.add(new Option(getString(R.string.turn_on), "turnOn"));
                options.add(new Option(getString(R.string.turn_off), "turnOff"));
                options.add(new Option(getString(R.string.brightness), "setLevel", "level", 0, 100, 100));
                break;
            case "Thermostat":
                // Heating and cooling share the "temperature" key and range but start at 20 and
                // 24.
                options.add(new Option(getString(R.string.set_temperature_), "setHeatTemperature", "temperature", 5, 35, 20));
                options.add(new Option(getString(R.string.set_cool_temperature), "setCoolTemperature", "temperature", 5, 35, 24));
                options.add(Option.mode(getString(R.string.away_), "away"));
                options.add(Option.mode(getString(R.string.at_home_), "home"));
                options.add(new Option(getString(R.string.turn_off), "turnOff"));
                break;
            case "Radiator Valve":
                options.add(new Option(getString(R.string.set_temperature_), "setHeatTemperature", "temperature", 5, 30, 20));
                break;
            case "Water Heater":
                options.add(new Option(getString(R.string.turn_on), "turnOn"));
                options.add(new Option(getString(R.string.turn_off), "turnOff"));
                options.add(new Option(getString(R.string.set_temperature_), "setHeatTemperature", "temperature", 30, 80, 50));
                break;
            case "Air Conditioner":
                options.add(new Option(getString(R.string.turn_on), "turnOn"));
                options.add(new Option(getString(R.string.turn_off), "turnOff"));
                options.add(new Option(getString(R.string.set_temperature_), "setHeatTemperature", "temperature", 16, 30, 22));
                options.add(Option.mode(getString(R.string.set_cool_mode), "cool_only"));
                options.add(Option.mode(getString(R.string.set_fan_mode), "fan_only"));
                options.add(Option.mode(getString(R.string.set_eco_mode), "auto_eco"));
                break;
            case "Blind":
                options.add(new Option(getString(R.string.to_open_tricks), "open"));
                options.add(new Option(getString(R.string.close_tricks), "close"));
                options.add(new Option(getString(R.string.set_level_at), "setLevel", "level", 0, 100, 50));
                break;
            case "Garage Door":
            case "Water Valve":
                options.add(new Option(getString(R.string.to_open_tricks), "open"));
                options.add(new Option(getString(R.string.close_tricks), "close"));
                break;
            case "Lock":
                // a lock is closed to lock it and opened to unlock it
                options.add(new Option(getString(R.string.lock), "close"));
                options.add(new Option(getString(R.string.unlock), "open"));
                break;
            case "Home Alarm":
                options.add(Option.mode(getString(R.string.armed_action), "armed"));
                options.add(Option.mode(getString(R.string.disarm), "disarmed"));
                options.add(Option.mode(getString(R.string.night_mode), "partial"));
                options.add(Option.mode(getString(R.string.sound_alarm), "panic_on"));
                break;
            case "Camera":
                options.add(new Option(getString(R.string.start_record_tricks), "startRecord"));
                options.add(new Option(getString(R.string.stop_record_tricks), "stopRecord"));
                options.add(Option.mode(getString(R.string.away_), "away"));
                options.add(Option.mode(getString(R.string.at_home_), "home"));
                break;
            // Music players and speakers share one command set.
            case "Music Player":
            case "Speaker":
                options.add(Option.mode(getString(R.string.play), "play"));
                options.add(Option.mode(getString(R.string.pause), "pause"));
                options.add(Option.mode(getString(R.string.next), "forward"));
                options.add(Option.mode(getString(R.string.previous), "previous"));
                options.add(new Option(getString(R.string.set_volume_at), "setLevel", "level", 0, 100, 30));
                break;
            default:
                options.add(new Option(getString(R.string.turn_on), "turnOn"));
                options.add(new Option(getString(R.string.turn_off), "turnOff"));
                break;
        }
    }

    /**
     * Selects the option, value and room of an action being edited.
     */
    private void restore(TrickAction action) {
        // A null method becomes "", which matches no option, so nothing is chosen.
        String method = action.getMethod() == null ? "" : action.getMethod();
        JSONObject parameters = new JSONObject();
        if (action.getParameters() != null) {
            try {
                // Unparsable parameters leave an empty object: mode is then null and valued
                // options fall back to their initial value.
                parameters = new JSONObject(action.getParameters());
            } catch (JSONException e) {
            }
        }
        String mode = parameters.optString("mode", null);
        for (Option option : options) {
            // The stored method already carries its scope suffix, so each option's base method
            // goes through methodFor with the current scope before comparing.
            if (!method.equals(methodFor(option.method))) {
                continue;
            }
            // All mode options share setMode, so the stored mode tells them apart. The first
            // matching option wins.
            if (option.mode == null || option.mode.equals(mode)) {
                chosen = option;
                if (option.key != null) {
                    // {"level":50} restores 50; a missing key gives the option's initial value.
                    chosenValue = parameters.optInt(option.key, option.initial);
                }
                break;
            }
        }
        // The room is matched by id, ignoring case. If none matches, room stays null and Next
        // stays hidden.
        if ("room".equals(scope) && action.getObjectId() != null && activity.rooms != null) {
            for (DeviceGroup r : activity.rooms) {
                if (action.getObjectId().equalsIgnoreCase(r.getId())) {
                    room = r;
                    break;
                }
            }
        }
    }

    /**
     * turnOn for one device, turnOnAll for the home and turnOnRoom for a room; recording is per
     * device only.
     */
    private String methodFor(String base) {
        // Recording methods never get a suffix, whatever the scope.
        if (base.equals("startRecord") || base.equals("stopRecord")) {
            return base;
        }
        // setMode in the "all" scope becomes setModeAll.
        if ("all".equals(scope)) {
            return base + "All";
        }
        if ("room".equals(scope)) {
            return base + "Room";
        }
        return base;
    }

    private boolean hasRoomRow() {
        return "room".equals(scope);
    }

    private void onRowClicked(int position) {
        // Row 0 is the room row; the rows after it shift down by one to index options.
        if (hasRoomRow()) {
            if (position == 0) {
                chooseRoom();
                return;
            }
            position--;
        }
        final Option option = options.get(position);
        // A valued command is only chosen when the picker's OK is pressed. Mode and plain commands
        // are chosen at once.
        if (option.key != null && option.mode == null) {
            chooseValue(option);
        } else {
            chosen = option;
            refreshList();
        }
    }

    private void chooseValue(final Option option) {
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(option.min);
        picker.setMaxValue(option.max);
        // Starts at the value already chosen for this option, or else at the option's initial
        // value.
        picker.setValue(option == chosen ? chosenValue : option.initial);
        // Without wrapping the wheel stops at min and max instead of cycling round.
        picker.setWrapSelectorWheel(false);
        new MaterialDialog.Builder(activity)
                .title(option.label)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .customView(picker, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        chosen = option;
                        chosenValue = picker.getValue();
                        refreshList();
                    }
                })
                .show();
    }

    private void chooseRoom() {
        // Only rooms holding a device of this type are offered. candidates and names stay in the
        // same order, so the dialog's position indexes candidates.
        final List<DeviceGroup> candidates = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (activity.rooms != null) {
            for (DeviceGroup r : activity.rooms) {
                if (hasDeviceOfType(r)) {
                    candidates.add(r);
                    names.add(r.getName());
                }
            }
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.choose_a_room)
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        room = candidates.get(position);
                        refreshList();
                    }
                })
                .show();
    }

    private boolean hasDeviceOfType(DeviceGroup r) {
        // A room with no device list, or a page with no type, offers nothing.
        if (r.getDevices() == null || deviceType == null) {
            return false;
        }
        for (SmartDevice device : r.getDevices()) {
            if (deviceType.equalsIgnoreCase(device.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The adapter has no items of its own, so notifying redraws every row from the current fields.
     */
    private void refreshList() {
        ((OptionAdapter) list.getAdapter()).notifyDataSetChanged();
        updateNextButton();
    }

    private void updateNextButton() {
        // Only the current page drives the activity's shared rightButton; a hidden page leaves it
        // alone.
        if (!isMenuVisible()) {
            return;
        }
        // Complete means a command is chosen and, in a room scope, a room as well.
        boolean complete = chosen != null && (!hasRoomRow() || room != null);
        activity.rightButton.setVisibility(complete ? View.VISIBLE : View.INVISIBLE);
    }

    private String rowText(Option option) {
        if (option == chosen && option.key != null && option.mode == null) {
            // A chosen temperature of 21 shows as the label followed by "21°", and a level of 50
            // as "50%".
            String unit = "temperature".equals(option.key) ? "\u00B0" : "%";
            return option.label + " " + chosenValue + unit;
        }
        return option.label;
    }

    /**
     * One command the page offers: the method for a single device, and either a fixed mode or
     * the key of a number asked between min and max.
     */
    private static class Option {
        final String label;
        final String method;
        final String key;
        final String mode;
        final int min, max, initial;

        /**
         * A plain command: no key, no mode and a zero range.
         */
        Option(String label, String method) {
            this(label, method, null, null, 0, 0, 0);
        }

        Option(String label, String method, String key, int min, int max, int initial) {
            this(label, method, key, null, min, max, initial);
        }

        private Option(String label, String method, String key, String mode, int min, int max, int initial) {
            this.label = label;
            this.method = method;
            this.key = key;
            this.mode = mode;
            this.min = min;
            this.max = max;
            this.initial = initial;
        }

        /**
         * Every mode option uses the method setMode with key "mode". Its range is unused because
         * onRowClicked never opens the picker for it.
         */
        static Option mode(String label, String mode) {
            return new Option(label, "setMode", "mode", mode, 0, 0, 0);
        }
    }

    /**
     * The rows, with a check on the command chosen; the room row first for a room scope.
     */
    private class OptionAdapter extends ArrayAdapter<String> {

        OptionAdapter(Context context) {
            // Nothing is added to the ArrayAdapter's own list: getCount and getView read the
            // fragment's fields instead.
            super(context, R.layout.settings_listview_days);
        }

        @Override
        public int getCount() {
            return options.size() + (hasRoomRow() ? 1 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Recycled rows are reused, so every branch below sets both the text and the check.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.settings_listview_days, parent, false);
            }
            CustomTextViewSemiBold text = (CustomTextViewSemiBold) row.findViewById(R.id.itemTextView);
            ImageView check = (ImageView) row.findViewById(R.id.imageViewCheck);
            if (hasRoomRow()) {
                if (position == 0) {
                    // The room row shows "-" and no check until a room is picked.
                    text.setText(getString(R.string.room) + ": " + (room != null ? room.getName() : "-"));
                    check.setVisibility(room != null ? View.VISIBLE : View.INVISIBLE);
                    return row;
                }
                position--;
            }
            Option option = options.get(position);
            text.setText(rowText(option));
            check.setVisibility(option == chosen ? View.VISIBLE : View.INVISIBLE);
            return row;
        }
    }

    /**
     * Implemented by the activity hosting this page.
     */
    public interface Callback {
    }
}
