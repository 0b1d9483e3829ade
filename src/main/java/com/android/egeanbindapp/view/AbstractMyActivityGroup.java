/*
 * Shows one child activity at a time inside a container view that a subclass supplies. It also
 * receives checked changes from radio buttons that the subclass registers. onCreate calls
 * initRadioBtns at once, so the layout holding those buttons must already be set. setContainerView
 * looks up the local activity manager and the container on first use and keeps them. It then
 * clears the container, starts the named activity with a "pn" extra and inserts that activity's
 * window decor view so it fills the container.
 */
package com.android.egeanbindapp.view;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.egeanbindapp.tool.Common;

public abstract class AbstractMyActivityGroup extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {
	private ViewGroup container;
	private LocalActivityManager localActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initRadioBtns();

	}
	
	/**
	 * Implemented by subclasses to register their radio buttons,
	 * typically through {@link #initRadioBtn(int)}.
	 */
	protected abstract void initRadioBtns();

	/**
	 * findViewById returns null when id is not in the current layout, and the listener call on the
	 * next line then throws NullPointerException.
	 */
	protected void initRadioBtn(int id) {

		RadioButton first = (RadioButton) findViewById(id);
		first.setOnCheckedChangeListener(this);

	}



	private Intent initIntent(Class<?> cls, String pn) {

		Intent i = new Intent(this, cls).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);


		return i;
	}

	/**
	 * Returns the view group that hosts the embedded activity's window.
	 */
	protected abstract ViewGroup getContainer();

	protected void setContainerView(String activityName,
			Class<?> activityClassTye, String pn) {

		if (localActivityManager == null) {
			localActivityManager = this.getLocalActivityManager();
		}
		if (container == null) {
			container = getContainer();
		}

		// Clearing first leaves only the new activity's view on screen, and adding a decor view
		// that still has a parent would throw.
		container.removeAllViews();
		Activity temp = localActivityManager.getActivity(activityName);
		Common.systemPrint("------" + temp);

		Intent intent = new Intent(this, activityClassTye);


		intent.putExtra("pn", pn);


		localActivityManager.startActivity(activityName, intent);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		container.addView(localActivityManager.getActivity(activityName)
				.getWindow().getDecorView(), lp);

	}

}
