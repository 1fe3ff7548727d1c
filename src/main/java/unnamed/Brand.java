package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One device type of the install list: the type, the name it is sorted by, and the brands whose
 * devices of that type can be installed.
 */
public class Brand {

    private String type;
    private String name;
    private List<String> brands;

    public Brand(String type, String name, List<String> brands) {
        this.type = type;
        this.name = name;
        this.brands = brands != null ? brands : new ArrayList<String>();
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<String> getBrands() {
        return brands;
    }
}
