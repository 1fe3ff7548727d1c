package unnamed;

import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;

/**
 * Writes a value as the JSON text the Container keeps in its preferences. Fields are written
 * under their @Key names (the names MyParser reads back); lists become JSON arrays and null fields
 * are left out.
 */
public class JsonSerializer<T> {

    /**
     * Returns null when the value cannot be written.
     */
    public String serialize(T value) {
        try {
            return GsonFactory.getDefaultInstance().toString(value);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
