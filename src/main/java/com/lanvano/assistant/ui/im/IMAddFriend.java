/*
 * Acts as a hub screen for adding friends, with rows that open friend search, the contact list,
 * the QR scanner, or an enlarged view of the user's own QR code. initData builds one QR bitmap
 * from the current user's id and shows it in both the small and the large image view, then fills
 * in name, store, username and avatar from the application's user object. layout_big works as an
 * overlay: the my-QR row opens it, and tapping it or pressing back closes it. While it is visible,
 * the back key only hides it.
 */
package com.lanvano.assistant.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.ViewUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.qrcode.CaptureActivity;
import com.lanvano.assistant.ui.util.QrcodeUtil;

public class IMAddFriend extends BaseCommonActivity implements
		View.OnClickListener {
	private HeadNavigateView head_view;
	private FyApplication fyApp;
	private ImageView iv_my_qrcode, iv_my_qrcode_big, iv_my_face;
	private TextView tv_my_nickname, tv_my_desc_big, tv_my_nickname_big;
	/**
	 * Overlay holding the large QR code; it only switches between VISIBLE and GONE.
	 */
	private View layout_big;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_add_friend);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		iv_my_qrcode = (ImageView) findViewById(R.id.iv_my_qrcode);
		tv_my_nickname = (TextView) findViewById(R.id.tv_my_nickname);
		iv_my_qrcode_big = (ImageView) findViewById(R.id.iv_my_qrcode_big);
		iv_my_face = (ImageView) findViewById(R.id.iv_my_face);
		tv_my_nickname_big = (TextView) findViewById(R.id.tv_my_nickname_big);
		tv_my_desc_big = (TextView) findViewById(R.id.tv_my_desc_big);
		// The cast needs the application object to be a FyApplication, or a ClassCastException is
		// thrown here.
		fyApp = (FyApplication) mApplication;
		layout_big = findViewById(R.id.layout_big);

		findViewById(R.id.layout_search_friend).setOnClickListener(this);
		findViewById(R.id.layout_myqrcode).setOnClickListener(this);
		findViewById(R.id.layout_scan).setOnClickListener(this);
		findViewById(R.id.layout_contact_list).setOnClickListener(this);
		layout_big.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获得自己二维码
		try {
			// The same value w is used for both width and height, so the QR image is square.
			int w = ViewUtil.dip2pix(mApplication.getMetrics(), 150.0F);
			// The QR payload is "user=" followed by the user id, so a user id of 42 gives
			// "user=42". The single bitmap is then shown in both image views.
			Bitmap bitmap = QrcodeUtil.create2DCode("user="
					+ fyApp.getUser_2().getUserId(), w, w);
			iv_my_qrcode.setImageBitmap(bitmap);
			iv_my_qrcode_big.setImageBitmap(bitmap);
			tv_my_nickname.setText("我的昵称:" + fyApp.getUser_2().getName());
			tv_my_desc_big.setText(fyApp.getUser_2().getStore());
			tv_my_nickname_big.setText(fyApp.getUser_2().getUsername());
			setImage(iv_my_face, fyApp.getUser_2().getPic2(),
					R.drawable.header_user_default, 4);
		} catch (Exception e) {
			// If any step throws, for example when getUser_2() returns null, the remaining steps
			// are skipped and their views stay empty, but the screen still opens.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; key repeats from holding the button fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (layout_big.getVisibility() == View.VISIBLE) {
				layout_big.setVisibility(View.GONE);
				// Returning here without calling super means this back press only hides the
				// overlay and does not close the activity.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_search_friend:
			Intent intent_search_f = new Intent(this,
					IMFriendOrGroupSearchActivity.class);
			intent_search_f.putExtra("search_type", 1);
			startActivity(intent_search_f);
			break;
		case R.id.layout_myqrcode:
			if (layout_big.getVisibility() == View.GONE) {
				layout_big.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.layout_contact_list:
			// 跳转
			Intent intent_contact = new Intent(this, ContactListActivity.class);
			startActivity(intent_contact);
			break;
		case R.id.layout_scan:
			startActivity(new Intent(this,CaptureActivity.class));
			break;
		// Tapping anywhere on the overlay dismisses it, which matches the back-key behaviour.
		case R.id.layout_big:
			layout_big.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
