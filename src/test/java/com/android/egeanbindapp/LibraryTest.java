package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.egeanbindapp.adapter.CheckAdapter;
import com.android.egeanbindapp.img.ImageLoader;
import com.android.egeanbindapp.img.ThreadPool;
import com.android.egeanbindapp.tool.WeightTools;
import com.android.egeanbindapp.util.DataLeve;
import com.android.egeanbindapp.util.FileUtil;
import com.android.egeanbindapp.view.BgdeviceView;
import com.android.egeanbindapp.view.ScalesView;
import com.android.egeanbindapp.view.viewTrends;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import mirilor.itouchviewp2p.dev_five.com.DvsnetSystemParam;
import mirilor.itouchviewp2p.idev.DevFactory;
import mirilor.itouchviewp2p.idev.IBaseDev;
import mirilor.itouchviewp2p.util.ConstantInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import device.VideoDevice;

/** The library parts no screen uses, called as a caller would call them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest extends AppTest {
	private VideoDevice device;
	/**
	 * The client under test, built by DevFactory for the chosen family and drawing into view.
	 */
	private IBaseDev dev;
	private Activity activity;
	private ImageView view;
	/** arg2 of each DevFactory message: VIDEO_RESPOND_SUCCESS or VIDEO_RESPOND_FAILED */
	private final List<Integer> replies = new CopyOnWriteArrayList<>();
	/**
	 * Records only messages with VIDEO_RESPOND_MSG_ID; other messages the client posts are
	 * ignored.
	 */
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new ImageView(activity);
		activity.setContentView(view);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == ConstantInfo.VIDEO_RESPOND_MSG_ID) {
					replies.add(msg.arg2);
				}
			}
		};
	}

	@After
	public void tearDown() {
		if (dev != null) {
			dev.stopVideo();
		}
		if (device != null) {
			device.stop();
		}
	}

	private void live(int family, String password) throws Exception {
		// The device always accepts admin/123456, so the password passed to the client decides
		// whether login succeeds.
		device = VideoDevice.start(family, "admin", "123456");
		dev = DevFactory.createDevImplByDevType(family, view, handler, "admin", password, "127.0.0.1", device.port());
		dev.startVideo();
	}

	private void showsFrames(int family) throws Exception {
		live(family, "123456");
		Host.waitUntil("the success message", () -> replies.contains(ConstantInfo.VIDEO_RESPOND_SUCCESS));
		Host.waitUntil("a frame on the view", () -> view.getDrawable() instanceof BitmapDrawable);
		Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(VideoDevice.WIDTH, frame.getWidth());
		assertEquals(VideoDevice.HEIGHT, frame.getHeight());
		// getPixel returns ARGB, so full alpha is OR-ed onto the device's RGB. The centre pixel
		// must match the colour the device sent exactly.
		assertEquals(0xff000000 | device.rgb, frame.getPixel(VideoDevice.WIDTH / 2, VideoDevice.HEIGHT / 2));
		assertTrue(replies.toString(), !replies.contains(ConstantInfo.VIDEO_RESPOND_FAILED));
		Host.screenshot(activity, "library-video-" + family);
	}

	@Test
	public void familyOneDeviceShowsItsFrames() throws Exception {
		showsFrames(ConstantInfo.DEV_TYPES_ONE_X);
	}

	@Test
	public void familyFiveDeviceShowsItsFrames() throws Exception {
		showsFrames(ConstantInfo.DEV_TYPES_FIVE_X);
	}

	@Test
	public void systemParamBlockKeepsItsFlagAndEndsAtItsSize() {
		int[] reserve = new int[31];
		reserve[0] = 7;
		// The block is written little-endian, then read back from the same buffer, so the position
		// checked below is where reading stopped.
		ByteBuffer block = new DvsnetSystemParam("video device".getBytes(), "VD1".getBytes(), 0, 1, 1, 2015010100, 0, 0, 0, 1, 0,
				0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 1, reserve)
				.objectToByteBuffer(ByteOrder.LITTLE_ENDIAN);
		DvsnetSystemParam read = (DvsnetSystemParam) DvsnetSystemParam.createObjectByByteBuffer(block);
		assertEquals(1, read.getnFlag());
		assertEquals(7, read.getnReserve()[0]);
		// the family-five login reads the network parameters right after this block
		assertEquals(DvsnetSystemParam.SIZE, block.position());
	}

	@Test
	public void wrongPasswordGetsTheFailureMessage() throws Exception {
		for (int family : new int[] { ConstantInfo.DEV_TYPES_ONE_X, ConstantInfo.DEV_TYPES_FIVE_X }) {
			// Replies are cleared for each family, so the first reply seen belongs to this
			// family's attempt.
			replies.clear();
			live(family, "654321");
			Host.waitUntil("the failure message", () -> !replies.isEmpty());
			assertEquals(ConstantInfo.VIDEO_RESPOND_FAILED, (int) replies.get(0));
			// A rejected login must leave the view without any frame drawn.
			assertNull(view.getDrawable());
			// Both sides are stopped before the next family starts a new device and client.
			dev.stopVideo();
			device.stop();
		}
	}

	@Test
	public void imageLoadedTwiceIsFetchedOnce() throws Exception {
		ImageLoader loader = new ImageLoader(FileUtil.getDirectoryImg());
		String url = "http://127.0.0.1:" + Host.PORT + "/files/splash.png";
		final Drawable[] got = new Drawable[2];
		final int[] calls = new int[2];
		// The callback counters show each load finished; got holds the drawable handed back.
		loader.loadDrawable(url, drawable -> { got[0] = drawable; calls[0]++; });
		Host.waitUntil("the downloaded image", () -> calls[0] > 0);
		assertNotNull(got[0]);
		loader.loadDrawable(url, drawable -> { got[1] = drawable; calls[1]++; });
		Host.waitUntil("the cached image", () -> calls[1] > 0);
		assertNotNull(got[1]);
		assertEquals(1, backend.downloads("splash.png"));
	}

	@Test
	public void imageThatCannotBeFetchedWithoutACallbackIsLeftAlone() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.executorService;
		long done = pool.getCompletedTaskCount();
		// Nothing listens on port 1 locally, so the fetch fails, and no callback is given to
		// receive the outcome.
		new ImageLoader(FileUtil.getDirectoryImg()).loadDrawable("http://127.0.0.1:1/none.png", null);
		// The pool's completed count rising shows the failed task has ended. The idle then runs
		// anything it posted to the main looper; the test passes when neither step throws.
		Host.waitUntil("the failed request", () -> pool.getCompletedTaskCount() > done);
		Host.idle();
	}

	@Test
	public void bodyMoistureHoldsForHeavyAndFractionalWeights() {
		// body fat 23.6 % and 16.2 %, each with the constant 0.64 of the band above 60 kg
		assertEquals(48.89, WeightTools.getMoisture(175, 90, 40, 1, 85, 500), 0.01);
		assertEquals(53.64, WeightTools.getMoisture(175, 80, 40, 1, 60.5, 500), 0.01);
	}

	@Test
	public void bloodPressureReadingGivesItsHealthText() {
		// The reading string is high, low, heart rate and level. Level 5 must choose one of the
		// two level-five advice texts.
		String text = DataLeve.judge_bp_health(RuntimeEnvironment.getApplication(), "1001", "150,95,80,5", "2015-07-01 08:30:00");
		assertTrue(text, text.startsWith("高压:150mmhg\n低压:95mmhg\n心率:80/分钟\n测量时间:2015-07-01 08:30:00\n温馨提示："));
		// The advice is whatever follows the last full-width colon in the text.
		String advice = text.substring(text.lastIndexOf('：') + 1);
		String[] level5 = { RuntimeEnvironment.getApplication().getString(R.string.alarmday_five_1),
				RuntimeEnvironment.getApplication().getString(R.string.alarmday_five_2) };
		assertTrue(text, advice.equals(level5[0]) || advice.equals(level5[1]));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void switchListShowsItsNamesAndStatesAndTurnsWithoutAHandler() {
		CheckAdapter named = new CheckAdapter(activity, new String[] { "接收消息", "显示位置" }, new boolean[] { true, false });
		assertEquals(2, named.getCount());
		assertEquals("显示位置", ((TextView) named.getView(1, null, null).findViewById(R.id.setName)).getText().toString());
		ArrayList<Map<String, Object>> items = new ArrayList<>();
		// An item from the name-and-state adapter is a Map, and it is reused to build the
		// list-based adapter.
		items.add((Map<String, Object>) named.getItem(0));
		View row = new CheckAdapter(activity, items).getView(0, null, null);
		// The second adapter was given no handler; the test passes if the tap throws nothing.
		row.findViewById(R.id.splitbutton).performClick();
	}

	@Test
	public void bloodPressureTrendDrawsAWeekOfReadings() throws Exception {
		ArrayList<HashMap<String, String>> week = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			HashMap<String, String> reading = new HashMap<>();
			reading.put("time", "07-0" + (i + 1));
			reading.put("hp", String.valueOf(120 + i * 4));
			reading.put("lp", String.valueOf(80 + i));
			reading.put("hr", String.valueOf(70 + i * 2));
			week.add(reading);
		}
		// 720 px wide (a common phone width): the seventh reading's point is drawn at the left edge, x = 25
		// (checked 3 px above its centre, off the line that runs into it)
		viewTrends trends = new viewTrends(activity, week);
		// a second chart as a layout file builds it, its readings set afterwards
		viewTrends inflated = new viewTrends(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(trends);
		Host.idle();
		Host.screenshot(activity, "library-trends");
		trends.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		trends.layout(0, 0, 720, 600);
		Bitmap chart = Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888);
		trends.draw(new Canvas(chart));
		// The first reading, hp 120, is drawn at x 625. Its centre is at 420 − 120 − 50 = 250, so
		// the pixel checked is y 247. The seventh reading, hp 144, gives 226 and is checked at
		// 223.
		assertEquals(Color.RED, chart.getPixel(625, 600 * 7 / 10 - 120 - 50 - 3));
		assertEquals(Color.RED, chart.getPixel(25, 600 * 7 / 10 - 144 - 50 - 3));
		inflated.setArraylist(week);
		// The chart given its readings after construction must draw pixel-for-pixel what the chart
		// built with them draws.
		assertTrue(chart.sameAs(drawn(inflated)));
	}

	/** A tap, or a redraw after a swipe, leaves each chart on the page it shows. */
	@Test
	public void chartsStayOnTheirPageAfterATapOrARedraw() {
		ArrayList<HashMap<String, String>> readings = new ArrayList<>();
		String[] dates = new String[14];
		double[] values = new double[14];
		int[] judgments = new int[14];
		for (int i = 0; i < 14; i++) {
			HashMap<String, String> reading = new HashMap<>();
			reading.put("time", "07-" + (10 + i));
			reading.put("hp", String.valueOf(120 + i * 4));
			reading.put("lp", String.valueOf(80 + i));
			reading.put("hr", String.valueOf(70 + i * 2));
			// Fourteen readings with distinct values in every field, so a chart showing other
			// readings draws differently.
			reading.put("scales", String.valueOf(60 + i * 3));
			readings.add(reading);
			dates[i] = "2015,07," + (10 + i) + ",08,30";
			values[i] = 5 + i * 0.5;
			judgments[i] = i % 3 + 1;
		}
		for (View chart : new View[] { new viewTrends(activity, readings), new ScalesView(activity, readings),
				new BgdeviceView(activity, dates, values, judgments) }) {
			String name = chart.getClass().getSimpleName();
			Bitmap first = drawn(chart);
			// A down and up at the same x is a tap, and the chart must redraw identically.
			swipe(chart, 300, 300);
			assertTrue(name, first.sameAs(drawn(chart)));
			// A 200 px drag to the right must change what is shown, and drawing again must keep
			// the new page.
			swipe(chart, 200, 400);
			Bitmap next = drawn(chart);
			assertTrue(name, !next.sameAs(first) && next.sameAs(drawn(chart)));
		}
	}

	private static Bitmap drawn(View chart) {
		// Always measures exactly 720x600, so two bitmaps from this helper can be compared with
		// sameAs.
		chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 720, 600);
		Bitmap bitmap = Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A finger down at fromX and up at toX (the same x: a tap). */
	private static void swipe(View chart, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Both events sit at y 300 with no meta state; the up comes 100 ms after the down.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}
}
