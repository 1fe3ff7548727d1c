package unnamed;

/**
 * One row of a dashboard's readings list (AdapterSettingsDevice): a label, a value that is either
 * text or a drawable resource id, an optional unit and an optional drawable shown after the unit.
 */
public class DashboardItem {

    private String name;
    private Object value;
    private String additional;
    private Integer secondAdditional;

    public DashboardItem(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public DashboardItem(String name, Object value, String additional) {
        this(name, value);
        this.additional = additional;
    }

    public DashboardItem(String name, Object value, String additional, Integer secondAdditional) {
        this(name, value, additional);
        this.secondAdditional = secondAdditional;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getAdditional() {
        return additional;
    }

    public Integer getSecondAdditional() {
        return secondAdditional;
    }
}
