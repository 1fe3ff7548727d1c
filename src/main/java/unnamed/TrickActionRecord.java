package unnamed;

import com.google.api.client.util.GenericData;

/**
 * Fluent record. Setters store values as given and return this. trickActionId, trickId and homeId
 * are plain strings; nothing here checks that they refer to anything.
 */
public final class TrickActionRecord extends bkp {

    @bma
    private String id;
    @bma
    private String type;
    /**
     * The JSON is kept as raw text. Nothing here parses or validates it, so malformed text is
     * stored and returned unchanged.
     */
    @bma(a = "json_params")
    private String jsonParams;
    @bma(a = "trick_action_id")
    private String trickActionId;
    @bma(a = "trick_id")
    private String trickId;
    @bma(a = "home_id")
    private String homeId;

    public String getHomeId() {
        return homeId;
    }

    public TrickActionRecord setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return id;
    }

    public TrickActionRecord setId(String id) {
        this.id = id;
        return this;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public TrickActionRecord setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
        return this;
    }

    public TrickActionRecord setTrickActionId(String trickActionId) {
        this.trickActionId = trickActionId;
        return this;
    }

    public TrickActionRecord setTrickId(String trickId) {
        this.trickId = trickId;
        return this;
    }

    public TrickActionRecord setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public bkp b() {
        return copy();
    }

    @Override
    public bkp b(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericData c() {
        return copy();
    }

    @Override
    public GenericData c(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public Object clone() {
        return copy();
    }

    public TrickActionRecord setField(final String name, final Object value) {
        return (TrickActionRecord) super.b(name, value);
    }

    /**
     * Casts super.b(). The copy must be a TrickActionRecord, or this throws ClassCastException.
     */
    public TrickActionRecord copy() {
        return (TrickActionRecord) super.b();
    }
}
