package com.android.egeanbindapp.listview;

/**
 * 刷新数据
*	Adapter 实现该接口，刷新数据
	
类名: OnRefreshAdapterDataListener
 */
public interface OnRefreshAdapterDataListener {

	/**
	 * Takes no arguments; the adapter must obtain its new data itself.
	 */
	public void refreshData();
}
