/*
 * Base for the app's fragments. It caches the fragment manager, inflater, context and an
 * ImageHelper, and provides reply checking, back button handling and fragment switching.
 * Subclasses must set fragmentRootView in onCreateView, because onActivityCreated searches it for
 * btnBack. switchFragment adds a page over a hidden one in fragmentContainer, while
 * replaceFragment swaps the contents of fragmentContainerSite.
 */
package com.galsara.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.util.AnimationUtil;
import com.galsara.util.CommonTools;
import com.galsara.util.image.ImageHelper;

public class SuperFragment extends Fragment {
	protected LayoutInflater layoutInflater;
	protected View fragmentRootView;
	protected FragmentManager fragmentMgr;
	protected ImageHelper imageHelper;
	protected Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getFragmentManager returns the manager that holds this fragment, so these helpers add
		// siblings, not child fragments.
		fragmentMgr = getFragmentManager();
		Log.i("appdebug123", "fragmentMgr=" + fragmentMgr);
		layoutInflater = getActivity().getLayoutInflater();
	}

	/**
	 * 判断接口返回的数据
	 * 
	 * @param bean
	 * @return 成功,返回true, 失败,返回false
	 */
	protected boolean processRetData(SuperBean bean) {
		boolean ret = false;
		// Returns true only for a non-null bean with success set. A null bean shows a generic
		// network toast, and a failed bean shows the server's message.
		if (bean != null && bean.success == true) {
			ret = true;
		} else {
			if (bean != null) {
				CommonTools.showToast(getActivity(), bean.message);
			} else {
				CommonTools.showToast(getActivity(), "网络异常,请稍后尝试...");
			}
		}
		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		imageHelper = new ImageHelper(mContext);
		// 通用处理Fragment点击返回键的事件
		View backView = fragmentRootView.findViewById(R.id.btnBack);
		if (backView != null) {
			backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 资金记录页可见且不在第三个标签时，先切回其第一个标签
					AccountDetailFragment accountDetailFragment = (AccountDetailFragment) fragmentMgr
							.findFragmentByTag("accountFragment");
					// currentIndex is static, so it is read without the instance. When no
					// "accountFragment" is found, or it is hidden, the back button pops instead.
					if (accountDetailFragment != null
							&& accountDetailFragment.isVisible()
							&& AccountDetailFragment.currentIndex != 2) {
						accountDetailFragment.switchToFirstTabView();
					} else {
						CommonTools.hideKeyBoard(getActivity());
						// Pops one back stack entry, which restores the page hidden by the
						// matching switchFragment.
						fragmentMgr.popBackStack();
					}
				}
			});
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param targetFragment
	 *            需要显示的Fragment
	 * @param hiddenFragmentTag
	 *            需要隐藏的Fragment的Tag
	 * @param addFragmentTag
	 *            需要显示的Fragment的Tag
	 * @param isNeedAddToBackStack
	 *            是否加入Fragment回退栈
	 * @param bundle
	 *            需要传入的数据包
	 */
	protected void switchFragment(SuperFragment targetFragment,
			String hiddenFragmentTag, String addFragmentTag, Bundle bundle,
			boolean isNeedAddToBackStack) {
		CommonTools.hideKeyBoard(getActivity());
		if (bundle != null) {
			targetFragment.setArguments(bundle);
		}
		FragmentTransaction fTrans = fragmentMgr.beginTransaction();
		// 隐藏其他页
		fTrans.hide(fragmentMgr.findFragmentByTag(hiddenFragmentTag));
		// 切换Fragment时，统一增加动画
		AnimationUtil.startFragmentsAnimationWithRightInLeftOut(fTrans);
		// The page is added on top and not replaced. When a back stack entry is recorded, it is
		// named by the added tag.
		fTrans.add(R.id.fragmentContainer, targetFragment, addFragmentTag);
		if (isNeedAddToBackStack) {
			fTrans.addToBackStack(addFragmentTag);
		}
		// commitAllowingStateLoss does not throw after the activity's state is saved, but the
		// change can be lost if that state is later restored.
		fTrans.commitAllowingStateLoss();
	}

	protected void switchFragment(SuperFragment targetFragment,
			String hiddenFragmentTag, String addFragmentTag) {
		// Short overloads default to no arguments and to adding to the back stack.
		switchFragment(targetFragment, hiddenFragmentTag, addFragmentTag, null,
				true);
	}

	protected void switchFragment(SuperFragment targetFragment,
			String hiddenFragmentTag, String addFragmentTag, Bundle bundle) {
		switchFragment(targetFragment, hiddenFragmentTag, addFragmentTag,
				bundle, true);
	}

	protected void switchFragment(SuperFragment targetFragment,
			String hiddenFragmentTag, String addFragmentTag,
			boolean isNeedAddToBackStack) {
		switchFragment(targetFragment, hiddenFragmentTag, addFragmentTag, null,
				isNeedAddToBackStack);
	}

	/**
	 * 替换该Fragment的父Activity中的Fragment
	 * 
	 * @param targetFragment
	 * @param addFragmentTag
	 * @param bundle
	 */
	protected void replaceFragment(SuperFragment targetFragment,
			String addFragmentTag, Bundle bundle) {
		CommonTools.hideKeyBoard(getActivity());
		if (bundle != null) {
			targetFragment.setArguments(bundle);
		}
		FragmentTransaction fTrans = fragmentMgr.beginTransaction();
		// replace removes the fragments in fragmentContainerSite, a different container from
		// switchFragment. It adds no back stack entry.
		fTrans.replace(R.id.fragmentContainerSite, targetFragment,
				addFragmentTag);
		fTrans.commitAllowingStateLoss();
	}

	/**
	 * 带左右切换动画的页面切换
	 */
	protected void startActivityWithLeftRightAnimation(Activity from, Class to,
			Intent intent) {
		// The caller's intent is reused, so extras put on it before the call are kept.
		// overridePendingTransition must follow startActivity for the slide animation to apply.
		intent.setClass(from, to);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
