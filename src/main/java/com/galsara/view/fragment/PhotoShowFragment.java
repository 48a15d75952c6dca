/*
 * Shows one photo with zoom. It first loads the small image whose address came in the arguments,
 * then either asks the server for the full picture path or loads the same address again, depending
 * on the shouldRequestPath argument. The stored user type picks which request and handler are
 * used. Both handlers pass the returned picpath to showBigPhoto, which puts the address in the
 * ImageView tag and calls ImageHelper. A back button pops the fragment manager's back stack.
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

import com.galsara.R;
import com.galsara.bean.PhotoCustomerResult;
import com.galsara.bean.PhotoResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.image.ImageHelper;
import com.galsara.view.zooms.PhotoViewAttacher;

public class PhotoShowFragment extends SuperFragment {
	private ImageView ivPhoto;
	private String photoId;
	private String smallPhotoAddr;
	PhotoViewAttacher mAttacher;
	private ImageHelper imageHelper;
	/**
	 * The default is true, but whenever arguments exist, getBoolean returns false for a missing
	 * key. So only a fragment with no arguments at all keeps true.
	 */
	private boolean shouldRequestPhotoPath=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			photoId = b.getString("photoId");
			smallPhotoAddr = b.getString("photoAddress");
			shouldRequestPhotoPath=b.getBoolean("shouldRequestPath");
			Log.i("photoshow", "shouldRequestPhotoPath="+shouldRequestPhotoPath);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_show_photo,
				container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ImageHelper must exist before initUI, because initUI starts the first image load.
		imageHelper = new ImageHelper(getActivity());
		initUI();

		// initUI has already started loading smallPhotoAddr, so the full image replaces it when
		// the reply arrives. Without a request, the same address is loaded a second time.
		if (shouldRequestPhotoPath)
			loadData();
		else
			showBigPhoto(smallPhotoAddr);
		// The attacher wraps ivPhoto for zoom and pan after the first load has been started.
		mAttacher = new PhotoViewAttacher(ivPhoto);
		dealEvents();
	}

	private void showBigPhoto(String photoAddr) {
		// The address reaches ImageHelper through the view's tag, which is set just before doTask.
		ivPhoto.setTag(photoAddr);
		imageHelper.doTask(ivPhoto);
	}

	private void initUI() {
		ivPhoto = (ImageView) fragmentRootView.findViewById(R.id.ivPhoto);
		ivPhoto.setTag(smallPhotoAddr);
		imageHelper.doTask(ivPhoto);

	}

	private void loadData() {
		// Types 3 and 4 use the customer photo request and customerPhotoHandler; all other types
		// use the agent request and financialPhotoHandler. Both send photoId as the linkid
		// parameter.
		if (SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() == 3
				|| SharedPreferenceUtils.getUserInfo(getActivity())
						.getUserType() == 4) {
			CommonController.getInstance().requestDataForType(
					customerPhotoHandler, getActivity(),
					PhotoCustomerResult.class,
					"http://www.app-server.example/admin/index.php?d=luckypig&c=api_company_pic&m=pic_byid",
					new String[] { "linkid", photoId });
		} else {
			CommonController.getInstance().requestDataForType(
					financialPhotoHandler, getActivity(), PhotoResult.class,
					"http://www.app-server.example/admin/index.php?d=luckypig&c=api_agent_pic&m=pic_byid",
					new String[] { "linkid", photoId });
		}
	}

	private void dealEvents() {
		fragmentRootView.findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Back pops the fragment manager's back stack, which removes this page if
						// it was added with a back-stack entry.
						fragmentMgr.popBackStack();
					}
				});

	}

	private Handler financialPhotoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				PhotoResult result = (PhotoResult) msg.obj;
				// picpath is relative, so it is appended to the server's static prefix before
				// loading.
				showBigPhoto("http://www.app-server.example/admin/static/" + result.data.picpath);
			}
		}
	};
	private Handler customerPhotoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				PhotoCustomerResult result = (PhotoCustomerResult) msg.obj;
				showBigPhoto("http://www.app-server.example/admin/static/" + result.data.picpath);
			}
		}
	};
}
