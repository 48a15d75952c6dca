/*
 * Sends the text from one input box to the feedback endpoint as a trial request, then closes every
 * screen on the back stack once the server answers. The click listener starts the request through
 * CommonController and passes it mHandler, which gets the parsed SuperBean back on the main
 * thread.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;

public class TryFragment extends SuperFragment {

	private EditText etUseFeedbackContent;
	private Button btnUseFeedbackSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_try, container, false);

		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		// Must run after initUI, because dealEvents uses btnUseFeedbackSubmit, which stays null
		// until initUI looks it up.
		dealEvents();
	}

	private void dealEvents() {
		btnUseFeedbackSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strUseFeedbackContent = etUseFeedbackContent.getText().toString();
				// Only the empty string is rejected, so input of just spaces is still sent; when
				// the box is empty, no request is made.
				if (strUseFeedbackContent != null && !"".equals(strUseFeedbackContent)) {
					String url = "http://api.example/admin/index.php?c=api_common&m=feedback";

					// The body is prefixed with a fixed line and a newline, so typing abc sends
					// that line, a line break, then abc.
					CommonController.getInstance().requestDataForType(mHandler, getActivity(), SuperBean.class, url, new String[] { "content",
							"我想试用\n" + strUseFeedbackContent, "idType", "test" });
				} else {
					CommonTools.showToast(getActivity(), getString(R.string.inputNotCompleteToast));
				}
			}
		});

	}

	private void initUI() {
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle)).setText("填写信息");

		etUseFeedbackContent = (EditText) fragmentRootView.findViewById(R.id.etUseFeedbackContent);
		btnUseFeedbackSubmit = (Button) fragmentRootView.findViewById(R.id.btnUseFeedbackSubmit);

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				SuperBean result = (SuperBean) msg.obj;
				CommonTools.showToast(getActivity(), result.message);
				// The count is read once, so the loop queues exactly that many pops; with three
				// entries it pops three times and clears the stack as it stood when the reply
				// arrived.
				int fragmentCount = fragmentMgr.getBackStackEntryCount();
				for (int i = 0; i < fragmentCount; i++) {
					fragmentMgr.getBackStackEntryAt(i);
					fragmentMgr.popBackStack();
				}
			}
		};
	};
}
