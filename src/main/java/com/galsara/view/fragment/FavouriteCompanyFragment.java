/*
 * Shows one company's detail page with a favourite toggle and a bottom menu bar. onActivityCreated
 * reads the company id from the arguments, initUI binds the views and the toggle's click listener,
 * and loadWebInfo requests the detail. mWebDetailHandler sets the favourite button's state, stores
 * busiId, shows the default content page and builds the bottom menu. Menu taps go through
 * goToPage, which swaps in an ActionTypeOne or ActionTypeTwo fragment. Favourite clicks send an
 * add or remove request; mFavouriteHandler flips the button and sets the static
 * favouriteStateChanged flag that the favourite list reads.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.List;

public class FavouriteCompanyFragment extends SuperFragment {
	private WebDetailResult result;
	/**
	 * Shared by all instances; reset to false in onActivityCreated and set true after any
	 * successful add or remove. FavouriteCompanyListFragment reads and clears it in
	 * onHiddenChanged to decide whether to reload.
	 */
	public static boolean favouriteStateChanged = false;
	
	private String companyId;
	private String busiId;
	private boolean isFinancialCompany;
	
	/**
	 * Its Integer tag holds the favourite state: 0 means the company is currently a favourite
	 * (remove drawable shown) and 1 means it is not. The click listener and mFavouriteHandler both
	 * branch on this tag.
	 */
	private Button ivFavourite;

	/**
	 * Record id that the delete request needs; set from the detail response when its keepid is not
	 * "0", or from a successful add response.
	 */
	private String keepId;
	
	private LinearLayout llBottomMenus;
	private boolean isShowFavourite;
	private PopupWindow menuPopuWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return fragmentRootView = inflater.inflate(R.layout.fragment_small_web,
				container, false);
	}
	
	protected void showDefaultPage() {
		// Action id "0" selects the default page, the same as the fallback branch of goToPage.
		ActionTypeOneFragment fragment = new ActionTypeOneFragment("0", busiId + "");
		replaceFragment(fragment, "actionTypeOneFragment", null);
		
	}

	@SuppressLint("ResourceAsColor")
	protected void showMenu(List<WebMenu> menuList) {
		// Adds one weighted TextView per top-level menu, with a divider image between neighbours
		// but none after the last.
		for (int i = 0; i < menuList.size(); i++) {
			final WebMenu menu = menuList.get(i);
			final TextView btn = new TextView(mContext);
			btn.setText(menu.actionname);
			btn.setTag(menu.actionid);
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(16);
			if (menu.children != null && menu.children.size() > 0) {
				// Menus with children open a popup listing the sub-menus
				btn.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("ResourceAsColor")
					@Override
					public void onClick(View v) {
						LinearLayout ll = new LinearLayout(mContext);
						ll.setGravity(Gravity.CENTER_HORIZONTAL);
						ll.setOrientation(LinearLayout.VERTICAL);
						// A new popup is built on every tap and kept in the field so a child
						// item's listener can dismiss it.
						menuPopuWindow = new PopupWindow(ll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

						// Android needs a background drawable before a touch outside the popup can
						// close it.
						menuPopuWindow.setBackgroundDrawable(new BitmapDrawable());
						menuPopuWindow.setOutsideTouchable(true);
						menuPopuWindow.setFocusable(true);
						ll.setBackgroundResource(R.drawable.site_submenu_bg);
						
						for (int i = 0; i < menu.children.size(); i++) {
							final WebMenu childMenu = menu.children.get(i);
							TextView b = new TextView(mContext);
							b.setTextColor(Color.BLACK);
							b.setPadding(0, 10, 0, 10);
							b.setGravity(Gravity.CENTER);
							ll.addView(b);
							// Divider images go only between children, so n children produce n-1
							// lines.
							if (i != menu.children.size() - 1) {
								ImageView iv = new ImageView(mContext);
								iv.setImageResource(R.drawable.site_submenu_line);
								ll.addView(iv);
							}
							b.setText(childMenu.actionname);
							b.setTag(childMenu.actionid);
							b.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									menuPopuWindow.dismiss();
									goToPage(childMenu);
								}
							});
						}
						
						// Anchored to the window's bottom-left corner. Example: a button at x 200
						// with width 160 gives x 220; a bar 100 high gives a y offset of 70, just
						// above the bar.
						menuPopuWindow.showAtLocation(btn, Gravity.BOTTOM
								| Gravity.LEFT, (int) btn.getX() + btn.getWidth()/8, llBottomMenus.getHeight() - 30);
					}
				});
			} else {
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goToPage(menu);
					}
				});
			}
			// 获取LayoutParams对象
			llBottomMenus.addView(btn);
			// Read only after addView, because adding the view is what gives it
			// LinearLayout.LayoutParams. Weight 1 splits the bar width equally among the buttons.
			LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
			btnLayoutParams.weight = 1;
			
			btn.setLayoutParams(btnLayoutParams);
			if (i != menuList.size() -1) {
				ImageView iv = new ImageView(mContext);
				iv.setImageResource(R.drawable.site_tab_line);
				llBottomMenus.addView(iv);
			}
		}
	}

	

