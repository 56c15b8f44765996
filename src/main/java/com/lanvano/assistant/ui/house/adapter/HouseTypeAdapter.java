/*
 * Binds house-type rows: a cached floor-plan image plus layout, area, name and sale-status text
 * taken from HouseTypeInfo.
 */
package com.lanvano.assistant.ui.house.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.HouseTypeInfo;

public class HouseTypeAdapter extends BaseCacheListAdapter<HouseTypeInfo> {


    private LayoutInflater inflater;

    public HouseTypeAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given. The child views are looked up again on
        // every bind, because no holder is cached.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_housetype_list,
                    null);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView tv_house_type_rooms = (TextView) convertView.findViewById(R.id.tv_house_type_rooms);
        TextView tv_house_type_area = (TextView) convertView.findViewById(R.id.tv_house_type_area);
        TextView tv_house_type_name = (TextView) convertView.findViewById(R.id.tv_house_type_name);
        TextView tv_sellstatus = (TextView) convertView.findViewById(R.id.tv_sellstatus);
        HouseTypeInfo typeInfo = (HouseTypeInfo) getItem(pos);
        setCacheImage(image, typeInfo.getP_url(), R.drawable.img_default_small, 4);
        // All four texts are overwritten on each bind, so a recycled row never shows the previous
        // item's values.
        tv_house_type_area.setText(typeInfo.getP_area());
        tv_house_type_rooms.setText(typeInfo.getP_layout());
        tv_house_type_name.setText(typeInfo.getP_name());
        tv_sellstatus.setText(typeInfo.getP_ss());
        return convertView;
    }

}
