/*
 * Lists WLGZ_Notice entries, binding each notice's Title into a row whose background alternates by
 * row parity. Data is held in the public tzggList; resetData replaces it and addAllItem appends,
 * both redrawing, while addItem appends silently. Inflated rows cache their TextViews in a
 * ViewHodle tag so recycled rows are rebound without new lookups.
 */
package com.ixvoro.lvyeyuanwuliugenzong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.R;
import com.ixvoro.lvyeyuanwuliugenzong.bean.WLGZ_Notice;

import java.util.ArrayList;
import java.util.List;

public class Tzgg_Adapter extends BaseAdapter {
	Context context;

	/**
	 * The two-argument constructor stores the given list itself, not a copy.
	 */
	public List<WLGZ_Notice> tzggList = new ArrayList<WLGZ_Notice>();

	public Tzgg_Adapter(Context context) {
		this.context = context;
	}

	public Tzgg_Adapter(Context context, List<WLGZ_Notice> tzggList) {
		this.context = context;

		this.tzggList = tzggList;
	}

	public void resetData(List<WLGZ_Notice> tzggList) {
		this.tzggList.clear();
		this.tzggList.addAll(tzggList);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return tzggList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the notice; the notice is tzggList.get(position).
		return position;
	}

	public void addItem(WLGZ_Notice mMap) {
		// Appends without notifyDataSetChanged, so the row shows only after the next refresh.
		tzggList.add(mMap);
	}

	public void addAllItem(List<WLGZ_Notice> tzggList) {
		this.tzggList.addAll(tzggList);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodle hodle = null;
		// Inflation and findViewById happen only for fresh rows; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sy_tzgg_listview_item, null);
			hodle = new ViewHodle();
			hodle.tv_title = (TextView) convertView.findViewById(R.id.tv_sy_item_title);
			hodle.tv_time = (TextView) convertView.findViewById(R.id.tv_sy_item_time);
			convertView.setTag(hodle);
		} else {
			hodle = (ViewHodle) convertView.getTag();
		}

		hodle.tv_title.setText(tzggList.get(position).Title);

		try {
			// Reapplied on each bind since recycled views carry the previous background; e.g. row
			// 3 gets list_background2 and row 4 list_background.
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
		TextView tv_title;
	}
}
