/*
 * Numeric priority stored as a primitive double; PriorityUtilities also builds it from Integer and
 * Long values by widening them.
 */
package unnamed;

import com.firebase.client.utilities.Utilities;

public class DoublePriority implements Priority {

    private final double value;


    public DoublePriority(Double value) {

        this.value = value;
    }



    public boolean isNull() {
        return false;
    }



    public Object getValue() {
        return value;
    }



    public String getHashRepresentation() {
        return "number:" + Utilities.doubleToHashString(value);
    }


    @Override
    public int compareTo(Priority o) {
        return compareToPriority(o);
    }

    @Override
    public int hashCode() {
        // Hashes the boxed Double, so the hash follows Double.hashCode for the same value.
        return ((Double)value).hashCode();
    }

    @Override
    public boolean equals(Object other) {

        if (!(other instanceof DoublePriority)) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if(this.value != ((DoublePriority) other).value){
            return false;
        }else{
            return true;
        }

    }


    public int compareToPriority(Priority other) {
        // Numbers sort after the null priority and before string priorities.
        if (other.isNull()) {
            return 1;
        } else if (other instanceof StringPriority) {
            return -1;
        } else {
            // Two numeric priorities compare through Double.compareTo; for example, 1.5 against
            // 2.0 gives a negative result.
            return ((Double)this.value).compareTo(((DoublePriority) other).value);
        }

    }


}
