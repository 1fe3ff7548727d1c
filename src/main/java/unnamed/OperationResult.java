package unnamed;

import com.google.api.client.util.GenericData;

public final class OperationResult extends bkp {

    /**
     * Boxed Integer, null when unset. Compare with equals. For example, two Integer objects
     * holding 200 may fail ==, since only -128..127 are cached.
     */
    @bma
    private Integer code;
    @bma
    private String message;
    /**
     * Holds any type. Callers must cast the result of getOutputObject(), and a wrong guess throws
     * ClassCastException.
     */
    @bma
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

    public OperationResult setField(final String name, final Object value) {
        return (OperationResult) super.b(name, value);
    }

    public OperationResult copy() {
        return (OperationResult) super.b();
    }
}
