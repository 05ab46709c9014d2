package wiki.depasquale.datahunter;

import rx.Subscriber;

/**
 * Skips null items, and prints errors instead of passing them on.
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
    }

    @Override
    public void onNext(Object o) {
        if(o != null) {
            retrievr.predigest(o);
        }
    }
}
