/*
 * Shows operation log entries. Each row comes from item_op_log, and its two text views are held in
 * a ViewHolder set as the row's tag so recycled rows skip the lookups.
 */
package com.lanvano.assistant.ui.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.OpLogInfo;

//自定义适配器：
public class OpListAdapter extends BaseCacheListAdapter<OpLogInfo>{

	private LayoutInflater inflater;
	
	public OpListAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_op_log, null);
			holder = new ViewHolder();
			holder.tv_op_time =  (TextView)convertView.findViewById(R.id.tv_op_time);
			holder.tv_op_content =  (TextView)convertView.findViewById(R.id.tv_op_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		OpLogInfo data = getItem(position);
		// The heading joins the operator name and the time; for example, "admin" and "10:00" give
		// "admin(10:00)". Because this is string concatenation, a null part appears as the text
		// null.
		holder.tv_op_time.setText(data.getOpname()+"("+data.getAddtime()+")"); 
		holder.tv_op_content.setText(data.getOpcontent());
		
		return convertView;
	}
	class ViewHolder{
		TextView tv_op_time;
		TextView tv_op_content;
	}
}
