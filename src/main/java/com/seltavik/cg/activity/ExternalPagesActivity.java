package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;

public class ExternalPagesActivity extends NavigationDrawerActivity {

	private String pageUrl;
	private Toolbar toolbar;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void onBackPressed() {
		// Back moves through the web history first and closes the screen only when there is no
		// earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.externallinks_activity_layout);

		// The drawer toggle is turned off, so the toolbar's navigation button acts as back instead
		// of opening the drawer.
		drawerToggleEnabled = false;

		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		setupBannerAd();

		webView = (WebView) findViewById(R.id.webView_external);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);


		Intent intent = getIntent();
		pageUrl = intent.getStringExtra("url");
		setToolbarTitle(intent.getStringExtra("title"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		webView.setClickable(false);

		try {
			// A null url from the intent still reaches loadUrl here, and any exception it throws
			// is swallowed.
			webView.loadUrl(pageUrl);
		} catch (Exception exception) {
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
				// The bar is hidden once loading reaches 100; it is shown again on the next
				// progress update.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView rather than opening an external browser.
				view.loadUrl(url);
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means this screen shows no options menu.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			AppUtils.getInstance(this).startSession(this);
			AppUtils.getInstance(this).logEvent(getIntent().getStringExtra("title") + " Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			AppUtils.getInstance(this).logEvent(getIntent().getStringExtra("title") + " Page");
			AppUtils.getInstance(this).endSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
