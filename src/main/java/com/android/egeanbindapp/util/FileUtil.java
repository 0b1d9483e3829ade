package com.android.egeanbindapp.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.android.egeanbindapp.R;

/**
 * 文件与图片工具：目录都在外部存储的 egean/ 下
 */
public class FileUtil {

	private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
	private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** egean 根目录，如 /sdcard/egean */
	public static String getDirectorySD() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "egean";
	}

	/** 聊天图片目录（调用处再接 "/文件名"） */
	public static String getDirectoryVImg() {
		return getDirectorySD() + File.separator + "v_imgs";
	}

	/** 语音目录（调用处再接 "/文件名"） */
	public static String getDirectoryAudio() {
		return getDirectorySD() + File.separator + "audio";
	}

	/** 网页图片目录，以 "/" 结尾（调用处直接接文件名） */
	public static String getDirectoryImg() {
		return getDirectorySD() + File.separator + "imgs" + File.separator;
	}

	/** 头像等网络图片的缓存目录 */
	private static String getDirectoryHead() {
		return getDirectorySD() + File.separator + "head" + File.separator;
	}

	public static void createDirectorySD() {
		new File(getDirectorySD()).mkdirs();
		new File(getDirectoryAudio()).mkdirs();
		new File(getDirectoryImg()).mkdirs();
		new File(getDirectoryHead()).mkdirs();
	}

	public static void createDirectoryPhotoSD() {
		new File(getDirectoryVImg()).mkdirs();
	}

	/** 删除目录下所有文件（子目录里的也删，目录本身保留） */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getAbsolutePath());
			} else {
				f.delete();
			}
		}
	}

	public static void deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File f = new File(path);
		if (f.isFile()) {
			f.delete();
		}
	}

	/** 头像：有缓存读缓存，否则下载后缓存 */
	public static Bitmap getImageURI(String url, String name, int w, int h) {
		return loadCached(url, getDirectoryHead() + name, w, h);
	}

	/** 启动页图片：有缓存读缓存，否则下载后缓存 */
	public static Bitmap getImageURIs(String url, String fileName, int w, int h) {
		return loadCached(url, getDirectoryImg() + fileName, w, h);
	}

	private static Bitmap loadCached(String url, String path, int w, int h) {
		try {
			File file = new File(path);
			if (!file.isFile() || file.length() == 0) {
				if (!download(url, file)) {
					return null;
				}
			}
			return readBitmapAutoSizes(path, w, h);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 下载到 file（先写临时文件，成功后改名）；失败返回 false */
	public static boolean download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			file.getParentFile().mkdirs();
			File tmp = new File(file.getAbsolutePath() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/** 把 path 的文件原样 POST 到 url（ChangeAddress.getUploadAddress + 名称），返回服务器回复的下载地址；失败抛异常 */
	public static String upload(String url, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			InputStream in = new FileInputStream(path);
			OutputStream out = conn.getOutputStream();
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed: HTTP " + conn.getResponseCode());
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try {
				copy(reply, text);
			} finally {
				reply.close();
			}
			return new String(text.toByteArray(), "UTF-8").trim();
		} finally {
			conn.disconnect();
		}
	}

	public static Bitmap getDiskBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			InputStream is = context.getResources().openRawResource(resId);
			try {
				return BitmapFactory.decodeStream(is, null, opt);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap getDiskBitmapss(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 按目标宽高取样读图，省内存 */
	public static Bitmap readBitmapAutoSizes(String path, int w, int h) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		opt.inSampleSize = sampleSize(opt, w, h);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}

	/** 使宽高都不小于 w、h 的最大 2 的幂取样 */
	static int sampleSize(BitmapFactory.Options opt, int w, int h) {
		int size = 1;
		if (w <= 0 || h <= 0) {
			return size;
		}
		while (opt.outWidth / (size * 2) >= w && opt.outHeight / (size * 2) >= h) {
			size *= 2;
		}
		return size;
	}

	public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 取样大小：minSideLength 为最短边下限（-1 不限），maxNumOfPixels 为像素上限（-1 不限）；
	 * 8 以下取 2 的幂，以上取 8 的倍数
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initial;
		if (upper < lower) {
			initial = lower;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initial = 1;
		} else if (minSideLength == -1) {
			initial = lower;
		} else {
			initial = upper;
		}
		if (initial <= 8) {
			int size = 1;
			while (size < initial) {
				size <<= 1;
			}
			return size;
		}
		return (initial + 7) / 8 * 8;
	}

	/** 列表头像：先放默认图，后台取图后再换上（行被复用时以 tag 判断） */
	public static void setImage(final ImageView view, final String path, Context context) {
		view.setImageResource(R.drawable.friend_photo);
		view.setTag(path);
		if (path == null || path.length() == 0) {
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = getImageURI(path, path.substring(path.lastIndexOf("/") + 1), 80, 80);
				if (bitmap != null) {
					view.post(new Runnable() {
						public void run() {
							if (path.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}.start();
	}

	public static boolean Matcher_Name(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	public static boolean Matcher_Mail(String mail) {
		return mail != null && MAIL.matcher(mail).matches();
	}
}
