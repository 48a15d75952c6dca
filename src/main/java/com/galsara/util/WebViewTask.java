/*
 * Hands the app's session cookie to the WebView and then opens a url in it. doInBackground does no
 * work, so both steps run on the main thread. onPreExecute clears session cookies if CookiesData
 * holds one. onPostExecute stores that cookie for the fixed host, syncs, enables JavaScript and
 * zoom, and loads mUrl.
 */
package com.galsara.util;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsara.bean.CookiesData;

import org.apache.http.cookie.Cookie;

public class WebViewTask extends AsyncTask<Void, Void, Boolean> {
	WebView mWebView;
	Context mContext;
	String mUrl;
	Cookie sessionCookie;
	CookieManager cookieManager;

	public WebViewTask(WebView webView, Context mContext, String mUrl) {
		super();
		this.mWebView = webView;
		this.mContext = mContext;
		this.mUrl = mUrl;
	}

	@Override
	protected void onPreExecute() {
		CookieSyncManager.createInstance(mContext);

		cookieManager = CookieManager.getInstance();
		sessionCookie = CookiesData.getInstance().getCookies();
		// Old session cookies are dropped only when a replacement exists.
		if (sessionCookie != null) {
			cookieManager.removeSessionCookie();
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (sessionCookie != null) {
			String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue() + "; domain="
					+ sessionCookie.getDomain();
			cookieManager.setCookie("www.portal-site.example", cookieString);
			CookieSyncManager.getInstance().sync();
		}

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true);

		// Every url navigated to is loaded inside this same WebView instead of being passed
		// elsewhere.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 处理webview重定向问题
				view.loadUrl(url);
				return true;

			}
		});

		mWebView.loadUrl(mUrl);

	}

}
