package com.android.egeanbindapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class BaseActivity extends Activity {

	/** 最近创建的界面 (InputNumberActivity.context 等处静态读取) */
	public static Context context;
	/** 接口凭证: 初值为清单 meta-data SERVICE_TICKETS (BMapAPIDemo.onCreate 写入) */
	public static String SERVICE_TICKETS;
	public static String USERPN;
	public static String USERACCOUNT;
	public static String USERPWD;
	public static String DATETIME;
	public static String LODIAOG_STAUS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 先设 context, 子类在 super.onCreate 之后才调用 requestWindowFeature, 这里不设内容视图
		context = this;
		super.onCreate(savedInstanceState);
	}
}
