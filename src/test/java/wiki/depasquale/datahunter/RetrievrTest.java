/*
 * Drives a created Retrievr both directly and through broadcasts, with a processor that records
 * each digested value and class and a finish listener that records each run's outcome. setUp
 * resets the static registries, flags and wakelock, since they outlive a single test. The cases
 * cover delivery to a running service, binding, source selection by Include, the two wifi rules,
 * force and class filters, listener notification, and runs that still finish when results are
 * unusable or a source fails.
 */
package wiki.depasquale.datahunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import rx.Observable;
import rx.Subscription;

import wiki.depasquale.datahunter.rest.Heavy;
import wiki.depasquale.datahunter.rest.Hunter;
import wiki.depasquale.datahunter.rest.Include;
import wiki.depasquale.datahunter.rest.RestBase;

/**
 * Runs of the retrieval service with sources, processor and listeners as an app sets them.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrievrTest {
    /**
     * Item names its own class in Hunter, so each digest records Item.class.
     */
    @Hunter(Item.class)
    static class Item {
        final String name;

        Item(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Include
    static class Light implements RestBase {
        public Observable<?> get() {
            return Observable.just(new Item("light"));
        }
    }

    @Include
    @Heavy
    static class Big implements RestBase {
        public Observable<?> get() {
            return Observable.just(new Item("big"));
        }
    }

    /**
     * Without Include, addRestBases drops this source, so "plain" never appears in results.
     */
    static class Plain implements RestBase {
        public Observable<?> get() {
            return Observable.just(new Item("plain"));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final List<Class<?>> digested = new ArrayList<>();
    private final List<Boolean> finished = new ArrayList<>();
    private Retrievr service;

    @Before
    public void setUp() {
        // Constants are static and shared by every test in the process, so sources or flags left
        // by an earlier test would change which sources run.
        DataHunter.Constants.restBases.clear();
        DataHunter.Constants.heavyClasses.clear();
        DataHunter.Constants.updateOnlyOnWifi = false;
        DataHunter.Constants.updateOnlyOnWifiSelectively = false;
        DataHunter.Constants.processor = (Context context, Object object, Class<?> clazz) -> {
            results.add(String.valueOf(object));
            digested.add(clazz);
        };
        Internal.wakelock = null;
        // create() runs onCreate, so a live instance exists; the broadcast test relies on this,
        // expecting no new service start.
        service = Robolectric.buildService(Retrievr.class).create().get();
        service.subscribeOnFinished(finished::add);
    }

    /**
     * updateSubscriptions finishes its run before returning, so results can be copied at once;
     * clearing first means each call returns only its own run.
     */
    private List<String> gather(boolean force, Class... filters) {
        results.clear();
        service.updateSubscriptions(force, filters);
        return new ArrayList<>(results);
    }

    private void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to connected wifi or mobile, the state the wifi rules read.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void gatherToRunningServiceDigestsEachSourceThenFinishes() throws Exception {
        DataHunter.addRestBases(new Light(), new Big());
        Receivr.sendBroadcast(app, "wiki.depasquale.datahunter.GATHER_DATA");
        shadowOf(Looper.getMainLooper()).idle();
        for(Looper looper : ShadowLooper.getAllLoopers()) {
            // Work queued on the HunterDelayManager thread must be drained before results can be
            // checked.
            if(looper.getThread().getName().equals("HunterDelayManager")) {
                shadowOf(looper).idle();
            }
        }

        // Results come in the order the sources were registered.
        assertEquals(Arrays.asList("light", "big"), results);
        assertEquals(Arrays.asList(Item.class, Item.class), digested);
        // Only the last finish value is checked, since earlier runs may also have reported.
        assertTrue(finished.get(finished.size() - 1));
        assertFalse(Internal.wakelock.isHeld());
        assertNull(shadowOf(app).getNextStartedService());

        // Once destroyed, its thread ends and the next gather starts the service again.
        Field process = Retrievr.class.getDeclaredField("process");
        process.setAccessible(true);
        // The worker thread is reached through the private Handler field process, so the test can
        // wait for it to end after onDestroy.
        Thread thread = ((Handler) process.get(service)).getLooper().getThread();
        service.onDestroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
        Receivr.sendBroadcast(app, "wiki.depasquale.datahunter.GATHER_DATA");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bindingGivesTheService() {
        assertSame(service, ((Retrievr.LocalBinder) service.onBind(new Intent())).getService());
    }

    @Test
    public void sourcesAreChosenByIncludeWifiRulesForceAndFilter() {
        DataHunter.addRestBases(new Light(), new Big(), new Plain());
        setWifi(false);
        DataHunter.Constants.updateOnlyOnWifi = true;
        // Off wifi with updateOnlyOnWifi, an unforced run gathers nothing, while force runs every
        // included source anyway.
        assertEquals(Arrays.asList(), gather(false, (Class[]) null));
        assertEquals(Arrays.asList("light", "big"), gather(true, (Class[]) null));

        DataHunter.Constants.updateOnlyOnWifi = false;
        DataHunter.Constants.updateOnlyOnWifiSelectively = true;
        // The selective rule off wifi drops only the Heavy source; on wifi both run.
        assertEquals(Arrays.asList("light"), gather(false, (Class[]) null));
        setWifi(true);
        assertEquals(Arrays.asList("light", "big"), gather(false, (Class[]) null));

        // With wifi on and filters Big and RestBase, the expected results are light, big, big: the
        // filter does not narrow the run to Big alone, and big is gathered twice.
        assertEquals(Arrays.asList("light", "big", "big"), gather(false, Big.class, RestBase.class));
        assertTrue(finished.get(finished.size() - 1));
    }

    @Test
    public void listenerHearsDigestedClassesAndFailedResultsStillEndTheRun() {
        List<Class<?>> heard = new ArrayList<>();
        Subscription subscription = DataHunter.addOnDataChangedListener(heard::add);
        // This lambda is added straight to restBases, bypassing the Include check, so it still
        // runs; its Item[] result is heard as Item.class, the element type.
        DataHunter.Constants.restBases.add(() -> Observable.just(new Item[] {new Item("array")}));
        gather(false, (Class[]) null);
        assertEquals(Arrays.asList(Item.class), heard);
        assertTrue(finished.get(finished.size() - 1));

        // A result without @Hunter, or a failing source, still ends the run and frees the wakelock.
        Internal.setWakelock(app);
        Internal.acquireWakelock(app);
        DataHunter.Constants.restBases.clear();
        DataHunter.Constants.restBases.add(() -> Observable.just(new Plain()));
        // Plain has no Hunter, the nested array does not resolve to Item, and the next source
        // errors; none reach the listener, yet the run still reports finished.
        DataHunter.Constants.restBases.add(() -> Observable.just(new Item[][] {{new Item("nested")}}));
        DataHunter.Constants.restBases.add(() -> Observable.error(new IllegalStateException("offline")));
        gather(false, (Class[]) null);
        assertEquals(Arrays.asList(Item.class), heard);
        assertTrue(finished.get(finished.size() - 1));
        assertFalse(Internal.wakelock.isHeld());
        // Unsubscribing keeps this listener off the shared static subject in later tests.
        subscription.unsubscribe();
    }
}
