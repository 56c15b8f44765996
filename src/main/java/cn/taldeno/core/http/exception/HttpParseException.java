/*
 * Checked exception that adds no fields or behavior; every one of its four constructors hands an
 * optional message and cause directly to Exception.
 */
package cn.taldeno.core.http.exception;

public class HttpParseException extends Exception {
    public HttpParseException() {
    }

    public HttpParseException(String detailMessage) {
        super(detailMessage);
    }

    public HttpParseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpParseException(Throwable throwable) {
        super(throwable);
    }
}
