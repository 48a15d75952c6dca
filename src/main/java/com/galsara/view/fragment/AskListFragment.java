/*
 * Shows a paged, chat-style message thread between a company side and an agent side, and lets the
 * user send a text message or a cropped photo. Pull-to-refresh and load-more both go through
 * getSpecifiedPageOfAsk, which picks an endpoint by user type and hands the reply to mHandler.
 * mHandler merges the rows into askList, the list that AskListAdapter draws from. Sending text or
 * uploading a photo reports to its own handler, and that handler starts a refresh so the new
 * message shows. The photo path runs from the choice dialog to a gallery pick or camera shot, then
 * the system crop, then onActivityResult, saveBitmapAndUpload and uploadFile.
 */
package com.galsara.view.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.galsara.R;
import com.galsara.bean.AskBean;
import com.galsara.bean.AskListResult;
import com.galsara.bean.AskResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.image.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AskListFragment extends SuperFragment {
	private AbPullListView lvAsk;
	private ImageView ivSend;
	private EditText etSend;
	/**
	 * Pages are 1-based. onLoadMore raises currentPage before a request, and mHandler lowers it
	 * again if that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Row count reported by the server. onLoadMore stops asking for pages once askList.size()
	 * equals it.
	 */
	private int total = 0;
	private int pageSize = 20;
	private List<AskBean> askList = new ArrayList<AskBean>();
	private AskListAdapter askListAdapter;
	private SimpleDateFormat sdf;
	private String customerCompanyId, customerCompanyName;
	/**
	 * On a good first-page reply the list is cleared first, so a refresh replaces the rows instead
	 * of appending duplicates. Later pages are appended. Whatever the outcome, the pull indicators
	 * are stopped and the list is re-enabled, which undoes the disabling done by reset().
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				AskListResult askResult = (AskListResult) msg.obj;
				if (currentPage == 1) {
					total = 0;
					askList.clear();
				}
				total = askResult.data.total;
				askList.addAll(askResult.data.rows);
				// The empty-view check stops a second placeholder being added on later empty
				// refreshes. On an empty first page, no_item_mention is inflated into rlRoot,
				// stretched to fill it, and set as the list's empty view.
				if (askList.size() == 0
						&& lvAsk.getEmptyView() == null) {
					TextView tv = (TextView) layoutInflater.inflate(
							R.layout.no_item_mention, null);
					((ViewGroup) fragmentRootView.findViewById(R.id.rlRoot))
							.addView(tv);
					LayoutParams params = tv.getLayoutParams();
					params.height = LayoutParams.MATCH_PARENT;
					params.width = LayoutParams.MATCH_PARENT;
					tv.setLayoutParams(params);
					lvAsk.setEmptyView(tv);
				}

				askListAdapter.notifyDataSetChanged();
			} else if (currentPage > 1) {
				currentPage--;
			}
			lvAsk.stopRefresh();
			lvAsk.stopLoadMore();
			lvAsk.setEnabled(true);
		}
	};

	/**
	 * Reply to a sent text message. On success the list is reloaded from page 1 so the new message
	 * appears.
	 */
	private Handler addAskHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				lvAsk.startRefresh();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_ask_list,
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
		// Used by the adapter to format each message's dateline.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		initUI();
		dealEvents();
	}

	/**
	 * Request codes that tell apart the camera, gallery and crop results in onActivityResult.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTORESOULT = 3;// 结果
	/**
	 * Matches Activity.RESULT_CANCELED (0), so a cancelled picker or crop is ignored.
	 */
	private static final int NONE = 0;
	private Bitmap photo;
	private Uri imageUri;
	private ImageView ivPic;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != NONE) {
			// The camera was told to write to temp_camera.jpg through EXTRA_OUTPUT, so the file is
			// read directly and data is not needed here.
			if (requestCode == PHOTOHRAPH) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp_camera.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data != null) {
				// A gallery pick returns the chosen image's URI in data, and that URI is passed on
				// to the crop step.
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}
				// startPhotoZoom sent the crop output to temp.jpg with return-data false, so the
				// bitmap is loaded from that file rather than from the intent.
				if (requestCode == PHOTORESOULT) {
					try {
						imageUri = Uri.fromFile(new File(
								Environment.getExternalStorageDirectory() + "/temp.jpg"));
						Log.i("askdebug", "imageuri=" + imageUri);
						photo = MediaStore.Images.Media.getBitmap(getActivity()
								.getContentResolver(), imageUri);
						if (photo != null) {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
							saveBitmapAndUpload(photo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// super.onActivityResult is reached only when data is non-null.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Overwrites msgImage.jpg with the bitmap as a quality-90 JPEG, then uploads it. uploadFile
	 * runs only if writing and closing the file threw nothing.
	 */
	private void saveBitmapAndUpload(Bitmap photo) {
		if (photo != null) {
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/msgImage.jpg");
			try {
				temp.createNewFile();
			} catch (IOException e1) {
				Log.i("askdebug", "在保存图片时出错：" + e1.toString());
			}
			try {
				FileOutputStream fOut = new FileOutputStream(temp);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
				uploadFile();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * User types 3 and 4 post to the company endpoint. Types 1 and 2 post to the agent endpoint
	 * with the companyid taken from the fragment arguments. Any other type sends nothing. The
	 * array alternates key and value; "image" carries the file path, and msgcontent "pic" is what
	 * the adapter treats as a picture message.
	 */
	private void uploadFile() {
		UserInfo userInfo = SharedPreferenceUtils
				.getUserInfo(getActivity());
		int userType = userInfo.getUserType();
		if (userType == 3 || userType == 4) {
			CommonController
					.getInstance()
					.uploadFile(
							mUploadPhotoHandler,
							getActivity(),
							AskResult.class,
							"http://www.service.example/admin/index.php?d=luckypig&c=api_company_message&m=message_save",
							new String[] { "image",
									Environment.getExternalStorageDirectory()
											+ "/msgImage.jpg", "msgid", "0",
									"msgcontent", "pic" });
		} else if (userType == 1 || userType == 2) {
			CommonController
					.getInstance()
					.uploadFile(
							mUploadPhotoHandler,
							getActivity(),
							AskResult.class,
							"http://www.service.example/admin/index.php?d=luckypig&c=api_agent_message&m=message_save",
							new String[] { "image",
									Environment.getExternalStorageDirectory()
											+ "/msgImage.jpg", "msgid", "0",
									"msgcontent", "pic", "companyid",
									customerCompanyId });
		}
	}

	/**
	 * Upload reply. On success the thread is reloaded so the sent photo shows.
	 */
	private Handler mUploadPhotoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				lvAsk.startRefresh();
			}
		}

	};
	private ImageHelper imageHelper;

	/**
	 * Runs from onActivityCreated before dealEvents, because the click listeners there use the
	 * views found here.
	 */
	private void initUI() {
		imageHelper = new ImageHelper(getActivity());
		lvAsk = (AbPullListView) fragmentRootView.findViewById(R.id.lvAsk);
		ivSend = (ImageView) fragmentRootView.findViewById(R.id.ivSend);
		etSend = (EditText) fragmentRootView.findViewById(R.id.etSend);
		ivPic = (ImageView) fragmentRootView.findViewById(R.id.ivPic);
		askListAdapter = new AskListAdapter(getActivity(),
				R.layout.item_ask_detail_left, R.layout.item_ask_detail_right,
				askList);
		lvAsk.setAdapter(askListAdapter);
		lvAsk.setAdapter(askListAdapter);
		// 设置可以下拉刷新，也能上拉加载更多
		lvAsk.setPullRefreshEnable(true);
		lvAsk.setPullLoadEnable(true);

		// 设置监听
		lvAsk.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1 and scrolls to the top, and mHandler then
				// clears the old rows.
				currentPage = 1;
				lvAsk.setSelection(0);
				getSpecifiedPageOfAsk();
			}

			@Override
			public void onLoadMore() {
				// Example with 45 messages and pageSize 20: pages 1 and 2 give 40 rows, so page 3
				// is requested. At 45 rows the spinner is just stopped.
				if (askList.size() == total) {
					lvAsk.stopLoadMore();
				} else {
					currentPage++;
					getSpecifiedPageOfAsk();
				}
			}

		});
		// Starts the first load as soon as the list is set up.
		lvAsk.startRefresh();
	}

	private void dealEvents() {
		ivSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String sendContent = etSend.getText().toString();
				// Empty text only shows a toast. Otherwise the box is cleared and the message is
				// posted with msgid "0", using the same user-type endpoint rule as uploadFile.
				if ("".equals(sendContent) || sendContent == null) {
					CommonTools.showToast(
							getActivity(),
							getResources()
									.getString(R.string.infoContainsEmpty));
				} else {
					etSend.setText("");
					UserInfo userInfo = SharedPreferenceUtils
							.getUserInfo(getActivity());
					int userType = userInfo.getUserType();
					if (userType == 3
							|| userType == 4) {
						CommonController
								.getInstance()
								.requestDataForType(
										addAskHandler,
										getActivity(),
										AskResult.class,
										"http://www.service.example/admin/index.php?d=luckypig&c=api_company_message&m=message_save",
										new String[] { "msgid", "0",
												"msgcontent", sendContent });
					} else if (userType == 1
							|| userType == 2) {
						CommonController
								.getInstance()
								.requestDataForType(
										addAskHandler,
										getActivity(),
										AskResult.class,
										"http://www.service.example/admin/index.php?d=luckypig&c=api_agent_message&m=message_save",
										new String[] { "msgid", "0",
												"msgcontent", sendContent,
												"companyid", customerCompanyId });
					}
				}
			}

		});

		ivPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showSendPhotoDialog();
			}

		});
	}

	/** 调用系统裁剪图片 */
	public void startPhotoZoom(Uri uri) {
		// The crop writes a 4:5 image scaled to 800x1000 into temp.jpg, which onActivityResult
		// reads when PHOTORESOULT returns. Any failure to start the crop activity is only printed.
		try {
			// 设置裁剪
			imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 5);
			intent.putExtra("outputX", 800);
			intent.putExtra("outputY", 1000);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			startActivityForResult(intent, PHOTORESOULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests page currentPage with pageSize rows. The agent endpoint also needs companyid.
	 * Replies go to mHandler, which uses currentPage to decide whether to clear or append.
	 */
	private void getSpecifiedPageOfAsk() {
		UserInfo userInfo = SharedPreferenceUtils
				.getUserInfo(getActivity());
		int userType = userInfo.getUserType();
		if (userType == 3 || userType == 4) {
			CommonController
					.getInstance()
					.requestDataForType(
							mHandler,
							getActivity(),
							AskListResult.class,
							false,
							"http://www.service.example/admin/index.php?d=luckypig&c=api_company_message&m=message_page",
							new String[] { "page", String.valueOf(currentPage),
									"rows", String.valueOf(pageSize) });
		} else if (userType == 1 || userType == 2) {
			CommonController
					.getInstance()
					.requestDataForType(
							mHandler,
							getActivity(),
							AskListResult.class,
							false,
							"http://www.service.example/admin/index.php?d=luckypig&c=api_agent_message&m=message_page",
							new String[] { "page", String.valueOf(currentPage),
									"rows", String.valueOf(pageSize),
									"companyid", customerCompanyId });
		}
	}

	private Dialog changePhotoDialog;
	private Button btnChangePhotoByGallery, btnChangePhotoByCamera;

	/**
	 * The dialog is built on the first call and reused after that. Its width is three quarters of
	 * the screen; for example, 1080 px wide gives 810 px. Both buttons dismiss it after starting
	 * their activity.
	 */
	private void showSendPhotoDialog() {
		if (null == changePhotoDialog) {
			changePhotoDialog = new Dialog(getActivity(), R.style.MyDialog);
			View contentView = layoutInflater.inflate(
					R.layout.dialog_change_photo, null);
			((TextView) contentView.findViewById(R.id.tvPicTitle))
					.setText("选择图片");
			changePhotoDialog.setContentView(contentView);
			changePhotoDialog.getWindow().setLayout(
					CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
					LayoutParams.WRAP_CONTENT);
			btnChangePhotoByGallery = (Button) contentView
					.findViewById(R.id.btnChangePhotoByGallery);
			btnChangePhotoByCamera = (Button) contentView
					.findViewById(R.id.btnChangePhotoByCamera);
			btnChangePhotoByGallery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The gallery result comes back as PHOTOZOOM and is then cropped. If no
						// app can pick images, a toast is shown instead.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, PHOTOZOOM);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "未能找到照片",
								Toast.LENGTH_LONG).show();
					}
					changePhotoDialog.dismiss();
				}
			});
			btnChangePhotoByCamera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The camera saves to temp_camera.jpg, which the PHOTOHRAPH branch of
					// onActivityResult reads.
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(
									Environment.getExternalStorageDirectory(),
									"temp_camera.jpg")));
					startActivityForResult(intent, PHOTOHRAPH);
					changePhotoDialog.dismiss();
				}
			});
		}
		changePhotoDialog.show();
	}

	/**
	 * Keeps one inflated row per msgid. getView reuses these rows instead of convertView, so each
	 * message keeps its own left or right layout.
	 */
	private HashMap convertViewMap = new HashMap();

	/**
	 * A message with msgtype "1" uses the left layout with the company logo and name. Every other
	 * type uses the right layout with the agent's.
	 */
	private class AskListAdapter extends ArrayAdapter {
		private int mLeftLayoutResourceId;
		private int mRightLayoutResourceId;

		public AskListAdapter(Context context, int leftLayoutResourceId,
				int rightLayoutResourceId, List<AskBean> objects) {
			super(context, leftLayoutResourceId, objects);
			this.mLeftLayoutResourceId = leftLayoutResourceId;
			this.mRightLayoutResourceId = rightLayoutResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			String logoPicPath = "";
			ViewHolder holder;
			// Reads askList directly. It is the same list given to the ArrayAdapter constructor,
			// so positions match.
			AskBean askTemp = askList.get(position);
			row = (View) convertViewMap.get(askTemp.msgid);
			String companyName;
			if (row == null) {
				if ("1".equals(askTemp.msgtype)) {
					row = layoutInflater.inflate(mLeftLayoutResourceId, null);
					logoPicPath = askTemp.companylogo_middle;
					companyName = askTemp.companyname;
					// The green bubble for newflag "1" is set only when the row is first built, so
					// a cached row keeps its original bubble.
					if ("1".equals(askTemp.newflag)) {
						row.findViewById(R.id.tvAskContent).setBackgroundResource(
								R.drawable.bg_speech_left_green);
					}
				} else {
					row = layoutInflater.inflate(mRightLayoutResourceId, null);
					logoPicPath = askTemp.agentlogo_middle;
					companyName = askTemp.agentname;
					if ("1".equals(askTemp.newflag)) {
						row.findViewById(R.id.tvAskContent).setBackgroundResource(
								R.drawable.bg_speech_right_green);
					}
				}
				holder = new ViewHolder();
				holder.ivAsk = (ImageView) row.findViewById(R.id.ivAsk);
				holder.tvAskContent = (TextView) row.findViewById(R.id.tvAskContent);
				holder.tvAskTime = (TextView) row.findViewById(R.id.tvAskTime);
				holder.ivAskContent = (ImageView) row
						.findViewById(R.id.ivAskContent);
				row.setBackgroundResource(R.drawable.item_list_selector);
				row.setTag(holder);
				// The dateline is in seconds, so it is multiplied by 1000 to get milliseconds. For
				// example, "86400" becomes 86400000 ms, one day after the epoch, shown in the
				// device time zone. A non-numeric value throws NumberFormatException.
				String strDateLine = askTemp.dateline;
				String displayDate = sdf.format(new Date(Long
						.parseLong(strDateLine) * 1000));
				holder.tvAskTime.setText(companyName + " " + displayDate);
				convertViewMap.put(askTemp.msgid, row);
			} else {
				holder = (ViewHolder) row.getTag();
				// A cached row skipped the branch above, so the logo path is worked out again from
				// msgtype.
				logoPicPath = "1".equals(askTemp.msgtype) ? askTemp.companylogo_middle : askTemp.agentlogo_middle;
			}
			// Text and images are rebound on every call, unlike the time label, which is set once
			// per cached row.
			holder.tvAskContent.setText(askTemp.msgcontent);
			// The image URL is stored in the view's tag, and the view is then passed to
			// imageHelper.doTask.
			holder.ivAsk.setTag("http://www.service.example/admin/static/" + logoPicPath);
			Log.i("askdebug", "pic=" + holder.ivAsk.getTag().toString());
			imageHelper.doTask(holder.ivAsk);
			// Since && binds tighter than ||, a message counts as a picture when picpath is not
			// "0", empty or null, or when msgcontent is "pic". So picpath "0" with content "pic"
			// still shows the image view.
			if (!"0".equals(askTemp.picpath)
					&& !"".equals(askTemp.picpath)
					&& askTemp.picpath != null
					|| "pic".equals(askTemp.msgcontent)) {
				holder.tvAskContent.setVisibility(View.GONE);
				holder.ivAskContent.setVisibility(View.VISIBLE);
				holder.ivAskContent.setTag("http://www.service.example/admin/static/" + askTemp.picpath);
				// A tap opens the full picture through imageContentClickListener, which reads the
				// URL from this tag.
				holder.ivAskContent.setOnClickListener(imageContentClickListener);
				imageHelper.doTask(holder.ivAskContent);
			} else {
				holder.tvAskContent.setVisibility(View.VISIBLE);
				holder.ivAskContent.setVisibility(View.GONE);
			}
			return row;
		}
	}

	/**
	 * Holds the row's views so a cached row does not need findViewById again.
	 */
	static class ViewHolder {
		ImageView ivAsk;
		TextView tvAskContent, tvAskTime;
		ImageView ivAskContent;
	}

	/**
	 * Disables the list until mHandler re-enables it when the refresh reply arrives.
	 */
	public void reset() {
		lvAsk.setEnabled(false);
		lvAsk.startRefresh();
	}

	/**
	 * Opens PhotoShowFragment with the tapped image's URL. shouldRequestPath is set to false
	 * because the full address is passed in.
	 */
	private android.view.View.OnClickListener imageContentClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putString("photoAddress", (String) v.getTag());
			b.putBoolean("shouldRequestPath", false);
			switchFragment(new PhotoShowFragment(), "smallHelperFragment",
					"photoShowFragment", b);
		}
	};

}
