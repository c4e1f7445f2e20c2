/*
 * Countdown timer that calls onClock on the constructing thread once envTime milliseconds pass
 * without a refresh(). A private Looper thread ticks every checkTime milliseconds; refresh()
 * restarts the count, and after onClock fires nothing more runs until the next refresh.
 */
package com.zalmevex.mapview.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ClockEvent {
	private final int MSG_REFRESH=0;
	private final int MSG_TIME_GO=1;
	long envTime,checkTime;
	Handler mUIThread,mClockThread;
	OnClockEnvent envent;

	public ClockEvent(long envTime, long checkTime,OnClockEnvent envent){
		this.envTime=envTime;
		this.checkTime=checkTime;
		this.envent=envent;
		mUIThread=new Handler();
		new Thread(new Runnable() {
			long currentTimeLast=0;
			@Override
			public void run() {
				Looper.prepare();
				mClockThread=new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if(msg.what==MSG_REFRESH){
							currentTimeLast=ClockEvent.this.envTime;
							mClockThread.removeMessages(MSG_REFRESH);
							mClockThread.removeMessages(MSG_TIME_GO);
							mClockThread.sendEmptyMessageDelayed(MSG_TIME_GO, ClockEvent.this.checkTime);
						}
						if(msg.what==MSG_TIME_GO){
							// Example with envTime 2500 and checkTime 1000: 1500, then 500, then
							// -500 clamped to 0, so onClock fires on the third tick, about 3 s
							// after refresh.
							currentTimeLast-=ClockEvent.this.checkTime;
							if(currentTimeLast<=0){
								currentTimeLast=0;
								mUIThread.post(new Runnable() {
									@Override
									public void run() {
										ClockEvent.this.envent.onClock();
									}
								});
							}else
								mClockThread.sendEmptyMessageDelayed(MSG_TIME_GO, ClockEvent.this.checkTime);
						}
						return true;
					}
				});

				Looper.loop();
			}
		}).start();
	}

	public void refresh(){
		// Ignored until the clock thread has created its Handler.
		if(mClockThread!=null)
		mClockThread.sendEmptyMessage(MSG_REFRESH);
	}

	public interface OnClockEnvent{
		public void onClock();
	}
}
