package cn.taldeno.core.reflect;

/** A bean could not be built from its JSON. */
public class ReflectException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReflectException(String message, Throwable cause) {
		super(message, cause);
	}
}
