package unnamed;

public final class Preconditions {

    /**
     * Ensures the truth of an expression.
     *
     * @param expression a boolean expression
     * @throws IllegalStateException if {@code expression} is false
     */
    public static void checkState(boolean expression) {
        // Thrown with no message, so the stack trace is the only clue.
        if (!expression) throw new IllegalStateException();
    }
}
