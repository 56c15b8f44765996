/*
 * Popup holding the two picture source buttons, take photo and pick from album. Both buttons get
 * the same caller listener, so that listener must tell them apart, e.g. by the clicked view's id.
 */
package com.lanvano.assistant.ui.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lanvano.assistant.R;

/**
 * 选择图片来源的底部弹窗：拍照、从相册选择，两项交给调用者的监听处理。
 */
public class SelectPicPopupWindow extends PopupWindow {
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.win_select_pic, null);
		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes touches and key events, such as back, while it is shown.
		this.setFocusable(true);
		// A translucent dark background drawable for the popup's area.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
