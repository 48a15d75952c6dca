/*
 * Shows a searchable, paged list of financial companies and opens a company's page on tap.
 * Pull-to-refresh resets to page 1, and load-more advances the page until the loaded count reaches
 * the server's total. One handler serves every request: it clears the list for page-1 results,
 * appends rows, installs a tap-to-retry empty view once, and steps the page back when a later page
 * fails. The list reloads from page 1 when it becomes visible again after a favourite change on
 * the company page.
 */
package com.galsara.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.galsara.R;
import com.galsara.bean.CompanyListResult;
import com.galsara.bean.FinancialCompany;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.PagedListView;

import java.util.ArrayList;
import java.util.List;

public class FinancialCompanyListFragment extends SuperFragment implements
		PagedListView.OnNextPageListener {
	private AbPullListView lv;
	private SingleLineTextAdapter adapter;
	private EditText etSearchContent;
	/**
	 * Sent as the agentname filter on every request, including page loads after a search.
	 */
	private String searchContent = "";
	private List<FinancialCompany> financialCompanyList = new ArrayList<FinancialCompany>();
	/**
	 * One-based page number shared between the scroll listeners, the search button and the
	 * response handler.
	 */
	private int currentPage = 1;
	private int total = 0;
	private int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return fragmentRootView = inflater.inflate(
				R.layout.fragment_financial_company_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		dealEvents();
	}

	private void initUI() {
		lv = (AbPullListView) fragmentRootView.findViewById(R.id.lv);
		etSearchContent = (EditText) fragmentRootView.findViewById(R.id.etSearch);
		adapter = new SingleLineTextAdapter(getActivity(),
				R.layout.item_textview, financialCompanyList);
		
		((TextView)fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.chooseFinancialCompany));
		lv.setAdapter(adapter);

		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);

		lv.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				lv.setSelection(0);
				getFinancialCompanyFromServer(false);
			}

			@Override
			public void onLoadMore() {
				// Stops once the loaded count equals the server total, e.g. total 45 with pageSize
				// 20 loads pages 1, 2 and 3 (20, 40 and 45 rows), then stops.
				if (financialCompanyList.size() == total) {
					lv.stopLoadMore();
				} else {
					currentPage++;
					getFinancialCompanyFromServer(false);
				}
			}
		});

		// Triggers onRefresh, which performs the first page-1 load.
		lv.startRefresh();
	}

	@SuppressWarnings("unchecked")
	private void dealEvents() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					Bundle b = new Bundle();
					// Tags the origin as financialCompanyListFragment, which makes the company
					// page treat the entry as a financial company.
					b.putString("financialCompanyId",
							((FinancialCompany) arg0.getItemAtPosition(arg2)).agentid);
					b.putString("fromWhichFragment",
							"financialCompanyListFragment");
					switchFragment(new FinancialCompanyFragment(), "financialCompanyListFragment",
							"companyFragment", b);
				} catch (Exception e) {

				}
			}
		});
		fragmentRootView.findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchContent = etSearchContent.getText().toString();
				// The adapter wraps financialCompanyList itself, so clearing it empties the
				// backing list before the page-1 reload.
				adapter.clear();
				currentPage = 1;
				getFinancialCompanyFromServer(true);
			}
		});
	}

	private class SingleLineTextAdapter extends
			ArrayAdapter<FinancialCompany> {
		private int textViewResourceId;

		public SingleLineTextAdapter(Context context,
				int textViewResourceId,
				List<FinancialCompany> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
		}

		/**
		 * The item layout's root is the TextView itself; the holder only caches it for recycled
		 * rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FinancialCompany item = getItem(position);
			if (convertView == null) {
				convertView = layoutInflater.inflate(textViewResourceId, null);
				ViewHolder holder = new ViewHolder();
				holder.tv = (TextView) convertView;
				holder.tv.setText(item.agentname);
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.tv.setText(item.agentname);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv;
	}

	@Override
	public void getDataFromServer() {
		getFinancialCompanyFromServer(false);
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(processRetData((SuperBean)msg.obj)){
				CompanyListResult result = (CompanyListResult) msg.obj;
				// A page-1 response replaces the list, while later pages append to it.
				if (currentPage == 1) {
					total = 0;
					financialCompanyList.clear();
				}
				total = result.data.total;
				financialCompanyList.addAll(result.data.rows);
				// The empty view is created only once, because a second empty result finds it
				// already set; tapping it retries with the current page and filter.
				if(financialCompanyList.size() == 0 && lv.getEmptyView() == null){
					final TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.no_item_mention, null);
					ViewGroup vg = (ViewGroup) fragmentRootView.findViewById(R.id.rlRoot);
					vg.addView(tv);
					ViewGroup.LayoutParams params = tv.getLayoutParams();
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					tv.setLayoutParams(params);
					lv.setEmptyView(tv);
					tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getFinancialCompanyFromServer(true);
						}
					});
				}
				adapter.notifyDataSetChanged();
			} else if (currentPage > 1) {
				currentPage--;
			}
			lv.stopRefresh();
			lv.stopLoadMore();
		}
	};
	
	/**
	 * isShow is true for search, retry and reload-on-return, and false for pull gestures and
	 * getDataFromServer.
	 */
	private void getFinancialCompanyFromServer(boolean isShow) {
		CommonController
				.getInstance()
				.requestDataForType(
						mHandler,
						getActivity(),
						CompanyListResult.class,
						isShow,
						"http://www.server.example/admin/index.php?d=luckypig&c=api_visitor&m=agent_page",
						"page", currentPage + "", "rows", pageSize + "","agentname",searchContent);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			// Reloads only when the company page changed a favourite, then clears the shared flag
			// so the reload happens once.
			if(FinancialCompanyFragment.favouriteStateChanged){
				adapter.clear();
				currentPage = 1;
				getFinancialCompanyFromServer(true);
				FinancialCompanyFragment.favouriteStateChanged = false;
			}
		}
		super.onHiddenChanged(hidden);
	}
}
