package wiki.depasquale.datahunter.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Links a result POJO to the class it is digested and reported under. Result classes
 * must carry it, otherwise digestion fails.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Hunter {
    /**
     * This class is handed to the processor and then emitted on subject after the digest.
     */
    Class<?> value();
}
