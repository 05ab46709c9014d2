package wiki.depasquale.datahunter.util;

/**
 * Listener for when a class has a change in its data
 */
public interface OnDataChangedListener {
    /**
     * Given only the changed class, not its data; listeners must fetch current values themselves.
     */
    void onDataChanged(Class<?> dataObjectClass);
}
