/*
 * Collects feedback text and a contact detail, appends brand, model and SDK level, and sends them
 * as a GET query through AllNetLinkBiz.postIdea while a progress dialog is shown. The handler
 * closes that dialog and reacts to the result. NET_LINK shows a failure toast and keeps the screen
 * open. 10086 shows a success toast and finishes the activity.
 */
package com.zalmevex.zksf.view.about;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.AllNetLinkBiz;
import com.zalmevex.zksf.model.utils.ToastUtil;

public class IdeaActivity extends Activity{

	private EditText et;
	private EditText etPhone;
	private Button btButton;
	/**
	 * Assigned on each submit click; the handler dismisses whichever dialog was last stored here.
	 */
	private ProgressDialog dialog;
	/**
	 * Created on the main thread during construction, so it is bound to the main looper and may
	 * touch views and dialogs.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ApplicationData.NET_LINK:
				try {
					if (dialog.isShowing()&&dialog!=null) {
						dialog.dismiss();
					}
					ToastUtil.showShort(IdeaActivity.this,"提交失败,请重试");
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 10086:
				try {
					if (dialog.isShowing()&&dialog!=null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.showShort(IdeaActivity.this,"提交成功");
				finish();
				break;
			}
		};
	};
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	};
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_idea);
		try {
			setView();
			setListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListeners() {
		findViewById(R.id.button1yijianfanku_goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String data=et.getText().toString().trim();
				String phone=etPhone.getText().toString().trim();
				// The contact is checked before the content, so when both are empty only the
				// contact field shows an error.
				if(phone.equals("")){
					etPhone.setError("请输入您的联系方式");
				}else if(data.equals("")){
					et.setError("请输入意见或建议");
				}else{
					String xinghao=null;
					String brand=null;
					String sdk=null;
					try {
						// Spaces are stripped from brand and model, which go into the URL without
						// Uri.encode, unlike content and contact.
						brand=Build.BRAND;//手机品牌
						if(brand.contains(" ")){
							brand=brand.replace(" ", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						xinghao=Build.MODEL;//手机型号
						if(xinghao.contains(" ")){
							xinghao=xinghao.replace(" ", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						sdk="SDK"+String.valueOf(Build.VERSION.SDK_INT);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any part that could not be read falls back to "android". Example: brand "ab
					// c", model "X 1" and SDK 19 are joined with no separator into systemInfo
					// "abcX1SDK19".
					if(brand==null){
						brand="android";
					}
					if(xinghao==null){
						xinghao="android";
					}
					if(sdk==null){
						sdk="android";
					}
					
					dialog=ProgressDialog.show(IdeaActivity.this, null, "意见提交中...");
					String url=ApplicationData.BASE_BASE_URL+"feedback!add?content="+Uri.encode(data)+"&contact="+Uri.encode(phone)+"&systemInfo="+brand+xinghao+sdk;
					//过滤首尾空格
					url=url.trim();
					new AllNetLinkBiz().postIdea(url,IdeaActivity.this);
					Log.i("info", "反馈地址:"+url);
				}
			}
		});
	}
	/**
	 * 初始化布局控件
	 */
	private void setView() {
		et = (EditText) findViewById(R.id.editText1etyijian);
		etPhone = (EditText) findViewById(R.id.editText1lianxifangshi);
		btButton = (Button) findViewById(R.id.button1tijiao);
	}
}
