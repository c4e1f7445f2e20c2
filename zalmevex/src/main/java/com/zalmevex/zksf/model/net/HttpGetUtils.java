/*
 * Runs blocking HTTP GET requests, with a new DefaultHttpClient for each call. getSend returns the
 * body stream of a 200 reply, and getNetData returns the body as text. Any other status, or any
 * exception, yields null, and the exception is only printed.
 */
package com.zalmevex.zksf.model.net;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetUtils {
    /**
     * The stream from the last getSend call is kept in this field, so calls on one instance
     * overwrite each other's result.
     */
    private InputStream is;

    /**
     * The returned stream is still open; the caller reads it and closes it.
     */
    public InputStream getSend(String urls) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urls);
        HttpResponse httpResponse;
        is = null;
        try {
            httpResponse = httpClient.execute(httpGet);
            httpResponse.getStatusLine().getStatusCode();
            if (httpResponse.getStatusLine().getStatusCode() == 200) { // 按照Http协议的规范：返回200表示正常
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }




    public String getNetData(String urls){
        String str =null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urls);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpGet);
            httpResponse.getStatusLine().getStatusCode();
            if (httpResponse.getStatusLine().getStatusCode() == 200) { // 按照Http协议的规范：返回200表示正常
                HttpEntity httpEntity = httpResponse.getEntity();
                // Without a charset argument, EntityUtils uses the charset the entity declares,
                // and ISO-8859-1 when it declares none.
                str= EntityUtils.toString(httpEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
