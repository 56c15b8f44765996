package cn.taldeno.core.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

public class ImageUtil {

	/** 显示图片 */
	public static void showImage(ImageView imageView, Bitmap bitmap, int animType) {
		imageView.setImageBitmap(bitmap);
	}

	/** 按比例缩放 */
	public static Bitmap sacleBitmap(Bitmap bitmap, float ratio) {
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
