package com.ixvoro.lvyeyuanwuliugenzong.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 可点击左右图标的输入框：在左（右）侧图标上抬起手指时回调 OnDrawableListener
 */
public class ZdyEditText extends EditText {

    private OnDrawableListener listener;

    public ZdyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableClickListener(OnDrawableListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX();
            if (drawables[2] != null && x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
                listener.onDrawableRightClick(this);
                // 点图标不再当作点输入框
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (drawables[0] != null && x >= getPaddingLeft() && x <= getTotalPaddingLeft()) {
                listener.onDrawableLeftClick(this);
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnDrawableListener {
        void onDrawableRightClick(View view);

        void onDrawableLeftClick(View view);
    }
}
