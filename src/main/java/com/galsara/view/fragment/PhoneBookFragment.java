/*
 * Fetches one company record for the signed-in user and fills a contact page with it.
 * onActivityCreated binds every view and wires the dial buttons in initUI, then
 * loadCustomerCompanyData sends a request whose reply arrives on mCustomerHandler. The user type
 * stored in shared preferences decides which request is sent. When the reply is shown, it also
 * decides which agent phone field is displayed and whether tvLinkTel is visible. The four image
 * buttons and the tvshebao text each start a phone call with a number read from a view, so they
 * only have something to dial after the handler has filled those views.
 */
package com.galsara.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.CustomerCompanyResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.constant.URLDefinder;

public class PhoneBookFragment extends SuperFragment {
	private TextView tvcaiwugongsiname;
	private TextView tvCompanyName;
	private TextView tvgongshangjunname;
	private TextView tvgongshangjundizhi;
	private TextView tvgongshangphone;
	private TextView tvgongshangzhuangguanyuan;
	private TextView tvguoshuijunname;
	private TextView tvguoshuijundizhi;
	private TextView tvguoshuiphone;
	private TextView tvguoshuizhuangguanyuan;
	private TextView tvdishuijunname;
	private TextView tvdishuijundizhi;
	private TextView tvdishuiphone;
	private TextView tvdishuizhuangguanyuan;
	private TextView tvLinkTel;
	private TextView tvcaiwuzhuanyuannum;
	private TextView tvShuiwu;
	private TextView tvyingye;
	private TextView tvzuzhi;
	private TextView tvkaihu;
	private TextView tvshebao;
	private TextView tvjisuanji;
	private TextView tvother;
	private TextView tvcaiwuzhuanyuan;
	private TextView tvcaiwuzhuanyuanAddr;
	private ImageView ivgongshangjuphone;
	private ImageView ivguoshuijuphone;
	private ImageView ivdishuijuphone;
	private ImageView ivcaiwuzhuanyuan;
	private TextView tvgongshangjundizhititle;
	private TextView tvguoshuijundizhititle;
	private TextView tvdishuijundizhititle;

	/**
	 * Last reply that passed processRetData; it is written and read only inside mCustomerHandler.
	 */
	private CustomerCompanyResult customerResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept in the inherited fragmentRootView because initUI finds every child
		// through it; attachToRoot is false because the fragment manager attaches the returned
		// view itself.
		fragmentRootView = inflater.inflate(R.layout.fragment_phonebook,
				container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI runs before the request is sent so that every view field is already bound when
		// the reply reaches mCustomerHandler.
		initUI();
		loadCustomerCompanyData();
		dealEvent();
	}