private void goToPage(WebMenu menu) {
	// Type "1" opens ActionTypeOne and "2" opens ActionTypeTwo, each with the menu's action id.
	// Any other value, including null, falls back to the default page.
	if("1".equals(menu.actiontype)) {
		ActionTypeOneFragment fragment = new ActionTypeOneFragment(menu.actionid + "", busiId + "");
		replaceFragment(fragment, "actionTypeOneFragment", null);
	} else if ("2".equals(menu.actiontype)) {
		ActionTypeTwoFragment fragment = new ActionTypeTwoFragment(menu.actionid + "", busiId + "");
		replaceFragment(fragment, "actionTypeTwoFragment", null);

	} else {
		ActionTypeOneFragment fragment = new ActionTypeOneFragment("0", busiId + "");
		replaceFragment(fragment, "actionTypeOneFragment", null);

	}
	
}

private void dealEvents() {

}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments must not be null, so the caller has to supply a Bundle.
		companyId = getArguments().getString("financialCompanyId");
		favouriteStateChanged = false;
		// initUI must run before loadWebInfo: it sets isFinancialCompany, which the request reads,
		// and binds the views the response handler uses.
		initUI();
		dealEvents();
		
		loadWebInfo();
	}

	private void loadWebInfo() {
		// idtype is lps_agent or lps_company; because initUI sets isFinancialCompany to false, it
		// is lps_company.
		CommonController.getInstance()
		.requestDataForType(
				mWebDetailHandler,
				mContext,
				WebDetailResult.class,
				"http://api.finance-portal.example/admin/index.php?d=portal&c=api_busi&m=busi_info",
				new String[] { 
						"idtype", isFinancialCompany ? "lps_agent" : "lps_company",
						"idvalue", companyId
						});
	}
	
	  private Handler mFavouriteHandler = new Handler(){
			public void handleMessage(Message msg) {
				if (!processRetData((SuperBean) msg.obj)) {
					return;
				}
				// The tag, read when the response arrives, tells which request was sent. Tag 0
				// means a delete, answered by a plain SuperBean; otherwise it was an add, answered
				// by an AddFavoriteResult carrying the new keepid. On failure only the toast
				// shows, and the tag and drawable stay as they were.
				if ((Integer)ivFavourite.getTag() == 0) {
					SuperBean result = (SuperBean) msg.obj;
					CommonTools.showToast(mContext, result.message);
					if (result.success) {
						favouriteStateChanged = true;
						ivFavourite.setTag(1);
						ivFavourite.setBackgroundResource(R.drawable.btn_addfavourite1);
					}
				} else {
					AddFavoriteResult result = (AddFavoriteResult) msg.obj;
					CommonTools.showToast(mContext, result.message);
					if (result.success) {
						favouriteStateChanged = true;
						keepId = result.data.keepid;
						ivFavourite.setTag(0);
						ivFavourite.setBackgroundResource(R.drawable.btn_removefavourite1);

					}
				}
			}
		};

		private Handler mWebDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!processRetData((SuperBean) msg.obj)) {
				return;
			}
			result = (WebDetailResult) msg.obj;
			String fromWhichFragment = getArguments().getString("fromWhichFragment");
			// When the page is opened from topicDetail and the response is for a company,
			// companyId is replaced by the response's idvalue, so a later add request uses that
			// id.
			if ("topicDetail".equals(fromWhichFragment) && "lps_company".equals(result.data.idtype)) {
				isShowFavourite = true;
				companyId = result.data.idvalue;
			}
			if(isShowFavourite) {
				ivFavourite.setVisibility(View.VISIBLE);
			} 
			if (result.success) {
				// A keepid of "0" means the company is not a favourite; any other value is kept
				// for a later delete.
				if ("0".equals(result.data.keepid)) {
					ivFavourite.setBackgroundResource(R.drawable.btn_addfavourite1);
					
					ivFavourite.setTag(1);
				} else {
					keepId = result.data.keepid;
					ivFavourite.setBackgroundResource(R.drawable.btn_removefavourite1);

					ivFavourite.setTag(0);
				}
				// Must be set before showDefaultPage and showMenu, since both pass busiId into
				// child fragments.
				busiId = result.data.busiid;
				showDefaultPage();
				if (result.data.action_tree != null && result.data.action_tree.size() > 0) {
					showMenu(result.data.action_tree);					
				}
			} else {
				CommonTools.showToast(mContext, result.message);
			}
		}
		
	};

	private void initUI() {
		ivFavourite = (Button) fragmentRootView.findViewById(R.id.btnRight);
		llBottomMenus = (LinearLayout) fragmentRootView.findViewById(R.id.llBottomMenus);
		// Both flags are fixed here each time the view is set up, before loadWebInfo reads
		// isFinancialCompany.
		isFinancialCompany = false;
		isShowFavourite = true;
		ivFavourite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tag 0: already a favourite, so remove it; otherwise add it
				if ((Integer)v.getTag() == 0) {
					// Both requests report to mFavouriteHandler, which reads the tag again to tell
					// the two response types apart.
					CommonController.getInstance()
					.requestDataForType(
							mFavouriteHandler,
							mContext,
							SuperBean.class,
							"http://api.finance-portal.example/admin/index.php?d=luckypig&c=api_member_keep&m=keep_delete",
							new String[] {
									"keepid", keepId
									});
				} else {
					CommonController.getInstance()
					.requestDataForType(
							mFavouriteHandler,
							mContext,
							AddFavoriteResult.class,
							"http://api.finance-portal.example/admin/index.php?d=luckypig&c=api_member_keep&m=keep_save",
							new String[] {
									"companyid", companyId
									});
				}
			}
		});
	}

	

}
