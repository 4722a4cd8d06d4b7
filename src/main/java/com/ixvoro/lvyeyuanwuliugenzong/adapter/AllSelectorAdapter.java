/*
 * Backs a checkbox list of retailers for group messaging; each row shows the name, the shop and
 * the large-farmer count. Checked state is kept in a static map keyed by retailer ID rather than
 * by position, so it survives list refreshes and other code reads it through getIsSelected. The
 * constructor empties that map and marks every retailer unchecked. resetData replaces the list
 * contents and adds unchecked entries only for IDs not seen before.
 */
package com.ixvoro.lvyeyuanwuliugenzong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.R;
import com.ixvoro.lvyeyuanwuliugenzong.bean.FarmerRetailerInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 群发短信选择零售商的多选列表。选中状态按零售商 ID 存在静态表 isSelected 中。
 */
public class AllSelectorAdapter extends BaseAdapter {

    /**
     * The map is static, so every adapter instance shares it, and constructing a new adapter
     * clears selections made through another.
     */
    private static HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();

    private List<FarmerRetailerInfo> list;
    private Context context;

    /**
     * 使用调用方的列表本身；所有零售商先置为未选中
     */
    public AllSelectorAdapter(List<FarmerRetailerInfo> list, Context context) {
        // The caller's list object is kept as is, and resetData later changes it in place.
        this.list = list;
        this.context = context;
        isSelected.clear();
        initSelected();
    }

    /**
     * 新出现的零售商置为未选中，已有的选中状态保留
     */
    private void initSelected() {
        for (FarmerRetailerInfo info : list) {
            if (!isSelected.containsKey(info.ID)) {
                isSelected.put(info.ID, false);
            }
        }
    }

    public static HashMap<String, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * 换成新数据（填进构造时的列表）
     */
    public void resetData(List<FarmerRetailerInfo> newList) {
        // When the same list is passed, the copy is skipped; otherwise clearing it first would
        // leave nothing to add back.
        if (newList != list) {
            list.clear();
            if (newList != null) {
                list.addAll(newList);
            }
        }
        initSelected();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_allselector, parent, false);
            holder = new ViewHolder();
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb_allselector);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_allselector_name);
            holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_allselector_shop);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_allselector_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FarmerRetailerInfo info = list.get(position);
        holder.tv_name.setText(info.Name);
        holder.tv_shop.setText(info.ShopName);
        holder.tv_count.setText(info.Farmer_AllCount + "个大农户");
        // An ID not in the map shows as unchecked. Row views are reused, so the checkbox is set
        // explicitly for every row.
        Boolean checked = isSelected.get(info.ID);
        holder.cb.setChecked(checked != null && checked);
        return convertView;
    }

    public static class ViewHolder {
        public CheckBox cb;
        TextView tv_name;
        TextView tv_shop;
        TextView tv_count;
    }
}
