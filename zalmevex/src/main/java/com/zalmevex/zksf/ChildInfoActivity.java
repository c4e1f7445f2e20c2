/*
 * Shows a title and detail text passed in the launching Intent under the extras "title" and
 * "detail", with a back button that closes the screen. onCreate finds the views and attaches the
 * listener before filling the texts, because the fill writes into the views found first.
 */
package com.zalmevex.zksf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ChildInfoActivity extends Activity {
	private Button fanhui;
	private TextView title;
	private TextView detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, or the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_info);
		try {
			setView();
			setListener();
			initIntent();
		} catch (Exception e) {
		}
	}

	private void setView() {
		fanhui = (Button)findViewById(R.id.shousuo_gobackchildinfo);
		title = (TextView)findViewById(R.id.sousuo_ttttextView1_title);
		detail = (TextView)findViewById(R.id.textView1_childinfo_detail);
	}

	private void setListener() {
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initIntent(){
		try {
			Intent intent = getIntent();
			String titletext = intent.getStringExtra("title");
			String detailtext = intent.getStringExtra("detail");
			// String concatenation turns a missing extra into the text "null" in the log.
			Log.i("detail", "" + detailtext);
			title.setText(titletext);
			detail.setText(detailtext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
