/*
 * Lays out the trick editor's home list as a RecyclerView whose rows come from the values of a
 * LinkedHashMap, in insertion order. A String value picks a placeholder or separator row. A
 * non-empty List picks a row holding a horizontal nested RecyclerView: a conditions list when its
 * first element is a TrickCondition2, otherwise an actions list. getItemViewType maps each value
 * to a type number, onCreateViewHolder maps that number to a layout and holder, and
 * onBindViewHolder fills only the list rows. Placeholder holders call back into TricksActivity to
 * start a new condition or action, and swapItems replaces the map and refreshes everything.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.ui.tricks.TricksActivity;

import unnamed.DeviceGroup;
import unnamed.SmartDevice;
import unnamed.TrickCondition2;

public class AdapterTricksHomePage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Row source: the values are shown and their iteration order sets row positions, while the
     * keys are never read in this adapter.
     */
    private LinkedHashMap<String,Object> mapItems;
    /**
     * Set by the ConditionsViewHolder and ActionsViewHolder constructors, so each field holds the
     * nested list of the most recently created holder of that kind, not that of any particular
     * row.
     */
    private RecyclerView recyclerViewConditions,recyclerViewActions;
    private TricksActivity tricksActivity;
    /**
     * Passed unchanged to the nested adapters that onBindViewHolder builds.
     */
    private String temperatureUnit;
    private List<SmartDevice> allDevices;
    private List<DeviceGroup> allRooms;

    public AdapterTricksHomePage(TricksActivity tricksActivity, LinkedHashMap<String, Object> mapItems,String temperatureUnit,List<SmartDevice> allDevices,List<DeviceGroup> allRooms) {

        this.mapItems = mapItems;
        this.tricksActivity = tricksActivity;
        this.temperatureUnit = temperatureUnit;
        this.allDevices = allDevices;
        this.allRooms = allRooms;
    }

    @Override
    public int getItemCount() {
        return mapItems.size();
    }


    /**
     * Copies every map value into a new list on each call, so each lookup costs time linear in the
     * map size; an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    private Object getValueByIndex(int index) {
        List<Object> values = new ArrayList<>(mapItems.values());
        return values.get(index);
    }


    /**
     * Type numbers are 1 for a conditions list, 2 for an actions list, 3 for 'new_or', 4 for
     * 'new_action', 5 for 'new_main_action', 6 for 'new_main_condition', 7 for any other String, 8
     * for both blank separators, 9 for 'small_separator', and 0 for an empty list or any other
     * object. For example, a list whose first element is not a TrickCondition2 gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getValueByIndex(position);
        if (item instanceof String){// placeholder or separator row
            switch ((String)item){
                case "new_action":
                    return 4;
                case "new_main_action":

                    return 5;
                case "new_main_condition":
                    return 6;
                case "blank_separator":

                    return 8;

                default:
                    return 7;
                case "small_blank_separator":

                    return 8;

                case "small_separator":

                    return 9;

                case "new_or":

                    return 3;
            }
        }
        // Only the first element is checked, so a list counts as conditions or actions as a whole;
        // an empty list falls through to 0.
        if (item instanceof List<?>){
            List<?> items = (List<?>) item;
            if (items.size()>0) {
                Object first = items.get(0);
                if (first instanceof TrickCondition2) {
                    return 1;
                }else
                    return 2;
            }
        }
        return 0;
    }


    /**
     * Types 0 (empty list or unknown object) and 4 both reach the default branch and get the
     * new-action placeholder. Type 8 inflates blank_separator_tricks, type 9 inflates
     * small_blank_separator_tricks and type 7 inflates main_separator_tricks, and all three share
     * SeparatorViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 1:{//conditions trick
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.condition_trick, parent, false);
                return new ConditionsViewHolder(v);
            }
            case 2: {//actions trick
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_trick, parent, false);
                return new ActionsViewHolder(v);
            }
            case 3:{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_or_trick, parent, false);
                return new NewOrViewHolder(v);
            }
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_action_trick, parent, false);
                return new NewActionViewHolder(v);
            }
            case 6:{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_condition_trick, parent, false);
                return new MainConditionViewHolder(v);
            }
            case 5: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_action_trick, parent, false);
                return new MainActionViewHolder(v);
            }
            case 8:{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank_separator_tricks, parent, false);
                return new SeparatorViewHolder(v);
            }
            case 7: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_separator_tricks, parent, false);
                return new SeparatorViewHolder(v);
            }
            case 9:{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_blank_separator_tricks, parent, false);
                return new SeparatorViewHolder(v);
            }

        }
    }

    /**
     * Only list rows need binding, because placeholder and separator rows are fully set up in
     * their holder constructors. Each bind builds a fresh nested adapter and LinearLayoutManager,
     * so a recycled row shows the list for its new position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getValueByIndex(position);
         if (item instanceof List<?>){
            List<?> items = (List<?>) item;
            if (items.size()>0) {
                Object first = items.get(0);
                if (first instanceof TrickCondition2) {
                    // The value must be an ArrayList, since it is cast directly; any other List
                    // type throws ClassCastException here.
                    ArrayList<TrickCondition2> trickConditions = (ArrayList<TrickCondition2>) item;
                    AdapterConditionsInHomePage adapterConditionsInHomePage = new AdapterConditionsInHomePage(tricksActivity,trickConditions,temperatureUnit);
                    // This targets the view of the holder passed in.
                    RecyclerView recyclerViewConditions = (RecyclerView) holder.itemView
                            .findViewById(R.id.recyclerViewConditions);
                    // Keeps the inner horizontal list out of nested scrolling with the outer list.
                    recyclerViewConditions.setNestedScrollingEnabled(false);
                    recyclerViewConditions.setAdapter(adapterConditionsInHomePage);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(tricksActivity);
                    // Auto-measure lets the nested list take its size from its content inside the
                    // outer row.
                    linearLayoutManager.setAutoMeasureEnabled(true);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerViewConditions.setLayoutManager(linearLayoutManager);
                }else{
                    ArrayList trickActions = (ArrayList) item;
                    AdapterActionsInHomePage adapterActionsInHomePage = new AdapterActionsInHomePage(tricksActivity,trickActions,temperatureUnit,allDevices,allRooms,false,null);
                    // Likewise, this targets the view of the holder passed in.
                    RecyclerView recyclerViewActions = (RecyclerView) holder.itemView
                            .findViewById(R.id.recyclerViewActions);
                    recyclerViewActions.setNestedScrollingEnabled(false);
                    recyclerViewActions.setAdapter(adapterActionsInHomePage);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(tricksActivity);
                    linearLayoutManager.setAutoMeasureEnabled(true);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerViewActions.setLayoutManager(linearLayoutManager);
                }
            }
        }
    }

    /**
     * The nested actions adapter is notified only if an actions row has been created and bound,
     * because recyclerViewActions is only set in ActionsViewHolder. This adapter is always notified.
     */
    public void swapItems(LinkedHashMap<String,Object> mapItems){
        this.mapItems = mapItems;
        if (recyclerViewActions != null && recyclerViewActions.getAdapter() != null)
            recyclerViewActions.getAdapter().notifyDataSetChanged();
        // This rebinds every row, which rebuilds each nested adapter from the new map.
        notifyDataSetChanged();
    }

    class ActionsViewHolder extends RecyclerView.ViewHolder{


        /**
         * Writes the nested list into the adapter-wide field, replacing whatever an earlier
         * actions holder stored there.
         */
        ActionsViewHolder(View itemView) {
            super(itemView);
            recyclerViewActions = (RecyclerView) itemView
                    .findViewById(R.id.recyclerViewActions);

        }
    }

    class NewActionViewHolder extends RecyclerView.ViewHolder{

        private final RelativeLayout newActionLayout;

        /**
         * The click listener is set once per holder rather than per bind, because it uses nothing
         * from the row's position.
         */
        NewActionViewHolder(View itemView) {
            super(itemView);
            newActionLayout = (RelativeLayout) itemView
                    .findViewById(R.id.newAction);
            newActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every new-action row, wherever it sits, starts an action with the mode
                    // 'and'.
                    tricksActivity.startAction("and");
                }
            });

        }
    }

    class MainActionViewHolder extends RecyclerView.ViewHolder{

        private final RelativeLayout mainActionLayout;

        MainActionViewHolder(View itemView) {
            super(itemView);
            // Looks up the same R.id.newAction id as NewActionViewHolder, but inside
            // main_action_trick; only the mode passed on click differs.
            mainActionLayout = (RelativeLayout) itemView
                    .findViewById(R.id.newAction);
            mainActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tricksActivity.startAction("exception");
                }
            });

        }
    }
    class NewOrViewHolder extends RecyclerView.ViewHolder{


        private final RelativeLayout newOrLayout;

        NewOrViewHolder(View itemView) {
            super(itemView);
            newOrLayout = (RelativeLayout) itemView
                    .findViewById(R.id.newOrCondition);
            newOrLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click passes a new empty condition list together with the mode 'or'.
                    tricksActivity.startCondition("or",new ArrayList<TrickCondition2>());
                }
            });
        }
    }
    class ConditionsViewHolder extends RecyclerView.ViewHolder{


        ConditionsViewHolder(View itemView) {
            super(itemView);
            // Like ActionsViewHolder, this overwrites the shared recyclerViewConditions field.
            recyclerViewConditions = (RecyclerView) itemView
                    .findViewById(R.id.recyclerViewConditions);

        }
    }
    class MainConditionViewHolder extends RecyclerView.ViewHolder{


        private RelativeLayout newConditionLayout;

        MainConditionViewHolder(View itemView) {
            super(itemView);
            newConditionLayout = (RelativeLayout) itemView
                    .findViewById(R.id.newCondition);
            newConditionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Works like the 'or' row, but passes the mode 'and'.
                    tricksActivity.startCondition("and",new ArrayList<TrickCondition2>());
                }
            });

        }
    }


    /**
     * Used for types 7, 8 and 9; separators have no data to bind.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder{

        SeparatorViewHolder(View itemView) {
            super(itemView);

        }
    }

}
