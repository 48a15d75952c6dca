/*
 * Hosts two child fragments in rlOtherContent, a phone book and a knowledge category list, and
 * toggles between them with two buttons. Each child is created and added the first time it is
 * opened. After that, switching only hides and shows them by tag, so the tags given to add must
 * match those passed to findFragmentByTag. The phone book opens by default and receives
 * customerCompanyId.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.util.CommonTools;

/**
 * 其他
 */
public class OtherFragment extends SuperFragment {
	private Button btnPhone;
	private Button btnKnowLedge;
	/**
	 * Stays null until the knowledge list is first added. switchToPhoneFragment checks it to
	 * decide whether there is a knowledge list to hide.
	 */
	FinancialKonwledgeCategoryListFragment fkcl;
	PhoneBookFragment pbf;
	private String companyId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_other,
				container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Missing arguments are caught here and leave companyId null.
		try {
			companyId = getArguments().getString("customerCompanyId");
		} catch (Exception e) {
		}
		initUI();
		dealEvents();
		// 默认选中第一个
		switchToPhoneFragment();

	}

	private void initUI() {
		btnPhone = (Button) fragmentRootView.findViewById(R.id.btnPhone);
		btnKnowLedge = (Button) fragmentRootView
				.findViewById(R.id.btnKnowLedge);
		TextView topTitle = (TextView) fragmentRootView.findViewById(R.id.tvTopTitle);
		topTitle.setText(getString(R.string.phoneBook));
	}

	private void switchToPhoneFragment() {
		CommonTools.hideKeyBoard(getActivity());
		// On the first call the phone book is added, and there is no sibling yet to hide.
		if (pbf == null) {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			pbf = new PhoneBookFragment();
			Bundle bundle = new Bundle();
			bundle.putString("customerCompanyId", "" + companyId);
			pbf.setArguments(bundle);
			fTrans.add(R.id.rlOtherContent, pbf, "phoneBookFragment");
			fTrans.commit();
		} else {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			// The knowledge list is hidden only once it has been created, because before that its
			// tag lookup would find nothing.
			if (fkcl != null)
			fTrans.hide(fragmentMgr
					.findFragmentByTag("financialKnowledgeListFragment"));
			fTrans.show(fragmentMgr.findFragmentByTag("phoneBookFragment"));
			fTrans.commit();
		}
		// Exactly one button is marked selected after each switch, showing the active child.
		btnPhone.setSelected(true);
		btnKnowLedge.setSelected(false);
	}

	private void switchToKnowLedgeFragment() {
		CommonTools.hideKeyBoard(getActivity());
		// onActivityCreated adds the phone book before any button can be clicked, so its tag is
		// expected to resolve here without a check.
		if (fkcl == null) {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			fTrans.hide(fragmentMgr.findFragmentByTag("phoneBookFragment"));
			fkcl = new FinancialKonwledgeCategoryListFragment();
			fTrans.add(R.id.rlOtherContent, fkcl,
					"financialKnowledgeListFragment");
			fTrans.commit();
		} else {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			fTrans.hide(fragmentMgr.findFragmentByTag("phoneBookFragment"));
			fTrans.show(fragmentMgr
					.findFragmentByTag("financialKnowledgeListFragment"));
			fTrans.commit();
		}
		btnPhone.setSelected(false);
		btnKnowLedge.setSelected(true);
	}

	private void dealEvents() {
		btnPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToPhoneFragment();
			}
		});
		btnKnowLedge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToKnowLedgeFragment();
			}
		});
	}
}
