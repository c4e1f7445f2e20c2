package com.zalmevex.zksf.view.guid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ViewFlipper;

import com.zalmevex.zksf.R;
import com.zalmevex.zksf.view.user.LoginActivity;

/**
 * The first-run guide: a tap shows the next page, a tap on the last page opens the login screen.
 * StartActivity decides when to show it and records that it was seen.
 */
public class GuideMainActivity extends Activity {
	private ViewFlipper flipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);
		flipper = (ViewFlipper) findViewById(R.id.viewpager);
		flipper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
					flipper.showNext();
				} else {
					startActivity(new Intent(GuideMainActivity.this, LoginActivity.class));
					finish();
				}
			}
		});
	}
}
