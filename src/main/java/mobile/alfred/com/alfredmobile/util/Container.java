/*
 * Keeps the app's session and screen state in one SharedPreferences file named "container". Simple
 * values such as ids, salt, email, tokens and flags are stored as they are. Objects and lists are
 * written as JSON text through JsonSerializer and rebuilt through MyParser on every read, so a
 * change to a returned object is not saved until it is passed back to the matching setter. The
 * stored user is the root of home data: getCurrentHome picks one of the user's homes using the
 * stored current-home id, and getRooms, getDevices and getRoomById build on that home. A missing
 * or unreadable entry falls back to a default value, null or an empty list, depending on the
 * method.
 */
package mobile.alfred.com.alfredmobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobile.alfred.com.alfredmobile.service.NotificationStored;
import mobile.alfred.com.ui.login.ChooseLogInSignUp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonSerializer;
import unnamed.Product;
import unnamed.SmartDevice;
import unnamed.Home;
import unnamed.HomeMember;
import unnamed.DeviceGroup;
import unnamed.User;

public class Container {
	
	/**
	 * Needed only by getRooms, which uses it to start the login screen.
	 */
	private Context context;
	
	private SharedPreferences preferences;
	/**
	 * A single editor is shared by every setter. Each put is followed by apply, which updates the
	 * in-memory values at once and writes to disk in the background, so a getter called right
	 * after a setter already sees the new value.
	 */
	private SharedPreferences.Editor editor;

	public Container(Context context){
		this.context = context;
		this.context = context;
		// Every instance opens the same file name, so separate Container objects read and write
		// the same values.
		preferences = context.getSharedPreferences("container",
		Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();
	}
	
	public void setNotificationStored(ArrayList<NotificationStored> notificationStoreds)
	{
		JsonSerializer<ArrayList<NotificationStored>> serializer = new JsonSerializer<ArrayList<NotificationStored>>();
		String responsejsonstring = serializer.serialize(notificationStoreds);
		editor.putString("notifications", responsejsonstring);
		editor.apply();
		
	}
	
	public ArrayList<NotificationStored> getNotificationStored()
	{
		// The empty-string default stands for "nothing saved". Both that case and unparseable text
		// fall back to a new empty list instead of null.
		String jsonstring = preferences.getString("notifications", "");
		if(!jsonstring.equals("")){
			try {
				JSONArray jsonArray = new JSONArray(jsonstring);
				return new MyParser().getNotificationStoredFromJsonArray(jsonArray);
			} catch (JSONException e) {
				return new ArrayList<NotificationStored>();
			}
		}

		return new ArrayList<NotificationStored>();
	}

	public String getCurrentHomeId() {
		// Returns "" when no home has been chosen, which getCurrentHome treats as "use the first
		// home".
		return preferences.getString("currenthomeid", "");
	}

	public void setCurrentHomeId(String homeId) {
		editor.putString("currenthomeid", homeId);
		editor.apply();
	}

	/**
	 * Returns null and opens the login screen when reading the current home throws. Otherwise it
	 * returns null when there is no home or room list, or a copy without rooms whose name is null
	 * or empty.
	 */
	public ArrayList<DeviceGroup> getRooms() {
		
		Home home;
		boolean toLogout = false;
		// Any exception raised while resolving the current home sends the user to the login screen
		// below, and the method then returns null.
		try{
			home = getCurrentHome();
		}catch (Exception e){
			e.printStackTrace();
			home = null;
			toLogout = true;
		}

		if (toLogout){
			Intent i_log = new Intent(context, ChooseLogInSignUp.class);
			i_log.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK is required because the context may not be an Activity, and Android needs
			// this flag to start an activity from a non-Activity context.
			i_log.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i_log);
		}else {
			ArrayList<DeviceGroup> rooms = null;
			if (home != null && home.getRooms() != null) {

				// The loop iterates roomsNew while removing from the separate list rooms. Removing
				// from the list being iterated would throw ConcurrentModificationException.
				ArrayList<DeviceGroup> roomsNew = new ArrayList<DeviceGroup>(home.getRooms());
				rooms = new ArrayList<DeviceGroup>(roomsNew);

				for (DeviceGroup room : roomsNew) {
					if (room.getName() == null) {
						// remove(Object) drops the first element that equals room.
						rooms.remove(room);
					} else {
						if (room.getName().equalsIgnoreCase("")) {
							rooms.remove(room);
						}
					}
				}
			}
			return rooms;
		}
		return null;
	}
	
