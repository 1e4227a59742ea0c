package androidx.fragment.app;

// An item of a ListRegistry list.
public final class RegistryItem {
}
