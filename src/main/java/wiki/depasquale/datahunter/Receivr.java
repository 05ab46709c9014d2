/*
 * Receives gather broadcasts, takes the wakelock and passes the action and an optional class
 * filter on to the Retrievr service. The static helpers build such broadcasts. They also read the
 * force flag and the filter back out of an intent, which Retrievr uses when it handles the
 * request.
 */
package wiki.depasquale.datahunter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Base WakefulBroadcastReceiver that listens for DataHunter gather requests and hands them
 * to the retrieval service, optionally restricted to a JSON list of class names.
 */
public class Receivr extends WakefulBroadcastReceiver {
    /**
     * Extra key under which a JSON array of fully qualified class names travels from the broadcast
     * to the service.
     */
    protected static String CLASSES = "dBeElvxASC";

    private static Class[] getClasses(String str) {
        try {
            List<String> jsonClasses = new Gson().fromJson(str, new TypeToken<List<String>>(){}.getType());
            Class[] returnedClasses = new Class[jsonClasses.size()];
            for(int i = 0; i < returnedClasses.length; i++) {
                returnedClasses[i] = Class.forName(jsonClasses.get(i));
            }
            return returnedClasses;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    protected static Class[] getExtras(Intent intent) {
        if(intent == null) {
            return null;
        }

        if(intent.hasExtra(CLASSES)) {
            return getClasses(intent.getStringExtra(CLASSES));
        } else {
            return null;
        }
    }

    protected static Intent getIntent(String action) {
        return new Intent(action);
    }

    protected static boolean isForce(Intent intent) {
        // contains matches the force action, while the plain GATHER_DATA action lacks the suffix
        // and so is not forced.
        return intent != null && intent.getAction() != null && intent.getAction().contains("wiki.depasquale.datahunter.GATHER_DATA_FORCE");
    }

    protected static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, null);
    }

    protected static void sendBroadcast(Context context, String action, String classNames) {
        Intent intent = getIntent(action);
        if(classNames != null) {
            intent.putExtra(CLASSES, classNames);
        }
        context.sendBroadcast(intent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("wiki.depasquale.datahunter.GATHER_DATA") || intent.getAction().equals("wiki.depasquale.datahunter.GATHER_DATA_FORCE")) {
            // The wakelock is held before any work is queued. Retrievr releases it once every
            // started source has counted as written.
            Internal.setWakelock(context);
            Internal.acquireWakelock(context);
            Intent retrieverIntent = new Intent(context, Retrievr.class);
            retrieverIntent.setAction(intent.getAction());

            if(intent.hasExtra(CLASSES)) {
                retrieverIntent.putExtra(CLASSES, intent.getStringExtra(CLASSES));
            }

            // With no live instance the service is started wakefully. Otherwise the intent goes
            // straight to the running instance, whose processData only posts the work to its
            // background thread.
            if(Retrievr.getInstance() == null) {
                startWakefulService(context, retrieverIntent);
            } else {
                Retrievr.getInstance().onHandleIntent(retrieverIntent);
            }
        }
    }
}
