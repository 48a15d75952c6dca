/*
 * Shows one forum topic chosen by the "topicid" argument, with its images, a paged list of
 * replies, a comment box and a favourite toggle. For some topics it also shows a button that opens
 * PublishFragment for the topic's group. onActivityCreated finds the views in initUI before
 * loadData sends the detail and first reply-page requests, because each response is handled by a
 * Handler that writes into those views. mKeepId carries the favourite state between the btnRight
 * click and mUpdateFavHandler. A successful reply post clears replyList and llReply and reloads
 * the replies from llReply's reset page.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.Reply;
import com.galsara.bean.ReplyListResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.TopicDetail;
import com.galsara.bean.TopicDetailResult;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.DateTools;
import com.galsara.util.FirstLineSpace;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.constant.URLDefinder;
import com.galsara.util.image.MyImageView;
import com.galsara.view.PagedLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailFragment extends SuperFragment implements AdapterView.OnItemLongClickListener,View.OnClickListener{

	private TextView tvTopicTitle;
	private TextView tvTime;
	private TextView tvContent;
	
	
	private String topicId;
	private EditText etComment;
	private Button btnRight;
	private Button btnRight2;
	private LinearLayout llImage;
	private String grade;
	private UserInfo userInfo;
	private ImageView ivReply;
	/**
	 * A value of null or "0" means not favourited, and any other value means favourited. It is
	 * first set from topicDetail.keepid, then flipped after each successful favourite request.
	 */
	public String mKeepId ; 
	
	private PagedLinearLayout llReply;
	/**
	 * Accumulates the rows of every page loaded so far, so its size counts all pages, not just the
	 * latest one.
	 */
	private List<Reply> replyList = new ArrayList<Reply>();
	private View replyFootView;
	private View replyEmptyView;

	/**
	 * After a successful post, llReply.reset runs before loadReplyData because loadReplyData reads
	 * the page and row count from llReply. The footer is added back because removeAllViews also
	 * removed it.
	 */
	private Handler mReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(processRetData(((SuperBean)msg.obj))){
				replyList.clear();
				llReply.reset();
				etComment.setText("");
				llReply.removeAllViews();
				llReply.addFooterView(replyFootView);
				loadReplyData(false);
			}
		}
	};

	private Handler mDeleteReplyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(processRetData(((SuperBean)msg.obj))){
				replyList.clear();
				llReply.reset();
				llReply.removeAllViews();
				llReply.addFooterView(replyFootView);
				loadReplyData(false);
			}
		}
	};
	
	private Handler mUpdateFavHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(processRetData(((SuperBean)msg.obj))){
				CommonTools.showToast(getActivity(),((SuperBean)msg.obj).message);
				// Exactly one branch runs: when the first test fails, mKeepId is null or "0", so
				// the else-if is then always true. For example, "12" becomes "0", and null or "0"
				// becomes "1".
				if(mKeepId!=null&&!mKeepId.equals("0")){
					mKeepId = "0";
				}else if(mKeepId==null||mKeepId.equals("0")){
					mKeepId = "1";
				}
				
				if(mKeepId!=null&&!mKeepId.equals("0")){
					btnRight.setBackgroundResource(R.drawable.btn_removefavourite1);
				}else if(mKeepId==null||mKeepId.equals("0")){
					btnRight.setBackgroundResource(R.drawable.btn_addfavourite1);
				}
			}
		};
	};
	
	private Handler mTopicDetailHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(processRetData((SuperBean)msg.obj)){
				TopicDetailResult result = (TopicDetailResult) msg.obj;
				// The favourite button is shown only once the detail has loaded, and may be hidden
				// again below when threadtype is "2".
				btnRight.setVisibility(View.VISIBLE);
				
				Log.i("TopicDetailActivity", "get topicDetail="+ result.message);
				TopicDetail topicDetail = result.data;
				tvTopicTitle.setText(topicDetail.subject);
				mKeepId = topicDetail.keepid;
				
				if(mKeepId!=null&&!mKeepId.equals("0")){
					btnRight.setBackgroundResource(R.drawable.btn_removefavourite1);
				}else if(mKeepId==null||mKeepId.equals("0")){
					btnRight.setBackgroundResource(R.drawable.btn_addfavourite1);
				}
				
				// A threadtype of "2" hides the favourite button and leaves btnRight2 alone.
				// Otherwise btnRight2 is shown whenever groupid is not "1", and carries the
				// TopicDetail in its tag for its click listener.
				if (topicDetail.threadtype!=null&&"2".equals(topicDetail.threadtype)) {
					btnRight.setVisibility(View.GONE);
				}else if(!"1".equals(topicDetail.groupid)){
					btnRight2.setVisibility(View.VISIBLE);
					btnRight2.setTag(topicDetail);
					
				}
				((TextView)fragmentRootView.findViewById(R.id.tvTopTitle)).setText(topicDetail.subject);
				// The line shows the poster's name, four spaces, then the dateline as formatted by
				// DateTools.
				tvTime.setText(topicDetail.operateuname+"    "+DateTools.changeSecondsToALlExceptYear(topicDetail.dateline));
				tvContent.setText(FirstLineSpace.addFirstLineSpace(topicDetail.message));
				
				String picnum = topicDetail.picnum;
				Log.i("TopicDetailActivity", "topicDetail.picnum="+ picnum);
				// A picnum of null passes the two equals tests, since "0".equals(null) and
				// "".equals(null) are false, and then fails picnum!=null, so it reaches the else
				// branch. The number of images added comes from piclist.size(), not from picnum.
				if(!"0".equals(picnum)&&!"".equals(picnum)&&picnum!=null){
					llImage.setVisibility(View.VISIBLE);
					Integer.parseInt(picnum);
					for(int i=0;i<topicDetail.piclist.size();i++){
						MyImageView iv = new MyImageView(getActivity());
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
						param.setMargins(0, 10, 0, 10);
						iv.setLayoutParams(param);
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						iv.setImageResource(R.drawable.thumb);
						// The tag holds the full image address; OnPhotoClickListener later reads
						// it back as a String. The thumb drawable is set first, before
						// imageHelper.doTask is called.
						iv.setTag("http://www.server.example/admin/static/"+topicDetail.piclist.get(i).picpath);
						iv.setOnClickListener(OnPhotoClickListener);
						imageHelper.doTask(iv);
						llImage.addView(iv);
					}
				}else {
					llImage.setVisibility(View.GONE);
				}
			}
		};
	};
	
	private Handler mReplyListHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(processRetData((SuperBean)msg.obj)){
				ReplyListResult result = (ReplyListResult) msg.obj;
				// The total is set from every response, including one with no rows.
				llReply.setTotal(result.data.total);
				
				replyList.addAll(result.data.rows);
				// Because replyList holds all pages, a later page with zero rows still takes this
				// branch: the loop adds nothing, but the footer is removed. The empty view appears
				// only when no rows have been loaded on any page.
				if(replyList.size()!=0){
					llReply.removeView(replyEmptyView);
					llReply.removeView(replyFootView);
					for(int i=0;i<result.data.rows.size();i++){
						View replyView = getActivity().getLayoutInflater().inflate(R.layout.item_reply_list, null);
						TextView tvMsgFrom = (TextView) replyView.findViewById(R.id.tvName);
						TextView tvMsgTime = (TextView) replyView.findViewById(R.id.tvTime);
						TextView tvMsgContent = (TextView) replyView.findViewById(R.id.tvMsgContent);
						ImageView ivUserAvatar = (ImageView) replyView.findViewById(R.id.ivUserAvatar);
						// Declared final so the avatar click listener below can capture this row's
						// reply.
						final Reply reply = result.data.rows.get(i);
						tvMsgFrom.setText(reply.operateuname);
						tvMsgTime.setText(DateTools.changeSecondsToALlExceptYear(reply.dateline));
						tvMsgContent.setText(reply.message);
						ivUserAvatar.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Bundle b = new Bundle();
								b.putString("fromWhichFragment", "topicDetail");
								b.putString("userId", reply.userid);
								
								switchFragment(new FinancialCompanyFragment(), "topicDetail", "companyFragment", b);
							}
						});
						// Same address scheme as the topic images, with avatar_middle as the path.
						ivUserAvatar.setTag("http://www.server.example/admin/static/" + reply.avatar_middle);
						imageHelper.doTask(ivUserAvatar);
						
						// This params object is never applied to replyView.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_100dp));
						lp.gravity = Gravity.TOP;
						llReply.addView(replyView);
						replyView.setTag(reply);
					}
					llReply.reCalculate();
				}else{
					llReply.removeView(replyEmptyView);
					llReply.removeView(replyFootView);
					llReply.addView(replyEmptyView);
				}
			}
		};
	};

	/**
	 * loadReplyData builds its request from llReply.getPage() before loadMore runs, so the request
	 * uses the page value from before that call.
	 */
	private View.OnClickListener replyFootViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			loadReplyData(false);
			llReply.loadMore();
		};
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_topic_detail,container,false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the fragment was created without arguments, getArguments() returns null and this line
		// throws.
		topicId = getArguments().getString("topicid");
		Log.i("devuser", "topicid="+topicId);
		userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		initUI();
		loadData();
		dealEvents();
	}

	private void loadData() {
		loadTopicDetail(false);
		
		loadReplyData(false);
	}
	
	private void initUI() {
		tvTopicTitle = (TextView) fragmentRootView.findViewById(R.id.tvTitle);
		tvTime = (TextView) fragmentRootView.findViewById(R.id.tvTime);
		tvContent = (TextView) fragmentRootView.findViewById(R.id.tvContent);
		llReply = (PagedLinearLayout) fragmentRootView.findViewById(R.id.llReply);
		etComment = (EditText) fragmentRootView.findViewById(R.id.etSearch);
		// The footer and the empty view are each inflated once here and reused; the handlers
		// remove them and add them back rather than inflating new ones.
		replyFootView = getActivity().getLayoutInflater().inflate(R.layout.list_loading_item2, null);
		replyEmptyView = getActivity().getLayoutInflater().inflate(R.layout.item_linearlayout_nodata, null);
		TextView tvNodata = (TextView) replyEmptyView.findViewById(R.id.tvNodata);
		tvNodata.setText("没有回复内容");
		replyFootView.setOnClickListener(replyFootViewClickListener);
		llReply.addFooterView(replyFootView);   //加载更多
		
		llImage = (LinearLayout) fragmentRootView.findViewById(R.id.llImage);
		ivReply = (ImageView) fragmentRootView.findViewById(R.id.ivReply);
		ivReply.setOnClickListener(this);
		
		btnRight= (Button) fragmentRootView.findViewById(R.id.btnRight);
		// The "add" image shows until the detail response sets the real state from keepid.
		btnRight.setBackgroundResource(R.drawable.btn_addfavourite1);
		btnRight2= (Button) fragmentRootView.findViewById(R.id.btnRight2);
	}

	private void dealEvents() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Chooses the delete or add request from the current mKeepId. mKeepId itself
				// changes only in mUpdateFavHandler, after the server reports success.
				if(mKeepId!=null&&!mKeepId.equals("0")){
					CommonController.getInstance().requestDataForType(mUpdateFavHandler, getActivity(), SuperBean.class, true,URLDefinder.URL_MODIFY_TOPIC_FAV_DEL,new String[]{"threadid",topicId});//取消收藏
				}else {
					CommonController.getInstance().requestDataForType(mUpdateFavHandler, getActivity(), SuperBean.class, true,URLDefinder.URL_MODIFY_TOPIC_FAV,new String[]{"threadid",topicId});
				}
			}
		});

		btnRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the TopicDetail stored by mTopicDetailHandler when it made this
				// button visible.
				TopicDetail topicDetail = (TopicDetail) v.getTag();
				Bundle b = new Bundle();
				b.putString("groupid", topicDetail.groupid);
				b.putString("groupName", topicDetail.groupname);
				Log.i("devuser", "groupid="+topicDetail.groupid+",groupname="+topicDetail.groupname);
				switchFragment(new PublishFragment(), "topicDetail","addTopicFragment", b);
			}
		});
	}

	private void loadTopicDetail(boolean showLoading){
		CommonController.getInstance().requestDataForType(mTopicDetailHandler, getActivity(), TopicDetailResult.class, showLoading,URLDefinder.URL_GET_TOPIC_DETAIL,new String[]{"threadid",topicId});
	}
	
	private void loadReplyData(boolean showLoading){
		// Paging state lives in llReply: the page and rows parameters are read from it each time.
		CommonController.getInstance().requestDataForType(mReplyListHandler, getActivity(), ReplyListResult.class,showLoading, URLDefinder.URL_GET_TOPIC_REPLY,new String[]{"threadid",topicId,"page",String.valueOf(llReply.getPage()),"rows",String.valueOf(llReply.getRows())});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// All three ids lead to the same onReply, which always reads etComment regardless of which
		// view was clicked.
		case R.id.ivReply:
		case R.id.btnConfirm:
		case R.id.btnCancel:
			onReply(v);
			break;

		default:
			break;
		}
	}

	public void onReply(View v) {
		String str = etComment.getText().toString();
		// TextUtils.isEmpty is true only for null or zero length, so a comment made only of spaces
		// is still sent.
		if(TextUtils.isEmpty(str)){
			CommonTools.showToast(getActivity(), "评论内容不能为空");
		}else
		{
			CommonTools.hideKeyBoard(getActivity());
			// The loading indicator is off, and on success mReplyHandler clears the box and
			// reloads the replies.
			CommonController.getInstance().requestDataForType(mReplyHandler, getActivity(), SuperBean.class,false, URLDefinder.URL_TOPIC_REPLY,new String[]{"threadid",topicId,"message",str});
		}
	}
	
	//加载  主题里的大图
	private View.OnClickListener OnPhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			// The address is the tag string set on each topic image in mTopicDetailHandler.
			b.putString("photoAddress", (String) v.getTag());
			b.putBoolean("shouldRequestPath", false);
			switchFragment(new PhotoShowFragment(),"topicDetail","photoShowFragment", b);
		}
	};
}
