/*
 * Shows LX_SearchInfo.wlm_info records as rows of Time and Info with backgrounds alternating by
 * row parity. Rows live in the public lxinfoList: resetData replaces them and refreshes,
 * addAllItem appends and refreshes, addItem appends only. Each inflated row keeps its child views
 * in a ViewHodle tag so recycled rows skip findViewById.
 */
package com.ixvoro.lvyeyuanwuliugenzong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.R;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_SearchInfo;

import java.util.ArrayList;
import java.util.List;

public class Info_Adapter extends BaseAdapter {
	Context context;

	/**
	 * The two-argument constructor keeps the caller's list reference instead of copying it, so
	 * edits through either reference show up in both.
	 */
	public List<LX_SearchInfo.wlm_info> lxinfoList = new ArrayList<LX_SearchInfo.wlm_info>();

	public Info_Adapter(Context context) {
		this.context = context;
	}

	public Info_Adapter(Context context, List<LX_SearchInfo.wlm_info> lxinfoList) {
		this.context = context;

		this.lxinfoList = lxinfoList;
	}

	public void resetData(List<LX_SearchInfo.wlm_info> infoList) {
		this.lxinfoList.clear();
		this.lxinfoList.addAll(infoList);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return lxinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the record; callers that need the record read
		// lxinfoList directly.
		return position;
	}

	public void addItem(LX_SearchInfo.wlm_info mUserModel) {
		// No notifyDataSetChanged here, so the new row appears only after the caller triggers a
		// refresh.
		lxinfoList.add(mUserModel);
	}

	public void addAllItem(List<LX_SearchInfo.wlm_info> conversationList) {
		lxinfoList.addAll(conversationList);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodle hodle = null;
		// A row is inflated only when the list has none to recycle; recycled rows fetch their
		// cached views from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lxcx_list_item_item, null);
			hodle = new ViewHodle();
			hodle.tv_time = (TextView) convertView.findViewById(R.id.tv_item_item_time);
			hodle.tv_info = (TextView) convertView.findViewById(R.id.tv_item_item_info);

			convertView.setTag(hodle);
		} else {
			hodle = (ViewHodle) convertView.getTag();
		}

		hodle.tv_time.setText(lxinfoList.get(position).Time);
		hodle.tv_info.setText(lxinfoList.get(position).Info);

		try {
			// Set on every bind because a recycled view keeps its old background: positions 0, 2,
			// 4 use list_background and 1, 3, 5 use list_background2.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.list_background);
			} else {
				convertView.setBackgroundResource(R.drawable.list_background2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHodle {
		TextView tv_info;
		TextView tv_time;
	}
}
