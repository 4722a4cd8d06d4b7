/*
 * Shows up to three LX_Info_Sub records as rows displaying each record's WLM, with backgrounds
 * alternating by parity. The public lxjlxxList may hold more, but getCount caps the rows shown, so
 * the list only ever asks getView for positions 0 to 2. resetData and addAllItem change the list
 * and redraw; addItem does not redraw.
 */
package com.ixvoro.lvyeyuanwuliugenzong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.R;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Sub;

import java.util.ArrayList;
import java.util.List;

public class YluBfWlm_Adapter extends BaseAdapter {
	Context context;

	/**
	 * Upper bound on rows reported to the list view, independent of how many records lxjlxxList
	 * holds.
	 */
	private static final int MAX_ITEM_COUNT = 3;

	/**
	 * Kept by reference when passed to the two-argument constructor, so the caller sees later
	 * changes.
	 */
	public List<LX_Info_Sub> lxjlxxList = new ArrayList<LX_Info_Sub>();

	public YluBfWlm_Adapter(Context context) {
		this.context = context;
	}

	public YluBfWlm_Adapter(Context context, List<LX_Info_Sub> lxjlxxList) {
		this.context = context;

		this.lxjlxxList = lxjlxxList;
	}

	public void resetData(List<LX_Info_Sub> lxjlxxList) {
		this.lxjlxxList.clear();
		this.lxjlxxList.addAll(lxjlxxList);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// Returns the record count up to the cap: 2 records give 2 rows, 5 records give 3 rows,
		// and records 4 and 5 stay in the list unshown.
		if (lxjlxxList.size() <= MAX_ITEM_COUNT) {
			return lxjlxxList.size();
		} else {
			return MAX_ITEM_COUNT;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	public void addItem(LX_Info_Sub mUserModel) {
		// Does not redraw; also, once three records exist, a new record is stored but not
		// displayed.
		lxjlxxList.add(mUserModel);
	}

	public void addAllItem(List<LX_Info_Sub> conversationList) {
		lxjlxxList.addAll(conversationList);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodle hodle = null;
		// Inflates a row only when none is recycled; the holder in the tag carries the TextView
		// and ImageView lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lxjl_list_wlm_item, null);
			hodle = new ViewHodle();
			hodle.tv_wlm = (TextView) convertView.findViewById(R.id.tv_lxjl_list_item_wlm);
			hodle.iv_delete = (ImageView) convertView.findViewById(R.id.iv_lxjl_list_item_delete);

			convertView.setTag(hodle);
		} else {
			hodle = (ViewHodle) convertView.getTag();
		}

		hodle.tv_wlm.setText(lxjlxxList.get(position).WLM);

		try {
			// Set every bind because recycled views keep the old background: positions 0 and 2 use
			// list_background, position 1 uses list_background2.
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
		TextView tv_wlm;
		ImageView iv_delete;
	}
}
