/*
 * Drives a three-tab bookkeeping screen for one company and month: a financial summary, a list of
 * extra ledger entries and a list of statistics links, plus an add/edit form that shares the entry
 * tab. Every request goes through CommonController with a Handler field as its callback; each
 * handler checks the reply with processRetData, refreshes the shared lists or text views, and
 * switches which of firstTab, secondTab, thirdTab and addTab is visible. currentYear and
 * currentMonth hold the selected period; they are set from today in onActivityCreated, changed by
 * the month popup, and sent with every list request. Photos picked or taken for an entry go
 * through the crop activity and are saved as numbered JPEG files, and their paths are sent as
 * upload parameters when the entry is saved. The user type decides which endpoint family is called
 * and whether a company id is sent: types 3 and 4 act on their own company, types 1 and 2 on the
 * customer company passed in the arguments.
 */
package com.galsara.view.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsara.R;
import com.galsara.bean.AccountAttach;
import com.galsara.bean.AccountAttachListResult;
import com.galsara.bean.AccountAttachResult;
import com.galsara.bean.AccountFinancial;
import com.galsara.bean.AccountFinancialListResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.bean.WebViewBean;
import com.galsara.bean.WebViewBeanResult;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.image.ImageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Relies on fragmentRootView, layoutInflater, processRetData and switchFragment inherited from
 * SuperFragment; fragmentRootView must be set in onCreateView before onActivityCreated runs
 * initUI.
 */
public class AccountDetailFragment extends SuperFragment {
	private UserInfo userInfo;
	/**
	 * User role code from the stored UserInfo. Types 3 and 4 use the company endpoints without a
	 * company id, types 1 and 2 use the agent endpoints with customerCompanyId, and any other
	 * value makes the request methods send nothing.
	 */
	private int userType;
	private Button btnRight;
	private String customerCompanyId;
	private String customerCompanyName;
	/**
	 * Service flag. "0" shows tvNotOpen in place of the ledger content, and the financial summary
	 * is requested only when the flag is "1". It stays "0" for user types other than 1 to 4.
	 */
	private String serviceextend = "0";
	private TextView tvNotOpen;
	private LinearLayout openServiceExtend;

	private Button btnAccount, btnAccountAttach, btnAccountTJ, btnAddModify;
	private LinearLayout firstTab;
	private ListView secondTab, thirdTab;
	/**
	 * Set to true on entering the add form or on loading an entry for editing, and never set back
	 * to false in this class, so after either of those the in/out buttons keep toggling.
	 */
	private boolean isModifyOrAdd = false;
	private RelativeLayout addTab;
	private PopupWindow dateChooceWindow;
	private LinearLayout llDateChoose;
	/**
	 * Page size and page number sent with both list requests; page is never advanced here, so each
	 * request asks for the first 100 rows.
	 */
	private int rows = 100;
	private int page = 1;
	private int totalPage;
	private TextView tvDateDisplay, tvSecondTabEmpty, tvThirdTabEmpty;
	private Button btnChangeDate;
	/**
	 * Month labels for the popup, filled once by initDateArr when the popup is first built.
	 */
	private ArrayList<String> dateArr = new ArrayList<String>();
	private Date currentDate;
	/**
	 * Static, so the index is shared by every instance of this fragment. It starts at
	 * INDEX_ACCOUNT_ATTACH to match the tab that initUI opens.
	 */
	public static int currentIndex = 2;// 被选中的表签对应的索引
	private String currentYear, currentMonth;
	/**
	 * Sent as accounttype on save. Either in/out button flips it, and loading an entry sets it
	 * from that entry.
	 */
	private String currentAccountType = "1";// 1:收入；2：支出
	private EditText etOtherCompany, etMoney, etPs;
	private TextView tvOtherCompany, tvMoney, tvPs;
	private Button btnOut, btnIn;
	/**
	 * Entry being edited. It is null in add mode, which makes the save send accountid "0".
	 */
	private AccountAttach attachTemp;
	private RelativeLayout rlInOut;
	/**
	 * Backing lists for the adapters. The handlers clear and refill these same instances, so the
	 * adapters keep seeing them.
	 */
	private ArrayList<AccountAttach> accountAttachList = new ArrayList<AccountAttach>();
	private ArrayList<AccountFinancial> accountFinancialList = new ArrayList<AccountFinancial>();
	private ArrayList<WebViewBean> accountStateList = new ArrayList<WebViewBean>();
	private AccountAttachAdapter accountAttachAdapter = null;
	private AccountStateAdapter accountStateAdapter = null;
	private TextView tvAssetscurrent, tvAssetsfixed, tvAssetsOther,
			tvAssetsTotal, tvDebtcurrent, tvDebtlong, tvDebtowner, tvDebttotal,
			tvIncomemain, tvFeetrade, tvFeemanage, tvFeefinance, tvProfittotal,
			tvProfittotal_1;
	private TextView tvFapiaoTips, tvFapiaoTips2;
	private ImageView ivFapiaoTips;
	// 照片上传相关变量开始
	private Dialog changePhotoDialog;
	private Button btnChangePhotoByGallery, btnChangePhotoByCamera;
	private ImageHelper imageHelper;
	/**
	 * NONE is 0, the same value as Activity.RESULT_CANCELED, so onActivityResult uses it as the
	 * cancel check. The other three are the request codes for the camera, the gallery pick and the
	 * crop.
	 */
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTORESOULT = 3;// 结果
	private static final String IMG_NAME = "public_topic_img";
	/**
	 * Counter for numbered photo file names. It starts at 0 and is never reset, so names keep
	 * rising across saves.
	 */
	private int photoCount;
	private Uri imageUri;
	private ArrayList<String> photoNameList;// 要添加的发布内容的图片路径列表
	private ArrayList<String> photoParamList;// 上传请求的参数列表
	private Bitmap photo;
	/**
	 * Tab indices stored in currentIndex; changeDateDisplay and the month popup branch on them.
	 */
	private static final int INDEX_ACCOUNT = 1;
	private static final int INDEX_ACCOUNT_ATTACH = 2;
	private static final int INDEX_ACCOUNT_TJ = 3;
	private static final int INDEX_ACCOUNT_ADD = 4;

