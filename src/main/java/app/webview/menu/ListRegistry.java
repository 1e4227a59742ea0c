package app.webview.menu;

import androidx.fragment.app.RegistryItem;
import events.Response;

import java.util.HashMap;
import java.util.LinkedList;

// Lists of items by key.
public final class ListRegistry {
    public final HashMap<String, LinkedList<RegistryItem>> map;

    public ListRegistry(int capacity) {
        this.map = new HashMap<>(capacity);
    }

    public static void append(LinkedList<RegistryItem> list, RegistryItem item) {
        list.add(item);
    }

    public Response fetch() {
        // Posts a new map over the same lists, so keys added later don't show but appends do.
        return new Response(new HashMap<>(map));
    }
}
