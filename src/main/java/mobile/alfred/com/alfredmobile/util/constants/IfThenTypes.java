/*
 * Fixed lists of English condition labels for if-then rules, one array per device family:
 * thermostat states, on and off for sockets, alarm levels, air-monitor readings, a second list
 * named MYFOX, and lock states.
 */
package mobile.alfred.com.alfredmobile.util.constants;

public class IfThenTypes
{

	public static final String IF_THERMOSTAT_TYPES[] = new String[] {"Select value", "Away", "Off", "Program", "Select intern temp"};
	
	public static final String IF_SOCKETS_TYPES[] = new String[] {"On", "Off"};
	
	public static final String IF_ALARMS_TYPES[] = new String[] {"Ok", "Warning", "Emergency"};
	
	public static final String IF_AIRMONITOR_TYPES[] = new String[] {"Outdoor temperature", "Indoor temperature", "High Co2 level", "Noise"};
	
	public static final String IF_AIRMONITOR_TYPES_MYFOX[] = new String[] {"Armed", "Disarmed", "Partial", "Status not OK"};
	
	public static final String IF_LOCK_TYPES[] = new String[] {"Locked", "Unlocked"};
}
