/*
 * Draws a two-slice pie chart with a legend. The first slice shows the count in str_para[0] and
 * the second the count in str_para[1]. Both counts are static, so every instance draws the values
 * last passed to the array constructor; the XML constructor sets only the paints and context.
 */
package com.android.egeanbindapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.egeanbindapp.R;

/**
 * 画圆饼图的View
 *
 */
public class ViewMB extends View{

	private Paint _paint1 = new Paint();
	private Context context;
	private  Paint paint = new Paint();
	private  Paint paint1 =new Paint();
	private static float taked;
	private static float untake;

	public ViewMB(Context context,String[] str_para) {
		super(context);
		initInfo(context);
		taked=Float.parseFloat(str_para[0]);
		untake=Float.parseFloat(str_para[1]);
	}
	/* 在Xml文件中构造view对象 */
	public ViewMB(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInfo(context);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int mwidth = getWidth();
		final int mheight = getHeight();

		int radiomin;
		int radiomax;
		if(mwidth>mheight){
			radiomin = mheight;
			radiomax = mwidth;
		}else{
			radiomin = mwidth;
			radiomax = mheight;
		}
		// Each slice's share: counts 1 and 2 give 0.333 and 0.667, which become sweeps of 120 and
		// 240 degrees. If both counts are 0, the shares are NaN.
		float taked_position=taked/(taked+untake);
		float untake_position=untake/(taked+untake);
		float taked_arc=taked_position*360;
		float untake_arc=untake_position*360;
		canvas.drawText(getResources(R.string.report_take_title) + ((int)taked)+ getResources(R.string.report_take_times)+"(" +((int)(taked_position*100))+"%)", 30,40, paint);
		// The second percentage is 100 minus the truncated first, so the pair sums to 100: 1 and 2
		// show 33% and 67%, not 66%.
		canvas.drawText(getResources(R.string.report_untake_title) + ((int)untake)+ getResources(R.string.report_take_times)+"(" +(100-(int)(taked_position*100))+"%)", 30,80, paint1);
		canvas.drawRect(0,20,20,40, paint);
		canvas.drawRect(0,60,20,80, paint1);
		// Both slices share one oval built from the shorter and longer sides: 800 by 600 gives
		// left 0, top 120, right 500, bottom 580. The first slice starts at 60 degrees and the
		// second begins where it ends.
		canvas.drawArc(new RectF((radiomax - radiomin) / 2 - 100, 100 + 20, (radiomax + radiomin) / 2 - 200, radiomin - 20), 60, taked_arc, true, paint);
		canvas.drawArc(new RectF((radiomax - radiomin) / 2 - 100, 100 + 20, (radiomax + radiomin) / 2 - 200, radiomin - 20), 60+taked_arc, untake_arc, true, paint1);
	}

	private void initInfo(Context context) {
		this.context = context;
		_paint1.setAntiAlias(true);
		_paint1.setColor(Color.parseColor("#454545"));
		_paint1.setStrokeWidth(0.1f);

		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#1980EA"));
		paint.setTextSize(20);
		paint.setStrokeWidth(3f);

		paint1.setAntiAlias(true);
		paint1.setColor(Color.parseColor("#90B7FF"));
		paint1.setTextSize(20);
		paint1.setStrokeWidth(3f);
	}

	/**
	 * 根据resource转换成string
	 *
	 * @param resources
	 * @return String
	 */
	private String getResources(int resources) {
		// Uses the context stored by initInfo, which both constructors call.
		return context.getResources().getString(resources);
	}

}
