/*
 * Single-method callback interface whose onEdgeReached takes and returns nothing.
 */
package com.android.egeanbindapp.listview;

/**
 * ListView滑动到边时的事件
 * 
 */
public interface ListViewEdgeListener {
    public void onEdgeReached();
}
