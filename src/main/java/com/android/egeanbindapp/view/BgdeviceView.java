/*
 * Draws blood-glucose samples as a line chart that shows up to seven points per page, and
 * horizontal swipes move between pages. Each sample's judgment code selects one of four paints and
 * a vertical offset, and a line joins neighbouring samples that share a class. onDraw and
 * onTouchEvent share m_num. A draw leaves m_num on the last sample drawn, and a swipe moves it
 * from there and sets flag so the next draw starts at the new index.
 */
package com.android.egeanbindapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * @class BgdeviceView
 * @description 血糖监测设备页面显示专用 自定义canvas图表
 *              1.该控件仅适用于绘制血糖的折线图，无法通用其他指标 2.绘制血糖时应该注意时间，餐前，餐后，空腹显示的颜色必须不同
 */
public class BgdeviceView extends View {
	private Paint _paint = new Paint();
	private Paint _paint1 = new Paint();
	private Paint _paint2 = new Paint();
	private Context context;
	private Paint paint = new Paint();
	private Paint paint1 = new Paint();
	private Paint paint2 = new Paint();
	private Paint paint3 = new Paint();
	private int startX = 0;
	private int currX = 0;
	private int startY = 0;
	private int currY = 0;
	/**
	 * Index of the first sample on the page drawn last; a redraw that no swipe caused returns to
	 * it.
	 */
	private int drawIndex = 0;
	private int currIndex = 0;
	private String[] glu_date = { "7-1", "7-2", "7-3", "7-4", "7-5",
			"7-6", "7-7" };// 测量时间
	private double[] glu_values = { 4.5, 6.0, 5.8, 8.9, 10.1, 8.9, 6.5 };// 血糖测量值
	private int[] glu_judgment = { 10, 20 , 13, 18, 19, 50, 40 };// 判断指标是空腹，餐前还是餐后
	/**
	 * Sample cursor: the page start while drawing, then the index of the seventh sample drawn, or
	 * m_length if the data ran out first.
	 */
	private int m_num = 0;
	private int m_length;
	/**
	 * Static, so every instance shares it, but onDraw recomputes it before each use.
	 */
	private static int interval_num;
	/**
	 * Set by a swipe so the next onDraw keeps the m_num the swipe chose instead of resetting to
	 * drawIndex.
	 */
	private boolean flag = false;
	/**
	 * Number of indices a leftward swipe moves m_num back.
	 */
	private int m_back = 13;

