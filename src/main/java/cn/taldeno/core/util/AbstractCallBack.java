/*
 * A single callback with no arguments and no result; the caller alone decides when doCallBack
 * runs.
 */
package cn.taldeno.core.util;

public interface AbstractCallBack {
	void doCallBack();
}
