/*
 * Fetches the newest version info in the background and shows a QR code of its APK URL. The code
 * image is cached under the MD5 of that URL and generated only on a cache miss. The header's right
 * button is set up to share the download link, independently of the task.
 */
package com.lanvano.assistant.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.MD5Util;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.util.QrcodeUtil;
import com.lanvano.assistant.ui.util.ShareOperation;

public class ShareAppActivity extends BaseCommonActivity{
	private FyApplication mApp;
	private HeadNavigateView head_view;
	private ImageView iv_qrcode;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share_app);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView)findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  finish();
			}
		});
		iv_qrcode =  (ImageView)findViewById(R.id.iv_qrcode);
	}

	@Override
	protected void initData() {
		// mApp is set here, although the background call casts mApplication again itself.
		mApp = (FyApplication)mApplication;
		//生成安装包地址的二维码，优先使用缓存
		new FYAsyncTask<VersionInfo>(this,R.string.text_loading) {
			@Override
			public void onAfterDoInBackgroup(VersionInfo result) {
				// A null result shows a network-error toast. Any exception while hashing, encoding
				// or caching is logged, and the image view is left empty.
				if (result != null) {
					try {
						String url = result.getApkFileUrl();
						String keyMD5 = MD5Util.GetMD5Code(url);
						// Keying on the URL's MD5 lets the same URL reuse its bitmap; a recycled
						// bitmap counts as a miss.
						Bitmap bitmap = getImageLoader().getCachedBitMap(keyMD5);
							if (bitmap == null || bitmap.isRecycled()) {
								// The code is drawn at 300 by 300 pixels.
								bitmap = QrcodeUtil
										.create2DCode(
												url,
												300,300);
								// The new bitmap is stored under the same MD5 key used for the
								// lookup.
								mAil.putCacheBitmap(keyMD5, bitmap);
							}
						iv_qrcode.setImageBitmap(bitmap);
					} catch (Exception e) {
						CorePreferences.ERROR("", e);
					}
				} else {
					showToast(R.string.net_error);
				}
			}

			@Override
			public VersionInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
				return  ((FyApplication) mApplication)
                        .getApi().getAppNewVersion();
			}
			
		}.execute();
		//分享下载页面
		ShareOperation.shareMessage(ShareAppActivity.this,
				findViewById(android.R.id.content), "房呀经纪人", "房呀APP，赚钱工具，小伙伴们快来下载吧",
				"", Links.DONWLOAD, head_view.getBtn_right(), mApplication, null);
	}

}