	/**
	 * to init UI
	 */
	private void initUI() {
		tvcaiwugongsiname = (TextView) fragmentRootView
				.findViewById(R.id.tvcaiwugongsiname);
		tvCompanyName = (TextView) fragmentRootView
				.findViewById(R.id.tvCompanyName);
		tvgongshangjunname = (TextView) fragmentRootView
				.findViewById(R.id.tvgongshangjunname);
		tvgongshangjundizhi = (TextView) fragmentRootView
				.findViewById(R.id.tvgongshangjundizhi);
		tvgongshangphone = (TextView) fragmentRootView
				.findViewById(R.id.tvgongshangphone);
		tvgongshangzhuangguanyuan = (TextView) fragmentRootView
				.findViewById(R.id.tvgongshangzhuangguanyuan);
		tvguoshuijunname = (TextView) fragmentRootView
				.findViewById(R.id.tvguoshuijunname);
		tvguoshuijundizhi = (TextView) fragmentRootView
				.findViewById(R.id.tvguoshuijundizhi);
		tvguoshuiphone = (TextView) fragmentRootView
				.findViewById(R.id.tvguoshuiphone);
		tvguoshuizhuangguanyuan = (TextView) fragmentRootView
				.findViewById(R.id.tvguoshuizhuangguanyuan);
		tvdishuijunname = (TextView) fragmentRootView
				.findViewById(R.id.tvdishuijunname);
		tvdishuijundizhi = (TextView) fragmentRootView
				.findViewById(R.id.tvdishuijundizhi);
		tvdishuiphone = (TextView) fragmentRootView
				.findViewById(R.id.tvdishuiphone);
		tvdishuizhuangguanyuan = (TextView) fragmentRootView
				.findViewById(R.id.tvdishuizhuangguanyuan);
		tvLinkTel = (TextView) fragmentRootView.findViewById(R.id.tvLinkTel);
		tvcaiwuzhuanyuannum = (TextView) fragmentRootView
				.findViewById(R.id.tvcaiwuzhuanyuannum);
		tvShuiwu = (TextView) fragmentRootView.findViewById(R.id.tvShuiwu);
		tvyingye = (TextView) fragmentRootView.findViewById(R.id.tvyingye);
		tvzuzhi = (TextView) fragmentRootView.findViewById(R.id.tvzuzhi);
		tvkaihu = (TextView) fragmentRootView.findViewById(R.id.tvkaihu);
		tvshebao = (TextView) fragmentRootView.findViewById(R.id.tvshebao);
		tvjisuanji = (TextView) fragmentRootView.findViewById(R.id.tvjisuanji);
		tvother = (TextView) fragmentRootView.findViewById(R.id.tvother);
		tvcaiwuzhuanyuan = (TextView) fragmentRootView
				.findViewById(R.id.tvcaiwuzhuanyuan);
		tvcaiwuzhuanyuanAddr = (TextView) fragmentRootView
				.findViewById(R.id.tvcaiwuzhuanyuanAddr);
		ivgongshangjuphone = (ImageView) fragmentRootView
				.findViewById(R.id.ivgongshangjuphone);
		ivguoshuijuphone = (ImageView) fragmentRootView
				.findViewById(R.id.ivguoshuijuphone);
		ivdishuijuphone = (ImageView) fragmentRootView
				.findViewById(R.id.ivdishuijuphone);
		ivcaiwuzhuanyuan = (ImageView) fragmentRootView
				.findViewById(R.id.ivcaiwuzhuanyuan);
		tvgongshangjundizhititle = (TextView) fragmentRootView
				.findViewById(R.id.tvgongshangjundizhititle);
		tvguoshuijundizhititle = (TextView) fragmentRootView
				.findViewById(R.id.tvguoshuijundizhititle);
		tvdishuijundizhititle = (TextView) fragmentRootView
				.findViewById(R.id.tvdishuijundizhititle);

		// Each dial button reads the number from the text view the handler fills, not from
		// customerResult, so a click before any reply sees the layout's initial text. The call
		// starts only when that text is neither empty nor the literal string "null".
		ivgongshangjuphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNum = tvgongshangphone.getText().toString();
				if (phoneNum != null && !"".equals(phoneNum)
						&& !"null".equals(phoneNum)) {
					// ACTION_CALL places the call directly instead of opening the dialer; for
					// example, the text 12345 becomes the URI tel:12345.
					Uri uri = Uri.parse("tel:" + phoneNum);
					Intent inttent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(inttent);
				}
			}
		});
		// Same check and call as above, but reading tvguoshuiphone.
		ivguoshuijuphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNum = tvguoshuiphone.getText().toString();
				if (phoneNum != null && !"".equals(phoneNum)
						&& !"null".equals(phoneNum)) {
					Uri uri = Uri.parse("tel:" + phoneNum);
					Intent inttent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(inttent);
				}
			}
		});
		// Same check and call as above, but reading tvdishuiphone.
		ivdishuijuphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNum = tvdishuiphone.getText().toString();
				if (phoneNum != null && !"".equals(phoneNum)
						&& !"null".equals(phoneNum)) {
					Uri uri = Uri.parse("tel:" + phoneNum);
					Intent inttent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(inttent);
				}

			}
		});
		ivcaiwuzhuanyuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tvcaiwuzhuanyuannum holds either the agent's linktel or usermobile, chosen by
				// user type in the handler, so this button dials whichever one was shown.
				String phoneNum = tvcaiwuzhuanyuannum.getText().toString();
				if (phoneNum != null && !"".equals(phoneNum)
						&& !"null".equals(phoneNum)) {
					Uri uri = Uri.parse("tel:" + phoneNum);
					Intent inttent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(inttent);
				}
			}
		});
	}

	/**
	 * 处理事件
	 */
	private void dealEvent() {

	}

	/**
	 * 获取对应的页面
	 */
	private void loadCustomerCompanyData() {
		// The stored user is read on every load and its type picks the request. Types 3 and 4 ask
		// for the company with no extra parameter, and types 1 and 2 pass a companyid. Any other
		// type sends no request, so the page keeps its layout text.
		UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		int userType = userInfo.getUserType();
		if (userType == 3 || userType == 4) {
			CommonController.getInstance().requestDataForType2(
					mCustomerHandler, getActivity(),
					CustomerCompanyResult.class, true,
					"http://www.app-server.example/admin/index.php?d=luckypig&c=api_company_config&m=company_byid");
		} else if (userType == 1 || userType == 2) {
			// For these user types, whoever opens this page must put customerCompanyId in the
			// fragment arguments.
			String companyid = getArguments().getString("customerCompanyId");
			CommonController.getInstance().requestDataForType2(
					mCustomerHandler, getActivity(),
					CustomerCompanyResult.class, true,
					URLDefinder.URL_GET_CUSTOMER_COMPANY_BY_FINANICAL,
					"companyid", companyid);
		}
	}

	/**
	 * The handler is created with the fragment, so it is bound to the looper of the constructing
	 * thread and can update views. msg.obj is cast to SuperBean for processRetData, and to
	 * CustomerCompanyResult only after that check succeeds.
	 */
	private Handler mCustomerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				customerResult = (CustomerCompanyResult) msg.obj;
				// Each nested section below (agentinfo, companydata, companylocal, companynation,
				// companytrade) is filled only when it is present. An absent section leaves its
				// views with their earlier text.
				tvCompanyName.setText(customerResult.data.companyname);
				UserInfo userInfo = SharedPreferenceUtils
						.getUserInfo(getActivity());
				if (customerResult.data.agentinfo != null) {
					// Concatenating with "" turns a null username into the visible text null
					// instead of an empty view.
					tvcaiwuzhuanyuan
							.setText("" + customerResult.data.agentinfo.username);
					tvcaiwuzhuanyuanAddr.setText("地址:"
							+ customerResult.data.agentinfo.agentaddr);
					tvcaiwugongsiname
							.setText(customerResult.data.agentinfo.agentname);
					// Types 3 and 4 see the agent's linktel and all other types see usermobile.
					// The second condition reloads the user from preferences but tests the same
					// type field.
					if (userInfo.getUserType() == 3
							|| SharedPreferenceUtils.getUserInfo(getActivity())
									.getUserType() == 4) {
						tvcaiwuzhuanyuannum
								.setText(customerResult.data.agentinfo.linktel);
					} else {
						tvcaiwuzhuanyuannum
								.setText(customerResult.data.agentinfo.usermobile);
					}
					
				}
				// tvLinkTel is always filled, but it is hidden for types 3 and 4 and shown for
				// every other type.
				tvLinkTel.setText(customerResult.data.linktel);
				if (userInfo.getUserType() == 3
						|| SharedPreferenceUtils.getUserInfo(getActivity())
								.getUserType() == 4) {
					tvLinkTel.setVisibility(View.GONE);
				} else {
					tvLinkTel.setVisibility(View.VISIBLE);
				}
				if (customerResult.data.companydata != null) {
					tvgongshangzhuangguanyuan
							.setText("专管员:" + customerResult.data.companydata.companytradeuser);
					tvguoshuizhuangguanyuan
							.setText("专管员:" + customerResult.data.companydata.companynationuser);
					tvdishuizhuangguanyuan
							.setText("专管员:" + customerResult.data.companydata.companylocaluser);
					tvShuiwu.setText("税务登记证:"
							+ customerResult.data.companydata.taxcode);
					tvyingye.setText("营业执照:"
							+ customerResult.data.companydata.tradecode);
					tvzuzhi.setText("组织机构代码:"
							+ customerResult.data.companydata.orgcode);
					tvkaihu.setText("开户行及账号:"
							+ customerResult.data.companydata.bankaccount
							+ " "
							+ customerResult.data.companydata.bankname);
					tvshebao.setText("社保用户名密码:"
							+ customerResult.data.companydata.securityname
							+ " "
							+ customerResult.data.companydata.securitypass
							+ "\n电话号码:"
							+ customerResult.data.companydata.securitytel);
				
					// The tag is set only when securitytel is non-null. Otherwise tvshebao keeps
					// any tag from an earlier reply, or none on the first load.
					if(customerResult.data.companydata.securitytel!=null){
					    tvshebao.setTag(customerResult.data.companydata.securitytel);
					}
				    
					// A new listener replaces the previous one on each successful reply. It dials
					// the number stored in the tag rather than the displayed text, which also
					// contains other fields.
					tvshebao.setOnClickListener(new View.OnClickListener() {
				       public void onClick(View v) {
			            try{ 
				            // With no tag, getTag() returns null and toString throws. The catch
				            // below absorbs it, so the click does nothing.
				            String tel = v.getTag().toString();
				        if(tel!=null&&!"".equals(tel)&&!"null".equals(tel)){
					       Uri uri = Uri.parse("tel:" + tel);
					       Intent inttent = new Intent(Intent.ACTION_CALL, uri);
					       startActivity(inttent);
				        }
			            }catch(Exception e){
			            	
			            }
				       	}
		          });
					
					tvjisuanji.setText("计算机代码:"
							+ customerResult.data.companydata.computercode);
					tvother.setText("其他信息:\n"
							+ customerResult.data.companydata.otherinfo);
				}

				// Each bureau block fills the name view, puts the address in the ...dizhititle
				// view, puts carlines in the ...dizhi view, and puts contacttel in the phone view
				// that the matching dial button later reads.
				if (customerResult.data.companylocal != null) {
					tvdishuijunname
							.setText(customerResult.data.companylocal.bureauname);
					tvdishuijundizhititle
							.setText("地址:" + customerResult.data.companylocal.address);
					tvdishuijundizhi
							.setText("乘车路线:" + customerResult.data.companylocal.carlines);
					tvdishuiphone.setText(customerResult.data.companylocal.contacttel);
				}
				// Same layout as the block above, applied to the companynation section and its
				// views.
				if (customerResult.data.companynation != null) {
					tvguoshuijunname
							.setText(customerResult.data.companynation.bureauname);
					tvguoshuijundizhititle
							.setText("地址:" + customerResult.data.companynation.address);
					tvguoshuijundizhi
							.setText("乘车路线:" + customerResult.data.companynation.carlines);
					tvguoshuiphone.setText(customerResult.data.companynation.contacttel);
				}
				// Same layout again for the companytrade section; its phone view feeds
				// ivgongshangjuphone.
				if (customerResult.data.companytrade != null) {
					tvgongshangjunname
							.setText(customerResult.data.companytrade.bureauname);
					tvgongshangjundizhititle
							.setText("地址:" + customerResult.data.companytrade.address);
					tvgongshangjundizhi
							.setText("乘车路线:" + customerResult.data.companytrade.carlines);
					tvgongshangphone.setText(customerResult.data.companytrade.contacttel);
				}

			}
		}

	};
}
