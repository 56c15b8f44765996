/*
 * Static bitmap helpers: set a bitmap on a view, scale it by a ratio, and decode it from a content
 * URI.
 */
package cn.taldeno.core.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/** 显示图片 */
	public static void showImage(ImageView imageView, Bitmap bitmap, int animType) {
		imageView.setImageBitmap(bitmap);
	}

	/** 按比例缩放 */
	public static Bitmap sacleBitmap(Bitmap bitmap, float ratio) {
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		// With filtering on, a ratio of 0.5 turns 200 x 100 into 100 x 50.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 解码图片，读完即关闭其流 */
	public static Bitmap decodeUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
		// Throws FileNotFoundException when the URI cannot be opened; decoding returns null for
		// data it cannot read.
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// A failed close is only printed; the decoded bitmap is still returned.
					e.printStackTrace();
				}
			}
		}
	}
}
