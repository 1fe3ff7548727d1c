/*
 * Checks whether a granted permission string covers thermostat, camera or station access. Only the
 * exact brand "Netatmo" can return true, tested by a substring match, and any other brand returns
 * false.
 */
package mobile.alfred.com.alfredmobile.util.constants;

public class PermissionType {

	public static boolean hasThermoPermission(String paramBrand, String paramPermission){
		switch (paramBrand) {
		
		case "Netatmo":
			// Either the read or the write thermostat scope is enough.
			if(paramPermission.contains("read_thermostat") || paramPermission.contains("write_thermostat"))
				return true;
			break;

		default:
			return false;
		}
		return false;
	}

	public static boolean hasCameraPermission(String paramBrand, String paramPermission){
		switch (paramBrand) {
		
		case "Netatmo":
			if(paramPermission.contains("read_camera"))
				return true;
			break;

		default:
			return false;
		}
		return false;
	}
	
	public static boolean hasStationPermission(String paramBrand, String paramPermission){
		switch (paramBrand) {
		
		case "Netatmo":
			if(paramPermission.contains("read_station"))
				return true;
			break;

		default:
			return false;
		}
		return false;
	}
}
