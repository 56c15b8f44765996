/*
 * Full-screen, focusable popup that shows one bitmap from win_show_pic over a coloured background
 * drawable. Any touch on its content closes it.
 */
package com.lanvano.assistant.ui.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanvano.assistant.R;

public class ShowPicPopupWindow extends PopupWindow{
	private View mMenuView;
	private ImageView imageView;

	/**
	 * Inflates win_show_pic without a parent and puts the given bitmap into pic_image before
	 * sizing the window.
	 */
	public ShowPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, Bitmap bitmap) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.win_show_pic, null);
		imageView = (ImageView) mMenuView.findViewById(R.id.pic_image);
		imageView.setImageBitmap(bitmap);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable, so the popup takes input while it is shown.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		// Returns true for every event, consuming it. dismiss runs on the first event of a touch,
		// so a single tap anywhere on the content closes the window.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

	}
}