	/**
	 * Picks a home from the stored user's list using the stored id, compared case-insensitively.
	 * With no id set, it takes the first home: for homes [A, B] that is A. With an id set that
	 * matches no home, it returns null rather than falling back to the first home. It also returns
	 * null when there is no user or the user has no homes.
	 */
	public Home getCurrentHome() {
		
		User user = getUser();
		Home currentHome = null;
		if(user != null){
			List<Home> homes = user.getHomes();
			String currentHomeId = getCurrentHomeId();
			if(homes == null || homes.size() <= 0){
				return currentHome;
			}
			
			if(currentHomeId.equalsIgnoreCase("")){
				// current home is not set, get the first
				currentHome = homes.get(0);
				return currentHome;
			}
			
			for(Home h : homes){
				if(currentHomeId.equalsIgnoreCase(h.getId())){
					currentHome = h;
					break;
				}
			}
			return currentHome;
		} else{
			return null;
		}
	}
	
	/**
	 * Expects a stored user whose home list holds the current home. The updated home is appended
	 * at the end of that list before the user is saved again, so it can become the home
	 * getCurrentHome picks when no current-home id is stored.
	 */
	public void setRooms(ArrayList<DeviceGroup> rooms) {
		User user = getUser();
		Home current = getCurrentHome();
		
		user.getHomes().remove(current);
		current.setRooms(rooms);
		user.getHomes().add(current);
		setUser(user);
	}
	
	/**
	 * A null room list counts as empty, so this always returns a list; rooms whose device list is null add
	 * nothing.
	 */
	public ArrayList<SmartDevice> getDevices(){
		ArrayList<SmartDevice> devices = new ArrayList<SmartDevice>();
		// getRooms may open the login screen and return null; that null is treated here as no
		// rooms. Rooms dropped by getRooms for a missing name contribute no devices.
		ArrayList<DeviceGroup> rooms = getRooms();
		if(rooms==null){
			rooms = new ArrayList<DeviceGroup>();
		}
		for (DeviceGroup r : rooms){
			if(r.getDevices() != null){
				devices.addAll(r.getDevices());
			}
		}
		return devices;
	}
	
	public String getFbUserId(){
		// Returns null when unset, unlike the string getters that default to "".
		return preferences.getString("fbUserId", null);
	}
	
	public void setFbUserId(String fbUserId){
		editor.putString("fbUserId", fbUserId);
		editor.apply();
	}
	
	public String getSalt(){
		return preferences.getString("salt", null);
	}
	
	public void setSalt(String salt){
		editor.putString("salt", salt);
		editor.apply();
	}
	
	public User getUser() {
		
		try {
			// When the key is missing, the toString call below throws, and the catch turns that
			// into null. Unreadable JSON is handled the same way.
			String jsonstring = preferences.getString("user", null);
			return new MyParser().getUserFromJsonObject(new JSONObject(jsonstring.toString()));
		} catch (Exception e) {
			return null;
		}

	}
	
	public void setUser(User user) {
		JsonSerializer<User> serializer = new JsonSerializer<User>();
		String responsejsonstring = serializer.serialize(user);
		editor.putString("user", responsejsonstring);
		editor.apply();
	}
	
	public void setDefaultHome(Home defaultHome){
		// Saved under its own key, separate from the user's homes. getCurrentHome does not read
		// it.
		JsonSerializer<Home> serializer = new JsonSerializer<Home>();
		String responsejsonstring = serializer.serialize(defaultHome);
		editor.putString("defaultHome", responsejsonstring);
		editor.apply();
	}
	
	public Home getDefaultHome(){
		
		try {
			String jsonstring = preferences.getString("defaultHome", null);
			return new MyParser().getHomeFromJsonObject(new JSONObject(jsonstring.toString()));
		} catch (Exception e) {
			return null;
		}
		
	}
	
	public void eraseAll() {
		// Removes every key in the file, including the user, salt, current-home id, popup choices
		// and all flags.
		editor.clear();
		editor.apply();
	}
	
	/**
	 * Get the user setting for the temperature unit
	 * @return the temperature unit (c or f)
	 */
	public String getTemperatureUnit(){
		// "c" is returned when there is no user, the user has no preferences, the key is missing
		// or JSON null, or the preferences are unparseable. Otherwise the stored text is returned
		// as it is; for example, {"value_temperature":"f"} gives "f".
		String unit = "c";
		User user = getUser();
		if(user != null && user.getPreferences() != null){
			String userPreferences = user.getPreferences();
			try {
				JSONObject json = new JSONObject(userPreferences);
				if(!json.has("value_temperature") || json.isNull("value_temperature")){
					return unit;
				} else {
					String value_unit = json.getString("value_temperature");
					return value_unit;
				}
			} catch (JSONException e) {
				return unit;
			}
		} else {
			return unit;
		}
	}
	
	public DeviceGroup getRoomById(String roomId){
		ArrayList<DeviceGroup> rooms = getRooms();
		if(rooms == null){
			return null;
		}
		for(DeviceGroup r : rooms){
			// Matches ids case-insensitively and returns the first match. It returns null when no
			// room matches or getRooms returned null.
			if(r.getId().equalsIgnoreCase(roomId)){
				return r;
			}
		}
		return null;
	}

