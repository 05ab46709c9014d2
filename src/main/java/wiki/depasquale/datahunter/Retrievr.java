package wiki.depasquale.datahunter;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;

import java.lang.annotation.Annotation;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import wiki.depasquale.datahunter.exception.UnimplementedException;
import wiki.depasquale.datahunter.rest.Hunter;
import wiki.depasquale.datahunter.rest.RestBase;

/**
 * Service that executes when a GATHER_DATA intent is fired. It updates internal subscriptions
 * and processes content marked for digestion.
 */
public class Retrievr extends IntentService {
    /**
     * Points at the running instance. It is set in onCreate and cleared in onDestroy.
     */
    private static Retrievr instance;
    
    private final IBinder mBinder = new LocalBinder();
    private Handler process;

    /**
     * subscribed counts the sources started in the current run and written counts the results
     * digested or failed. Both are reset at the start of each run.
     */
    private int subscribed = 0, written = 0;

    /**
     * equals emits whether the two counters match. finish relays each of those values to outside
     * listeners.
     */
    private BehaviorSubject<Boolean> equals = BehaviorSubject.create();
    private BehaviorSubject<Boolean> finish = BehaviorSubject.create();

    public Retrievr(String name) {
        super(name);
    }

    public Retrievr() {
        super(null);
    }

    protected static Retrievr getInstance() {
        return instance;
    }

    /**
     * Forcing skips all network checks. In selective mode only heavy classes need wifi. Otherwise
     * updateOnlyOnWifi applies to every class.
     */
    private boolean canUpdate(boolean force, RestBase restBase) {
        if(force) {
            return true;
        }

        if(DataHunter.Constants.updateOnlyOnWifiSelectively) {
            return !isInHeavyList(restBase) || isWifi();
        } else {
            return (!DataHunter.Constants.updateOnlyOnWifi || isWifi());
        }
    }

    private boolean isInHeavyList(RestBase restBase) {
        for(Class<?> heavyClass : DataHunter.Constants.heavyClasses) {
            if(heavyClass.isInstance(restBase)) {
                return true;
            }
        }

        return false;
    }

    private boolean isWifi() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // If there is no active network, this counts as not wifi.
        return (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    private void notify(Class<?> clazz) {
        DataHunter.Constants.subject.onNext(clazz);
    }

    @Override
    public final void onCreate() {
        instance = this;

        // Updates run on this background thread, so onHandleIntent returns as soon as the task is
        // posted.
        HandlerThread delayThread = new HandlerThread("HunterDelayManager", Process.THREAD_PRIORITY_BACKGROUND);
        delayThread.start();
        process = new Handler(delayThread.getLooper());

        // Each equals emission goes to finish. A true value also releases the wakelock.
        equals.subscribe((Boolean b) -> {
            finish.onNext(b);
            if(b) {
                Internal.releaseWakelock();
            }
        });
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        // Updates already posted still run before the thread quits. The next gather starts a new
        // instance.
        instance = null;
        process.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY can bring the service back with a null intent. onHandleIntent skips a null
        // intent.
        return START_STICKY;
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if(intent != null) {
            this.processData(Receivr.isForce(intent), Receivr.getExtras(intent));
            // The run holds Internal's wakelock, so the one from startWakefulService can go.
            Receivr.completeWakefulIntent(intent);
        }
    }

    final <T> void predigest(T object) {
        Class<?> clazz = null;
        try {
            String objectName = object.getClass().getName();
            // An array name is cut down to its element class so that the element's annotations are
            // read. For example, "[Lcom.example.Item;" becomes "com.example.Item".
            objectName = objectName.startsWith("[L") ? objectName.substring(2, objectName.length() - 1) : objectName;
            Class<?> objectClass = object.getClass().getClassLoader().loadClass(objectName);
            for(Annotation annotation : objectClass.getAnnotations()) {
                if(annotation instanceof Hunter) {
                    clazz = ((Hunter) annotation).value();
                }
            }

            // Only ClassNotFoundException is caught here. This exception goes to the subscriber's
            // onError, which counts the result as failed.
            if(clazz == null) {
                throw new UnimplementedException("Target class not annotated with Hunter annotation.");
            }

            DataHunter.Constants.processor.digest(this, object, clazz);
            notify(clazz);
            // The count goes up only after the digest, so equals turns true only once the last
            // result is stored.
            countWritten();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            countWritten();
        }
    }

    /**
     * Counts a result as written, digested or failed, so that a run with failures still ends and
     * the wakelock is released.
     */
    final void countWritten() {
        written++;
        equals.onNext(subscribed == written);
    }

    protected final void processData(boolean force, Class[] classes) {
        process.post(UpdateSubscriptionsTask.create(this, force, classes));
    }

    private <T> void subscribe(Observable<T> rx) {
        rx.subscribe(new PredigestSubscriber(this));
    }

    public final void subscribeOnFinished(Action1<Boolean> action) {
        finish.subscribe(action);
    }

    /**
     * With no filter, only bases that pass canUpdate are used. With a filter, canUpdate is not
     * checked, and a base matching several filters is subscribed once for each match.
     */
    void updateSubscriptions(boolean force, Class[] classFilters) {
        subscribed = 0;
        written = 0;

        for (RestBase retrievable : DataHunter.Constants.restBases) {
            if (canUpdate(force, retrievable) && classFilters == null) {
                subscribed++;
                // This is emitted before subscribing, so the state turns false before a
                // synchronous source can deliver its result.
                equals.onNext(subscribed == written);

                this.subscribe(retrievable.get());
            } else if (classFilters != null) {
                for (Class c : classFilters) {
                    if (c.isInstance(retrievable)) {
                        subscribed++;
                        equals.onNext(subscribed == written);
                        this.subscribe(retrievable.get());
                    }
                }
            }
        }

        // If nothing was subscribed, 0 == 0 emits true and the wakelock is released.
        equals.onNext(subscribed == written);
    }

    /**
     * Binder that hands this service to local clients.
     */
    public final class LocalBinder extends Binder {
        public Retrievr getService() {
            return Retrievr.this;
        }
    }
}
