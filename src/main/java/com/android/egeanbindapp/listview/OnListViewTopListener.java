/*
 * Single boolean getter that implementers answer whenever a caller asks.
 */
package com.android.egeanbindapp.listview;

public interface OnListViewTopListener {

	/**当前listView滚动到顶部的状态，true表示滑动到顶部，false表示未滑动到顶部**/
	boolean getIsListViewToTop();

}
