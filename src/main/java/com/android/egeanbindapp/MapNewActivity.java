/*
 * Shows one reported location on a map with its address, time and status text, taken from the
 * launching intent. onCreate reads the extras and fixes the map at zoom 16 with gestures off. It
 * then calls addInfosOverlay, which parses the "message" extra as "lat,lon", places a marker and a
 * circle there and centres the map on it. The same method starts a reverse geocode; its callback
 * only shows a toast when the lookup fails. The lifecycle overrides pass pause, resume and destroy
 * on to the MapView and release the icon and the geocoder.
 */
package com.android.egeanbindapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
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
 * @Explain 地图 View
 */
public class MapNewActivity extends BaseActivity implements OnGetGeoCoderResultListener, OnClickListener {
    // 地图View
    private MapView mMapView = null;
    // 百度地图引擎
    private BaiduMap mBaiduMap;
    // 当前定位经纬点图标
    private BitmapDescriptor mIconMaker;
    // 地理解码与逆解码搜索接口
    GeoCoder mSearch = null;
    // 图片
    public List<Drawable> res = new ArrayList<Drawable>();
    private TextView adrrsTxt,timeTxt,typeTxt;
    public View viewCache;
    public String _result;
    public String m_straddr = null;
    // 地图状态
    private volatile boolean isFristLocation = true;
    String time="";
    private RelativeLayout rl_top;
    List<String> list;
    private LoadingDialog dialog;
    private String account;
    private String receiver;
    private String cId;
    private String lat_string;
    private String lon_string;
    private String address;
    private String UserStatus;
    String localPath="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The SDK is initialised before setContentView, because that call inflates the layout that
        // holds the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.newmapview);
        list = new ArrayList<String>();
        // getExtras() is dereferenced directly, so the activity must be started with extras;
        // "message" is expected to hold "latitude,longitude".
        _result = getIntent().getExtras().getString("message");
        UserStatus = getIntent().getExtras().getString("UserStatus");
        Common.systemPrint("_result"+_result);
        time=getIntent().getStringExtra("time");
        localPath=getIntent().getStringExtra("localPath");
        isFristLocation = true;
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // With scroll and zoom gestures off and the zoom buttons hidden, the map stays centred on
        // the marker at the zoom level set below.
        mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
        mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
        //自定义View
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View views = inflater.inflate(R.layout.map_icon, null);
        //添加自定义的图片
        mIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.map_mark1);
        //地图的一个等级,数字越大，显示的内容清晰。
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.setMapStatus(msu);
        // The geocoder and its listener must exist before addInfosOverlay runs at the end of
        // onCreate, because that method calls mSearch.reverseGeoCode.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        ImageView backImg= (ImageView) findViewById(R.id.backImg);
        backImg.setImageResource(R.drawable.haed_back);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView titleTxt= (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText("地图查看");
        adrrsTxt= (TextView) findViewById(R.id.adrrsTxt);
        timeTxt= (TextView) findViewById(R.id.timeTxt);
        typeTxt= (TextView) findViewById(R.id.typeTxt);

        // localPath is shown as the address text; addInfosOverlay also copies it into the address
        // field.
        adrrsTxt.setText(localPath);
        timeTxt.setText(time);
        typeTxt.setText(UserStatus);
        // Draws the overlays for the coordinates read from the "message" extra.
        addInfosOverlay(_result);
    }


    /**
     * Registers a tap listener that hides any open info window; returning false from the POI
     * callback leaves POI taps to the map's default handling.
     */
    private void initMapClickEvent() {
        mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                mBaiduMap.hideInfoWindow();
            }
        });
    }
    /**
     * Reads the _result field rather than info, so the overlay always reflects the intent's
     * "message" extra; nothing is drawn when it is null.
     */
    public void addInfosOverlay(final String info) {
        //清除之前地图上的标记点
        mBaiduMap.clear();
        if (_result!=null) {
            // For example "31.23,121.47" gives values[0]="31.23" (latitude) and values[1]="121.47"
            // (longitude). A string without a comma throws ArrayIndexOutOfBoundsException, and
            // non-numeric parts throw NumberFormatException at the parse below.
            String[] values = _result.split(",");
            int lat = 0;
            int lon = 0;
            lat_string=values[0];
            lon_string=values[1];
            address=localPath;
            // 位置
            LatLng latLng = new LatLng(Double.parseDouble(values[0]),Double.parseDouble(values[1]));
            Common.systemPrint(lat + "," + lon);
            // 反Geo搜索
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(mIconMaker).zIndex(10);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            MapStatusUpdate u;
            // Moves the camera to the marker, keeping the zoom level set in onCreate.
            u = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.setMapStatus(u);
            // Draws a circle of radius 400 around the point, using packed ARGB colour ints for the
            // fill and for the 1-pixel stroke.
            overlayOptions = new CircleOptions().fillColor(1442827664)
                    .center(latLng).stroke(new Stroke(1, 1627377040))
                    .radius(400);
            mBaiduMap.addOverlay(overlayOptions);
        }
    }

    /**
     * 自定义view
     * **/
    public Bitmap drawBitmap() {
        // Renders the map_icon layout into a 100x100 ARGB bitmap. The view is measured with
        // EXACTLY specs equal to the canvas size, laid out at (0,0), and its drawing cache is then
        // drawn onto the canvas. The drawing cache is enabled before measure and layout so that
        // getDrawingCache can build a bitmap of the laid-out view.
        LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bitmap bmp = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
        Canvas canvas=new Canvas(bmp);
        View layout = mLayoutInflater.inflate(R.layout.map_icon, null);
        ImageView mImage = (ImageView) layout.findViewById(R.id.mapImg);
        layout.setDrawingCacheEnabled(true);
        int w = MeasureSpec.makeMeasureSpec(canvas.getWidth(),
                MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(canvas.getHeight(),
                MeasureSpec.EXACTLY);
        layout.measure(w, h);// 重新测量尺寸
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        Paint paint = new Paint();
        canvas.drawBitmap(layout.getDrawingCache(), 0, 0, paint);// layout.getDrawingCache()获得view的位图缓存
        return bmp;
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
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mIconMaker.recycle();
        mMapView = null;
        mSearch.destroy();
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
        // A null result or any error code shows a "no result found" toast; a successful result is
        // not used.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }
}
