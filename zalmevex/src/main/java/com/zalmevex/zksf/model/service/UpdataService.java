/*
 * Fetches an update package on a background thread once started, then hands it to the system
 * installer and stops itself. onStartCommand starts the thread and returns at once. download works
 * out the target folder, requests the URL and streams the body to disk. It returns null on
 * failure, so no install is started. The service does not allow binding and is not restarted if it
 * is killed.
 */
package com.zalmevex.zksf.model.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zalmevex.zksf.model.app.ApplicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the new version from ApplicationData.VERSION_UPDATE_URL into
 * ApplicationData.downloadDir, offers it to the installer and stops.
 */
public class UpdataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			public void run() {
				File apk = download(ApplicationData.VERSION_UPDATE_URL);
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// A service has no activity task of its own, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				// This runs after success and after failure alike, so the service ends either way.
				stopSelf();
			};
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * The downloaded file, named after the URL's last path segment, or null on any failure.
	 */
	private File download(String url) {
		try {
			File dir = new File(ApplicationData.downloadDir);
			// A relative downloadDir is placed under app-specific external storage, or under
			// internal files when getExternalFilesDir returns null.
			if (!dir.isAbsolute()) {
				File base = getExternalFilesDir(null);
				dir = new File(base != null ? base : getFilesDir(), ApplicationData.downloadDir);
			}
			dir.mkdirs();
			// A URL ending in "/x.apk" gives the file name "x.apk" in that folder.
			File apk = new File(dir, Uri.parse(url).getLastPathSegment());
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			InputStream is = response.getEntity().getContent();
			OutputStream os = new FileOutputStream(apk);
			// The body is copied in 4096-byte chunks until read returns -1 at the end of the
			// stream.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
