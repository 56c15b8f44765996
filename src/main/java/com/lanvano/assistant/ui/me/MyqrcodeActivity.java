/*
 * Shows the signed-in user's QR card: a code that encodes "user=" plus the user id, drawn 150 dp
 * square, together with the user's name, store and avatar. fyApp is assigned in initView and read
 * in initData, so initData relies on running after initView.
 */
package com.lanvano.assistant.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.ViewUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.util.QrcodeUtil;

public class MyqrcodeActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;

	private ImageView iv_my_qrcode_big, iv_my_face;
	private TextView tv_my_nickname_big, tv_my_desc_big;
	private FyApplication fyApp;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_qrcode);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						MyqrcodeActivity.this.finish();
					}
				});
		iv_my_qrcode_big = ((ImageView) findViewById(R.id.iv_my_qrcode_big));
		iv_my_face = ((ImageView) findViewById(R.id.iv_my_face));
		tv_my_nickname_big = ((TextView) findViewById(R.id.tv_my_nickname_big));
		tv_my_desc_big = ((TextView) findViewById(R.id.tv_my_desc_big));
		fyApp = ((FyApplication) mApplication);
	}

	@Override
	protected void initData() {
		try {
			// Converts 150 dp to pixels with the app's display metrics, and the same value is used
			// as width and height, so the bitmap is square.
			int w = ViewUtil.dip2pix(this.mApplication.getMetrics(), 150.0F);
			// For example, a user id of 42 encodes the text "user=42". With no cached user this
			// line throws, and the catch below skips every later step, leaving all the views
			// unfilled.
			Bitmap bitmap = QrcodeUtil.create2DCode("user="+fyApp.getUser_2().getUserId(), w, w);
			this.iv_my_qrcode_big.setImageBitmap(bitmap);
			this.tv_my_desc_big.setText(fyApp.getUser_2().getStore());
			this.tv_my_nickname_big.setText(fyApp.getUser_2().getName());
			
			setImage(iv_my_face, fyApp.getUser_2().getPic2(), R.drawable.header_user_default, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
