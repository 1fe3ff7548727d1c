/*
 * Wraps the outcome of an operation as JSON: a numeric code, a message and an untyped output
 * payload, each keyed by its Java field name.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class OperationResult extends GenericJson {

    /**
     * Integer rather than int, so an absent code reads as null, not 0.
     */
    @Key
    private Integer code;
    @Key
    private String message;
    /**
     * Declared as Object, so it holds whatever structure the parser builds from the JSON, such as
     * a map for an object or a list for an array. Callers must check the type of getOutputObject()
     * before casting it.
     */
    @Key
    private Object outputObject;

    public Integer getCode() {
        return code;
    }

    public OperationResult setCode(Integer code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public OperationResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public Object getOutputObject() {
        return outputObject;
    }

    public OperationResult setOutputObject(Object outputObject) {
        this.outputObject = outputObject;
        return this;
    }

    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    public OperationResult setField(final String name, final Object value) {
        return (OperationResult) super.set(name, value);
    }

    public OperationResult copy() {
        return (OperationResult) super.clone();
    }
}