	public ArrayList<SmartDevice> getDevicesToInstall(){

		// Returns null both when the key is absent and when the JSON is unparseable, unlike
		// getCartItems and getUserNotifications, which return an empty list.
		String jsonstring = preferences.getString("devicesToInstall", null);
		if(jsonstring != null){
			try {
				JSONArray jsonArray = new JSONArray(jsonstring);
				return new MyParser().getDevicesFromJsonArray(jsonArray);
			} catch (JSONException e) {
				return null;
			}
		}

		return null;
	}

	public void setDevicesToInstall(ArrayList<SmartDevice> devicesToInstall){
		JsonSerializer<ArrayList<SmartDevice>> serializer = new JsonSerializer<ArrayList<SmartDevice>>();
		String responsejsonstring = serializer.serialize(devicesToInstall);
		editor.putString("devicesToInstall", responsejsonstring);
		editor.apply();

	}

	public void setContainerToUpdate(boolean needToUpdate){
		editor.putBoolean("isContainerToUpdate", needToUpdate);
		editor.apply();
	}

	public void goToPagerHome(boolean needToUpdate){
		editor.putBoolean("goToPagerHome", needToUpdate);
		editor.apply();
	}

	public boolean isGoToPagerHome(){
		return preferences.getBoolean("goToPagerHome", false);
	}

	public boolean isContainerToUpdate(){
		return preferences.getBoolean("isContainerToUpdate", false);
	}

	public void setDialogUpdateIsShowing(boolean isShowing){
		editor.putBoolean("dialogUpdateIsShowing", isShowing);
		editor.apply();
	}
	public boolean getDialogUpdateIsShowing(){
		return preferences.getBoolean("dialogUpdateIsShowing", false);
	}
	
	public void setHomeForHomeSetting(Home home){
		JsonSerializer<Home> serializer = new JsonSerializer<Home>();
		String responsejsonstring = serializer.serialize(home);
		Log.d("SALVO IN CONTAINER", ""+home);
		editor.putString("homeString", responsejsonstring);
		editor.apply();
	}
	
	public Home getHomeForHomeSetting(){
		
		String jsonstring = preferences.getString("homeString", null);
		
		try {
			Log.d("RETRIEVE DA CONTAINER", ""+jsonstring);
			Home home=new MyParser().getHomeFromJsonObject(new JSONObject(jsonstring));
			Log.d("RETRIEVE DA CONTAINER", "2 "+home);
			return home;
		} catch (JSONException e) {
			
			return null;
		}
		
	}

    public void setUserNotifications(List<HomeMember> notifications){
        JsonSerializer<List<HomeMember>> serializer = new JsonSerializer<List<HomeMember>>();
        String responsejsonstring = serializer.serialize(notifications);
        editor.putString("incomingNotifications", responsejsonstring);
        editor.apply();
    }

    public ArrayList<HomeMember> getUserNotifications(){
        String jsonstring = preferences.getString("incomingNotifications", null);
		// Starts as an empty list so that a missing key or bad JSON, whose catch does nothing,
		// still returns an empty list.
		ArrayList<HomeMember> guestNotificationsFromJsonArray = new ArrayList<HomeMember>();

		if(jsonstring != null){
			try {
				JSONArray jsonArray = new JSONArray(jsonstring);
				guestNotificationsFromJsonArray = new MyParser().getGuestNotificationsFromJsonArray(jsonArray);

			} catch (JSONException e) {
			}
		}
        return guestNotificationsFromJsonArray;
    }

	public void setProfilePictureChanged(boolean pictureChanged){
		editor.putBoolean("profilePictureChanged", pictureChanged);
		editor.apply();
	}

	public boolean getProfilePictureChanged(){
		return preferences.getBoolean("profilePictureChanged", false);
	}

	public void setHomeNameChanged(boolean homeChanged){
		editor.putBoolean("homeNameChanged", homeChanged);
		editor.apply();
	}

	public boolean getHomeNameChanged(){
		return preferences.getBoolean("homeNameChanged", false);
	}

    public String getUserSSID(){
        return preferences.getString("ssid", "");
    }

    public void setUserSSID(String ssidvalue){
        editor.putString("ssid", ssidvalue);
        editor.apply();
    }

	public void setUserToLogoutAtNextOpenApp(boolean value){
		editor.putBoolean("userToLogout", value);
		editor.apply();
	}

	public Boolean getUserToLogoutAtNextOpenApp(){
		return preferences.getBoolean("userToLogout", false);
	}

	public void setUserInChooseHomeFromMainPage(boolean value){
		editor.putBoolean("isUserInChooseHomeFromMainPage", value);
		editor.apply();
	}

