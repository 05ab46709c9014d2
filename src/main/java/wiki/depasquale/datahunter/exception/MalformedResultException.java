/*
 * Unchecked exception that only carries a message and adds no fields.
 */
package wiki.depasquale.datahunter.exception;

public class MalformedResultException extends RuntimeException {
    public MalformedResultException(String message) {
        super(message);
    }
}
