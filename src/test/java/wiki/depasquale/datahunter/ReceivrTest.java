/*
 * Checks Receivr's handling of broadcasts when no Retrievr instance exists. A gather action must
 * start Retrievr with its force flag and class list intact and hold the wakelock; any other action
 * must start nothing; and a class list that cannot be parsed or resolved must read back as null.
 */
package wiki.depasquale.datahunter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Gather broadcasts as the manifest delivers them, with no retrieval service running yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivrTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Retrievr keeps a static instance field; clearing it by reflection, along with the
        // wakelock, makes each test begin as if no service had run.
        Field instance = Retrievr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Internal.wakelock = null;
    }

    @Test
    public void gatherBroadcastStartsRetrievrWithClassesAndHoldsWakelock() {
        Receivr.sendBroadcast(app, "wiki.depasquale.datahunter.GATHER_DATA_FORCE", "[\"java.lang.String\"]");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Retrievr.class.getName(), started.getComponent().getClassName());
        assertTrue(Receivr.isForce(started));
        // The JSON array of class names is read back as Class objects.
        assertArrayEquals(new Class[] {String.class}, Receivr.getExtras(started));
        assertTrue(Internal.wakelock.isHeld());
    }

    @Test
    public void otherActionStartsNothing() {
        new Receivr().onReceive(app, new Intent("wiki.depasquale.datahunter.OTHER"));
        assertNull(shadowOf(app).getNextStartedService());
        // Still null shows the wakelock is created only for a gather action.
        assertNull(Internal.wakelock);
    }

    @Test
    public void badOrUnknownClassListMeansNoFilter() {
        assertNull(Receivr.getExtras(new Intent().putExtra(Receivr.CLASSES, "not json[")));
        // One unknown name makes the whole list null, not a shorter list.
        assertNull(Receivr.getExtras(new Intent().putExtra(Receivr.CLASSES, "[\"no.such.Type\"]")));
    }
}
