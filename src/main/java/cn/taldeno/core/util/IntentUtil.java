/*
 * Builds Intents for system screens: dialler and direct call, viewing a URL, camera capture,
 * picking or choosing an image, the crop activity, and opening a file by the MIME type of its
 * extension. Only openFileByType starts its activity itself; the other methods return the Intent
 * for the caller to start.
 */
package cn.taldeno.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import cn.taldeno.core.constant.CorePreferences;

import java.io.File;
import java.util.Locale;

public class IntentUtil {

	public static Intent getDialIntent(String tel) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
	}

	/**
	 * ACTION_CALL places the call at once, unlike ACTION_DIAL above, and needs the CALL_PHONE
	 * permission.
	 */
	public static Intent getCallIntent(String tel) {
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
	}

	public static Intent getUriIntent(Context context, String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/** 拍照，照片存到 file */
	public static Intent getCameraIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full photo to file rather than returning a small
		// bitmap in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** 从相册选图 */
	public static Intent getAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/** 选一张可打开的图片（图库、文件等），title 为选择器的标题 */
	public static Intent getImageChooserIntent(CharSequence title) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return Intent.createChooser(intent, title);
	}

	/**
	 * 裁剪图片：in 裁剪到 out，比例 aspectX:aspectY，输出尺寸 outputX x outputY（-1 为不限）
	 */
	public static Intent startPhotoZoom(Uri in, Uri out, int aspectX, int aspectY, int outputX, int outputY) {
		// The crop extras are read by the crop activity that answers this action; with return-data
		// false the cropped image is written to out instead of being put in the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// outputX and outputY are sent only when both are positive; otherwise the crop activity
		// chooses the size.
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/** 按文件扩展名的类型打开文件，例如安装 apk */
	public static void openFileByType(Context context, File file) {
		String name = file.getName();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity, such as the application, start the
		// viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CorePreferences.ERROR(e);
		}
	}
}
