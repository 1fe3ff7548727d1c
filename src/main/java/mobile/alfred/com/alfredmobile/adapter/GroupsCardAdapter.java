/*
 * Binds a list of device-type groups to cards in a RecyclerView, and changes its layout,
 * visibility and click handling according to which of three host screens created it. Each
 * constructor stores its host both in a typed field and in generalActivity. onCreateViewHolder,
 * onBindViewHolder and the holder then check which typed field is non-null, testing the home-tab
 * host first. On the home tab, tapping a card's image opens a per-type group screen, and tapping
 * its control-all strip logs an analytics event and opens a per-type dashboard. On the widget and
 * quick-action screens, tapping the card passes the group back to that screen's groups fragment.
 * swapItems replaces the list and redraws every row.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.GroupActivity;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.dashboard.CameraGroupActivity;
import mobile.alfred.com.ui.dashboard.DashboardAirConditionerActivity;
import mobile.alfred.com.ui.dashboard.DashboardBlindActivity;
import mobile.alfred.com.ui.dashboard.DashboardGarageDoorActivity;
import mobile.alfred.com.ui.dashboard.DashboardHomeAlarmActivity;
import mobile.alfred.com.ui.dashboard.DashboardLightsActivity;
import mobile.alfred.com.ui.dashboard.DashboardLockActivity;
import mobile.alfred.com.ui.dashboard.DashboardPlugActivity;
import mobile.alfred.com.ui.dashboard.DashboardRadiatorValveActivity;
import mobile.alfred.com.ui.dashboard.DashboardSwitchActivity;
import mobile.alfred.com.ui.dashboard.DashboardThermostatActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterHeaterActivity;
import mobile.alfred.com.ui.dashboard.DashboardWaterValveActivity;
import mobile.alfred.com.ui.settings.ChooseQuickActionsActivity;
import mobile.alfred.com.ui.widget.groupdevices.WidgetGroupConfigureActivity;

import com.google.android.gms.analytics.HitBuilders;
import unnamed.DeviceTypeGroup;

/**
 * Adapter for group cards. Its behaviour is chosen by the constructor used, because each
 * constructor leaves the other two typed host fields null.
 */
public class GroupsCardAdapter extends RecyclerView.Adapter<GroupsCardAdapter.GroupViewHolder> {
    /**
     * Home-tab host. When non-null it takes priority in every branch, and it is the only host that
     * the analytics and navigation helpers use.
     */
    private PagerHomeTabActivity activityHomeTab;
    /**
     * Set by every constructor, so the Italian pluralisation helper always has a context whichever
     * host is in use.
     */
    private Activity generalActivity;
    /**
     * Widget-configuration host. Selects the compact layout and a card-level click that reports
     * the chosen group.
     */
    private WidgetGroupConfigureActivity widgetGroupConfigureActivity;
    /**
     * Quick-actions host. Reached by the final else branch in onBindViewHolder when neither of the
     * other two hosts is set.
     */
    private ChooseQuickActionsActivity chooseQuickActionsActivity;
    /**
     * Backing list. Adapter positions index straight into it. swapItems replaces the reference,
     * and the constructors store the caller's list without making a copy.
     */
    private List<DeviceTypeGroup> groups;
    private MotionEvent mEvent;


    /**
     * Home-tab constructor. This host gets the standard card layout, a coloured background, and
     * the image and control-all click handlers.
     */
    public GroupsCardAdapter(PagerHomeTabActivity context, List<DeviceTypeGroup> groups) {
        this.groups = groups;
        this.activityHomeTab = context;
        this.generalActivity = context;

    }

    /**
     * Widget-configuration constructor. Rows use the compact layout, and a tap hands the group to
     * the widget screen.
     */
    public GroupsCardAdapter(WidgetGroupConfigureActivity context, List<DeviceTypeGroup> groups) {
        this.groups = groups;
        this.widgetGroupConfigureActivity = context;
        this.generalActivity = context;

    }

    /**
     * Quick-actions constructor. It uses the same compact layout and selection flow as the widget
     * host, but reports to the quick-actions screen.
     */
    public GroupsCardAdapter(ChooseQuickActionsActivity context, List<DeviceTypeGroup> groups) {
        this.groups = groups;
        this.chooseQuickActionsActivity = context;
        this.generalActivity = context;

    }


    @Override
    public int getItemCount() {
        // Row count follows the current list, so the list must be set before the RecyclerView asks
        // for items.
        return groups.size();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, final int position) {

        DeviceTypeGroup deviceGroup = groups.get(position);

        // Locale.ITALIAN.toString() is "it", so this branch runs when the device language is
        // Italian. The type name then comes from the Utils plural helper, and the count label
        // always uses the singular " device", whatever the count.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.toString())) {
            holder.typeText.setText(Utils.getPluralNameGroups(deviceGroup.getType(), generalActivity));
            holder.numDevicesText.setText(deviceGroup.getNumberDevices() + " device");
        } else {
            // The English plural is built by suffix. Types ending in "h", such as "Switch", become
            // "Switches", and others, such as "Light", become "Lights".
            if (deviceGroup.getType().endsWith("h")) {
                holder.typeText.setText(deviceGroup.getType() + "es");
            } else {
                holder.typeText.setText(deviceGroup.getType() + "s");
            }
            // Only counts above one take the plural. For example, 3 gives "3 devices", while 1
            // gives "1 device" and 0 gives "0 device".
            if (deviceGroup.getNumberDevices() > 1) {
                holder.numDevicesText.setText(deviceGroup.getNumberDevices() + " devices");
            } else {
                holder.numDevicesText.setText(deviceGroup.getNumberDevices() + " device");
            }
        }