	/**
	 * 空构造函数，在没有数据传递过来的时候调用
	 * 
	 * @param context
	 * @param attrs
	 */
	public BgdeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInfo(context);
		// With m_length 0, onDraw draws only the legend and the grid.
		glu_date = null;
		glu_values = null;
		glu_judgment = null;
		m_length = 0;
		Log.i("BgdeviceView", "系统构造函数调用");
	}

	/**
	 * 
	 * @param context
	 * @param date
	 *            测量血糖的时间
	 * @param values
	 *            测量的值
	 * @param judgment
	 *            判断指标是空腹，餐前还是餐后，1/4/7表示餐前，2/5/8表示餐后，3/6/9表示空腹，其他值按数据通显示
	 */
	public BgdeviceView(Context context, String[] date, double[] values,
			int[] judgment) {
		super(context);
		this.context = context;
		glu_date = date;
		glu_values = values;
		glu_judgment = judgment;
		// m_length comes from values alone, while date and judgment are read at the same indices,
		// so they must be at least as long.
		m_length = glu_values.length;
		initInfo(context);
		Log.i("BgdeviceView", "自定义构造函数调用");
		flag = false;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The step between points is a sixth of x, so seven points fit from x down to 0: width 490
		// gives x 420, step 70 and points at 420, 350 … 0.
		float x = width - 70;
		float prevx = x,_hp_prevy=0;
		float _lp_prevy=0;
		float _hr_prevy=0;
		float _egeant_prevy=0;

		// Until a swipe sets flag, every redraw starts again at the page's first sample.
		if (!flag) {
			m_num = drawIndex;
		}
		flag = false;
		drawIndex = m_num;
		// 计算相邻两个点之间的水平间隔
		interval_num = (int) (x / 6.0f);

		canvas.drawColor(Color.WHITE);

		canvas.drawText("餐前", 10, 40, paint);
		canvas.drawText("餐后", 100, 40, paint1);
		canvas.drawText("空腹", 190, 40, paint2);
		canvas.drawText("数据通", 280, 40, paint3);

		canvas.drawRect(60, 20, 80, 40, paint);
		canvas.drawRect(150, 20, 170, 40, paint1);
		canvas.drawRect(240, 20, 260, 40, paint2);
		canvas.drawRect(350, 20, 370, 40, paint3);
		// 预先计算第一个点在各类别下的纵坐标
		if (m_num < m_length) {
			// y is height*3/5 minus ten pixels per glucose unit, shifted by -10, 0, +10 or +20 for
			// the class; for height 500 and value 6.0 the pre-meal y is 300 - 60 - 10 = 230.
			_hp_prevy = (float) (height * 3 / 5 - glu_values[m_num] * 10 - 10);
			_lp_prevy = (float) (height * 3 / 5 - glu_values[m_num] * 10);
			_hr_prevy = (float) (height * 3 / 5 - glu_values[m_num] * 10 + 10);
			_egeant_prevy = (float) (height * 3 / 5 - glu_values[m_num] * 10 + 20);
		}
		// Points run right to left from index m_num, and the loop stops after seven points or when
		// m_num leaves the data.
		int _temp = 0;
		// 画图，以7天为单位，画完7个点后就跳出
		while ((x >= 0)) {
			// _temp记录已画的点数，也是跳出循环的标志
			if (m_num >= 0 && m_num < m_length) {
				_temp++;
				// 先得到测量的时间
				String _m_temp[] = glu_date[m_num].split(",");
				// Each date string must split on commas into at least five fields: fields 1 and 2
				// form the upper label joined by "-", fields 3 and 4 the lower label joined by
				// ":".
				canvas.drawText(_m_temp[1] + "-" + _m_temp[2], 15 + x, 20,
						_paint);
				canvas.drawText(_m_temp[3] + ":" + _m_temp[4], 15 + x, 40,
						_paint);

				float r = 0;
				if ((glu_judgment[m_num] == 1) || (glu_judgment[m_num] == 4)
						|| (glu_judgment[m_num] == 7)) {

					// 餐前
					canvas.drawText(
							String.valueOf(glu_values[m_num]),
							15 + x,
							(float) (height * 3 / 5
									- 10
									- (glu_values[m_num] * 10) - 10),
							paint);
					r = 3;
					// The dot sits 10 pixels below its value label and 3 pixels right of the
					// segment ends, which use x + 20.
					canvas.drawCircle(
							x + 20 + 3,
							(float) (height * 3 / 5 - (glu_values[m_num] * 10) - 10),
							r, paint);
					// A segment is drawn only when the next sample exists, has the same class and
					// does not start a new block of seven indices, so no line joins index 6 to 7
					// or 13 to 14.
					if (((m_num + 1) < m_length) && ((m_num + 1) % 7) != 0) {

						if ((glu_judgment[m_num + 1] == 1)
								|| (glu_judgment[m_num + 1] == 4)
								|| (glu_judgment[m_num + 1] == 7)) {
							// The segment runs from this point, whose y is held in _hp_prevy, to
							// the next point one step to the left.
							canvas.drawLine(
									prevx + 20,
									_hp_prevy,
									x - interval_num + 20,
									(float) (height * 3 / 5 - ((glu_values[m_num + 1] * 10) + 10)),
									paint);
						}
					}

				} else {
					if ((glu_judgment[m_num] == 2)
							|| (glu_judgment[m_num] == 5)
							|| (glu_judgment[m_num] == 8)) {

						// 餐后
						canvas.drawText(
								String.valueOf(glu_values[m_num]),
								15 + x,
								(float) (height * 3 / 5
										- 10
										- (glu_values[m_num] * 10) - 0),
								paint1);
						r = 3;
						canvas.drawCircle(
								x + 20 + 3,
								(float) (height * 3 / 5 - (glu_values[m_num] * 10) - 0),
								r, paint1);
						if (((m_num + 1) < m_length) && ((m_num + 1) % 7) != 0) {

							if ((glu_judgment[m_num + 1] == 2)
									|| (glu_judgment[m_num + 1] == 5)
									|| (glu_judgment[m_num + 1] == 8)) {
								canvas.drawLine(
										prevx + 20,
										_lp_prevy,
										x - interval_num + 20,
										(float) (height * 3 / 5 - (glu_values[m_num + 1] * 10)),
										paint1);
							}
						}

					} else {
						if ((glu_judgment[m_num] == 3)
								|| (glu_judgment[m_num] == 6)
								|| (glu_judgment[m_num] == 9)) {

							// 空腹
							canvas.drawText(
									String.valueOf(glu_values[m_num]),
									15 + x,
									(float) (height * 3 / 5
											- 10
											- (glu_values[m_num] * 10) + 10),
									paint2);
							r = 3;
							canvas.drawCircle(
									x + 20 + 3,
									(float) (height * 3 / 5 - (glu_values[m_num] * 10) + 10),
									r, paint2);
							if (((m_num + 1) < m_length)
									&& ((m_num + 1) % 7) != 0) {
								if ((glu_judgment[m_num + 1] == 3)
										|| (glu_judgment[m_num + 1] == 6)
										|| (glu_judgment[m_num + 1] == 9)) {
									canvas.drawLine(
											prevx + 20,
											_hr_prevy,
											x - interval_num + 20,
											(float) (height * 3 / 5 - (glu_values[m_num + 1] * 10) + 10),
											paint2);
								}
							}
						} else {

							// 数据通
							canvas.drawText(
									String.valueOf(glu_values[m_num]),
									15 + x,
									(float) (height * 3 / 5
											- 10
											- (glu_values[m_num] * 10) + 20),
									paint3);
							r = 3;
							canvas.drawCircle(
									x + 20 + 3,
									(float) (height * 3 / 5 - (glu_values[m_num] * 10) + 20),
									r, paint3);
							if (((m_num + 1) < m_length)
									&& ((m_num + 1) % 7) != 0) {
								// Links to the next sample of this class, one whose judgment is not 1-9.
								if ((glu_judgment[m_num + 1] < 1) || (glu_judgment[m_num + 1] > 9)) {
									canvas.drawLine(
											prevx + 20,
											_egeant_prevy,
											x - interval_num + 20,
											(float) (height * 3 / 5 - (glu_values[m_num + 1] * 10) + 20),
											paint3);
								}
							}

						}
					}

				}
				// Step left, then take the start heights from sample m_num + 1, so the next
				// point's outgoing segment begins at its own y.
				x -= interval_num;
				prevx = x;
				if ((m_num + 1) < m_length) {
					_hp_prevy = (float) (height * 3 / 5 - glu_values[m_num + 1] * 10 - 10);
					_lp_prevy = (float) (height * 3 / 5 - glu_values[m_num + 1] * 10);
					_hr_prevy = (float) (height * 3 / 5 - glu_values[m_num + 1] * 10 + 10);
					_egeant_prevy = (float) (height * 3 / 5
							- glu_values[m_num + 1] * 10 + 20);
				}
				// Breaking before the increment leaves m_num on the seventh sample drawn, which is
				// the value onTouchEvent steps from.
				if ((_temp % 7) == 0)
					break;
				m_num += 1;
			} else {
				// Reached once the cursor passes the end, with m_num equal to m_length.
				Log.i("BgdeviceView", "if条件不满足");
				break;
			}
		}

		int Y_scale = 5;
		int X_scale = 5;
		int wide_y = height / Y_scale;
		int wide_x = width / X_scale;
		// 100是预留边缘的宽度
		wide_x = (width - 50 * 2) / 13;
		wide_y = height / 16;

		// 画水平网格线
		for (int i = 1; i < 16; i++) {
			// Drawn after the points, so the grid lines lie over the chart.
			canvas.drawLine(10, wide_y * i + 60, width - 50, wide_y * i + 60,
					_paint1);
		}

		// 画垂直网格线
		for (int i = 1; i < 14; i++) {
			canvas.drawLine(10 + wide_x * i, 60, 10 + wide_x * i,
					height - 100, _paint1);
		}

	}

	// 手势滑动
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A swipe counts only when the horizontal travel between down and up is more than 100
		// pixels.
		int move_interval = 100;
		int x = (int) event.getX();
		int y = (int) event.getY();
		float interval = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currX = x;
			startX = x;
			currY = y;
			startY = y;
			currIndex = drawIndex; // 记录起始位置索引
			break;
		case MotionEvent.ACTION_UP:
			currX = x;
			currY = y;
			interval = currX - startX;
			if (interval < -move_interval) {
				// Goes back to the previous page start: after a full page m_num is start + 6, so
				// it steps back 13; when the data ran out, m_num % 7 + 7 gives the same result,
				// e.g. 10 samples with page 7-9 leave m_num 10, which moves back 10 to index 0.
				if ((m_num + 1) >= m_length) {
					m_back = m_num % 7 + 7;
				} else {
					m_back = 13;
				}
				// On the first page m_num is below m_back, for example 6 < 13, so nothing changes.
				if (m_num >= m_back) {
					m_num -= m_back;
					flag = true;
					if (m_num >= 0) {
						invalidate();
					}
				}
			} else if (interval > move_interval) {
				// Moves one past the last sample drawn, which is the next page start; at the end
				// of the data nothing is redrawn.
				if ((m_num + 1) < m_length) {
					m_num += 1;
					m_back = 13;
					flag = true;
					invalidate();
				} else {
					m_back = m_length % 7 + 7;
				}
			}
			break;
		}
		// Returning true keeps later events of the gesture, including ACTION_UP, coming to this
		// view.
		return true;
	}

	/**
	 * Sets up the shared paints: _paint for date labels, _paint1 for grid lines, and paint to
	 * paint3 for the four sample classes and their legend.
	 */
	private void initInfo(Context context) {
		// 网格线画笔
		_paint1.setAntiAlias(true);

		_paint1.setColor(Color.parseColor("#454545"));
		_paint1.setStrokeWidth((float) 0.1);

		_paint2.setAntiAlias(true);
		_paint2.setColor(Color.parseColor("#c8ffc8"));
		_paint2.setStrokeWidth((float) 0.1);

		_paint.setAntiAlias(true); // 去出锯齿
		_paint.setColor(Color.parseColor("#ABABAB")); // 灰

		_paint.setTextSize(20);
		_paint.setStrokeWidth((float) 3.0);
		paint.setAntiAlias(true); // 去出锯齿
		paint.setColor(Color.parseColor("#E87746")); // 橙红色
		paint.setTextSize(20);
		paint.setStrokeWidth((float) 3.0);
		paint1.setAntiAlias(true); // 去出锯齿
		paint1.setColor(Color.parseColor("#85C12A")); // 黄绿色
		paint1.setTextSize(20);
		paint1.setStrokeWidth((float) 3.0);
		paint2.setAntiAlias(true);
		paint2.setColor(Color.parseColor("#13A3D8")); // 蓝色
		paint2.setTextSize(20);
		paint2.setStrokeWidth((float) 3.0);

		paint3.setAntiAlias(true);
		paint3.setColor(Color.GREEN);
		paint3.setTextSize(20);
		paint3.setStrokeWidth((float) 3.0);
	}

}
