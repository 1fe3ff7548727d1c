package mobile.alfred.com.alfredmobile.util.formatter;

import java.lang.reflect.Type;

import unnamed.DeserializeContext;
import unnamed.ElementDeserializer;
import unnamed.TreeElement;
import unnamed.TreePrimitive;
import unnamed.SerializeContext;
import unnamed.ElementSerializer;

/**
 * Converts strings to and from tree primitives. A null string is written as an empty one.
 */
public class StringConverter implements ElementDeserializer<String>, ElementSerializer<String> {

    @Override
    public TreeElement serialize(final String src, final Type typeOfSrc, final SerializeContext context) {
        // Null becomes "", so a null value read back after a round trip comes out as "" rather
        // than null.
        if(src == null) {
            return new TreePrimitive("");
        } else {
            return new TreePrimitive(src.toString());
        }
    }

    @Override
    public String deserialize(final TreeElement json, final Type typeOfT, final DeserializeContext context) {
        // Expects a primitive element. A nested object or array is not handled here.
        return json.asPrimitive().asString();
    }
}
