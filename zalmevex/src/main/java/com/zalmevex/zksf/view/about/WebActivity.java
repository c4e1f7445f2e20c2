/*
 * Loads one page into a WebView and shows a progress bar while pages load; the back button closes
 * the screen.
 */
package com.zalmevex.zksf.view.about;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevex.zksf.R;

/**
 * Shows the page of the "url" extra under the "title" extra. Links open inside this screen.
 */
public class WebActivity extends Activity {
	private WebView webView;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.textView1_tiotle)).setText(getIntent().getStringExtra("title"));
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		webView = (WebView) findViewById(R.id.webView1);
		// The callbacks show the bar when a page starts and hide it when it finishes. This happens
		// on every navigation, not only the first page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				bar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				bar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
		// The back button only finishes the activity; it does not step back through the WebView's
		// history.
		findViewById(R.id.button1goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
