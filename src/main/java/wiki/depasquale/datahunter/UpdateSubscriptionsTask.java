/*
 * Carries the force flag and class filter of one gather request. Retrievr.processData posts it to
 * its background handler, where run calls updateSubscriptions with them.
 */
package wiki.depasquale.datahunter;

final class UpdateSubscriptionsTask implements Runnable {
    private final Retrievr retrievr;
    private final boolean force;
    private final Class[] classes;

    private UpdateSubscriptionsTask(Retrievr retrievr, boolean force, Class[] classes) {
        this.retrievr = retrievr;
        this.force = force;
        this.classes = classes;
    }

    public static Runnable create(Retrievr retrievr, boolean force, Class[] classes) {
        return new UpdateSubscriptionsTask(retrievr, force, classes);
    }

    @Override
    public void run() {
        retrievr.updateSubscriptions(force, classes);
    }
}
