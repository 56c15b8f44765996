/*
 * Scans a QR code with the system camera and sends a friend request. initData opens the camera at
 * once; onActivityResult decodes the returned bitmap with a ZXing QR reader and, for text starting
 * "user=", starts ApplyFriendTask with the rest. Every path ends by closing the screen, on failure
 * at once and on success once the request completes.
 */
package com.lanvano.assistant.ui.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.view.HeadNavigateView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvano.assistant.R;
import com.lanvano.assistant.ui.im.task.ApplyFriendTask;

/**
 * 扫一扫: 由系统相机拍下二维码, 识别出 "user=用户id" 后申请加为好友
 */
public class CaptureActivity extends BaseCommonActivity {
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int REQUEST_CAPTURE = 1;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void initView() {
		((HeadNavigateView) findViewById(R.id.head_view)).getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		try {
			// If no app can take the capture intent, the error is logged and the screen closes.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
		} catch (Exception e) {
			CorePreferences.ERROR("capture", e);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request, a cancel or a missing result closes the screen without a message.
		if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		String text = null;
		try {
			// Without an output URI the camera returns only a small bitmap in the "data" extra,
			// and that bitmap is what is decoded.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			// Pixels are copied row by row with stride w into an RGB luminance source; any decode
			// failure is logged and leaves text null.
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (Exception e) {
			CorePreferences.ERROR("decode", e);
		}
		// A failed decode and text of any other form both give the unknown-code toast.
		if (text == null || !text.startsWith("user=")) {
			showToast(R.string.im_qrcode_unknown);
			finish();
			return;
		}
		// substring(5) drops the five-character prefix "user=", so "user=42" sends "42" as the
		// friend id.
		new ApplyFriendTask(this, text.substring(5), "", new ApplyFriendTask.OnTaskCompleteListener() {
			@Override
			public void onComplete() {
				// The screen closes only after the request finishes.
				finish();
			}
		}).execute();
	}
}
