/*
 * Shows one financial-knowledge item. After the activity is created it reads info_id from the
 * arguments, binds the views and requests the item by that id. mHandler then fills in the title,
 * the content, a date-and-uploader line and, when picpath is set, an image.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.FinancialKnowledge;
import com.galsara.bean.FinancialKnowledgeDetailResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.image.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 金融知识详情
 */
public class FinancialKnowledgeDetailFragment extends SuperFragment {

	private TextView tvTitle,tvTimeAndOperatorCompanyName,tvContent;
	private ImageView ivContent;
	// 信息Id
	private String infoId;
	// 金融知识
	private FinancialKnowledge knowledge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(
				R.layout.fragment_financial_knowledge_detail, container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must carry info_id; it is sent as the infoid parameter by
		// getDataFromServer.
		infoId = (String) this.getArguments().get("info_id");
		initUI();
	}


	private void initUI() {
	    
	    ((TextView)fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.mainItemKnowledge));
		tvContent = (TextView) fragmentRootView.findViewById(R.id.tvContent);	
		tvTitle = (TextView) fragmentRootView.findViewById(R.id.tvTitle);
		tvTimeAndOperatorCompanyName = (TextView) fragmentRootView.findViewById(R.id.tvTimeAndOperatorCompanyName);
		ivContent = (ImageView) fragmentRootView	.findViewById(R.id.ivContent);

		getDataFromServer();
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {

				FinancialKnowledgeDetailResult result = (FinancialKnowledgeDetailResult) msg.obj;
				knowledge = result.data;

				String title = knowledge.title;// 标题

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				// dateline holds seconds and is multiplied by 1000 for Date. Unlike the main
				// fragment, the parse is not wrapped in try, so a non-numeric value throws
				// NumberFormatException out of handleMessage.
				String time = sdf.format(new Date(Long
						.parseLong(knowledge.dateline) * 1000));
				// Joins the formatted date, a space, a fixed label and operateuname into one line.
				String timeAndOperatorCompanyName = time
						+ " "
						+ "\u4e0a\u4f20\u516c\u53f8:"
						+ knowledge.operateuname;
				String content = knowledge.content;// 内容

				tvContent.setText(content);
				tvTitle.setText(title);
				tvTimeAndOperatorCompanyName.setText(timeAndOperatorCompanyName);
				
				Log.i("devtag", "picPath=" + knowledge.picpath);
				// A picpath of "0" or "" means no image, and ivContent keeps its inflated
				// visibility.
				if (!knowledge.picpath.equals("0")
						&& !knowledge.picpath.equals("")) {
					ImageHelper helper = new ImageHelper(getActivity());
					ivContent.setVisibility(View.VISIBLE);
					ivContent.setTag("http://www.finance-portal.example/admin/static/" + knowledge.picpath);
					helper.doTask(ivContent);
				}
			}
		};
	};

	/**
	 * The single parameter pair carries infoId, and the parsed FinancialKnowledgeDetailResult is
	 * delivered to mHandler.
	 */
	private void getDataFromServer() {
		CommonController.getInstance().requestDataForType(mHandler,
				getActivity(), FinancialKnowledgeDetailResult.class,
				"http://www.finance-portal.example/admin/index.php?c=api_portal_info&m=info_byid",
				new String[] { "infoid", infoId });
	}

}
