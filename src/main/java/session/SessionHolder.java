package session;

import java.util.HashMap;

// Holds session items by id; its owner (itself unless set) keeps the store.
public final class SessionHolder {
    /**
     * Defaults to itself, so a holder with no owner set keeps its own store.
     */
    public SessionHolder owner = this;
    public SessionStore store;
    public final HashMap<Integer, SessionItem> items = new HashMap<>();
}
