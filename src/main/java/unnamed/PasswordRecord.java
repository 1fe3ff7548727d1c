package unnamed;

import com.google.api.client.util.GenericData;

/**
 * Setters store psw and salt exactly as given. Nothing here hashes, combines or checks them.
 */
public final class PasswordRecord extends bkp {

    @bma
    private String id;
    @bma
    private String psw;
    @bma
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

    public PasswordRecord setField(final String name, final Object value) {
        return (PasswordRecord) super.b(name, value);
    }

    public PasswordRecord copy() {
        return (PasswordRecord) super.b();
    }
}
