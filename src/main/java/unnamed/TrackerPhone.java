/*
 * One phone entry of a tracker: its id, phone string, a number and the owning tracker id. Only the
 * phone and number can be read back.
 */
package unnamed;

public class TrackerPhone {
    
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    private int trackerId;

    public void setTrackerId(int trackerId) {
        this.trackerId = trackerId;
    }

    @Override
    public String toString() {
        // The output has no class name prefix, so it differs from a mail entry only in the phone
        // label.
        return "{" +
                "id=" + id +
                ", phone='" + phone + '\'' +
                ", number=" + number +
                ", trackerId=" + trackerId +
                '}';
    }
}
