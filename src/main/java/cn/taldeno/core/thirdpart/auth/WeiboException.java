/*
 * Exception for microblog API failures that can carry a numeric error code. errorCode stays 0
 * unless the (String, int) constructor or setErrorCode sets it.
 */
package cn.taldeno.core.thirdpart.auth;

public class WeiboException extends Exception{

	private int errorCode=0;
	
	  public WeiboException() {
	        super();
	    }

	    public WeiboException(String s) {
	        super(s);
	    }

	    public WeiboException(String s, int e) {
	        super(s);
	        errorCode = e;
	    }

	    public WeiboException(String s, Throwable throwable) {
	        super(s, throwable);
	    }

	    public WeiboException(Throwable throwable) {
	        super(throwable);
	    }

	    public int getErrorCode() {
	        return errorCode;
	    }

	    public void setErrorCode(int mErrorCode) {
	        this.errorCode = mErrorCode;
	    }
}
