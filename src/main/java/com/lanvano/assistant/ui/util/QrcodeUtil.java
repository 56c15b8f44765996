/*
 * Encodes a string as a QR code with ZXing, then copies the resulting bit matrix into an ARGB
 * bitmap with one opaque black or white pixel per matrix cell.
 */
package com.lanvano.assistant.ui.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码生成
 */
public class QrcodeUtil {

	/**
	 * 把 content 编成 width x height 像素的黑白二维码图片。
	 */
	public static Bitmap create2DCode(String content, int width, int height) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// The UTF-8 hint lets content with Chinese or other non-Latin text be encoded as written.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// The buffer is row-major: cell (x, y) sits at y * w + x, so x = 3, y = 2, w = 100 gives
		// index 203, which matches the stride w passed to setPixels.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
