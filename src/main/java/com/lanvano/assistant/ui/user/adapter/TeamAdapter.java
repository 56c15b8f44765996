/*
 * Binds each TeamModel to a team row: the name, the username value in the phone column, and the
 * add time as a join date. Its text views are kept in a ViewHolder stored on the row's tag.
 */
package com.lanvano.assistant.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.util.TimeUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.TeamModel;

/**
 * 团队成员列表：姓名、手机号和加入时间。
 */
public class TeamAdapter extends BaseCacheListAdapter<TeamModel> {
	private LayoutInflater inflater;

	public TeamAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_team, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TeamModel member = getItem(position);
		holder.tv_name.setText(member.getName());
		// The phone field is filled from getUsername.
		holder.tv_phone.setText(member.getUsername());
		// The time is formatted as year, month and day, each followed by its 年, 月 or 日 marker,
		// after the fixed 加入时间: label. No hour or minute is shown.
		holder.tv_title.setText("加入时间:" + TimeUtil.toDateWithFormat(member.getAddtime(), "yyyy年MM月dd日"));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_phone, tv_title;
	}
}
