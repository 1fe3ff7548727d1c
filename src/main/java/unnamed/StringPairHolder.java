package unnamed;

/**
 * A label and its value, both text, filled in through the setters (one row of a chat message's
 * details).
 */
public class StringPairHolder extends PairHolder<String> {

    public StringPairHolder() {
        super(null, null);
    }
}
