/*
 * Checked exception that getObject uses to wrap any failure while rebuilding a stored object,
 * offering the four usual Exception constructors.
 */
package cn.taldeno.core.util.store;

public class SharedPreferenceException extends Exception {
	public SharedPreferenceException() {
		super();
	}
	
	public SharedPreferenceException(String detailMessage) {
		super(detailMessage);
	}
	
	public SharedPreferenceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public SharedPreferenceException(Throwable throwable) {
		super(throwable);
	}
}
