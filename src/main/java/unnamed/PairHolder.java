package unnamed;

/**
 * Two values of one type, read and written as first and second.
 */
public class PairHolder<T> {

    private T first;
    private T second;

    public PairHolder(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public void setFirst(T first) {
        this.first = first;
    }

    public T getSecond() {
        return second;
    }

    public void setSecond(T second) {
        this.second = second;
    }
}
