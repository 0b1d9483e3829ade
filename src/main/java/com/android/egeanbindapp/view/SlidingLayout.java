package com.android.egeanbindapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左右两屏的侧滑布局：第一个子 View 是左侧菜单，第二个是右侧内容。
 * 菜单宽度取其 layout_width（给了具体值时），否则为本布局宽度减 80dp；
 * 菜单收起时内容占满整屏，打开时内容右移一个菜单宽度。
 * setScrollEvent 给的 View（菜单打开时盖在内容上的那层）可向左滑动收起菜单，单击仍交给它自己。
 */
public class SlidingLayout extends ViewGroup {

	private boolean isLeftLayoutVisible;
	private int menuWidth;
	private final int touchSlop;

	private float downX;
	private boolean dragging;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (getChildCount() > 0) {
			View menu = getChildAt(0);
			int lw = menu.getLayoutParams().width;
			menuWidth = lw > 0 ? Math.min(lw, width)
					: Math.max(0, width - (int) (80 * getResources().getDisplayMetrics().density));
			menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
		}
		if (getChildCount() > 1) {
			getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (getChildCount() > 0) {
			getChildAt(0).layout(0, 0, menuWidth, height);
		}
		if (getChildCount() > 1) {
			getChildAt(1).layout(menuWidth, 0, menuWidth + (r - l), height);
		}
		scrollTo(isLeftLayoutVisible ? 0 : menuWidth, 0);
	}

	public boolean isLeftLayoutVisible() {
		return isLeftLayoutVisible;
	}

	/** 打开左侧菜单 */
	public void scrollToLeftLayout() {
		isLeftLayoutVisible = true;
		scrollTo(0, 0);
	}

	/** 收起菜单，显示右侧内容 */
	public void scrollToRightLayout() {
		isLeftLayoutVisible = false;
		scrollTo(menuWidth, 0);
	}

	public void setScrollEvent(final View view) {
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					dragging = false;
					return false;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - downX;
					if (!dragging && isLeftLayoutVisible && dx < -touchSlop) {
						dragging = true;
					}
					if (dragging) {
						// 跟着手指往左收
						scrollTo((int) Math.max(0, Math.min(menuWidth, -dx)), 0);
					}
					return dragging;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (!dragging) {
						return false;
					}
					dragging = false;
					if (downX - event.getRawX() > menuWidth / 3f) {
						scrollToRightLayout();
						view.setVisibility(View.GONE);
					} else {
						scrollToLeftLayout();
					}
					return true;
				}
				return false;
			}
		});
	}
}
