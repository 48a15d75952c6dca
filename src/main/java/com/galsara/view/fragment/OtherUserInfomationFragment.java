/*
 * Shows another user's profile, looked up by the userid argument, and lets the viewer report that
 * user or open a company page for them. onActivityCreated binds the views, sets the click
 * listeners and sends the profile request. GetUserInfoHandler fills the views and stores the
 * company id and user type. For types 3 and 4 it chains a second request, whose reply
 * GetCompanyInfoHandler writes into etKeyword. The views must be bound before loadData runs,
 * because both handlers write into them.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.CustomerCompanyResult;
import com.galsara.bean.LoginResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.constant.URLDefinder;
import com.galsara.util.image.ImageHelper;

public class OtherUserInfomationFragment extends SuperFragment {

	private ImageView ivPhoto;
	private TextView tvCompanyName;
	private Button btnViewSite;
	private Button btnJubao;
	private TextView etUsername;
	private TextView etSex;
	private TextView etPosition;
	private EditText etKeyword;
	private ImageHelper imageHelper;
	private UserInfo mUserInfo;
	private String mCompanyId;
	private int mUserType;
	private String userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(
				R.layout.fragment_other_user_information, container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageHelper = new ImageHelper(getActivity());
		Bundle bundle = getArguments();
		// Arguments carrying userid are required: if getArguments() returns null, this line throws
		// NullPointerException.
		userid = bundle.getString("userid");
		Log.i("devtag", "userid=" + userid);
		initUI();
		dealEvents();
		loadData();
	}

	private void initUI() {
		TextView topTitle = (TextView) fragmentRootView
				.findViewById(R.id.tvTopTitle);
		topTitle.setText(getString(R.string.userInformation));
		etKeyword = (EditText) fragmentRootView.findViewById(R.id.etKeyword);
		ivPhoto = (ImageView) fragmentRootView.findViewById(R.id.ivPhoto);
		tvCompanyName = (TextView) fragmentRootView
				.findViewById(R.id.tvCompanyName);
		btnViewSite = (Button) fragmentRootView.findViewById(R.id.btnViewSite);
		btnJubao = (Button) fragmentRootView.findViewById(R.id.btnJubao);
		etUsername = (TextView) fragmentRootView.findViewById(R.id.etUsername);
		etSex = (TextView) fragmentRootView.findViewById(R.id.etSex);
		etPosition = (TextView) fragmentRootView.findViewById(R.id.etPosition);
	}

	private void refreshView(UserInfo userInfo) {
		etUsername.setText(userInfo.getUsername());
		// usersex 0, 1 and 2 map to undisclosed, male and female. Any other value leaves the
		// previous text in place.
		if (userInfo.usersex == 0) {
			etSex.setText("保密");
		} else if (userInfo.usersex == 1) {
			etSex.setText("男");
		} else if (userInfo.usersex == 2) {
			etSex.setText("女");
		}
		// A null jobname is shown as empty text.
		etPosition
				.setText(userInfo.jobname != null ? userInfo.jobname
						: "");
		int userType = userInfo.getUserType();
		// Types 3 and 4 show the admin company name, and types 1 and 2 the admin agent name. Other
		// types leave the field unchanged.
		switch (userType) {
		case 3:
		case 4:
			tvCompanyName.setText(userInfo.getAdmincompanyname());
			break;
		case 1:
		case 2:
			tvCompanyName.setText(userInfo.getAdminagentname());
			break;

		}
		// The avatar URL is built from avatar_middle and placed in the view's tag, because the
		// image helper is given only the view.
		ivPhoto.setTag("http://www.app-server.example/admin/static/"
				+ userInfo.avatar_middle);
		imageHelper.doTaskWithNoCache(ivPhoto);
	}

	private void loadData() {
		// Shows a loading indicator (true) and parses the reply as LoginResult, whose data field
		// carries the UserInfo.
		CommonController.getInstance().requestDataForType(GetUserInfoHandler,
				getActivity(), LoginResult.class, true,
				URLDefinder.URL_CUSTOMER_INFO_QUERY, "userid", userid);
	}

	/**
	 * mCompanyId is set before loadCustomerCompanyData is called, because that request sends it as
	 * companyid.
	 */
	private Handler GetUserInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				LoginResult result = (LoginResult) msg.obj;
				mUserInfo = result.data;
				refreshView(result.data);
				mCompanyId = result.data.admincompanyid;
				mUserType = result.data.getUserType();
				// Only a customer company's user (types 3 and 4) has a company to ask for.
				if (mUserType == 3 || mUserType == 4) {
					loadCustomerCompanyData();
				}
			}
		};
	};
	/**
	 * Writes the company's companykeys into etKeyword. On failure the field is left as it was.
	 */
	private Handler GetCompanyInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				CustomerCompanyResult result = (CustomerCompanyResult) msg.obj;
				etKeyword.setText(result.data.companykeys);
			}
		};
	};

	private void dealEvents() {
		// Sends a feedback entry with fixed report text, the logged-in user's username, idtype
		// "userid" and the viewed userid. On success the server's message is shown as a toast.
		btnJubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonController.getInstance().requestDataForType(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(processRetData((SuperBean)msg.obj)){
							CommonTools.showToast(getActivity(), ((SuperBean)msg.obj).message);
						}
					}
				}, getActivity(), SuperBean.class,
						"http://www.app-server.example/admin/index.php?c=api_common&m=feedback",
						"content", "举报用户\n举报用户", "username",SharedPreferenceUtils.getUserInfo(getActivity()).username,"idtype","userid",
						"idvalue", userid);
			}
		});
		btnViewSite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes a source marker and the viewed userId to FinancialCompanyFragment, along
				// with this fragment's tag and the target's tag.
				Bundle b = new Bundle();
				b.putString("fromWhichFragment", "topicDetail");
				b.putString("userId", userid);
				switchFragment(new FinancialCompanyFragment(), "otherUserInformationFragment", "companyFragment", b);
			}
		});
	}

	/**
	 * Runs without a loading indicator (false) and asks for the company by mCompanyId, which
	 * GetUserInfoHandler has just stored.
	 */
	private void loadCustomerCompanyData() {
		CommonController
				.getInstance()
				.requestDataForType(
						GetCompanyInfoHandler,
						getActivity(),
						CustomerCompanyResult.class,
						false,
						"http://www.app-server.example/admin/index.php?d=luckypig&c=api_company_config&m=company_byid",
						"companyid", mCompanyId);
	}

}
