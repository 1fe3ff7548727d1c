/*
 * Text priority, which PriorityUtilities creates from String values; equals and hashCode follow
 * the text.
 */
package unnamed;

public class StringPriority  implements Priority {

    private final String value;


    public StringPriority(String value) {
        this.value = value;
    }



    public boolean isNull() {
        return false;
    }



    public Object getValue() {
        return value;
    }



    public String getHashRepresentation() {
        return "string:" + value;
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

        if (!(other instanceof StringPriority)) {
            return false;
        }

        if (other == this) {
            return true;
        }
        return this.value.equals(((StringPriority) other).value);
    }


    public int compareToPriority(Priority other) {
        if (other instanceof StringPriority) {
            // Two string priorities compare lexicographically through String.compareTo, so "a"
            // comes before "b". Against any other kind this returns 1, which places strings after
            // them.
            return this.value.compareTo(((StringPriority) other).value);
        } else {
            return 1;
        }

    }
}
