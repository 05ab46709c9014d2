package wiki.depasquale.datahunter.util;

/**
 * Listener for when data of type T is ready
 */
public interface DataReadyListener<T> {
    /**
     * Only abstract method, so a lambda can implement this listener; receives the T value itself.
     */
    public void dataReady(T dataReady);
}
