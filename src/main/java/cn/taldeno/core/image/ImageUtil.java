package cn.taldeno.core.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class ImageUtil {

	/**
	 * Shows the bitmap; an animType other than 0 fades it in.
	 */
	public static void showImage(ImageView imageView, Bitmap bitmap, int animType) {
		imageView.setImageBitmap(bitmap);
		if (animType != 0) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(300);
			imageView.startAnimation(fade);
		}
	}

	/** 按比例缩放 */
	public static Bitmap sacleBitmap(Bitmap bitmap, float ratio) {
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
