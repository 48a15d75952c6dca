/*
 * Shows a password-reset form by reusing the registration layout and relabelling its title, hints,
 * button and notice. A click on the button checks that all four fields are filled and that both
 * passwords match, then posts the username, new password and verify code through CommonController.
 * The reply arrives at mHandler, which shows the server message and leaves the screen only when
 * processRetData accepts it. initUI has to run before dealEvents, because the click listener reads
 * the EditText fields that initUI assigns.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

/**
 * 重置密码界面
 * 
 */
public class ResetPwdFragment extends SuperFragment {

	/**
	 * Looked up from the registration layout by initUI; their text is read only when the button is
	 * clicked.
	 */
	private EditText etUserName, etPassword, etPasswordComfirm, etKey;

	private Button btnResetPwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The registration layout is inflated and kept in fragmentRootView, which initUI and
		// dealEvents both use to find their views.
		fragmentRootView = inflater.inflate(R.layout.fragment_register,
				container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		dealEvents();
	}

	private void dealEvents() {
		fragmentRootView.findViewById(R.id.btnRegister).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The empty check comes first, so an empty confirmation field shows the
						// fill-in message rather than the mismatch message.
						if (TextUtils.isEmpty(etUserName.getText())
								|| TextUtils.isEmpty(etPassword.getText())
								|| TextUtils
										.isEmpty(etPasswordComfirm.getText())
								|| TextUtils.isEmpty(etKey.getText())) {
							CommonTools
									.showToast(
											getActivity(),
											getString(R.string.registerMention));
						} else if (!etPassword.getText().toString()
								.equals(etPasswordComfirm.getText().toString())) {
							// The passwords are compared by their exact text, so "abc" and "abc "
							// count as a mismatch.
							CommonTools
									.showToast(
											getActivity(),
											getString(R.string.registerPwdConfirmErr));
						} else {
							// Parameters go as a flat key, value, key, value array; the
							// confirmation is only checked locally and is never sent.
							CommonController
									.getInstance()
									.requestDataForType(
											mHandler,
											getActivity(),
											SuperBean.class,
											"https://www.app-backend.example/admin/index.php?c=api_member&m=forgot_password",
											new String[] {
													"username",
													etUserName.getText()
															.toString(),
													"password",
													etPassword.getText()
															.toString(),
													"verifycode",
													etKey.getText().toString() });
						}
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle))
				.setText(getString(R.string.resetPassword));
		etUserName = (EditText) fragmentRootView.findViewById(R.id.etUserName);
		etPassword = (EditText) fragmentRootView.findViewById(R.id.etPassword);
		etPassword.setHint(getString(R.string.newPassword));
		etPasswordComfirm = (EditText) fragmentRootView
				.findViewById(R.id.etPasswordConfirm);
		etPasswordComfirm.setHint(getString(R.string.newPasswordConfirm));
		etKey = (EditText) fragmentRootView.findViewById(R.id.etKey);
		// This is the same R.id.btnRegister view whose click is handled in dealEvents; only its
		// label changes here.
		btnResetPwd = (Button) fragmentRootView.findViewById(R.id.btnRegister);
		btnResetPwd.setText(getString(R.string.resetPassword));
		((TextView) fragmentRootView.findViewById(R.id.tvMention))
				.setText(getString(R.string.resetPageMention));
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			SuperBean result = (SuperBean) msg.obj;
			// Only a reply that processRetData accepts shows the message and closes the screen;
			// any other reply leaves the form as it is.
			if (processRetData((SuperBean) msg.obj)) {
				CommonTools.showToast(getActivity(), result.message);
				// Popping the back stack returns to the fragment that opened this one.
				fragmentMgr.popBackStack();
			}
		};
	};
}
