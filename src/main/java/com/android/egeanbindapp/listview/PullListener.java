/*
 * Two-method callback: onPull carries one float height value, and onRelease carries nothing.
 */
package com.android.egeanbindapp.listview;

/**
 * 滚动事件接口
 * 
 * 类名：PullListener
 */
public interface PullListener {
	public void onPull(float currentHeight);

	public void onRelease();
}
