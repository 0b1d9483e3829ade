/*
 * Downloads a URL's body as bytes on the shared ThreadPool and posts the outcome to a Handler, so
 * callback methods run on the Handler's thread, not the worker. The blocking httpGetBytes builds
 * the query string and runs a GET with a new client that has 20-second timeouts. It returns the
 * body only on status 200 and null otherwise.
 */
package com.android.egeanbindapp.img;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 异步处理http访问
 */
public class AsynHttpIO {
	/**
	 * Static, so every instance posts to the Looper of the thread on which this class was first
	 * initialized.
	 */
	static private Handler handler = new Handler();

	public void asynHttpGet(final String url, final HttpGetCallback callback) {
		ThreadPool.executorService.submit(new Runnable() {
			public void run() {
				try {
					final byte[] result = httpGetBytes(url);
					// A non-200 status (null) and an empty body both go to result(false, ...)
					// rather than onError, and that null or empty array is passed through.
					if (result == null || result.length == 0) {
						handler.post(new Runnable() {
							public void run() {
								callback.result(false, result);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								callback.result(true, result);
							}
						});
					}
				} catch (ClientProtocolException ce) {
					// This catch must come before IOException because ClientProtocolException
					// extends it. The message is copied on the worker so the posted runnable can
					// use it.
					final String httperr = ce.getMessage();
					handler.post(new Runnable() {
						public void run() {
							// A null or empty message falls back to a fixed protocol-error text.
							if (callback != null && !TextUtils.isEmpty(httperr)) {
								callback.onError(httperr);
							} else {
								callback.onError("http协议错误。");
							}
						}
					});
				} catch (final IOException e) {
					final String msg = e.getMessage();
					handler.post(new Runnable() {
						public void run() {
							if (callback != null && !TextUtils.isEmpty(msg)) {
								callback.onError(msg);
							} else {
								callback.onError("IO操作错误。");
							}
						}
					});
				}
			}
		});
	}

	/***
	 * http-get请求
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public byte[] httpGetBytes(String url) throws ClientProtocolException,
			IOException {
		return httpGetBytes(url, null);
	}

	/***
	 * http-get方式请求网络
	 * 
	 * @param url
	 * @param urlpars
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public byte[] httpGetBytes(String url, List<NameValuePair> urlpars)
			throws ClientProtocolException, IOException {
		String temp = url;
		if (urlpars != null) {
			temp += "?";
			for (NameValuePair nv : urlpars) {
				temp += nv.getName() + "=" + nv.getValue() + "&";
			}
			temp = temp.substring(0, temp.length() - 1);
		}

		HttpGet request = new HttpGet(temp);
		HttpClient client=getHttpClient();
		HttpResponse response = client.execute(request);

		// Any status other than 200 yields null, even if the response has a body.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return EntityUtils.toByteArray(response.getEntity());
		} else {
			return null;
		}
	}

	

	/**
	 * Each call creates a new client with 20,000 ms connect and socket-read timeouts, so no
	 * connections are shared between requests.
	 */
	public HttpClient getHttpClient() {
		HttpParams httpParams=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 20*1000);
		return new DefaultHttpClient(httpParams);
	}

	public interface HttpGetCallback {
		public void result(boolean isok, byte[] value);

		public void onError(String message);
	}

	public interface HttpGetStringCallback {
		public void result(String value);

		public void onError(String message);
	}
	
	
	 
}
