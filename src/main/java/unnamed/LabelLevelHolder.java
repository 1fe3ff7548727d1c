package unnamed;

/**
 * One quick-action slot: its position (1 to 5) and the stored action text, null while the slot
 * is empty.
 */
public class LabelLevelHolder {

    private String label;
    private int level;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
