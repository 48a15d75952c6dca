/*
 * Settings screen that loads the saved banner switch from a private preferences file, shows the
 * advice row only to user types 3 and 4, and attaches a handler to each row. Toggling the banner
 * sends the opposite value to the server, and the icon and saved preference change only when
 * changeStatusHandler gets a successful reply. The update row runs a version check; on success a
 * dialog offers a download, which downFile runs on a worker thread, checks against the installed
 * app's signature, and hands back to the main thread to open the installer. Logout saves an empty
 * UserInfo and pops the back stack.
 */
package com.galsara.view.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsara.R;
import com.galsara.bean.AdSetting;
import com.galsara.bean.AdSettingResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.bean.VersionResult;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettingFragment extends SuperFragment {

	private Button btnExit;
	private ImageView ivBannerOnOffAction;
	private RelativeLayout rlBannerOnStatus, rlUseFeedBack,
			rlAbountProduction, rlUpdate, rlAdvice;
	/**
	 * Holds the last state the server confirmed. The default true is replaced from preferences in
	 * onActivityCreated before initUI reads it to choose the icon.
	 */
	private boolean bannerOn = true;
	private SharedPreferences spSettingValue;
	private Dialog versionAlertDialog;// 升级版本提示框
	/**
	 * A new dialog is created on each download click. Both the failure path in downFile and
	 * downApkComplete close it, so it is never left showing after a download ends.
	 */
	public ProgressDialog downApkBar;
	/**
	 * Sent as the versioncode parameter of the version check. It stays an empty string if the
	 * package lookup fails.
	 */
	private String versionName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigns the inherited fragmentRootView, which initUI and SuperFragment.onActivityCreated
		// search for their views.
		return fragmentRootView = inflater.inflate(R.layout.fragment_setting,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: bannerOn must be loaded before initUI picks the switch icon, and
		// dealEvents must come after initUI because it sets listeners on the views that initUI
		// finds.
		spSettingValue = getActivity().getSharedPreferences("settingValue",
				Context.MODE_PRIVATE);
		try {
			// The package is looked up by a fixed name. On NameNotFoundException, versionName
			// keeps its empty default.
			versionName = getActivity().getPackageManager().getPackageInfo(
					"com.galsara", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		bannerOn = spSettingValue.getBoolean("bannerOn", true);
		initUI();
		dealEvents();
	}

	private void initUI() {
		TextView tvTitle = (TextView) fragmentRootView
				.findViewById(R.id.tvTopTitle);
		tvTitle.setText(getString(R.string.settingTitle));
		ivBannerOnOffAction = (ImageView) fragmentRootView
				.findViewById(R.id.ivBannerOnOffAction);
		rlBannerOnStatus = (RelativeLayout) fragmentRootView
				.findViewById(R.id.rlBannerOnStatus);
		rlUseFeedBack = (RelativeLayout) fragmentRootView
				.findViewById(R.id.rlUseFeedBack);
		rlAbountProduction = (RelativeLayout) fragmentRootView
				.findViewById(R.id.rlAbountProduction);
		rlAdvice = (RelativeLayout) fragmentRootView.findViewById(R.id.rlAdvice);
		rlUpdate = (RelativeLayout) fragmentRootView.findViewById(R.id.rlUpdate);

		// At startup the icon shows only the locally stored value. No server call is made here.
		if (bannerOn) {
			ivBannerOnOffAction.setImageResource(R.drawable.swich_on);
		} else {
			ivBannerOnOffAction.setImageResource(R.drawable.swich_off);
		}
		btnExit = (Button) fragmentRootView.findViewById(R.id.btnExit);
		
		UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		// The advice row is visible only for user types 3 and 4. For example, type 1 gets GONE and
		// type 4 gets VISIBLE.
		if(userInfo.getUserType() != 3 && SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() != 4)
		{
			rlAdvice.setVisibility(View.GONE);
		}else
		{
			rlAdvice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击退出，执行退出逻辑
	 */
	private void logout() {
		// Overwriting the stored login result with a blank UserInfo is what logs the user out.
		UserInfo userInfo = new UserInfo();
		SharedPreferenceUtils.putLoginResultToSp(userInfo, getActivity());
		// 退出时，清除fragment栈内的记录
		int fragmentCount = fragmentMgr.getBackStackEntryCount();
		// The count is read once before the loop, and each pass requests one pop. With 3 entries,
		// three pops are queued.
		for (int i = 0; i < fragmentCount; i++) {
			fragmentMgr.getBackStackEntryAt(i);
			fragmentMgr.popBackStack();
		}
	}

	private void dealEvents() {
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				logout();
			}
		});
		ivBannerOnOffAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBannerOnStatus();
			}
		});
		// The icon and the whole row both trigger the same toggle.
		rlBannerOnStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBannerOnStatus();
			}
		});
		// Feedback and advice open the same fragment under the same tag. Only the "type" argument,
		// "feedback" or "advice", tells them apart.
		rlUseFeedBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "feedback");
				switchFragment(new UseFeedBackFragment(), "settingFragment",
						"useFeedbackFragment", bundle);
			}
		});
		rlAbountProduction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchFragment(new AboutProductFragment(), "settingFragment",
						"aboutProductFragment");
			}
		});
		rlAdvice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "advice");
				switchFragment(new UseFeedBackFragment(), "settingFragment",
						"useFeedbackFragment", bundle);
			}
		});
		rlUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The anonymous Handler gets the parsed VersionResult in msg.obj. A null result
				// and success == false both end in the "already latest" toast.
				CommonController.getInstance().requestDataForType(
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								final VersionResult result = (VersionResult) msg.obj;
								if (result != null && result.success) {
									versionAlertDialog = new Dialog(
											getActivity(), R.style.MyDialog);
									View contentView = getActivity()
											.getLayoutInflater().inflate(
													R.layout.layout_update,
													null);

									TextView tvContent = (TextView) contentView
											.findViewById(R.id.tvMessage);
									tvContent.setText("产品版本有升级,是否要下载安装?");
									Button btnOk = (Button) contentView
											.findViewById(R.id.btnOk);
									btnOk.setText("下载");
									btnOk.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The choice dialog is closed first. The progress
											// dialog cannot be cancelled by the back key or an
											// outside touch, so it stays up until downFile or
											// downApkComplete closes it.
											versionAlertDialog.dismiss();
											
	    									downApkBar = new ProgressDialog(getActivity());
	    									downApkBar.setCancelable(false);
	    									downApkBar.setCanceledOnTouchOutside(false);
	    									downApkBar.setTitle("正在下载");
	    									downApkBar.setMessage("请稍候...");
	    									downApkBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    									downApkBar.show();
											downFile(result.data.downloadurl);
										}
									});
									Button btnCancel = (Button) contentView
											.findViewById(R.id.btnCancel);
									btnCancel.setText("取消");
									btnCancel
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													versionAlertDialog.dismiss();
												}
											});

									versionAlertDialog.setContentView(contentView);
									// The dialog is four fifths of the screen width. For example,
									// a 1080 px wide screen gives 1080 * 4 / 5 = 864 px.
									versionAlertDialog.getWindow().setLayout(
											CommonTools
													.getScreenInfo(
															getActivity())
													.widthPixels * 4 / 5,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									versionAlertDialog.setCancelable(false);
									versionAlertDialog
											.setCanceledOnTouchOutside(false);
									versionAlertDialog.show();
								} else {
									CommonTools.showToast(getActivity(), "当前为最新版本");
								}
							}
						}, getActivity(), VersionResult.class, true,
						"http://www.app-server.example/admin/index.php?c=api_common&m=check_version",
						new String[] { "appcode", "YOUR_APP_CODE", "versionos",
								"android", "versioncode", versionName });
			}
		});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 * processRetData has already shown a toast when the reply is null or fails.
	 */
	private Handler changeStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				AdSettingResult result = (AdSettingResult) msg.obj;
				AdSetting tempSetting = result.data;
				// The inner AdSetting carries its own success flag, and it is checked separately
				// from the outer result. companyadopen "0" means off, and any other value means
				// on.
				if (tempSetting.success) {
					bannerOn = tempSetting.companyadopen.equals("0") ? false
							: true;
					if (bannerOn) {
						ivBannerOnOffAction
								.setImageResource(R.drawable.swich_on);
					} else {
						ivBannerOnOffAction
								.setImageResource(R.drawable.swich_off);
					}
					SharedPreferences.Editor editor = spSettingValue.edit();
					editor.putBoolean("bannerOn", bannerOn);
					// commit writes synchronously, so the next onActivityCreated reads the new
					// value.
					editor.commit();
				}
			}
		}
	};

	private void changeBannerOnStatus() {
		// Trial users get a toast and no request is sent.
		if (SharedPreferenceUtils.getTiyan()) {
			Toast.makeText(getActivity(), "体验用户不允许修改", Toast.LENGTH_SHORT).show();
		} else {
			// The request asks for the inverse of the current state: on sends "0" and off sends
			// "1". bannerOn itself changes only in changeStatusHandler.
			if (bannerOn) {
				CommonController
						.getInstance()
						.requestDataForType(changeStatusHandler,
								getActivity(),
								AdSettingResult.class,
								"http://www.app-server.example/admin/index.php?d=luckypig&c=api_member&m=edit_memberinfo",
								new String[] { "companyadopen", "0" });
			} else {
				CommonController
						.getInstance()
						.requestDataForType(changeStatusHandler,
								getActivity(),
								AdSettingResult.class,
								"http://www.app-server.example/admin/index.php?d=luckypig&c=api_member&m=edit_memberinfo",
								new String[] { "companyadopen", "1" });
			}
		}
	}
	
    /**
     * Downloads on a background thread into the app's files directory as galsara.apk,
     * overwriting any earlier copy. Install starts only after the signature check passes.
     */
    private void downFile(final String url) {
    	// Runs from the dialog's OK click, right after downApkBar is created, so the show call
    	// below repeats that.
    	Log.i("appdebug","start down apk ,url=" + url);
    	downApkBar.show();
    	// The Context is captured before the thread starts, because getActivity can return null
    	// once the fragment is detached.
    	final Context context = getActivity();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
				try {
					// This blocking HTTP call runs on the new thread, not the UI thread.
					response = client.execute(get);
	                HttpEntity entity = response.getEntity();
	                entity.getContentLength();
	                @SuppressWarnings("unused")
					int count = 0;
	                is = entity.getContent();
	                if (is != null) {
	                    fileOutputStream = context.openFileOutput("galsara.apk", Context.MODE_WORLD_READABLE);
	                    // The copy uses 1 KB chunks and writes only the ch bytes each read
	                    // returned. For example, a 2500 byte body is written as 1024, 1024 and
	                    // 452.
	                    byte[] buf = new byte[1024];
	                    int ch = -1;
	                    while ((ch = is.read(buf)) != -1) {
	                        fileOutputStream.write(buf, 0, ch);
	                        count += ch;
	                    }
	                }
	                fileOutputStream.flush();
	                if (fileOutputStream != null) {
	                    fileOutputStream.close();
	                }
	                // This path matches the file that openFileOutput created, since both use the
	                // app files directory and the same name.
	                File file = new File(context.getFilesDir(), "galsara.apk");
	                // A rejected archive is deleted. The SecurityException goes to the same catch
	                // as network errors, so the user sees the same error toast.
	                if (!isSignedLikeThisApp(context, file)) {
	                    file.delete();
	                    throw new SecurityException("apk signature mismatch");
	                }
	                downApkComplete(context);
				} catch (Exception e) {
					Log.i("appdebug","down apk failed");
					// Every failure, including a signature mismatch, closes the progress dialog
					// and shows an error toast.
					downApkBar.cancel();
					downApkBar.dismiss();
					CommonTools.showToast(context, "下载出错");
					e.printStackTrace();
				} finally {
					// Both streams are closed whether the download ends or fails.
					try { if (is != null) is.close(); } catch (Exception e) {}
					try { if (fileOutputStream != null) fileOutputStream.close(); } catch (Exception e) {}
				}
            }
        }.start();
    }
    
    /**
     * 从服务器下载最新apk完成时，提示安装
     */
    private void downApkComplete(final Context context)
    {
    	// Posting to updateApkHandler moves closing the dialog and starting the installer onto
    	// that handler's thread.
    	updateApkHandler.post(new Runnable() {
			
			@Override
			public void run() {
		    	downApkBar.cancel();
            	startInstallActivity(context);
			}
		});
    }
    
	/**
	 * Initialized with the fragment, so it belongs to the Looper of the constructing thread.
	 */
	private Handler updateApkHandler = new Handler();

    private boolean isSignedLikeThisApp(Context context, File apk) {
    	PackageManager pm = context.getPackageManager();
    	// Reads the archive's signatures without installing it. The check fails if the archive
    	// can't be parsed, has no signatures, or names a package other than this app.
    	PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    	if (archive == null || archive.signatures == null || archive.signatures.length == 0
    			|| !context.getPackageName().equals(archive.packageName)) {
    		return false;
    	}
    	try {
    		Signature[] installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
    		// Arrays.equals compares element by element in order, so the installed app and the
    		// archive need the same signers in the same order. A single extra signer makes it
    		// false.
    		return installed != null && Arrays.equals(installed, archive.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
    
    private void startInstallActivity(Context context){
    	Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The MIME type for an Android package archive is what routes this view intent to the
        // system installer. The file is read from the app files directory.
        intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(),"galsara.apk")), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
