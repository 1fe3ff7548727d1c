package mobile.alfred.com.alfredmobile.util.constants;

/**
 * This class contain the names of the particular Tricks, eg Coming Back,
 * Showering, etc etc
 */
public class SpecialTrickNames {
	/**
	 * getCorrectNameTrickForNotification replaces only these exact title-case spellings, so keep
	 * the case in step.
	 */
	public static final String BACK = "Coming Back";
	public static final String SHOWER = "Showering";
	public static final String MORNING = "Good Morning";
	public static final String NIGHT = "Good Night";
	public static final String OUT = "Going Out";
}
