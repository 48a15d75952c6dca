/*
 * Shows a paged list of handed-over items, split into four tabs by handover status, and lets the
 * user move one item to another status. On start, the user type read from shared preferences
 * decides which of two list endpoints is used and which side (isFinancial) the fragment acts for;
 * each tab button resets the lists and paging through changeTabBg and then requests one status
 * code. Every list reply goes through replyForThisTab, which drops stale replies, and then to
 * mHandler, which appends the rows to one of four lists and binds one of two adapters. A row
 * button opens a confirm dialog that sends a save request, and changeStateHanler removes the item
 * from the list on success.
 */
package com.galsara.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.ChangeStuff;
import com.galsara.bean.ChangeStuffListResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.PagedListView;
import com.galsara.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the next-page listener of its own PagedListView, so paging calls back into this
 * fragment.
 */
public class ChangeStuffFragment extends SuperFragment implements PagedListView.OnNextPageListener {
    private PagedListView lv;
    private View lvFootView;
    /**
     * True unless the user type is 3 or 4; it picks getFinancialData (which also sends companyid)
     * over getCustomerData and swaps the status codes behind tabs 1 and 4.
     */
    private boolean isFinancial;
    /**
     * One buffer per status code; mHandler appends each page to the one matching changeStuffType,
     * and changeTabBg empties all four.
     */
    private List<ChangeStuff> fSending = new ArrayList<ChangeStuff>();
    private List<ChangeStuff> fKeeping = new ArrayList<ChangeStuff>();
    private List<ChangeStuff> cSending = new ArrayList<ChangeStuff>();
    private List<ChangeStuff> cKeeping = new ArrayList<ChangeStuff>();
    private String customerCompanyId;
    private String customerCompanyName;
    private ChangeStuffListAAdapter aAdapter;
    private ChangeStuffListBAdapter bAdapter;

    private String changeStuffType; // 可选值 11、12、21、22
    /**
     * Read by every row that aAdapter builds, so mHandler sets it before it binds a new aAdapter.
     */
    private String btnText;
    private static final String FINANCIAL_KEEPING = "11";
    private static final String FINANCIAL_SENDING = "12";
    private static final String CUSTOMER_KEEPING = "21";
    private static final String CUSTOMER_SENDING = "22";


    /**
     * The item whose status change was confirmed last; changeStateHanler removes it from aAdapter
     * when the save succeeds.
     */
    private ChangeStuff changeStuffItem;
    private Dialog changeStuffStateDialog;

    /**
     * Set to 1..6 in aAdapter's getView from isFinancial and changeStuffType, and -1 before any
     * row is drawn; a row button click reads it to choose the save endpoint and the new status.
     */
    private int type = -1;

    // Counts the tab changes, so a reply asked for before the latest one is dropped.
    private int tabChanges;

    /**
     * Gets the save reply directly, without the tab counter check, so it is handled even after the
     * tab has changed.
     */
    private Handler changeStateHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 更改完状态成功处理
            SuperBean result = (SuperBean) msg.obj;

