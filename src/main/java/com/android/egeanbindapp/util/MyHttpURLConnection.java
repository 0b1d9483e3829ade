/*
 * Posts form-encoded type and area values to a fixed search URL and returns the whole response
 * body decoded as UTF-8, or null when an IOException occurs. get is a placeholder that returns
 * null.
 */
package com.android.egeanbindapp.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class MyHttpURLConnection {
	
	/**
	 * Always returns null; both arguments are ignored.
	 */
	public static String get(Context context,int responseCode){
		return null;
	}
	public static String SendAndWaitResponse(String type,String area){
		final String strUrl = "http://select.service.example:8112/index.php/index/serachService";
		StringBuffer sBuffer = new StringBuffer();
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("type",type));
		pairs.add(new BasicNameValuePair("area",area));
		HttpURLConnection httpConnect = null;
		try {
			// The body is URL-encoded as UTF-8, so type "a b" and area "x" become type=a+b&area=x.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			URL url = new URL(strUrl);
			httpConnect = (HttpURLConnection) url.openConnection();
			httpConnect.setDoOutput(true);
			httpConnect.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");
			httpConnect.connect();
			OutputStream os = httpConnect.getOutputStream();
			entity.writeTo(os);
			os.flush();
			// Fetching the input stream sends the request; an HTTP error status makes it throw
			// IOException, so the method returns null.
			httpConnect.getInputStream();
			char[] buf = new char[1024];
			InputStreamReader content = new InputStreamReader(httpConnect.getInputStream(), "UTF-8");
			while(true){
				int n = content.read(buf);
				if(n == -1){
					break;
				}
				// The reader decodes UTF-8 across chunks, so a character split between reads stays whole.
				sBuffer.append(buf,0,n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally{
			httpConnect.disconnect();
		}
		return sBuffer.toString();
	}

}
