/*
 * Shows a searchable, paged list of Topic records fetched from URL_GET_SHANGJI_FAV and filtered by
 * subject. The flow matches ProjectFragment: onActivityCreated sets up the list, asks for the
 * first page and wires events, getSpecifiedPageOfTopic sends currentPage, pageSize and
 * searchContent, and mHandler merges each reply, records total and stops the spinners. Each row
 * shows subject, brief, poster name, avatar and date; tapping a row opens TopicDetailFragment, the
 * poster name opens FinancialCompanyFragment and the avatar opens OtherUserInfomationFragment. The
 * request parameters also depend on the user type read from SharedPreferenceUtils.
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
import com.galsara.bean.SuperBean;
import com.galsara.bean.Topic;
import com.galsara.bean.TopicListResult;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.constant.URLDefinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectFragmentFav extends SuperFragment {
	private AbPullListView lvProject;
	
	private ProjectListAdapter projectListAdapter;
	
	/**
	 * Backing list shared by the adapter and mHandler; changes show only after
	 * notifyDataSetChanged.
	 */
	private List<Topic> projectList = new ArrayList<Topic>();
	
	private EditText etSearch;
	private ImageView ivSearch;
	
	/**
	 * Sent to the server as the "subject" filter; unlike ProjectFragment no argument prefills it,
	 * so the first request searches with an empty string.
	 */
	private String searchContent = "";
	
	private int currentPage = 1;
	private int total = 0;
	//每页加载数
	private int pageSize = 20;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Same as the search button: it takes the box text, empties the list and asks for page 1 with
	 * the loading indicator.
	 */
	public void refresh() {
		searchContent = etSearch.getText().toString();
		currentPage = 1;
        projectList.clear();
        projectListAdapter.notifyDataSetChanged();
        getSpecifiedPageOfTopic(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_project, container, false);
		return fragmentRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		getSpecifiedPageOfTopic(false);
		dealEvent();
	}
	
	private void initUI() {
		lvProject = (AbPullListView) fragmentRootView.findViewById(R.id.lvProject);
		ivSearch = (ImageView)fragmentRootView.findViewById(R.id.ivSearch);
		etSearch = (EditText)fragmentRootView.findViewById(R.id.etSearch);
		projectListAdapter = new ProjectListAdapter(getActivity(), R.layout.item_business, projectList);
		lvProject.setAdapter(projectListAdapter);
		lvProject.setPullRefreshEnable(true);
		lvProject.setPullLoadEnable(true);
		lvProject.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// The old rows stay until the page 1 reply arrives and the handler clears them.
				currentPage = 1;
				lvProject.setSelection(0);
				getSpecifiedPageOfTopic(false);
			}

			@Override
			public void onLoadMore() {
				// Paging stops once the pages asked for cover total.
				if(currentPage*pageSize>=total){
					lvProject.stopLoadMore();
				}
				else{
					currentPage++;
					getSpecifiedPageOfTopic(false);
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
					// Rows without a usable threadid (null, empty or the text "null") ignore taps;
					// otherwise the id goes to TopicDetailFragment as "topicid".
					String threadId = projectList.get(arg2 - 1).threadid;
					if (threadId == null || "".equals(threadId) || "null".equals(threadId)) {
						return;
					} else {
						Bundle b = new Bundle();
						b.putString("topicid",projectList.get(
								arg2 - 1).threadid);
						switchFragment(new TopicDetailFragment(), "favFragment",
								"topicDetail",b);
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
				getSpecifiedPageOfTopic(true);
			}
		});
	}

	/**
	 * Reuses row views through the holder in the view tag; every bind sets the text, tags and
	 * listeners again because a recycled row still carries the previous topic's values.
	 */
	private class ProjectListAdapter extends ArrayAdapter<Topic> {

		private int textViewResourceId;

		public ProjectListAdapter(Context context, int textViewResourceId,
				List<Topic> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Topic item = getItem(position);
			FinancialKnowledgeHolder holder;
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(textViewResourceId, null);
				holder = new FinancialKnowledgeHolder();
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.ivAvatar);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvBusinessTitle);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				holder.tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvTime);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				convertView.setTag(holder);
			} else {
				holder = (FinancialKnowledgeHolder) convertView.getTag();
			}
			holder.tvTitle.setText(item.subject);
			holder.tvDesc.setText(item.brief);
			// The agent name is shown when present, otherwise the user name.
			holder.tvCompany.setText(item.agentname==null?item.username:item.agentname);
			// onCompanyNameClickListener reads this unkeyed tag back as the user id.
			holder.tvCompany.setTag(item.userid);
			holder.tvCompany.setOnClickListener(onCompanyNameClickListener);
			// The unkeyed tag holds the avatar address built from avatar_middle for
			// imageHelper.doTask; the user id goes under the R.id.ivAvatar key below, so the two
			// tags don't overwrite each other.
			holder.ivAvatar.setTag("http://avatars.example/admin/static/" + item.avatar_middle);
			imageHelper.doTask(holder.ivAvatar);
			holder.ivAvatar.setOnClickListener(onAvatarClickListener);
			holder.ivAvatar.setTag(R.id.ivAvatar,item.userid);
			// If dateline is null or not a number, the exception is swallowed and tvDate keeps
			// whatever text it last had.
			try {
				// dateline is in seconds
				String strDisplayTime = sdf.format(new Date(Long.parseLong(item.dateline) * 1000l));
				Log.i("dbg", "strDisplayTime="+strDisplayTime);
				holder.tvDate.setText(strDisplayTime);
			} catch (Exception e) {
			}
			return convertView;
		}

	}
	
	private OnClickListener onAvatarClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Reads the keyed tag set in getView, not the unkeyed avatar address.
			String userid = (String)arg0.getTag(R.id.ivAvatar);
			Bundle b = new Bundle();
			b.putString("userid", userid);
			switchFragment(new OtherUserInfomationFragment(), "favFragment","otherUserInformationFragment", b);
		}
	};
	
	private OnClickListener onCompanyNameClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String userid = (String)arg0.getTag();
			Bundle b = new Bundle();
			b.putString("fromWhichFragment", "topicDetail");
			b.putString("userId", userid);
			switchFragment(new FinancialCompanyFragment(), "favFragment",
					"companyFragment",b);
		}
	};

	/**
	 * Holder kept in each row's tag; all five views are looked up once when the row is inflated.
	 */
	static class FinancialKnowledgeHolder {
		ImageView ivAvatar;
		TextView tvTitle;
		TextView tvDate;
		TextView tvDesc;
		TextView tvCompany;
	}
    
	private void getSpecifiedPageOfTopic(boolean showLoading) {
		UserInfo user = SharedPreferenceUtils.getUserInfo(getActivity());
		// Users of type 3 or 4 send threadtype "1" and groupid "1"; every other user sends
		// threadtype "q" and their own groupid. Page, rows and subject are the same in both
		// branches.
		if (user.getUserType() == 3
				|| SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() == 4) {
			CommonController.getInstance().requestDataForType(mHandler, getActivity(), TopicListResult.class, showLoading,
					URLDefinder.URL_GET_SHANGJI_FAV,
					new String[] { "page", String.valueOf(currentPage), "rows",
							String.valueOf(pageSize), "subject", searchContent,"threadtype","1" ,"groupid","1"});
		} else {
			// Logs the group id sent in the branch below.
			Log.i("dbg", "user.groupid="+user.groupid);
			CommonController.getInstance().requestDataForType(mHandler, getActivity(), TopicListResult.class, showLoading,
					URLDefinder.URL_GET_SHANGJI_FAV,
					new String[] { "page", String.valueOf(currentPage), "rows",
							String.valueOf(pageSize), "subject", searchContent,"threadtype", "q","groupid",user.groupid});
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("dbg", "handleMessage");
			// processRetData decides whether the reply is usable; if not, a later page number is
			// stepped back so the next pull asks for it again, and the spinners stop either way.
			if (processRetData((SuperBean) msg.obj)) {
				TopicListResult topicResult = (TopicListResult) msg.obj;
				// A page 1 reply replaces the list, which covers pull-to-refresh, where rows were
				// not cleared before the request.
				if (currentPage == 1) {
					total = 0;
					projectList.clear();
				}
				// onLoadMore compares this total with currentPage*pageSize; with total 45, pages 1
				// to 3 load 20+20+5 rows and the next pull only stops the footer spinner.
				total = topicResult.data.total;
				projectList.addAll(topicResult.data.rows);

				// The empty view is inflated once and attached to rlRootView; the getEmptyView
				// check stops later empty replies from adding copies.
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
				// A failed later page is asked for again on the next pull.
				currentPage--;
			}

			lvProject.stopRefresh();
			lvProject.stopLoadMore();
		};
	};
}
