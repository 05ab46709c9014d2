/*
 * Unchecked exception that Retrievr.predigest throws when a result class lacks the Hunter
 * annotation.
 */
package wiki.depasquale.datahunter.exception;

public class UnimplementedException extends RuntimeException {
    public UnimplementedException(String message) {
        super(message);
    }
}
