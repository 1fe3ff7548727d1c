/*
 * One mail entry of a tracker: its id, address, a number and the owning tracker id. Only the mail
 * and number can be read back.
 */
package unnamed;

public class TrackerMail {
    
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    private String mail;

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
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
        // The output has no class name prefix, so it differs from a phone entry only in the mail
        // label.
        return "{" +
                "id=" + id +
                ", mail='" + mail + '\'' +
                ", number=" + number +
                ", trackerId=" + trackerId +
                '}';
    }
}