	public void setAvailableLocks(ArrayList<SmartDevice> locks){
		JsonSerializer<ArrayList<SmartDevice>> serializer = new JsonSerializer<ArrayList<SmartDevice>>();
		String responsejsonstring = serializer.serialize(locks);
		editor.putString("allLocksAvailableRemaining", responsejsonstring);
		editor.apply();

	}

	public ArrayList<SmartDevice> getAvailableLocks(){

		String jsonstring = preferences.getString("allLocksAvailableRemaining", null);
		if(jsonstring != null){
			try {
				JSONArray jsonArray = new JSONArray(jsonstring);
				return new MyParser().getDevicesFromJsonArray(jsonArray);
			} catch (JSONException e) {
				return null;
			}
		}

		return null;
	}

	public void setPopupShowMeNoMore(boolean showNoMore, String popupKey){
		// Each popup gets its own flag key; for example, popupKey "rate" becomes
		// "showNoMoreDialogMainAccount_rate". It defaults to false until set.
		editor.putBoolean("showNoMoreDialogMainAccount_"+popupKey, showNoMore);
		editor.apply();
	}
	
	public boolean getPopupShowMeNoMore(String popupKey){
		return preferences.getBoolean("showNoMoreDialogMainAccount_"+popupKey, false);
	}

	public void setGoToFragment(){
		// Always stores false whatever the caller wants, so getGoToFragment returns false after
		// this call.
		editor.putBoolean("goToFragment", false);
		editor.apply();
	}

	public boolean getGoToFragment(){
		return preferences.getBoolean("goToFragment", false);
	}

	public String getShopCurrency(){
		return preferences.getString("shopCurrency", "");
	}

	public void setShopCurrency(String shopCurrency){
		editor.putString("shopCurrency", shopCurrency);
		editor.apply();
	}

	public Product getCouponForDetail(){

		String couponObject = preferences.getString("couponSelected", null);
		try {
			return new MyParser().getCouponFromJsonObject(new JSONObject(couponObject));
		}catch (JSONException e) {
			return null;
		}
	}

	public void setCouponForDetail(Product couponForDetail){
		JsonSerializer<Product> serializer = new JsonSerializer<Product>();
		String responsejsonstring = serializer.serialize(couponForDetail);
		editor.putString("couponSelected", responsejsonstring);
		editor.apply();
	}

	/*** CART ***/
	public void setCartItems(ArrayList<Product> cartItems){
		JsonSerializer<ArrayList<Product>> serializer = new JsonSerializer<ArrayList<Product>>();
		String responsejsonstring = serializer.serialize(cartItems);
		// Cart contents are stored under "allCoupons" as Product items, the same type used for the
		// single coupon under "couponSelected".
		editor.putString("allCoupons", responsejsonstring);
		editor.apply();

	}

	public ArrayList<Product> getCartItems(){

		String jsonstring = preferences.getString("allCoupons", null);
		// Pre-set to an empty list, so a missing key or unparseable JSON both give an empty cart.
		ArrayList<Product> coupons = new ArrayList<Product>();

		if(jsonstring != null){
			try {
				JSONArray jsonArray = new JSONArray(jsonstring);
				coupons = new MyParser().getCouponsFromJsonArray(jsonArray);
			} catch (JSONException e) {
				return coupons;
			}
		}

		return coupons;

	}

	public void setClientTokenShop(String clientToken){
		editor.putString("clientTokenShop", clientToken);
		editor.apply();
	}

	public String getClientTokenShop(){
		return preferences.getString("clientTokenShop", "");
	}

	public boolean isShopToUpdate(){
		return preferences.getBoolean("isShopToUpdate", false);
	}

	public void setShopToUpdate(boolean value){
		editor.putBoolean("isShopToUpdate", value);
		editor.apply();
	}

	public void setNeedToUpdateToDisplay(boolean needToUpdateToddisplay){
		editor.putBoolean("needToUpdateToDisplay", needToUpdateToddisplay);
		editor.apply();
	}

	public boolean getNeedToUpdateToDisplay(){
		return preferences.getBoolean("needToUpdateToDisplay", false);
	}

	public void setEmail(String email){
		editor.putString("email", email);
		editor.apply();
	}

	public String getEmail(){
		return preferences.getString("email", "");
	}

	public void setItemsSorting(JSONObject sortedItems, String id) {
		// Each id gets its own key; for example, id "7" becomes "items_sorting#7". The JSON is
		// kept as text, and getItemsSorting returns that raw text, or "" if none was saved.
		editor.putString("items_sorting#" + id, sortedItems.toString());
		editor.apply();
	}

	public String getItemsSorting(String id) {
		return preferences.getString("items_sorting#" + id, "");
	}
}
