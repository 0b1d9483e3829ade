/*
 * Draws a chart of weight readings, each a map with "time" and "scales" strings, as a paged window
 * of at most seven points over a light grid. Horizontal drags page through the readings. The list
 * comes from the two-argument constructor or from setArraylist; both call initInfo, which sets up
 * the paints and caches the record count in mlength. A view built from XML shows only the grid
 * until setArraylist gets a non-null list. onDraw walks the window from m_num and leaves m_num on
 * its last record; onTouchEvent shifts m_num from there, and flag tells the next draw to keep that
 * value.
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

import com.android.egeanbindapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 体重秤数据趋势图
 */
public class ScalesView extends View {

	/**
	 * Each record needs a "time" string and a "scales" string that Float.parseFloat accepts, or
	 * drawing throws.
	 */
	private ArrayList<HashMap<String, String>> arraylist;
	private Context context;
	private int mlength = 0;
	private Paint _paint = new Paint();
	private Paint _paint1 = new Paint();
	private Paint _paint2 = new Paint();
	private Paint paint = new Paint();
	private Paint paint1 = new Paint();
	private Paint paint2 = new Paint();

	private int startX = 0;
	private int currX = 0;
	private int startY = 0;
	private int currY = 0;
	private int drawIndex = 0;
	private int currIndex = 0;
	private boolean flag = false;
	/**
	 * Cursor shared by drawing and paging: after a draw it holds the last drawn record's index, or
	 * mlength if the records ran out.
	 */
	private int m_num = 0;
	/**
	 * Step a left drag takes back from m_num; 13 undoes the six steps of a full window and then
	 * moves back seven more.
	 */
	private int m_back = 13;
	/**
	 * First record of the window; every draw not caused by a drag copies it back into m_num.
	 */
	private int start_array;
	/**
	 * Static, so every instance shares it, but each draw recomputes it before use.
	 */
	private static int interval_num;

	public ScalesView(Context context, ArrayList<HashMap<String, String>> arraylist) {
		super(context);
		this.arraylist = arraylist;
		this.context = context;
		if (arraylist != null) {
			initInfo(context);
		} else {
			mlength = 0;
		}
	}

	/* 在Xml文件中构造该View */
	public ScalesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (arraylist != null) {
			initInfo(context);
		} else {
			mlength = 0;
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

		// Points start at real_width and step left, so the window's first record is rightmost:
		// width 820 gives real_width 700, interval_num 100 and x positions 700, 600 ... 100.
		int real_width = mwidth - 120;
		float currx = real_width, prevx = real_width, prevy = 0;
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

		// The drawing loop advances m_num, so a redraw not caused by a swipe restores the saved
		// window start. After a swipe, the adjusted m_num becomes the new start.
		if (arraylist != null) {
			if (flag) {
				start_array = m_num;
			} else {
				m_num = start_array;
			}
			if (flag) {
				flag = false;
			}
			// With fewer than seven records the window always starts at record 0.
			if (mlength < 7) {
				m_num = 0;
			}
			interval_num = (int) (real_width / 7f);
			canvas.drawColor(Color.TRANSPARENT);

			canvas.drawText(getResources().getString(R.string.scales_data_trends), 10, mheight - 30, paint2);
			canvas.drawRect(100, mheight - 50, 120, mheight - 30, paint2);

			// This 15 px label offset hides the drag-start field of the same name.
			final int startX = 15;
			if (m_num < mlength) {
				// Readings are pixel heights above a baseline at three fifths of the view: height
				// 500 puts the baseline at 300, so 65.5 is plotted at y 234.5 with its label 10 px
				// higher.
				prevy = mheight * 3 / 5 - Float.parseFloat(arraylist.get(m_num).get("scales"));
			}

			int index = 0;
			while (currx > 0) {
				if (m_num >= 0 && m_num < mlength) {
					index++;
					String time = arraylist.get(m_num).get("time");
					// Short strings are drawn whole; longer ones need a date with three '-' fields
					// and a time with two ':' fields, or indexing throws. They are drawn as
					// month-day at y 60 and hour:minute at y 90.
					if (time.length() < 7) {
						canvas.drawText(time, startX + currx, 60, _paint);
					} else {
						String[] timeArray = time.split(" ");
						String[] dateArray = timeArray[0].split("-");
						String[] hourArray = timeArray[1].split(":");
						canvas.drawText(dateArray[1] + "-" + dateArray[2], startX + currx, 60, _paint);
						canvas.drawText(hourArray[0] + ":" + hourArray[1], startX + currx, 90, _paint);
					}
					canvas.drawText(arraylist.get(m_num).get("scales"), currx + startX,
							mheight * 3 / 5 - 10 - Float.parseFloat(arraylist.get(m_num).get("scales")), paint2);
					canvas.drawCircle(currx + 10 + startX, mheight * 3 / 5 - Float.parseFloat(arraylist.get(m_num).get("scales")), 5,
							paint2);
					// Each segment runs to the next record's point, one interval left; none is
					// drawn when that index is a multiple of 7 or past the end.
					if ((m_num + 1) < mlength && (m_num + 1) % 7 != 0) {
						canvas.drawLine(prevx + 20, prevy, (currx - interval_num) + 20,
								mheight * 3 / 5 - Float.parseFloat(arraylist.get(m_num + 1).get("scales")), paint2);
					}

					currx -= interval_num;
					prevx = currx;
					if ((m_num + 1) < mlength) {
						prevy = mheight * 3 / 5 - Float.parseFloat(arraylist.get(m_num + 1).get("scales"));
					}
					// Breaking before m_num++ leaves m_num on the last drawn record, e.g. 20 for a
					// window starting at 14.
					if (index % 7 == 0) {
						break;
					}
					m_num++;
				} else {
					// Reached once the records run out, with m_num equal to mlength.
					Log.i("GLUView", "if条件不满足");
					break;
				}
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the x travel between ACTION_DOWN and ACTION_UP counts; drags of 100 px or less
		// either way do nothing.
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
			case MotionEvent.ACTION_UP:
				currX = x;
				currY = y;
				int moveX = currX - startX;
				if (moveX < -100) {
					// left
					if ((m_num + 1) >= mlength) {
						// If the records ran out, m_num equals mlength, so the step is the partial
						// window plus 7. With 17 records and start 14, m_num 17 minus 10 gives
						// start 7; a full window ending at 20 minus 13 also gives 7.
						m_back = m_num % 7 + 7;
					} else {
						m_back = 13;
					}
					// A step that would go below record 0 is ignored and nothing redraws.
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
					if ((m_num + 1) < mlength) {
						// One past the last drawn record starts the next window, e.g. 6 pages to
						// 7.
						m_num++;
						m_back = 13;
						flag = true;
						invalidate();
					} else {
						m_back = mlength % 7 + 7;
					}

				}
				break;
		}
		return true;
	}

	private void initInfo(Context context) {
		_paint1.setAntiAlias(true);
		_paint1.setColor(Color.parseColor("#dbdbdb"));
		_paint1.setStrokeWidth(0.1f);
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

		mlength = arraylist.size();
	}

}
