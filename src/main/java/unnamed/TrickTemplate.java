/*
 * Models a trick template as a flat set of string fields, mapped to JSON through the @Key
 * annotations. Each of the seven fields has a getter and a chaining setter.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TrickTemplate extends GenericJson {
    /**
     * compatible_products is declared as a single String, not a List, so it carries one JSON
     * string value.
     */
    @Key("compatible_products") private String compatibleProducts;
    @Key private String description;
    @Key private String id;
    @Key private String name;
    /**
     * short_description and description are independent keys; neither is derived from the other
     * here.
     */
    @Key("short_description") private String shortDescription;
    /**
     * template is an opaque string; nothing here parses its contents.
     */
    @Key private String template;
    @Key private String type;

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
