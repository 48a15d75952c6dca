/*
 * Collects a contact name and phone for a chosen financial company and sends an application to the
 * server. The company name and financialCompanyId come from the arguments. The re-choose icon
 * opens FinancialCompanyListFragment, telling it through fromWhichFragment where the request came
 * from. On a successful reply the server message is toasted and VisitorActionDoneFragment is
 * shown.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;

/**
 * 类名称：FindCompanyToProxyFragment<br>
 * 功能描述：找公司代办Fragment<br>
 */
public class FindCompanyToProxyFragment extends SuperFragment
{
	private EditText etContact, etContactPhone;
	private TextView tvFinancialCompanyName;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		fragmentRootView = inflater.inflate( R.layout.fragment_find_company, container, false );
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		initUI();
		dealEvents();
	}

	private void initUI()
	{
		((TextView)fragmentRootView.findViewById( R.id.tvTopTitle )).setText( getString( R.string.topTitleFindCompany ) );
		((TextView)fragmentRootView.findViewById( R.id.tvCompanyName )).setText( getArguments().getString( "financialCompanyName" ) );
		etContact = (EditText)fragmentRootView.findViewById( R.id.etContact );
		etContactPhone = (EditText)fragmentRootView.findViewById( R.id.etContactPhone );
		// Same view that was filled with the company name above; kept so the submit check can
		// require it to be non-empty.
		tvFinancialCompanyName = (TextView)fragmentRootView.findViewById( R.id.tvCompanyName );
	}

	private void dealEvents()
	{
		fragmentRootView.findViewById( R.id.ivReChoose ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Bundle bundle = new Bundle();
				bundle.putString( "fromWhichFragment", "findCompanyToProxyFragment" );
				switchFragment( new FinancialCompanyListFragment(), "findCompanyToProxyFragment", "financialCompanyListFragment", bundle );
			}
		} );

		fragmentRootView.findViewById( R.id.btnApplyRightNow ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// All three fields must be non-empty; otherwise only a toast is shown and nothing
				// is sent.
				if( TextUtils.isEmpty( etContact.getText() ) || TextUtils.isEmpty( etContactPhone.getText() ) || TextUtils.isEmpty( tvFinancialCompanyName.getText() ) )
				{
					CommonTools.showToast( getActivity(), getString( R.string.infoContainsEmpty ) );
				}
				else
				{
					// agentid comes from the arguments rather than the displayed name, with
					// linkman and linktel taken from the two edit texts.
					CommonController.getInstance().requestDataForType( mHandler, getActivity(), SuperBean.class, "http://www.server.example/admin/index.php?d=luckypig&c=api_visitor&m=apply_company", new String[] { "agentid", getArguments().getString( "financialCompanyId" ), "linkman", etContact.getText().toString(), "linktel", etContactPhone.getText().toString() } );
				}
			}
		} );
	}

	@SuppressLint( "HandlerLeak" )
	private Handler mHandler = new Handler()
	{
		public void handleMessage( android.os.Message msg )
		{
			// On a reply that processRetData does not accept, nothing more happens here and the
			// form stays on screen.
			if( processRetData( (SuperBean)msg.obj ) )
			{
				SuperBean result = (SuperBean)msg.obj;
				CommonTools.showToast( getActivity(), result.message );
				Bundle b = new Bundle();
				b.putString( "fromWhichFragment", "findCompanyToProxyFragment" );
				// Passes the same fromWhichFragment tag as the re-choose path, this time to the
				// done screen.
				switchFragment( new VisitorActionDoneFragment(), "findCompanyToProxyFragment", "visitorActionDoneFragment", b );
			}
		};
	};
}
