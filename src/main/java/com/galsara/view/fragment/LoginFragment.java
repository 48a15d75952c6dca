/*
 * Login screen that pre-fills credentials from the loginParam preferences, posts username and
 * password to the server, and on success stores the session and opens a main screen chosen by user
 * type. The register, forgot-password and visitor buttons switch to their own fragments without
 * any request. After a successful login the username is remembered, the stored password entry is
 * removed, the user info is saved through SharedPreferenceUtils and bannerOn is written to
 * settingValue before navigating.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galsara.R;
import com.galsara.activity.MainActivity;
import com.galsara.bean.LoginResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

/**
 * 类名称：LoginFragment<br>
 * 功能描述：登录页Fragment<br>
 */
public class LoginFragment extends SuperFragment
{
	/**
	 * Keys used in the loginParam preferences file.
	 */
	private static final String USER_NAME = "userName";
	private static final String PASSWORD = "password";
	/**
	 * The stored key text differs from the constant name; changing it would stop previously saved
	 * values from being found.
	 */
	private static final String IS_REMEMBER = "isRember";
	private Button btnLogin;
	private EditText etUserName;
	private EditText etPwd;
	private Button btnRegisterAccount;
	private Button btnForgetPwd;
	private Button btnUnLoginUser;
	private SharedPreferences spLoginParam;
	private SharedPreferences spSettingValue;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		fragmentRootView = inflater.inflate( R.layout.fragment_login, container, false );
		return fragmentRootView;
	}

	@Override
	public void onHiddenChanged( boolean hidden )
	{
		((MainActivity)getActivity()).setBtnExitVisbility( false );
		// Cleared on every visibility change, shown or hidden, as it is again after a successful
		// login.
		SharedPreferenceUtils.setTiyan( false );
		super.onHiddenChanged( hidden );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		initUI();
		dealEvents();
		// Set after the listeners are attached; only the login handler uses it, and that runs
		// after a server reply.
		spSettingValue = getActivity().getSharedPreferences( "settingValue", Context.MODE_PRIVATE );
	}

	private void initUI()
	{
		spLoginParam = getActivity().getSharedPreferences( "loginParam", Context.MODE_PRIVATE );
		btnLogin = (Button)fragmentRootView.findViewById( R.id.btnLogin );
		etUserName = (EditText)fragmentRootView.findViewById( R.id.etUserName );
		etPwd = (EditText)fragmentRootView.findViewById( R.id.etPassword );
		btnRegisterAccount = (Button)fragmentRootView.findViewById( R.id.btnRegisterAccount );
		btnForgetPwd = (Button)fragmentRootView.findViewById( R.id.btnForgetPassword );
		btnUnLoginUser = (Button)fragmentRootView.findViewById( R.id.btnUnLoginUser );

		// Defaults to true, so the fields are filled from the stored values, or empty strings when
		// nothing has been saved.
		boolean isRember = spLoginParam.getBoolean( IS_REMEMBER, true );

		if( isRember )
		{
			etUserName.setText( spLoginParam.getString( USER_NAME, "" ) );
			// A successful login removes the password entry, so after one this fills an empty
			// string.
			etPwd.setText( spLoginParam.getString( PASSWORD, "" ) );
		}
		else
		{
			etUserName.setText( "" );
			etPwd.setText( "" );
		}
	}

	private void dealEvents()
	{
		btnLogin.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Both fields must be non-empty before any request is sent.
				if( TextUtils.isEmpty( etUserName.getText() ) || TextUtils.isEmpty( etPwd.getText() ) )
				{
					CommonTools.showToast( getActivity(), getString( R.string.loginMessageIsEmpty ) );
				}
				else
				{
					// 登录
					CommonController.getInstance().requestDataForType( mHandler, getActivity(), LoginResult.class, "https://www.server.example/admin/index.php?c=api_member&m=login", new String[] { "username", etUserName.getText().toString(), "password", etPwd.getText().toString() } );
				}
			}
		} );

		btnRegisterAccount.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				switchFragment( new RegisterFragment(), "loginFragment", "registerFragment" );
			}
		} );

		btnForgetPwd.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				switchFragment( new ResetPwdFragment(), "loginFragment", "resetPasswordFragment" );
			}
		} );

		btnUnLoginUser.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				switchFragment( new UnLoginUserFragment(), "loginFragment", "visitorFragment" );
			}
		} );
	}

	@SuppressLint( "HandlerLeak" )
	private Handler mHandler = new Handler()
	{
		public void handleMessage( android.os.Message msg )
		{
			if( processRetData( (SuperBean)msg.obj ) )
			{
				LoginResult result = (LoginResult)msg.obj;
				CommonTools.showToast( getActivity(), result.message );
				/* 保存登录信息 */
				SharedPreferences.Editor editorLogin = spLoginParam.edit();
				// Remembers the username but drops any stored password, so the next visit
				// pre-fills the name only.
				editorLogin.putBoolean( IS_REMEMBER, true );
				editorLogin.putString( USER_NAME, etUserName.getText().toString() );
				editorLogin.remove( PASSWORD );
				// commit() writes synchronously, so these values are stored before the screen
				// switches.
				editorLogin.commit();
				/* 保存登录信息至缓存 */
				saveLoginResult( result.getData() );
				SharedPreferences.Editor editorSetting = spSettingValue.edit();
				// Any companyadopen value other than "0" turns the banner on.
				editorSetting.putBoolean( "bannerOn", result.getData().companyadopen.equals( "0" ) ? false : true );
				editorSetting.commit();
				SharedPreferenceUtils.setTiyan( false );
				// 根据不同信息跳转到不同页面
				if( result.getData().getUserType() == 3 || SharedPreferenceUtils.getUserInfo( getActivity() ).getUserType() == 4 )
				{ // 消费者
					// Reached for user type 3, or when the user info read back through
					// SharedPreferenceUtils after saving has type 4; every other type takes the
					// company branch below.
					switchFragment( new CustomerCompanyMainFragment(), "loginFragment", "customerCompanyMainFragment", true );
				}
				else
				{ // 企业
					switchFragment( new FinancialCompanyMainFragment(), "loginFragment", "finanicialCompanyMainFragment", true );
				}
			}
		};
	};

	/**
	 * 方法功能：保存登录信息
	 * 
	 * @param userInfo
	 *        登录信息
	 */
	private void saveLoginResult( UserInfo userInfo )
	{
		// Hands the user info and the activity to SharedPreferenceUtils for storage.
		SharedPreferenceUtils.putLoginResultToSp( userInfo, getActivity() );
	}
}
