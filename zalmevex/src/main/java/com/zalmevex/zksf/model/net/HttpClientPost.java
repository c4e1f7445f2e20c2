package com.zalmevex.zksf.model.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientPost {
	/**
	 * Posts to the whole URL, query included, and returns the body of a 200 reply; null on any
	 * other status or failure.
	 */
	public static String post(String url) {
		return send(url, true);
	}

	/**
	 * Same as post, with a GET request.
	 */
	public static String get(String url) {
		return send(url, false);
	}

	private static String send(String url, boolean post) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(post ? new HttpPost(url) : new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
