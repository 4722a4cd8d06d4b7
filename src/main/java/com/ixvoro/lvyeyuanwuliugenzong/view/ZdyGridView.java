package com.ixvoro.lvyeyuanwuliugenzong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部行、自身不滚动的 GridView（放在列表行里用）
 */
public class ZdyGridView extends GridView {

    public ZdyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
