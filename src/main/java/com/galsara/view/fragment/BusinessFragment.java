/*
 * Runs a two-tab business screen that swaps a project child fragment and a supply-and-demand child
 * fragment inside rlBusinessContent. onActivityCreated reads the search text from the arguments,
 * wires the buttons and then shows the project tab. Each child is created on its first selection,
 * with the group id current at that moment in its arguments, and after that it is only shown or
 * hidden. currentGroupId and currentGroupName follow the selected tab and feed the publish button.
 * A group-list reply in mHandler can replace the two ids and the button labels, and then shows the
 * project tab again.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.Group;
import com.galsara.bean.GroupListResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

//商机
public class BusinessFragment extends SuperFragment {
	private Button btnProject, btnRequest;
	private Button btnRight;
	//查询内容
	private String searchContent;
	// 项目合作群组id
	private String groupIdOne = "1";
	// 供求信息群组id
	private String groupIdTwo = "2";
	
	//当前选中在群组信息
	private String currentGroupId = "";
	//项目合作群组名称
	private String groupNameOne = "项目合作";
	
	//供求信息群组名称
	private String groupNameTwo = "供求信息";
	
	//当前选中群组信息
	private String currentGroupName = groupNameOne;
	//群组信息列表
	private List<Group> groupList = new ArrayList<Group>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the inflated root in fragmentRootView, which initUI reads, so initUI can only run
		// after this method has returned.
		return fragmentRootView = inflater.inflate(R.layout.fragment_business,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must be set with a searchname entry before the fragment is attached; with
		// no arguments this call throws. Only projectFragment receives this text.
		searchContent = this.getArguments().getString("searchname");
		initUI();
		dealEvents();
		//默认显示项目合作
		switchToProjectFragment();
	}
	/**
	 * The result class passed here is what mHandler casts msg.obj to, so the two must stay in
	 * step.
	 */
	private void loadGroups(boolean isShowDialog) {
		CommonController.getInstance().requestDataForType(mHandler,
				getActivity(), GroupListResult.class, isShowDialog,
				"http://www.api.example/admin/index.php?d=portal&c=api_group&m=group_page", 
				new String[] {});
	}
	/**
	 * Static, so every instance shares it. It is cleared after one refresh, so the child lists
	 * reload once each time it is set.
	 */
	public static boolean addEnterFlag = false;
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs only when this fragment becomes visible again, so hiding it never triggers a
		// refresh.
		if (hidden == false && addEnterFlag) {
			if (projectFragment!=null) {
				projectFragment.refresh();
			}
			if (requestFragment!=null) {
				requestFragment.refresh();
			}
			addEnterFlag = false;
		};
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("zhengping", "handleMessage");
			// Runs on the main thread. groupList is only appended to, so every reply adds its
			// rows after the earlier ones, and index 0 and 1 keep pointing at the first reply's
			// groups.
			if (processRetData((SuperBean) msg.obj)) {
				GroupListResult groupResult = (GroupListResult) msg.obj;
				groupList.addAll(groupResult.data.rows);
				
				// If the reply holds only one group, get(1) throws after the first button and
				// groupIdOne have been updated. The catch then leaves groupIdTwo at its earlier
				// value and skips switchToProjectFragment.
				if (groupList.size() != 0) {
					try {
						btnProject.setText(groupList.get(0).groupname);
						groupIdOne = groupList.get(0).groupid;
						btnRequest.setText(groupList.get(1).groupname);
						groupIdTwo = groupList.get(1).groupid;
						// When projectFragment already exists this only re-shows it. The new groupIdOne
						// reaches currentGroupId, but not the arguments projectFragment was created with.
						switchToProjectFragment();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};
	private void initUI() {
		btnProject = (Button) fragmentRootView.findViewById(R.id.btnProject);
		btnRequest = (Button) fragmentRootView.findViewById(R.id.btnRequest);
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle)).setText("公司");
		btnRight = (Button) fragmentRootView.findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		btnRight.setBackgroundResource(R.drawable.btn_publish);
		// The button is made invisible just above, but the listener still sends the selected tab's
		// id and name. The name is the fixed label from groupNameOne or groupNameTwo, not the
		// button text the handler may set.
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle b = new Bundle();
				b.putString("groupid", currentGroupId);
				b.putString("groupName", currentGroupName);
				switchFragment(new PublishFragment(), "businessFragment", "addTopicFragment", b);
			}
		});
	}

	ProjectFragment projectFragment;// 项目
	RequestFragment requestFragment;// 供求信息

	/**
	 * 显示项目合作
	 */
	private void switchToProjectFragment() {
		CommonTools.hideKeyBoard(getActivity());
		// Set before the transaction, so the publish button targets this tab even while the child
		// is still being added.
		currentGroupId = groupIdOne;
		currentGroupName = groupNameOne;
		// The child is created once. Later calls reuse it and swap visibility by tag.
		if (projectFragment == null) {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			projectFragment = new ProjectFragment();
			Bundle b = new Bundle();
			b.putString("groupid", groupIdOne);
			b.putString("searchname", searchContent);
			projectFragment.setArguments(b);
			fTrans.add(R.id.rlBusinessContent, projectFragment, "projectFragment");
			fTrans.commit();
		} else {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			// 供求信息页可能尚未创建
			if (requestFragment != null) {
				// Hiding by tag only when requestFragment exists, because before that no "requestFragment"
				// has been added.
				fTrans.hide(fragmentMgr.findFragmentByTag("requestFragment"));
			}
			fTrans.show(fragmentMgr.findFragmentByTag("projectFragment"));
			fTrans.commit();
		}
		btnProject.setSelected(true);
		btnRequest.setSelected(false);
	}

	/**
	 * Hiding by the "projectFragment" tag needs that child to have been added already, which
	 * onActivityCreated does before any click. The request child gets only groupid and no search
	 * text.
	 */
	private void switchToRequestFragment() {
		CommonTools.hideKeyBoard(getActivity());
		currentGroupId = groupIdTwo;
		currentGroupName = groupNameTwo;
		if (requestFragment == null) {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			fTrans.hide(fragmentMgr.findFragmentByTag("projectFragment"));
			requestFragment = new RequestFragment();
			Bundle b = new Bundle();
			b.putString("groupid", groupIdTwo);
			requestFragment.setArguments(b);
			fTrans.add(R.id.rlBusinessContent, requestFragment, "requestFragment");
			fTrans.commit();
		} else {
			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			fTrans.hide(fragmentMgr.findFragmentByTag("projectFragment"));
			fTrans.show(fragmentMgr.findFragmentByTag("requestFragment"));
			fTrans.commit();
		}
		btnProject.setSelected(false);
		btnRequest.setSelected(true);
	}

	private void dealEvents() {
		// 两个按钮点击
		btnProject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToProjectFragment();
			}
		});
		btnRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToRequestFragment();
			}
		});
	}
}
