/*
 * Builds the home screen for a financial-company user: a pull-to-refresh list of topics, an
 * optional ad banner, and shortcut views that each switch to another fragment. When the activity
 * is created it binds the views, wires the click listeners, starts push work for a stored user
 * with a non-empty userid, and requests the first topic list. mHandler renders the result of
 * loadGongzuoAnpai into llShangji and then calls loadOtherHuati, whose handler appends further
 * rows to the same container and ends the refresh. Banner visibility is rechecked on resume and
 * whenever the fragment is unhidden, using the bannerOn setting and
 * SharedPreferenceUtils.getTiyan().
 */
package com.galsara.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnRefreshListener;
import com.ab.view.pullview.AbPullView;
import com.baidu.android.pushservice.PushManager;
import com.galsara.R;
import com.galsara.bean.AdMain;
import com.galsara.bean.AdMainResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.Topic;
import com.galsara.bean.TopicListResult;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.push.Utils;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.image.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 金融公司主页
 */
public class FinancialCompanyMainFragment extends SuperFragment{
	
	/**
	 * Banner container; closeAd and showAd change only this view's visibility, while showAdImg
	 * also makes ivAd itself visible.
	 */
	private RelativeLayout flAd;
	private ImageView ivAd;
	private ImageView ivCloseAd;
	private ImageView ivProfile, ivWebsite, ivConfig, ivCollection;
	private ImageHelper imageHelper;
	private UserInfo userInfo;

	private RelativeLayout rlPhone, rlXiaomishu, rlJiaodan,rlSearch;
	private ImageView ivDianhuaben, ivXiaomishu, ivJiaodan, ivShangji;

	private LinearLayout llShangji;
	private LinearLayout llLoading;

	/**
	 * Read in initUI and again each time the fragment is unhidden, so a changed bannerOn value is
	 * picked up without recreating the view.
	 */
	private SharedPreferences spSettingValue;
	private boolean isShowAdBanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_financial_company_main, container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imageHelper = new ImageHelper(getActivity());
		// Cached once here and used by the website click handler; loadGongzuoAnpai and
		// loadOtherHuati read the stored user again on every call.
		userInfo = SharedPreferenceUtils.getUserInfo(getActivity());

