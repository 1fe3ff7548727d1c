/*
 * Carries the result of an operation: an int code, a message, and an optional output object of any
 * type. The two-argument constructor leaves the output object null. Every field has a setter, so
 * an instance can be changed after it is built.
 */
package mobile.alfred.com.alfredmobile.localapi.fibaro;

public class OperationResponse {

    private int code;
    private String message;
    /**
     * Typed as Object, so callers must cast it back to the type they stored.
     */
    private Object outputObject;

    public OperationResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public OperationResponse(int code, String message, Object outputObject) {
        this.code = code;
        this.message = message;
        this.outputObject = outputObject;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getOutputObject() {
        return outputObject;
    }

    public void setOutputObject(Object outputObject) {
        this.outputObject = outputObject;
    }

    @Override
    public String toString() {
        // Prints all three fields. An unset outputObject prints as "null".
        return "OperationResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", outputObject=" + outputObject +
                '}';
    }
}
