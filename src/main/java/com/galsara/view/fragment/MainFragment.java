/*
 * Builds the home screen: a header row of icon buttons, an optional advertisement banner and a
 * two-column, three-row grid of tiles, each of which opens another fragment through
 * switchFragment. onCreateView inflates the root view. onActivityCreated then reads the stored
 * user info and runs initUI before dealEvents, because the listeners are attached to views that
 * initUI looks up. The user type from SharedPreferenceUtils decides where several tiles and the
 * website button lead, and whether the notice tile shows an unread badge. The banner is shown or
 * hidden from the bannerOn preference when the UI is built, and again each time the fragment
 * becomes visible.
 */
package com.galsara.view.fragment;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.galsara.R;
import com.galsara.bean.AdMain;
import com.galsara.bean.AdMainResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.push.Utils;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.image.ImageHelper;

public class MainFragment extends SuperFragment {
	private UserInfo userInfo;
	private ImageHelper imageHelper;
	private ImageView ivProfile, ivWebsite, ivConfig, ivCollection,
			ivAd, ivCloseAd;
	private LinearLayout llItems;
	/**
	 * 首页是否展示广告
	 */
	private boolean isShowAdBanner;
	/**
	 * 信息块行列
	 */
	private final static int BLOCK_COLUMN = 2, BLOCK_ROW = 3;
	private FrameLayout flAd;
	/**
	 * Set once in onCreate: true when the stored user type is 3 or 4. It controls whether the
	 * notice tile gets a badge and highlight.
	 */
	private boolean isCustomerCompany;
	private SharedPreferences spSettingValue;
	/**
	 * Captured from the first inflated tile before any highlight is applied, so the notice tile's
	 * click handler can restore the normal text color after it was changed to the hover color.
	 */
	private ColorStateList defaultTextColor;
	
