package cn.taldeno.core.sop;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * The bitmap as JPEG of at most maxKB kilobytes: the quality steps down from 90 by 10 (to 10
	 * at the lowest) until it fits, e.g. for a WeChat thumbnail, which must stay under 32 KB.
	 */
	public static byte[] compressImage(Bitmap bitmap, int maxKB) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxKB * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}
