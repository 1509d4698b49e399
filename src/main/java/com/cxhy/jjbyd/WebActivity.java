/*
 * Shows the page named by the launching intent's "url" extra in an X5 web view and registers this
 * activity with yoloFishApplication first. Every navigation stays inside the view, except URLs
 * containing close.html, which go to yoloFishApplication.toCloseWebUrl instead.
 */
package com.cxhy.jjbyd;

import android.app.Activity;
import android.os.Bundle;

import com.telmerex.yoloFishing.yoloFishApplication;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.cocos2dx.lua.X5WebView;

public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yoloFishApplication.setmWebActivity(this);
		X5WebView webView = new X5WebView(this, null);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("close.html")) {
					yoloFishApplication.toCloseWebUrl();
				} else {
					view.loadUrl(url);
				}
				// True marks each navigation as handled here, so pages load only through the
				// loadUrl call above.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