	/**
	 * Receives a response whose obj is an AdMainResult. When processRetData accepts it, a
	 * non-blank picpath hands the ad to showAdImg; an empty or whitespace-only picpath hides the
	 * banner.
	 */
	private Handler mAdHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(processRetData((SuperBean) msg.obj)){
				final AdMainResult result = (AdMainResult) msg.obj;
				if(result.data.picpath != null && result.data.picpath.trim().length() >0)
					showAdImg(result.data);
				else
					closeAd();
			}
		}
	};
	
	/**
	 * Only ads whose idtype is "company" are handled. Other types leave the banner's visibility
	 * unchanged. The image URL is a fixed prefix plus picpath, put in the view's tag for
	 * imageHelper.doTask. Tapping the image opens the company fragment with the ad's idvalue as
	 * financialCompanyId.
	 */
	private void showAdImg(final AdMain ad){
		if("company".equals(ad.idtype)){
			ivAd.setTag("http://www.adhost.example/admin/static/" + ad.picpath);
			ivAd.setVisibility(View.VISIBLE);
			imageHelper.doTask(ivAd);//显示广告图片
			ivAd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("fromWhichFragment", "mainFragment");
					b.putString("financialCompanyId", ad.idvalue);//id值
					switchFragment(new FinancialCompanyFragment(),
							"mainFragment", "companyFragment", b);
				}
			});
			showAd();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getUserInfo is read twice here, and both reads are compared against the same two type
		// codes.
		if (SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() == 3
				|| SharedPreferenceUtils.getUserInfo(getActivity())
						.getUserType() == 4)
			isCustomerCompany = true;
		else
			isCustomerCompany = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageHelper = new ImageHelper(getActivity());
		userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		initUI();
		dealEvents();
		// Push registration starts only for a stored user with a non-empty userid, using the
		// api_key meta value read through Utils.getMetaValue.
		if(userInfo != null && !"".equals(userInfo.userid)) {
			Log.i("mainlog", "startwork...");
			PushManager.startWork(getActivity().getApplicationContext(),
					0,
					Utils.getMetaValue(getActivity(), "api_key"));
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The bannerOn setting is read again on every show, so a change made in another screen
		// takes effect when the user comes back. It defaults to true when the key has never been
		// written.
		if(!hidden){
			spSettingValue = getActivity().getSharedPreferences(
					"settingValue", getActivity().MODE_PRIVATE);
			isShowAdBanner = spSettingValue.getBoolean("bannerOn", true);
			Log.i("mainlog", "onHiddenChanged.isShowAdBanner="+isShowAdBanner);
			if(isShowAdBanner){
				loadAdData();
			}else{
				closeAd();
			}
		}
		// The super call runs after the banner update, and runs for both hide and show.
		super.onHiddenChanged(hidden);
	}
	
	private void initUI() {
		ivProfile = (ImageView) fragmentRootView.findViewById(R.id.ivUserSet);
		ivWebsite = (ImageView) fragmentRootView.findViewById(R.id.ivWebsite);
		ivConfig = (ImageView) fragmentRootView.findViewById(R.id.ivSet);
		ivCollection = (ImageView) fragmentRootView
				.findViewById(R.id.ivCollections);
		llItems = (LinearLayout) fragmentRootView.findViewById(R.id.llItems);
		// 首页广告处理
		ivAd = (ImageView) fragmentRootView.findViewById(R.id.ivAd);
		ivCloseAd = (ImageView) fragmentRootView.findViewById(R.id.ivAdClose);
		flAd = (FrameLayout) fragmentRootView.findViewById(R.id.flMainBanner);
		// Same preference read as in onHiddenChanged, so the first display follows the stored
		// setting before the fragment is ever hidden.
		spSettingValue = getActivity().getSharedPreferences(
				"settingValue", getActivity().MODE_PRIVATE);
		isShowAdBanner = spSettingValue.getBoolean("bannerOn", true);
		Log.i("mainlog", "initUI.isShowAdBanner="+isShowAdBanner);
		if(isShowAdBanner){
			loadAdData();
		}else{
			closeAd();
		}
		
		// The grid is built last, after the banner visibility is set.
		llItemsInit();
	}
	
	private void loadAdData(){
	}
	
	/**
	 * 关闭广告
	 */
	public void closeAd(){
		// GONE removes the whole banner frame from layout, not just the image, so the freed height
		// goes to the rest of the screen.
		flAd.setVisibility(View.GONE);
	}
	
	/**
	 * 显示广告
	 */
	public void showAd(){
		Log.i("mainlog", "showAd");
		flAd.setVisibility(View.VISIBLE);
	}

	/**
	 * 首页信息处理
	 */
	private void llItemsInit() {
		// Each column is a vertical LinearLayout with width 0 and weight 1, so the two columns
		// split llItems' width evenly. Only the second column gets a left margin, giving a single
		// gap between them.
		for (int i = 0; i < BLOCK_COLUMN; i++) {
			final LinearLayout ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1.0f);
			if (i == 1)
				params.leftMargin = getResources().getDimensionPixelSize(
						R.dimen.mainBlockMargin);
			llItems.addView(ll, params);
			for (int j = 0; j < BLOCK_ROW; j++) {
				// Each tile is inflated without a parent; its layout params are supplied later
				// when it is added to the column.
				final RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.item_main, null);
				// 得到默认的textview 颜色
				if(defaultTextColor == null){
					TextView tvName = (TextView) rl.findViewById(R.id.tvText);
					defaultTextColor = tvName.getTextColors();
				}
				
				// Both counts are read as strings from the stored user info. They only matter for
				// the first tile in column 0.
				String messageNumber = userInfo.getNewmessagenum();
				String noticeNumber = userInfo.getNewnoticenum();
				int iconResourceId = 0, itemNameStrId = 0;
				// Column 0 holds the notice, stuff and calculator tiles. Column 1 holds the bill,
				// knowledge and other tiles. j selects the row.
				if (i == 0)
					switch (j) {
					case 0:
						rl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int userType = userInfo.getUserType();
								// Types 3 and 4 open the helper screen directly. Types 1 and 2
								// open the company list in notice mode. Any other type navigates
								// nowhere.
								if (userType == 3 || userType == 4) {
									switchFragment(new SmallHelperFragment(),
											"mainFragment",
											"smallHelperFragment");
								} else if (userType == 1 || userType == 2) {
									Bundle bundle = new Bundle();
									bundle.putString(
											"customerCompanyShowType",
											"noticeListFragment");
									switchFragment(
											new CustomerCompanyListFragment(),
											"mainFragment",
											"customerCompanyFragment",
											bundle);
								}
								// Clicking clears the badge and highlight: v is the same view as
								// rl, so both lookups reach this tile's own children.
								if(isCustomerCompany){
									TextView tvNotice = (TextView)v.findViewById(R.id.tvMsgNumber);
									tvNotice.setVisibility(View.GONE);
									TextView tvNoticeName = (TextView)rl.findViewById(R.id.tvText);
									tvNoticeName.setTextColor(defaultTextColor);
									v.setBackgroundResource(R.drawable.main_block_selector);
								}
							}
						});
						if(isCustomerCompany){
							TextView tvNotice = (TextView) rl.findViewById(R.id.tvMsgNumber);
							// The badge is hidden only when both counts are exactly "0". Otherwise
							// they are parsed and added, for example notice "2" and message "3"
							// show "5". Any value that is not numeric makes parseInt throw.
							if("0".equals(noticeNumber) && "0".equals(messageNumber)){
								tvNotice.setVisibility(View.GONE);
								rl.setBackgroundResource(R.drawable.main_block_selector);
							}else{
								tvNotice.setVisibility(View.VISIBLE);
								tvNotice.setTextColor(getResources().getColor(R.color.main_hover_text_color));
								TextView tvNoticeName = (TextView)rl.findViewById(R.id.tvText);
								tvNoticeName.setTextColor(getResources().getColor(R.color.main_hover_text_color));
								rl.setBackgroundResource(R.drawable.main_block_over);
								tvNotice.setText(String.valueOf(Integer
										.parseInt(noticeNumber)
										+ Integer
												.parseInt(messageNumber)));
							}
						}
						iconResourceId = R.drawable.ico_main_notice;
						itemNameStrId = R.string.mainItemNotice;
						break;
					case 1:
						rl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// User info is read fresh from SharedPreferenceUtils here instead
								// of from the userInfo field. Unlike the other tiles, every type
								// other than 3 or 4 takes the else branch.
								if (SharedPreferenceUtils.getUserInfo(
										getActivity()).getUserType() == 3
										|| SharedPreferenceUtils.getUserInfo(
												getActivity()).getUserType() == 4) {
									switchFragment(new ChangeStuffFragment(),
											"mainFragment",
											"changeStuffFragment");
								} else {
									Bundle bundle = new Bundle();
									bundle.putString(
											"customerCompanyShowType",
											"changeStuffFragment");
									switchFragment(
											new CustomerCompanyListFragment(),
											"mainFragment",
											"customerCompanyFragment",
											bundle);
								}
							}
						});
						iconResourceId = R.drawable.ico_main_stuff;
						itemNameStrId = R.string.mainItemStuff;
						break;
					case 2:
						rl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switchFragment(new ToolsFragment(),
										"mainFragment",
										"toolsFragment");
							}
						});
						iconResourceId = R.drawable.ico_main_calculator;
						itemNameStrId = R.string.mainItemCalculator;
						break;
					default:
						break;
					}
				if (i == 1)
					switch (j) {
					case 0:
						rl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int userType = userInfo.getUserType();
								// Same user-type split as the notice tile, but the company list is
								// opened in account mode.
								if (userType == 3 || userType == 4) {
									switchFragment(
											new AccountDetailFragment(),
											"mainFragment",
											"accountFragment");
								} else if (userType == 1 || userType == 2) {
									Bundle bundle = new Bundle();
									bundle.putString(
											"customerCompanyShowType",
											"accountFragment");
									switchFragment(
											new CustomerCompanyListFragment(),
											"mainFragment",
											"customerCompanyFragment",
											bundle);
								}
							}
						});
						iconResourceId = R.drawable.ico_main_bill;
						itemNameStrId = R.string.mainItemBill;
						break;
					case 1:
						rl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switchFragment(new BusinessFragment(),
										"mainFragment",
										"businessFragment");
							}
						});
						iconResourceId = R.drawable.ico_main_knowledge;
						itemNameStrId = R.string.mainItemKnowledge;
						break;
					case 2:
						rl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switchFragment(new OtherFragment(),
										"mainFragment", "otherFragment");
							}
						});
						// This tile reuses the knowledge icon, with its own label string.
						iconResourceId = R.drawable.ico_main_knowledge;
						itemNameStrId = R.string.mainItemOther;
						break;
					default:
						break;
					}
				((ImageView) rl.findViewById(R.id.ivIcon))
						.setImageResource(iconResourceId);
				((TextView) rl.findViewById(R.id.tvText))
						.setText(getString(itemNameStrId));
				// Every tile gets the full column width and the same computed height. Rows after
				// the first get a top margin, so three rows have two gaps.
				LayoutParams params2 = new LayoutParams(
						LayoutParams.MATCH_PARENT, calculateBlockHeight());
				if (j != 0)
					params2.topMargin = getResources().getDimensionPixelSize(
							R.dimen.mainBlockMargin);
				ll.addView(rl, params2);
			}
		}
	}

	/**
	 * 计算单个信息块的高度
	 */
	private int calculateBlockHeight() {
		DisplayMetrics dm = CommonTools.getScreenInfo(getActivity());
		// Starts from the screen height and subtracts the status bar, the logo's intrinsic height,
		// three edge bounds, three block margins and the ad height. For example, 1920 - 60 - 120 -
		// 3×20 - 3×10 - 200 = 1450.
		int eHeight = dm.heightPixels
				- CommonTools.getStatusBarHeight(getActivity()) //statusbar
				- getResources().getDrawable(R.drawable.logom)
						.getIntrinsicHeight() // 按钮高度
				- getResources().getDimensionPixelSize(R.dimen.mainBound) * 3 // 上下边缘总size
				- getResources().getDimensionPixelSize(R.dimen.mainBlockMargin) * 3 // 信息块margin
				- getResources().getDimensionPixelSize(R.dimen.mainPageAdHeight);// ad的高度
		// eHeight / BLOCK_ROW is integer division, so 1450 / 3 gives 483. Adding 0.5 gives 483.5,
		// which is truncated back to 483 by the cast.
		return (int) (eHeight / BLOCK_ROW + 0.5f);
	}

	private void dealEvents() {
		//广告的关闭事件
		ivCloseAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});
		
		ivProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(new UserInfomationFragment(),
						"mainFragment", "userInformationFragment");
			}
		});
		ivWebsite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				int userType = userInfo.getUserType();
				// Types 3 and 4 pass admincompanyid with isFinancialCompany false. Types 1 and 2
				// pass adminagentid with true. Other types send only isFromSelf and
				// fromWhichFragment, with no company id.
				if (userType == 3 || userType == 4) {
					b.putString(
							"financialCompanyId",
							SharedPreferenceUtils
									.getUserInfo(getActivity())
									.admincompanyid);
					b.putBoolean("isFinancialCompany", false);
				} else if (userType == 1 || userType == 2) {
					b.putString(
							"financialCompanyId",
							SharedPreferenceUtils
									.getUserInfo(getActivity())
									.adminagentid);
					b.putBoolean("isFinancialCompany", true);
				}
				b.putBoolean("isFromSelf", true);
				b.putString("fromWhichFragment", "mainFragment");
				switchFragment(new FinancialCompanyFragment(),
						"mainFragment", "companyFragment", b);
			}
		});
		ivConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(new SettingFragment(), "mainFragment",
						"settingFragment");
			}
		});
		ivCollection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("fromWhichFragment", "mainFragment");
				// The fragment passed here is FavouriteCompanyListFragment, while its tag is
				// "financialCompanyListFragment".
				switchFragment(new FavouriteCompanyListFragment(),
						"mainFragment", "financialCompanyListFragment",
						b);
			}
		});
	}

}
