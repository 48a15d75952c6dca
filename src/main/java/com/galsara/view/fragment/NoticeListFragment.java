/*
 * Shows a paged list of notices for one company in a pull-to-refresh list, and lets user types 1
 * and 2 post a new notice from a bottom bar. onActivityCreated reads the company id and name from
 * the arguments. initUI then binds the views, sets the bar's visibility by user type and starts a
 * refresh. Each refresh or load-more sends a page request, and its reply arrives on mHandler,
 * which resets or appends to noticeList, the same list the adapter reads. A post goes through
 * addNoticeHandler, which starts a new refresh on success so the new notice is fetched.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.galsara.R;
import com.galsara.bean.Notice;
import com.galsara.bean.NoticeListResult;
import com.galsara.bean.NoticeResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.image.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeListFragment extends SuperFragment {
	private List<Notice> noticeList = new ArrayList<Notice>();
	private NoticeListAdapter noticeListAdapter;
	/**
	 * Page number sent as "page", starting at 1. Refresh sets it back to 1, load-more raises it,
	 * and a failed later page lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Row count reported by the server's last reply. Load-more stops asking once noticeList holds
	 * exactly this many rows.
	 */
	private int total = 0;
	private int pageSize = 20;// 默认每页20条
	private AbPullListView lvNotice;
	private ImageHelper imageHelper;
	private String customerCompanyId;
	private String customerCompanyName;
	UserInfo userInfo;
	int userType;
	// 底部小部件
	private ImageView ivSend;
	private EditText etSend;
	private RelativeLayout rlBottom;
	/**
	 * Formats each notice's dateline as yyyy-MM-dd HH:mm:ss in getView.
	 */
	private SimpleDateFormat sdf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_notice_list,
				container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			customerCompanyId = bundle.getString("customerCompanyId");
			customerCompanyName = bundle.getString("customerCompanyName");
		}
		initUI();
		dealEvents();
		imageHelper = new ImageHelper(getActivity());
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	}

	private void initUI() {
		lvNotice = (AbPullListView) fragmentRootView
				.findViewById(R.id.lvNotice);
		ivSend = (ImageView) fragmentRootView.findViewById(R.id.ivSend);
		etSend = (EditText) fragmentRootView.findViewById(R.id.etSend);
		rlBottom = (RelativeLayout) fragmentRootView
				.findViewById(R.id.bottomLayout);
		userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		userType = userInfo.getUserType();
		// Types 1 and 2 see the send bar and types 3 and 4 have it hidden. Any other type keeps
		// the visibility set in the layout.
		switch (userType) {
		case 1:
		case 2:
			rlBottom.setVisibility(View.VISIBLE);
			break;
		case 3:
		case 4:
			rlBottom.setVisibility(View.GONE);
			break;
		}
		// The adapter is handed noticeList itself, so rows added or cleared by mHandler show up
		// after notifyDataSetChanged.
		noticeListAdapter = new NoticeListAdapter(getActivity(),
				R.layout.item_notice_detail_left, noticeList);
		lvNotice.setAdapter(noticeListAdapter);

		lvNotice.setPullRefreshEnable(true);
		lvNotice.setPullLoadEnable(true);
		lvNotice.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Going back to page 1 makes mHandler clear the old rows before adding the reply's
				// rows, so a refresh replaces the list instead of extending it.
				currentPage = 1;
				lvNotice.setSelection(0);
				getSpecifiedPageOfNotice(false);
			}

			@Override
			public void onLoadMore() {
				// Example: with total 45 and pageSize 20, pages 1, 2 and 3 bring 20, 20 and 5
				// rows. Once 45 rows are held, a further pull only stops the footer.
				if (noticeList.size() == total) {
					lvNotice.stopLoadMore();
				} else {
					currentPage++;
					getSpecifiedPageOfNotice(false);
				}
			}
		});
		lvNotice.startRefresh();
	}

	private void dealEvents() {
		ivSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sendContent = etSend.getText().toString();
				// Only a fully empty string is rejected, so text made of spaces is still sent.
				if ("".equals(sendContent) || sendContent == null) {
					CommonTools.showToast(getActivity(), getResources()
							.getString(R.string.infoContainsEmpty));
				} else {
					// The field is cleared before the request is sent, so the text is not put back
					// if the post fails.
					etSend.setText("");
					// Sends noticeid 0, the typed content, customerCompanyId as companyids and a
					// fixed title. The reply goes to addNoticeHandler.
					CommonController
							.getInstance()
							.requestDataForType(
									addNoticeHandler,
									getActivity(),
									NoticeResult.class,
									"http://www.app-server.example/admin/index.php?d=luckypig&c=api_agent_notice&m=notice_save",
									"noticeid", "0", "noticecontent",
									sendContent, "companyids",
									customerCompanyId, "noticetitle", "移动客户端发送通知");
				}

			}
		});
	}

	/**
	 * Handles every page reply. processRetData decides success. On page 1 the list is emptied
	 * first, and later pages append to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				NoticeListResult noticeResult = (NoticeListResult) msg.obj;
				if (NoticeListFragment.this.currentPage == 1) {
					NoticeListFragment.this.total = 0;
					NoticeListFragment.this.noticeList.clear();
				}
				NoticeListFragment.this.total = noticeResult.data.total;
				NoticeListFragment.this.noticeList
						.addAll(noticeResult.data.rows);
				// The empty-state view is built only once: it is inflated, added full-size to
				// rlRoot and set as the list's empty view. Later empty replies find it already set
				// and skip this step.
				if (NoticeListFragment.this.noticeList.size() == 0
						&& NoticeListFragment.this.lvNotice.getEmptyView() == null) {
					TextView tv = (TextView) NoticeListFragment.this.layoutInflater
							.inflate(R.layout.no_item_mention, null);
					((ViewGroup) NoticeListFragment.this.fragmentRootView
							.findViewById(R.id.rlRoot)).addView(tv);
					ViewGroup.LayoutParams params = tv.getLayoutParams();
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					tv.setLayoutParams(params);
					NoticeListFragment.this.lvNotice.setEmptyView(tv);
				}
				noticeListAdapter.notifyDataSetChanged();
				NoticeListFragment.this.noticeListAdapter.notifyDataSetChanged();
			} else if (currentPage > 1) {
				currentPage--;
			}
			// Both indicators are stopped and the list is re-enabled after every reply, success or
			// not. This undoes the setEnabled(false) in reset().
			lvNotice.stopRefresh();
			lvNotice.stopLoadMore();
			lvNotice.setEnabled(true);
		};
	};
	private Handler addNoticeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				lvNotice.startRefresh();
			}
		};
	};

	/**
	 * showLoading is passed straight to the controller. Types 1 and 2 query the agent endpoint for
	 * customerCompanyId, and types 3 and 4 query the company endpoint with no company id. Other
	 * types send no request at all.
	 */
	private void getSpecifiedPageOfNotice(boolean showLoading) {
		switch (userType) {
		case 1:
		case 2:
			CommonController
					.getInstance()
					.requestDataForType(
							mHandler,
							getActivity(),
							NoticeListResult.class,
							showLoading,
							"http://www.app-server.example/admin/index.php?d=luckypig&c=api_agent_notice&m=notice_page",
							"page", String.valueOf(currentPage), "rows",
							String.valueOf(pageSize), "companyid",
							customerCompanyId);
			break;
		case 3:
		case 4:
			CommonController
					.getInstance()
					.requestDataForType(
							mHandler,
							getActivity(),
							NoticeListResult.class,
							showLoading,
							"http://www.app-server.example/admin/index.php?d=luckypig&c=api_company_notice&m=notice_page",
							"page", String.valueOf(currentPage), "rows",
							String.valueOf(pageSize));
			break;
		}
	}

	private class NoticeListAdapter extends ArrayAdapter {
		private int mLayoutResourceId;

		public NoticeListAdapter(Context context, int layoutResourceId,
				List<Notice> objects) {
			super(context, layoutResourceId, objects);
			mLayoutResourceId = layoutResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are read from noticeList directly, the same list given to super, so positions
			// match the adapter's count.
			Notice noticeTemp = noticeList.get(position);
			ViewHolder holder;
			// A new row looks up its child views once and stores them in its tag. A recycled row
			// reuses the stored holder.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mLayoutResourceId, null);
				holder = new ViewHolder();
				holder.ivNotice = (ImageView) convertView
						.findViewById(R.id.ivNotice);
				holder.tvNoticeContent = (TextView) convertView
						.findViewById(R.id.tvNoticeContent);
				holder.tvNoticeTime = (TextView) convertView
						.findViewById(R.id.tvNoticeTime);
				convertView.setBackgroundResource(R.drawable.item_list_selector);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only types 3 and 4 colour the content bubble: newflag "1" gets green and anything
			// else gets gray. For other types the layout's background stays.
			if (userType == 3 || userType == 4) {
				Log.i("devtag", "newFlag=" + noticeTemp.newflag);
				if ("1".equals(noticeTemp.newflag)) {
					holder.tvNoticeContent
							.setBackgroundResource(R.drawable.bg_speech_left_green);
				} else {
					holder.tvNoticeContent
							.setBackgroundResource(R.drawable.bg_speech_left_gray);
				}
			}
			holder.tvNoticeContent.setText(noticeTemp.noticecontent);
			// doTask is given only the view, so the image URL is placed in the view's tag before
			// the call.
			holder.ivNotice.setTag("http://www.app-server.example/admin/static/"
					+ noticeTemp.agentlogo_middle);
			imageHelper.doTask(holder.ivNotice);
			// 处理时间
			String strDateLine = noticeTemp.dateline;
			// dateline is a decimal string of seconds, and multiplying by 1000 gives the
			// milliseconds Date expects. For example, "1400000000" becomes 1400000000000 ms. A
			// non-numeric string throws NumberFormatException.
			String displayDate = sdf.format(new Date(Long
					.parseLong(strDateLine) * 1000));
			holder.tvNoticeTime.setText(displayDate);
			return convertView;
		}

	}

	/**
	 * Empties the rows through the adapter, which shares noticeList. It disables the list until
	 * mHandler re-enables it, then starts a refresh.
	 */
	public void reset() {
		lvNotice.setOnTouchListener(null);
		lvNotice.setEnabled(false);
		noticeListAdapter.clear();
		lvNotice.startRefresh();
	}

	static class ViewHolder {
		ImageView ivNotice;
		TextView tvNoticeContent;
		TextView tvNoticeTime;
	}
}
