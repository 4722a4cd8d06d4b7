/*
 * A generic ListView adapter: subclasses supply only convert, which binds one item to a row
 * inflated from layoutId. getView reuses recycled rows through an AAViewHolder kept in the view
 * tag, stamps the row position and then calls convert. The constructor and resetData copy the
 * incoming list. addData, clearData and removeData change the adapter's own list in place. Every
 * mutator ends with notifyDataSetChanged, so the ListView never reads a size that differs from the
 * data.
 */
package com.ixvoro.lvyeyuanwuliugenzong.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行由 layoutId 填充，子类在 convert 中绑定数据
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    private int layoutId;

    public AAComAdapter(Context context, int layoutId) {
        this(context, layoutId, null, false);
    }

    /**
     * @param data 初始数据（复制一份）
     * @param flag 未使用
     */
    public AAComAdapter(Context context, int layoutId, List<T> data, boolean flag) {
        this.mContext = context;
        this.layoutId = layoutId;
        // Copying means later changes to the caller's list do not reach the adapter until
        // resetData or addData is called; a null list becomes empty, so getCount returns 0 instead
        // of throwing.
        this.mDatas = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    public abstract void convert(AAViewHolder holder, T item);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * 列表带头部时，按列表点击位置取数据
     */
    public T getItem(ListView listView, int position) {
        // Header rows count in the ListView's click position; with one header, a click at position
        // 3 maps to data index 2. A click on the header itself gives -1, which makes the list
        // throw.
        return getItem(position - listView.getHeaderViewsCount());
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it is not stable across insertions or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AAViewHolder holder;
        // A null convertView means no recycled row exists; the new holder is stored as the tag so
        // later reuse can skip inflation and findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new AAViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AAViewHolder) convertView.getTag();
        }
        // Set before convert so that holder.getPosition() inside convert, or in listeners created
        // there, reports the position being bound now and not the row's previous one.
        holder.setPosition(position);
        convert(holder, getItem(position));
        return convertView;
    }

    /**
     * 换成新数据（复制一份，不改动传入的列表）
     */
    public void resetData(List<T> list) {
        mDatas = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    /**
     * 追加数据（分页）
     */
    public void addData(List<T> list) {
        if (list != null) {
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        // Uses remove(int) by index; a position outside 0..size-1 throws IndexOutOfBoundsException
        // before notifying.
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 当前数据列表（就是适配器正在用的列表）
     */
    public List<T> getList() {
        // Edits to the returned list change what the adapter shows, but the list redraws only
        // after notifyDataSetChanged.
        return mDatas;
    }
}
