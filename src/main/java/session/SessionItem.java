package session;

// An item of a session, by id.
public final class SessionItem {
    /**
     * Key under which a holder's items map files this item.
     */
    public final int id;

    public SessionItem(int id) {
        this.id = id;
    }
}
