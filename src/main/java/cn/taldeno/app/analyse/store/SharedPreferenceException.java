/*
 * Checked exception for preference-storage failures; each of its four constructors passes message
 * and cause straight to Exception and adds nothing.
 */
package cn.taldeno.app.analyse.store;

public class SharedPreferenceException extends Exception {

    public SharedPreferenceException() {
        super();
    }

    public SharedPreferenceException(String message) {
        super(message);
    }

    public SharedPreferenceException(String message, Throwable cause) {
        super(message, cause);
    }

    public SharedPreferenceException(Throwable cause) {
        super(cause);
    }
}
