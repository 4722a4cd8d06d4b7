/*
 * Lets the user pick a place on a Baidu map and returns it. init configures the map and starts a
 * one-shot high-accuracy location request. The first result goes through setPoint, which centers
 * the map, draws the marker and records the coordinates, and its address fills the text box. A map
 * tap calls setPoint again, replacing the coordinates but not the address text. The confirm button
 * returns the address text and the last recorded latitude and longitude as strings.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;

/**
 * 选择位置：定位当前位置（可点击地图修改），返回 xzLocation、xzLatitude、xzLongitude（bd09ll）
 */
public class LocationDemo extends BaseActivity {
    private MapView mMapView = null;
    private BaiduMap bdMap = null;
    private LocationClient locClient = null;
    private RelativeLayout maintitle;
    private TextView title, tv_right;
    private EditText et_location;
    private Button btn_sure;

    /**
     * Empty until the first location result or map tap arrives; setPoint is the only code that
     * writes these.
     */
    private String xzLatitude = "";// 纬度
    private String xzLongitude = "";// 经度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_demo);
        title = (TextView) findViewById(R.id.title_text);
        tv_right = (TextView) findViewById(R.id.title_you);
        maintitle = (RelativeLayout) findViewById(R.id.main_title);
        title.setText("选择位置");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        et_location = (EditText) findViewById(R.id.et_location_dz);
        btn_sure = (Button) findViewById(R.id.btn_location_sure);
        btn_sure.setOnClickListener(onClick);

        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapview);
        bdMap = mMapView.getMap();
        init();
    }

    private void init() {
        //设置地图的初始显示级别
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        bdMap.setMapStatus(u);
        bdMap.setMyLocationEnabled(true);  //显示我的位置
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        bdMap.setMyLocationConfigeration(config);

        //点击地图修改选择的位置
        bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                // Taps on labeled points of interest are not used to set the selection here.
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                setPoint(arg0.latitude, arg0.longitude, 0);
            }
        });

        // 定位初始化
        locClient = new LocationClient(myActivity);
        locClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //高精度定位
        option.setAddrType("all"); //返回全部地址信息
        option.setOpenGps(true); //打开GPS定位
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);   //不返回手机方向
        // bd09ll makes the reported latitude and longitude Baidu-coordinate values, and those are
        // what the activity returns.
        option.setCoorType("bd09ll");        //设置坐标系类型
        locClient.setLocOption(option);
        locClient.start();
    }

    /**
     * 在地图上显示选择的位置
     */
    private void setPoint(double latitude, double longitude, float radius) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        bdMap.animateMapStatus(mapStatusUpdate);
        // The map's own my-location marker doubles as the selection marker. radius is the location
        // result's accuracy, or 0 for a map tap.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(radius)
                .direction(100).latitude(latitude)
                .longitude(longitude).build();
        bdMap.setMyLocationData(locData);
        // Coordinates are stored as text through String.valueOf; for example, 39.915 becomes
        // "39.915".
        xzLatitude = String.valueOf(latitude);
        xzLongitude = String.valueOf(longitude);
    }

    //定位SDK监听函数
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Skips a callback that arrives with no location or no map.
            if (location == null || bdMap == null)
                return;
            setPoint(location.getLatitude(), location.getLongitude(), location.getRadius());
            if (!TextUtils.isEmpty(location.getAddrStr())) {
                et_location.setText(location.getAddrStr());
            }
            //只定位一次
            locClient.stop();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_sure) {
                String xzLocation = CommonClass.getEditText(et_location);
                // Confirming is blocked only while both the address and the latitude are empty. A
                // typed address with no location result yet returns empty coordinates, and a
                // result without an address returns an empty address.
                if (TextUtils.isEmpty(xzLocation) && TextUtils.isEmpty(xzLatitude)) {
                    ShowDialog.showToast(LocationDemo.this, "正在定位，请稍候！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("xzLocation", xzLocation);
                intent.putExtra("xzLatitude", xzLatitude);
                intent.putExtra("xzLongitude", xzLongitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity lifecycle through these forwarded calls.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are stopped before the map view is released.
        locClient.stop();
        mMapView.onDestroy();
        mMapView = null;
    }
}
