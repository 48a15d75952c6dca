/*
 * Shows a titled page whose content a background WebViewTask loads into a WebView. onCreateView
 * inflates the layout into the inherited fragmentRootView. onActivityCreated then reads the
 * optional title and path arguments, builds the address and calls initUI, which sets the title and
 * starts the task.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.util.CommonTools;
import com.galsara.util.WebViewTask;

/** Fragment－WebView视图*/
public class WebViewFragment extends SuperFragment{
	private WebView webView;
	private String strTitle;
	/**
	 * Address loaded: the base address, or with arguments the base address followed by the
	 * "webviewAccessUrl" argument, which must be a relative path.
	 */
	private String mUrl = "http://www.appsite.example/admin/";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The root is kept in fragmentRootView because onActivityCreated and its helpers look up
		// their views through it.
		return fragmentRootView = inflater.inflate(R.layout.fragment_webview, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//接收传递过来的参数
		Bundle bundle = getArguments();
		// Without arguments the title stays null and only the base address is loaded.
		if (bundle != null) {
			strTitle = bundle.getString("webviewDisplayTitle");
			
			//WebView加载的首页地址
			mUrl = "http://www.appsite.example/admin/" + bundle.getString("webviewAccessUrl");
		}
		
		getDisplayWidthAndHeight();
		initUI();
	}
	
	private void initUI() {
		//显示标题
		TextView textTitle = (TextView)fragmentRootView.findViewById(R.id.tvTopTitle);
		textTitle.setText(strTitle);
		
		webView = (WebView)fragmentRootView.findViewById(R.id.webview);
		// The task receives the activity, which is available here because onActivityCreated runs
		// after the fragment is attached.
		new WebViewTask(webView, getActivity(), mUrl).execute();
	}
	
	
	/**
	 * Height subtracts the status bar and the included title bar, e.g. 1920 - 50 - 100 = 1770; the
	 * title bar height comes from its last layout pass.
	 */
	private int[] getDisplayWidthAndHeight() {
		DisplayMetrics matrics = CommonTools.getScreenInfo(getActivity());
		
		int defaultWidth = matrics.widthPixels;
		//屏幕高度减去状态栏和标题栏的高度
		int defaultHeight = matrics.heightPixels - CommonTools.getStatusBarHeight(getActivity()) - fragmentRootView.findViewById(R.id.includeTitle).getHeight();
		
		//0为宽度，1为高度
		return new int[]{defaultWidth, defaultHeight};
	}
}
