package wiki.depasquale.datahunter;

import rx.Subscriber;

/**
 * Skips null items, and prints errors instead of passing them on. A failed source still counts
 * towards the end of the run.
 */
class PredigestSubscriber extends Subscriber {
    final Retrievr retrievr;

    PredigestSubscriber(Retrievr retrievr) {
        this.retrievr = retrievr;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        retrievr.countWritten();
    }

    @Override
    public void onNext(Object o) {
        if(o != null) {
            retrievr.predigest(o);
        }
    }
}
