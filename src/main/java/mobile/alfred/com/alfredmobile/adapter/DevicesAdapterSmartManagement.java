/*
 * Lists smart devices with a segmented brain-mode choice per row and, when the user changes it,
 * starts a SetBrainModeTask with the user id, the mode, the device id and the list on a shared
 * thread pool. Thermostats get the three-button group and other devices the two-button one; in
 * both, the first button is treated as off and the second as saving. getView wires a listener
 * first, then checks the button matching the device's stored mode while the settingUI flag and a
 * detached listener keep that programmatic change from starting a task. Guests see both buttons
 * disabled.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.InsideSmartManagementActivity;

import unnamed.SetBrainModeTask;
import unnamed.SmartDevice;

public class DevicesAdapterSmartManagement extends ArrayAdapter<SmartDevice> {

    private InsideSmartManagementActivity activity;

    private View rootView;

    /**
     * The same list handed to the superclass; each SetBrainModeTask also receives it.
     */
    private ArrayList<SmartDevice> devices;

    // Background thread executor
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * When true, both mode buttons are disabled on every row, so a guest cannot change modes.
     */
    private boolean isGuest;

    private String userId;

    /**
     * True only while getView checks a button to mirror the stored mode; the listeners then still
     * update the device but skip the progress dialog and the task.
     */
    private boolean settingUI = false;

    public DevicesAdapterSmartManagement(InsideSmartManagementActivity activity, int layout, ArrayList<SmartDevice> devices, boolean isGuest, String userId) {
        super(activity, layout, devices);
        this.activity = activity;
        this.devices = devices;
        this.isGuest = isGuest;
        // The pool keeps 60 core threads and grows to 80 only when the queue of 80 is full. Idle
        // threads, core ones included, end after 10 s. With 80 running and 80 queued, the default policy rejects
        // further tasks with RejectedExecutionException.
        LinkedBlockingQueue<Runnable> threadQueue = new LinkedBlockingQueue<>(80);
        threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, threadQueue);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.userId=userId;
        }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        rootView = convertView;
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.choose_device_automatedmanagement_item, null);
        }

        SegmentedGroup doubleGr =(SegmentedGroup) rootView.findViewById(R.id.segmentedGroup);
        SegmentedGroup threeGr = (SegmentedGroup) rootView.findViewById(R.id.segmentedThreeGroup);
        RadioGroup.OnCheckedChangeListener doubleListener = null;
        RadioGroup.OnCheckedChangeListener threeListener = null;
        // The listeners capture this device and the two buttons of this bind, so a reused row gets
        // fresh listeners on every call.
        final SmartDevice device = getItem(position);

        final RadioButton offButton;
        final RadioButton savingButton;


        // The type match ignores case, so "thermostat" also selects the three-button group.
        if(device.getType().equalsIgnoreCase("Thermostat")){

            doubleGr.setVisibility(View.GONE);
            threeGr.setVisibility(View.VISIBLE);

            RadioButton tab1 = (RadioButton) rootView.findViewById(R.id.threeBtn1);
            offButton=tab1;
            RadioButton tab2 = (RadioButton) rootView.findViewById(R.id.threeBtn2);

            savingButton=tab2;

            if (isGuest) {
                tab1.setEnabled(false);
                tab2.setEnabled(false);
            }
            threeListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton tab1 = null;
                    if(offButton.isChecked())
                        tab1=offButton;
                    RadioButton tab2 = null;
                    if(savingButton.isChecked())
                        tab2=savingButton;
                    // When neither the off nor the saving button is checked, as when another
                    // button of the group is chosen, nothing is saved.
                    if(tab1 == null && tab2 == null)
                        return;
                    // The saving button wins if both report checked. A button text of "Saving"
                    // becomes "cost", and every mode is lowercased, so "Off" is stored and sent as
                    // "off".
                    String brainMode = (tab2 != null ? tab2 : tab1).getText().toString();

                    if(brainMode.equalsIgnoreCase("saving")){
                        brainMode="cost";
                    }
                    Log.d("SETTO BRAIN MODE",""+brainMode);
                    device.setBrainMode(brainMode.toLowerCase());
                    if(!settingUI){
                        activity.showProgress(activity.getResources().getString(R.string.saving_brain_mode));
                        // executeOnExecutor with the pool, rather than the default serial
                        // executor, lets saves for several rows run at once; the progress dialog
                        // opens before the task starts.
                        new SetBrainModeTask(activity, userId,brainMode.toLowerCase(),device.getId(),devices).executeOnExecutor(threadPoolExecutor);

                    }
                }
            };
            threeGr.setOnCheckedChangeListener(threeListener);

        }else{

            doubleGr.setVisibility(View.VISIBLE);
            threeGr.setVisibility(View.GONE);
            RadioButton tab1 = (RadioButton) rootView.findViewById(R.id.doubleBtn1);

            offButton=tab1;

            RadioButton tab2 = (RadioButton) rootView.findViewById(R.id.doubleBtn2);
            if (isGuest) {
                tab1.setEnabled(false);
                tab2.setEnabled(false);
            }

            savingButton=tab2;

           doubleListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton tab1 = null;
                    if(offButton.isChecked())
                        tab1=offButton;
                    RadioButton tab2 = null;
                    if(savingButton.isChecked())
                        tab2=savingButton;
                    // Same mapping as the thermostat listener: the saving button wins, "saving"
                    // becomes "cost" and the mode is lowercased.
                    String brainMode = (tab2 != null ? tab2 : tab1).getText().toString();

                    if(brainMode.equalsIgnoreCase("saving")){
                        brainMode="cost";
                    }
                    device.setBrainMode(brainMode.toLowerCase());
                    if(!settingUI) {
                        activity.showProgress(activity.getResources().getString(R.string.saving_brain_mode));
                        new SetBrainModeTask(activity, userId, brainMode.toLowerCase(), device.getId(),devices).executeOnExecutor(threadPoolExecutor);
                    }
                }
            };
            doubleGr.setOnCheckedChangeListener(doubleListener);

        }

        CustomTextViewRegular itemText = (CustomTextViewRegular) rootView.findViewById(R.id.itemTextView);
        itemText.setText(devices.get(position).getName());

       Log.d("BRAIN",""+device.getBrainMode());
        // The stored mode must be non-null. "cost" checks the saving button; "off" and any other
        // value check the off button. Each branch detaches the listener, calls toggle, which on a
        // RadioButton only ever checks it, and reattaches the listener, so redrawing a row never
        // starts a task.
        settingUI = true;
        switch(device.getBrainMode().toLowerCase()){
            case "cost":
                if(threeGr!=null) {
                    threeGr.setOnCheckedChangeListener(null);//evita che mi triggeri l'azione
                }else{
                    doubleGr.setOnCheckedChangeListener(null);
                }
                savingButton.toggle();
                if(threeGr!=null) {
                    threeGr.setOnCheckedChangeListener(threeListener);
                }else{
                    doubleGr.setOnCheckedChangeListener(doubleListener);
                }
                break;

            case "off":
                if(threeGr!=null) {
                    threeGr.setOnCheckedChangeListener(null);//evita che mi triggeri l'azione
                }else{
                    doubleGr.setOnCheckedChangeListener(null);
                }
                offButton.toggle();
                if(threeGr!=null) {
                    threeGr.setOnCheckedChangeListener(threeListener);
                }else{
                    doubleGr.setOnCheckedChangeListener(doubleListener);
                }
                break;
            default:
                if(threeGr!=null) {
                    threeGr.setOnCheckedChangeListener(null);//evita che mi triggeri l'azione
                }else{
                    doubleGr.setOnCheckedChangeListener(null);
                }
                offButton.toggle();
                if(threeGr!=null) {
                    threeGr.setOnCheckedChangeListener(threeListener);
                }else{
                    doubleGr.setOnCheckedChangeListener(doubleListener);
                }
                break;
        }
        // Cleared after the switch so later user taps reach SetBrainModeTask again.
        settingUI = false;
        return rootView;
    }
}
