package lib.common.util;

/**
 * Replacement for the outside debug configuration: it only keeps the flag that App sets.
 */
public class DebugConfig {
    private static boolean debuggable;

    public static class Builder {
        public Builder setDebuggable(boolean value) {
            debuggable = value;
            return this;
        }
    }
}
