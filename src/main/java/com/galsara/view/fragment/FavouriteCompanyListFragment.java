/*
 * Shows the user's favourite companies as a paged, searchable list. initUI backs an ArrayAdapter
 * with favouriteCompanyList: pull-to-refresh restarts at page 1, and load-more advances the page
 * until the list holds the server's total. The search button stores the query and reloads from
 * page 1. mHandler replaces the list on page 1 and appends rows on later pages. Tapping a row
 * opens FavouriteCompanyFragment; when this fragment is shown again it reloads if that fragment's
 * favouriteStateChanged flag was set.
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
import com.galsara.bean.FavouriteCompany;
import com.galsara.bean.FavouriteListResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.PagedListView;

import java.util.ArrayList;
import java.util.List;

public class FavouriteCompanyListFragment extends SuperFragment implements PagedListView.OnNextPageListener {
	private EditText etSearchContent;
	private AbPullListView lv;
	private SingleLineTextAdapter adapter;
	/**
	 * Sent as the companyname filter and changed only by the search button, so refresh and
	 * load-more keep using the last search.
	 */
	private String searchContent = "";
	private List<FavouriteCompany> favouriteCompanyList = new ArrayList<FavouriteCompany>();
	/**
	 * One-based page number sent with each request.
	 */
	private int currentPage = 1;
	/**
	 * Count reported by the server; load-more stops once the list size equals it.
	 */
	private int total = 0;
	private int pageSize = 20;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return fragmentRootView = inflater.inflate(R.layout.fragment_financial_company_list, container,
				false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		
		dealEvents();
	}
	private void initUI() {
		fragmentRootView.findViewById(R.id.topLayout).setVisibility(View.GONE);
		lv = (AbPullListView) fragmentRootView.findViewById(R.id.lv);
		etSearchContent = (EditText) fragmentRootView.findViewById(R.id.etSearch);
		adapter = new SingleLineTextAdapter(getActivity(), R.layout.item_textview, favouriteCompanyList);
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.chooseFinancialCompany));
		lv.setAdapter(adapter);
		lv.setPullRefreshEnable(true);
	    lv.setPullLoadEnable(true);
	    lv.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				// Page 1 makes mHandler clear the list before adding rows.
				currentPage = 1;
				lv.setSelection(0);
				getFavouriteCompanyFromServer(false);
			}
			
			@Override
			public void onLoadMore() {
				// Example: a total of 45 with 20 rows per page loads pages 1, 2 and 3, reaching
				// 20, 40 and 45 rows; the next pull just stops.
				if (favouriteCompanyList.size() == total) {
					lv.stopLoadMore();
				} else {
					currentPage++;
					getFavouriteCompanyFromServer(false);	
				}
			}
		});
	    lv.startRefresh();
	}
	private void dealEvents() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any exception from the casts or the switch is caught and ignored, so the tap
				// then does nothing.
				try {
					Bundle b = new Bundle();
					b.putString("financialCompanyId",  ((FavouriteCompany)arg0.getItemAtPosition(arg2)).companyid);
					b.putString("keepId",  ((FavouriteCompany)arg0.getItemAtPosition(arg2)).keepid);
					// Any value other than topicDetail keeps FavouriteCompanyFragment from
					// replacing the company id.
					b.putString("fromWhichFragment",  "favouriteCompanyListFragment");
					
					switchFragment(new FavouriteCompanyFragment(), "favFragment", "companyFragment", b);
					
				} catch (Exception e) {
				}
			}
		});
		fragmentRootView.findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchContent = etSearchContent.getText().toString();
				// Clearing the adapter also empties favouriteCompanyList, because the adapter was
				// built on that list.
				adapter.clear();
				currentPage = 1;
				getFavouriteCompanyFromServer(true);
			}
		});
	}
	
	/**
	 * showCenterLoading is true for search, the empty-view retry and the reload on reshow, and
	 * false for pull gestures.
	 */
	private void getFavouriteCompanyFromServer(boolean showCenterLoading) {
		CommonController.getInstance()
		.requestDataForType(
				mHandler,
				getActivity(),
				FavouriteListResult.class,
				showCenterLoading,
				"http://api.finance-portal.example/admin/index.php?d=luckypig&c=api_member_keep&m=keep_page",
				new String[] { 
						"page", String.valueOf(currentPage),
						"rows", String.valueOf(pageSize),
						"companyname", searchContent
						});
	}

	@Override
	public void getDataFromServer() {
		getFavouriteCompanyFromServer(false);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!processRetData((SuperBean) msg.obj)) {
				// Undoes the load-more increment so a retry asks for the same page; page 1 is
				// never lowered.
				if (currentPage > 1) {
					currentPage--;
				}
				lv.stopRefresh();
				lv.stopLoadMore();
				return;
			}
			FavouriteListResult result = (FavouriteListResult) msg.obj;
			if (currentPage == 1) {
				total = 0;
				favouriteCompanyList.clear();
			}
			// parseInt throws NumberFormatException if total is not a number.
			total = Integer.parseInt(result.data.total);
			favouriteCompanyList.addAll(result.data.rows);
			// The empty view is added only once, because afterwards getEmptyView is no longer
			// null. Tapping it reloads the current page with the centre loading indicator.
			if (favouriteCompanyList.size() == 0 && lv.getEmptyView() == null) {
				TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.no_item_mention, null);
				((ViewGroup) fragmentRootView.findViewById(R.id.rlRoot)).addView(tv);
				ViewGroup.LayoutParams params = tv.getLayoutParams();
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				tv.setLayoutParams(params);
				lv.setEmptyView(tv);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getFavouriteCompanyFromServer(true);
					}
				});

			}
			adapter.notifyDataSetChanged();
			lv.stopRefresh();
			lv.stopLoadMore();

		};
	};
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads only when the fragment becomes visible and the flag is set, and clears the flag
		// so the next show does not reload again.
		if (!hidden && FavouriteCompanyFragment.favouriteStateChanged) {
			adapter.clear();
			currentPage = 1;
			getFavouriteCompanyFromServer(true);
			FavouriteCompanyFragment.favouriteStateChanged = false;
		}
		super.onHiddenChanged(hidden);
	}
	private class SingleLineTextAdapter extends ArrayAdapter<FavouriteCompany> {
		private int textViewResourceId;
		public SingleLineTextAdapter(Context context, int textViewResourceId,
				List<FavouriteCompany> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavouriteCompany item = (FavouriteCompany) getItem(position);
			// A new row stores its holder in the view's tag and a recycled row reads it back; both
			// paths set the company name.
			if(convertView == null) {
				convertView = layoutInflater.inflate(textViewResourceId, null);
				ViewHolder holder = new ViewHolder();
				// This cast requires the row layout's root to be a TextView.
				holder.tv = (TextView) convertView;
				holder.tv.setText(item.companyname);
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.tv.setText(item.companyname);
			}
			return convertView;
		}
	}
	static class ViewHolder {
		TextView tv;
	}
}
