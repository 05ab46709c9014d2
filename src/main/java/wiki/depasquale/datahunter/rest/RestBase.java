package wiki.depasquale.datahunter.rest;

import rx.Observable;

/**
 * Base type for all REST-related objects.
 */
public interface RestBase {
    /**
     * Every emitted item is predigested, so its class must carry Hunter.
     */
    Observable<?> get();
}
