/*
 * Shows a paged, searchable list of customer companies whose request parameters, row text, icon
 * and click target all depend on a show-type string read from the fragment arguments.
 * Pull-to-refresh, load-more, the search button and reset() set currentPage and then call
 * getSpecifiedPageOfCustomerCompany, which sends the request through CommonController with
 * mHandler as the reply target. handleMessage then replaces customerCompanyList for page 1 or
 * appends to it for later pages, and notifies the adapter, which reads that same list. A row click
 * packs the company's id, short name and serviceextend into a Bundle and switches to the fragment
 * chosen by the show type. initUI must have run before dealEvents or reset, since both use the
 * views it finds.
 */
package com.galsara.view.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.galsara.R;
import com.galsara.bean.CustomerCompany;
import com.galsara.bean.CustomerCompanyListResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.PagedListView;
import com.galsara.util.image.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * 客户列表
 */
public class CustomerCompanyListFragment extends SuperFragment implements PagedListView.OnNextPageListener {

    private AbPullListView lvCustomerCompany;
	private CustomerCompanyListAdapter customerCompanyListAdapter;
    private ImageView ivSearch;
    private EditText etSearch;

    /**
     * Sent as the companyname filter on every request; it changes only when the search icon is
     * tapped, to the text typed at that moment.
     */
    private String searchContent = "";
    /**
     * Empty unless the arguments supply it; it picks the request ordering, the row count text and
     * icon, and the fragment opened on click.
     */
    private String customerCompanyListShowType = ""; // 表示显示的是哪一个模块的客户公司列表

    /**
     * One-based page number sent with each request; handleMessage steps it back after a failed
     * load of a later page.
     */
    private int currentPage = 1;
    /**
     * Server-reported row count, overwritten by each good reply; onLoadMore compares the list size
     * with it to know when no pages remain.
     */
    private int total = 0;
    /**
     * Rows asked for per request in every mode except the phone book one, which asks for 3.
     */
    private int pageSize = 20;
    /**
     * Backing list of the adapter, so customerCompanyListAdapter.clear() empties this list too and
     * getView indexes it directly.
     */
    private List<CustomerCompany> customerCompanyList = new ArrayList<CustomerCompany>();
    
    /**
     * Loads row logos; created in onActivityCreated before initUI so it exists by the time getView
     * runs.
     */
    private ImageHelper imageHelper;
    
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only replies that processRetData accepts change the list; after a failed one the
			// page is asked for again next time, and the indicators stop either way.
			if (processRetData((SuperBean)msg.obj)) {
				// The cast relies on every request in getSpecifiedPageOfCustomerCompany naming
				// CustomerCompanyListResult.class as its reply type.
				CustomerCompanyListResult customerCompanyListResult = (CustomerCompanyListResult)msg.obj;
				
				// Page 1 comes from a refresh, a search or reset, so old rows are dropped; later
				// pages are appended.
				if (currentPage == 1) {
					total = 0;
					customerCompanyList.clear();
				}
				
				total = Integer.parseInt(customerCompanyListResult.data.total);
				
				// phoneBookFragment从入口进入此Fragment不分页，只显示前3个
				if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("phoneBookFragment")) {
					// Example: the server reports 57 companies, so total becomes 3; the phone book
					// request asks for 3 rows, so after the first page the list size equals total
					// and onLoadMore stops instead of fetching more.
					total = Math.min(total, 3);
				}
				
				customerCompanyList.addAll(customerCompanyListResult.data.rows);
				
