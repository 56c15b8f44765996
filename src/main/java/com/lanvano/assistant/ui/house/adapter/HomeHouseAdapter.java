/*
 * Binds home-screen house thumbnails in a list, one ImageView per row, reused through a
 * ViewHolder. Each bind works out a fixed cell size from the screen width, sets it on the image's
 * layout params, and loads the picture stretched to fill that box.
 */
package com.lanvano.assistant.ui.house.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.util.ViewUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.HomeHouseBean;

public class HomeHouseAdapter extends BaseCacheListAdapter<HomeHouseBean> {


    private LayoutInflater inflater;


    private FyApplication app;

    public HomeHouseAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        app = (FyApplication) context.getApplicationContext();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and caches its ImageView only when no recycled view is passed in.
        // Recycled rows get their holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_house, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeHouseBean house = (HomeHouseBean) getItem(pos);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		//由于间距固定分别为10 一张全屏充满的话共有三个间隔和两个图片的间隔  所以计算如下
		int itemWidth = (dm.widthPixels - ViewUtil.dip2pix(dm, 10) * 3
				- ViewUtil.dip2pix(dm, 10) * 2) / 4;
		// The height keeps a 158:126 aspect ratio. If dip2pix(dm, 10) returned 30 on a
		// 1080-pixel-wide screen, the width would be (1080 - 90 - 60) / 4 = 232 and the height
		// (int)(232 * 126 / 158f) = 185.
		int itemHeight = (int) (itemWidth * 126/158f);
		
		// The existing layout params object is changed and set back, so the size is recalculated
		// on every bind, recycled or not.
		ViewGroup.LayoutParams par = holder.imageView.getLayoutParams();
		par.height = itemHeight;
		par.width = itemWidth;
		holder.imageView.setLayoutParams(par);
        
        // FIT_XY stretches the image to the computed box, ignoring its own aspect ratio.
        setCacheImage(holder.imageView, house.getPath(), R.drawable.img_default_small, 1, ImageView.ScaleType.FIT_XY);

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
    }

}
