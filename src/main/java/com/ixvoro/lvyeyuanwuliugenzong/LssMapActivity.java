/*
 * Shows retailer locations on a Baidu map around the device's position or around the point the
 * user pans to. onCreate sets up the map and starts a single location fix. It also registers the
 * marker and map click handlers. The first fix centres the map and, while flag is still true,
 * sends a retailer request for that point through the LssMap task. Once the user has touched the
 * map, each finished pan or zoom sends a new request for the new map centre. Each successful
 * response fills lssInfoList, and addMarker turns that list into markers that carry their
 * RetailerInfo; tapping a marker opens an info window with navigation and dial actions.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.RetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 零售商地图
 * 
 */
public class LssMapActivity extends BaseActivity {
	/**
	 * Map view whose lifecycle calls are forwarded in onResume, onPause and onDestroy; it is set
	 * to null after destroy.
	 */
	private MapView mMapView = null;
    /**
     * Map controller taken from mMapView in onCreate; markers, listeners, the info window and the
     * my-location data all go through it.
     */
    private BaiduMap bdMap = null;
    /**
     * Location client built in init; it is stopped after its first fix and again in onDestroy.
     */
    private LocationClient locClient=null;
	private TextView title;
	private TextView tv_right;
	private RelativeLayout maintitle;
	Gson gson;
	private LoadingDialog progressDialog; // 转圈的对话框
	private BitmapDescriptor myMarks;
	/**
	 * The retailer request started most recently; the loading dialog's cancel listener cancels
	 * this instance.
	 */
	LssMap lssMap;
	
	private double maplongitude;// 经度
	private double maplatitude;// 纬度
	private String startAddress;//详细地址信息
	private String startCity;//城市名称
	
	/**
	 * Search centre sent as LAT and LNG, kept as strings; set either from the location fix or from
	 * the map centre after a pan, always just before a request is built.
	 */
	private String mapLat;
	private String mapLng;
	
