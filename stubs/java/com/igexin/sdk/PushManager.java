// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): registers with the push stand-in
// service named by the manifest meta-data PUSH_SERVICE (POST <PUSH_SERVICE>/register, body
// "appid=<PUSH_APPID>", answer: the client id), hands the client id to the app's push receiver, then
// fetches the payloads queued for that id every second (GET <PUSH_SERVICE>/fetch?clientid=<id>,
// answer: a JSON array of strings) and hands each to the same receiver.
// The receiver gets an intent explicit to the app package, action "com.igexin.sdk.action.<PUSH_APPID>",
// with int extra "action" = 10002 and String extra "clientid", or "action" = 10001 and byte[] extra
// "payload" (UTF-8). The client id is kept for the life of the application: initialize after
// stopService, or while running, does not register again.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class PushManager {

	private static final int ACTION_GET_MSG_DATA = 10001;
	private static final int ACTION_GET_CLIENTID = 10002;

	private static final PushManager instance = new PushManager();

	private Context context;
	private String service;
	private String appid;
	private volatile String clientid;
	private volatile Thread poller;

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (app != context) {
			// A new application (a new process): start over with a new client id.
			context = app;
			clientid = null;
			poller = null;
			try {
				Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				service = String.valueOf(meta.get("PUSH_SERVICE"));
				appid = String.valueOf(meta.get("PUSH_APPID"));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}
		if (poller == null) {
			poller = new Thread(new Poller(app, service, appid), "push-stand-in");
			poller.setDaemon(true);
			poller.start();
		} else if (clientid != null) {
			send(app, appid, clientIdIntentExtras(clientid));
		}
	}

	public synchronized void stopService(Context ctx) {
		// The context is ignored. Clearing poller only makes the polling thread leave at its next
		// running() check, which can take up to a second or a 10 s HTTP timeout. Getui's
		// stopService stops its push service.
		poller = null;
	}

	private class Poller implements Runnable {
		private final Context app;
		private final String service;
		private final String appid;

		Poller(Context app, String service, String appid) {
			this.app = app;
			this.service = service;
			this.appid = appid;
		}

		private boolean running() {
			return poller == Thread.currentThread();
		}

		@Override
		public void run() {
			while (running() && clientid == null) {
				try {
					// Registration goes to the PUSH_SERVICE address over plain HTTP and is retried
					// every second until a non-empty id comes back; the Getui SDK gets its client
					// id from Getui's own servers.
					String id = http(service + "/register", "appid=" + URLEncoder.encode(appid, "UTF-8")).trim();
					if (id.length() > 0) {
						clientid = id;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				pause();
			}
			if (!running()) {
				return;
			}
			String id = clientid;
			send(app, appid, clientIdIntentExtras(id));
			while (running()) {
				try {
					JSONArray payloads = new JSONArray(http(service + "/fetch?clientid="
							+ URLEncoder.encode(id, "UTF-8"), null));
					for (int i = 0; i < payloads.length(); i++) {
						Bundle b = new Bundle();
						b.putInt("action", ACTION_GET_MSG_DATA);
						b.putByteArray("payload", payloads.getString(i).getBytes("UTF-8"));
						send(app, appid, b);
					}
				} catch (IOException e) {
					// the service is away: ask again in a second
				} catch (Exception e) {
					e.printStackTrace();
				}
				pause();
			}
		}

		private void pause() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static Bundle clientIdIntentExtras(String id) {
		Bundle b = new Bundle();
		b.putInt("action", ACTION_GET_CLIENTID);
		b.putString("clientid", id);
		return b;
	}

	/** Broadcasts to the app's push receiver from the main thread, as the SDK's service would. */
	private static void send(final Context app, String appid, Bundle extras) {
		final Intent intent = new Intent("com.igexin.sdk.action." + appid);
		intent.setPackage(app.getPackageName());
		intent.putExtras(extras);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(intent);
			}
		});
	}

	/** GET (body null) or form POST; the answer as UTF-8 text. Any status other than 200 fails. */
	private static String http(String address, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + conn.getResponseCode() + " from " + address);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
