/*
 * Sends one refresh request that carries a map name, an id and a state as query parameters, and
 * reports the reply through a listener. getAsync creates a Handler on the calling thread and reads
 * the first response line on a background thread. It then posts either the parsed integer or the
 * exception to that Handler, which calls the listener.
 */
package com.zalmevex.zksf.map.myview;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

public class ChangeColor {
	String urlString;
	Handler mUIThread;
	OnRecvListener listener;
	public interface OnRecvListener{
		public void onRecvResult(int result);
		public void onRecvError(Exception e);
	}
		public ChangeColor(String name,int id,int state) {
		urlString = "http://192.168.1.123:8080/Datas/index.jsp?action=refresh&mapName=" + URLEncoder.encode(name) + "&id=" + id + "&state=" + state;
	}

	public void getAsync(final ChangeColor.OnRecvListener l) {
		// Only the first call starts a request; later calls on the same object return at once
		// because the Handler is already set.
		if (mUIThread == null) {
			listener = l;
			mUIThread = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 0) {
						listener.onRecvResult(msg.arg1);
					} else if (msg.what == 1) {
						listener.onRecvError((Exception) msg.obj);
					}
					return false;
				}
			});
			new Thread(new Runnable() {
				public void run() {
					try {
						URL url = new URL(urlString);
						BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
						String line = br.readLine();
						br.close();
						// A missing or non-numeric line throws here, and the error is reported
						// through onRecvError instead.
						int result = Integer.valueOf(line);
						mUIThread.sendMessage(mUIThread.obtainMessage(0, result, result));
					} catch (Exception e) {
						mUIThread.sendMessage(mUIThread.obtainMessage(1, e));
					}
				}
			}).start();
		}

	}

}
