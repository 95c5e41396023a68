package debug.assertions;

/**
 * Checks of conditions the code relies on. A failed check throws AssertionError.
 */
public final class Assertions {
    private Assertions() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            fail();
        }
    }

    public static void fail() {
        throw new AssertionError();
    }
}
