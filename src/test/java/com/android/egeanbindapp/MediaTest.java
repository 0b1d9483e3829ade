/*
 * Drives the chat screen end to end for picture and voice messages between zhangsan, who runs the
 * app, and lisi, whose side the test plays itself through the backend. The test posts lisi's files
 * over HTTP, pushes his messages with backend.operatorMessage, and reads what reaches him with
 * backend.fetch. Each test signs zhangsan in, opens the chat and acts on it. It then waits with
 * waitForRow until the list holds a MessageBean of the expected direction and file type, and
 * checks the bytes kept on the phone against those on the backend. The static ChatAdapter.player
 * outlives each test, so tearDown releases it.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.egeanbindapp.adapter.ChatAdapter;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.util.FileUtil;
import com.android.egeanbindapp.util.SoundMeter;
import com.android.egeanbindapp.view.DragImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Voice and image messages between zhangsan (the app) and lisi (played through the backend
 * stand-in: his push client, and his uploads and messages as his app would make them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaTest extends AppTest {
	/**
	 * Set before each test by lisiSignsIn, and set again after the backend restarts, because the
	 * address belongs to that backend instance.
	 */
	private String lisi;

	@Before
	public void setUp() throws Exception {
		// Runs before every test so that nextMessageToLisi has a phone to fetch from.
		lisiSignsIn();
	}

	@After
	public void tearDown() {
		// The player is a static field, so one left by the voice test would otherwise still be
		// held when the next test begins.
		if (ChatAdapter.player != null) {
			ChatAdapter.player.release();
			ChatAdapter.player = null;
		}
	}

	@Test
	public void imageFromGalleryIsSentAndAReceivedImageIsShownAndOpensFullScreen() throws Exception {
		ChatMessageActivity chat = openChatWithLisi();
		chat.findViewById(R.id.display_btn).performClick();
		chat.findViewById(R.id.photo_btn).performClick();
		PhotographActivity photo = Host.next(PhotographActivity.class);
		Host.screenshot(photo, "media-image-choose");

		// the gallery (another app) hands back a picture it provides
		photo.findViewById(R.id.choosephoto_id).performClick();
		// The app starts a chooser, so the real ACTION_GET_CONTENT request is the intent wrapped
		// in its EXTRA_INTENT.
		ShadowActivity.IntentForResult chooser = shadowOf(photo).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The stream is registered before the result is delivered, because the app reads the
		// picked content as soon as it gets the result.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(picked, new ByteArrayInputStream(picture(Color.rgb(40, 120, 200), 640, 480)));
		shadowOf(photo).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		PreviewActivity preview = Host.next(PreviewActivity.class);
		Host.screenshot(preview, "media-image-preview");
		preview.findViewById(R.id.send_id).performClick();

		// Only the first file entry of the VALUE array is checked, and type 1 marks a picture, as
		// in the objectToJsonFile(1, url) call further down.
		JSONObject sent = nextMessageToLisi();
		assertEquals(9, sent.getInt("DEVICE_TYPE"));
		JSONObject file = new JSONArray(sent.getString("VALUE")).getJSONObject(0);
		assertEquals(1, file.getInt("type"));
		// The row is looked for only after the preview screen's looper has stopped, so the upload
		// thread has finished and the local path is final.
		Host.waitUntil("the sending thread to end", () -> !Host.looping(PreviewActivity.class));
		MessageBean mine = waitForRow(chat, 0, 31);
		// the backend holds what the app keeps locally (the picture re-encoded, named by its MD5)
		assertArrayEquals(Files.readAllBytes(new File(mine.localPath).toPath()), get(file.getString("downloadurl")));

		// lisi sends a picture back
		byte[] his = picture(Color.rgb(220, 80, 40), 320, 240);
		// A random suffix keeps each upload's name unique on the backend, while the assertion
		// below expects the phone to keep the file under the name before the suffix.
		String url = upload("lisi_beach.jpg_" + UUID.randomUUID(), his);
		backend.operatorMessage("zhangsan", SendMessage.objectToJson("1002", SendMessage.objectToJsonFile(1, url), 9,
				"zhangsan", UUID.randomUUID().toString(), "2024-01-01 10:00:00", "lisi"));
		// Direction 1 is received, and file type 31 is the type the sent picture also got.
		MessageBean received = waitForRow(chat, 1, 31);
		assertTrue(received.localPath.endsWith("/egean/v_imgs/lisi_beach.jpg"));
		assertArrayEquals(his, Files.readAllBytes(new File(received.localPath).toPath()));
		TextView bubble = (TextView) rowOf(chat, received).findViewById(R.id.message);
		// The bubble shows the picture as its BitmapDrawable background, and clicking the bubble
		// opens it full screen.
		assertTrue(bubble.getBackground() instanceof BitmapDrawable);
		Host.screenshot(chat, "media-image-chat");

		bubble.performClick();
		PictureZoomActivity zoom = Host.next(PictureZoomActivity.class);
		DragImageView full = (DragImageView) zoom.findViewById(R.id.image_pop_id);
		// Width 320 is the width lisi sent, so the zoom screen shows the picture without scaling
		// it down.
		assertEquals(320, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
		Host.screenshot(zoom, "media-image-zoom");
	}

	@Test
	public void heldTalkButtonSendsVoiceAndAReceivedVoicePlaysOnATap() throws Exception {
		ChatMessageActivity chat = openChatWithLisi();
		View talk = chat.findViewById(R.id.audios_btn);
		assertEquals(View.VISIBLE, talk.getVisibility());
		int[] at = new int[2];
		talk.getLocationInWindow(at);
		// Touches inside the talk button, 10 px from its right edge and halfway down, in window
		// coordinates because the event is sent to the activity.
		float x = at[0] + talk.getWidth() - 10, y = at[1] + talk.getHeight() / 2f;

		touch(chat, MotionEvent.ACTION_DOWN, x, y);
		// 600 ms of looper time after the press lets the recording hint appear.
		Host.idleFor(600);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_rcding).getVisibility());
		Host.screenshot(chat, "media-voice-recording");
		// the microphone: the faked recorder writes nothing, so the test puts the AMR clip where it records
		byte[] clip = amr(40);
		// Read after the press, so the recorder has already been given its output file.
		String recorded = recorderOutput(chat);
		try (OutputStream out = new FileOutputStream(recorded)) {
			out.write(clip);
		}
		// Lets real time pass while the button is held; looper time is moved only by the Host idle
		// calls.
		Thread.sleep(1200);
		touch(chat, MotionEvent.ACTION_UP, x, y);

		JSONObject sent = nextMessageToLisi();
		assertEquals(9, sent.getInt("DEVICE_TYPE"));
		JSONObject file = new JSONArray(sent.getString("VALUE")).getJSONObject(0);
		// Type 3 marks a voice file, and the backend copy must match the clip byte for byte.
		assertEquals(3, file.getInt("type"));
		assertArrayEquals(clip, get(file.getString("downloadurl")));
		Host.waitUntil("the sending thread to end", () -> !Host.looping(ChatMessageActivity.class));
		MessageBean mine = waitForRow(chat, 0, 33);
		// A sent voice message keeps the recorder's own file rather than a copy.
		assertEquals(recorded, mine.localPath);
		assertTrue(mine.localPath.contains("/egean/audio/recaudio_"));

		// lisi sends a voice message back
		byte[] his = amr(25);
		String url = upload("recaudio_20240101_100000.amr_" + UUID.randomUUID(), his);
		backend.operatorMessage("zhangsan", SendMessage.objectToJson("1002", SendMessage.objectToJsonFile(3, url), 9,
				"zhangsan", UUID.randomUUID().toString(), "2024-01-01 10:00:00", "lisi"));
		MessageBean received = waitForRow(chat, 1, 33);
		assertArrayEquals(his, Files.readAllBytes(new File(received.localPath).toPath()));
		// isRead 2 marks an unplayed voice message, and the sendstaus view shows as its unplayed
		// dot; after playback both change below.
		assertEquals(2, received.isRead);
		View row = rowOf(chat, received);
		View unplayed = row.findViewById(R.id.sendstaus);
		assertEquals(View.VISIBLE, unplayed.getVisibility());
		Host.screenshot(chat, "media-voice-chat");

		// the media framework knows the clip (2 s)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(received.localPath), new ShadowMediaPlayer.MediaInfo(2000, 0));
		row.findViewById(R.id.message).performClick();
		Host.idle();
		assertNotNull(ChatAdapter.player);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ChatAdapter.player).getState());
		assertEquals(View.GONE, unplayed.getVisibility());
		assertEquals(1, received.isRead);
		Host.screenshot(chat, "media-voice-playing");

		// a second tap stops it, and the player gives back what it held
		MediaPlayer playing = ChatAdapter.player;
		row.findViewById(R.id.message).performClick();
		Host.idle();
		// END is the state a released player reaches, so this proves the player was released and
		// not only paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	@Test
	public void pictureKeptWhileOfflineIsDownloadedAfterSignIn() throws Exception {
		// lisi's app finds zhangsan offline: the server keeps a text and a picture for him
		byte[] his = picture(Color.rgb(120, 60, 180), 320, 240);
		String url = upload("lisi_park.jpg_" + UUID.randomUUID(), his);
		// Both calls go through keptForZhangsan, which asserts that the server answered "0". The 9
		// given with the file JSON is the same type the live file messages use.
		keptForZhangsan(13, "看照片");
		keptForZhangsan(9, SendMessage.objectToJsonFile(1, url));

		// at sign-in the app fetches what was kept; the user then opens the chat
		MainActivity main = Host.signIn("1001", "13800000002");
		File kept = new File(FileUtil.getDirectoryVImg(), "lisi_park.jpg");
		// Started services are run on every poll because the download happens in a service started
		// at sign-in. The size check stops the wait from ending on a half-written file.
		Host.waitUntil("the kept picture downloaded", () -> {
			Host.runStartedServices();
			return kept.isFile() && kept.length() == his.length;
		});
		ChatMessageActivity chat = openChat(main);
		MessageBean received = waitForRow(chat, 1, 31);
		assertEquals(kept.getPath(), received.localPath);
		assertArrayEquals(his, Files.readAllBytes(kept.toPath()));
		// The kept text message, file type 13, has to show in the same chat as well.
		waitForRow(chat, 1, 13);
		Host.screenshot(chat, "media-image-kept");
	}

	@Test
	public void photoWhoseUploadFailsIsMarkedFailedAndIsResentFromItsMenu() throws Exception {
		ChatMessageActivity chat = openChatWithLisi();
		// With the backend down before the picture is sent, the upload fails and the row is marked
		// failed.
		Host.stopBackend();
		chat.findViewById(R.id.display_btn).performClick();
		chat.findViewById(R.id.photo_btn).performClick();
		PhotographActivity photo = Host.next(PhotographActivity.class);

		// the camera (another app) writes its picture where it was told to
		photo.findViewById(R.id.photograph_id).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Acts as the camera by writing a JPEG to the path the app gave in EXTRA_OUTPUT; the
		// result below carries no data, because the picture is the file.
		try (OutputStream o = new FileOutputStream(out.getPath())) {
			o.write(picture(Color.rgb(60, 160, 60), 480, 640));
		}
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		PreviewActivity preview = Host.next(PreviewActivity.class);
		preview.findViewById(R.id.send_id).performClick();

		MessageBean mine = waitForRow(chat, 0, 31);
		Host.waitUntil("the failed mark shown", () -> {
			View row = rowOf(chat, mine);
			// isSenderComplete 2 marks a failed send, and for a sent row the sendstaus view is the
			// failure mark. The row can be null while it is off screen.
			return mine.isSenderComplete == 2 && row != null && row.findViewById(R.id.sendstaus).getVisibility() == View.VISIBLE;
		});
		Host.screenshot(chat, "media-image-failed");

		// the server is back: the picture is resent from its menu
		backend = Host.restartBackend();
		lisiSignsIn();
		ListView list = (ListView) chat.findViewById(R.id.msglistview);
		int p = 0;
		// Finds the message's adapter position by identity, which the long-click listener needs.
		while (list.getAdapter().getItem(p) != mine) {
			p++;
		}
		// The listener is called directly with the row's view, so no touch handling is involved.
		list.getOnItemLongClickListener().onItemLongClick(list, rowOf(chat, mine), p, p);
		Host.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the row's menu is the resend entry.
		assertEquals("重新发送", menu.getListView().getAdapter().getItem(2));
		shadowOf(menu).clickOnItem(2);
		JSONObject file = new JSONArray(nextMessageToLisi().getString("VALUE")).getJSONObject(0);
		assertArrayEquals(Files.readAllBytes(new File(mine.localPath).toPath()), get(file.getString("downloadurl")));
		Host.idle();
		// Once the resend reaches lisi, the failure mark is hidden again.
		assertEquals(View.GONE, rowOf(chat, mine).findViewById(R.id.sendstaus).getVisibility());
	}

	// ---------------------------------------------------------------- the app's side

	private ChatMessageActivity openChatWithLisi() throws Exception {
		// Services are run once after sign-in, so the friend list can load before the chat is
		// opened.
		MainActivity main = Host.signIn("1001", "13800000002");
		Host.runStartedServices();
		return openChat(main);
	}

	private ChatMessageActivity openChat(MainActivity main) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.friendlistview);
		Host.waitUntil("lisi in the list", () -> Host.positionOf(list, "lisi") >= 0);
		int p = Host.positionOf(list, "lisi");
		// A fresh row view is built for the click because the row for lisi may not be on screen.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		final ChatMessageActivity chat = Host.next(ChatMessageActivity.class);
		// A non-empty title means the chat screen has bound the friend it was opened for.
		Host.waitUntil("the chat screen", () -> ((TextView) chat.findViewById(R.id.titleTxt)).getText().length() > 0);
		Host.idleFor(100);
		return chat;
	}

	/** Waits for the chat list to show a message of that direction (0 sent, 1 received) and file type. */
	private MessageBean waitForRow(ChatMessageActivity chat, int type, int fileType) throws Exception {
		final ListView list = (ListView) chat.findViewById(R.id.msglistview);
		// A one-slot array carries the match out of the lambda, since the lambda can only use
		// effectively final locals.
		final MessageBean[] found = new MessageBean[1];
		Host.waitUntil("a message of type " + type + "/" + fileType + " in the chat", () -> {
			// Services are run on each poll because received files are downloaded by a started
			// service before their row appears.
			Host.runStartedServices();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof MessageBean && ((MessageBean) item).type == type && ((MessageBean) item).fileType == fileType) {
					found[0] = (MessageBean) item;
					return true;
				}
			}
			return false;
		});
		// A further 100 ms lets the list lay out the new row so that rowOf can find it.
		Host.idleFor(100);
		return found[0];
	}

	/** The row showing a message, or null while it is not on screen. */
	private static View rowOf(ChatMessageActivity chat, MessageBean bean) {
		ListView list = (ListView) chat.findViewById(R.id.msglistview);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter position getFirstVisiblePosition() + i; the comparison is by
			// identity, so the bean must be the same object the adapter holds.
			if (list.getAdapter().getItem(list.getFirstVisiblePosition() + i) == bean) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal; each action is sent as its own event, with looper
		// tasks run after it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		Host.idle();
	}

	/** Where the chat's recorder was told to write (the recorder is SoundMeter's, inside the chat screen). */
	private static String recorderOutput(ChatMessageActivity chat) throws Exception {
		Field sensor = ChatMessageActivity.class.getDeclaredField("mSensor");
		sensor.setAccessible(true);
		Field recorder = SoundMeter.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		// Follows the fields chat.mSensor and then mRecorder, and asks the recorder's shadow for
		// the path given to setOutputFile.
		MediaRecorder r = (MediaRecorder) recorder.get(sensor.get(chat));
		return shadowOf(r).getOutputPath();
	}

	// ---------------------------------------------------------------- lisi's side

	private void lisiSignsIn() {
		lisi = Host.phoneOf(backend, "13800000003");
	}

	/** The next message lisi's phone gets. */
	private JSONObject nextMessageToLisi() throws Exception {
		final List<String> got = new ArrayList<String>();
		Host.waitUntil("a message to lisi", () -> {
			// Keeps adding every batch fetched; only the first message is returned, and any others
			// from the same fetch are dropped.
			got.addAll(backend.fetch(lisi));
			return !got.isEmpty();
		});
		return new JSONObject(got.get(0));
	}

	/** What lisi's app does when zhangsan is offline: the message goes to the server to be kept. */
	private void keptForZhangsan(int type, String value) {
		String json = SendMessage.objectToJson("1002", value, type, "zhangsan", UUID.randomUUID().toString(), "2024-01-01 10:00:00", "lisi");
		// The message JSON is built the way the live calls build it, and a reply of "0" is taken
		// as accepted.
		assertEquals("0", backend.soap("OffLineMes", "fromAccount", "lisi", "toAccount", "zhangsan", "projectSn", "P001", "msg", json));
	}

	/** Uploads as lisi's app does; returns the download address. */
	private static String upload(String name, byte[] data) throws Exception {
		// The raw bytes are the POST body, and the name goes unencoded in the query; the names
		// used here contain only letters, digits, dots, underscores and UUID hyphens.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/files/upload?name=" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream o = c.getOutputStream()) {
			o.write(data);
		}
		try (InputStream in = c.getInputStream()) {
			// The trimmed response body is the download address that the messages carry.
			return new String(in.readAllBytes(), "UTF-8").trim();
		}
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Fails the test outright on any status other than 200, instead of reading an error body.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** A JPEG: a coloured field with a white circle. */
	private static byte[] picture(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(color);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		// The circle's radius is a quarter of the shorter side; for 640 by 480 that gives a radius
		// of 120 around the point (320, 240).
		c.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 4f, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** An AMR-NB file: the magic, then silent 12.2 kbit/s frames (20 ms each). */
	private static byte[] amr(int frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The six-byte AMR header comes first and is followed by the frames.
		out.write("#!AMR\n".getBytes(), 0, 6);
		for (int i = 0; i < frames; i++) {
			// Each frame is the header byte 0x3c and 31 zero bytes, 32 bytes in all. The 40-frame
			// clip is 6 + 40 × 32 = 1286 bytes and lasts 800 ms.
			out.write(0x3c);
			out.write(new byte[31], 0, 31);
		}
		return out.toByteArray();
	}
}
