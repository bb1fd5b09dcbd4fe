/*
 * Checked exception that carries only a message.
 */
package ZallaTia.Common.Exception;

public class LibraryException extends Exception {
    public LibraryException(String message) {
        super(message);
    }
}
