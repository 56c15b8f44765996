/*
 * Renders each alarm as a list row, reusing recycled row views through a holder kept in the view
 * tag. Each row shows customer name with message, a formatted time, and a status icon.
 */
package com.lanvano.assistant.ui.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.util.TimeUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.AlarmModel;

public class AlarmListAdapter extends BaseCacheListAdapter<AlarmModel> {

	private LayoutInflater inflater;

	public AlarmListAdapter(Context mContext) {
		super(mContext);
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		// A fresh row is inflated and its three child views looked up once; a recycled row returns
		// the holder saved in its tag.
		if ( view == null) {
			view = inflater.inflate(R.layout.item_alarm, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_addtime = (TextView) view.findViewById(R.id.tv_addtime);
			holder.icon_status = (ImageView)view.findViewById(R.id.icon_status);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		AlarmModel data = getItem(position);
		// The reach icon needs both conditions, an add time before now and status equal to 2; a
		// past time with status 1, or a future time with status 2, gets the unreach icon.
		if( data.getAddtime()<TimeUtil.getCurrentTime() &&  data.getStatus()==2)
		{
			holder.icon_status.setImageResource(R.drawable.icon_alarm_status_reach);
		}
		else
		{
			holder.icon_status.setImageResource(R.drawable.icon_alarm_status_unreach);
		}
		holder.tv_addtime.setText(TimeUtil.toDateWithFormat(data.getAddtime(), "EEEE  yyyy年MM月dd日  HH:mm"));
		holder.tv_content.setText(data.getCustomer_name() + "    " + data.getMessage());

		return view;
	}

	class ViewHolder {
		TextView tv_content;
		TextView tv_addtime;
		ImageView icon_status;
	}

}
