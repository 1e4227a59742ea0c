package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.RegistryItem;
import app.shell.ui.BrowserActivity;
import app.webview.menu.ListRegistry;
import compat.ActivityCallbacks;
import compat.ReflectCache;
import config.AppConfig;
import events.Response;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import session.SessionHolder;
import session.SessionItem;
import session.SessionStore;
import widget.WindowHandle;

// Issue 8: DeferredAction's kinds that only a caller runs.
@RunWith(RobolectricTestRunner.class)
public class DeferredActionTest {
    Object got;
    /**
     * Kept so restore() can put back what the tests overwrite.
     */
    Method m2 = ReflectCache.twoArgMethod, m3 = ReflectCache.threeArgMethod;
    Application app = RuntimeEnvironment.getApplication();

    public void stop(Object t, Boolean b) { got = t; }
    /**
     * The expected "tfalse" shows kind 3 passes Boolean false and a string that adds nothing.
     */
    public void stop(Object t, Boolean b, String s) { got = s + t + b; }
    @Subscribe public void on(Response r) { got = r; }

    @Before
    public void reset() { AppConfig.prefs = null; }

    @After
    public void restore() { ReflectCache.twoArgMethod = m2; ReflectCache.threeArgMethod = m3; }

    Activity activity() { return Robolectric.buildActivity(Activity.class).setup().get(); }

    @Test
    public void kind0ShowsThePopupOnlyOnceTheViewIsAttached() {
        Activity a = activity();
        FrameLayout root = new FrameLayout(a);
        TextView anchor = new TextView(a);
        root.addView(anchor);
        ViewState s = new ViewState();
        s.handle = new WindowHandle();
        s.handle.listener = h -> got = h;
        s.view = new TextView(a);
        // Set beforehand so the test can see kind 0 clear it.
        s.pending = () -> {};
        OverlayPopup p = new OverlayPopup(anchor, new TextView(a));
        // While the view is detached the listener still hears the handle, but no popup shows.
        new DeferredAction(s, 0, p).run();
        assertSame(s.handle, got);
        assertFalse(p.isReady());
        assertNull(s.shownPopup);
        assertNull(s.pending);
        // Attaches the root and lets the layout pass run.
        a.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Only an attached view lets the popup show.
        s.view = root;
        s.pending = () -> {};
        new DeferredAction(s, 0, p).run();
        assertTrue(p.isReady());
        assertSame(p, s.shownPopup);
        assertNull(s.pending);
    }

    @Test
    public void kinds1And2SetTheStateThenUnregister() {
        ActivityCallbacks cb = new ActivityCallbacks();
        app.registerActivityLifecycleCallbacks(cb);
        // Kind 1 only stores the state; the callbacks stay registered.
        new DeferredAction(this, 1, cb).run();
        assertSame(this, cb.state);
        // Robolectric's application keeps its lifecycle callbacks in this private field.
        List<?> l = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(l.contains(cb));
        new DeferredAction(cb, 2, app).run();
        assertFalse(l.contains(cb));
    }

    @Test
    public void kind3CallsTheCachedStopMethod() throws Exception {
        // With no three-arg method cached, the two-arg one is called.
        ReflectCache.threeArgMethod = null;
        ReflectCache.twoArgMethod = getClass().getMethod("stop", Object.class, Boolean.class);
        new DeferredAction("t", 3, this).run();
        assertEquals("t", got);
        // When both are cached, the three-arg method is used.
        ReflectCache.threeArgMethod = getClass().getMethod("stop", Object.class, Boolean.class, String.class);
        new DeferredAction("t", 3, this).run();
        assertEquals("tfalse", got);
        // A target without the method must not throw.
        new DeferredAction("t", 3, "not a receiver").run();
    }

    @Test
    public void kind4AppendsToTheListAndRefusesNull() {
        ListRegistry r = new ListRegistry(4);
        LinkedList<RegistryItem> l = new LinkedList<>();
        // Kind 4 appends to this list; a null item throws IllegalArgumentException.
        r.map.put("", l);
        RegistryItem item = new RegistryItem();
        new DeferredAction(r, 4, item).run();
        assertEquals(List.of(item), l);
        assertThrows(IllegalArgumentException.class, () -> new DeferredAction(r, 4, null).run());
    }

    @Test
    public void kind5RemovesTheItemFromItsOwnersStoreAndTheHolder() {
        SessionHolder h = new SessionHolder(), o = new SessionHolder();
        // The item sits in the owner's store, so kind 5 must reach it through owner.
        h.owner = o;
        o.store = new SessionStore();
        SessionItem i = new SessionItem(3);
        o.store.items.add(i);
        h.items.put(3, i);
        new DeferredAction(h, 5, i).run();
        assertTrue(o.store.items.isEmpty());
        assertTrue(h.items.isEmpty());
    }

    @Test
    public void kind6PostsTheResponseOnTheBus() {
        EventBus bus = new EventBus();
        bus.register(this);
        // The one-argument constructor gives kind 6.
        new DeferredAction(bus).run();
        assertTrue(got instanceof Response);
    }

    @Test
    public void kind7LoadsTheUrl() {
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        new DeferredAction(a, 7, "https://example.org/x").run();
        assertEquals("https://example.org/x", shadowOf(a.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void otherKindsToastTheirMessage() {
        // An unknown kind shows its first argument as a long toast.
        new DeferredAction("hi", 99, app).run();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
