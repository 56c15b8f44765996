/*
 * Pages through house-type images: each page is a new ImageView that loads the entry's URL through
 * the cached loader and scales it with FIT_CENTER, with no click handling.
 */
package com.lanvano.assistant.ui.house.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.taldeno.core.adapter.BaseCacheListPagerAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.HouseTypeInfo;

public class HouseTypePicAdapter extends BaseCacheListPagerAdapter<HouseTypeInfo> {


	
	public HouseTypePicAdapter(Context context){
	super(context);
	
	}
	
    @Override
    public View getAdapterView(PagerAdapter adapter, View convertView, final int position) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A new view is built for every page, and the convertView passed in is not reused.
        ImageView iv = new ImageView(context);
        
        final HouseTypeInfo info = getItem(position);

        setCacheImage(iv, info.getP_url(), R.drawable.img_default_small,
                4, ImageView.ScaleType.FIT_CENTER);

        return iv;
    }
	
	
}
