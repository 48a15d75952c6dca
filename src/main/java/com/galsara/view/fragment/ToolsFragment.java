/*
 * Shows five tool buttons, each opening a WebViewFragment with an address and title that come from
 * a server request. initUI sets the screen title and sends the request. The response is delivered
 * to mHandler, which appends entries to beanList. The click listeners installed by dealEvents read
 * beanList by fixed index, so a click that comes before the response, or after a failed one, only
 * gets a toast.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.bean.WebViewBean;
import com.galsara.bean.WebViewBeanResult;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;

import java.util.ArrayList;

public class ToolsFragment extends SuperFragment{
	
	/**
	 * Filled only by mHandler; stays empty until the request succeeds, and every button click
	 * checks that it holds the button's entry.
	 */
	private ArrayList<WebViewBean> beanList = new ArrayList<WebViewBean>();
	
	/**
	 * Receives the reply to getToolUrl's request. processRetData decides whether msg.obj counts as
	 * a success, and only then is it cast to WebViewBeanResult. addAll appends, so a second
	 * successful delivery would add entries after the first batch instead of replacing them.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(processRetData(((SuperBean)msg.obj))){
				WebViewBeanResult result = (WebViewBeanResult) msg.obj;
				beanList.addAll(result.data);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Kept in fragmentRootView because initUI and dealEvents look up their views from it
		// later, in onActivityCreated.
		fragmentRootView = inflater.inflate(R.layout.fragment_tools,container,false);
		return fragmentRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		dealEvents();
	}
	
	private void initUI(){
		((TextView)fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.mainItemCalculator));
		// The request result is not returned here; it arrives later through mHandler.
		getToolUrl();
	}
	
	private void getToolUrl(){
		// The class argument is the type that mHandler later casts msg.obj to.
		CommonController.getInstance().requestDataForType(mHandler, getActivity(), WebViewBeanResult.class, "http://www.server.example/admin/index.php?d=luckypig&c=api_tools&m=tools_list");
	}
	
	private void dealEvents(){
		fragmentRootView.findViewById(R.id.btnCompanyBill).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button needs its own entry in the list; a shorter list gets the failure toast.
				if(beanList.size()==0){
					CommonTools.showToast(getActivity(),"获取数据失败");
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("webviewAccessUrl", beanList.get(0).url);
					bundle.putString("webviewDisplayTitle", beanList.get(0).name);
					// All five buttons build the bundle with the same two keys, filled from one
					// entry's url and name, and pass the same two string arguments to
					// switchFragment.
					switchFragment(new WebViewFragment(), "toolsFragment", "webviewFragment", bundle);
				}
			}
		});
		
		fragmentRootView.findViewById(R.id.btnIncreaseBill).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, with two entries loaded, this button and the company button open
				// pages, while the person, sale and social buttons show the toast.
				if(beanList.size()<2){
					CommonTools.showToast(getActivity(),"获取数据失败");
				}else{
					Bundle bundle = new Bundle();
					// Button position maps to list index: company 0, increase 1, person 2, sale 3,
					// social 4.
					bundle.putString("webviewAccessUrl", beanList.get(1).url);
					bundle.putString("webviewDisplayTitle", beanList.get(1).name);
					switchFragment(new WebViewFragment(), "toolsFragment", "webviewFragment", bundle);
				}
			}
		});
		
		fragmentRootView.findViewById(R.id.btnPersonBill).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(beanList.size()<3){
					CommonTools.showToast(getActivity(),"获取数据失败");
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("webviewAccessUrl", beanList.get(2).url);
					bundle.putString("webviewDisplayTitle", beanList.get(2).name);
					switchFragment(new WebViewFragment(), "toolsFragment", "webviewFragment", bundle);
				}
			}
		});
		
		fragmentRootView.findViewById(R.id.btnSaleBill).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(beanList.size()<4){
					CommonTools.showToast(getActivity(),"获取数据失败");
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("webviewAccessUrl", beanList.get(3).url);
					bundle.putString("webviewDisplayTitle", beanList.get(3).name);
					switchFragment(new WebViewFragment(), "toolsFragment", "webviewFragment", bundle);
				}
			}
		});
		
		fragmentRootView.findViewById(R.id.btnSocialBill).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(beanList.size()<5){
					CommonTools.showToast(getActivity(),"获取数据失败");
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("webviewAccessUrl", beanList.get(4).url);
					bundle.putString("webviewDisplayTitle", beanList.get(4).name);
					switchFragment(new WebViewFragment(), "toolsFragment", "webviewFragment", bundle);
				}
			}
		});
	}
	
}
