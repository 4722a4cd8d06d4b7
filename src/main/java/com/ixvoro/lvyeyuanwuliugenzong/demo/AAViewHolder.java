/*
 * Caches the child views of one adapter row by id, so each findViewById runs once per row and not
 * on every bind. The typed getters all go through a single generic lookup that casts to what the
 * caller's return type expects. The adapter creates holders and sets positions through
 * package-private members, so subclasses can read the position but not change it.
 */
package com.ixvoro.lvyeyuanwuliugenzong.demo;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyGridView;
import com.ixvoro.lvyeyuanwuliugenzong.view.ZdyListView;

/**
 * AAComAdapter 的行视图缓存：按 id 查找并缓存行内控件，记录行的当前位置
 */
public class AAViewHolder {

    /**
     * SparseArray maps int ids to views without boxing the keys.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    AAViewHolder(View convertView) {
        this.convertView = convertView;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * 行当前绑定的位置
     */
    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // A missing id stores null, so the next call for that id searches the row again and
            // returns null again.
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked here. Asking for the wrong type, such as getBtn on a TextView id,
        // fails with ClassCastException in the calling getter.
        return (V) view;
    }

    public AAViewHolder setText(int id, String text) {
        TextView tv = getView(id);
        tv.setText(text);
        return this;
    }

    public TextView getTV(int id) {
        return getView(id);
    }

    public ImageView getImage(int id) {
        return getView(id);
    }

    public LinearLayout getLine(int id) {
        return getView(id);
    }

    public EditText getET(int id) {
        return getView(id);
    }

    public Button getBtn(int id) {
        return getView(id);
    }

    public ZdyGridView getzdyGV(int id) {
        return getView(id);
    }

    public ZdyListView getzdyLV(int id) {
        return getView(id);
    }
}
