/*
 * Binds one conversation item's JSON keys to typed fields that the google-http-client parser fills
 * and the generator writes back, leaving out fields that are null. Setters return this so values
 * can be chained, and the by-name set() and clone() keep the ConversationEntry type.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class ConversationEntry extends GenericJson {

    @Key
    private String answer;
    /**
     * conversationId and id can be set but have no typed getters, so their parsed values are read
     * by name with get("conversation_id") or get("id").
     */
    @Key("conversation_id")
    private String conversationId;
    @Key
    private String description;
    @Key
    private String id;
    @Key
    private String query;
    @JsonString
    @Key
    private Long timestamp;
    @Key
    private String title;
    @Key
    private String type;
    /**
     * agent has neither getter nor setter, so it is filled only by parsing and read through
     * get("agent").
     */
    @Key
    private String agent;

    public String getAnswer() {
        return answer;
    }

    public ConversationEntry setAnswer(String answer) {
        this.answer = answer;
        return this;
    }

    public ConversationEntry setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ConversationEntry setDescription(String description) {
        this.description = description;
        return this;
    }

    public ConversationEntry setId(String id) {
        this.id = id;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public ConversationEntry setQuery(String query) {
        this.query = query;
        return this;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public ConversationEntry setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ConversationEntry setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getType() {
        return type;
    }

    public ConversationEntry setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * set() delegates to setField() and clone() to copy(), so they cannot diverge.
     */
    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    /**
     * The name must be the JSON key, so "conversation_id" sets the field, while "conversationId"
     * lands in the unknown-keys map.
     */
    public ConversationEntry setField(final String name, final Object value) {
        return (ConversationEntry) super.set(name, value);
    }

    /**
     * Relies on super.clone() returning a ConversationEntry, otherwise ClassCastException.
     */
    public ConversationEntry copy() {
        return (ConversationEntry) super.clone();
    }
}
