/*
 * Shows a confirmation screen after a visitor's action. The title and message are chosen from the
 * "fromWhichFragment" argument, and the confirm button returns to the bottom fragment of the
 * stack.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.util.CommonTools;

public class VisitorActionDoneFragment extends SuperFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return fragmentRootView = inflater.inflate(
				R.layout.fragment_visitor_action_done, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initUI();
		dealEvents();
	}

	private void initUI() {
		// Requires arguments to be set when the fragment is created. An unknown or missing tag
		// leaves both texts empty. The two known tags share the same message and differ only in
		// title.
		String fragmentTag = getArguments().getString("fromWhichFragment");
		String topTitle = "";
		String mentionContent = "";

		if ("createCompanyFragment".equals(fragmentTag)) {
			// 创建页面
			topTitle = getString(R.string.topTitleCreateCompany);
			mentionContent = getString(R.string.applyDoneMention);
		} else if ("findCompanyToProxyFragment".equals(fragmentTag)) {
			// 找平台页面
			topTitle = getString(R.string.topTitleFindCompany);
			mentionContent = getString(R.string.applyDoneMention);
		}

		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle))
				.setText(topTitle);
		((TextView) fragmentRootView.findViewById(R.id.tvMention))
				.setText(mentionContent);
	}

	private void dealEvents() {
		fragmentRootView.findViewById(R.id.btnConfirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming pops every fragment except the bottom one, closing this
						// screen along with the screens that led to it.
						CommonTools.popAllFragmentsExceptTheBottomOne(fragmentMgr);
					}
				});
	}
}
