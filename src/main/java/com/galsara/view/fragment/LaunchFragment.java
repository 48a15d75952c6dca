/*
 * Splash screen that shows fragment_launch for one second and then replaces itself with the login
 * screen.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsara.R;

/**
 * 类名称：LaunchFragment<br>
 * 功能描述：启动页Fragment<br>
 */
public class LaunchFragment extends SuperFragment
{
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		fragmentRootView = inflater.inflate( R.layout.fragment_launch, container, false );
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		// This delayed empty message is the only trigger for leaving the splash; the handler
		// ignores its what value.
		mHandler.sendEmptyMessageDelayed( 0, 1000 );
	}

	@SuppressLint( "HandlerLeak" )
	private Handler mHandler = new Handler()
	{
		public void handleMessage( android.os.Message msg )
		{
			switchFragment( new LoginFragment(), "launchFragment", "loginFragment", false );
		};
	};
}
