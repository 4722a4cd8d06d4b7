/*
 * Stand-in for the pull-to-refresh / load-more list view of the com.hankkin "library" artifact
 * (com.hankkin.library.RefreshSwipeMenuListView), which no registry reachable here serves.
 * Written from the app's callers: only the members they use, no swipe menu.
 */
package com.hankkin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView with one refresh header (position 0) and a load-more footer. Pulling down at the
 * top past a threshold and letting go calls onRefresh(); a scroll that ends with the last row
 * visible calls onLoadMore(). Which of the two happen depends on setListViewMode: 1 refresh
 * only, 2 load-more only, 3 both. complete() ends both indicators.
 */
public class RefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

    /** Callbacks for the two gestures. */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;
    private static final int MODE_BOTH = 3;

    /** How far (in dp) the finger must pull down at the top before letting go refreshes. */
    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener mListener;
    private int mMode = MODE_BOTH;

    private TextView mHeaderText;
    private TextView mFooterText;
    private final int mPullDistance;

    private boolean mRefreshing;
    private boolean mLoading;

    /** Touch state of the current gesture. */
    private float mDownY;
    private boolean mDownAtTop;
    private boolean mPulledDown;

    public RefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPullDistance = (int) (PULL_DISTANCE_DP * density);
        int padding = (int) (12 * density);

        // Each indicator sits in a wrapper that collapses to no height while the indicator is
        // hidden. Both are added as non-selectable, so tapping them is no item click.
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(padding, padding, padding, padding);
        mHeaderText.setText("下拉刷新");
        mHeaderText.setVisibility(View.GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setText("正在加载…");
        mFooterText.setVisibility(View.GONE);
        footer.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 1 = refresh only, 2 = load-more only, 3 = both. */
    public void setListViewMode(int mode) {
        mMode = mode;
    }

    /** Ends the refresh and the load-more indicator. */
    public void complete() {
        mRefreshing = false;
        mLoading = false;
        mHeaderText.setText("下拉刷新");
        mHeaderText.setVisibility(View.GONE);
        mFooterText.setVisibility(View.GONE);
    }

    /**
     * Called before a page is appended. Appending rows leaves the rows on screen where they are,
     * so the scroll position is kept as it is.
     */
    public void Selection(List<?> list) {
    }

    private boolean canRefresh() {
        return mMode == MODE_REFRESH || mMode == MODE_BOTH;
    }

    private boolean canLoadMore() {
        return mMode == MODE_LOAD_MORE || mMode == MODE_BOTH;
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownAtTop = isAtTop();
                mPulledDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownAtTop && ev.getY() > mDownY) {
                    mPulledDown = true;
                    if (canRefresh() && !mRefreshing) {
                        mHeaderText.setText("下拉刷新");
                        mHeaderText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulledDown && canRefresh() && !mRefreshing) {
                    if (ev.getY() - mDownY >= mPullDistance) {
                        startRefresh();
                    } else {
                        mHeaderText.setVisibility(View.GONE);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    mHeaderText.setVisibility(View.GONE);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh() {
        if (mListener == null) {
            mHeaderText.setVisibility(View.GONE);
            return;
        }
        mRefreshing = true;
        mHeaderText.setText("正在刷新…");
        mHeaderText.setVisibility(View.VISIBLE);
        mListener.onRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || mPulledDown) {
            return;
        }
        if (!canLoadMore() || mLoading || mRefreshing || mListener == null) {
            return;
        }
        // The last data row, the one just above the footer, is on screen.
        int lastDataPosition = getCount() - 1 - getFooterViewsCount();
        if (lastDataPosition >= getHeaderViewsCount() && getLastVisiblePosition() >= lastDataPosition) {
            mLoading = true;
            mFooterText.setVisibility(View.VISIBLE);
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
