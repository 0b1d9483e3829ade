/*
 * Activity that registers as a click listener whose handler does nothing.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("HandlerLeak")
public class FriendSetActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {

	}
}
