/*
 * Draws a blood-pressure trend chart over a light grid, with a legend at the bottom. Each record
 * plots three series from its "hp", "lp" and "hr" strings, labelled with its "time" string, in a
 * paged window of at most seven points. Data comes from the two-argument constructor or from
 * setArraylist; both call initInfo to configure the paints and cache the count in m_length. A view
 * inflated from XML draws only the grid until setArraylist gets a non-null list. onDraw consumes
 * records from m_num and leaves it on the window's last record. onTouchEvent turns a long
 * horizontal drag into a new window start, which flag tells the next draw to keep.
 */
package com.android.egeanbindapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.egeanbindapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 趋势图
 *
 */
public class viewTrends extends View {

	/**
	 * Each record needs "time", "hp", "lp" and "hr"; the last three must parse as floats or
	 * drawing throws.
	 */
	private ArrayList<HashMap<String, String>> arraylist;
	private Context context;
	private int m_length = 0;
	private final Paint _paint = new Paint();
	private final Paint _paint1 = new Paint();
	private final Paint _paint2 = new Paint();
	private final Paint paint = new Paint();
	private final Paint paint1 = new Paint();
	private final Paint paint2 = new Paint();

	private int startX = 0;
	private int currX = 0;
	private int startY = 0;
	private int currY = 0;
	/**
	 * After a draw this is the last drawn record's index, or m_length if the records ran out;
	 * paging moves it from there.
	 */
	private int m_num = 0;
	private int drawIndex = 0;
	private int currIndex = 0;
	/**
	 * Step a left drag takes back; 13 rewinds the six steps of a full window plus seven more.
	 */
	private int m_back = 13;
	private boolean flag = false;
	/**
	 * First record of the window; every draw not caused by a drag restarts from here.
	 */
	private int start_array;
	@SuppressWarnings("FieldCanBeLocal")
	private int interval_num;
	@SuppressWarnings("FieldCanBeLocal")
	private int end_array;
	@SuppressWarnings("FieldCanBeLocal")
	private String m_strarray;
	private int clickY;
	@SuppressWarnings("FieldCanBeLocal")
	private int clickX;

	public viewTrends(Context context, ArrayList<HashMap<String, String>> arraylist) {
		super(context);
		this.arraylist = arraylist;
		this.context = context;
		if (arraylist != null) {
			initInfo(context);
		} else {
			m_length = 0;
		}
	}

	/* 在Xml文件中构造该View */
	public viewTrends(Context context, AttributeSet attr) {
		super(context, attr);
		if (arraylist != null) {
			initInfo(context);
		} else {
			m_length = 0;
		}
	}

