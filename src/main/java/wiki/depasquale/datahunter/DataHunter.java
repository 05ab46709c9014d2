/*
 * Collects an app's data sources and change listeners into static registries in Constants, which
 * Retrievr reads on each run. addRestBases filters sources by the annotations on their classes,
 * and addOnDataChangedListener subscribes to the shared subject on which digested classes are
 * published.
 */
package wiki.depasquale.datahunter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subjects.PublishSubject;

import wiki.depasquale.datahunter.rest.Heavy;
import wiki.depasquale.datahunter.rest.Include;
import wiki.depasquale.datahunter.rest.RestBase;
import wiki.depasquale.datahunter.util.OnDataChangedListener;
import wiki.depasquale.datahunter.util.Processor;

/**
 * Entry point for the app: registers sources and data listeners. Settings live in Constants.
 */
public final class DataHunter {
    private DataHunter() {
    }

    /**
     * Only sources whose class carries Include are kept. Those carrying Heavy are also put in the
     * heavy list.
     */
    public static void addRestBases(RestBase... restBases) {
        for(RestBase restBase : restBases) {
            // Duplicates are kept: passing one source twice adds it, and its class, twice.
            if(restBase.getClass().isAnnotationPresent(Include.class)) {
                Constants.restBases.add(restBase);
                if(restBase.getClass().isAnnotationPresent(Heavy.class)) {
                    Constants.heavyClasses.add(restBase.getClass());
                }
            }
        }
    }

    /**
     * The listener hears each class after its data has been digested.
     */
    public static Subscription addOnDataChangedListener(OnDataChangedListener listener) {
        // PublishSubject replays nothing, so a listener hears only classes published after it
        // subscribes; the returned Subscription is how to stop it.
        return Constants.subject.subscribe(listener::onDataChanged);
    }

    /**
     * Settings and registries that Retrievr reads on each run.
     */
    public static final class Constants {
        public static boolean updateOnlyOnWifi = false;
        public static boolean updateOnlyOnWifiSelectively = false;
        public static Processor processor;
        /**
         * Holds classes rather than instances, so heavy status is checked by a source's type.
         */
        public static final List<Class<?>> heavyClasses = new ArrayList<>();
        public static final List<RestBase> restBases = new ArrayList<>();
        public static final PublishSubject<Class<?>> subject = PublishSubject.create();

        private Constants() {
        }
    }
}
