package strings.encoded;

/**
 * Stand-in for the code's hidden-string table, which is absent. It holds no text and decodes
 * nothing: every index answers the placeholder "s" + index. The StringLookup classes of the other
 * packages extend this one.
 */
public class StringLookup {
    public static String get(int index) {
        return "s" + index;
    }

    public static String lookup(int index) {
        return get(index);
    }

    public static String getString(int index) {
        return get(index);
    }
}
