/*
 * Runs blocking HTTP GET requests with the Apache client and hands back the body of a 200
 * response: getSend returns a live content stream, getNetData returns the whole body as a string.
 * Exceptions are only printed.
 */
package com.zalmevex.zksf.model.utils;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetUtils {
	private InputStream is;

	public InputStream getSend(String url){
		HttpClient httpClient=new DefaultHttpClient();
		HttpGet httpGet=new HttpGet(url);
		try {
			HttpResponse response=httpClient.execute(httpGet);
			int responseCode=response.getStatusLine().getStatusCode();
			if(response.getStatusLine().getStatusCode()==200){
				HttpEntity responseEntity=response.getEntity();
				is=responseEntity.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	public static String getNetData(String url){
		String json=null;
		HttpClient httpClient=new DefaultHttpClient();
		HttpGet httpGet=new HttpGet(url);
		try {
			HttpResponse response=httpClient.execute(httpGet);
			int responseCode=response.getStatusLine().getStatusCode();
			if(response.getStatusLine().getStatusCode()==200){
				HttpEntity responseEntity=response.getEntity();
				// EntityUtils reads the whole entity into a string, so the connection manager can
				// be shut down right after; json stays null on a non-200 status or an exception.
				json= EntityUtils.toString(responseEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		return json;
	}
}
