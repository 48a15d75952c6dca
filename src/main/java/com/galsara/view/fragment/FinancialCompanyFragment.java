/*
 * Displays one company's home page, with a favourite toggle, an optional "choose" button and a
 * bottom menu bar built from server data. onActivityCreated reads the arguments, and initUI
 * decides from the origin fragment whether the entity is a financial company and which buttons
 * show. loadWebInfo then requests the page details. The detail handler sets the favourite state,
 * loads the default content fragment and builds the menu, whose items swap in content fragments by
 * action type. The favourite button's tag holds its state between clicks and responses, and the
 * static favouriteStateChanged flag tells the list fragment to reload.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.AddFavoriteResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.WebDetailResult;
import com.galsara.bean.WebMenu;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

import java.util.List;

public class FinancialCompanyFragment extends SuperFragment {
	private String keepId;
	private String busiId;
	private WebDetailResult result; // 这个主页页面的基础信息
	// 是否是金融公司（直接通过监控财富列表和搜索进来的是金融公司）
	private boolean isFinancialCompany;
	private Button ivFavourite;
	private Button btnChoose;
	/**
	 * Starts as the financialCompanyId argument; on the topicDetail path it is replaced by the
	 * returned idvalue; it is sent as companyid when saving a favourite.
	 */
	private String companyId;
	/**
	 * Can only make the favourite button visible in the detail handler, never hide it; initUI
	 * clears it for financial companies and for the user's own admin company.
	 */
	private boolean isShowFavourite;
	private LinearLayout llBottomMenus;
	private PopupWindow menuPopuWindow;

	/**
	 * Static, so shared by every instance: reset on activity creation, set after any successful
	 * add or remove, then read and cleared by FinancialCompanyListFragment when it is shown again.
	 */
	public static boolean favouriteStateChanged = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return fragmentRootView = inflater.inflate(
				R.layout.fragment_small_web, container, false);
	}

	private Handler mWebDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				result = (WebDetailResult) msg.obj;
				// When the page came from a topic, the favourite shows only if the returned idtype
				// is lps_company, and companyId takes idvalue so a later save targets that
				// company.
				if ("topicDetail"
						.equals(getArguments().getString("fromWhichFragment"))) {
					if ("lps_company".equals(result.data.idtype)) {
						isShowFavourite = true;
						companyId = result.data.idvalue;
					}
				}
				if (isShowFavourite) {
					ivFavourite.setVisibility(View.VISIBLE);
				}
				if (result.success) {
					// keepid "0" means not kept: tag 1 makes the next click a save. Any other
					// keepid is stored for the delete request and tag 0 makes the next click a
					// delete.
					if ("0".equals(result.data.keepid)) {
						ivFavourite
								.setBackgroundResource(R.drawable.btn_addfavourite1);
						ivFavourite.setTag(1);
					} else {
						keepId = result.data.keepid;
						ivFavourite
								.setBackgroundResource(R.drawable.btn_removefavourite1);
						ivFavourite.setTag(0);
					}
					busiId = result.data.busiid;
					// The default page loads before the menu is built, so content appears even
					// when action_tree is empty.
					showDefaultPage();
					if (result.data.action_tree != null
							&& result.data.action_tree.size() > 0) {
						showMenu(result.data.action_tree);
					}
				} else {
					CommonTools.showToast(mContext, result.message);
				}
			}
		}
	};

	/**
	 * Uses action id "0", the same page goToPage falls back to for an unknown action type.
	 */
	protected void showDefaultPage() {
		ActionTypeOneFragment fragment = new ActionTypeOneFragment("0", busiId
				+ "");
		replaceFragment(fragment, "actionTypeOneFragment", null);
	}

	@SuppressLint("ResourceAsColor")
	protected void showMenu(List<WebMenu> menus) {
		// Each entry becomes a weight-1 TextView, so entries share the bar's width equally. A
		// separator goes between entries but not after the last, e.g. three menus give text, line,
		// text, line, text.
		for (int i = 0; i < menus.size(); i++) {
			final WebMenu menu = menus.get(i);
			final TextView btn = new TextView(mContext);
			btn.setText(menu.actionname);
			btn.setTag(menu.actionid);
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(16);
			// Entries with children open a popup of sub-entries; entries without children navigate
			// directly.
			if (menu.children != null && menu.children.size() > 0) {
				btn.setOnClickListener(new OnClickListener() {
					@SuppressLint("ResourceAsColor")
					public void onClick(View arg0) {
						LinearLayout ll = new LinearLayout(mContext);
						ll.setGravity(Gravity.CENTER_HORIZONTAL);
						ll.setOrientation(LinearLayout.VERTICAL);
						ll.setBackgroundResource(R.drawable.site_submenu_bg);
						// A new popup is built on every tap and kept in a field so the child click
						// listeners can dismiss it. The background drawable together with
						// outside-touchable and focusable lets a tap outside close it.
						menuPopuWindow = new PopupWindow(ll,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						menuPopuWindow
								.setBackgroundDrawable(new BitmapDrawable());
						menuPopuWindow.setOutsideTouchable(true);
						menuPopuWindow.setFocusable(true);
						for (int j = 0; j < menu.children.size(); j++) {
							final WebMenu m = menu.children.get(j);
							// This loop-scoped btn shadows the outer one only inside the loop;
							// after the loop, showAtLocation anchors on the tapped top-level
							// entry.
							TextView btn = new TextView(mContext);
							btn.setTextColor(Color.BLACK);
							btn.setPadding(0, 10, 0, 10);
							btn.setGravity(Gravity.CENTER);
							ll.addView(btn);
							if (j != (menu.children.size() - 1)) {
								ImageView iv = new ImageView(mContext);
								iv.setImageResource(R.drawable.site_submenu_line);
								ll.addView(iv);
							}
							btn.setText(m.actionname);
							btn.setTag(m.actionid);
							btn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									menuPopuWindow.dismiss();
									goToPage(m);
								}
							});
						}
						// Anchored bottom-left at x = entry x plus an eighth of its width, e.g. x
						// 200 and width 160 give 220. y is the bar height, plus 60dp when
						// getTiyan() is true.
						if (SharedPreferenceUtils.getTiyan()) {
							menuPopuWindow
									.showAtLocation(
											btn,
											Gravity.LEFT | Gravity.BOTTOM,
											(int) btn.getX()+btn.getWidth()/8,
											llBottomMenus.getHeight()
													+ getActivity()
															.getResources()
															.getDimensionPixelSize(
																	R.dimen.dimen_60dp));
						} else {
							menuPopuWindow.showAtLocation(
									btn,
									Gravity.LEFT | Gravity.BOTTOM,
									(int) btn.getX()+btn.getWidth()/8,
									llBottomMenus.getHeight());
						}
					}
				});
			} else {
				btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goToPage(menu);
					}
				});
			}
			llBottomMenus.addView(btn);
			// The cast holds because addView into a LinearLayout gives the child
			// LinearLayout.LayoutParams; the weight can only be set after adding.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn
					.getLayoutParams();
			params.weight = 1f;
			btn.setLayoutParams(params);

			if (i != menus.size() - 1) {
				ImageView iv = new ImageView(mContext);
				iv.setImageResource(R.drawable.site_tab_line);
				llBottomMenus.addView(iv);
			}
		}
	}

	/**
	 * actiontype "1" opens a type-one page and "2" a type-two page, both with the entry's
	 * actionid. Anything else, including null, opens the default page with action "0".
	 */
	private void goToPage(WebMenu m) {
		if ("1".equals(m.actiontype)) {
			ActionTypeOneFragment fragment = new ActionTypeOneFragment(m.actionid
					+ "", busiId + "");
			replaceFragment(fragment, "actionTypeOneFragment", null);
		} else if ("2".equals(m.actiontype)) {
			ActionTypeTwoFragment fragment = new ActionTypeTwoFragment(m.actionid
					+ "", busiId + "");
			replaceFragment(fragment, "actionTypeTwoFragment", null);
		} else {
			ActionTypeOneFragment fragment = new ActionTypeOneFragment("0",
					busiId + "");
			replaceFragment(fragment, "actionTypeOneFragment", null);
		}
	}

	private void dealEvents() {
		// Passes the incoming company id and the business name from the detail response, so it
		// reads result, which is set only once the details arrive.
		btnChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle b = new Bundle();
				b.putString("financialCompanyId", getArguments().getString(
						"financialCompanyId"));
				b.putString("financialCompanyName", result.data.businame);
				switchFragment(new FindCompanyToProxyFragment(), "companyFragment",
						"findCompanyToProxyFragment", b);
			}
		});
	}

	/**
	 * Decides which request was answered by reading the button tag at response time: tag 0 means a
	 * delete (plain SuperBean), otherwise a save returning a new keepid. A success flips the tag
	 * and icon.
	 */
	private Handler mFavouriteHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				if ((Integer) ivFavourite.getTag() == 0) {
					SuperBean result = (SuperBean) msg.obj;
					CommonTools.showToast(mContext, result.message);
					if (result.success) {
						favouriteStateChanged = true;
						ivFavourite.setTag(1);
						ivFavourite
								.setBackgroundResource(R.drawable.btn_addfavourite1);
					}
				} else {
					AddFavoriteResult result = (AddFavoriteResult) msg.obj;
					CommonTools.showToast(mContext, result.message);
					if (result.success) {
						favouriteStateChanged = true;
						keepId = result.data.keepid;
						ivFavourite.setTag(0);
						ivFavourite
								.setBackgroundResource(R.drawable.btn_removefavourite1);
					}
				}
			}
		}
	};

	private Handler mReportHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			SuperBean result = (SuperBean) msg.obj;
			CommonTools.showToast(mContext, result.message);
		}
	};

	/**
	 * initUI must run before loadWebInfo, because the detail handler uses the views and flags it
	 * sets up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		companyId = getArguments().getString("financialCompanyId");
		favouriteStateChanged=false;
		initUI();
		dealEvents();
		loadWebInfo();
	}

	/**
	 * From a topic, the page is looked up by user (idtype lps_user with the userId argument).
	 * Otherwise it is looked up by companyId, with idtype lps_agent for a financial company and
	 * lps_company otherwise.
	 */
	private void loadWebInfo() {
		if ("topicDetail".equals(getArguments()
				.getString("fromWhichFragment"))) {
			CommonController
					.getInstance()
					.requestDataForType(
							mWebDetailHandler,
							mContext,
							WebDetailResult.class,
							"http://www.server.example/admin/index.php?d=portal&c=api_busi&m=busi_info",
							"idtype", "lps_user", "idvalue",
							getArguments().getString("userId"));
		} else {
			Log.i("zhengping", "isFinancialCompany="+isFinancialCompany);
			Log.i("zhengping", "companyId="+companyId);
			CommonController
					.getInstance()
					.requestDataForType(
							mWebDetailHandler,
							mContext,
							WebDetailResult.class,
							"http://www.server.example/admin/index.php?d=portal&c=api_busi&m=busi_info",
							"idtype", isFinancialCompany ? "lps_agent" : "lps_company",
							"idvalue", companyId);
		}
	}

	/**
	 * The origin fragment selects isFinancialCompany. The list sets true. User information sets
	 * true for user types 1–2 and false for 3–4, leaving other types at false. Favourite list and
	 * main pages use the argument flag and enable the favourite. Visitor uses the flag and hides
	 * choose.
	 */
	private void initUI() {
		ivFavourite = (Button) fragmentRootView.findViewById(R.id.btnRight);
		btnChoose = (Button) fragmentRootView.findViewById(R.id.btnChoose);
		llBottomMenus = (LinearLayout) fragmentRootView
				.findViewById(R.id.llBottomMenus);
		String fromFragment = getArguments().getString("fromWhichFragment");
		if ("financialCompanyListFragment".equals(fromFragment)) {
			isFinancialCompany = true;
		} else if ("userInformationFragment".equals(fromFragment)) {
			int userType = SharedPreferenceUtils.getUserInfo(mContext)
					.getUserType();
			if (userType == 3 || userType == 4) {
				isFinancialCompany = false;
			} else if (userType == 1 || userType == 2) {
				isFinancialCompany = true;
			}
		} else if ("favouriteCompanyListFragment".equals(fromFragment)
				|| "finanicialCompanyMainFragment".equals(fromFragment) 
				|| "customerCompanyMainFragment".equals(fromFragment)) {
			isFinancialCompany = false;
			if("mainFragment".equals(fromFragment) 
					|| "finanicialCompanyMainFragment".equals(fromFragment) 
					|| "customerCompanyMainFragment".equals(fromFragment)){
				isFinancialCompany = getArguments().getBoolean("isFinancialCompany");
			}
			isShowFavourite = true;
			
		} else if ("topicDetail".equals(fromFragment)) {

		}else if("visitorFragment".equals(fromFragment)){
			btnChoose.setVisibility(View.GONE);
			isFinancialCompany = getArguments().getBoolean("isFinancialCompany");
		}
		ivFavourite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag 0 means currently kept, so the click deletes by keepId; any other tag saves
				// by companyId.
				if ((Integer) v.getTag() == 0) {
					CommonController
							.getInstance()
							.requestDataForType(
									mFavouriteHandler,
									mContext,
									SuperBean.class,
									"http://www.server.example/admin/index.php?d=luckypig&c=api_member_keep&m=keep_delete",
									"keepid", keepId);
				} else {
					CommonController
							.getInstance()
							.requestDataForType(
									mFavouriteHandler,
									mContext,
									AddFavoriteResult.class,
									"http://www.server.example/admin/index.php?d=luckypig&c=api_member_keep&m=keep_save",
									"companyid", companyId);
				}
			}
		});
		// Financial companies never show the favourite, and show choose unless opened from the
		// visitor page. Other companies hide choose and suppress the favourite when companyId
		// equals the user's admincompanyid.
		if (isFinancialCompany) {
			isShowFavourite = false;
			if("visitorFragment".equals(fromFragment)){
				btnChoose.setVisibility(View.GONE);
			}else{
				btnChoose.setVisibility(View.VISIBLE);
			}
		} else {
			if (companyId != null
					&& companyId.equals(SharedPreferenceUtils.getUserInfo(
							mContext).admincompanyid)) {
				isShowFavourite = false;
			}
			btnChoose.setVisibility(View.GONE);
		}
		// isFromSelf hides choose regardless of the checks above.
		if (getArguments().getBoolean("isFromSelf")) {
			btnChoose.setVisibility(View.GONE);
		}
	}

}
