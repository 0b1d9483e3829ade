/*
 * Loads images for URLs through a disk cache under a base path, decoding the cached file first and
 * fetching the URL with AsynHttpIO only on a miss. Downloaded bytes are decoded with downsampling
 * and re-encoded as JPEG quality 75 into the cache file. That file is then read back to produce
 * the Drawable handed to the callback.
 */
package com.android.egeanbindapp.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.egeanbindapp.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载
 */
public class ImageLoader {
	/**
	 * It is joined directly to the file name, so it must end with a path separator for cache files
	 * to land inside it.
	 */
	private String savePath;
	private AsynHttpIO asynHttp;

	public ImageLoader(String externalBasePath) {
		this.savePath = externalBasePath;
		asynHttp = new AsynHttpIO();
	}

	/***
	 * 获取asyn images
	 * 
	 * @param imageUrl
	 * @param callback
	 */
	public void loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		loadDrawable(imageUrl, callback, null);
	}

	/**
	 * 
	 * @param imageUrl
	 *            full path of image url
	 * @param callback
	 *            call back
	 * @param defaultImg
	 *            default img
	 */
	public void loadDrawable(final String imageUrl, final ImageCallback callback, final Drawable defaultImg) {
		// On a cache hit the callback runs synchronously on the caller's thread. On a miss it runs
		// later, on AsynHttpIO's Handler thread.
		Drawable result = read(imageUrl);
		if (result == null) {
			asynHttp.asynHttpGet(imageUrl, new AsynHttpIO.HttpGetCallback() {
				public void result(boolean isok, byte[] value) {
					// If the download succeeds but write yields null, the callback gets null. If
					// it fails and no default image was given, the callback is never invoked.
					if (isok && value != null) {
						Drawable bt = write(value, imageUrl);
						if (callback != null) {
							callback.imageLoaded(bt);
						}
					}else{
						if(defaultImg != null && callback != null){
							callback.imageLoaded(defaultImg);
						}
					}
				}

				// Network errors always deliver null, even when a default image was supplied.
				public void onError(String msg) {
					Log.i("AsyncImageLoader", "网络错误:" + msg);
					if (callback != null)
						callback.imageLoaded(null);
				}

			});
		} else {
			if (callback != null)
				callback.imageLoaded(result);
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable bt);
	}

	/***
	 * 从本地获取图片
	 * 
	 * @param imageUrl
	 * @return
	 */
	private Drawable read(String imageUrl) {
		String name[] = imageUrl.split("\\/");
		String filename = name[name.length - 1];
		if (filename.contains("=")) {
			String temps[] = filename.split("=");
			filename = temps[temps.length - 1];
		}
		String pathName = savePath + filename;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills in the image dimensions and returns no bitmap, so bmp is
		// null. The sample size computed from those bounds is then used for the real decode.
		options.inJustDecodeBounds = true;

		Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
		// 算出压缩比
		options.inSampleSize = FileUtil.computeSampleSize(options, -1, 89100);
		// 开始读入图片
		options.inJustDecodeBounds = false;
		Drawable s=null;
		try{
			 // A swallowed OutOfMemoryError or an undecodable or missing file returns null, which
			 // loadDrawable treats as a miss and answers by downloading.
			 Bitmap bmpa = BitmapFactory.decodeFile(pathName, options);
			 if(bmpa != null)
			 s =  new BitmapDrawable(bmpa);
		 }catch(OutOfMemoryError e){}

		return s;
	}

	/***
	 * 写入到本地文件
	 * 
	 * @param data
	 * @param imageUrl
	 *            图片地址，取其文件名保存
	 */
	private Drawable write(byte[] data, String imageUrl) {
		// The file-name derivation must match read exactly, or files written here will never be
		// found as cache hits.
		String name[] = imageUrl.split("\\/");
		String pathName = savePath;
		String fName = name[name.length - 1];
		if (fName.contains("=")) {
			String temps[] = fName.split("=");
			fName = temps[temps.length - 1];
		}
		InputStream is = new ByteArrayInputStream(data);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 算出压缩比
		options.inSampleSize = FileUtil.computeSampleSize(options, -1, 96815);
		Bitmap mitmap = null;
		try{
			// If decoding fails, mitmap stays null and nothing is compressed, leaving an empty
			// cache file that read later treats as a miss.
			mitmap = BitmapFactory.decodeStream(is, null, options);
		}catch(OutOfMemoryError e){}

		try {
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
 		Drawable d = null;
		File path = new File(pathName);
		// Creates the base directory on the first write.
		if (!path.exists()){
			path.mkdirs();
		}
		File file = new File(pathName + fName);
		FileOutputStream fos = null;
		try {
			// 文件已存在则先删除
			if (file.exists()) {
				file.delete();
			}
			if (file.createNewFile()) {
				fos = new FileOutputStream(file);
				// The returned Drawable comes from reading the just-written file back through
				// FileUtil.getDiskBitmapss, not from mitmap.
				if (mitmap != null
						&& mitmap
								.compress(Bitmap.CompressFormat.JPEG, 75,
										fos)) {
					try {
						Bitmap bmp = FileUtil.getDiskBitmapss(pathName + fName);
						if (bmp != null) {
							d = new BitmapDrawable(bmp);
						}
					} catch (OutOfMemoryError e) {
					}

				}
			}
 		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// fos is null when the file could not be created or opening it threw, so there is nothing
		// to close.
		if (fos == null) {
			return d;
		}
		try {
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return d;
	}

}
