/*
 * Collects a title and a body and posts them, joined by a newline, to the feedback endpoint. The
 * request is one of three kinds, picked by the type argument: feedback, advice, or anything else.
 * onActivityCreated reads type first, since initUI uses it for the header and the click listener
 * uses it to choose the request fields. Replies come back to mHandler, which on success shows the
 * server message and pops one back-stack entry to return to the previous screen.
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
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

public class UseFeedBackFragment extends SuperFragment {

	private EditText etUseFeedbackTitle;

	private EditText etUseFeedbackContent;

	private Button btnUseFeedbackSubmit;

	private String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_use_feedback, container, false);

		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The caller must supply arguments; a missing type entry gives null, which leads to the
		// last branch of the listener and the advice header.
		type = getArguments().getString("type");
		initUI();
		dealEvents();
	}

	private void dealEvents() {
		btnUseFeedbackSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strUseFeedbackTitle = etUseFeedbackTitle.getText().toString();
				String strUseFeedbackContent = etUseFeedbackContent.getText().toString();
				// Both fields must be non-empty; only the empty string is rejected, so a title of
				// spaces passes.
				if (strUseFeedbackTitle != null && !"".equals(strUseFeedbackTitle) && strUseFeedbackContent != null
						&& !"".equals(strUseFeedbackContent)) {
					String url = "http://api.example/admin/index.php?c=api_common&m=feedback";
					// For title Bug and body Crash, every branch sends content as Bug, a newline,
					// then Crash, together with the stored username.
					if ("feedback".equals(type)) {
						// 使用反馈
						UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
						CommonController.getInstance().requestDataForType(mHandler, getActivity(), SuperBean.class, url,
								new String[] { "content", strUseFeedbackTitle + "\n" + strUseFeedbackContent, "username", userInfo.getUsername() });
					} else if ("advice".equals(type)) {
						// Only this branch adds idtype and idvalue, and it takes the value from
						// the stored user's adminagentid.
						UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
						Log.i("devtag", "advice");
						// 优化建议
						CommonController.getInstance().requestDataForType(mHandler, getActivity(), SuperBean.class, url,
								new String[] { "content", strUseFeedbackTitle + "\n" + strUseFeedbackContent, "username", userInfo.getUsername(),
										"idtype", "czdagent", "idvalue", (userInfo.adminagentid)});
					} else {
						//在线客服
						UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
						CommonController.getInstance().requestDataForType(mHandler, getActivity(), SuperBean.class, url,
								new String[] { "content", strUseFeedbackTitle + "\n" + strUseFeedbackContent, "username", userInfo.getUsername() });
						
					}

				} else {
					CommonTools.showToast(getActivity(), getString(R.string.inputNotCompleteToast));
				}
			}
		});

	}

	private void initUI() {
		// Only feedback gets its own header; advice and every other type share the advice header.
		if ("feedback".equals(type)) {
			((TextView) fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.useFeedback));
		} else {
			((TextView) fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.settingAdvice));
		}

		etUseFeedbackTitle = (EditText) fragmentRootView.findViewById(R.id.etUseFeedbackTitle);
		etUseFeedbackContent = (EditText) fragmentRootView.findViewById(R.id.etUseFeedbackContent);
		btnUseFeedbackSubmit = (Button) fragmentRootView.findViewById(R.id.btnUseFeedbackSubmit);

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				SuperBean result = (SuperBean) msg.obj;
				CommonTools.showToast(getActivity(), result.message);
				// Pops a single entry, so the user lands on the screen that opened this form.
				fragmentMgr.popBackStack();
			}
		};
	};

}
