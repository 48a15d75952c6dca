/*
 * Shows a paged list of topic subjects for one group, with a search box that filters by subject.
 * Each request sends PagedListView's current page and rows together with groupid and the search
 * text. mHandler appends each reply's rows to projectList, which backs the adapter, and updates
 * the list's total. PagedListView asks for the next page through getDataFromServer. Search and
 * refresh clear the rows, reset the paging and request again. Tapping a row opens
 * TopicDetailFragment for that topic.
 */
package com.galsara.view.fragment;

import android.content.Context;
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

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.bean.Topic;
import com.galsara.bean.TopicListResult;
import com.galsara.controller.CommonController;
import com.galsara.util.PagedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表的fragment
 */
public class RequestFragment extends SuperFragment implements PagedListView.OnNextPageListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_request, container, false);
		return fragmentRootView;
	}

	/**
	 * Backs projectListAdapter directly, so every change is followed by notifyDataSetChanged.
	 */
	private List<Topic> projectList = new ArrayList<Topic>();
	
	private PagedListView lvProject;//话题listView
	
	private ProjectListAdapter projectListAdapter;
	
	private View lvFootView;
	
	private ImageView ivSearch;
	private EditText etSearch;
	/**
	 * Sent as the subject filter on every request; only search and refresh change it, so later
	 * pages keep the same filter.
	 */
	private String searchContent = "";
	String groupId = "";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getArguments()!=null){
			groupId = getArguments().getString("groupid");
		}
		// A rebuilt view starts from page 1, so rows kept from the earlier view are dropped.
		projectList.clear();
		initUI();
		getSpecifiedPageOfTopic(false);
		dealEvent();
	}
	
	/**
	* 获取当前页的话题列表
	* 
	* @param showLoading 是否显示加载提示
	*/
	private void getSpecifiedPageOfTopic(boolean showLoading) {
		// Page and rows come from lvProject, so initUI must have run first.
		CommonController.getInstance().requestDataForType(mHandler, getActivity(), TopicListResult.class, showLoading,
			"http://www.portal.example/admin/index.php?d=portal&c=api_group_thread&m=thread_page", 
			new String[]{"page",String.valueOf(lvProject.getPage()),"rows",String.valueOf(lvProject.getRows()), "groupid", groupId,"subject", searchContent});
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(processRetData((SuperBean)msg.obj)){
				TopicListResult topicResult = (TopicListResult) msg.obj;
				lvProject.setTotal(topicResult.data.total);
				// Rows are appended, so each page adds to the earlier ones until search or refresh
				// clears them.
				projectList.addAll(topicResult.data.rows);
				// The "no items" view is inflated into rlRootView only once: only when the list is
				// still empty and no empty view has been set yet.
				if(projectList.size()==0&&lvProject.getEmptyView()==null){
					TextView tv = (TextView) layoutInflater.inflate(R.layout.no_item_mention,null);
					((ViewGroup)fragmentRootView.findViewById(R.id.rlRootView)).addView(tv);
					ViewGroup.LayoutParams params = tv.getLayoutParams();
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					tv.setLayoutParams(params);
					lvProject.setEmptyView(tv);
				}
				lvProject.reCalculate();
				projectListAdapter.notifyDataSetChanged();
			}
			Log.i("appdebug", "handleMessage");
		}
	};

	
	private void initUI() {
		lvProject = (PagedListView)fragmentRootView.findViewById(R.id.lvProject);
		ivSearch = (ImageView)fragmentRootView.findViewById(R.id.ivSearch);
		etSearch = (EditText)fragmentRootView.findViewById(R.id.etSearch);
		// Footer row shown under the list while more pages load.
		lvFootView = layoutInflater.inflate(R.layout.list_loading_item, null);
		lvProject.addFooterView(lvFootView);
		projectListAdapter = new ProjectListAdapter(getActivity(), R.layout.item_textview, projectList);
		// lvProject calls getDataFromServer through this listener to fetch further pages.
		lvProject.setNextPageListener(this);
		lvProject.setAdapter(projectListAdapter);
	}
	
	/**
	* 绑定子项点击事件
	*/
	private void dealEvent() {
		lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past projectList.size(), such as the footer row, are ignored.
				if(position<projectList.size()){
					String threadId = projectList.get(position).threadid;
					// A thread id that is empty or the literal text "null" does not open a detail
					// page.
					if(threadId!=null&&!"".equals(threadId)&&!"null".equals(threadId)){
						Bundle b = new Bundle();
						b.putString("topicid", threadId);
						switchFragment(new TopicDetailFragment(), "businessFragment", "topicDetail", b);
					}
				}
			}
		});
		
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchContent = etSearch.getText().toString();
				// Old rows are cleared and the paging is reset before the new query, so results
				// start again from the first page, this time with a loading indicator.
				projectList.clear();
				projectListAdapter.notifyDataSetChanged();
				lvProject.reset();
				getSpecifiedPageOfTopic(true);
			}
		});
	}
	
	/**
	* 获取翻页数据
	* 
	*/
	@Override
	public void getDataFromServer() {
		getSpecifiedPageOfTopic(false);
	}
	
	private class ProjectListAdapter extends ArrayAdapter<Topic>{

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
			if(convertView ==null){
				// The item layout's root is itself the TextView, which the holder keeps for reuse.
				convertView = layoutInflater.inflate(textViewResourceId, null);
				holder = new FinancialKnowledgeHolder();
				holder.tv = (TextView)convertView;
				convertView.setTag(holder);
			}else{
				holder = (FinancialKnowledgeHolder) convertView.getTag();
			}
			holder.tv.setText(item.subject);
			convertView.setBackgroundResource(R.drawable.item_list_selector);
			return convertView;
		}
		
	}
	
	static class FinancialKnowledgeHolder{
		TextView tv;
	}
	
	/**
	 * Same as a search tap, but reads the current search text without showing a loading indicator.
	 */
	public void refresh(){
		searchContent = etSearch.getText().toString();
		projectList.clear();
		projectListAdapter.notifyDataSetChanged();
		lvProject.reset();
		getSpecifiedPageOfTopic(false);
	}

}
