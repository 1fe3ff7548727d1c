/*
 * Gson adapter for String values that writes null as an empty JSON string and reads any JSON
 * primitive back as text.
 */
package mobile.alfred.com.alfredmobile.util.formatter;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class StringConverter implements JsonDeserializer<String>, JsonSerializer<String> {

    @Override
    public JsonElement serialize(final String src, final Type typeOfSrc, final JsonSerializationContext context) {
        if(src == null) {
            return new JsonPrimitive("");
        } else {
            return new JsonPrimitive(src.toString());
        }
    }

    @Override
    public String deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // Objects and arrays make getAsJsonPrimitive throw IllegalStateException; numbers and
        // booleans come back as text, so 42 gives "42".
        return json.getAsJsonPrimitive().getAsString();
    }
}