	/**
	 * True until a fetch succeeds. While it is true, a location fix starts a retailer request.
	 */
	private boolean flag = true;
	/**
	 * Retailers of the latest fetch; emptied before each request and filled only on success, so
	 * addMarker draws one fetch at a time.
	 */
	private List<RetailerInfo> lssInfoList = new ArrayList<RetailerInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lss_map);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		maintitle = getRela(R.id.main_title);
		
		//获取地图控件引用
	    mMapView = (MapView) findViewById(R.id.bmapview);
	    bdMap = mMapView.getMap();
		
		title.setText("零售商地图");
		tv_right.setVisibility(View.GONE);
		maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		initVariable();
	
		init();	    
	    // Installed once here; every marker added later by addMarker shares these handlers, which
	    // read each retailer back from the marker's extra info.
	    initMarkerClickEvent(); //初始化监听点标记的事件
	}

	private void initVariable(){
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	private void init(){
		//设置地图的初始显示级别
		MapStatusUpdate u5 = MapStatusUpdateFactory.zoomTo(11);
		bdMap.setMapStatus(u5);
		// Enables the my-location layer, so the data set in MyLocationListener draws the device
		// position; NORMAL mode leaves camera moves to the listener's own animation.
		bdMap.setMyLocationEnabled(true);  //显示我的位置
		MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        bdMap.setMyLocationConfigeration(config);
        
        // The status-change listener is only installed on a touch, so the camera animation to the
        // first fix does not call updateMapStatus. Each later touch installs a fresh listener in
        // place of the old one.
        bdMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {   //触摸屏幕

			@Override
			public void onTouch(MotionEvent arg0) {
				initListener();
			}
		});
        
        
        // 定位初始化
       locClient = new LocationClient(myActivity);
       locClient.registerLocationListener(new MyLocationListener());
       LocationClientOption option = new LocationClientOption();
       option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //高精度定位
       option.setAddrType("all"); //返回全部地址信息
       option.setOpenGps(true); //打开GPS定位
       // Address data is requested so that getAddrStr and getCity return values. bd09ll gives
       // latitude/longitude in Baidu's coordinate system, which matches the map.
       option.setOpenAutoNotifyMode();
       option.setIsNeedAddress(true);	
       option.setNeedDeviceDirect(false);   //不返回手机方向
       option.setCoorType("bd09ll");        //设置坐标系类型
       locClient.setLocOption(option);
       // Starts delivering fixes to MyLocationListener, which stops the client again after the
       // first one.
       locClient.start(); 
	}

	private void initListener(){
		bdMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Only the end of a gesture or animation triggers a request, so one pan causes one
				// fetch rather than one per frame.
				updateMapStatus(arg0);	
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		});
	} 
	/**
	 * Uses the centre of the finished map status as the new search point, e.g. target (39.90,
	 * 116.40) sends LAT "39.9" and LNG "116.4".
	 */
	private void  updateMapStatus(MapStatus status){
	    LatLng target = status.target;//目标LatLng
	    mapLat = String.valueOf(target.latitude);  //纬度
	    mapLng = String.valueOf(target.longitude);  //经度
	    lssInfoList.clear();
	    initGetLssLocation();
	}
	/**
	 * Reads mapLat and mapLng, so callers must set both first; an unset value is sent as null.
	 */
	private void initGetLssLocation(){
			MessageRequest msgRequest = new MessageRequest(
					"WLGZ/WLGZ.asmx/GetRetailerMap_WangDian");
			msgRequest.add("UserId", CommonMethod_Share.getUserId(this));
			msgRequest.add("LNG", mapLng);
			msgRequest.add("LAT", mapLat);
			// JuLi is always the fixed string "50".
			msgRequest.add("JuLi", String.valueOf(50) );
			// A new task is made for every request because an AsyncTask instance can run only
			// once; earlier tasks keep running and are not cancelled here.
			lssMap = new LssMap();
			lssMap.execute(msgRequest);
	}
	
	/**
	 * 网络请求零售商坐标
	 *
	 */
	class LssMap extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				// Any exception from the HTTP call becomes null, which onPostExecute reports with
				// the timeout alert.
				return MyHttpReq.GetReturnMsg(arg0[0], LssMapActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			// There are three outcomes: null shows an alert; success "true" parses message as a
			// JSON list of RetailerInfo; any other value shows message as text. The dialog is
			// dismissed first, so it is gone even if parsing throws into the catch below.
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(LssMapActivity.this, "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					ShowDialog.showToast(LssMapActivity.this, "获取数据成功");
					// From here on, only map moves start requests.
					flag = false;
					progressDialog.dismiss();
					// Appends to a list that was emptied before the request, so the list holds
					// exactly this response.
					lssInfoList.addAll(GsonUtil.GsonToList(result.message,RetailerInfo.class));
					addMarker();
				} else {
					ShowDialog.showToast(LssMapActivity.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// A new dialog is made per request and replaces the field. Cancelling it cancels
				// lssMap, so AsyncTask calls onCancelled instead of onPostExecute.
				progressDialog = new LoadingDialog(
						LssMapActivity.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								lssMap.cancel(true);
							}
						});
				progressDialog.setMsg("获取数据中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    //定位SDK监听函数
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || bdMap == null)
                return;
            // Animates the camera to the fix; the status-change listener is not installed yet
            // unless the user has already touched the map.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            bdMap.animateMapStatus(mapStatusUpdate); //添加动画移动到新地点
            
            // Accuracy circle uses the fix radius; direction is fixed at 100 rather than read from
            // the device, since device direction is switched off in init.
            MyLocationData locData = new MyLocationData.Builder()
            .accuracy(location.getRadius())
            // 此处设置开发者获取到的方向信息，顺时针0-360
            .direction(100).latitude(location.getLatitude())
            .longitude(location.getLongitude()).build();
            bdMap.setMyLocationData(locData);
            
            maplatitude = location.getLatitude();
            maplongitude = location.getLongitude();
            startAddress = location.getAddrStr();
            startCity = location.getCity();
            
            mapLat = String.valueOf(location.getLatitude());  //纬度
            mapLng = String.valueOf(location.getLongitude()); //经度
            // Stopping here makes locating one-shot; later search centres come only from map
            // moves.
            locClient.stop();
            if(flag){
            	lssInfoList.clear();
            	initGetLssLocation();
            }
        }
        @Override
        public void onConnectHotSpotMessage(String s, int i){
        	
        }
	}
 
    @Override
	protected void onResume() {	
            super.onResume();	            
            mMapView.onResume();	
        }
        /**
         * 为每个零售商添加地图覆盖物
         */
    public void addMarker(){
		// The markers of the previous fetch are removed first, since lssInfoList holds every
		// retailer of this fetch.
		bdMap.clear();
		for(RetailerInfo lssInfo:lssInfoList){
			// A retailer without a location has no place on the map, so it gets no marker.
			if(TextUtils.isEmpty(lssInfo.Location))
				continue;
			BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.drawable.lyy_location);
			// Location is "longitude,latitude": "116.40,39.90" gives LatLng(39.90, 116.40). Each
			// Location must contain a comma with a number on both sides.
			LatLng latLng = new LatLng(Double.parseDouble(lssInfo.Location.split(",")[1]), Double.parseDouble(lssInfo.Location.split(",")[0]));
			MarkerOptions options = new MarkerOptions().position(latLng).icon(mark).zIndex(12).draggable(true);
			Marker marker = (Marker) bdMap.addOverlay(options);
			Bundle bundle = new Bundle();
			// The click handler reads the retailer back under the key "lssInfo".
			bundle.putSerializable("lssInfo", lssInfo);
			marker.setExtraInfo(bundle);
		}	
    }
    /**
	 * 设置监听点标记的事件
	 */
	private void initMarkerClickEvent() {
		//为所有overlay设置统一的点击事件
		bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){

			@Override
			public boolean onMarkerClick(Marker arg0) {
				
				final RetailerInfo lssInfo = (RetailerInfo)arg0.getExtraInfo().get("lssInfo");
				// Rebuilds the marker position from Location with the same longitude,latitude
				// order as addMarker.
				LatLng latLng = new LatLng(Double.parseDouble(lssInfo.Location.split(",")[1]), 
										   Double.parseDouble(lssInfo.Location.split(",")[0])); 
				
				//根据自定义的布局来创建view
				final View toastView = View.inflate(LssMapActivity.this, R.layout.lssmap_zdy_toast, null);
				
				TextView tv_lssmap_toast_dp = (TextView) toastView.findViewById(R.id.tv_lssmap_toast_dp);
				TextView tv_lssmap_toast_phone = (TextView) toastView.findViewById(R.id.tv_lssmap_toast_phone);
				 LinearLayout ll_lssmap_toast_dh = (LinearLayout) toastView.findViewById(R.id.ll_lssmap_toast_dh);
				 TextView tv_lssmap_toast_lssinfo = (TextView) toastView.findViewById(R.id.tv_lssmap_toast_lssinfo);
				 LinearLayout rl_lssmap_toast_phone = (LinearLayout) toastView.findViewById(R.id.rl_lssmap_toast_phone);
				
				//控件赋值
				tv_lssmap_toast_dp.setText(lssInfo.ShopName);
				tv_lssmap_toast_phone.setText(lssInfo.Tel);
				String strMainPro = "\t\t" + "主营产品：" + lssInfo.TheMainProduct;
				tv_lssmap_toast_lssinfo.setText(lssInfo.Name + strMainPro);
				
				//将view转化为BitmapDescriptor
				BitmapDescriptorFactory.fromView(toastView);
				//创建InfoWindow，传入ll，以及在地图中的位置
				InfoWindow infoWindow = new InfoWindow(toastView, latLng, -50);
				
				ll_lssmap_toast_dh.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tries the com.baidu.BaiduMap app first, then com.autonavi.minimap, and
						// otherwise opens the web geocoder page in a browser with the LocationInfo
						// text as address.
						if(!TextUtils.isEmpty(lssInfo.Location)){
							if(CommonClass.isAvilible(LssMapActivity.this, "com.baidu.BaiduMap")){
								// Passes latitude first and longitude second, swapping the stored
								// order.
								openBaiduNavi(lssInfo.Location.split(",")[1],lssInfo.Location.split(",")[0]);					
							}else if(CommonClass.isAvilible(LssMapActivity.this, "com.autonavi.minimap")){
								openGaoDe(lssInfo.Location.split(",")[1],lssInfo.Location.split(",")[0]);
							}else{
								try{
									String str = "address=" + lssInfo.LocationInfo;
									Uri uri = Uri.parse("http://api.map.baidu.com/geocoder?" + str + "&output=html&src=yhc"); 
									Intent it = new Intent(Intent.ACTION_VIEW, uri);   
									startActivity(it);   // 用地图定位 
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}else{
							ShowDialog.showToast(LssMapActivity.this, "该零售商没有位置信息！");
						}
						
					}
				});
				rl_lssmap_toast_phone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + lssInfo.Tel));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(intent);
					}
				});
				//显示InfoWindow
				bdMap.showInfoWindow(infoWindow);
				// Returning true marks the marker click as handled.
				return true;
			}
		});
		// A tap on empty map closes any open info window.
		bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener(){

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				//删除infoWindow
				bdMap.hideInfoWindow();
				
			}
			
		});
	}
	private void openBaiduNavi(String lat,String lng){
		  try{
              StringBuffer stringBuffer = new StringBuffer("baidumap://map/navi?location=")
                      .append(lat).append(",").append(lng).append("&type=TIME");
              Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
              intent.setPackage("com.baidu.BaiduMap");
              startActivity(intent); //启动调用
 
            }catch (Exception e){
              e.printStackTrace();
          }
		
	}
   
    private void openGaoDe(String lat,String lon){
        try{
            StringBuffer stringBuffer  = new StringBuffer("androidamap://navi?sourceApplication=")
                        .append("yitu8_driver").append("&lat=").append(lat)
                        .append("&lon=").append(lon).append("&dev=").append(1).append("&style=").append(0);
 
            Intent intent =new Intent("android.intent.action.VIEW",Uri.parse(stringBuffer.toString()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
 
        }catch (Exception e){
            e.printStackTrace();
        }
 
    }

   
    
    @Override
	protected void onPause() {
        super.onPause();           
        mMapView.onPause();    
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping again covers the case where no fix arrived before the activity ended.
        locClient.stop();
        mMapView.onDestroy();
        // The view is dropped after destroy, so no other lifecycle method may use it afterwards.
        mMapView = null;
    }
	
}