	/* 在Xml文件中构造后设置数据 */
	public void setArraylist(ArrayList<HashMap<String, String>> arraylist) {
		this.arraylist = arraylist;
		if (arraylist != null) {
			initInfo(context);
		}
		start_array = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int mwidth = getWidth();
		final int mheight = getHeight();

		int real_width = mwidth - 120;
		@SuppressWarnings("UnusedAssignment") float currx = real_width;
		int int_row = mheight / 5;
		int int_col = mwidth / 5;
		int pace = 7;
		// Grid lines every 7 px; their counts come from a fifth of the height and width.
		for (int i = 1; i < int_row; i++) {
			canvas.drawLine(0, pace * i, mwidth, pace * i, _paint1);
		}
		for (int i = 1; i < int_col; i++) {
			canvas.drawLine(pace * i, 0, pace * i, mheight, _paint1);
		}

		if (arraylist != null) {
			// The drawing loop advances m_num, so a redraw not caused by a swipe restores the
			// saved window start. After a swipe, the adjusted m_num becomes the new start.
			if (flag) {
				start_array = m_num;
			} else {
				m_num = start_array;
			}
			if (flag) {
				flag = false;
			}
			// With fewer than seven records the window is pinned to record 0.
			if (m_length < 7) {
				m_num = 0;
			}
			System.out.println("m_num:" + m_num + "" + ",flag：" + flag + ",m_length：" + m_length);
			// Six gaps for up to seven points, first record rightmost: real_width 600 gives
			// interval 100 and x 600, 500 ... 0.
			interval_num = (int) (real_width / 6f);
			@SuppressWarnings("UnusedAssignment") float prevx = currx;
			float hp_prevy = 0, lp_prevy = 0, hr_prevy = 0;
			if (m_num < m_length) {
				// The three series share a baseline at seven tenths of the height, with each value
				// drawn that many pixels above it. hp is lifted 50 px and lp lowered 50 px: at
				// height 1000, hp 120, lp 80 and hr 70 land at y 530, 670 and 630.
				hp_prevy = mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num).get("hp")) - 50;
				lp_prevy = mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num).get("lp")) + 50;
				hr_prevy = mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num).get("hr"));
			}

			int index = 0;
			final int startX = 15;

			canvas.drawColor(Color.TRANSPARENT);
			// Labels at x 10, 120 and 240 with swatches at 60, 170 and 290, each in its series'
			// paint: paint for hp, paint2 for hr, paint1 for lp.
			canvas.drawText(getResources().getString(R.string.bp_hp), 10, mheight - 30, paint);
			canvas.drawText(getResources().getString(R.string.bp_hr), 120, mheight - 30, paint2);
			canvas.drawText(getResources().getString(R.string.bp_lp), 240, mheight - 30, paint1);
			canvas.drawRect(60, mheight - 50, 80, mheight - 30, paint);
			canvas.drawRect(170, mheight - 50, 190, mheight - 30, paint2);
			canvas.drawRect(290, mheight - 50, 310, mheight - 30, paint1);

			while (currx >= 0) {
				if (m_num >= 0 && m_num < m_length) {
					System.out.println("m_num:" + m_num + ",m_length：" + m_length);
					index++;
					canvas.drawText(arraylist.get(m_num).get("time"), startX + currx, 60, _paint);

					// 高压
					canvas.drawText(arraylist.get(m_num).get("hp"), currx + startX,
							mheight * 7 / 10 - 10 - Float.parseFloat(arraylist.get(m_num).get("hp")) - 50, paint);
					// 低压
					canvas.drawText(arraylist.get(m_num).get("lp"), currx + startX,
							mheight * 7 / 10 - 10 - Float.parseFloat(arraylist.get(m_num).get("lp")) + 50, paint1);
					// 心率
					canvas.drawText(arraylist.get(m_num).get("hr"), currx + startX,
							mheight * 7 / 10 - 10 - Float.parseFloat(arraylist.get(m_num).get("hr")), paint2);

					// Segments run to the next record's points one interval left and are skipped
					// when the next index is a multiple of 7 or past the end. The circles are
					// drawn after them, so they cover the segment ends.
					if ((m_num + 1) < m_length && (m_num + 1) % 7 != 0) {
						// 高压
						canvas.drawLine(prevx + 20, hp_prevy, (currx - interval_num) + 20,
								mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num + 1).get("hp")) - 50, paint);
						// 低压
						canvas.drawLine(prevx + 20, lp_prevy, (currx - interval_num) + 20,
								mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num + 1).get("lp")) + 50, paint1);
						// 心率
						canvas.drawLine(prevx + 20, hr_prevy, (currx - interval_num) + 20,
								mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num + 1).get("hr")), paint2);
					}

					// 高压圆圈
					canvas.drawCircle(currx + 10 + startX, mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num).get("hp")) - 50, 5, paint);
					// 画低压的圈
					canvas.drawCircle(currx + 10 + startX, mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num).get("lp")) + 50, 5, paint1);
					// 画心率的圈
					canvas.drawCircle(currx + 10 + startX, mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num).get("hr")), 5, paint2);

					currx -= interval_num;
					prevx = currx;
					// The next record's y values become where the next segments start; after the
					// last record they stay unchanged, and no further segment is drawn.
					if ((m_num + 1) < m_length) {
						hp_prevy = mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num + 1).get("hp")) - 50;
						lp_prevy = mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num + 1).get("lp")) + 50;
						hr_prevy = mheight * 7 / 10 - Float.parseFloat(arraylist.get(m_num + 1).get("hr"));
					}
					// Breaking before m_num++ leaves m_num on the seventh drawn record, e.g. 6 for
					// a window starting at 0.
					if ((index) % 7 == 0) {
						break;
					}
					m_num++;
				} else {
					break;
				}
			}
			end_array = m_num;

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				currX = x;
				startX = x;
				currY = y;
				startY = y;
				currIndex = drawIndex;
				break;
			// Movement is ignored; paging is decided only when the finger lifts.
			case MotionEvent.ACTION_MOVE:	
				break;
			case MotionEvent.ACTION_UP:
				currX = x;
				currY = y;

				// Drags of 100 px or less either way change nothing.
				int moveX = currX - startX;

				if (moveX < -100) {
					// left
					if ((m_num + 1) >= m_length) {
						// If the window ran past the end, m_num is m_length, so the step is the
						// partial window plus 7: 10 records with start 7 leave m_num at 10, and a
						// step of 10 returns to start 0.
						m_back = m_num % 7 + 7;
					} else {
						m_back = 13;
					}
					// A drag that would go before record 0 is ignored and nothing redraws.
					if (m_num >= m_back) {
						m_num -= m_back;
						// Only a swipe that moves the window makes the next draw keep m_num as
						// the window start.
						flag = true;
						if (m_num >= 0) {
							invalidate();
						}
					}
				} else if (moveX > 100) {
					// right
					if ((m_num + 1) < m_length) {
						// One past the last drawn record starts the next window.
						m_num++;
						m_back = 13;
						flag = true;
						invalidate();
					} else {// 多减
						m_back = m_length % 7 + 7;
					}
				}
				break;
		}
		return true;
	}

	private void initInfo(Context context) {
		_paint1.setAntiAlias(true);
		_paint1.setColor(Color.parseColor("#dbdbdb"));
		_paint1.setStrokeWidth(0.05f);
		_paint2.setAntiAlias(true);
		_paint2.setColor(Color.parseColor("#c8ffc8"));
		_paint2.setStrokeWidth(0.1f);
		_paint.setAntiAlias(true);
		_paint.setColor(Color.parseColor("#ABABAB"));
		_paint.setTextSize(20);
		_paint.setStrokeWidth(3f);

		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setTextSize(20);
		paint.setStrokeWidth(3f);

		paint1.setAntiAlias(true);
		paint1.setColor(Color.parseColor("#13A3D8"));
		paint1.setTextSize(20);
		paint1.setStrokeWidth(3f);

		paint2.setAntiAlias(true);
		paint2.setColor(Color.parseColor("#10AC64"));
		paint2.setTextSize(20);
		paint2.setStrokeWidth(3f);

		m_length = arraylist.size();
	}
}
