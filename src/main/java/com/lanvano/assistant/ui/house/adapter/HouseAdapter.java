/*
 * Binds house rows in a list with a ViewHolder. Each row shows a cached image, the name, up to
 * five tag labels from a comma-separated string, brokerage, average price, privilege text, address
 * and an optional distance. Every field is written on every bind, with a placeholder or empty text
 * for missing values, so recycled rows never keep an earlier house's data.
 */
package com.lanvano.assistant.ui.house.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.House;

/**
 * 
 * 
 * @ClassName: HouseAdapter  
 *
 */
public class HouseAdapter extends BaseCacheListAdapter<House> {


    private LayoutInflater inflater;


    private FyApplication app;

    public HouseAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        app = (FyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The many findViewById lookups run only when a row is first inflated. Later binds take
        // the holder from the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_house, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.text_tag1 = (TextView) convertView.findViewById(R.id.text_tag1);
            holder.text_tag2 = (TextView) convertView.findViewById(R.id.text_tag2);
            holder.text_tag3 = (TextView) convertView.findViewById(R.id.text_tag3);
            holder.text_tag4 = (TextView) convertView.findViewById(R.id.text_tag4);
            holder.text_tag5 = (TextView) convertView.findViewById(R.id.text_tag5);
            holder.priceView = (TextView) convertView.findViewById(R.id.text_price);
            holder.text_avg_price = (TextView)convertView.findViewById(R.id.text_avg_price);
            holder.text_house_type = (TextView)convertView.findViewById(R.id.text_house_type);
            holder.text_address=(TextView)convertView.findViewById(R.id.text_address);
            holder.text_distance = (TextView)convertView.findViewById(R.id.text_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        House house = (House) getItem(pos);
        setCacheImage(holder.imageView, house.getListpic(), R.drawable.img_default, 1);
        holder.nameView.setText(house.getName());
        // All five tag views are hidden first, because a recycled row may still show tags from a
        // house that had more of them.
        holder.text_tag1.setVisibility(View.GONE);
        holder.text_tag2.setVisibility(View.GONE);
        holder.text_tag3.setVisibility(View.GONE);
        holder.text_tag4.setVisibility(View.GONE);
        holder.text_tag5.setVisibility(View.GONE);
        // Splitting on commas turns "a,b" into two tags, so tag1 and tag2 show. An empty string
        // splits into one empty element, so tag1 shows with no text.
        String[] tags = house.getTag().split(",");
        // The loop stops at five even when more tags exist; seven tags show only the first five.
        for(int i=0;i<(tags.length<=5?tags.length:5);i++){
        	if(i==0){
        		holder.text_tag1.setText(tags[i]);
        		holder.text_tag1.setVisibility(View.VISIBLE);
        	}else if(i==1){
        		holder.text_tag2.setText(tags[i]);
        		holder.text_tag2.setVisibility(View.VISIBLE);
        	}else if(i==2){
        		holder.text_tag3.setText(tags[i]);
        		holder.text_tag3.setVisibility(View.VISIBLE);
        	}else if(i==3){
        		holder.text_tag4.setText(tags[i]);
        		holder.text_tag4.setVisibility(View.VISIBLE);
        	}else if(i==4){
        		holder.text_tag5.setText(tags[i]);
        		holder.text_tag5.setVisibility(View.VISIBLE);
        	}
        }
        // TextUtils.isEmpty counts null and "" the same, so either one shows the "待定" placeholder.
        if(!TextUtils.isEmpty(house.getBrokerage())){
            holder.priceView.setText(house.getBrokerage());
        }else{
        	holder.priceView.setText("待定");
        }
        if(!TextUtils.isEmpty(house.getPrice())){
            // A price of "12000" shows as "￥12000/M".
            holder.text_avg_price.setText("￥"+house.getPrice()+"/M");
        }else{
        	holder.text_avg_price.setText("待定");
        }
        if(!TextUtils.isEmpty(house.getPrivilege())){
        	holder.text_house_type.setText(house.getPrivilege());
        }else{
        	// Cleared explicitly so a recycled row doesn't keep the previous house's privilege
        	// text. The address works the same way.
        	holder.text_house_type.setText("");
        }
        if(!TextUtils.isEmpty(house.getAddress())){
        	holder.text_address.setText(house.getAddress());
        }else{
        	holder.text_address.setText("");
        }
        // With no distance, the view is removed from layout (GONE) instead of showing empty text.
        if(TextUtils.isEmpty(house.getDistance())){
        	holder.text_distance.setVisibility(View.GONE);
        }else{
        	holder.text_distance.setVisibility(View.VISIBLE);
        	holder.text_distance.setText(house.getDistance());
        }
        
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView priceView;
        TextView text_avg_price;
        TextView text_tag1;
        TextView text_tag2;
        TextView text_tag3;
        TextView text_tag4;
        TextView text_tag5;
        TextView text_house_type;
        TextView text_address;
        TextView text_distance;

    }

}
