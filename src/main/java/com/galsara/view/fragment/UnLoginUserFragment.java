/*
 * Gives visitors two demo logins, one per button, and each sends fixed credentials to the login
 * endpoint. Both buttons share mHandler. On an accepted reply it saves the returned UserInfo,
 * marks the session as a visitor, opens a main screen and shows the host's exit button. The user
 * type in the reply picks the screen, not the button that was pressed.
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
import com.galsara.activity.MainActivity;
import com.galsara.bean.LoginResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.SharedPreferenceUtils;

public class UnLoginUserFragment extends SuperFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_unlogin_user, container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		dealEvents();
	}

	private void initUI() {
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.visitor));

	}

	private void dealEvents() {
		// 创建财务公司（提交试用用户）按钮
		fragmentRootView.findViewById(R.id.btnCreateFinacialCompany).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply is parsed as LoginResult, which mHandler relies on when it casts
				// msg.obj.
				CommonController.getInstance().requestDataForType(mHandler, getActivity(), LoginResult.class,
						"https://api.example/admin/index.php?c=api_member&m=login",
						new String[] { "username", "demo_finance", "password", "PASSWORD_PLACEHOLDER" });

			}
		});
		// 创建搜索公司按钮
		fragmentRootView.findViewById(R.id.btnFindCompany).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonController.getInstance().requestDataForType(mHandler, getActivity(), LoginResult.class,
						"https://api.example/admin/index.php?c=api_member&m=login",
						new String[] { "username", "demo_customer", "password", "PASSWORD_PLACEHOLDER" });
			}
		});

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {

				LoginResult result = (LoginResult) msg.obj;

				UserInfo userInfo = result.getData();
				// This is saved before the type check below, which reads the user info back from
				// preferences and so sees this login.
				SharedPreferenceUtils.putLoginResultToSp(userInfo, getActivity());
				SharedPreferenceUtils.setTiyan(true);// 当前登录用户为游客

				// 若是投资公司用户或财务代理，则进入CustomerCompanyMainFragment
				if (result.getData().getUserType() == 3 || SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() == 4) {
					switchFragment(new CustomerCompanyMainFragment(), "visitorFragment", "customerCompanyMainFragment", true);
				} else {
					// 若是其他类型的公司，则进入FinancialCompanyMainFragment
					switchFragment(new FinancialCompanyMainFragment(), "visitorFragment", "finanicialCompanyMainFragment", true);
				}
				((MainActivity) getActivity()).setBtnExitVisbility(true);
			}
		}

	};
}
