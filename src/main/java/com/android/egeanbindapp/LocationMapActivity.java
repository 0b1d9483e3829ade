/*
 * Shows up to six location records as numbered markers on a Baidu map, and when a marker is
 * tapped, looks up its street address and shows it in a popup with the record's time. Records come
 * from one of two places: the launching intent's "message" JSON in chat mode (type "chatmessage"),
 * or a background MyThread that queries WebService by pn for phone or other-device tracking,
 * chosen by gps_mark. Both paths end by posting a code to mHandler, which closes the wait dialog
 * and, for code 22, draws whatever JSON is held in the shared _result field. Marker taps start an
 * asynchronous reverse geocode whose callback builds the popup.
 */
package com.android.egeanbindapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.WebService;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the geocoder listener to receive reverse-geocode results, and the click listener for
 * the back controls and the send button.
 */
public class LocationMapActivity extends BaseActivity implements OnGetGeoCoderResultListener, OnClickListener {
    private MapView mMapView = null; // 地图View
    private BaiduMap mBaiduMap;

    // UI相关
    private BitmapDescriptor mIconMaker;

    private volatile boolean isFristLocation = true;
    GeoCoder mSearch = null; // 搜索模块
    private Button button_send;
    public List<Drawable> res = new ArrayList<Drawable>();


    private Toast mtoast;
    /**
     * Raw JSON array text for the markers. It is set from the intent in chat mode, overwritten
     * with the service reply by MyThread, and nulled by handler case 5.
     */
    public String _result;
    public View viewCache;
    public TextView textview;


    /**
     * These three are filled only in chat mode. Because the drawing loop runs downward, they end
     * up holding record 0's values.
     */
    private String lat_string;
    private String lon_string;
    private String address;
    /**
     * Number of records drawn, capped at 6, so the arrays below and the icon list indices stay in
     * step.
     */
    private int length;

    List<String> list;

    private List<BitmapDescriptor> mIconMakerlis;
    private String[] str_time;
    private Point[] mps;
    private LoadingDialog dialog;
    private String type;
    private String account;
    private String cId;
    private String UserStatus;
    private String receiver;
    private WebService webService;
    private String[] location_time;
    private String pn;
    private RelativeLayout rl_top;
    /**
     * 1 selects phone tracking and 2 selects other-device tracking. It picks the icon set in
     * getImgList and is also sent to the service query.
     */
    private int gps_mark = 1;
    /**
     * Written on each marker tap and read when the matching geocode result arrives to label the
     * popup. Being static, it is shared by every instance of this screen.
     */
    private static String current_time;

