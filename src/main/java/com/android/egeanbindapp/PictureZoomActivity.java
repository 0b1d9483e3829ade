/*
 * Shows the image file named by the "path" extra full-window in a DragImageView, decoded within a
 * fixed 400 x 300 bound. After a layout pass it reads the status bar height from the window's
 * visible display frame and gives the view its usable width and height. A tap on the surrounding
 * layout or the back key closes the screen.
 */
package com.android.egeanbindapp;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.util.BitmapUtil;
import com.android.egeanbindapp.view.DragImageView;

public class PictureZoomActivity extends BaseActivity {

	private DragImageView dragImageView;

	/**
	 * Fixed at 400 x 300 here rather than read from the display; the same pair bounds the decode
	 * and sets the view's screen size.
	 */
	private int window_width, window_height;// 控件宽度
	/**
	 * Stays 0 until the layout listener measures it, and 0 is also what tells that listener to
	 * measure.
	 */
	private int state_height;// 状态栏的高度

	private ViewTreeObserver viewTreeObserver;

	String path = "";

	Uri file;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_pop);
		Common.systemPrint("------------e=");
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		path = getIntent().getStringExtra("path");
		file = Uri.parse(path);

		this.getWindowManager();
		window_width = 400;
		window_height = 300;
		LinearLayout zom = (LinearLayout) findViewById(R.id.popAll);
		dragImageView = (DragImageView) findViewById(R.id.image_pop_id);
		// A null result takes the else branch below: the view is cleared and an error toast is
		// shown, but the screen stays open.
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, path, window_width,
				window_height);
		zom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PictureZoomActivity.this.finish();
			}
		});
		if (bmp != null) {
			dragImageView.setImageBitmap(bmp);
		} else {
			dragImageView.setImageDrawable(null);
			Toast.makeText(this,
					this.getResources().getString(R.string.imgError),
					Toast.LENGTH_SHORT).show();
		}
		dragImageView.setmActivity(this);
		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Global layout fires on every layout pass, so this guard keeps measuring
						// only until a nonzero status bar top is found; for a top of 24 the view
						// gets height 300 - 24 = 276 and width 400.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							dragImageView.setScreen_H(window_height
									- state_height);
							dragImageView.setScreen_W(window_width);
						}

					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes; held-key repeats and all other keys return
		// false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			PictureZoomActivity.this.finish();
			return true;
		}
		return false;
	}

}