        String deviceType = deviceGroup.getType();

        // Recycled views may still show the strip from a previous row, so it is hidden first.
        // Types that never show a control-all strip, and types matched by no case, then stay
        // hidden.
        if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);

        if (deviceType != null) {
            // Picks the card image by exact type string. The types that can show the control-all
            // strip are exactly the ones goToDashboardControlGroup maps to a dashboard. Every
            // other case keeps the strip hidden, and a type matched by no case leaves the image
            // view as it was.
            switch (deviceType) {
                case "Speaker":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_speaker);
                    break;
                case "Light":
                    if (activityHomeTab != null) {
                        // The strip appears only when there is something to control together. For
                        // example, a group of 2 lights shows it with the control_all label, while
                        // a single light hides it.
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_light);
                    break;
                case "Music Player":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_media);
                    break;
                case "Home Alarm":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_alarm);
                    break;
                case "Lock":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_doorlock);
                    break;
                case "Presence Sensor":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_psensor);
                    break;
                case "Thermostat":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_thermo);
                    break;
                case "Energy Meter":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_energym);
                    break;
                case "Water Heater":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_waterh);
                    break;
                case "Air Conditioner":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_aircond);
                    break;
                case "Air Monitor":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_weather);
                    break;
                case "Kettle":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_kettle);
                    break;
                case "Sprinkler":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_sprinkler);
                    break;
                case "Water Valve":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_waterleak);
                    break;
                case "Controller":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_button);
                    break;
                case "Switch":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_switch);
                    break;
                case "Doorbell":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_doorbell);
                    break;
                case "Flood Sensor":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_flood);
                    break;
                case "Plug":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_plug);
                    break;
                case "Motion Sensor":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_sensor);
                    break;
                case "Tracker":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_tracker);
                    break;
                case "Radiator Valve":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_radiator);
                    break;
                case "Temperature Sensor":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_temperature);
                    break;
                case "Door Window Sensor":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_windows);
                    break;
                case "Camera":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_camera);
                    break;
                case "Smoke Alarm":
                    if (activityHomeTab != null) holder.allDevicesLayout.setVisibility(View.GONE);
                    holder.deviceImage.setImageResource(R.drawable.group_airalarm);
                    break;
                case "Blind":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_blind);
                    break;
                case "Garage Door":
                    if (activityHomeTab != null) {
                        if (deviceGroup.getNumberDevices() > 1) {
                            holder.allDevicesLayout.setVisibility(View.VISIBLE);
                            holder.allDevicesLabel.setText(R.string.control_all);
                        } else {
                            holder.allDevicesLayout.setVisibility(View.GONE);
                        }
                    }
                    holder.deviceImage.setImageResource(R.drawable.group_garage);
                    break;
            }
        }

        // Click handlers are set again on every bind so that a recycled view captures the current
        // position. The home tab listens on the strip and the image, while the other hosts listen
        // on the whole card.
        if (activityHomeTab != null) {

            holder.allDevicesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the type's dashboard first, then hides the keyboard through the groups
                    // fragment, but only if the pager adapter has already created that fragment.
                    goToDashboardControlGroup(position);
                    if (activityHomeTab.getPagerAdapter().getGroupsFragmentCard() != null)
                        activityHomeTab.getPagerAdapter().getGroupsFragmentCard().hideKeyboard();
                }
            });

            holder.deviceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard at activity level before opening the group screen, and
                    // then again through the groups fragment when that fragment exists.
                    Utils.hideKeyboard(activityHomeTab);
                    groupClickListener(position);
                    if (activityHomeTab.getPagerAdapter().getGroupsFragmentCard() != null)
                        activityHomeTab.getPagerAdapter().getGroupsFragmentCard().hideKeyboard();

                }
            });
        } else if (widgetGroupConfigureActivity != null) {
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the selected DeviceTypeGroup object to the widget screen's groups
                    // fragment. This adapter does not navigate anywhere itself.
                    widgetGroupConfigureActivity.getPagerAdapter().getGroupsFragment().onGroupSelected(groups.get(position));
                }
            });
        } else {
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same selection hand-off as the widget branch, sent to the quick-actions
                    // screen's groups fragment.
                    chooseQuickActionsActivity.getPagerAdapter().getGroupsFragment().onGroupSelected(groups.get(position));
                }
            });
        }
    }

    /**
     * Maps the group type to its dashboard activity and sends an analytics event with category
     * "group", action "click_dashboard" and a per-type label. A type with no case leaves the
     * intent null, so nothing is logged and no activity starts. Only the home-tab host reaches
     * this method, because it depends on activityHomeTab.
     */
    private void goToDashboardControlGroup(int position) {
        Intent intent = null;
        DeviceTypeGroup deviceGroup = groups.get(position);

        switch (deviceGroup.getType()) {
            case "Thermostat":
                intent = new Intent(activityHomeTab, DashboardThermostatActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("thermostat_groups")
                        .build());
                break;
            case "Light":
                intent = new Intent(activityHomeTab, DashboardLightsActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("light_groups")
                        .build());
                break;
            case "Lock":
                intent = new Intent(activityHomeTab, DashboardLockActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("lock_groups")
                        .build());
                break;
            case "Water Heater":
                intent = new Intent(activityHomeTab, DashboardWaterHeaterActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("water_heater_groups")
                        .build());
                break;
            case "Air Conditioner":
                intent = new Intent(activityHomeTab, DashboardAirConditionerActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("air_conditioner_groups")
                        .build());
                break;
            case "Switch":
                intent = new Intent(activityHomeTab, DashboardSwitchActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("switch_groups")
                        .build());
                break;
            case "Camera":
                intent = new Intent(activityHomeTab, CameraGroupActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("camera_groups")
                        .build());
                break;
            case "Home Alarm":
                intent = new Intent(activityHomeTab, DashboardHomeAlarmActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("home_alarm_groups")
                        .build());
                break;
            case "Plug":
                intent = new Intent(activityHomeTab, DashboardPlugActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("plug_groups")
                        .build());
                break;
            case "Radiator Valve":
                intent = new Intent(activityHomeTab, DashboardRadiatorValveActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("radiator_groups").build());
                break;
            case "Water Valve":
                intent = new Intent(activityHomeTab, DashboardWaterValveActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("water_valve_groups").build());
                break;
            case "Garage Door":
                intent = new Intent(activityHomeTab, DashboardGarageDoorActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("door_garage_groups").build());
                break;
            case "Blind":
                intent = new Intent(activityHomeTab, DashboardBlindActivity.class);
                sendAnalytics(new HitBuilders.EventBuilder()
                        .setCategory("group")
                        .setAction("click_dashboard")
                        .setLabel("blind_groups").build());
                break;

        }
        // The intent is non-null only when a case matched. The dashboard then receives the extra
        // "provenienza" set to "group" before it starts.
        if (intent != null) {
            intent.putExtra("provenienza", "group");
            activityHomeTab.startActivity(intent);
        }
    }

    /**
     * Casts the home-tab activity's Application to GideonApplication to reach its analytics
     * tracker. The home-tab host must therefore be set whenever this method is called.
     */
    private void sendAnalytics(Map<String, String> event) {
        GideonApplication application = (GideonApplication) activityHomeTab.getApplication();
        application.getTracker().send(event);
    }

    /**
     * Opens GroupActivity for the tapped row, passing the type string under "group_type". Unlike
     * the dashboard path, this sends no analytics event.
     */
    private void groupClickListener(int position) {

        Intent i;
        DeviceTypeGroup deviceGroup = groups.get(position);

        i = new Intent(activityHomeTab, GroupActivity.class);
        i.putExtra("group_type", deviceGroup.getType());
        activityHomeTab.startActivity(i);

    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {

        View view;

        // Both selection hosts share the compact widget layout, and only the home tab uses the
        // standard card. viewType is not read, because every row uses the same layout for a given
        // host.
        if (widgetGroupConfigureActivity != null || chooseQuickActionsActivity != null) {
            // attachToRoot is false because the RecyclerView attaches the row itself, while the
            // parent still supplies the layout params.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_card_view_widget, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_card_view, parent, false);
        }
        return new GroupViewHolder(view);
    }

    /**
     * Replaces the list reference. notifyDataSetChanged rebinds every visible row, which also
     * refreshes the positions captured by the click listeners.
     */
    public void swapItems(List<DeviceTypeGroup> groups){
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * This is an inner, non-static class so the constructor can read activityHomeTab. Views are
     * looked up once per inflated row. In binding, allDevicesLayout and allDevicesLabel are only
     * used for the home host, and cardView only for the other two.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView deviceImage;
        private CustomTextViewRegular typeText;
        private CustomTextViewLight numDevicesText;
        private LinearLayout allDevicesLayout;
        private CustomTextViewLight allDevicesLabel;

        private GroupViewHolder(View itemView) {
            super(itemView);
            deviceImage = (ImageView) itemView.findViewById(R.id.deviceImage);
            typeText = (CustomTextViewRegular) itemView.findViewById(R.id.type);
            numDevicesText = (CustomTextViewLight) itemView.findViewById(R.id.numDevices);
            allDevicesLayout = (LinearLayout) itemView.findViewById(R.id.allDevices);
            allDevicesLabel = (CustomTextViewLight) itemView.findViewById(R.id.textAllDevices);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            // Only home-tab cards get the blu_gideon_2 background, and the compact layout keeps
            // its own colours.
            if (activityHomeTab != null) itemView.setBackgroundColor(activityHomeTab.getResources().getColor(R.color.blu_gideon_2));
        }

    }
}
