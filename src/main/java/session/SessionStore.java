package session;

import java.util.ArrayList;
import java.util.List;

// The items a session keeps.
public final class SessionStore {
    public final List<SessionItem> items = new ArrayList<>();

    /**
     * Matches by equals, which for items is identity; an absent item leaves the list unchanged.
     */
    public void removeItem(SessionItem item) {
        items.remove(item);
    }
}