            // Only a result that processRetData accepts shows the server message and drops the
            // item from the bound aAdapter.
            if (processRetData(result)) {
                CommonTools.showToast(getActivity(), result.message);
                aAdapter.remove(changeStuffItem);
                changeStuffItem = null;
                aAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Carries msg.what as the row type and msg.obj as the item from a row button to
     * changeStateDialog.
     */
    private Handler showDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ChangeStuff stuff = (ChangeStuff) msg.obj;
            changeStateDialog(msg.what, stuff);
        }
    };

    private String searchContent;

    /**
     * currentIndex 1..4 gives that tab a black background, white text and its "_over" icon, and
     * gives the other three a transparent background and black text; afterwards the fragment state
     * is reset for the new tab.
     */
    private void changeTabBg(int currentIndex) {
        Button btn1 = (Button) fragmentRootView.findViewById(R.id.btnReceiving);
        Button btn2 = (Button) fragmentRootView.findViewById(R.id.btnSending);
        Button btn3 = (Button) fragmentRootView.findViewById(R.id.btnHaves);
        Button btn4 = (Button) fragmentRootView.findViewById(R.id.btnHavens);


        int color1 = 0, color2 = 0, color3 = 0, color4 = 0;
        int textColor1 = 0, textColor2 = 0, textColor3 = 0, textColor4 = 0;
        int imgBg1 = 0, imgBg2 = 0, imgBg3 = 0, imgBg4 = 0;
        switch (currentIndex) {
            case 1:
                color1 = getResources().getColor(R.color.black);
                color2 = getResources().getColor(R.color.transparent);
                color3 = getResources().getColor(R.color.transparent);
                color4 = getResources().getColor(R.color.transparent);

                textColor1 = getResources().getColor(R.color.white);
                textColor2 = getResources().getColor(R.color.black);
                textColor3 = getResources().getColor(R.color.black);
                textColor4 = getResources().getColor(R.color.black);

                imgBg1 = R.drawable.ico_stuff_receivings_over;
                imgBg2 = R.drawable.ico_stuff_sendings;
                imgBg3 = R.drawable.ico_stuff_haves;
                imgBg4 = R.drawable.ico_stuff_havents;
                break;
            case 2:
                color2 = getResources().getColor(R.color.black);
                color1 = getResources().getColor(R.color.transparent);
                color3 = getResources().getColor(R.color.transparent);
                color4 = getResources().getColor(R.color.transparent);
                textColor2 = getResources().getColor(R.color.white);
                textColor1 = getResources().getColor(R.color.black);
                textColor3 = getResources().getColor(R.color.black);
                textColor4 = getResources().getColor(R.color.black);

                imgBg1 = R.drawable.ico_stuff_receivings;
                imgBg2 = R.drawable.ico_stuff_sendings_over;
                imgBg3 = R.drawable.ico_stuff_haves;
                imgBg4 = R.drawable.ico_stuff_havents;

                break;
            case 3:
                color3 = getResources().getColor(R.color.black);
                color2 = getResources().getColor(R.color.transparent);
                color1 = getResources().getColor(R.color.transparent);
                color4 = getResources().getColor(R.color.transparent);
                textColor3 = getResources().getColor(R.color.white);
                textColor2 = getResources().getColor(R.color.black);
                textColor1 = getResources().getColor(R.color.black);
                textColor4 = getResources().getColor(R.color.black);

                imgBg1 = R.drawable.ico_stuff_receivings;
                imgBg2 = R.drawable.ico_stuff_sendings;
                imgBg3 = R.drawable.ico_stuff_haves_over;
                imgBg4 = R.drawable.ico_stuff_havents;

                break;
            case 4:
                color4 = getResources().getColor(R.color.black);
                color2 = getResources().getColor(R.color.transparent);
                color3 = getResources().getColor(R.color.transparent);
                color1 = getResources().getColor(R.color.transparent);
                textColor4 = getResources().getColor(R.color.white);
                textColor2 = getResources().getColor(R.color.black);
                textColor3 = getResources().getColor(R.color.black);
                textColor1 = getResources().getColor(R.color.black);

                imgBg1 = R.drawable.ico_stuff_receivings;
                imgBg2 = R.drawable.ico_stuff_sendings;
                imgBg3 = R.drawable.ico_stuff_haves;
                imgBg4 = R.drawable.ico_stuff_havents_over;
                break;
        }

        btn1.setTextColor(textColor1);
        btn2.setTextColor(textColor2);
        btn3.setTextColor(textColor3);
        btn4.setTextColor(textColor4);

        btn1.setBackgroundColor(color1);
        btn2.setBackgroundColor(color2);
        btn3.setBackgroundColor(color3);
        btn4.setBackgroundColor(color4);

        btn1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imgBg1), null, null, null);
        btn2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imgBg2), null, null, null);
        btn3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imgBg3), null, null, null);
        btn4.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imgBg4), null, null, null);

        // The counter goes up before anything else, so a reply still pending for the old tab fails
        // the check in replyForThisTab and never appends to the emptied lists.
        tabChanges++;
        fSending.clear();
        fKeeping.clear();
        cSending.clear();
        cKeeping.clear();

        // Returns to page 1 with total 0 so the next request starts from the first page, and puts
        // the loading footer back. The empty view is cleared so addEmptyView can attach the
        // placeholder again.
        lv.setPage(1);
        lv.setTotal(0);
        lv.reCalculate();
        lv.addFooterView(lvFootView, true);
        lv.setEmptyView(null);
        // bAdapter stays null until mHandler first builds one for a keeping tab, so these calls
        // can throw, and the empty catches absorb it.
        try {
            aAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        try {
            bAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

	TextView tv;
	/**
	 * With an empty list and no empty view set, tv is moved into rlRootView. It is removed first
	 * because addView throws if the view already has a parent. tv is then stretched to fill the
	 * parent and becomes the list's empty view. With rows present and no empty view set, tv is
	 * only hidden. Once set, the empty view stays until changeTabBg clears it.
	 */
	private void addEmptyView(List list) {
		if (list.size() == 0) {
			if (lv.getEmptyView() == null) {
				((ViewGroup) fragmentRootView.findViewById(R.id.rlRootView)).removeView(tv);
				((ViewGroup) fragmentRootView.findViewById(R.id.rlRootView)).addView(tv);

				// tv gets layout params only after it has been added, which is why they are read
				// here and not where tv is inflated.
				ViewGroup.LayoutParams params = tv.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				tv.setLayoutParams(params);

				tv.setVisibility(View.VISIBLE);
				lv.setEmptyView(tv);
			}
		} else {
			if (lv.getEmptyView() == null) {

				tv.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; every later findViewById in this class goes through
        // fragmentRootView.
        fragmentRootView = inflater.inflate(R.layout.fragment_change_stuff, container, false);
        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments, customerCompanyId and customerCompanyName stay null, so the title
        // falls back to the string resource and companyid is sent as null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            customerCompanyId = bundle.getString("customerCompanyId");
            customerCompanyName = bundle.getString("customerCompanyName");
        }

        // initUI must come first, because loadData reads lv's page and rows and the reply handler
        // uses lv and the adapters.
        initUI();
        loadData(false);
        dealEvents();

    }

    private void initUI() {

        TextView tvTitle = (TextView) fragmentRootView.findViewById(R.id.tvTopTitle);

		// Inflated with no parent; addEmptyView attaches it only when a list comes back empty.
		tv = (TextView) layoutInflater.inflate(R.layout.no_item_mention, null);
        // Both null and the empty string fall back to the generic title.
        if (customerCompanyName != null && !"".equals(customerCompanyName)) {
            tvTitle.setText(customerCompanyName);
        } else {
            tvTitle.setText(getString(R.string.changeStuff));

        }

        lv = (PagedListView) fragmentRootView.findViewById(R.id.lv);
        lvFootView = layoutInflater.inflate(R.layout.list_loading_item, null);
        lv.addFooterView(lvFootView);
        // Bound to the still-empty fKeeping list until the first reply replaces the adapter.
        aAdapter = new ChangeStuffListAAdapter(getActivity(), R.layout.item_change_stuff_a, fKeeping);
        lv.setAdapter(aAdapter);
        lv.setNextPageListener(this);
    }

    /**
     * User types 3 and 4 request status "12" from the customer endpoint; all other users request
     * "22" from the agent endpoint. In each branch this is the code of the first tab
     * (btnReceiving). The user info is read from shared preferences twice.
     */
    private void loadData(boolean isShowLoading) {

        if (SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() == 3
                || SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() == 4) {
            changeStuffType = FINANCIAL_SENDING;
            isFinancial = false;
            getCustomerData(isShowLoading);
        } else {
            isFinancial = true;
            changeStuffType = CUSTOMER_SENDING;
            getFinancialData(isShowLoading);
        }
    }

    private void getCustomerData(boolean isShowLoading) {
        // Parameters go as alternating key and value entries; page and rows come from lv, so the
        // page requested follows PagedListView's own counter.
        CommonController.getInstance().requestDataForType(replyForThisTab(), getActivity(),
                ChangeStuffListResult.class, isShowLoading,
                "http://www.stuff-service.example/admin/index.php?d=luckypig&c=api_company_goods&m=goods_page",
                new String[]{"handoverstatus", changeStuffType, "page", String.valueOf(lv.getPage()), "rows",
                String.valueOf(lv.getRows()), "typename", searchContent});
    }

    private void getFinancialData(boolean isShowLoading) {
        // Same query as getCustomerData, plus the company id taken from the fragment arguments.
        CommonController.getInstance().requestDataForType(replyForThisTab(), getActivity(),
                ChangeStuffListResult.class, isShowLoading,
                "http://www.stuff-service.example/admin/index.php?d=luckypig&c=api_agent_goods&m=goods_page",
                new String[]{"handoverstatus", changeStuffType, "companyid", customerCompanyId, "page",
                String.valueOf(lv.getPage()), "rows", String.valueOf(lv.getRows()), "typename", searchContent});
    }

    // Hands the reply on only if no tab was changed or tapped again after the request was sent.
    private Handler replyForThisTab() {
        // Captures the counter when the request is built. For example, a request sent at 2 loses
        // its reply once a tab tap raises the counter to 3.
        final int tabChange = tabChanges;
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (tabChange == tabChanges) {
                    mHandler.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Status codes per tab when isFinancial is true: 1→22, 2→12, 3→11, 4→21. Otherwise: 1→12,
     * 2→22, 3→21, 4→11. Each click calls changeTabBg before it sets the code and sends the
     * request, so the reset always comes before the new reply.
     */
    private void dealEvents() {
        fragmentRootView.findViewById(R.id.btnReceiving).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeTabBg(1);
                if (isFinancial) {
                    changeStuffType = CUSTOMER_SENDING;
                    getFinancialData(false);
                } else {
                    changeStuffType = FINANCIAL_SENDING;
                    getCustomerData(false);
                }
            }
        });

        fragmentRootView.findViewById(R.id.btnSending).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeTabBg(2);
                if (isFinancial) {
                    changeStuffType = FINANCIAL_SENDING;
                    getFinancialData(false);
                } else {
                    changeStuffType = CUSTOMER_SENDING;
                    getCustomerData(false);
                }
            }
        });

        fragmentRootView.findViewById(R.id.btnHaves).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeTabBg(3);
                if (isFinancial) {
                    changeStuffType = FINANCIAL_KEEPING;
                    getFinancialData(false);
                } else {
                    changeStuffType = CUSTOMER_KEEPING;
                    getCustomerData(false);
                }
            }
        });

        fragmentRootView.findViewById(R.id.btnHavens).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeTabBg(4);
                if (isFinancial) {
                    changeStuffType = CUSTOMER_KEEPING;
                    getFinancialData(false);
                } else {
                    changeStuffType = FINANCIAL_KEEPING;
                    getCustomerData(false);
                }
            }
        });
    }

    /**
     * Builds rows that have an action button and a panel that can be opened, for the tabs whose
     * items can change status. It inflates a new view on every call and ignores convertView, so
     * the listeners and the panel state are set up fresh for each row.
     */
    @SuppressWarnings("rawtypes")
    private class ChangeStuffListAAdapter extends ArrayAdapter<ChangeStuff> {
        private int resourceId;

        public ChangeStuffListAAdapter(Context context, int textViewResourceId, List<ChangeStuff> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = layoutInflater.inflate(resourceId, null);

            final ChangeStuff itemStuff = getItem(position);

            final Button btn = (Button) view.findViewById(R.id.btn);

            final LinearLayout ll = (LinearLayout) view.findViewById(R.id.fl);

            btn.setText(btnText);
            // Tapping the row opens or closes its panel.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ll.getVisibility() == View.GONE) {
                        ll.setVisibility(View.VISIBLE);
                    } else {
                        ll.setVisibility(View.GONE);
                    }
                }
            });

            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(itemStuff.typename);
            int iconResource = 0;
            // When isFinancial is true: 11→1, 12→2, 22→3. Otherwise: 21→4, 12→5, 22→6. The
            // remaining pairs (21 when isFinancial, 11 otherwise) are the tabs mHandler shows
            // through bAdapter, so they do not reach this adapter through mHandler.
            if (isFinancial) {
                if (changeStuffType.equals(FINANCIAL_KEEPING)) {
                    type = 1;
                    iconResource = R.drawable.ico_stuff_have;
                } else if (changeStuffType.equals(FINANCIAL_SENDING)) {
                    type = 2;
                    iconResource = R.drawable.ico_stuff_sending;
                } else if (changeStuffType.equals(CUSTOMER_SENDING)) {
                    type = 3;
                    iconResource = R.drawable.ico_stuff_receiving;
                }
            } else {
                if (changeStuffType.equals(CUSTOMER_KEEPING)) {
                    type = 4;
                    iconResource = R.drawable.ico_stuff_have;
                } else if (changeStuffType.equals(FINANCIAL_SENDING)) {
                    type = 5;
                    iconResource = R.drawable.ico_stuff_receiving;
                } else if (changeStuffType.equals(CUSTOMER_SENDING)) {
                    type = 6;
                    iconResource = R.drawable.ico_stuff_sending;
                }
            }

            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResource, 0);

            // The click posts a message instead of opening the dialog itself, and it reads the
            // type field at click time, not when the row was built.
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = type;
                    msg.obj = itemStuff;
                    showDialogHandler.sendMessage(msg);
                }
            });
            return view;
        }
    }

    /**
     * Read-only rows for the tabs whose items have no action. It reuses convertView and casts it
     * to TextView, so item_textview's root must be a TextView.
     */
    @SuppressWarnings("rawtypes")
    private class ChangeStuffListBAdapter extends ArrayAdapter<ChangeStuff> {
        private int resourceId;

        public ChangeStuffListBAdapter(Context context, int textViewResourceId, List<ChangeStuff> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(resourceId, null);
            }

            ChangeStuff stuff = getItem(position);
            TextView tv = (TextView) convertView;
            tv.setText(stuff.typename);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                    R.drawable.ico_stuff_havent), null);

            return convertView;
        }
    }

    /**
     * The dialog is created once and sized to three quarters of the screen width (1080 px gives
     * 810 px). A new content view is inflated on each call and replaces the old one, so the
     * buttons are bound to this item and type.
     */
    private void changeStateDialog(final int type, final ChangeStuff stuff) {
        View contentView = layoutInflater.inflate(R.layout.dialog_change_stuff_state, null);

        if (changeStuffStateDialog == null) {
            changeStuffStateDialog = new Dialog(getActivity(), R.style.MyDialog);

            changeStuffStateDialog.getWindow().setLayout(CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        changeStuffStateDialog.setContentView(contentView);
        changeStuffStateDialog.show();

        contentView.findViewById(R.id.btnConfirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String url = "";
                // Types 1 to 3 come from the isFinancial branch and save through the agent
                // endpoint; types 4 to 6 save through the company endpoint.
                if (type == 1 || type == 2 || type == 3) {
                    url = "http://www.stuff-service.example/admin/index.php?d=luckypig&c=api_agent_goods&m=goods_save";
                } else {
                    url = "http://www.stuff-service.example/admin/index.php?d=luckypig&c=api_company_goods&m=goods_save";
                }
                changeStuffItem = stuff;
                String state = null;
                // New status per type: 1 (11) → 12, 2 (12) → 11, 3 (22) → 11, 4 (21) → 22, 5 (12)
                // → 21, 6 (22) → 21. A type outside 1 to 6 leaves state null.
                switch (type) {
                    case 1:
                        state = FINANCIAL_SENDING;
                        break;
                    case 2:
                    case 3:
                        state = FINANCIAL_KEEPING;
                        break;
                    case 4:
                        state = CUSTOMER_SENDING;
                        break;
                    case 5:
                    case 6:
                        state = CUSTOMER_KEEPING;
                        break;
                }

                CommonController.getInstance().requestDataForType(changeStateHanler, getActivity(),
                        SuperBean.class,
                        url,
                        new String[]{"handoverid", stuff.handoverid, "handoverstatus", state});

                changeStuffStateDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeStuffStateDialog.dismiss();
            }
        });
    }

    /**
     * Receives list replies that passed the tab counter check in replyForThisTab.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                if (processRetData((SuperBean) msg.obj)) {
                    ChangeStuffListResult result = (ChangeStuffListResult) msg.obj;

                    // A missing or empty rows list is replaced by an empty one, so addAll and
                    // addEmptyView work on it and the empty view can appear.
                    if (result.data.rows == null || result.data.rows.size() <= 0) {
                        result.data.rows = new ArrayList<ChangeStuff>();
                    }

                    // The server total goes to PagedListView, which uses it for paging.
                    lv.setTotal(result.data.total);
                    // A later page is appended to the rows shown, so the list keeps its place once the
                    // adapter is set again.
                    int firstVisible = lv.getPage() > 1 ? lv.getFirstVisiblePosition() : 0;

                    // The status code picks the buffer, the adapter type and the button label. A
                    // new adapter is bound over a buffer that already holds the earlier pages, so
                    // the whole list is shown again.
                    if (changeStuffType.equals(FINANCIAL_KEEPING)) {
                        fKeeping.addAll(result.data.rows);
                        addEmptyView(fKeeping);
                        if (isFinancial) {
                            btnText = "确认送出";
                            aAdapter = new ChangeStuffListAAdapter(getActivity(), R.layout.item_change_stuff_a,
                                    fKeeping);
                            lv.setAdapter(aAdapter);
                            lv.reCalculate();
                        } else {
                            bAdapter = new ChangeStuffListBAdapter(getActivity(), R.layout.item_textview, fKeeping);
                            lv.setAdapter(bAdapter);
                            lv.reCalculate();
                        }

                    } else if (changeStuffType.equals(FINANCIAL_SENDING)) {
                        if (isFinancial) {
                            btnText = "取消送出";
                        } else {
                            btnText = "确认收到";
                        }
                        fSending.addAll(result.data.rows);
                        addEmptyView(fSending);
                        aAdapter = new ChangeStuffListAAdapter(getActivity(), R.layout.item_change_stuff_a,
                                fSending);
                        lv.setAdapter(aAdapter);
                        lv.reCalculate();
                    } else if (changeStuffType.equals(CUSTOMER_KEEPING)) {
                        cKeeping.addAll(result.data.rows);
                        addEmptyView(cKeeping);
                        if (isFinancial) {
                            bAdapter = new ChangeStuffListBAdapter(getActivity(), R.layout.item_textview, cKeeping);
                            lv.setAdapter(bAdapter);
                            lv.reCalculate();
                        } else {
                            btnText = "确认送出";
                            aAdapter = new ChangeStuffListAAdapter(getActivity(), R.layout.item_change_stuff_a,
                                    cKeeping);
                            lv.setAdapter(aAdapter);
                            lv.reCalculate();
                        }


                    } else if (changeStuffType.equals(CUSTOMER_SENDING)) {
                        cSending.addAll(result.data.rows);
                        addEmptyView(cSending);
                        if (isFinancial) {
                            btnText = "确认收到";
                        } else {
                            btnText = "取消送出";
                        }
                        aAdapter = new ChangeStuffListAAdapter(getActivity(), R.layout.item_change_stuff_a,
                                cSending);
                        lv.setAdapter(aAdapter);
                        lv.reCalculate();
                    }
                    // Puts the list back at the row that was first on screen before the adapter
                    // was replaced; on page 1 it goes to the top.
                    lv.setSelection(firstVisible);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Requests the current status again for lv's current page with no loading indicator, through
     * the same endpoint choice as loadData.
     */
    @Override
    public void getDataFromServer() {
        if (isFinancial) {
            getFinancialData(false);
        } else {
            getCustomerData(false);
        }
    }
}
