/*
 * Wraps a Retrievr as an RxJava Action1, so each item handed to call goes straight into the
 * service's predigest method.
 */
package wiki.depasquale.datahunter;

import rx.functions.Action1;

final class PredigestAction implements Action1 {
    private final Retrievr retrievr;

    private PredigestAction(Retrievr retrievr) {
        this.retrievr = retrievr;
    }

    public static Action1 create(Retrievr retrievr) {
        return new PredigestAction(retrievr);
    }

    @Override
    public void call(Object o) {
        retrievr.predigest(o);
    }
}
