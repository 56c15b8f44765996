/*
 * Unchecked exception with an optional detail message and cause; each constructor passes its
 * arguments straight to RuntimeException, so callers need not declare it.
 */
package cn.taldeno.im.client.exception;

public class IMManagerNotInitException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public IMManagerNotInitException() {
		super();
	}

	public IMManagerNotInitException(String detailMessage) {
		super(detailMessage);
	}

	public IMManagerNotInitException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public IMManagerNotInitException(Throwable throwable) {
		super(throwable);
	}


}
