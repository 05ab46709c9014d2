/*
 * Walks an app through a full gather cycle under Robolectric. It registers a light and a heavy
 * source, turns on the selective wifi rule, and sets a processor that collects each result and a
 * listener that prints each digested class. After broadcasting a gather request, it plays the
 * host: it takes the service start Receivr asked for, builds and binds Retrievr for its finish
 * signal, starts the command, and drains the worker loopers so the sources run and their results
 * reach the processor.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import rx.Observable;

import wiki.depasquale.datahunter.DataHunter;
import wiki.depasquale.datahunter.Receivr;
import wiki.depasquale.datahunter.Retrievr;
import wiki.depasquale.datahunter.rest.Heavy;
import wiki.depasquale.datahunter.rest.Hunter;
import wiki.depasquale.datahunter.rest.Include;
import wiki.depasquale.datahunter.rest.RestBase;

/**
 * Example app, run by the README under Robolectric: two sources, a processor that keeps results,
 * a listener, and one gather request. Documentation, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class GatherExample {
    /**
     * Hunter names the class passed to the processor and listener; here that is the type itself.
     */
    @Hunter(Weather.class)
    static class Weather {
        final String city;
        final int degrees;

        Weather(String city, int degrees) {
            this.city = city;
            this.degrees = degrees;
        }

        @Override
        public String toString() {
            return city + " " + degrees + "C";
        }
    }

    @Include
    static class WeatherSource implements RestBase {
        public Observable<?> get() {
            return Observable.just(new Weather("Prague", 4));
        }
    }

    @Include
    @Heavy
    static class ForecastSource implements RestBase {
        public Observable<?> get() {
            // An array result, which RetrievrTest shows is digested under its element's Hunter
            // class.
            return Observable.just(new Weather[] {new Weather("Prague", 6), new Weather("Brno", 7)});
        }
    }

    /**
     * The app's own sender: Receivr's broadcast helpers are for subclasses.
     */
    static class AppReceivr extends Receivr {
        static void gather(Context context) {
            // This is the plain gather action with no class list; ReceivrTest sends the force
            // variant with a class list as a third argument.
            sendBroadcast(context, "wiki.depasquale.datahunter.GATHER_DATA");
        }
    }

    private final List<Object> stored = new ArrayList<>();

    @Test
    public void gather() {
        Application app = RuntimeEnvironment.getApplication();
        DataHunter.addRestBases(new WeatherSource(), new ForecastSource());
        // Heavy sources wait for wifi; the others run on any network.
        DataHunter.Constants.updateOnlyOnWifiSelectively = true;
        DataHunter.Constants.processor = (Context context, Object object, Class<?> clazz) -> {
            stored.add(object);
            // Arrays from ForecastSource are printed element by element rather than as an array
            // reference.
            String shown = object instanceof Object[] ? Arrays.toString((Object[]) object) : object.toString();
            System.out.println("digested " + shown + " as " + clazz.getSimpleName());
        };
        DataHunter.addOnDataChangedListener(clazz -> System.out.println("listener heard " + clazz.getSimpleName()));

        AppReceivr.gather(app);
        // Idling the main looper delivers the broadcast to Receivr, which queues the service start
        // read below.
        shadowOf(Looper.getMainLooper()).idle();

        // The host's part: start the service that Receivr asked for, and bind to it.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<Retrievr> controller = Robolectric.buildService(Retrievr.class, started).create();
        // onBind returns a Retrievr.LocalBinder whose getService gives the service instance
        // itself, as RetrievrTest checks.
        Retrievr service = ((Retrievr.LocalBinder) controller.get().onBind(started)).getService();
        service.subscribeOnFinished(done -> System.out.println("finished " + done));
        // The finish listener is subscribed before startCommand so it is in place when the run
        // ends.
        controller.startCommand(0, 1);
        // Loopers are matched by thread name and idled in this order, so queued retrieval work
        // runs before the count is printed.
        for(String thread : new String[] {"IntentService[null]", "HunterDelayManager"}) {
            for(Looper looper : ShadowLooper.getAllLoopers()) {
                if(looper.getThread().getName().equals(thread)) {
                    shadowOf(looper).idle();
                }
            }
        }
        // The count depends on which sources ran: with the selective flag, the heavy source runs
        // only on wifi.
        System.out.println("stored " + stored.size() + " results");
    }
}
