/*
 * Draws a fixed weekly chart frame scaled to the view's size. The frame has top and bottom rules,
 * seven evenly spaced vertical lines labelled with the weekday names in dateStr, and a translucent
 * horizontal band. Only the inflation constructor sets up the paints. Any message sent to mhandler
 * makes the view redraw.
 */
package com.android.egeanbindapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class MainView extends View {
	private Paint paint = new Paint();
	private Paint paint2= new Paint();
	private int leftDisplayValue = 0;
	private int rightDisplayValue = 0;
	private String[] dateStr = {"周一","周二","周三","周四","周五","周六","周日"};
	/**
	 * Handler() binds to the looper of the thread that builds the view; handleMessage ignores the
	 * message's content and schedules a redraw.
	 */
	public Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			MainView.this.postInvalidate();
		}

	};

	private Context context;
	

	/**
	 * Leaves both paints at their Paint defaults, because initpaint is not called here.
	 */
	public MainView(Context context) {
		super(context);
		this.context = context;
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initpaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float width = getWidth();
		float height = getHeight();
		canvas.drawLine(0, height / 30, width, height / 30, paint);// 顶部水平线
		canvas.drawLine(0, height - height / 10, width, height - height / 10, paint);// 底部水平线
		// The column step is 7/45 of the width, so six steps from width/30 land on 29*width/30;
		// with width 900 the lines are at 30, 170, 310 … 870.
		float temp = (float) 7.0 * width / 45;
		float down = (float) 2.5 * height / 30;
		// Labels start width/40 to the left of their line and 2.5/30 of the height below the
		// bottom rule, which lies at 0.9 of the height.
		float left = width/ 40;
		canvas.drawLine(width/ 30, height / 30, width/ 30, height - height / 10, paint);// 第一个竖线
		canvas.drawText(dateStr[0], width/ 30 - left, height - height / 10 + down, paint);// 第一个竖线的文本
		canvas.drawLine(width/ 30 + temp, height / 30, width/ 30 + temp, height - height / 10, paint);// 第二个竖线
		canvas.drawText(dateStr[1], width/ 30 + temp - left, height - height / 10 + down, paint);// 第二个竖线的文本
		canvas.drawLine(width/ 30 + 2 * temp, height / 30, width/ 30 + 2 * temp, height - height / 10, paint);// 第3个竖线
		canvas.drawText(dateStr[2], width/ 30 + 2 * temp - left, height - height / 10 + down, paint);// 第3个竖线的文本
		canvas.drawLine(width / 30 + 3 * temp, height / 30, width/ 30 + 3 * temp, height - height / 10, paint);// 第4个竖线
		canvas.drawText(dateStr[3], width/ 30 + 3 * temp - left, height - height / 10 + down, paint);// 第4个竖线的文本
		canvas.drawLine(width/ 30 + 4 * temp, height / 30, width/ 30 + 4 * temp, height - height / 10, paint);// 第5个竖线
		canvas.drawText(dateStr[4], width/ 30 + 4 * temp - left, height - height / 10 + down, paint);// 第5个竖线的文本
		canvas.drawLine(width/ 30 + 5 * temp, height / 30, width/ 30 + 5 * temp, height - height / 10, paint);// 第六个竖线
		canvas.drawText(dateStr[5], width/ 30 + 5 * temp - left, height - height / 10 + down, paint);// 第6个竖线的文本
		canvas.drawLine(29 * width/ 30, height / 30, 29 * width/ 30, height - height / 10, paint);// 第7个竖线
		canvas.drawText(dateStr[6], 29 * width/ 30 - left, height - height / 10 + down, paint);// 第7个竖线的文本
		// The band spans 98/227 to 161/227 of the height, e.g. 196 to 322 for height 454, and is
		// drawn last so it tints the lines beneath it.
		RectF oval2 = new RectF(0, 98 * height / 227, width, 161 * height / 227);// 设置个新的长方形
		canvas.drawRect(oval2, paint2);// 画背景色

	}

	private void initpaint() {

		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setTextSize(20);
		paint.setStrokeWidth((float) 1.0);

		paint2.setAntiAlias(true);
		paint2.setColor(Color.GRAY);
		paint2.setTextSize(20);
		paint2.setStrokeWidth((float) 1.0);
		paint2.setColor(Color.parseColor("#50469FDA"));
		paint2.setStyle(Paint.Style.FILL);
		// setAlpha replaces the alpha of the parsed colour with 64 out of 255 and keeps its RGB,
		// so the band stays translucent.
		paint2.setAlpha(64);

	}
	
	public int getLeftDisplayValue(){
		return this.leftDisplayValue;
	}
	public int getRightDisplayValue(){
		return this.rightDisplayValue;
	}
	public int getprocessBarPercent(){
		return 0;
	}

	public void Calculate_Random(double[] samplevalue) {
		
	}
	




}