				// The placeholder is added at most once, because after the first time the list
				// already has an empty view.
				if (customerCompanyList.size() == 0 && lvCustomerCompany.getEmptyView() == null) {
					TextView tv = (TextView)layoutInflater.inflate(R.layout.no_item_mention, null);
					// The placeholder goes into the root layout and is stretched to fill it before
					// being set as the empty view.
					ViewGroup vg = (ViewGroup)fragmentRootView.findViewById(R.id.rlRootView);
					vg.addView(tv);
					ViewGroup.LayoutParams lp = tv.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					tv.setLayoutParams(lp);
					lvCustomerCompany.setEmptyView(tv);
				}
				customerCompanyListAdapter.notifyDataSetChanged();
			} else if (currentPage > 1) {
				currentPage--;
			}
			// Runs after good and failed replies alike, which also re-enables the list that reset
			// disables.
			lvCustomerCompany.stopRefresh();
			lvCustomerCompany.stopLoadMore();
			lvCustomerCompany.setEnabled(true);
		}
	};

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Kept in fragmentRootView so initUI and the empty-view code can look up views later.
        fragmentRootView = inflater.inflate(R.layout.fragment_customer_list, container, false);
        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // 获取由哪个模块传入的数据
        Bundle bundle = getArguments();
        // Without arguments, the show type, openType and companyid keep their empty defaults.
        if (bundle != null) {
            customerCompanyListShowType = bundle.getString("customerCompanyShowType");
            openType = bundle.getString("opentype");
            companyid = bundle.getString("companyid");
        }
        
        imageHelper = new ImageHelper(getActivity());

        initUI();
        dealEvents();
    }

    /**
     * openType is forwarded to SmallHelperFragment in notice mode; companyid picks the one row
     * that shows the new-message icon.
     */
    private String openType = "";
    private String companyid = "";
    private void initUI() {
        // 顶部标题
        TextView tvTopTitle = (TextView)fragmentRootView.findViewById(R.id.tvTopTitle);
        tvTopTitle.setText(getString(R.string.chooseCustomerCompany));

        lvCustomerCompany = (AbPullListView)fragmentRootView.findViewById(R.id.lvCustomerCompanyForAccount);
        ivSearch = (ImageView)fragmentRootView.findViewById(R.id.ivSearch);
        etSearch = (EditText)fragmentRootView.findViewById(R.id.etSearch);
        // 适配器
        customerCompanyListAdapter = new CustomerCompanyListAdapter(getActivity(), R.layout.item_customer_list, customerCompanyList);
        // The adapter is given customerCompanyList itself, so later changes to the list only need
        // notifyDataSetChanged.
        lvCustomerCompany.setAdapter(customerCompanyListAdapter);
        
        // 设置支持下拉刷新和上拉更多
        lvCustomerCompany.setPullRefreshEnable(true);
        lvCustomerCompany.setPullLoadEnable(true);
        // 设置监听器
        lvCustomerCompany.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
            	// A refresh restarts at page 1 and scrolls back to the top.
            	currentPage = 1;
            	lvCustomerCompany.setSelection(0);
            	getSpecifiedPageOfCustomerCompany(false);
            }

            @Override
            public void onLoadMore() {
            	// Example: 20 rows loaded of a total of 20 just stops the indicator; 20 of 45
            	// moves on to page 2.
            	if (customerCompanyList.size() == total) {
            		lvCustomerCompany.stopLoadMore();
            	} else {
            		// Incremented before the request so the request carries the new page; the
            		// handler steps it back if the reply fails.
            		++currentPage;
            		getSpecifiedPageOfCustomerCompany(false);
            	}
            }
        });
        lvCustomerCompany.startRefresh();
    }
    
    private void dealEvents() {
    	ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A search starts again from page 1.
				searchContent = etSearch.getText().toString();
				// isAnimating is passed as true only for a search; refresh, load-more and reset
				// pass false.
				currentPage = 1;
				// Clearing through the adapter empties customerCompanyList and refreshes the list
				// view at once.
				customerCompanyListAdapter.clear();
				getSpecifiedPageOfCustomerCompany(true);
			}
    		
    	});
    	
    	lvCustomerCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 如果存在客户公司（position 0 为下拉刷新头部）
				if (position >= 1 && position - 1 < customerCompanyList.size()) {
	                // 获取客户公司
	                CustomerCompany customerCompany = customerCompanyList.get(position - 1);

	                // 定义bundle将数据传输到下一个页面
	                Bundle bundle = new Bundle();
	                bundle.putString("customerCompanyId", customerCompany.companyid);
	                bundle.putString("customerCompanyName", customerCompany.companyshortname);
	                // 某些模块还需要额外的数据
	                bundle.putString("serviceextend", customerCompany.serviceextend);

	                // 根据显示的类型来进行跳转
	                if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("accountFragment")) {     // 数据账号列表
	                    // Each show type opens its own fragment; an unmatched or empty type makes
	                    // the click do nothing.
	                    switchFragment(new AccountDetailFragment(), "customerCompanyFragment", "accountFragment", bundle); // 跳转到accountFragment
	                } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("noticeListFragment")) {    // 通知平台列表
	                    // 清除新消息标记
	                    companyid = "";
	                    // With companyid cleared, no row matches it in getView any more, so the
	                    // redraw hides every new-message icon.
	                    customerCompanyListAdapter.notifyDataSetChanged();

	                    // Only the notice mode passes opentype on; the ask mode opens the same
	                    // fragment without it.
	                    bundle.putString("opentype", openType);
	                    switchFragment(new SmallHelperFragment(), "customerCompanyFragment", "smallHelperFragment", bundle);
	                } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("askListFragment")) {    // 快速咨询列表
	                    switchFragment(new SmallHelperFragment(), "customerCompanyFragment", "smallHelperFragment", bundle);
	                } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("changeStuffFragment")) {  // 物品交换列表
	                    switchFragment(new ChangeStuffFragment(), "customerCompanyFragment", "changeStuffFragment", bundle);
	                } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("serviceListFragment")) {  // 服务列表
	                    switchFragment(new ServiceListFragment(), "customerCompanyFragment", "serviceListFragment", bundle);
	                } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("phoneBookFragment")) {
                        // 电话薄
	                    switchFragment(new OtherFragment(), "customerCompanyFragment", "otherFragment", bundle);
                    }
	            }
			}
    	});
    }
	
    /**
     * Uses the same endpoint for every mode and sends parameters as alternating key and value
     * strings. The ask and exchange modes add an orderby key (newmessagenum and sendgoodsnum), the
     * phone book mode asks for 3 rows, and every other type, the empty one included, takes the
     * default branch.
     */
    private void getSpecifiedPageOfCustomerCompany(boolean isAnimating) {
    	// 根据显示的类型请求数据
        if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("askListFragment")) {    // 快速咨询列表
        	CommonController.getInstance().requestDataForType(mHandler, getActivity(), CustomerCompanyListResult.class, isAnimating, "http://www.api-host.example/admin/index.php?d=luckypig&c=api_agent&m=company_list", new String[]{"page", String.valueOf(currentPage), "rows", String.valueOf(pageSize), "companyname", searchContent, "orderby", "newmessagenum"});
        } else if(!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("changeStuffFragment")) {
        	CommonController.getInstance().requestDataForType(mHandler, getActivity(), CustomerCompanyListResult.class, isAnimating, "http://www.api-host.example/admin/index.php?d=luckypig&c=api_agent&m=company_list", new String[]{"page", String.valueOf(currentPage), "rows", String.valueOf(pageSize), "companyname", searchContent, "orderby", "sendgoodsnum"});
        } else if(!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("phoneBookFragment")){  // 电话薄
        	CommonController.getInstance().requestDataForType(mHandler, getActivity(), CustomerCompanyListResult.class, isAnimating, "http://www.api-host.example/admin/index.php?d=luckypig&c=api_agent&m=company_list", new String[]{"page", String.valueOf(currentPage), "rows", String.valueOf(3), "companyname", searchContent});
        } else {    // 默认
        	CommonController.getInstance().requestDataForType(mHandler, getActivity(), CustomerCompanyListResult.class, isAnimating, "http://www.api-host.example/admin/index.php?d=luckypig&c=api_agent&m=company_list", new String[]{"page", String.valueOf(currentPage), "rows", String.valueOf(pageSize), "companyname", searchContent});
        }
	}

	// 数据适配器
    private class CustomerCompanyListAdapter extends ArrayAdapter {
        private int mLayoutResourceId;
        private Resources mResources;

        public CustomerCompanyListAdapter(Context context, int layoutResourceId, List<CustomerCompany> customerCompanies) {
    		// ArrayAdapter keeps the given list as its data, which is what ties clear() and
    		// getCount() to customerCompanyList.
    		super(context, layoutResourceId, customerCompanies);
            mLayoutResourceId = layoutResourceId;
            mResources = getResources();
    	}
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the shared list directly; position matches because the adapter's data is that
            // same list.
            CustomerCompany customerCompany = customerCompanyList.get(position);
            ViewHolder viewHolder;
            // Inflates and caches child views only for new rows; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
            	convertView = layoutInflater.inflate(mLayoutResourceId, null);
            	viewHolder = new ViewHolder();
            	viewHolder.ivCompanyPic = (ImageView)convertView.findViewById(R.id.ivCompanyPic);
            	viewHolder.tvCompanyName = (TextView)convertView.findViewById(R.id.tvCompanyName);
            	viewHolder.tvCountDisplay = (TextView)convertView.findViewById(R.id.tvCountDisplay);
                viewHolder.ivNews = (ImageView) convertView.findViewById(R.id.ivNew);
            	convertView.setTag(viewHolder);
                convertView.setBackgroundResource(R.drawable.item_list_selector);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // 客户公司人数文本（新消息数或者新任务数）显示
            int drawableLeftResId = R.drawable.ico_list_notice_selector;
            // Defaults to the member count and notice icon for types not listed below, including
            // the empty type.
            String strCountDisplay = "共" + customerCompany.membernum + "个注册用户";
            if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("accountFragment")) {     // 数据账号列表
            	// 用户
                drawableLeftResId = R.drawable.ico_list_user_selector;
                strCountDisplay = "共" + customerCompany.membernum + "个注册用户";
            } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("noticeListFragment")) {    // 通知平台列表
                // 通知
                drawableLeftResId = R.drawable.ico_list_notice_selector;
                strCountDisplay = "共" + customerCompany.noticenum + "条通知";

                // 显示新消息小图标(如果没有新消息,就去掉图标)
                if(companyid != null && companyid.equals(customerCompany.companyid)){
                    viewHolder.ivNews.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.ivNews.setVisibility(View.GONE);
                }
            } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("askListFragment")) {    // 快速咨询列表
                // 新消息
                drawableLeftResId = R.drawable.ico_list_notice_selector;
                strCountDisplay = "共" + customerCompany.newmessagenum + "条新咨询";
            } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("changeStuffFragment")) {  // 物品交换列表
				// 物品
                drawableLeftResId = R.drawable.ico_list_exchange_selector;
                strCountDisplay = "共" + customerCompany.sendgoodsnum + "项物品送达";
            } else if (!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("serviceListFragment")) {  // 服务列表
                // 用户
                drawableLeftResId = R.drawable.ico_list_user_selector;
                strCountDisplay = "共有" + customerCompany.servicenum + "项服务";
            }else if(!customerCompanyListShowType.equals("") && customerCompanyListShowType.equals("phoneBookFragment")){
                // 电话薄文本不显示
                strCountDisplay = "";
                // In phone book mode the count line is hidden rather than shown empty.
                viewHolder.tvCountDisplay.setVisibility(View.GONE);
            }
            
            viewHolder.tvCountDisplay.setCompoundDrawablesWithIntrinsicBounds(mResources.getDrawable(drawableLeftResId), null, null, null);
            viewHolder.tvCompanyName.setText(customerCompany.companyname);
            // The logo URL is stored in the image view's tag before doTask is given that view.
            viewHolder.ivCompanyPic.setTag("http://www.api-host.example/admin/static/" + customerCompany.companylogo_middle);
            viewHolder.tvCountDisplay.setText(strCountDisplay);
            
            imageHelper.doTask(viewHolder.ivCompanyPic);
            
            return convertView;
		}
        
    }
    
    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
    	ImageView ivCompanyPic;
    	TextView tvCompanyName;
    	TextView tvCountDisplay;
        ImageView ivNews;
    }
   

	@Override
	public void getDataFromServer() {
		// Reloads the current page with no indicator and without resetting the page number or
		// clearing the list.
		Log.i("tester", "getDataFromServer()...");
    	getSpecifiedPageOfCustomerCompany(false);
	}
    
    /**
     * 重新设置openType和companyid
     */
    public void reset(String openType, String companyid){
        // Needs initUI to have run. The list stays disabled until handleMessage re-enables it
        // after the reply.
        this.openType = openType;
        this.companyid = companyid;
        lvCustomerCompany.setOnTouchListener(null);
        lvCustomerCompany.setEnabled(false);
        // The reload starts again from page 1.
        currentPage = 1;
        // Clearing before the request means the old rows vanish at once, even if the reload fails.
        customerCompanyListAdapter.clear();

        getSpecifiedPageOfCustomerCompany(false);
    }
}
