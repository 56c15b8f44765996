/*
 * Checked exception carrying nothing beyond what Exception holds; each of its four constructors
 * forwards the optional detail message and cause to the matching Exception constructor.
 */
package cn.taldeno.core.http.exception;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException() {
    }

    public NetworkUnavailableException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkUnavailableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkUnavailableException(Throwable throwable) {
        super(throwable);
    }
}
