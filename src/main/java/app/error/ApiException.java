/*
 * Checked, so every lookup that throws it must declare or catch it.
 */
package app.error;

/** A failed lookup; the message is a code ("2004", "1100") or a text for the user. */
public class ApiException extends Exception {
    public ApiException(String code) {
        super(code);
    }
}
