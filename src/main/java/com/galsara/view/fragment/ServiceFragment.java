/*
 * Shows the details of one service, whose id comes from the "serviceId" argument. loadData picks
 * the agent or the company endpoint from the stored user type, and mHandler writes the name,
 * description, price and billing type of the reply into four TextViews. initUI runs before
 * loadData so those views exist when the reply arrives.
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
import com.galsara.bean.Service;
import com.galsara.bean.ServiceResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.SharedPreferenceUtils;

public class ServiceFragment extends SuperFragment {

	private TextView tvContent, tvTitle, tvPrice, tvType;
	/**
	 * Holds the last loaded service; only mHandler sets it.
	 */
	private Service service;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater
				.inflate(R.layout.service_detail, container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		loadData();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle))
				.setText(getString(R.string.service));
		tvContent = (TextView) fragmentRootView.findViewById(R.id.tvContent);
		tvTitle = (TextView) fragmentRootView.findViewById(R.id.tvTitle);
		tvPrice = (TextView) fragmentRootView.findViewById(R.id.tvServicePrice);
		tvType = (TextView) fragmentRootView.findViewById(R.id.tvCaculatorType);
	}

	private void loadData() {
		// 通过userType判断公司还是代办机构
		if (SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() == 1
				|| SharedPreferenceUtils.getUserInfo(getActivity())
						.getUserType() == 2) { // 代办机构

			// User types 1 and 2 use the agent endpoint; any other value uses the company
			// endpoint. Both send the same serviceid parameter, so the arguments must carry
			// "serviceId".
			CommonController.getInstance().requestDataForType(mHandler,
					getActivity(), ServiceResult.class,
					"http://www.app-backend.example/admin/index.php?d=luckypig&c=api_agent_service&m=service_byid",
					new String[] { "serviceid",
							getArguments().getString("serviceId") });
		} else {
			CommonController.getInstance().requestDataForType(mHandler,
					getActivity(), ServiceResult.class,
					"http://www.app-backend.example/admin/index.php?d=luckypig&c=api_company_service&m=service_byid",
					new String[] { "serviceid",
							getArguments().getString("serviceId") });
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				// The reply is cast to ServiceResult only after processRetData has accepted it.
				ServiceResult rst = (ServiceResult) msg.obj;
				service = rst.data;
				tvContent.setText(service.serviceinfo);
				tvTitle.setText(service.servicename);
				// A serviceprice of 100 is shown as "服务价格:100元".
				tvPrice.setText("服务价格:" + service.serviceprice + "元");
				tvType.setText("计费方式:" + service.servicetypetext);
			}
		};
	};
}
