package com.lanvano.assistant.ui.view;

import android.content.Context;
import android.widget.ImageView;

import cn.taldeno.core.view.scaleablescrollview.HeaderScaleController;

/**
 * Picture of a scaling header: a release that ends a header pull is not taken as a click.
 */
public class HeaderScaleImageView extends ImageView {

	private HeaderScaleController controller;

	public HeaderScaleImageView(Context context) {
		super(context);
	}

	public void setHeaderScaleController(HeaderScaleController controller) {
		this.controller = controller;
	}

	@Override
	public boolean performClick() {
		if (controller != null && controller.isCannotDispatchTouchUpEvent()) {
			return false;
		}
		return super.performClick();
	}
}
