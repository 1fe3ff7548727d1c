/*
 * Priority wrapping a server-value map, which PriorityUtilities creates for maps holding ".sv".
 * equals and hashCode follow the map's contents. Comparison treats every deferred priority as
 * equal and returns 1 against any other kind.
 */
package unnamed;

import java.util.Map;

public class DeferredValuePriority implements Priority {

    private final Map<Object, Object> value;



    public DeferredValuePriority(Map<Object, Object> value) {

        this.value = value;
    }



    public boolean isNull() {
        return false;
    }



    public Object getValue() {
        return value;
    }



    public String getHashRepresentation() {
        return "deferredValue:" + value;
    }


    @Override
    public int compareTo(Priority o) {

       return compareToPriority(o);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object other) {

        if (!(other instanceof DeferredValuePriority)) {
            return false;
        }

        if (other == this) {
            return true;
        }
        return this.value.equals(((DeferredValuePriority) other).value);
    }


    public int compareToPriority(Priority other) {
        if (other instanceof DeferredValuePriority) {
            // Two deferred priorities compare as 0 even when their maps differ, although equals
            // would call them different.
            return 0;
        } else {
            return 1;
        }

    }
}
