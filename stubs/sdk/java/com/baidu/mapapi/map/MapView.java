// Stand-in for the Baidu map SDK's map view: an empty view, with the life-cycle calls the code forwards. Not the vendor's code.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	public MapView(Context context) {
		super(context);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
