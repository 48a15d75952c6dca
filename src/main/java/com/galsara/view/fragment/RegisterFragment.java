/*
 * Registration form: the button requires all four fields to be filled and the password to match
 * its confirmation, showing a toast otherwise, before sending username, password and verifycode to
 * the server. mHandler shows the server message and leaves the screen when processRetData accepts
 * the reply.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.RegisterResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

/**
 * 用户注册的fragment
 */
public class RegisterFragment extends SuperFragment {
	
	private EditText etUserName;
	private EditText etPassword;
	private EditText etPasswordComfirm;
	private EditText etKey;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_register, container, false);
		
		return fragmentRootView;
	}
	
	/**
	* 处理消息
	*/
	private Handler mHandler = new Handler(){
		// The reply is cast to RegisterResult because that class is the one passed to
		// requestDataForType.
		@Override
		public void handleMessage(Message msg) {
			if(processRetData((SuperBean)msg.obj)){
				RegisterResult result = (RegisterResult) msg.obj;
				CommonTools.showToast(getActivity(), result.message);
				fragmentMgr.popBackStack();
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		dealEvents();
	}
	
	/**
	* ui初始化
	*/
	private void initUI() {
		
		((TextView)fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.userRegister));
		
		etUserName = (EditText)fragmentRootView.findViewById(R.id.etUserName);
		etPassword = (EditText)fragmentRootView.findViewById(R.id.etPassword);
		etPasswordComfirm = (EditText)fragmentRootView.findViewById(R.id.etPasswordConfirm);
		etKey = (EditText)fragmentRootView.findViewById(R.id.etKey);
	}
	
	/**
	* 绑定事件
	*/
	private void dealEvents() {
		fragmentRootView.findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any empty field shows the registerMention toast; the password check runs only
				// when all four have text.
				if(TextUtils.isEmpty(etUserName.getText())||TextUtils.isEmpty(etPassword.getText())||TextUtils.isEmpty(etPasswordComfirm.getText())||
					TextUtils.isEmpty(etKey.getText())){
					CommonTools.showToast(getActivity(), getString(R.string.registerMention));
				}else{
					if(!etPassword.getText().toString().equals(etPasswordComfirm.getText().toString())){
						CommonTools.showToast(getActivity(), getString(R.string.registerPwdConfirmErr));
					}else{
						// Parameters go as a flat array of alternating names and values.
						CommonController.getInstance().requestDataForType(mHandler, getActivity(), RegisterResult.class,  
								"https://www.portal.example/admin/index.php?c=api_member&m=register", 
								new String[]{"username",etUserName.getText().toString(),"password",etPassword.getText().toString(),"verifycode",etKey.getText().toString()});
					}
				}
			}
		});
	}
	
	/**
	* 将注册成功后的结果保存到SharedPreference中
	* 
	* @param userInfo 注册数据实体对象
	*/
	private void saveLoginResult(UserInfo userInfo){
		// Stores the given user info through SharedPreferenceUtils, with the activity as context.
		SharedPreferenceUtils.putLoginResultToSp(userInfo, getActivity());
	}

}
