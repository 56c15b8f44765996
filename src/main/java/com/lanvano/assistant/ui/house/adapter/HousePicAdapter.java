/*
 * Pages through a house's photos with HeaderScaleImageView pages that all share one
 * HeaderScaleController from the constructor. A tap opens the full-screen album activity with the
 * tapped index, the adapter's whole photo list and the house, so the full-screen view can start on
 * the same photo.
 */
package com.lanvano.assistant.ui.house.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.taldeno.core.adapter.BaseCacheListPagerAdapter;
import cn.taldeno.core.view.scaleablescrollview.HeaderScaleController;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.model.HousePhotoInfo;
import com.lanvano.assistant.ui.house.AblumFullScreenActivityHouseDetailPics;
import com.lanvano.assistant.ui.view.HeaderScaleImageView;

import java.io.Serializable;

public class HousePicAdapter extends BaseCacheListPagerAdapter<HousePhotoInfo> {


	private House house;
	/**
	 * Shared by every page this adapter creates, so scaling is driven from one place.
	 */
	HeaderScaleController controller ;

	public HousePicAdapter(Context context,House house,HeaderScaleController controller){
	super(context);
	this.house = house;	
	this.controller  = controller;
	}
	
    @Override
    public View getAdapterView(PagerAdapter adapter, View convertView, final int position) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        HeaderScaleImageView iv = new HeaderScaleImageView(context);
        iv.setHeaderScaleController(controller);
        
        final HousePhotoInfo info = getItem(position);

        // FIT_CENTER keeps each photo's aspect ratio inside the page.
        setCacheImage(iv, info.getPath(), R.drawable.img_default_big, 1, ImageView.ScaleType.FIT_CENTER);
        
        iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AblumFullScreenActivityHouseDetailPics.class);
				// position is final and captured, so each page opens the album at its own index.
				intent.putExtra("position", position);
				// The cast throws a ClassCastException at tap time if the list returned by getList
				// is not Serializable.
				intent.putExtra("pic_list", (Serializable)getList());
				intent.putExtra("house", house);
				context.startActivity(intent);
			}
		});
        
        return iv;
    }
	
}
