/*
 * Shows a single web page whose address arrives in the launching intent under "bk_news_url", on a
 * toolbar screen with a back arrow and a banner ad. onCreate sets up the toolbar, configures the
 * WebView, opens a progress dialog and then starts the load. The WebChromeClient's progress
 * callback closes that dialog, and its permission callback answers the page's resource requests.
 * onStart and onStop bracket each visit with an AppUtils session and the logged page name.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;

public class NewsDetailWebViewActivity extends NavigationDrawerActivity {

    private WebView webView;
    private Toolbar toolbar;
    private String url;
    private ProgressDialog progressDialog5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Set before setupToolbar runs, so that call already sees the drawer toggle turned off.
        drawerToggleEnabled = false;
        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        // The navigation icon is routed to onBackPressed, so tapping the arrow leaves the screen
        // the same way the system back button does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String categoryName = getIntent().getStringExtra("catName");
        setToolbarTitle(categoryName);
        setupBannerAd();
        flyerEnabled = false;
        // Kept in a field because the permission callback compares request origins against it;
        // getStringExtra returns null when the extra is absent.
        url = getIntent().getStringExtra("bk_news_url");
        System.out.println(url);
        webView = (WebView) findViewById(R.id.webviewhelp);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        // A fully transparent ARGB value, so the layout behind shows through until the page
        // paints.
        webView.setBackgroundColor(0x00000000);
        progressDialog5 = new ProgressDialog(NewsDetailWebViewActivity.this, 3);
        progressDialog5.setMessage("Loading Data..");
        progressDialog5.show();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest permissionRequest) {
                super.onPermissionRequest(permissionRequest);
                // The decision is posted through runOnUiThread so that grant or deny is always
                // called on the main thread.
                NewsDetailWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // only the page's own origin gets the requested resources
                        if (permissionRequest.getOrigin()
                                             .toString()
                                             .equals(url)) {
                            permissionRequest.grant(permissionRequest
                                    .getResources());
                        } else {
                            permissionRequest.deny();
                        }
                    }
                });
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressDialog5 != null) {
                    // Progress runs from 0 to 100: at 30 or below nothing changes, from 31 to 89
                    // the percentage is shown, and at 90 or above the dialog is dismissed; for
                    // example 45 shows "Loading Data.. 45%" and 95 closes it.
                    if (newProgress > 30) {
                        if (newProgress < 90) {
                            progressDialog5.setMessage("Loading Data.. " + newProgress + "%");
                        } else {
                            progressDialog5.dismiss();
                        }
                    }
                }
            }
        });
        webView.loadUrl(url);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Exceptions from AppUtils are printed and swallowed, so a failing session call does not
        // stop the activity from starting.
        try {
            AppUtils.getInstance(NewsDetailWebViewActivity.this)
                    .startSession(getApplicationContext());
            AppUtils.getInstance(NewsDetailWebViewActivity.this)
                    .logEvent("News Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        // logAction is recorded before endSession, and both happen before super.onStop.
        try {
            AppUtils.getInstance(NewsDetailWebViewActivity.this).logAction("News Detail Page");
            AppUtils.getInstance(NewsDetailWebViewActivity.this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
