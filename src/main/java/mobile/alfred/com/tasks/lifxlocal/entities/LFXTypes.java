package mobile.alfred.com.tasks.lifxlocal.entities;

/**
 * Value types of the LIFX LAN protocol.
 */
public class LFXTypes {

    /**
     * The power level of a light: ON is sent as 65535 and OFF as 0.
     */
    public enum LFXPowerState {
        ON,
        OFF
    }
}
