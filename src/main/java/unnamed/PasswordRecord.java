/*
 * Maps a record of id, psw and salt to JSON keys with the same names. Only salt has a getter; id
 * and psw are written through chaining setters and, after parsing, are read by name with get().
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class PasswordRecord extends GenericJson {

    @Key
    private String id;
    @Key
    private String psw;
    @Key
    private String salt;

    public PasswordRecord setId(String id) {
        this.id = id;
        return this;
    }

    public PasswordRecord setPsw(String psw) {
        this.psw = psw;
        return this;
    }

    public String getSalt() {
        return salt;
    }

    public PasswordRecord setSalt(String salt) {
        this.salt = salt;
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

    public PasswordRecord setField(final String name, final Object value) {
        return (PasswordRecord) super.set(name, value);
    }

    /**
     * The result is a deep copy, so changing its fields leaves this record unchanged.
     */
    public PasswordRecord copy() {
        return (PasswordRecord) super.clone();
    }
}
