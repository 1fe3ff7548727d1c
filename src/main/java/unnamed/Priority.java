/*
 * Comparable priority attached to every node; isNull marks the absent priority.
 */
package unnamed;

public interface Priority extends Comparable<Priority> {

    public boolean isNull();


    public Object getValue();


    public String getHashRepresentation();
}
