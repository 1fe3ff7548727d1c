/*
 * Wraps a single recording status string that can be set and is visible only through toString.
 */
package unnamed;

public class RecordingDoorbell {

    private String status;

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "RecordingDoorbell{" +
                "status='" + status + '\'' +
                '}';
    }
}
