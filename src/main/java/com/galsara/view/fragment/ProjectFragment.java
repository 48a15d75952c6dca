/*
 * Shows a searchable, paged list of FinancialCompany records fetched from the server.
 * onActivityCreated builds the list and its pull listener, asks for the first page, then wires row
 * taps and the search button. Every request goes through getSpecifiedPageOfProject, which sends
 * currentPage, pageSize and searchContent, and each reply lands in mHandler, which fills
 * projectList, records total and stops the spinners. currentPage, total and projectList are shared
 * by the pull listener, the search button, refresh and the handler, so each path that restarts the
 * list sets currentPage to 1 before it sends a request.
 */
package com.galsara.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.galsara.R;
import com.galsara.bean.CompanyListResult;
import com.galsara.bean.FinancialCompany;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.constant.URLDefinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends SuperFragment{

	/**
	 * Pull-to-refresh list; its header row shifts adapter positions by one in the item click
	 * handler.
	 */
	private AbPullListView lvProject;
	
	private ProjectListAdapter projectListAdapter;
	
	/**
	 * Backing list handed to the adapter, so clearing or appending here changes the rows once
	 * notifyDataSetChanged is called.
	 */
	private List<FinancialCompany> projectList = new ArrayList<FinancialCompany>();
	
	private EditText etSearch;
	private ImageView ivSearch;
	
	/**
	 * Sent to the server as the "businame" filter.
	 */
	private String searchContent = "";
	
	/**
	 * One-based number of the page most recently asked for.
	 */
	private int currentPage = 1;
	/**
	 * Row count reported by the last good reply; until one arrives it is 0, so an early load-more
	 * stops at once because 1*20 >= 0.
	 */
	private int total = 0;
	//每页加载数
	private int pageSize = 20;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	public void refresh() {
		// Same as the search button: it reads the box, empties the list and requests page 1 with
		// the loading indicator.
		searchContent = etSearch.getText().toString();
		currentPage = 1;
        projectList.clear();
        projectListAdapter.notifyDataSetChanged();
        getSpecifiedPageOfProject(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be created with arguments; the "searchname" value prefills the search
		// box in initUI and filters the first request.
		searchContent = getArguments().getString("searchname");
		fragmentRootView = inflater.inflate(R.layout.fragment_project, container, false);
		return fragmentRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		getSpecifiedPageOfProject(false);
		dealEvent();
	}
	
	private void initUI() {
		lvProject = (AbPullListView) fragmentRootView.findViewById(R.id.lvProject);
		ivSearch = (ImageView)fragmentRootView.findViewById(R.id.ivSearch);
		etSearch = (EditText)fragmentRootView.findViewById(R.id.etSearch);
		etSearch.setText(searchContent);
		projectListAdapter = new ProjectListAdapter(getActivity(), R.layout.item_business_for_linearlayout, projectList);
		lvProject.setAdapter(projectListAdapter);
		lvProject.setPullRefreshEnable(true);
		lvProject.setPullLoadEnable(true);
		lvProject.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// The list is not cleared here; the handler clears it when the page 1 reply
				// arrives, so old rows stay visible until then.
				currentPage = 1;
				lvProject.setSelection(0);
				getSpecifiedPageOfProject(false);
			}

			@Override
			public void onLoadMore() {
				// When all reported pages are loaded, only the footer spinner is stopped and no
				// request is sent. With total 45 and pageSize 20, pages 1 to 3 load 20+20+5 and
				// the fourth pull stops here.
				if(currentPage*pageSize>=total){
					lvProject.stopLoadMore();
				}
				else{
					// The page is advanced before the request because getSpecifiedPageOfProject
					// reads currentPage when it builds the parameters.
					currentPage++;
					getSpecifiedPageOfProject(false);
				}
			}
		});
		lvProject.startRefresh();
	}
	
	private void dealEvent() {
		lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Log.i("dbg", "arg2=" + arg2 + ",list.size="
						+ projectList.size());
				// position 0 is the pull-to-refresh header
				if (arg2 >= 1 && arg2 - 1 < projectList.size()) {
					// busiid only decides whether the row opens; the bundle carries idvalue. Rows
					// whose busiid is null, empty or the text "null" do nothing.
					String busiId = projectList.get(arg2 - 1).busiid;
					if (busiId == null || "".equals(busiId) || "null".equals(busiId)) {
						return;
					} else {
						Bundle b = new Bundle();
						b.putString("fromWhichFragment", "customerCompanyMainFragment");
						b.putString("financialCompanyId", projectList.get(
								arg2 - 1).idvalue);
						switchFragment(new FinancialCompanyFragment(), "customerCompanyMainFragment",
								"companyFragment",b);
					}
				}
			}
		});
		ivSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A search starts again from page 1.
				searchContent = etSearch.getText().toString();
				currentPage = 1;
				projectList.clear();
				projectListAdapter.notifyDataSetChanged();
				getSpecifiedPageOfProject(true);
			}
		});
	}

	/**
	 * Reuses row views through a holder kept in the view tag, so findViewById runs only when a row
	 * is first inflated; only the title (businame) and description (busitag) are filled.
	 */
	private class ProjectListAdapter extends ArrayAdapter<FinancialCompany> {

		private int textViewResourceId;

		public ProjectListAdapter(Context context, int textViewResourceId,
				List<FinancialCompany> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FinancialCompany item = getItem(position);
			FinancialKnowledgeHolder holder;
			if (convertView == null) {
				// Uses the layoutInflater field inherited from SuperFragment rather than the
				// adapter's own context.
				convertView = layoutInflater
						.inflate(textViewResourceId, null);
				holder = new FinancialKnowledgeHolder();
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.ivAvatar);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvBusinessTitle);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				convertView.setTag(holder);
			} else {
				holder = (FinancialKnowledgeHolder) convertView.getTag();
			}
			holder.tvTitle.setText(item.businame);
			holder.tvDesc.setText(item.busitag);
			return convertView;
		}

	}
	
	/**
	 * Reads the user id stored under the R.id.ivAvatar key of the clicked view's tag and opens
	 * OtherUserInfomationFragment with it.
	 */
	private OnClickListener onAvatarClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String userid = (String)arg0.getTag(R.id.ivAvatar);
			Bundle b = new Bundle();
			b.putString("userid", userid);
			switchFragment(new OtherUserInfomationFragment(), "businessFragment", "otherUserInformationFragment", b);
		}
	};
	
	/**
	 * Reads the clicked view's unkeyed tag as a user id and opens FinancialCompanyFragment with it
	 * under "userId".
	 */
	private OnClickListener onCompanyNameClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String userid = (String)arg0.getTag();
			Bundle b = new Bundle();
			b.putString("fromWhichFragment", "topicDetail");
			b.putString("userId", userid);
			switchFragment(new FinancialCompanyFragment(), "businessFragment",
					"companyFragment",b);
		}
	};

	/**
	 * Holder kept in each row's tag; this adapter fills only ivAvatar, tvTitle and tvDesc.
	 */
	static class FinancialKnowledgeHolder {
		ImageView ivAvatar;
		TextView tvTitle;
		TextView tvDate;
		TextView tvDesc;
		TextView tvCompany;
	}
	
	/**
	 * Parameters go as a flat name/value array: page, rows and businame, read from the fields at
	 * call time.
	 */
	private void getSpecifiedPageOfProject(boolean showLoading) {
		CommonController.getInstance().requestDataForType(mHandler, getActivity(),
				CompanyListResult.class, showLoading,
				URLDefinder.URL_GET_COMPANY_OTHER,
				new String[] { "page", String.valueOf(currentPage),
						"rows",
						String.valueOf(pageSize), "businame",searchContent});
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("dbg", "handleMessage");
			// processRetData decides whether the reply is usable. When it returns false, a later
			// page is asked for again on the next pull; the spinners stop either way.
			if (processRetData((SuperBean) msg.obj)) {
				CompanyListResult projectResult = (CompanyListResult) msg.obj;
				// A page 1 reply replaces the list, which covers pull-to-refresh, where the old
				// rows were left in place.
				if (currentPage == 1) {
					total = 0;
					projectList.clear();
				}
				// The server total drives onLoadMore, which stops once the pages asked for cover it.
				total = projectResult.data.total;
				projectList.addAll(projectResult.data.rows);

				// The empty view is made once; the getEmptyView check keeps a later empty reply
				// from adding a second copy to rlRootView.
				if (projectList.size() == 0
						&& lvProject.getEmptyView() == null) {
					TextView emptyView = (TextView) layoutInflater.inflate(
							R.layout.no_item_mention, null);
					ViewGroup parent = (ViewGroup) fragmentRootView
							.findViewById(R.id.rlRootView);
					parent.addView(emptyView);
					LayoutParams params = emptyView.getLayoutParams();
					params.height = LayoutParams.MATCH_PARENT;
					params.width = LayoutParams.MATCH_PARENT;
					emptyView.setLayoutParams(params);
					lvProject.setEmptyView(emptyView);
				}

				projectListAdapter.notifyDataSetChanged();
			} else if (currentPage > 1) {
				currentPage--;
			}

			lvProject.stopRefresh();
			lvProject.stopLoadMore();
		};
	};


}
