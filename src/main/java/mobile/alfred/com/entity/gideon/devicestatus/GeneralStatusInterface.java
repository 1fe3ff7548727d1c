package mobile.alfred.com.entity.gideon.devicestatus;

/**
 * Common type of every device status object (the *Status classes in this package), so a status
 * of any device kind can be held and passed under one type.
 */
public interface GeneralStatusInterface {
}
