/*
 * Query interface: implementers report state through a boolean getter rather than events.
 */
package com.android.egeanbindapp.listview;

public interface OnListViewBottomListener {
	
	/**当前listView滚动到底部的状态，true表示滑动到底部，false表示未滑动到底部**/
	boolean getIsListViewToBottom();
	
}
