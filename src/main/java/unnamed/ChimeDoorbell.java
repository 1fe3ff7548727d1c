/*
 * Holds the state of one chime doorbell: online flag, alert level, call and motion alert switches,
 * name and ids. Each has a getter and setter except deviceId, which can only be set.
 */
package unnamed;

public class ChimeDoorbell {

    /**
     * Left out of toString, so logged output never shows the alert level.
     */
    private int alertLevel;

    public int getAlertLevel() {
        return alertLevel;
    }

    public void setAlertLevel(int alertLevel) {
        this.alertLevel = alertLevel;
    }
    private boolean isOnline;

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
    /**
     * id and deviceId are both strings, but only id has a getter, and deviceId appears only in
     * toString.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private boolean callAlert;

    public boolean isCallAlert() {
        return callAlert;
    }

    public void setCallAlert(boolean callAlert) {
        this.callAlert = callAlert;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private boolean motionAlert;

    public boolean isMotionAlert() {
        return motionAlert;
    }

    public void setMotionAlert(boolean motionAlert) {
        this.motionAlert = motionAlert;
    }

    /**
     * Prints id without quotes but name and device_id in quotes, with snake_case labels.
     */
    @Override
    public String toString() {
        return "ChimeDoorbell{" +
                "isOnline=" + isOnline +
                ", id=" + id +
                ", call_alert=" + callAlert +
                ", name='" + name + '\'' +
                ", device_id='" + deviceId + '\'' +
                ", motion_alert=" + motionAlert +
                '}';
    }
}
