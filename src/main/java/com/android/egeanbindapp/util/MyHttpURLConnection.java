package com.android.egeanbindapp.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class MyHttpURLConnection {
	
	/**
	 * This method always returns null.
	 */
	public static String get(Context context,int responseCode){
		return null;
	}
	/**
	 * Posts type and area as a UTF-8 form and returns the response body as a string. It returns
	 * null on any IOException.
	 */
	public static String SendAndWaitResponse(String type,String area){
		final String strUrl = "http://select.service.example:8112/index.php/index/serachService";
		StringBuffer sBuffer = new StringBuffer();
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("type",type));
		pairs.add(new BasicNameValuePair("area",area));
		HttpURLConnection httpConnect = null;
		try {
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
			httpConnect.getInputStream();
			byte[] buf = new byte[1024];
			InputStream content = (InputStream)httpConnect.getInputStream();
			while(true){
				int n = content.read(buf);
				if(n == -1){
					break;
				}
				// Each chunk of up to 1024 bytes is decoded as UTF-8 on its own.
				String s = new String(buf,0,n,"UTF-8");
				sBuffer.append(s);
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
