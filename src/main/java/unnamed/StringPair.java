/*
 * PairHolder typed to String, passing key and value to its constructor unchanged.
 */
package unnamed;

final class StringPair extends PairHolder<String> {
	StringPair(final String key, final String value) {
		super(key, value);
	}
}
