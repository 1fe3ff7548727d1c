package unnamed;

/**
 * A predefined trick description. Every field is a string with a matching getter and setter.
 */
public final class TrickTemplate extends BaseJsonModel {
    /**
     * Compatible products are held in a single string, and nothing here splits it into a list.
     */
    @JsonField(name = "compatible_products") private String compatibleProducts;
    @JsonField private String description;
    @JsonField private String id;
    @JsonField private String name;
    @JsonField(name = "short_description") private String shortDescription;
    /**
     * The template body is kept as raw text that nothing here parses or validates.
     */
    @JsonField private String template;
    @JsonField private String type;

    @Override // BaseJsonModel
    public TrickTemplate set(String fieldName, Object value) {
        return (TrickTemplate) super.set(fieldName, value);
    }

    @Override // BaseJsonModel
    public TrickTemplate clone() {
        return (TrickTemplate) super.clone();
    }

    public String getCompatibleProducts() {
        return compatibleProducts;
    }

    public TrickTemplate setCompatibleProducts(final String compatibleProducts) {
        this.compatibleProducts = compatibleProducts;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public TrickTemplate setDescription(final String description) {
        this.description = description;
        return this;
    }

    public String getId() {
        return id;
    }

    public TrickTemplate setId(final String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public TrickTemplate setName(final String name) {
        this.name = name;
        return this;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public TrickTemplate setShortDescription(final String shortDescription) {
        this.shortDescription = shortDescription;
        return this;
    }

    public String getTemplate() {
        return template;
    }

    public TrickTemplate setTemplate(final String template) {
        this.template = template;
        return this;
    }

    public String getType() {
        return type;
    }

    public TrickTemplate setType(final String type) {
        this.type = type;
        return this;
    }

}
