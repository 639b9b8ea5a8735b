package lib.base.event;

import java.util.HashMap;

/**
 * Replacement for the outside event library: only the parameter map that App fills.
 */
public class Event {

    public static class Params extends HashMap<String, String> {
    }
}
