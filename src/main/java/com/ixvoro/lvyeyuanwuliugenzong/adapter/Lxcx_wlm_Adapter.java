/*
 * Binds Lxcx_wlm_info_bean.wlmInfo records into rows showing each record's Time and Info,
 * backgrounds alternating by row parity. The public lxinfoList is the only data: resetData clears
 * and refills it, addAllItem appends, and both redraw, while addItem appends without redrawing.
 * Views of each inflated row are kept in a ViewHodle tag and reused when the list recycles rows.
 */
package com.ixvoro.lvyeyuanwuliugenzong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.R;
import com.ixvoro.lvyeyuanwuliugenzong.bean.Lxcx_wlm_info_bean;

import java.util.ArrayList;
import java.util.List;

public class Lxcx_wlm_Adapter extends BaseAdapter {
	Context context;

	/**
	 * A list given to the two-argument constructor is kept by reference, so the caller and this
	 * adapter share one list.
	 */
	public List<Lxcx_wlm_info_bean.wlmInfo> lxinfoList = new ArrayList<Lxcx_wlm_info_bean.wlmInfo>();

	public Lxcx_wlm_Adapter(Context context) {
		this.context = context;
	}

	public Lxcx_wlm_Adapter(Context context, List<Lxcx_wlm_info_bean.wlmInfo> lxinfoList) {
		this.context = context;

		this.lxinfoList = lxinfoList;
	}

	public void resetData(List<Lxcx_wlm_info_bean.wlmInfo> infoList) {
		this.lxinfoList.clear();
		this.lxinfoList.addAll(infoList);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return lxinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned, boxed as an Integer; the record must be read from
		// lxinfoList.
		return position;
	}

	public void addItem(Lxcx_wlm_info_bean.wlmInfo mUserModel) {
		// The list view is not notified, so callers adding several rows this way must call
		// notifyDataSetChanged afterwards.
		lxinfoList.add(mUserModel);
	}

	public void addAllItem(List<Lxcx_wlm_info_bean.wlmInfo> conversationList) {
		lxinfoList.addAll(conversationList);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodle hodle = null;
		if (convertView == null) {
			// Inflates only when no recycled view is offered, then stores the found TextViews in
			// the tag for later binds.
			convertView = LayoutInflater.from(context).inflate(R.layout.lxcx_list_item, null);
			hodle = new ViewHodle();
			hodle.tv_time = (TextView) convertView.findViewById(R.id.tv_lxcx_lv_wlm);
			hodle.tv_info = (TextView) convertView.findViewById(R.id.tv_lxcx_lv_info);

			convertView.setTag(hodle);
		} else {
			hodle = (ViewHodle) convertView.getTag();
		}

		// Time goes into the tv_lxcx_lv_wlm view and Info into tv_lxcx_lv_info, whatever the
		// holder field names suggest.
		hodle.tv_info.setText(lxinfoList.get(position).Info);
		hodle.tv_time.setText(lxinfoList.get(position).Time);

		try {
			// Recycled views keep their last background, so it is set each time: even positions
			// list_background, odd positions list_background2.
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
		TextView tv_time;
		TextView tv_info;
	}
}
