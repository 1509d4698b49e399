/*
 * Shows web pages in one full-screen X5 web view laid over an activity. loadUrl stores the address
 * and calls displayWebView, which on the UI thread builds the view on first use, makes it visible
 * and loads the address. closeWebView only hides the view, so later loads reuse it.
 */
package com.telmerex.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.telmerex.yoloFishing.yoloFishApplication;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Timer;

import org.cocos2dx.lua.X5WebView;

public class webViewRel {
	private Activity relActivity;	
	private X5WebView _webView;
    private Timer mLoginTimer;
	private String mLuaCallParams;
	private boolean iscolor;
	private String loadUrlStr;

	/**
	 * Message codes: 1 loads the String in obj, 2 hides the view, and 3 reloads loadUrlStr; any
	 * other code is ignored. Codes 1 and 3 assume displayWebView has already built the view.
	 */
	public Handler m_UIHandler = new Handler() {
		public void handleMessage(Message m) {

			switch (m.what) {
				case 1: {
					String murl = (String)m.obj;
					_webView.loadUrl(murl);
				}
				break;
				case 2:
					closeWebView();
					break;
				case 3: {
					_webView.loadUrl(loadUrlStr);
				}
				break;
			}
		}
	};

	
	public webViewRel(Activity mact){
		relActivity = mact;		
	}

	public void loadUrl(String murl,String luaCallParm)
	{	
		loadUrlStr = murl;
		mLuaCallParams = luaCallParm;
		displayWebView();
	}

	public void initloadUrl(){
		// Resets the stored address to a bare scheme and clears the Lua parameters.
		loadUrlStr = "http://";
		mLuaCallParams = "";
		// The cookie sync manager is created for this activity before its instance is fetched and
		// synced.
		CookieSyncManager.createInstance(relActivity);
        CookieSyncManager.getInstance().sync();
	}
	
	public void displayWebView() {
		relActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_webView == null) {
					_webView = new X5WebView(relActivity, null);
					relActivity.addContentView(_webView, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));

				}
				_webView.setVisibility(View.VISIBLE);
				// The clients are set again on every display call, replacing the ones set by the
				// previous call.
				_webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// A close page still gets loaded after the close hook runs, and returning
						// true keeps every navigation inside this view.
						if (url.contains("close.html")) {
							yoloFishApplication.toCloseWebUrl();
						}
                		view.loadUrl(url);
                		return true;
           			 }

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
				});
				_webView.setWebChromeClient(new WebChromeClient() {

				    @Override
				    public void onProgressChanged(WebView view, int newProgress) {
				        super.onProgressChanged(view, newProgress);
				    }
				});

				_webView.loadUrl(loadUrlStr);
			}
		});
	}

	public void closeWebView() {
		if(_webView != null) {
			_webView.setVisibility(View.GONE);
		}
	}

}
