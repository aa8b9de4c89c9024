package runtime.support;

/** Stand-in for the hidden-string table's start-up: there is nothing to prepare. */
public class Bootstrap {
    public static void start() {
    }
}