		// dealEvents must run after initUI, because the listeners it sets attach to views that
		// initUI looks up.
		initUI();
		dealEvents();
		// 启动百度云推送
		if(userInfo!=null && !"".equals(userInfo.userid)){
			Log.i("devtag", "startwork...");
			PushManager.startWork(getActivity().getApplicationContext(),
					0,
					Utils.getMetaValue(getActivity(), "api_key"));
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels any pending what=0 message, so no delayed ad reload from mDelayHandler fires
		// while the fragment is stopped.
		if(mDelayHandler!=null){
			mDelayHandler.removeMessages(0);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The banner shows only when bannerOn is true and getTiyan() is false; in every other case
		// the container is hidden.
		if(isShowAdBanner && !SharedPreferenceUtils.getTiyan()){
			loadAdData();
		}else{
			closeAd();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			spSettingValue = getActivity().getSharedPreferences("settingValue", Context.MODE_PRIVATE);
			// Defaults to true, so a user who never set bannerOn still sees the banner.
			isShowAdBanner = spSettingValue.getBoolean("bannerOn", true);//广告默认显示
			Log.i("devtag", "onHiddenChanged.isShowAdBanner="+isShowAdBanner);
			if(isShowAdBanner && !SharedPreferenceUtils.getTiyan()){
				loadAdData();
			}else{
				closeAd();
			}
		}else{
			// Hiding the fragment cancels the pending ad reload, the same way onStop does.
			mDelayHandler.removeMessages(0);
		}
		super.onHiddenChanged(hidden);
	}

	private void initUI() {

		userInfo.getNewmessagenum();
		userInfo.getNewnoticenum();

		ivProfile = (ImageView) fragmentRootView.findViewById(R.id.ivPerson);
		ivWebsite = (ImageView) fragmentRootView.findViewById(R.id.ivWebsite);
		ivConfig = (ImageView) fragmentRootView.findViewById(R.id.ivSetting);
		ivCollection = (ImageView) fragmentRootView
				.findViewById(R.id.ivCollection);
		ivAd = (ImageView) fragmentRootView.findViewById(R.id.ivAd);
		ivCloseAd = (ImageView) fragmentRootView.findViewById(R.id.ivAdClose);
		flAd = (RelativeLayout) fragmentRootView.findViewById(R.id.rlAdd);
		spSettingValue = getActivity().getSharedPreferences("settingValue", Context.MODE_PRIVATE);
		isShowAdBanner = spSettingValue.getBoolean("bannerOn",true);//广告默认显示
		Log.i("devtag", "initUI.isShowAdBanner="+isShowAdBanner);

		mAbPullView = (AbPullView) fragmentRootView
				.findViewById(R.id.mPullView);
		// refreshView is inflated separately and added as the pull view's child below; llShangji
		// and llLoading are looked up in refreshView rather than fragmentRootView because they
		// belong to that layout.
		refreshView = layoutInflater.inflate(
				R.layout.layout_fragment_financial_company_main, null);
		ivDianhuaben = (ImageView) fragmentRootView
				.findViewById(R.id.ivDianhuaben);
		ivXiaomishu = (ImageView) fragmentRootView
				.findViewById(R.id.ivXiaomishu);
		ivJiaodan = (ImageView) fragmentRootView.findViewById(R.id.ivJiaodan);
		ivShangji = (ImageView) fragmentRootView.findViewById(R.id.ivShangji);
		llShangji = (LinearLayout) refreshView.findViewById(R.id.llShangji);
		llLoading = (LinearLayout) refreshView.findViewById(R.id.llLoading);
				
		rlXiaomishu = (RelativeLayout) fragmentRootView.findViewById(R.id.rlXiaomishu);
		rlJiaodan = (RelativeLayout) fragmentRootView.findViewById(R.id.rlJiaodan);
		rlSearch = (RelativeLayout) fragmentRootView.findViewById(R.id.rlSearch);
		rlPhone = (RelativeLayout) fragmentRootView.findViewById(R.id.rlPhone);

		mAbPullView.addChildView(refreshView);
		// Each pull restarts the two-step chain; the spinner stops in otherHuatiHandler, or in
		// mHandler when the first request is rejected.
		mAbPullView.setAbOnRefreshListener(new AbOnRefreshListener() { // 设置下拉刷新
			public void onRefresh() {
				loadGongzuoAnpai();
			}
		});
		
		// First load, run without waiting for a pull.
		loadGongzuoAnpai();
		
	}

	private void showAdImg(final AdMain ad) {
		// Only ads whose idtype is "company" are shown. Other types leave the banner as it was. A
		// click opens FinancialCompanyFragment with ad.idvalue as the company id.
		if ("company".equals(ad.idtype)) {
			// The image address travels to imageHelper.doTask through the view's tag.
			ivAd.setTag("http://www.finance-portal.example/admin/static/" + ad.picpath);
			ivAd.setVisibility(View.VISIBLE);
			imageHelper.doTask(ivAd);
			ivAd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("fromWhichFragment",
							"finanicialCompanyMainFragment");
					b.putString("financialCompanyId", ad.idvalue);
					switchFragment(new FinancialCompanyFragment(),
							"finanicialCompanyMainFragment", "companyFragment",
							b);
				}
			});
			showAd();
		}
	}
	private void loadAdData() {
	}

	/**
	 * Asks for page 1 with rows 1, threadtype "2" and the stored user's groupid; the response goes
	 * to mHandler.
	 */
	private void loadGongzuoAnpai() {
		UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		CommonController.getInstance()
				.requestDataForType(mHandler, getActivity(),
						TopicListResult.class, false, "http://www.finance-portal.example/admin/index.php?d=portal&c=api_group_thread&m=thread_page",
						new String[] { "page", String.valueOf(1), "rows",
								String.valueOf(1),"threadtype", "2", "groupid",userInfo.groupid });
	}
	//其他话题
	private void loadOtherHuati() {
		// Same endpoint with rows 5 and threadtype "1"; the response goes to otherHuatiHandler,
		// which appends below the rows from mHandler.
		UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		CommonController.getInstance()
				.requestDataForType(otherHuatiHandler, getActivity(),TopicListResult.class, false, "http://www.finance-portal.example/admin/index.php?d=portal&c=api_group_thread&m=thread_page",
						new String[] {"page", String.valueOf(1), "rows",String.valueOf(5),"threadtype", "1", "groupid", userInfo.groupid});
	}

	/**
	 * An accepted response with a non-blank picpath shows the ad, while a blank one hides it; for
	 * example, a picpath of "  " trims to length 0 and calls closeAd. In either case a new reload
	 * is scheduled 5000 ms later.
	 */
	private Handler mAdHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if(processRetData((SuperBean)msg.obj)){
				AdMainResult result = (AdMainResult) msg.obj;
				// 没有图片地址时不显示广告
				if(result.data.picpath!=null && result.data.picpath.trim().length()>0){
					showAdImg(result.data);
				}else{
					closeAd();
				}
			}
			
			// Removing before sending keeps at most one pending reload, so repeated responses do
			// not stack timers.
			mDelayHandler.removeMessages(0);
			mDelayHandler.sendEmptyMessageDelayed(0, 5000L);
			
		};
	};
	
	/**
	 * Each delayed what=0 message calls loadAdData; onStop and onHiddenChanged(true) cancel it.
	 */
	private Handler mDelayHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadAdData();
		}
	};

	public void closeAd() {
		flAd.setVisibility(View.GONE);
	}

	public void showAd() {
		Log.i("devtag", "showAd");
		flAd.setVisibility(View.VISIBLE);
	}

	private void dealEvents() {

		ivCloseAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAd();
			}
		});
		ivProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchFragment(new UserInfomationFragment(),
						"finanicialCompanyMainFragment",
						"userInformationFragment");
			}

		});
		ivWebsite.setOnClickListener(new View.OnClickListener() { // 公司主页

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						int userType = userInfo.getUserType();
						// User types 3 and 4 send admincompanyid with isFinancialCompany false,
						// and types 1 and 2 send adminagentid with true. Any other type leaves
						// financialCompanyId unset, but isFromSelf and fromWhichFragment are still
						// added.
						if (userType == 3 || userType == 4) {// 客户公司
							b.putString("financialCompanyId", SharedPreferenceUtils
									.getUserInfo(getActivity()).admincompanyid);
							b.putBoolean("isFinancialCompany", false);
						} else if (userType == 1 || userType == 2) {// 金融公司
							b.putString("financialCompanyId", SharedPreferenceUtils
									.getUserInfo(getActivity()).adminagentid);
							b.putBoolean("isFinancialCompany", true);
						}
						b.putBoolean("isFromSelf", true);
						b.putString("fromWhichFragment",
								"finanicialCompanyMainFragment");
						switchFragment(new FinancialCompanyFragment(),
								"finanicialCompanyMainFragment", "companyFragment", b);
					}

				});
		ivConfig.setOnClickListener(new View.OnClickListener() {// 设置

			@Override
			public void onClick(View v) {
				switchFragment(new SettingFragment(),
						"finanicialCompanyMainFragment", "settingFragment");
			}
		});
		ivCollection.setOnClickListener(new View.OnClickListener() {// 收藏

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				switchFragment(new FavFragment(),
						"finanicialCompanyMainFragment", "favFragment", b);
			}
		});
		// rlXiaomishu, rlSearch and rlJiaodan all open CustomerCompanyListFragment and differ only
		// in customerCompanyShowType; rlPhone opens PhoneBookForFinanicialCompany instead.
		rlXiaomishu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				bundle.putString("customerCompanyShowType", "noticeListFragment");
				switchFragment(new CustomerCompanyListFragment(), "finanicialCompanyMainFragment", "customerCompanyFragment",bundle);
			}
			
		});
		rlSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				bundle.putString("customerCompanyShowType", "phoneBookFragment");
				switchFragment(new CustomerCompanyListFragment(), "finanicialCompanyMainFragment", "customerCompanyFragment",bundle);
			}
		});
		rlPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switchFragment(new PhoneBookForFinanicialCompany(),
						"finanicialCompanyMainFragment",
						"phoneBookFragmentForFinanicial");
			}
		});
		rlJiaodan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				bundle.putString("customerCompanyShowType", "changeStuffFragment");
				switchFragment(new CustomerCompanyListFragment(), "finanicialCompanyMainFragment", "customerCompanyFragment",bundle);
			}
		});

	}

	private AbPullView mAbPullView = null;
	private View refreshView = null;
	/**
	 * Each list holds only the rows of its handler's latest response and is cleared before
	 * refilling; the views built from them live in llShangji.
	 */
	private List<Topic> jobArrangeList = new ArrayList<Topic>();
	private List<Topic> otherHuatiList = new ArrayList<Topic>();
	
	/**
	 * Shared by both handlers; each Handler runs on the thread that created it, so the formatter
	 * is not used concurrently from here.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// On success the container is cleared first, so a refresh replaces the old rows
			// instead of duplicating them. On failure the chain stops here and loadOtherHuati is
			// not called.
			if (processRetData((SuperBean) msg.obj)) {
				jobArrangeList.clear();
				llShangji.removeAllViews();
				TopicListResult topicResult = (TopicListResult) msg.obj;
				llLoading.setVisibility(View.GONE);
				jobArrangeList.addAll(topicResult.data.rows);
				// 展示话题
				if(jobArrangeList.size()==0){
					TextView tv = (TextView) layoutInflater.inflate(R.layout.no_item_mention, null);
					llShangji.addView(tv);
				}else{
					for (int i = 0; i < jobArrangeList.size(); i++) {
						Topic t = jobArrangeList.get(i);
						View convertView = layoutInflater.inflate(
								R.layout.item_business_for_linearlayout2, null);
						ImageView ivAvatar = (ImageView) convertView
								.findViewById(R.id.ivAvatar);
						TextView tvTitle = (TextView) convertView
								.findViewById(R.id.tvBusinessTitle);
						TextView tvDesc = (TextView) convertView
								.findViewById(R.id.tvDesc);
						TextView tvCompany = (TextView) convertView
								.findViewById(R.id.tvCompany);
						TextView tvDate = (TextView) convertView
								.findViewById(R.id.tvDate);

						tvTitle.setText(t.subject);
						tvDesc.setText(t.brief);
						// agentname is preferred, and username is used only when agentname is
						// null.
						tvCompany.setText(t.agentname == null ? t.username
								: t.agentname);
						ivAvatar.setTag("http://www.finance-portal.example/admin/static/" + t.avatar_middle);
						imageHelper.doTask(ivAvatar);
						try {
							// dateline holds seconds, so it is multiplied by 1000 to get
							// milliseconds for Date; a value that does not parse leaves tvDate as
							// inflated.
							tvDate.setText(sdf.format(new Date(Long.parseLong(t.dateline) * 1000l)));
						} catch (Exception e) {

						}
						// The Topic stored in the tag is read back by onShanjiClickListener.
						convertView.setTag(t);
						convertView.setOnClickListener(onShanjiClickListener);
						llShangji.addView(convertView);
					}

				}
				// 加载其他话题
				loadOtherHuati();
			} else {
				mAbPullView.stopRefresh();
			}
		};

	};
	private Handler otherHuatiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 加载完成
			mAbPullView.stopRefresh();
			if (processRetData((SuperBean) msg.obj)) {
				// llShangji is not cleared here, so these rows follow the ones mHandler added; an
				// empty result returns and leaves those rows as they are.
				otherHuatiList.clear();
				TopicListResult topicResult = (TopicListResult) msg.obj;
				llLoading.setVisibility(View.GONE);
				otherHuatiList.addAll(topicResult.data.rows);

				if(otherHuatiList.size()==0){
					return;
				}
				for (int i = 0; i < otherHuatiList.size(); i++) {
					Topic t = otherHuatiList.get(i);
					View convertView = layoutInflater.inflate(
							R.layout.item_business_for_linearlayout2, null);
					ImageView ivAvatar = (ImageView) convertView
							.findViewById(R.id.ivAvatar);
					TextView tvTitle = (TextView) convertView
							.findViewById(R.id.tvBusinessTitle);
					TextView tvDesc = (TextView) convertView
							.findViewById(R.id.tvDesc);
					TextView tvCompany = (TextView) convertView
							.findViewById(R.id.tvCompany);
					TextView tvDate = (TextView) convertView
							.findViewById(R.id.tvDate);

					tvTitle.setText(t.subject);
					tvDesc.setText(t.brief);
					tvCompany.setText(t.agentname == null ? t.username : t.agentname);
					ivAvatar.setTag("http://www.finance-portal.example/admin/static/" + t.avatar_middle);
					imageHelper.doTask(ivAvatar);
					try {
						tvDate.setText(sdf.format(new Date(Long.parseLong(t.dateline) * 1000l)));
					} catch (Exception e) {

					}
					convertView.setTag(t);
					convertView.setOnClickListener(onShanjiClickListener);
					llShangji.addView(convertView);
				}
			}

		};

	};	

	private View.OnClickListener onShanjiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Topic t = (Topic) arg0.getTag();
			String threadId = t.threadid;
			// A threadid that is null, empty or the literal text "null" makes the click do
			// nothing.
			if(threadId==null || "".equals(threadId) || "null".equals(threadId)){
				return;
			}
			Bundle b = new Bundle();
			
			b.putString("topicid", threadId);
			switchFragment(new TopicDetailFragment(),
					"finanicialCompanyMainFragment", "topicDetail", b);
		}

	};
}
