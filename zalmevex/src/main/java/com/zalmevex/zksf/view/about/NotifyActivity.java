/*
 * Lists notifications ten at a time, paging on scroll. iniNet requests page 1 into a new
 * NotifyAdapter. After that, reaching the last row requests the page held in page and appends it.
 * The handler receives all results and increments page only on success, so a failed page is
 * requested again on the next scroll to the end. Tapping a row opens its detail in WebActivity.
 */
package com.zalmevex.zksf.view.about;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.adapter.NotifyAdapter;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.AllNetLinkBiz;
import com.zalmevex.zksf.model.entity.NotifyEntity;
import com.zalmevex.zksf.model.utils.ToastUtil;

import java.util.ArrayList;

public class NotifyActivity extends Activity {
	/**
	 * Local message codes for the handler, alongside ApplicationData.NET_LINK for connection
	 * failures.
	 */
	static final int GET_DATA_SUCCESS=1;
	static final int LOADING_DATA_SUCCESS=2;
	static final int LOADING_DATA_FALSE=3;
	private ListView lv;
	private NotifyAdapter adapter;
	private ProgressBar bar;
	/**
	 * Set to this in onCreate before any request, because the handler and the listeners use it.
	 */
	NotifyActivity context;
	private TextView toast;//加载时的提示
	/**
	 * Next page to request; it starts at 1 and becomes 2 once the first page arrives.
	 */
	int page=1;
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the list, the bar and the hint, so none of them stays visible after a
			// connection failure.
			case ApplicationData.NET_LINK:
				ToastUtil.showShort(context,"服务器链接失败");
				lv.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
				toast.setVisibility(View.GONE);
				break;
			case GET_DATA_SUCCESS:
				@SuppressWarnings("unchecked")
				ArrayList<NotifyEntity> list=(ArrayList<NotifyEntity>) msg.obj;
				// A fresh adapter replaces any previous one; adapter stays null until this first
				// page arrives.
				adapter = new NotifyAdapter(context,list);
				lv.setAdapter(adapter);
				bar.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				page++;
				break;
			case LOADING_DATA_SUCCESS:
				toast.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				ArrayList<NotifyEntity> list1=(ArrayList<NotifyEntity>) msg.obj;
				adapter.appendData(list1);
				page++;
				break;
			// Hiding the loading hint lets the scroll listener request more data again.
			case LOADING_DATA_FALSE:
				bar.setVisibility(View.GONE);
				toast.setVisibility(View.GONE);
				break;
			}
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		try {
			context=this;
			setView();
			setListeners();
			iniNet();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void onPause() {
		try {
			StatService.onPause(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	};
	protected void onResume() {
		try {
			StatService.onResume(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	};
	
	private void iniNet() {
		try {
			String url=ApplicationData.BASE_BASE_URL+"/notify!list?pageSize=10&page="+page;
			new AllNetLinkBiz().getNotifyData(url,context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setListeners() {
		findViewById(R.id.button1_tongzhizhongxin_goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//打开通知详情页
				Intent intent=new Intent(context,WebActivity.class);
				// The detail URL uses the id the adapter holds for the tapped row.
				intent.putExtra("url", ApplicationData.BASE_BASE_URL+"/notify!view?id="+adapter.getId(position));
				intent.putExtra("title", "通知中心");
				startActivity(intent);
			}
		});
		lv.setOnScrollListener(new OnScrollListener() {
			private int lastItemPosition;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//是否处于快速滑动状态
				if (scrollState==SCROLL_STATE_FLING) {
					adapter.setFling(true);
				}else {
					adapter.setFling(false);
				}
				// When that value equals the row count, the last row is on screen and the next
				// page is requested, unless the loading hint shows that a request is still out.
				// This check runs on every scroll-state change.
				if (this.lastItemPosition==adapter.getCount() && toast.getVisibility()!=View.VISIBLE) {
					try {
						// Showing the hint before the request marks a page load as in flight; the
						// success and failure cases hide it again.
						toast.setVisibility(View.VISIBLE);
						String url=ApplicationData.BASE_BASE_URL+"/notify!list?pageSize=10&page="+page;
						new AllNetLinkBiz().loadNotifyData(url,context);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index just past the last visible row. Example: first visible 5, 5 visible rows
				// and 10 rows in total give 10, which equals the row count, so the next
				// scroll-state change requests more.
				this.lastItemPosition=firstVisibleItem+visibleItemCount;
			}
		});
	}
	private void setView() {
		lv = (ListView) findViewById(R.id.listView1);
		toast=(TextView) findViewById(R.id.textView2_jiazaizhong_toast);
		// Drawable alpha runs from 0 to 255, so 20 makes the hint background nearly transparent.
		toast.getBackground().setAlpha(20);
		bar=(ProgressBar) findViewById(R.id.progressBar1_notify_bar);
	}
	/**
	 * Appends straight to the adapter without touching page, unlike the handler's
	 * LOADING_DATA_SUCCESS case.
	 */
	public void appendData(ArrayList<NotifyEntity> list) {
		adapter.appendData(list);
	}
}
