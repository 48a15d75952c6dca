/*
 * Hosts two child lists, notices and questions, in rlSmallHelperContent. Switching between them
 * uses hide and show, so each list is created once and then kept. The customerCompanyId and
 * customerCompanyName arguments are forwarded to whichever list gets created. An opentype of
 * "czdmessage" opens the question list first, and anything else opens notices. The right button
 * dials the service contact and is shown only for user types 3 and 4.
 */
package com.galsara.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.UserInfo;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

/**
 * 小助手Fragment
 *
 */
public class SmallHelperFragment extends SuperFragment {

	/**
	 * Only openType starts as "". If the "opentype" argument is absent, getString gives null, and
	 * "czdmessage".equals(null) is false, so notices open.
	 */
	private String customerCompanyId, customerCompanyName,openType = "";
	private int userType;
	private Button btnNotice, btnAsk, btnRight;
	/**
	 * nlf and alf are null until their first switch. Once non-null they mean the tagged fragment
	 * was added, which decides between add and show.
	 */
	NoticeListFragment nlf;
	AskListFragment alf;
	private UserInfo userInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return fragmentRootView = inflater.inflate(
				R.layout.fragment_small_helper, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			customerCompanyId = bundle.getString("customerCompanyId");
			customerCompanyName = bundle.getString("customerCompanyName");
			openType = bundle.getString("opentype");
		}
		userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		userType = userInfo.getUserType();
		// initUI must run before the first switch, because both switch methods set the selected
		// state on the buttons that initUI finds.
		initUI();
		dealEvents();
		if("czdmessage".equals(openType))
		{
			switchToAskFragment();
		}else
		{
			switchToNoticeFragment();
		}
	}

	private void initUI() {
		btnNotice = (Button) fragmentRootView.findViewById(R.id.btnNotice);
		btnAsk = (Button) fragmentRootView.findViewById(R.id.btnAsk);
		TextView tvTitle = (TextView) fragmentRootView.findViewById(R.id.tvTopTitle);
		tvTitle.setText(getString(R.string.smallHelper));
		btnRight = (Button) fragmentRootView.findViewById(R.id.btnRight);
		
		btnRight.setBackgroundResource(R.drawable.btn_call_smallhelper);
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String phoneNum = userInfo.serviceusermobile;
				// No call is placed when the stored number is null, empty, or the literal text
				// "null". ACTION_CALL dials at once instead of opening the dialer.
				if(phoneNum != null && !"".equals(phoneNum) && !"null".equals(phoneNum))
				{
					Uri uri = Uri.parse("tel:" + phoneNum);
					Intent inttent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(inttent);
				}
			}
		});
		if(userType == 3 || userType == 4)
		{
			btnRight.setVisibility(View.VISIBLE);
		}else
		{
			btnRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换至通知列表Fragment
	 */
	public void switchToNoticeFragment() {
		CommonTools.hideKeyBoard(getActivity());
		// The first call builds the list with the company arguments and adds it under its tag.
		// Later calls look the list up by tag and show it. The other list is hidden only when its
		// field is set, so its tag lookup always has a fragment to find.
		if (nlf == null) {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("customerCompanyId", customerCompanyId);
			bundle.putString("customerCompanyName", customerCompanyName);
			if (alf != null) {
				fTrans.hide(fragmentMgr
						.findFragmentByTag("askListFragment"));
			}
			nlf = new NoticeListFragment();
			nlf.setArguments(bundle);
			fTrans.add(R.id.rlSmallHelperContent, nlf, "noticeListFragment");
			fTrans.commit();
		} else {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			if (alf != null) {
				fTrans.hide(fragmentMgr
						.findFragmentByTag("askListFragment"));
			}
			fTrans.show(fragmentMgr
					.findFragmentByTag("noticeListFragment"));
			fTrans.commit();
		}
		// The selected states mark the active tab. The two switch methods always leave exactly one
		// button selected.
		btnNotice.setSelected(true);
		btnAsk.setSelected(false);
	}

	/**
	 * 切换至问一问列表Fragment
	 */
	public void switchToAskFragment() {
		CommonTools.hideKeyBoard(getActivity());
		if (alf == null) {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			if (nlf != null) {
				fTrans.hide(fragmentMgr
						.findFragmentByTag("noticeListFragment"));
			}
			Bundle bundle = new Bundle();
			bundle.putString("customerCompanyId", customerCompanyId);
			bundle.putString("customerCompanyName", customerCompanyName);
			alf = new AskListFragment();
			alf.setArguments(bundle);
			fTrans.add(R.id.rlSmallHelperContent, alf, "askListFragment");
			fTrans.commit();
		} else {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			if (nlf != null) {
				fTrans.hide(fragmentMgr
						.findFragmentByTag("noticeListFragment"));
			}
			fTrans.show(fragmentMgr
					.findFragmentByTag("askListFragment"));
			fTrans.commit();
		}
		btnNotice.setSelected(false);
		btnAsk.setSelected(true);
	}

	private void dealEvents() {
		btnNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToNoticeFragment();
			}
		});
		btnAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToAskFragment();
			}
		});
	}
	/**
	 * Forwards reset only to the lists that have been created.
	 */
	public void reset()
	{
		if(nlf != null)
		{
			nlf.reset();
		}
		if(alf != null)
		{
			alf.reset();
		}
	}
}
