package unnamed;

/**
 * A name with a count, such as an hour of the day and the alerts a sensor raised in it.
 */
public class ValueHolder {

    private String name;
    private Integer count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
