/*
 * Shows one position from the launching intent's "message" extra, given as "lat,lon", as a marker
 * on a Baidu map, reverse-geocodes it, and shows the found address with the "time" extra in an
 * info window. onCreate reads the extras and calls addInfosOverlay, which starts the GeoCoder
 * request; onGetReverseGeoCodeResult later sets address and shows the window. With UserStatus
 * "chatmessage" the send button is hidden; otherwise tapping it runs send, which stores a
 * MessageBean of file type 34, builds JSON with SendMessage, hands it to XmppMessageService, then
 * broadcasts and closes the screen. The MapView is driven through onResume, onPause and onDestroy.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.ReceiveMessage;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.tool.XmppMessageService;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示位置信息，并可将该位置作为消息发送
 */
public class ItemizedOverlayNew extends BaseActivity implements
		OnGetGeoCoderResultListener, OnClickListener {
	private MapView mMapView = null; // 地图View
	private BaiduMap mBaiduMap;
	private BitmapDescriptor mIconMaker;
	private RelativeLayout rl_top;
	private Button button_send;
	private Button m_btnforward;
	private Button m_btnnext;
	public String m_straddr = null;
	private String account;
	private String cId;
	private String UserStatus;
	GeoCoder mSearch = null; // 搜索模块
	public List<Drawable> res = new ArrayList<Drawable>();
	public View viewCache;
	private LoadingDialog dialog;
	public TextView textview;
	String time = "";
	/**
	 * Starts as the "localPath" extra and is replaced by the geocoded address once it arrives, so
	 * send stores whichever value is current when it is tapped.
	 */
	private String address;
	public String _result;
	private String lat_string;
	private String lon_string;
	String localPath="";
	private String receiver;
	List<String> list;
	/** 判断是否为第一次定位 */
	private volatile boolean isFristLocation = true;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.mapview);
		list=new ArrayList<String>();
		// getExtras returns null when the intent has no extras, and this line then throws, so
		// callers must always pass extras.
		_result=getIntent().getExtras().getString("message");
		Common.systemPrint("_result"+_result);
		time=getIntent().getStringExtra("time");
		localPath=getIntent().getStringExtra("localPath");
		isFristLocation=true;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 构建Marker图标
		mIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		// Zoom level 13 is set first; addInfosOverlay later only recentres, so the zoom is kept.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.setMapStatus(msu);
		mSearch = GeoCoder.newInstance();
		// Registering this activity routes reverse-geocode results to onGetReverseGeoCodeResult.
		mSearch.setOnGetGeoCodeResultListener(ItemizedOverlayNew.this);
		m_btnforward = (Button) findViewById(R.id.forward);
		m_btnnext = (Button) findViewById(R.id.next);
		ImageView title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setVisibility(View.VISIBLE); // 返回按钮设置
		title_bar_left.setOnClickListener(this);
		ImageView logoimg = (ImageView) findViewById(R.id.logoimg);
		Common.setLogImg(logoimg); // logo 图标
		logoimg.setOnClickListener(this);
		ImageView title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setVisibility(View.GONE);
		TextView tile = (TextView) findViewById(R.id.titleTxt);
		tile.setText("所在位置");
		button_send = (Button) findViewById(R.id.button_send);
		button_send.setText("发送");
		button_send.setVisibility(View.VISIBLE);
		UserStatus = getIntent().getExtras().getString("UserStatus");
		// In chat mode the map is view-only, so the send button is hidden and the title changes.
		if (UserStatus!=null&&UserStatus.equals("chatmessage")) {
			tile.setText("位置信息");
			button_send.setVisibility(View.GONE);
		}
		button_send.setOnClickListener(this);
		m_btnforward.setOnClickListener(this);
		m_btnnext.setOnClickListener(this);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		rl_top.setVisibility(View.VISIBLE);
		account = getIntent().getExtras().getString("account"); 
		cId = getIntent().getExtras().getString("cId");
		receiver=getIntent().getExtras().getString("receiver");
		// 在地图上添加位置标记
		addInfosOverlay(_result);
	}

	/**
	 * 初始化地图点击 事件
	 */
	private void initMapClickEvent() {
		// Tapping the map hides the info window; onMapPoiClick returns false, so POI taps are not
		// consumed here.
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// 隐藏弹窗
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * 向地图添加Marker点
	 */
	public void addInfosOverlay(String value) {
		// clear removes earlier markers and info windows so only the current position is shown.
		mBaiduMap.clear();
		// 坐标点
		if (_result != null) {
			// Expects at least two comma-separated numbers; for example, "31.2,121.5" gives
			// LatLng(31.2, 121.5). A single value throws ArrayIndexOutOfBoundsException, and
			// non-numeric text throws NumberFormatException.
			String[] values = _result.split(",");
			int lat = 0;
			int lon = 0;
			lat_string= values[0];
			lon_string= values[1];
			address = localPath;
			LatLng latLng = new LatLng(Double.parseDouble(values[0]),
					Double.parseDouble(values[1]));
			Common.systemPrint(lat + "," + lon);
			// 反向地理编码获取地址
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
					.icon(mIconMaker).zIndex(5);
			// 在地图上添加Marker，并显示
			Marker marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
			// Centres the map on the marker at the zoom set in onCreate.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.setMapStatus(u);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed and the marker bitmap recycled before the reference is
		// dropped, because mMapView is only usable until this call.
		super.onDestroy();
		mMapView.onDestroy();
		mIconMaker.recycle();
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure only a toast is shown, address keeps the localPath value and no info window
		// appears.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ItemizedOverlayNew.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		address = result.getAddress();
			// The TextView is not added to a layout; it is turned into a bitmap by fromView and
			// drawn as the info window, showing the time line above the address.
			TextView location = new TextView(getApplicationContext());
			location.setBackgroundResource(R.drawable.location_tips);
			location.setPadding(30, 20, 30, 50);
			location.setText("时间："+time+"\n"+address);
						
			LatLng ll = result.getLocation();
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
					.fromView(location);
			// 为弹出的InfoWindow添加点击事件
			InfoWindow.OnInfoWindowClickListener infoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					// 隐藏InfoWindow
					mBaiduMap.hideInfoWindow();
				}
			};
			// 创建InfowWindow
			InfoWindow mInfoWindow = new InfoWindow(bitmapDescriptor, ll, -47,
					infoWindowClickListener);
			mBaiduMap.showInfoWindow(mInfoWindow);
	}
 	/**
 	 * Inserts the message locally first so the returned row id, narrowed to int, can be passed to
 	 * XmppMessageService with the sent content. localPath stores "lat,lon,time" and fileName
 	 * stores the current address. A missing network only shows a toast; sending is still
 	 * attempted. Any exception is caught and dropped, so onClick still broadcasts and finishes.
 	 */
 	private void send(){
 		try{
			DataBaseAdapter dataBaseAdapter=new DataBaseAdapter(this);
			String msgId = Common.getGUID();
			String date = WebService.getCurrentTimes();
			String pn = SharedPre.get(this, SharedPre.user_pn);
			MessageBean mBean=new MessageBean();			
			mBean.fileName=address ;
			mBean.fileSize =0;
			mBean.fileType = 34;
			mBean.messageId = msgId;
			mBean.remark="";
			mBean.status = 1;
			mBean.localPath =lat_string+","+lon_string+","+time;
			mBean.serverPath ="";
			mBean.isReceiveComplete = 0;
			mBean.isSenderComplete = 0;
			mBean.sender=receiver;
			mBean.receiver=account;
			mBean.point = "100";
			mBean.isRead = 1;
			mBean.time=date;
			mBean.type = 0;
			mBean.remark="";
			long fag=dataBaseAdapter.insertMessage(mBean);
			int fileid=(int) fag;
			String content= SendMessage.objectToJson(pn, SendMessage.objectToJsonMap(lat_string,lon_string,address),
					34, receiver, msgId, date,
					SharedPre.get(this, SharedPre.user_account));
			Common.systemPrint(content);
			boolean flag = ReceiveMessage.isNetworkConnected(this);
			if (!flag) {
				Toast.makeText(this, R.string.network_exception,
						Toast.LENGTH_SHORT).show();
			}
			if(dataBaseAdapter!=null){
				dataBaseAdapter.close();
			}
			XmppMessageService.sendMsgToSingleUser(receiver, content, dataBaseAdapter, this, fileid);
		}catch(Exception e){
			
		}
		
	}

	/**
	 * The logo and back arrow both register this listener, but only the back arrow, send button
	 * and backTxt ids have cases, so a logo tap does nothing here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.button_send:
			this.send();
			// After sending, the "android.egean.recevier.msgdata" broadcast goes out before the
			// screen closes.
			sendBroadcast(new Intent("android.egean.recevier.msgdata"));
			finish();
			break;
		case R.id.backTxt:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		}
	}
}
