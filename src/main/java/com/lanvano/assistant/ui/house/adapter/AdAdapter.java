/*
 * Feeds a banner pager with ads. Each page is a new ImageView whose image comes through the base
 * class's cached loader. A click routes by ad type: type 1 opens the ad URL in the web activity
 * with no toolbar, type 2 opens the house detail screen with the ad's related value, and any other
 * type does nothing.
 */
package com.lanvano.assistant.ui.house.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.taldeno.core.adapter.BaseCacheListPagerAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.Ad;
import com.lanvano.assistant.ui.house.HouseDetailActvity;
import com.lanvano.assistant.ui.web.CommonWebActivity;

/**
 * 
 * 
 * @ClassName: AdAdapter  
 *
 */
public class AdAdapter extends BaseCacheListPagerAdapter<Ad> {


    public AdAdapter(Context context) {
        super(context);
    }

    @Override
    public View getAdapterView(PagerAdapter adapter, View convertView, int position) {
        // Every page fills its container in both directions.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(mParams);
        // ad is final so the click listener acts on this page's ad, even after the user swipes.
        final Ad ad = getItem(position);
        setCacheImage(iv, ad.getPath(), R.drawable.img_default_small,
                1);

       iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if ((ad.getAd_type()==1)) {
	                Intent intent = new Intent(context, CommonWebActivity.class);
	                intent.putExtra(CommonWebActivity.INTENT_URL, ad.getAd_url());
	                intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
	                context.startActivity(intent);
	            }else if(ad.getAd_type()==2){
	              //楼盘跳转
	            	Intent intent = new Intent(context, HouseDetailActvity.class);
	  				// The related value travels under the "id" key, so the detail screen must read
	  				// that same key.
	  				intent.putExtra("id", ad.getRelated());
	  				context.startActivity(intent);
	            }
				
			}
		});
        return iv;
    }
}
