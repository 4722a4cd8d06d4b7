/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry reachable
 * here serves. Written from the app's callers (LssMapActivity, LocationDemo): only the members
 * they use, in the forms they use them.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * A plain map surface. It shows a line with the centre (and the user's position), each marker
 * as a small tappable icon in a column at the left (positions are not drawn geographically), and
 * the info window's view at the bottom. Tapping a marker icon fires the marker-click listener;
 * tapping the background fires the map-click listener with the centre; dragging the background
 * moves the centre against the drag and fires the status-change listener.
 */
public class MapView extends FrameLayout {

    /** Degrees the centre moves per pixel dragged. */
    private static final double DEGREES_PER_PIXEL = 0.0001;

    private final BaiduMap map;
    private final TextView statusText;
    private final LinearLayout markerColumn;
    private View infoWindowView;

    private final int touchSlop;
    private final int markerSize;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        markerSize = (int) (32 * density);
        int padding = (int) (8 * density);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));

        statusText = new TextView(context);
        statusText.setPadding(padding, padding, padding, padding);
        statusText.setTextColor(Color.DKGRAY);
        addView(statusText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        ScrollView scroll = new ScrollView(context);
        markerColumn = new LinearLayout(context);
        markerColumn.setOrientation(LinearLayout.VERTICAL);
        markerColumn.setPadding(padding, padding, padding, padding);
        scroll.addView(markerColumn);
        addView(scroll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT));

        map = new BaiduMap(this);
        showStatus();
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Lifecycle call from the activity; the stand-in has nothing to resume. */
    public void onResume() {
    }

    /** Lifecycle call from the activity; the stand-in has nothing to pause. */
    public void onPause() {
    }

    /** Lifecycle call from the activity: drops the overlays and the info window. */
    public void onDestroy() {
        map.clear();
    }

    /** Removes the marker icons and the info window. */
    void removeOverlayViews() {
        markerColumn.removeAllViews();
        setInfoWindowView(null);
    }

    void showStatus() {
        LatLng target = map.getTarget();
        String text = String.format(Locale.US, "中心 %.5f, %.5f", target.latitude, target.longitude);
        MyLocationData location = map.getShownLocation();
        if (location != null) {
            text += String.format(Locale.US, "\n我的位置 %.5f, %.5f", location.latitude, location.longitude);
        }
        statusText.setText(text);
    }

    /** Shows a marker as an icon; its tag is the Marker. */
    void addMarkerView(final Marker marker) {
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (marker.icon != null && marker.icon.resId != 0) {
            icon.setImageResource(marker.icon.resId);
        }
        icon.setTag(marker);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.markerTapped(marker);
            }
        });
        markerColumn.addView(icon, new LinearLayout.LayoutParams(markerSize, markerSize));
    }

    /** Shows the view at the bottom of the map, or removes the one shown when view is null. */
    void setInfoWindowView(View view) {
        if (infoWindowView != null) {
            removeView(infoWindowView);
        }
        infoWindowView = view;
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.touched(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    map.backgroundTapped();
                } else {
                    // Dragging down shows what lies north, so the centre's latitude grows;
                    // dragging right shows what lies west.
                    LatLng target = map.getTarget();
                    map.moveTo(new LatLng(target.latitude + dy * DEGREES_PER_PIXEL,
                            target.longitude - dx * DEGREES_PER_PIXEL));
                }
                return true;
        }
        return true;
    }
}
