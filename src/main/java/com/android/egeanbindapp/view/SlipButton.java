package com.android.egeanbindapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮（代码绘制）：点一下切换状态并通知 OnChangedListener；setCheck 只设状态不通知
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private boolean isChecked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setCheck(boolean check) {
		isChecked = check;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float cx = isChecked ? w - r : r;
		canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, paint);
	}

	/** 点击（View 自身把轻点转成 performClick）切换状态 */
	@Override
	public boolean performClick() {
		isChecked = !isChecked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(isChecked);
		}
		return super.performClick();
	}
}
