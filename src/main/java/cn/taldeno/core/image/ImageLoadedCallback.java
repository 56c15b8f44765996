/*
 * Callback with two methods, for success and failure; no image is passed.
 */
package cn.taldeno.core.image;

public interface ImageLoadedCallback {
	void imageLoadedSuccess();

	void imageLoadedFail();
}