	// 照片上传相关变量结束

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept in fragmentRootView because initUI and dealEvent look up every
		// child view through it.
		fragmentRootView = inflater.inflate(R.layout.fragment_account_detail,
				container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments may carry serviceextend, customerCompanyId and customerCompanyName;
		// serviceextend is read from them only for user types 1 and 2.
		Bundle bundle = getArguments();
		// 获取当前会员信息
		userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		userType = userInfo.getUserType();
		if (userType == 3 || userType == 4) {
			serviceextend = userInfo.serviceextend;
		} else if (userType == 1 || userType == 2) {
			serviceextend = bundle.getString("serviceextend");
		}
		Log.i("appdev", "serviceextend=" + serviceextend);
		if (bundle != null) {
			customerCompanyId = bundle.getString("customerCompanyId");
			customerCompanyName = bundle.getString("customerCompanyName");
		}
		currentDate = new Date();
		// Formats today as "yyyy-MM" and splits on the dash, so currentMonth is zero-padded (month
		// three gives "03"). The popup later matches this two-digit form against labels such as
		// "03月".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		currentYear = sdf.format(currentDate).split("-")[0];
		currentMonth = sdf.format(currentDate).split("-")[1];
		// The adapters are built before initUI because initUI attaches them to the list views.
		accountAttachAdapter = new AccountAttachAdapter(getActivity(),
				R.layout.item_account_attach, accountAttachList);
		accountStateAdapter = new AccountStateAdapter(getActivity(),
				R.layout.item_textview, accountStateList);
		// initUI must run before dealEvent, since dealEvent sets listeners on the views that
		// initUI looks up; initUI also sends the first entry-list request.
		initUI();
		dealEvent();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Dismissed here so the month popup does not stay on screen over another fragment once
		// this one is hidden.
		if (dateChooceWindow != null) {
			dateChooceWindow.dismiss();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onStop() {
		// Same popup dismissal when the fragment stops.
		if (dateChooceWindow != null) {
			dateChooceWindow.dismiss();
		}
		super.onStop();
	}

	/**
	 * Looks up the views, opens on the entry tab with the add button shown, and ends by requesting
	 * the current month's entries.
	 */
	private void initUI() {
		imageHelper = new ImageHelper(getActivity());
		TextView tvTitle = (TextView) fragmentRootView
				.findViewById(R.id.tvTopTitle);
		// Shows the customer company name when one was passed in, otherwise the default bill
		// title.
		if (customerCompanyName != null && !"".equals(customerCompanyName))
			tvTitle.setText(customerCompanyName);
		else
			tvTitle.setText(getString(R.string.mainItemBill));
		btnRight = (Button) fragmentRootView.findViewById(R.id.btnRight);

		btnAccount = (Button) fragmentRootView.findViewById(R.id.btnAccount);
		btnAccountAttach = (Button) fragmentRootView
				.findViewById(R.id.btnAccountAttach);
		btnAccountTJ = (Button) fragmentRootView
				.findViewById(R.id.btnAccountTJ);
		// These three backgrounds mark the entry tab as selected, matching the starting value of
		// currentIndex.
		btnAccount.setBackgroundResource(R.drawable.tab_normal);
		btnAccountAttach.setBackgroundResource(R.drawable.tab_selected);// 被选中的样式
		btnAccountTJ.setBackgroundResource(R.drawable.tab_normal);

		btnAddModify = (Button) fragmentRootView.findViewById(R.id.btnAddModify);
		tvNotOpen = (TextView) fragmentRootView.findViewById(R.id.tvNotOpen);
		openServiceExtend = (LinearLayout) fragmentRootView
				.findViewById(R.id.openServiceExtend);
		// serviceextend must be non-null here because equals is called on it.
		if (serviceextend.equals("0")) {
			// 没有开通服务的情况
			tvNotOpen.setVisibility(View.VISIBLE);
			openServiceExtend.setVisibility(View.GONE);
		} else {
			tvNotOpen.setVisibility(View.GONE);
			openServiceExtend.setVisibility(View.VISIBLE);
		}
		ivFapiaoTips = (ImageView) fragmentRootView
				.findViewById(R.id.ivFapiaoTips);
		tvFapiaoTips = (TextView) fragmentRootView
				.findViewById(R.id.tvFapiaoTips);
		tvFapiaoTips2 = (TextView) fragmentRootView
				.findViewById(R.id.tvFapiaoTips2);
		btnChangeDate = (Button) fragmentRootView
				.findViewById(R.id.btnChangeDate);
		firstTab = (LinearLayout) fragmentRootView.findViewById(R.id.firstTab);
		secondTab = (ListView) fragmentRootView.findViewById(R.id.secondTab);
		secondTab.setAdapter(accountAttachAdapter);
		thirdTab = (ListView) fragmentRootView.findViewById(R.id.thirdTab);
		thirdTab.setAdapter(accountStateAdapter);
		addTab = (RelativeLayout) fragmentRootView.findViewById(R.id.addTab);
		// Opening state: only the entry list is visible; the summary, statistics and form views
		// start hidden.
		firstTab.setVisibility(View.GONE);
		secondTab.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);// 显示新增按钮
		thirdTab.setVisibility(View.GONE);
		addTab.setVisibility(View.GONE);
		tvDateDisplay = (TextView) fragmentRootView
				.findViewById(R.id.tvDateDisplay);
		tvDateDisplay.setText("当前财务账目期间:" + currentYear + "年" + currentMonth
				+ "月");
		tvAssetscurrent = (TextView) fragmentRootView
				.findViewById(R.id.tvAssetscurrent);
		tvAssetsfixed = (TextView) fragmentRootView
				.findViewById(R.id.tvAssetsfixed);
		tvAssetsOther = (TextView) fragmentRootView
				.findViewById(R.id.tvAssetsOther);
		tvAssetsTotal = (TextView) fragmentRootView
				.findViewById(R.id.tvAssetsTotal);
		tvDebtcurrent = (TextView) fragmentRootView
				.findViewById(R.id.tvDebtcurrent);
		tvDebtlong = (TextView) fragmentRootView.findViewById(R.id.tvDebtlong);
		tvDebtowner = (TextView) fragmentRootView
				.findViewById(R.id.tvDebtowner);
		tvDebttotal = (TextView) fragmentRootView
				.findViewById(R.id.tvDebttotal);
		tvIncomemain = (TextView) fragmentRootView
				.findViewById(R.id.tvIncomemain);
		tvFeetrade = (TextView) fragmentRootView.findViewById(R.id.tvFeetrade);
		tvFeemanage = (TextView) fragmentRootView
				.findViewById(R.id.tvFeemanage);
		tvFeefinance = (TextView) fragmentRootView
				.findViewById(R.id.tvFeefinance);
		tvProfittotal = (TextView) fragmentRootView
				.findViewById(R.id.tvProfittotal);
		tvProfittotal_1 = (TextView) fragmentRootView
				.findViewById(R.id.tvProfittotal_1);
		btnIn = (Button) fragmentRootView.findViewById(R.id.btnIn);
		btnOut = (Button) fragmentRootView.findViewById(R.id.btnOut);
		tvOtherCompany = (TextView) fragmentRootView
				.findViewById(R.id.tvOtherCompany);
		tvMoney = (TextView) fragmentRootView.findViewById(R.id.tvMoney);
		tvPs = (TextView) fragmentRootView.findViewById(R.id.tvPs);
		etOtherCompany = (EditText) fragmentRootView
				.findViewById(R.id.etOtherCompany);
		etMoney = (EditText) fragmentRootView.findViewById(R.id.etMoney);
		etPs = (EditText) fragmentRootView.findViewById(R.id.etPs);
		rlInOut = (RelativeLayout) fragmentRootView.findViewById(R.id.rlInOut);
		// Both photo lists start empty; saveAccountAttach rebuilds photoParamList from
		// photoNameList on each save.
		photoNameList = new ArrayList<String>();
		photoParamList = new ArrayList<String>();
		getAccountAttachFromServer();
	}

	/**
	 * Requests the financial summary for the selected period with accountmain "1"; the reply goes
	 * to mAccountFinancialHandler. The params are a flat key, value, key, value array.
	 */
	private void getAccountFinancialFromServer() {
		String companyId = "";
		if (userType == 3 || userType == 4) {
			CommonController
					.getInstance()
					.requestDataForType(
							mAccountFinancialHandler,
							getActivity(),
							AccountFinancialListResult.class,
							"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_company_account&m=account_page",
							new String[] { "page", String.valueOf(page),
									"rows", String.valueOf(rows),
									"accountmain", "1", "accountyear",
									currentYear, "accountmonth", currentMonth });
		} else if (userType == 1 || userType == 2) {
			companyId = customerCompanyId;
			Log.i("appdev", "companyId=" + companyId);
			CommonController
					.getInstance()
					.requestDataForType(
							mAccountFinancialHandler,
							getActivity(),
							AccountFinancialListResult.class,
							"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_agent_account&m=account_page",
							new String[] { "page", String.valueOf(page),
									"rows", String.valueOf(rows), "companyid",
									companyId, "accountmain", "1",
									"accountyear", currentYear, "accountmonth",
									currentMonth });
		}
	}

	/**
	 * Uses the same endpoint as the summary but with accountmain "0", which returns the entry rows
	 * that mAccountAttachHandler handles.
	 */
	private void getAccountAttachFromServer() {
		String companyId = "";
		if (userType == 3 || userType == 4) {
			CommonController
					.getInstance()
					.requestDataForType(
							mAccountAttachHandler,
							getActivity(),
							AccountAttachListResult.class,
							"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_company_account&m=account_page",
							new String[] { "page", String.valueOf(page),
									"rows", String.valueOf(rows), "accountmain",
									"0", "accountyear", currentYear,
									"accountmonth", currentMonth });
		} else if (userType == 1 || userType == 2) {
			companyId = customerCompanyId;
			CommonController
					.getInstance()
					.requestDataForType(
							mAccountAttachHandler,
							getActivity(),
							AccountAttachListResult.class,
							"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_agent_account&m=account_page",
							new String[] { "page", String.valueOf(page),
									"rows", String.valueOf(rows), "companyid",
									companyId, "accountmain", "0",
									"accountyear", currentYear, "accountmonth",
									currentMonth });
		}

	}

	/**
	 * Fetches one entry by id; mAccountAttachDetailHandler then opens it in the edit form.
	 */
	private void getAttachDetailFromServer(String accountId) {
		if (userType == 3 || userType == 4) {
			CommonController.getInstance().requestDataForType(
					mAccountAttachDetailHandler, getActivity(),
					AccountAttachResult.class,
					"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_company_account&m=account_byid",
					new String[] { "accountid", accountId });
		} else if (userType == 1 || userType == 2) {
			CommonController.getInstance().requestDataForType(
					mAccountAttachDetailHandler, getActivity(),
					AccountAttachResult.class,
					"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_agent_account&m=account_byid",
					new String[] { "accountid", accountId });
		}
	}

	/**
	 * Builds a flat key/value array for the multipart upload: one pair per photo, then the entry
	 * fields, then picnum. With two photos the array starts image, path0, image1, path1, and
	 * picnum is "2". customerCompanyId is added only for user types 1 and 2. The reply goes to
	 * mAccountAttachAddHandler.
	 */
	private void saveAccountAttach(String strAccountId, String accountyear,
			String accountmonth, String accounttype, String accountmoney,
			String accountcompany, String accountinfo) {
		photoParamList.clear();
		for (int i = 0; i < photoNameList.size(); i++) {
			String paramName = "image";
			// The first photo gets no index suffix, so index 1 becomes "image1" and index 2
			// becomes "image2".
			if (i != 0) {
				paramName += i;
			}
			photoParamList.add(paramName);
			photoParamList.add(photoNameList.get(i));
		}
		photoParamList.add("accountid");
		photoParamList.add(strAccountId);
		photoParamList.add("accountyear");
		photoParamList.add(accountyear);
		photoParamList.add("accountmonth");
		photoParamList.add(accountmonth);
		photoParamList.add("accounttype");
		photoParamList.add(accounttype);
		photoParamList.add("accountmoney");
		photoParamList.add(accountmoney);
		photoParamList.add("accountcompany");
		photoParamList.add(accountcompany);
		photoParamList.add("accountinfo");
		photoParamList.add(accountinfo);
		photoParamList.add("picnum");
		photoParamList.add(String.valueOf(photoNameList.size()));
		if (userType == 1 || userType == 2) {
			photoParamList.add("companyid");
			photoParamList.add(customerCompanyId);
		}
		String[] params = new String[photoParamList.size()];
		photoParamList.toArray(params);
		try {
			// photoNameList.size() is passed as the file count, the same number sent as picnum.
			CommonController.getInstance().uploadFile(mAccountAttachAddHandler,
					getActivity(), AccountAttachResult.class,
					photoNameList.size(),
					"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_company_account&m=account_save",
					params);
		} catch (Exception e) {
		}
		Log.i("appdev", "accountType=" + accounttype);
	}

	/**
	 * Loads the list of statistics links. The statistics tab calls it only while accountStateList
	 * is empty, so it runs again on each tab click until a non-empty reply arrives.
	 */
	private void getAccountState() {
		if (userType == 3 || userType == 4) {
			CommonController.getInstance().requestDataForType(
					mAccountStateHandler, getActivity(),
					WebViewBeanResult.class,
					"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_company_account&m=account_stat");
		} else if (userType == 1 || userType == 2) {
			CommonController.getInstance().requestDataForType(
					mAccountStateHandler, getActivity(),
					WebViewBeanResult.class,
					"http://www.ledger-service.example/admin/index.php?d=luckypig&c=api_agent_account&m=account_stat");
		}

	}

	private void dealEvent() {
		// Consumes every touch on the root view (it returns true) and dismisses the month popup,
		// so tapping outside the popup closes it.
		fragmentRootView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dateChooceWindow != null) {
					dateChooceWindow.dismiss();
				}
				return true;
			}
		});
		// Financial tab: shows firstTab and, only when the service flag is "1", requests the
		// summary for the current period on every click.
		btnAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				currentIndex = INDEX_ACCOUNT;
				btnAccount.setBackgroundResource(R.drawable.tab_selected);// 被选中的样式
				btnAccountAttach.setBackgroundResource(R.drawable.tab_normal);
				btnAccountTJ.setBackgroundResource(R.drawable.tab_normal);
				btnChangeDate.setVisibility(View.VISIBLE);
				firstTab.setVisibility(View.VISIBLE);
				secondTab.setVisibility(View.GONE);
				if (tvSecondTabEmpty != null) {
					tvSecondTabEmpty.setVisibility(View.GONE);
				}
				thirdTab.setVisibility(View.GONE);
				addTab.setVisibility(View.GONE);
				if (tvSecondTabEmpty != null) {
					tvSecondTabEmpty.setVisibility(View.GONE);
				}
				changeDateDisplay();
				if (serviceextend.equals("1")) {
					getAccountFinancialFromServer();
				}
				if (dateChooceWindow != null) {
					dateChooceWindow.dismiss();
				}
			}
		});

		// Entry tab: shows the list already in memory without a new request. The empty view is
		// shown again only if it was created and the list is still empty.
		btnAccountAttach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				currentIndex = INDEX_ACCOUNT_ATTACH;
				btnAccount.setBackgroundResource(R.drawable.tab_normal);
				btnAccountAttach.setBackgroundResource(R.drawable.tab_selected);// 被选中的样式
				btnAccountTJ.setBackgroundResource(R.drawable.tab_normal);
				btnRight.setVisibility(View.GONE);
				btnRight.setVisibility(View.VISIBLE);
				btnChangeDate.setVisibility(View.VISIBLE);
				firstTab.setVisibility(View.GONE);
				secondTab.setVisibility(View.VISIBLE);
				if (accountAttachList.size() == 0 && tvSecondTabEmpty != null) {
					tvSecondTabEmpty.setVisibility(View.VISIBLE);
				}
				thirdTab.setVisibility(View.GONE);
				addTab.setVisibility(View.GONE);
				changeDateDisplay();
				if (dateChooceWindow != null) {
					dateChooceWindow.dismiss();
				}
			}
		});

		// The statistics tab hides the month button because its list is not tied to a period. The
		// list is fetched only while it is empty.
		btnAccountTJ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				currentIndex = INDEX_ACCOUNT_TJ;
				btnAccount.setBackgroundResource(R.drawable.tab_normal);
				btnAccountAttach.setBackgroundResource(R.drawable.tab_normal);
				btnAccountTJ.setBackgroundResource(R.drawable.tab_selected);// 被选中的样式
				btnRight.setVisibility(View.GONE);
				btnChangeDate.setVisibility(View.GONE);
				firstTab.setVisibility(View.GONE);
				secondTab.setVisibility(View.GONE);
				if (tvSecondTabEmpty != null) {
					tvSecondTabEmpty.setVisibility(View.GONE);
				}
				thirdTab.setVisibility(View.VISIBLE);
				addTab.setVisibility(View.GONE);
				changeDateDisplay();
				if (accountStateList.size() == 0) {
					getAccountState();
				}
				if (dateChooceWindow != null) {
					dateChooceWindow.dismiss();
				}
			}
		});

		// Add button: clears attachTemp so the save sends accountid "0", sets isModifyOrAdd, and
		// shows the form with empty editable fields while the entry tab stays highlighted.
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tvFapiaoTips.setVisibility(View.VISIBLE);
				tvFapiaoTips2.setVisibility(View.GONE);
				ivFapiaoTips.setVisibility(View.GONE);
				currentIndex = INDEX_ACCOUNT_ADD;
				isModifyOrAdd = true;
				attachTemp = null;
				btnAccount.setBackgroundResource(R.drawable.tab_normal);
				btnAccountAttach
						.setBackgroundResource(R.drawable.tab_selected);// 被选中的样式
				btnAccountTJ.setBackgroundResource(R.drawable.tab_normal);
				btnRight.setVisibility(View.GONE);
				firstTab.setVisibility(View.GONE);
				secondTab.setVisibility(View.GONE);
				if (tvSecondTabEmpty != null) {
					tvSecondTabEmpty.setVisibility(View.GONE);
				}
				if (isModifyOrAdd) {
					tvOtherCompany.setVisibility(View.GONE);
					tvMoney.setVisibility(View.GONE);
					tvPs.setVisibility(View.GONE);
					etOtherCompany.setVisibility(View.VISIBLE);
					etMoney.setVisibility(View.VISIBLE);
					etPs.setVisibility(View.VISIBLE);
					etOtherCompany.setText("");
					etMoney.setText("");
					etPs.setText("");
				} else {
					tvOtherCompany.setVisibility(View.VISIBLE);
					tvMoney.setVisibility(View.VISIBLE);
					tvPs.setVisibility(View.VISIBLE);
					etOtherCompany.setVisibility(View.GONE);
					etMoney.setVisibility(View.GONE);
					etPs.setVisibility(View.GONE);
				}
				thirdTab.setVisibility(View.GONE);
				addTab.setVisibility(View.VISIBLE);
				btnAddModify.setText("保存");
				btnChangeDate.setVisibility(View.GONE);
				changeDateDisplay();
				if (dateChooceWindow != null) {
					dateChooceWindow.dismiss();
				}
			}
		});

		// The month button builds the popup on first use and then toggles it.
		btnChangeDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopupWindow(btnChangeDate);
			}
		});

		// Tapping an entry stores it in attachTemp and requests its full record; the form opens
		// only when the detail reply arrives. The receipt tip views are reset first so the
		// previous entry's image is hidden.
		secondTab.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tvFapiaoTips.setVisibility(View.VISIBLE);
				tvFapiaoTips2.setVisibility(View.GONE);
				ivFapiaoTips.setVisibility(View.GONE);
				attachTemp = accountAttachList.get(position);
				Log.i("appdev", "attachTemp=" + attachTemp);
				String accountId = attachTemp.accountid;
				getAttachDetailFromServer(accountId);
			}
		});

		// Saves the form. accountid is "0" for a new entry or the loaded entry's id, and the
		// period is the currently selected month. The trailing "元" that the money field adds on
		// blur is removed before sending. Money and counterparty must both be non-empty; otherwise
		// a toast is shown and nothing is sent.
		btnAddModify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String strAccountId = "0";
				Log.i("appdev", "attachTemp=" + attachTemp);
				if (attachTemp != null) {
					strAccountId = attachTemp.accountid;
				}
				String accountyear = currentYear;
				String accountmonth = currentMonth;
				String accounttype = currentAccountType;
				String accountmoney = etMoney.getText().toString().replace("元", "");
				String accountcompany = etOtherCompany.getText().toString();
				if ("".equals(accountmoney) || accountmoney == null
						|| "".equals(accountcompany) || accountcompany == null) {
					CommonTools.showToast(getActivity(),
							getString(R.string.inputNotCompleteToast));
				} else {
					String accountinfo = etPs.getText().toString();
					saveAccountAttach(strAccountId, accountyear, accountmonth,
							accounttype, accountmoney, accountcompany,
							accountinfo);
				}
			}
		});

		// Both in/out buttons do the same thing: they toggle currentAccountType and swap their
		// labels, so btnIn always shows the label of the current type ("1" gives 收入, "2" gives
		// 支出). This works only once isModifyOrAdd is true.
		btnIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isModifyOrAdd) {
					if ("2".equals(currentAccountType)) {
						currentAccountType = "1";
						btnIn.setText("收入");
						btnOut.setText("支出");
					} else {
						currentAccountType = "2";
						btnOut.setText("收入");
						btnIn.setText("支出");
					}
				}
			}
		});

		// Same toggle as btnIn.
		btnOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isModifyOrAdd) {
					if ("2".equals(currentAccountType)) {
						currentAccountType = "1";
						btnIn.setText("收入");
						btnOut.setText("支出");
					} else {
						currentAccountType = "2";
						btnOut.setText("收入");
						btnIn.setText("支出");
					}
				}
			}
		});

		// Opens a statistics page by appending dataFrom, companyid and session_id to the bean's
		// url. The added text starts with "&", so the url must already hold a query string. Types
		// 3 and 4 send their own admincompanyid, types 1 and 2 the customer company.
		thirdTab.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WebViewBean bean = accountStateList.get(position);
				Bundle bundle = new Bundle();
				String companyId = "";
				if (userType == 3 || userType == 4) {
					companyId = userInfo.admincompanyid;
				} else if (userType == 1 || userType == 2) {
					companyId = customerCompanyId;
				}
				String accessUrl = bean.url;
				accessUrl += "&dataFrom=mobile&companyid=" + companyId
						+ "&session_id=" + userInfo.session_id;
				Log.i("appdev", "webview.accessUrl=" + bean.url);
				bundle.putString("webviewAccessUrl", accessUrl);
				bundle.putString("webviewDisplayTitle", bean.name);
				switchFragment(new WebViewFragment(), "accountFragment",
						"webviewFragment", bundle);
			}
		});

		// Removes the 元 suffix while the field is being edited and adds it back on blur: typing
		// "120" and leaving shows "120元", and focusing again shows "120". Whenever 元 appears
		// anywhere in the text, the last character is dropped.
		etMoney.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String strMoney = etMoney.getText().toString();
					if (strMoney.contains("元")) {
						strMoney = strMoney.substring(0, strMoney.length() - 1);
					}
					etMoney.setText(strMoney);
				} else {
					String strMoney = etMoney.getText().toString();
					if (!strMoney.contains("元")) {
						strMoney += "元";
					}
					etMoney.setText(strMoney);
				}
			}
		});
		// Tapping the receipt area opens the photo source dialog.
		fragmentRootView.findViewById(R.id.ivFapiao).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						choosePhoto();
					}
				});
	}

	/**
	 * 初始化popupwindow
	 * 
	 * @param anchor
	 */
	private void initPopupWindow(View anchor) {
		// The popup is built only once; later calls only show or dismiss it. For that reason
		// dateArr, dateIcoYesList and dateTempView are each filled once and stay index-aligned.
		if (dateChooceWindow == null) {
			initDateArr();
			// 获得popwindow的View对象
			View view = layoutInflater.inflate(R.layout.date_choose_view, null);
			llDateChoose = (LinearLayout) view
					.findViewById(R.id.llDateChoose);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dateChooceWindow.dismiss();
				}
			});
			for (int i = 0; i < dateArr.size(); i++) {
				View tempView = layoutInflater.inflate(R.layout.item_date, null);
				TextView itemView = (TextView) tempView
						.findViewById(R.id.tvDate);
				itemView.setText(dateArr.get(i));
				itemView.setTag(dateArr.get(i));
				ImageView ivYes = (ImageView) tempView
						.findViewById(R.id.ivSelected);
				// Marks the row of the selected period: splitting on 年 gives the year and, for
				// example, "03月", which contains the two-digit currentMonth "03".
				if (currentYear.equals(dateArr.get(i).split("年")[0])
						&& dateArr.get(i).split("年")[1].contains(currentMonth)) {
					ivYes.setVisibility(View.VISIBLE);
					tempView.setSelected(true);
				} else {
					ivYes.setVisibility(View.GONE);
					tempView.setSelected(false);
				}
				// The check icon and the row are stored at the same index as their label in
				// dateArr; invalidateIcoYes depends on that alignment.
				dateIcoYesList.add(ivYes);
				dateTempView.add(tempView);
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is the label. Splitting on 年 gives the year and "03月", and
						// dropping the last character leaves "03" as currentMonth.
						String selectedDate = (String) v.getTag();
						invalidateIcoYes(selectedDate);
						currentYear = selectedDate.split("年")[0];
						currentMonth = selectedDate.split("年")[1];
						currentMonth = currentMonth.substring(0,
								currentMonth.length() - 1);
						changeDateDisplay();
						dateChooceWindow.dismiss();
						// Only the entry and financial tabs reload for the new month; on the other
						// views nothing is requested.
						if (currentIndex == INDEX_ACCOUNT_ATTACH) {
							getAccountAttachFromServer();
						} else if (currentIndex == INDEX_ACCOUNT) {
							getAccountFinancialFromServer();
						}
						dateChooceWindow.dismiss();
					}
				});
				llDateChoose.addView(tempView);
			}
			// 创建PopupWindow实例
			dateChooceWindow = new PopupWindow(view, anchor.getWidth() * 2 + 30,
					getResources().getDimensionPixelSize(
							R.dimen.chosoeDateItemHeight)
							* dateArr.size() * 2 + 100);
			// 显示PopupWindow
			dateChooceWindow.showAsDropDown(anchor, -anchor.getWidth() - 30, 0);
			dateChooceWindow.update();
			// Lets touches outside the popup reach the window so they can close it.
			dateChooceWindow.setOutsideTouchable(true);
		} else {
			if (dateChooceWindow.isShowing()) {
				dateChooceWindow.dismiss();
			} else {
				dateChooceWindow.showAsDropDown(anchor,
						-anchor.getWidth() - 30, 0);
			}
		}
	}

	/**
	 * Untyped lists of check icons and row views, indexed like dateArr; invalidateIcoYes casts the
	 * items back to ImageView and View.
	 */
	private ArrayList dateIcoYesList = new ArrayList();
	private ArrayList dateTempView = new ArrayList();

	/**
	 * Finds the index of the chosen label in dateArr, then shows the check and the selected state
	 * only at that index in the parallel lists. A label that is not in dateArr changes nothing.
	 */
	private void invalidateIcoYes(String selectedDate) {
		for (int i = 0; i < dateArr.size(); i++) {
			Log.i("appdev", "dateArr=" + dateArr.get(i) + ",selectedDate="
					+ selectedDate);
			if (dateArr.get(i).equals(selectedDate)) {
				for (int j = 0; j < dateIcoYesList.size(); j++) {
					ImageView ivIco = (ImageView) dateIcoYesList.get(j);
					View tempView = (View) dateTempView.get(j);
					if (i == j) {
						ivIco.setVisibility(View.VISIBLE);
						tempView.setSelected(true);
					} else {
						ivIco.setVisibility(View.GONE);
						tempView.setSelected(false);
					}
				}
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Handler mAccountAttachHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				AccountAttachListResult accountAttachResult = (AccountAttachListResult) msg.obj;
				totalPage = accountAttachResult.data.total;
				accountAttachList.clear();
				accountAttachList.addAll(accountAttachResult.data.rows);
				if (accountAttachList.size() == 0) {
					if (secondTab.getEmptyView() == null) {
						tvSecondTabEmpty = (TextView) layoutInflater.inflate(
								R.layout.no_item_mention, null);
						((ViewGroup) fragmentRootView.findViewById(R.id.rlRoot))
								.addView(tvSecondTabEmpty);
						ViewGroup.LayoutParams params = tvSecondTabEmpty
								.getLayoutParams();
						params.height = RelativeLayout.LayoutParams.FILL_PARENT;
						params.width = RelativeLayout.LayoutParams.FILL_PARENT;
						tvSecondTabEmpty.setLayoutParams(params);
						secondTab.setEmptyView(tvSecondTabEmpty);
					}
				}
				accountAttachAdapter.notifyDataSetChanged();
			}
		}
	};

	@SuppressWarnings("unchecked")
	private Handler mAccountAttachDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				AccountAttachResult accountAttachResult = (AccountAttachResult) msg.obj;
				btnAddModify.setVisibility(View.VISIBLE);
				btnAddModify.setText("更改账目");
				isModifyOrAdd = true;
				if (isModifyOrAdd) {
					tvOtherCompany.setVisibility(View.GONE);
					tvMoney.setVisibility(View.GONE);
					tvPs.setVisibility(View.GONE);
					etOtherCompany.setVisibility(View.VISIBLE);
					etMoney.setVisibility(View.VISIBLE);
					etPs.setVisibility(View.VISIBLE);
				} else {
					tvOtherCompany.setVisibility(View.VISIBLE);
					tvMoney.setVisibility(View.VISIBLE);
					tvPs.setVisibility(View.VISIBLE);
					etOtherCompany.setVisibility(View.GONE);
					etMoney.setVisibility(View.GONE);
					etPs.setVisibility(View.GONE);
				}
				addTab.setVisibility(View.VISIBLE);
				secondTab.setVisibility(View.GONE);
				btnChangeDate.setVisibility(View.GONE);
				// attachTemp is replaced by the server's copy, so the next save uses its
				// accountid.
				attachTemp = accountAttachResult.data;
				Log.i("appdev", "accountId=" + attachTemp.accountid);
				// accounttype "1" puts 收入 on btnIn and any other value puts it on btnOut, the same
				// label rule the toggle buttons keep.
				if (attachTemp.accounttype.equals("1")) {
					btnIn.setText("收入");
					btnOut.setText("支出");
					currentAccountType = "1";
				} else {
					btnOut.setText("收入");
					btnIn.setText("支出");
					currentAccountType = "2";
				}
				tvOtherCompany.setText(attachTemp.accountcompany);
				tvMoney.setText(attachTemp.accountmoney + "元");
				tvPs.setText("备注:" + attachTemp.accountinfo);
				etOtherCompany.setText(attachTemp.accountcompany);
				etMoney.setText(attachTemp.accountmoney + "元");
				etPs.setText(attachTemp.accountinfo);
				Log.i("appdev", "1");
				// A picpath of null, empty, "null" or "0" means no receipt image, which leaves the
				// tip views as the item click set them.
				if (attachTemp.picpath == null
						|| attachTemp.picpath.equals("")
						|| attachTemp.picpath.equals("null")
						|| attachTemp.picpath.equals("0")) {
				} else {
					Log.i("appdev", "2");
					// The full image address goes into the view's tag before the view is passed to
					// imageHelper.doTask; imageContentClickListener later reads the same tag to
					// open the photo page.
					ivFapiaoTips
							.setTag("http://www.ledger-service.example/admin/static/"
									+ attachTemp.picpath);
					imageHelper.doTask(ivFapiaoTips);
					tvFapiaoTips.setVisibility(View.GONE);
					tvFapiaoTips2.setVisibility(View.VISIBLE);
					ivFapiaoTips.setOnClickListener(imageContentClickListener);
					ivFapiaoTips.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@SuppressWarnings("unchecked")
	private Handler mAccountAttachAddHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				AccountAttachResult accountAttachResult = (AccountAttachResult) msg.obj;
				currentIndex = INDEX_ACCOUNT_ATTACH;
				btnAccount.setBackgroundResource(R.drawable.tab_normal);
				btnAccountAttach
						.setBackgroundResource(R.drawable.tab_selected);// 被选中的样式
				btnAccountTJ.setBackgroundResource(R.drawable.tab_normal);
				btnRight.setVisibility(View.GONE);
				btnChangeDate.setVisibility(View.VISIBLE);
				firstTab.setVisibility(View.GONE);
				secondTab.setVisibility(View.VISIBLE);
				thirdTab.setVisibility(View.GONE);
				addTab.setVisibility(View.GONE);
				changeDateDisplay();
				getAccountAttachFromServer();
				if (dateChooceWindow != null) {
					dateChooceWindow.dismiss();
				}
				btnRight.setVisibility(View.VISIBLE);// 显示新增按钮
				etOtherCompany.setText("");
				etMoney.setText("");
				etPs.setText("");
				// photoCount is not reset, so the next photo file name continues the numbering.
				photoNameList.clear();
			}
		}
	};

	/**
	 * Sets the period caption for the active tab. The entry and add views share one caption, the
	 * financial tab has its own, and statistics shows a prompt; an unknown index leaves the text
	 * unchanged.
	 */
	private void changeDateDisplay() {
		Log.i("appdev", "changeDateDisplay.index-" + currentIndex);
		switch (currentIndex) {
		case INDEX_ACCOUNT_ATTACH:
			tvDateDisplay.setText("当前附加账目期间:" + currentYear + "年" + currentMonth
					+ "月");
			break;
		case INDEX_ACCOUNT_ADD:
			tvDateDisplay.setText("当前附加账目期间:" + currentYear + "年" + currentMonth
					+ "月");
			break;
		case INDEX_ACCOUNT:
			tvDateDisplay.setText("当前财务账目期间:" + currentYear + "年" + currentMonth
					+ "月");
			break;
		case INDEX_ACCOUNT_TJ:
			tvDateDisplay.setText("请选择要查看的统计结果");
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private Handler mAccountFinancialHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				AccountFinancialListResult accountFinancialResult = (AccountFinancialListResult) msg.obj;
				accountFinancialList.clear();
				accountFinancialList.addAll(accountFinancialResult.data.rows);
				if (accountFinancialList.size() == 0) {
					CommonTools.showToast(getActivity(), "暂无数据");
				} else {
					try {
						for (int i = 0; i < accountFinancialList.size(); i++) {
							AccountFinancial temp = accountFinancialList.get(i);
							// After the literal "￥ " prefix it keeps at most two fraction digits
							// with half-even rounding. The nine # after the comma set a grouping
							// size of nine, so 1234.567 prints as "￥ 1234.57".
							DecimalFormat numnerFormat = new DecimalFormat(
									"￥ ,#########.##");
							if (temp.accounttype.equals("11")) {
								tvAssetscurrent.setText(numnerFormat
										.format(Double
												.parseDouble(temp.assetscurrent)));
								tvAssetsfixed.setText(numnerFormat
										.format(Double
												.parseDouble(temp.assetsfixed)));
								tvAssetsOther.setText(numnerFormat
										.format(Double
												.parseDouble(temp.assetsother)));
								tvAssetsTotal.setText(numnerFormat
										.format(Double
												.parseDouble(temp.assetstotal)));

							} else if (temp.accounttype.equals("12")) {
								tvDebtcurrent.setText(numnerFormat
										.format(Double
												.parseDouble(temp.debtcurrent)));
								tvDebtlong.setText(numnerFormat
										.format(Double
												.parseDouble(temp.debtlong)));
								tvDebtowner.setText(numnerFormat
										.format(Double
												.parseDouble(temp.debtowner)));
								tvDebttotal.setText(numnerFormat
										.format(Double
												.parseDouble(temp.debttotal)));
							} else if (temp.accounttype.equals("13")) {
								tvIncomemain.setText(numnerFormat
										.format(Double
												.parseDouble(temp.incomemain)));
								tvFeetrade.setText(numnerFormat
										.format(Double
												.parseDouble(temp.feetrade)));
								tvFeemanage.setText(numnerFormat
										.format(Double
												.parseDouble(temp.feemanage)));
								tvFeefinance.setText(numnerFormat
										.format(Double
												.parseDouble(temp.feefinance)));
								tvProfittotal.setText(numnerFormat
										.format(Double
												.parseDouble(temp.profittotal)));
								tvProfittotal_1.setText(numnerFormat
										.format(Double
												.parseDouble(temp.accountmoney)));
							}
						}
					} catch (Exception e) {
						// Any parse failure, such as a null or non-numeric field, ends the loop:
						// fields already set keep their new values, the rest keep their old ones,
						// and an error toast is shown.
						CommonTools.showToast(getActivity(), "出错啦");
						e.printStackTrace();
					}
				}
			}
		}
	};

	@SuppressWarnings("unchecked")
	private Handler mAccountStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				WebViewBeanResult accountStateResult = (WebViewBeanResult) msg.obj;
				accountStateList.clear();
				accountStateList.addAll(accountStateResult.data);
				if (accountStateList.size() == 0) {
					if (thirdTab.getEmptyView() == null) {
						tvThirdTabEmpty = (TextView) layoutInflater.inflate(
								R.layout.no_item_mention, null);
						((ViewGroup) fragmentRootView.findViewById(R.id.rlRoot))
								.addView(tvThirdTabEmpty);
						ViewGroup.LayoutParams params = tvThirdTabEmpty
								.getLayoutParams();
						params.height = RelativeLayout.LayoutParams.FILL_PARENT;
						params.width = RelativeLayout.LayoutParams.FILL_PARENT;
						tvThirdTabEmpty.setLayoutParams(params);
						thirdTab.setEmptyView(tvThirdTabEmpty);
					}
				}
				accountStateAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Opens the photo page with the image address stored in the clicked view's tag, and passes
	 * shouldRequestPath as false.
	 */
	private OnClickListener imageContentClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putString("photoAddress", (String) v.getTag());
			b.putBoolean("shouldRequestPath", false);
			switchFragment(new PhotoShowFragment(), "accountFragment",
					"photoShowFragment", b);
		}
	};

	/**
	 * Builds seven labels in "yyyy年MM月" form: the current month, then six earlier ones, stepping
	 * back one month at a time. If the current month is 03, the labels run 03, 02, 01 and then 12,
	 * 11, 10, 09 of the year before, with Calendar handling the rollover.
	 */
	private void initDateArr() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		calendar.setTime(new Date());
		calendar.add(Calendar.MONTH, 0);
		String strDateTemp = sdf.format(calendar.getTime());
		dateArr.add(strDateTemp);
		for (int i = 1; i < 7; i++) {
			calendar.add(Calendar.MONTH, -1);
			strDateTemp = sdf.format(calendar.getTime());
			dateArr.add(strDateTemp);
		}
	}

	/**
	 * Puts the screen back on the entry tab with the add and month buttons shown, without sending
	 * a request. It uses the views set up in initUI, so it must be called only after
	 * onActivityCreated.
	 */
	public void switchToFirstTabView() {
		currentIndex = INDEX_ACCOUNT_ATTACH;
		btnAccount.setBackgroundResource(R.drawable.tab_normal);
		btnAccountAttach.setBackgroundResource(R.drawable.tab_selected);// 被选中的样式
		btnAccountTJ.setBackgroundResource(R.drawable.tab_normal);
		btnChangeDate.setVisibility(View.VISIBLE);
		firstTab.setVisibility(View.GONE);
		secondTab.setVisibility(View.VISIBLE);
		thirdTab.setVisibility(View.GONE);
		addTab.setVisibility(View.GONE);
		changeDateDisplay();
		if (dateChooceWindow != null) {
			dateChooceWindow.dismiss();
		}
		btnRight.setVisibility(View.VISIBLE);
		if (accountAttachList.size() == 0 && tvSecondTabEmpty != null) {
			tvSecondTabEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Renders entries from accountAttachList by position, the same list passed to the constructor.
	 * Type "1" shows the income icon with a payer label; any other type shows the payment icon
	 * with a payee label.
	 */
	private class AccountAttachAdapter extends ArrayAdapter<AccountAttach> {
		private int mLayoutResourceId;

		public AccountAttachAdapter(Context context, int layoutResourceId,
				List<AccountAttach> objects) {
			super(context, layoutResourceId, objects);

			mLayoutResourceId = layoutResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			AttachViewHolder holder = null;
			// Each row is inflated once and then reuses its holder through the view tag.
			if (row == null) {
				row = layoutInflater.inflate(R.layout.item_account_attach, null);
				holder = new AttachViewHolder();
				holder.ivType = (ImageView) row.findViewById(R.id.ivType);
				holder.tvCompany = (TextView) row
						.findViewById(R.id.tvCompany);
				holder.tvMoney = (TextView) row
						.findViewById(R.id.tvMoney);
				row.setBackgroundResource(R.drawable.item_list_selector);
				row.setTag(holder);
			} else {
				holder = (AttachViewHolder) row.getTag();
			}
			AccountAttach attachTemp = accountAttachList.get(position);
			if ("1".equals(attachTemp.accounttype)) {
				holder.ivType.setImageResource(R.drawable.ico_income);
				holder.tvMoney.setText("收款: ￥" + attachTemp.accountmoney);
				holder.tvCompany.setText("付款方:" + attachTemp.accountcompany);
			} else {
				holder.ivType.setImageResource(R.drawable.ico_pay);
				holder.tvMoney.setText("付款: ￥" + attachTemp.accountmoney);
				holder.tvCompany.setText("收款方:" + attachTemp.accountcompany);
			}
			return row;
		}
	}

	/**
	 * Renders the name of each statistics link. The root of the item layout is itself the
	 * TextView, so the row is cast directly.
	 */
	private class AccountStateAdapter extends ArrayAdapter<WebViewBean> {
		private int mLayoutResourceId;

		public AccountStateAdapter(Context context, int layoutResourceId,
				List<WebViewBean> objects) {
			super(context, layoutResourceId, objects);
			mLayoutResourceId = layoutResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WebViewBean state = accountStateList.get(position);
			View row = convertView;
			if (row == null) {
				row = layoutInflater.inflate(mLayoutResourceId, null);
				StateViewHolder holder = new StateViewHolder();
				holder.tv = (TextView) row;
				holder.tv.setText(state.name);
				row.setBackgroundResource(R.drawable.item_list_selector);
				row.setTag(holder);
			} else {
				StateViewHolder holder = (StateViewHolder) row.getTag();
				holder.tv.setText(state.name);
			}
			return row;
		}
	}

	/**
	 * Holds one entry row's child views so recycled rows skip findViewById.
	 */
	static class AttachViewHolder {
		ImageView ivType;
		TextView tvCompany;
		TextView tvMoney;
	}

	static class StateViewHolder {
		TextView tv;
	}

	// 照片上传相关开始
	private void choosePhoto() {
		if (changePhotoDialog == null) {
			changePhotoDialog = new Dialog(getActivity(), R.style.MyDialog);
			View contentView = layoutInflater.inflate(
					R.layout.dialog_change_photo, null);
			((TextView) contentView.findViewById(R.id.tvPicTitle))
					.setText("选择图片");
			changePhotoDialog.setContentView(contentView);
			changePhotoDialog
					.getWindow()
					.setLayout(
							CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
							LayoutParams.WRAP_CONTENT);
			btnChangePhotoByGallery = (Button) contentView
					.findViewById(R.id.btnChangePhotoByGallery);
			btnChangePhotoByCamera = (Button) contentView
					.findViewById(R.id.btnChangePhotoByCamera);
			btnChangePhotoByGallery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 使用意图调用图库

						Intent intent = new Intent(Intent.ACTION_PICK, null);

						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");

						startActivityForResult(intent, PHOTOZOOM);

					} catch (ActivityNotFoundException e) {

						// Without a gallery app a toast is shown; the dialog is dismissed either
						// way.
						Toast.makeText(getActivity(), "未能找到照片", Toast.LENGTH_LONG).show();
					}
					changePhotoDialog.dismiss();
				}
			});
			btnChangePhotoByCamera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 使用意图调用相机拍照
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to this fixed file, and onActivityResult
					// reads it back under the same name.
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), "temp_c.jpg")));
					startActivityForResult(intent, PHOTOHRAPH);// 拍照标识
					changePhotoDialog.dismiss();
				}
			});
		}
		changePhotoDialog.show();
	}

	/**
	 * Three-step flow: a camera or gallery result starts the crop, and the crop result is read
	 * from temp.jpg, shown in ivFapiaoTips and saved as a numbered copy for the next save. A
	 * cancel result returns at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择结果为取消
		if (resultCode == NONE) {
			return;
		}
		// 拍照
		else if (requestCode == PHOTOHRAPH) {
			// The camera result is read from temp_c.jpg rather than from the intent, so this
			// branch runs before the null check on data.
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp_c.jpg");
			// 进入裁切页面
			startPhotoZoom(Uri.fromFile(picture));
		}
		if (data != null) {
			// 读取图库中某张图片的路径--》Uri
			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());

			}
			// 返回之后并保存图片
			if (requestCode == PHOTORESOULT) {
				try {
					// The crop wrote its output to temp.jpg, set as EXTRA_OUTPUT in
					// startPhotoZoom, so the bitmap is read from that file and not from the
					// intent.
					imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + "/temp.jpg"));
					Log.i("appdev", "imageuri=" + imageUri);
					final Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(), imageUri);
					ivFapiaoTips.setImageBitmap(bitmap);
					ivFapiaoTips.setVisibility(View.VISIBLE);
					saveBitmapAndUpload(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 to a numbered file and records its path;
	 * saveAccountAttach sends that path later. With photoCount 0 the file is public_topic_img1.jpg
	 * and photoCount becomes 1. The path is added before the null check, so it is recorded even
	 * when photo is null.
	 */
	private void saveBitmapAndUpload(Bitmap photo) {
		// 以计数作为图片名字
		String imageName = Environment.getExternalStorageDirectory()
				+ "/public_topic_img" + (photoCount + 1) + ".jpg";
		photoNameList.add(imageName);
		photoCount++;
		// 判断bitmap对象是否为空
		if (photo != null) {
			// 图片的保存路径
			File temp = new File(imageName);
			try {
				// A createNewFile failure is only logged; the open that follows decides whether
				// the write succeeds.
				temp.createNewFile();
			} catch (IOException e) {
				Log.i("PublicTopicActivity", "在保存图片时出错：" + e.toString());
			}

			FileOutputStream fOut;
			try {
				fOut = new FileOutputStream(temp);
				// 保存一份到本地
				photo.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the crop activity on the given image with a 4:5 ratio and an 800 by 1000 px output
	 * written to temp.jpg, with return-data off, under request code PHOTORESOULT. Any exception is
	 * only printed, and then no crop result comes back.
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory() + "/temp.jpg"));
			Intent intent = new Intent("com.android.camera.action.CROP");
			// 设置裁切的图片的路径
			intent.setDataAndType(uri, "image/*");
			// 设置可裁切
			intent.putExtra("crop", true);
			// 设置图片在此页面显示的比例
			intent.putExtra("aspectX", 4);// 横向长度
			intent.putExtra("aspectY", 5);// 纵向
			// 设置图片输出的大小
			intent.putExtra("outputX", 800);
			intent.putExtra("outputY", 1000);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("scale", true);
			// 设置是否将数据保留在bitmap中返回
			intent.putExtra("return-data", false);
			// 设置输出的格式
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			// 是否关闭人脸检测
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, PHOTORESOULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 照片上传相关结束
}
