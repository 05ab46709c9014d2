package wiki.depasquale.datahunter.util;

import android.content.Context;

/**
 * Stores a digested result wherever the app wants it. Only abstract method, so a lambda can
 * implement it.
 */
public interface Processor {
    /**
     * Receives the result and the class from its Hunter annotation.
     */
    void digest(Context context, Object object, Class<?> clazz);
}
