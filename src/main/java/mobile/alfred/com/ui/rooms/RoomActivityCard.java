/*
 * Shows the devices of one room, chosen by the room_id intent extra, as a grid of cards, above a
 * collapsible row of group cards, one for each device type with two or more devices in the room.
 * onCreate wires the views, the two adapters and their grid layout managers. onResume and
 * updateDevicesList then refill the shared devices and groupItems lists and call
 * notifyDataSetChanged so the adapters redraw. The add button opens the install flow with request
 * code 1, and a RESULT_OK for that code triggers updateDevicesList. Progress dialogs are kept in
 * one field, and a refresh can follow their dismissal.
 */
package mobile.alfred.com.ui.rooms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shamanland.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.DevicesCardAdapter;
import mobile.alfred.com.alfredmobile.adapter.DevicesCardAdapterGroups;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparator;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import unnamed.SmartDevice;

public class RoomActivityCard extends AppCompatActivity 
{
	/**
	 * Cards shown for this room. The same instance is handed to devicesAdapter, and it is only
	 * ever refilled through clear, addAll and removeAll, never reassigned.
	 */
	private ArrayList<SmartDevice> devices = new ArrayList<SmartDevice>();	
	private RecyclerView cardList;
	private RecyclerView groupList;
	private DevicesCardAdapter devicesAdapter;
	private DevicesCardAdapterGroups groupsAdapter;
	private LinearLayoutManager groupsLayoutManager;
	private String roomId = null;
	private CustomTextViewSemiBold titleView;
	private RelativeLayout openCloseGroups, noDevices;
	private ImageView arrow;
	/**
	 * Starts true to match the group list being visible. The openCloseGroups click handler flips
	 * it together with the list's visibility and the arrow icon.
	 */
	private boolean groupsOpen= true;
	private LinearLayout groups;
	private ProgressDialog progressDialog;
	/**
	 * Alias of this for use as the Context inside anonymous listeners.
	 */
	private RoomActivityCard activity;
	private Container container;
	/**
	 * Synthetic SmartDevice entries built by buildGroups, one per device type that has more than
	 * one device. It is the list given to groupsAdapter.
	 */
	private ArrayList<SmartDevice> groupItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_card);
		activity = this;
		setupActionBar();
		findViews();		
		cardList.setHasFixedSize(true); 
		groupList.setHasFixedSize(true); 
		Intent i = getIntent();
		String roomName = i.getStringExtra("room_name");
		// setupActionBar must run before this line, because it is what assigns titleView.
		titleView.setText(roomName);
		// Null if the extra is absent. It is the key for loadRoomDevices and the filter in
		// updateDevicesList.
		roomId = i.getStringExtra("room_id");
		
        final FloatingActionButton addBtn = (FloatingActionButton) findViewById(R.id.addRoomBtn);
		addBtn.setColor(getResources().getColor(R.color.green_gideon));
        addBtn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				openInstallDevice();
			}
		});      

		// App-wide shared state: user, rooms, devices and current home.
		container = ((GideonApplication)activity.getApplication()).getContainer();
		// The role check ignores case, so "Guest" also counts. Guests lose the add button, and the
		// card adapter receives the same flag.
		boolean isGuest = container.getUser().getRole().equalsIgnoreCase("guest");
        
        if (isGuest)
        	addBtn.setVisibility(View.GONE);
        
        groupItems = new ArrayList();        
        groupsAdapter = new DevicesCardAdapterGroups(activity, groupItems);        
        groupList.setAdapter(groupsAdapter);
        
        LinearLayoutManager layoutManager;
    	// Tablets use 4 columns for both lists. Phones use 2 columns for the device cards.
    	if (getResources().getBoolean(R.bool.isTablet))
    	{
    		layoutManager = new GridLayoutManager(activity, 4); 
    		groupsLayoutManager = new GridLayoutManager(activity, 4);
    	}  
    	else
    	{
    		layoutManager = new GridLayoutManager(activity, 2); 
    		// groupItems is still empty at this point, because onResume fills it later, so phones
    		// start with 2 group columns. updateDevicesList replaces this manager once the groups
    		// are known.
    		if (groupItems.size() > 0)
    		{ 
    			groupsLayoutManager = new GridLayoutManager(activity,groupItems.size());   		
    			
    		}
    		else
    		{         	   
    			groupsLayoutManager = new GridLayoutManager(activity, 2);
    		}     		
    	}
    	layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    	groupsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    	groupList.setLayoutManager(groupsLayoutManager);
    	cardList.setLayoutManager(layoutManager);        
         
		// Computed once from all devices and the current home's accounts. It is not recomputed
		// when the list refreshes.
		boolean fibaroRemotely = DeviceType.canControlFibaroRemotely(activity, container.getDevices(), container.getCurrentHome().getAccounts(), false);
		devicesAdapter = new DevicesCardAdapter(this,devices, isGuest, container, fibaroRemotely);        
        cardList.setAdapter(devicesAdapter);      
        
        openCloseGroups.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				if (groupsOpen == true)
				{
					groupsOpen = false;
					groupList.setVisibility(View.GONE);
					arrow.setImageResource(R.drawable.go_right_room);
				}
				else
				{
					groupsOpen = true;
					groupList.setVisibility(View.VISIBLE);
					arrow.setImageResource(R.drawable.go_bot);
				}
				
			}
		});
	} 
	
	@Override
	public void onResume()
	{
		super.onResume(); 
		
		// The list is rebuilt from the container each time the screen comes back to the
		// foreground, so devices changed in other screens show up here.
		devices.clear();
		
		ArrayList<SmartDevice> roomDevices = loadRoomDevices(roomId);
		if (roomDevices != null)
			devices.addAll(roomDevices);
		
		Log.d("ONRESUME_ROOM", "" + roomId);
		Log.d("ONRESUME_ROOM", "devices size " + devices.size());
		
		removeMyfoxCameras();
		
		// Sorting does not affect the group counts in buildGroups. It only sets the card order.
		Collections.sort(devices, new DevicesComparator());
		buildGroups();
		groupsAdapter.notifyDataSetChanged();
		
		// The empty-room placeholder depends only on the filtered devices list, not on the groups.
		if (devices.size() == 0)
		{
        	noDevices.setVisibility(View.VISIBLE);
		}
		else
			noDevices.setVisibility(View.GONE);        
		
		devicesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes devices whose brand and type both match the strings below exactly, with case
	 * counting. Matches are collected first and removed afterwards, because removing from an
	 * ArrayList while a for-each loop walks it throws ConcurrentModificationException.
	 */
	private void removeMyfoxCameras()
	{
		ArrayList<SmartDevice> removeCameras = new ArrayList<SmartDevice>();
		for (SmartDevice device : devices) 
		{
			if (device.getBrand().equals("Myfox"))
			{
				if (device.getType().equals("Camera"))
				{
					removeCameras.add(device);					
				}
			}			
		}		
		devices.removeAll(removeCameras);
	}
	
	private void findViews() 
	{
		cardList = (RecyclerView)findViewById(R.id.cardList);
		arrow = (ImageView) findViewById(R.id.arrow);
		openCloseGroups = (RelativeLayout) findViewById(R.id.openCloseGroups);
		groups = (LinearLayout) findViewById(R.id.groups);
		noDevices = (RelativeLayout) findViewById(R.id.noDevices);
		groups = (LinearLayout) findViewById(R.id.groups);		
		groupList = (RecyclerView) findViewById(R.id.groupList);		
	}
	
	/**
	 * Types are matched by exact string, and any other type, such as Camera, is ignored. The order
	 * of groupItems is fixed by the if blocks below, not by the device sort. For example, with 3
	 * lights, 1 plug and 2 locks, groupItems becomes [Locks "2", Lights "3"], and the plug gets no
	 * group.
	 */
	private void buildGroups()
	{
		// Device types with two or more devices get a group entry
		ArrayList<SmartDevice> tempLights = new ArrayList();
		ArrayList<SmartDevice> tempThermostat = new ArrayList();
		ArrayList<SmartDevice> tempHomeAlarm = new ArrayList();
		ArrayList<SmartDevice> tempAirConditioner = new ArrayList();
		ArrayList<SmartDevice> tempWaterHeater = new ArrayList();
		ArrayList<SmartDevice> tempWaterValve = new ArrayList();
		ArrayList<SmartDevice> tempRadiatorValve = new ArrayList();
		ArrayList<SmartDevice> tempBlind = new ArrayList();
		ArrayList<SmartDevice> tempGarageDoor = new ArrayList();
		ArrayList<SmartDevice> tempLock = new ArrayList();
		ArrayList<SmartDevice> tempSwitch = new ArrayList();
		ArrayList<SmartDevice> tempPlug = new ArrayList();		
		
	   for (SmartDevice device : devices)
	   {
		   if (device.getType().equals("Light"))
			   tempLights.add(device);
		   
		   else if (device.getType().equals("Thermostat"))		    		
			   tempThermostat.add(device);
		    
	       else if (device.getType().equals("Home Alarm"))		    		
			   tempHomeAlarm.add(device);
		    
	       else if (device.getType().equals("Air Conditioner"))
			   tempAirConditioner.add(device);
		   
		   else if (device.getType().equals("Water Heater"))		    		
			   tempWaterHeater.add(device);
		    
	       else if (device.getType().equals("Water Valve"))		    		
			   tempWaterValve.add(device);
		   
		   else if (device.getType().equals("Radiator Valve"))		    		
			   tempRadiatorValve.add(device);
		    
	       else if (device.getType().equals("Blind"))
			   tempBlind.add(device);
		   
		   else if (device.getType().equals("Garage Door"))		    		
			   tempGarageDoor.add(device);
		    
	       else if (device.getType().equals("Lock"))		    		
	    	   tempLock.add(device);
	       
	       else if (device.getType().equals("Switch"))		    		
	    	   tempSwitch.add(device);
	       
	       else if (device.getType().equals("Plug"))	    		
	    	   tempPlug.add(device);
	   }
	   
	   // buildGroups runs on every resume and refresh, so the old entries must go, or the groups
	   // would repeat.
	   groupItems.clear();
	   
	   // When no type reaches two devices, the whole groups section is hidden and groupItems stays
	   // empty.
	   if (tempLights.size() <= 1 && tempPlug.size() <= 1 && tempThermostat.size() <= 1 && tempSwitch.size() <= 1 && tempHomeAlarm.size() <= 1
				&& tempAirConditioner.size() <= 1 && tempWaterHeater.size() <= 1 && tempWaterValve.size() <= 1 && tempRadiatorValve.size() <= 1
				&& tempBlind.size() <= 1 && tempGarageDoor.size() <= 1 && tempLock.size() <= 1)
		{
		    // This visibility flag is what hides the header and list. groupsOpen keeps its value.
		    groups.setVisibility(View.GONE);
		    			
		}
		else
		{	
			if (tempLock.size() > 1)
			{
				// Placeholder entry, not a real device. It carries only a display name, the room
				// id, the count and the type.
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Locks));
				   d.setRoomId(roomId);
				   // The device count travels as a string in additionalId, so 4 locks give "4".
				   d.setAdditionalId("" + tempLock.size());
				   d.setType("Lock");
			    groupItems.add(d);
			}
			
			if (tempThermostat.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Thermostats));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempThermostat.size());
				   d.setType("Thermostat");
			    groupItems.add(d);
			}
			
			if (tempGarageDoor.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Garage_doors));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempGarageDoor.size());
				   d.setType("Garage Door");
			    groupItems.add(d);
			}
			
			if (tempBlind.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Blinds));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempBlind.size());
				   d.setType("Blind");
			    groupItems.add(d);
			}
			
			if (tempRadiatorValve.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Radiator_valves));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempRadiatorValve.size());
				   d.setType("Radiator Valve");
			    groupItems.add(d);
			}
			
			if (tempWaterValve.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Water_Valves));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempWaterValve.size());
				   d.setType("Water Valve");
			    groupItems.add(d);
			}
			
			if (tempWaterHeater.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Water_heaters));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempWaterHeater.size());
				   d.setType("Water Heater");
			    groupItems.add(d);
			}
			
			if (tempAirConditioner.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Air_conditioners));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempAirConditioner.size());
				   d.setType("Air Conditioner");
			    groupItems.add(d);
			}
			
			if (tempHomeAlarm.size() > 1)				    		
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Home_alarms));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempHomeAlarm.size());
				   d.setType("Home Alarm");
			    groupItems.add(d);
			}
				
			if (tempLights.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Lights));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempLights.size());
				   d.setType("Light");
			    groupItems.add(d);
			}
			
			if (tempPlug.size() > 1)
			{
				SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Plugs));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempPlug.size());
				   d.setType("Plug");
			    groupItems.add(d);
			}
			
			if (tempSwitch.size() > 1)
			{
				   SmartDevice d = new SmartDevice();
				   d.setName(getResources().getString(R.string.Switches));
				   d.setRoomId(roomId);
				   d.setAdditionalId("" + tempSwitch.size());
				   d.setType("Switch");
			    groupItems.add(d);
			}
			
			// The section is shown again here in case an earlier call had hidden it.
			groups.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Returns the room's device list from the container, cast to ArrayList, after removing the
	 * cameras that match the brand and type tested below. It can return null, which onResume
	 * checks.
	 */
	private ArrayList<SmartDevice> loadRoomDevices(String roomId) 
	{
		// The cast requires that getDevices returns an ArrayList at runtime. Any other List type
		// throws ClassCastException.
		ArrayList<SmartDevice> devices = (ArrayList<SmartDevice>)container.getRoomById(roomId).getDevices();
		if (devices != null)
		{
			removeMyfoxCameras();
			ArrayList<SmartDevice> removeCameras = new ArrayList<SmartDevice>();
			for (SmartDevice device : devices) 
			{
				   if (device.getBrand().equals("Myfox"))
					{
						if (device.getType().equals("Camera"))
						{
							removeCameras.add(device);					
						}
					}			
			}		
			devices.removeAll(removeCameras);
		}		
		return devices;
	}
	
	/**
	 * Opens the installer only when the container holds at least one room. Both a null list and an
	 * empty list show the error dialog instead.
	 */
	public void openInstallDevice()
	{	
		GideonApplication app = (GideonApplication) activity.getApplication();
		List rooms = app.getContainer().getRooms();
		if(rooms != null)
		{
			if(rooms.size() > 0)
			{
				Intent intent = new Intent(activity, PagerInstallDeviceActivity.class);
				intent.putExtra("roomSelected", roomId);
				// Request code 1 is the code onActivityResult answers with updateDevicesList.
				this.startActivityForResult(intent, 1);
			}
			else
				this.showErrorDialog();
		}		
		else
			this.showErrorDialog();
	} 
	
	public void showErrorDialog()
	{
		new MaterialDialog.Builder(activity)
		.content(getResources().getString(R.string.error))
		.title(getString(R.string.error_)) 
		.titleColor(getResources().getColor(R.color.blu_gideon))
		.contentColor(getResources().getColor(R.color.blu_gideon))
		.negativeColor(getResources().getColor(R.color.grey_gideon))
		.icon(getResources().getDrawable(R.drawable.errore))
		.positiveText(getResources().getString(R.string.ok)).show();
	}
	/**
	 * Unlike onResume, this filters the container's whole device list by room id, ignoring case,
	 * instead of using the room's own list. A device with a null room id would throw here.
	 */
	public void updateDevicesList()
	{
		Log.d("updateDevicesList", "sono qui");
		devices.clear();
		ArrayList<SmartDevice> devicesApp = ((GideonApplication)activity.getApplication()).getContainer().getDevices();
    	for (SmartDevice device : devicesApp)
    	{
    		if (device.getRoomId().equalsIgnoreCase(roomId))
    		{
    			devices.add(device);    			
    		}
    	}  
    	
    	// The sort comes before the camera removal, and removeAll keeps the relative order of the
    	// remaining devices, so the list stays sorted.
    	Collections.sort(devices, new DevicesComparator());        	
    	
		if(devices != null)
			removeMyfoxCameras();
    	devicesAdapter.notifyDataSetChanged();
    	
    	//GROUPS
    	groupItems.clear();
    	// buildGroups clears groupItems itself as well.
    	buildGroups();
    	
    	// The manager is rebuilt because the number of groups may have changed. On phones the span
    	// equals the group count, so all groups fit in one row: 3 groups give 3 columns.
    	if (getResources().getBoolean(R.bool.isTablet)) 
			groupsLayoutManager = new GridLayoutManager(activity, 4); 
		else if (groupItems.size() > 0)				
			groupsLayoutManager = new GridLayoutManager(activity,groupItems.size());  
		else
			groupsLayoutManager = new GridLayoutManager(activity, 2);   
		
		groupsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		groupList.setLayoutManager(groupsLayoutManager);
		groupsAdapter.notifyDataSetChanged();
		
    	if (devices.size() == 0)
		{
        	noDevices.setVisibility(View.VISIBLE);
		}
		else
			noDevices.setVisibility(View.GONE);     
	}
	
	/**
	 * RESULT_OK with code 222 leaves this screen through onBackPressed. RESULT_OK with code 1
	 * refreshes the list. Other results show an error dialog only when they carry a true "back"
	 * extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("Sono in onActivityResult", "requestCode " + requestCode + " resultCode " + resultCode);
		if(resultCode == Activity.RESULT_OK)
		{
			if(requestCode == 222)
				onBackPressed();
			else if(requestCode == 1)
			{
				updateDevicesList();
			}
		}
		else if(data != null)
		{			
			boolean hasBackError = data.getBooleanExtra("back", false);

			if (hasBackError)
			{
				new MaterialDialog.Builder(this)
				.title(getResources().getString(R.string.error))
				.titleColor(getResources().getColor(R.color.blu_gideon))
				.contentColor(getResources().getColor(R.color.blu_gideon))
				.negativeColor(getResources().getColor(R.color.grey_gideon))
				.content(getResources().getString(R.string.error))
				.icon(getResources().getDrawable(R.drawable.errore))
				.positiveText(getResources().getString(R.string.ok)).show();
			}
		}
	}
	
	/**
	 * Each call creates a new dialog and overwrites the field, so hideProgress can only reach the
	 * most recent one.
	 */
	public void showProgress(String dialogMessage)
	{		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(dialogMessage); 
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10f));
		progressDialog.show();
	}
	public void hideProgressAndRefresh()
	{
		// Exceptions from dismiss are swallowed so that the refresh and the keyboard hiding below
		// still run.
		try{
			if(progressDialog != null  && progressDialog.isShowing())
				progressDialog.dismiss();}
		catch(Exception e){}
		updateDevicesList();
		
		Utils.hideKeyboard(activity);
	}
	public void hideProgress()
	{
		try{
			if(progressDialog != null  && progressDialog.isShowing())
				progressDialog.dismiss();}
		catch(Exception e){}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without adding any items.
		return true;
	}   
	@Override
	public void onBackPressed() 
	{
		// Back always reports RESULT_OK to the caller. The custom back arrow and request code 222
		// both go through here.
		setResult (Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * Replaces the action bar with a custom layout whose back image calls onBackPressed. It also
	 * stores the custom title view in titleView for onCreate to fill.
	 */
	private void setupActionBar() 
	{
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);     
		getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		ActionBar mActionBar = getSupportActionBar();                         
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
		View mCustomView = mActionBar.getCustomView();
		ImageView  back = (ImageView) mCustomView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();				
			}
		});
		
		titleView = (CustomTextViewSemiBold)mCustomView.findViewById(android.support.v4.R.id.title);
	}
}
