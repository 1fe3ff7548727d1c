/*
 * Immutable brand and type pair, both set once by the constructor, with no setters.
 */
package unnamed;

public class SearchInstallItem {
    
    private String type;
    
    private String brand;

    /**
     * The arguments come as brand then type, the reverse of the field and toString order.
     */
    public SearchInstallItem(String brand, String type) {
        this.brand=brand;
        this.type=type;
    }

    public String getType() {
        return type;
    }

    public String getBrand() {
        return brand;
    }

    @Override
    public String toString() {
        return "SearchInstallItem{" +
                "type='" + type + '\'' +
                ", brand='" + brand + '\'' +
                '}';
    }
}
