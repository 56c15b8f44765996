/*
 * Checked exception with no state of its own; each of its four constructors passes an optional
 * message and cause straight to Exception.
 */
package cn.taldeno.core.http.exception;

public class HtppApiException extends Exception {
    public HtppApiException() {
    }

    public HtppApiException(String detailMessage) {
        super(detailMessage);
    }

    public HtppApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HtppApiException(Throwable throwable) {
        super(throwable);
    }
}
