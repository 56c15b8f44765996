package cn.taldeno.core.view.scaleablescrollview;

/**
 * This is an unchecked exception, so callers need not declare it. The four constructors mirror the
 * ones RuntimeException offers.
 */
public class IllegalHeaderViewException extends RuntimeException {
	/**
	 * Constructs a new <code>IllegalHeaderViewException</code> with a
	 * <code>null</code> detail message.
	 */
	public IllegalHeaderViewException() {
		super();
	}

	/**
	 * Constructs a new <code>IllegalHeaderViewException</code> with the current
	 * stack trace and the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public IllegalHeaderViewException(String detailMessage) {
		super(detailMessage);
	}
	
	//构造一个新的异常使用指定的详细信息和原因
	public IllegalHeaderViewException(String detailMessage,Throwable cause ){
		super(detailMessage,cause);
	}
	//构造一个新的异常指定的原因
	public IllegalHeaderViewException (Throwable cause){
		super(cause);
	}
}
