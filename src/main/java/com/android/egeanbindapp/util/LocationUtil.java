/*
 * Runs a single location lookup and opens the map screen with the result. The constructor stores
 * the dialog, receiver, cId and UserStatus that the inner listener later reads.
 * onceStartMyLocation creates a client, registers the listener, applies options and starts it.
 * When a fix arrives the listener closes the wait dialog, checks the network, packs coordinates,
 * address and account details into a Bundle, starts ItemizedOverlayNew and stops the client. stop
 * can end the lookup early.
 */
package com.android.egeanbindapp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.egeanbindapp.ItemizedOverlayNew;
import com.android.egeanbindapp.R;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.ReceiveMessage;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位工具类
 * 
 */
public class LocationUtil {

	private Context context;
	private LoadingDialog mpDialog;
	/**
	 * cId, receiver and UserStatus are passed unchanged into the launched activity's extras.
	 */
	private String cId;
	private String receiver;
	private String UserStatus;

	/**
	 * 定位SDK的核心类
	 */
	private LocationClient mLocClient;

	/**
	 * 定位结果监听
	 */
	MyLocationListenner mylocationListener;

	public LocationUtil(Context context,
			LoadingDialog mpDialog, String receiver, String cId, String UserStatus) {
		this.context = context;
		this.mpDialog = mpDialog;
		this.receiver = receiver;
		this.cId = cId;
		this.UserStatus = UserStatus;
		// The listener reads this instance's fields, so they must be set before any result
		// arrives.
		mylocationListener = new MyLocationListenner();
	}

	/**
	 * 启动定位功能
	 */
	public void onceStartMyLocation() {
		// A new client is made on each call; setLocationOption dereferences mLocClient, so it can
		// only run after this assignment.
		mLocClient = new LocationClient(context);
		// Registered before start so the first result reaches the listener.
		mLocClient.registerLocationListener(mylocationListener);
		Common.systemPrint("--sss---");
		setLocationOption();
		if (!mLocClient.isStarted()) {
			setLocationOption();
			mLocClient.start();
		} else {
			mLocClient.stop();
		}
		if (mLocClient != null && mLocClient.isStarted()) {
			setLocationOption();
			mLocClient.requestLocation();
		}
	}
	/**
	 * 设置相关参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); 
		// Coordinates come back as Baidu bd09ll latitude and longitude; address type "all" makes
		// getAddrStr available.
		option.setCoorType("bd09ll"); 
		option.setAddrType("all");
		// A scan span of 0 asks for a one-off fix rather than periodic updates.
		option.setScanSpan(0); 
		mLocClient.setLocOption(option);
	}
	/**
	 * 停止定位
	 */
	public void stop() {
		// Nulling the field makes repeat calls do nothing.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// With no fix, only the wait dialog is closed and nothing is launched.
			if (location == null) {
				if (mpDialog != null) {
					Common.cancelWaitDialog(context, mpDialog);
				}
				return;
			}
			boolean isfix = "gps".equals(location.getProvince());
			if (mpDialog != null) {
				Common.cancelWaitDialog(context, mpDialog);
			}
			Common.systemPrint("-----" + location.getLongitude());
			// Offline, a toast is shown and the map screen is not opened, though the dialog is
			// already closed.
			if (!ReceiveMessage.isNetworkConnected(context)) {
				Toast.makeText(context, R.string.pad_no_location_message,
						Toast.LENGTH_SHORT).show();
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("[{\"GET_GPS_DATE\":\"");
			sb.append(DateUtil.getCurrentDate()).append("\",\"address\":\"")
					.append(location.getAddrStr()).append("\",\"LONGITUDE\":\"");
			sb.append(location.getLongitude()).append("\",\"LATITUDE\":\"");
			sb.append(location.getLatitude()).append("\"}]");
			Intent intent = new Intent();
			Bundle b = new Bundle();
			// The map activity receives "latitude,longitude", such as "39.9,116.4"; the name and
			// account keys both carry the stored user account.
			b.putString("message", location.getLatitude() + ","
					+ location.getLongitude());
			b.putString("time", WebService.getCurrentTimes());
			b.putString("name",
					SharedPre.get(context, SharedPre.user_account));
			b.putString("localPath", location.getAddrStr());
			b.putString("account",
					SharedPre.get(context, SharedPre.user_account));// 我的账号
			b.putString("receiver",receiver);// 看护者
			b.putString("cId", cId);
			b.putString("UserStatus", UserStatus);
			intent.putExtras(b); 
			intent.setClass(context, ItemizedOverlayNew.class);
			context.startActivity(intent);
			// Stopping here ends the session once a result has been handled.
			if(mLocClient!=null && mLocClient.isStarted()){
				mLocClient.stop();
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

}