    public String m_straddr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The SDK must be initialised before setContentView inflates the layout that contains the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.mapview);
        // The handler dismisses this wait dialog on any message while the screen lives, so every
        // path that posts to it ends the wait.
        dialog = Common.showWaitDialog(LocationMapActivity.this, getResources().getString(R.string.wait));
        list = new ArrayList<String>();
        isFristLocation = true;

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        // 缩放级别13
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(msu);
        // 点击标记时通过逆地理编码获取地址
        mSearch = GeoCoder.newInstance();// 搜索初始化
        mSearch.setOnGetGeoCodeResultListener(this);
        initMarkerClickEvent();
        initMapClickEvent();

        // The launching intent must carry extras, or getExtras() returns null here. In chat mode
        // "message" must be JSON array text.
        _result = this.getIntent().getExtras().getString("message");
        Common.systemPrint("_result" + _result);
        type = this.getIntent().getExtras().getString("type");
        pn = this.getIntent().getExtras().getString("pn");
        webService = new WebService(LocationMapActivity.this);

        ImageView title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
        title_bar_left.setVisibility(View.VISIBLE);
        title_bar_left.setOnClickListener(this);
        ImageView logoimg = (ImageView) findViewById(R.id.logoimg);
        Common.setLogImg(logoimg);
        ((ImageView) findViewById(R.id.title_bar_right)).setVisibility(View.GONE);
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);

        titleTxt.setText("位置信息");
        button_send = (Button) findViewById(R.id.button_send);
        button_send.setText("发送");
        TextView backTxt = (TextView) findViewById(R.id.backTxt);
        // 自定义标题
        String names = this.getIntent().getStringExtra("name");
        if (names != null) {
            backTxt.setText(names);
        } else {
            backTxt.setText("定位");
        }

        backTxt.setVisibility(View.VISIBLE);
        backTxt.setOnClickListener(this);
        button_send.setOnClickListener(this);

        LinearLayout selectLayout = (LinearLayout) findViewById(R.id.selectLayout);

        mtoast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        final TextView phone_text = (TextView) findViewById(R.id.phone_text);
        final TextView qtsb_text = (TextView) findViewById(R.id.qtsb_text);
        selectLayout.setVisibility(View.GONE);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        button_send.setVisibility(View.GONE);
        // Chat mode draws the records passed in. Any other type hides nothing further and fetches
        // records from the server instead.
        if (type != null && type.equals("chatmessage")) {// 判断是否是聊天记录的位置信息点进来的
            rl_top.setVisibility(View.VISIBLE);
            button_send.setVisibility(View.VISIBLE);
            account = this.getIntent().getExtras().getString("account");
            cId = this.getIntent().getExtras().getString("cId");
            UserStatus = this.getIntent().getExtras().getString("UserStatus");
            receiver = this.getIntent().getExtras().getString("receiver");

            try {
                JSONArray jsonarray = new JSONArray(_result);
                // An empty array makes getJSONObject(0) throw. The exception is only logged, so
                // the send button stays visible.
                JSONObject json_data = jsonarray.getJSONObject(0);
                boolean no_types = json_data.isNull("types");
                // A record with a non-null "types" key means the data came from the server, so
                // there is nothing to send back and the button is hidden.
                if (no_types == false) {// 判断定位数据是否来自服务器，前台只发送定位一条数据过来时为false，标示不来自服务器
                    button_send.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 延时后绘制传入的位置信息
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        // Waits six seconds before asking the handler to draw; the wait dialog
                        // stays up until then. An interrupt only logs and still posts 22.
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                    mHandler.sendEmptyMessage(22);
                }

            }.start();
        } else {
            rl_top.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            // Uses the initial gps_mark of 1, so the first query is for phone tracking, matching
            // the highlight set just below.
            MyThread thread = new MyThread();
            thread.start();//开启网络加载查询数据线程
        }

        phone_text.setBackgroundColor(Color.parseColor("#08b3eb"));
        phone_text.setTextColor(Color.WHITE);
        qtsb_text.setTextColor(Color.parseColor("#08b3eb"));
        qtsb_text.setBackgroundColor(Color.TRANSPARENT);
        phone_text.setOnClickListener(new OnClickListener() {// 点击手机跟踪定位

            @Override
            public void onClick(View arg0) {
                phone_text.setBackgroundColor(Color.parseColor("#08b3eb"));
                phone_text.setTextColor(Color.WHITE);

                qtsb_text.setTextColor(Color.parseColor("#08b3eb"));
                qtsb_text.setBackgroundColor(Color.TRANSPARENT);

                // Each tap opens a fresh dialog and starts a new query. The new thread reads
                // gps_mark for the service call, and getImgList reads it later for the icon set.
                gps_mark = 1;
                dialog = Common.showWaitDialog(LocationMapActivity.this, getResources().getString(R.string.wait));
                MyThread mythread = new MyThread();
                mythread.start();
            }

        });
        qtsb_text.setOnClickListener(new OnClickListener() {// 点击其他设备跟踪

            @Override
            public void onClick(View arg0) {
                qtsb_text.setBackgroundColor(Color.parseColor("#08b3eb"));
                qtsb_text.setTextColor(Color.WHITE);

                phone_text.setTextColor(Color.parseColor("#08b3eb"));
                phone_text.setBackgroundColor(Color.TRANSPARENT);

                gps_mark = 2;
                dialog = Common.showWaitDialog(LocationMapActivity.this, getResources().getString(R.string.wait));
                MyThread mythread = new MyThread();
                mythread.start();
            }

        });

    }

    /**
     * Builds a new list of six icons (a to f) for the current gps_mark. Index i is the icon for
     * record i, so record 0 always gets the first icon. It must run before addInfosOverlay, which
     * indexes into it.
     */
    private void getImgList() {
        mIconMakerlis = new ArrayList<BitmapDescriptor>();
        if (gps_mark == 1) {
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_markb));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_markc));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_markd));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_marke));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_markf));
        } else {
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_markla));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_marklb));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_marklc));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_markld));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_markle));
            mIconMakerlis.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_marklf));
        }

    }

    private void initMapClickEvent() {

        mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // Tapping empty map closes any open address popup.
                mBaiduMap.hideInfoWindow();
            }
        });

    }

    private void initMarkerClickEvent() {
        // 为maker添加点击事件监听
        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Drops the previous address before the new lookup so a stale one is not kept.
                adrress = null;
                // The extras are the Bundle attached in addInfosOverlay. lat and lon are the raw
                // strings from the JSON, parsed back to doubles here.
                String lat = (String) marker.getExtraInfo().get("lat");
                String lon = (String) marker.getExtraInfo().get("lon");
                current_time = (String) marker.getExtraInfo().get("current_time");
                LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                // Asynchronous; the answer arrives in onGetReverseGeoCodeResult on this listener.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                return true;// 返回true时，点击标记时地图不会移动到该位置
            }
        });

    }

    /**
     * 添加地图覆盖物
     */
    public void addInfosOverlay(String jsonStr) {
        try {

            // Clears old markers and any popup before redrawing, so a new query replaces rather
            // than adds to the map.
            mBaiduMap.clear();
            // This tests the _result field, not jsonStr. Handler case 5 nulls the field first, so
            // that call only clears the map.
            if (_result != null) {
                LatLng ll = null;
                JSONObject json;
                JSONArray jsonarray = new JSONArray(jsonStr);
                length = jsonarray.length();
                Common.systemPrint("length=" + length);
                // For example, a reply with 10 records draws only indices 0 to 5, and the later
                // records are ignored.
                if (length > 6) {
                    length = 6;
                }
                str_time = new String[length];
                mps = new Point[length];
                location_time = new String[length];
                // Walks from the last record down to record 0. When the loop ends, ll holds record
                // 0's position, which is used to centre the map.
                for (int i = length - 1; i >= 0; i--) {
                    json = jsonarray.getJSONObject(i);
                    if (type != null && type.equals("chatmessage")) {
                        lat_string = json.getString("LATITUDE");
                        lon_string = json.getString("LONGITUDE");
                        address = json.getString("address");
                    }
                    location_time[i] = json.getString("GET_GPS_DATE");

                    // Coordinates are parsed as doubles for the marker, while the same keys are
                    // stored as strings in the Bundle for the tap handler.
                    ll = new LatLng(json.getDouble("LATITUDE"), json.getDouble("LONGITUDE"));
                    // 构建MarkerOptions，用于在地图上添加Marker
                    OverlayOptions overlayOptions = new MarkerOptions().position(ll).icon(mIconMakerlis.get(i)).zIndex(5);
                    // 在地图上添加Marker，并显示
                    Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                    Bundle bundle = new Bundle();
                    bundle.putString("lat", json.getString("LATITUDE"));
                    bundle.putString("lon", json.getString("LONGITUDE"));
                    bundle.putString("current_time", location_time[i]); // 所有的要显示的气泡数据通过bundle来传递
                    marker.setExtraInfo(bundle);
                }
                // 以最后添加的点（第一条数据）为地图中心
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                // 使用地图sdk提供的sdk方法改变地图的位置
                mBaiduMap.setMapStatus(u);
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        super.onDestroy();
        // The map is torn down here. Nulling mMapView just after this is the signal mHandler
        // checks to ignore late messages.
        mMapView.onDestroy();
        // 回收 bitmap 资源
        mIconMaker.recycle();
        mMapView = null;
        mSearch.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive the activity's resume and pause calls to run correctly.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    // ///////////////////百度地图逆向解析地址
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    String adrress;

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Both a null result and any SDK error code end in the same toast, and no popup is shown.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // 详情见 ERRNO 类型
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        } else {
            adrress = result.getAddress();
            final TextView location = new TextView(getApplicationContext());
            location.setBackgroundResource(R.drawable.location_tips);
            location.setPadding(30, 20, 30, 50);
            // current_time comes from the tapped marker. The address comes from this geocode
            // result.
            location.setText("时间：" + current_time + "\n" + adrress);
            final LatLng ll = result.getLocation();
            Point p = mBaiduMap.getProjection().toScreenLocation(ll);
            p.y -= 47;
            mBaiduMap.getProjection().fromScreenLocation(p);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(location);

            OnInfoWindowClickListener infoWindowClickListener = new OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick() {
                    mBaiduMap.hideInfoWindow();
                }
            };

            // Anchors the popup at the geocoded point, shifted 47 pixels up in y so it sits above
            // the marker icon. Tapping the popup closes it.
            InfoWindow mInfoWindow = new InfoWindow(bitmapDescriptor, ll, -47, infoWindowClickListener);
            mBaiduMap.showInfoWindow(mInfoWindow); // 显示此InfoWindow
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.button_send:
                // Broadcasts this action with no extras, then closes the screen.
                Intent intent_send = new Intent("android.egean.recevier.msgdata");
                sendBroadcast(intent_send);
                finish();
                break;
            // The back text closes the screen with the same slide animation as the back arrow.
            case R.id.backTxt:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;

        }
    }

    /**
     * Runs the network query off the UI thread. Its only output is _result plus a message code
     * posted to mHandler.
     */
    class MyThread extends Thread {
        @Override
        public void run() {

            // Blocking call that returns the reply as a string, or null on failure.
            String result = webService.SelectGPSNumByPn(pn, "6", gps_mark);
            _result = result;
            if (result != null) {
                Message msg = new Message();
                // Maps the reply to a handler code. "9" gives 9. Any reply longer than 20
                // characters is treated as marker JSON and gives 22. "-1" and "null" give 5 (no
                // data). Any other short reply gives 6.
                if (result.equals("9")) {
                    msg.what = 9;
                } else if (result.length() > 20) {
                    msg.what = 22;
                } else if (result.equals("-1")) {
                    msg.what = 5;
                } else if (!result.equals("null") && !result.equals("-1")) {
                    msg.what = 6;
                } else {
                    msg.what = 5;

                }
                try {
                    // Holds the reply for five seconds before posting, so the wait dialog stays
                    // up. A null reply skips this and posts 6 at once.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 6;
                mHandler.sendMessage(msg);
            }

        }

    }

    /**
     * Created on the thread that builds the activity, so messages from the worker threads are
     * handled on the UI thread, where views and the map may be touched.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after onDestroy (mMapView cleared) is dropped: the dialog
            // and the map are gone with the screen.
            if (mMapView == null) {
                return;
            }
            // Closes whichever dialog the field currently holds, for every message code.
            if (dialog != null) {
                Common.cancelWaitDialog(LocationMapActivity.this, dialog);
            }
            // In this class, the worker threads post only 5, 6, 9 and 22. The other cases show
            // fixed toasts.
            switch (msg.what) {
                case 0:
                    mtoast.setText(R.string.box_op_ok);
                    mtoast.show();
                    break;
                case 100:
                    mtoast.setText(R.string.network_exception);
                    mtoast.show();
                    break;
                case 1:
                    mtoast.setText(R.string.sn_dataError);
                    mtoast.show();
                    break;
                case 6:
                    mtoast.setText(R.string.network_exception);
                    mtoast.show();
                    break;
                case 5: // 查询无数据
                    // Clearing _result before the call makes addInfosOverlay only clear the map,
                    // so stale markers from an earlier query disappear.
                    _result = null;
                    addInfosOverlay(_result);
                    mtoast.setText(R.string.oracle_no_data);
                    mtoast.show();
                    break;
                case 9:
                    mtoast.setText(R.string.oracle_message);
                    mtoast.show();
                    break;
                case 22:
                    // The icon list is rebuilt first, because the current gps_mark may differ from
                    // the one used in the last draw.
                    getImgList();
                    addInfosOverlay(_result);
                    break;
                case 123:
                    mtoast.setText(R.string.start_downloading);
                    mtoast.show();
                    break;

            }
        }

    };

}
