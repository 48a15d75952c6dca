/*
 * Hosts the app's fragment screens in one container and handles app-wide events around them.
 * onCreate wires the exit button, starts a version check through CommonController and adds the
 * launch fragment. A successful reply opens an update dialog whose download button fetches the
 * package on a background thread and then, back on the main thread, opens the system installer on
 * it. onNewIntent routes push notifications to the helper or company-list fragment by the stored
 * user type. onBackPressed hides the loading overlay first, then handles double-press exit and tab
 * resets before normal back navigation.
 */
package com.galsara.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.bean.VersionResult;
import com.galsara.controller.CommonController;
import com.galsara.util.AnimationUtil;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.view.fragment.AccountDetailFragment;
import com.galsara.view.fragment.CustomerCompanyListFragment;
import com.galsara.view.fragment.LaunchFragment;
import com.galsara.view.fragment.SmallHelperFragment;
import com.galsara.view.fragment.TryFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public  class MainActivity extends FragmentActivity {
	
	
	private Button btnExit;
	public void setBtnExitVisbility(boolean visible){
		if (visible){
			btnExit.setVisibility(View.VISIBLE);
		}else{
			btnExit.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		btnExit=(Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferenceUtils.setTiyan(false);
				
				// fMgr is assigned later in onCreate, but this listener only runs on a click after
				// onCreate has finished. popBackStack only queues each pop, so the loop requests
				// one pop per entry counted now, and the transaction committed below is queued
				// after them.
				int fragmentCount = fMgr.getBackStackEntryCount();
				for (int i = 0; i < fragmentCount; i++) {
					fMgr.getBackStackEntryAt(i);
					fMgr.popBackStack();
				}
				
				FragmentTransaction fTrans = fMgr.beginTransaction();
				// The login fragment is hidden, not removed, and the trial fragment goes on top
				// with its own back stack entry.
				Fragment fragment=fMgr.findFragmentByTag("loginFragment");
				fTrans.hide(fragment);
				TryFragment tryFragment = new TryFragment();
				fTrans.add(R.id.fragmentContainer, tryFragment,"tryFragment");
				fTrans.addToBackStack("tryFragment");
				fTrans.commitAllowingStateLoss();
				
				btnExit.setVisibility(View.GONE);
			}
		});

		Log.i("applog123", "MainActivity.onCreate()...");
		disableClickWhenLoading();  //disable whole Activity click when progressbar is on 

		fMgr = getSupportFragmentManager();
		Log.i("applog123", "fMgr=" + fMgr);
		FragmentTransaction fTrans = fMgr.beginTransaction();
		
		
		//get version
		try {
			// If the lookup fails, versionName keeps its "" default and that empty value is sent
			// as versioncode.
			versionName=getPackageManager().getPackageInfo("com.galsara", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//check for a newer version
		CommonController.getInstance().requestDataForType(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				SuperBean bean = (SuperBean) msg.obj;
				// Any non-null reply with success set is treated as an available update. A null or
				// failed reply shows nothing.
				if (bean!=null){
					if (bean.success){
						// This is the same object as bean, cast to the subclass to reach
						// data.downloadurl. It is final so the click listener can read it.
						final VersionResult result = (VersionResult) msg.obj;
						versionAlertDialog= new Dialog(MainActivity.this,R.style.MyDialog);
						View contentView = getLayoutInflater().inflate(R.layout.layout_update, null);
						TextView tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
						tvMessage.setText("产品版本有升级,是否要下载安装?");
						Button btnOk=(Button) contentView.findViewById(R.id.btnOk);
						btnOk.setText("下载");
						btnOk.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								versionAlertDialog.dismiss();
								
								// The user cannot cancel this spinner. Only downApkComplete or the
								// failure path in downFile closes it.
								downApkBar = new ProgressDialog(MainActivity.this);  
			                    downApkBar.setCancelable(false);  
			                    downApkBar.setCanceledOnTouchOutside(false);  
			                    downApkBar.setTitle("正在下载");  
			                    downApkBar.setMessage("请稍候...");  
			                    downApkBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			                    
			                    downApkBar.show();
			                    
								downFile(result.data.downloadurl);
								
							}
						});
						Button btnCancel=(Button) contentView.findViewById(R.id.btnCancel);
						btnCancel.setText("取消");
						btnCancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								versionAlertDialog.dismiss();
							}
						});
						
						versionAlertDialog.setContentView(contentView);
						// The dialog takes four fifths of the screen width, e.g. 1080 px gives 864
						// px, and its height wraps the content.
						versionAlertDialog.getWindow().setLayout(CommonTools.getScreenInfo(MainActivity.this).widthPixels*4/5, ViewGroup.LayoutParams.WRAP_CONTENT);
						// Neither back nor an outside touch dismisses it, so one of the two
						// buttons must be chosen.
						versionAlertDialog.setCancelable(false);
						versionAlertDialog.setCanceledOnTouchOutside(false);
						versionAlertDialog.show();
						
						
					}
				}
			}
		}, this, VersionResult.class,
				false, "http://www.portal-service.example/admin/index.php?c=api_common&m=check_version",
				new String[] { "appcode", "cai68_app", "versionos", "android" ,"versioncode",versionName});
		
		LaunchFragment lauchFrament = new LaunchFragment();
		fTrans.add(R.id.fragmentContainer, lauchFrament, "launchFragment");
		fTrans.commitAllowingStateLoss();
	}

	@Override
	protected void onStart() {
		try {
			Log.i("applog123", "onstart");
			super.onStart();
			
		} catch (Exception e) {}
	}
	
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("applog123", "onNewIntent");
		try {
			// Only intents whose push extra is true are acted on. Any other intent is ignored.
			boolean push = intent.getBooleanExtra("push", false);
			if (push){
				String companyId = intent.getStringExtra("companyid");
				// Company-side users, admin or normal, are sent to SmallHelperFragment. Every
				// other user type goes to CustomerCompanyListFragment.
				if (SharedPreferenceUtils.getUserInfo(this).getUserType()==UserInfo.USER_TYPE_CUSTOMER_COMPANY_ADMIN || SharedPreferenceUtils.getUserInfo(this).getUserType()==UserInfo.USER_TYPE_CUSTOMER_COMPANY_NORMAL ){
					int count = fMgr.getBackStackEntryCount();
					// The top back stack entry's name is used as a fragment tag, which works
					// because the transactions here name each entry after its tag. On an empty
					// stack count-1 is -1, the lookup throws, and the catch-all ends the method
					// with no navigation.
					String fragTag = fMgr.getBackStackEntryAt(count-1).getName();
					Fragment preFragment=fMgr.findFragmentByTag(fragTag);
					
					String openType=intent.getStringExtra("opentype");
					// A helper already on top is reused. It is reset, then shows the ask view for
					// "czdmessage" and the notice view for any other opentype, null included.
					if ("smallHelperFragment".equals(fragTag)){
						SmallHelperFragment shl=(SmallHelperFragment) preFragment;
						shl.reset();
						if ("czdmessage".equals(openType)){
							shl.switchToAskFragment();
						}else{
							shl.switchToNoticeFragment();
						}
					}else{
						// The current screen is hidden, not removed, and a new helper slides in
						// with opentype in its arguments, so back returns to the hidden screen.
						FragmentTransaction fTrans = fMgr.beginTransaction();
						fTrans.hide(preFragment);
						AnimationUtil.startFragmentsAnimationWithRightInLeftOut(fTrans);
						SmallHelperFragment shl=new SmallHelperFragment();
						Bundle args=new Bundle();
						args.putString("opentype", openType);
						shl.setArguments(args);
						fTrans.add(R.id.fragmentContainer, shl,"smallHelperFragment");
						fTrans.addToBackStack("smallHelperFragment");
						fTrans.commitAllowingStateLoss();
					}
				}else{
					int count = fMgr.getBackStackEntryCount();
					String fragTag = fMgr.getBackStackEntryAt(count-1).getName();
					Fragment preFragment=fMgr.findFragmentByTag(fragTag);
					
					String openType=intent.getStringExtra("opentype");
					// A company list already on top is reset in place with the new opentype and
					// companyid instead of stacking another one.
					if ("customerCompanyFragment".equals(fragTag)){
						CustomerCompanyListFragment cclf=(CustomerCompanyListFragment) preFragment;
						//指定companyid
						cclf.reset(openType,companyId);
					}else if ("smallHelperFragment".equals(fragTag)){
						// Two entries are popped at once, so the screen beneath them is known
						// before the new list is added over it. For example, a stack of four
						// entries becomes two, and the list goes above the second.
						fMgr.popBackStackImmediate();
						fMgr.popBackStackImmediate();
						int count2 = fMgr.getBackStackEntryCount();
						String fragTag2 = fMgr.getBackStackEntryAt(count2-1).getName();
						Fragment preFragment2=fMgr.findFragmentByTag(fragTag2);
						FragmentTransaction fTrans = fMgr.beginTransaction();
						fTrans.hide(preFragment2);
						AnimationUtil.startFragmentsAnimationWithRightInLeftOut(fTrans);
						CustomerCompanyListFragment cclf=new CustomerCompanyListFragment();
						Bundle args=new Bundle();
						args.putString("customerCompanyShowType", "noticeListFragment");
						args.putString("opentype", openType);
						args.putString("companyid", companyId);
						cclf.setArguments(args);
						fTrans.add(R.id.fragmentContainer, cclf,"customerCompanyFragment");
						fTrans.addToBackStack("customerCompanyFragment");
						fTrans.commitAllowingStateLoss();
					}else{
						// Any other top screen is hidden, and a company list opens in its notice
						// view with opentype and companyid.
						FragmentTransaction fTrans = fMgr.beginTransaction();
						fTrans.hide(preFragment);
						AnimationUtil.startFragmentsAnimationWithRightInLeftOut(fTrans);
						CustomerCompanyListFragment cclf=new CustomerCompanyListFragment();
						Bundle args=new Bundle();
						args.putString("customerCompanyShowType", "noticeListFragment");
						args.putString("opentype", openType);
						args.putString("companyid", companyId);
						cclf.setArguments(args);
						fTrans.add(R.id.fragmentContainer, cclf,"customerCompanyFragment");
						fTrans.addToBackStack("customerCompanyFragment");
						fTrans.commitAllowingStateLoss();
					}
					
					
				}
			}
		} catch (Exception e) {}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach here, so tapping empty space closes the soft
		// keyboard.
		CommonTools.hideKeyBoard(this);
		return super.onTouchEvent(event);
	}
	
	private long quiteFirstTime;
	private FragmentManager fMgr;
	public ProgressDialog downApkBar;
	
	
	private Dialog versionAlertDialog;
	
	@Override
	public void onBackPressed() {
		// While the loading overlay is visible, back only hides it and does not navigate.
		if (findViewById(R.id.progressLoading).getVisibility()==View.VISIBLE){
			findViewById(R.id.progressLoading).setVisibility(View.GONE);
		}else{
			// Double-press exit applies only when a company main fragment is visible and is the
			// single back stack entry.
			if (fMgr.findFragmentByTag("customerCompanyMainFragment")!=null && fMgr.findFragmentByTag("customerCompanyMainFragment").isVisible() && fMgr.getBackStackEntryCount()==1
					|| fMgr.findFragmentByTag("finanicialCompanyMainFragment")!=null && fMgr.findFragmentByTag("finanicialCompanyMainFragment").isVisible() && fMgr.getBackStackEntryCount()==1
					
					){
				// If the last hint was more than 2000 ms ago, this press shows the hint and
				// records the time. A press within 2000 ms finishes the activity. Presses at t and
				// t+1500 exit, while at t+2500 the hint only repeats. quiteFirstTime starts at 0,
				// so the first press always shows the hint.
				if (System.currentTimeMillis()-quiteFirstTime>2000){
					CommonTools.showToast(this, getString(R.string.pressAgainToQuite));
					quiteFirstTime=System.currentTimeMillis();
				}else{
					finish();
				}
			}else{
				//点击返回键时处理
				AccountDetailFragment accountFragment = (AccountDetailFragment) fMgr.findFragmentByTag("accountFragment");
				// On the account screen, back from any tab other than index 2 returns to the first
				// tab instead of leaving.
				if (accountFragment!=null && accountFragment.isVisible() && AccountDetailFragment.currentIndex!=2){
					accountFragment.switchToFirstTabView();
					return;
				}
				
				super.onBackPressed();
			}
			
		}
		
	}
	
	private String versionName="";
	/**
	 * It is built during construction on the main thread, so runnables posted to it run there.
	 */
	private Handler updateApkHandler = new Handler();
	
	private void downFile(final String url) {
		Log.i("applog", "start down apk ,url="+url);
		downApkBar.show();
		// Network and file work run off the main thread, and success reaches the UI through
		// downApkComplete.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// World-readable mode lets the system installer read the file through a
						// file URI in startInstallActivity; other apps cannot replace it.
						fileOutputStream = openFileOutput("galsara.apk", MODE_WORLD_READABLE);

						// The body is copied in 1 KB chunks, and each write uses only the ch bytes
						// actually read. read returns -1 at end of stream, which ends the loop.
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					// This point is reached only after the file has been fully written and closed.
					downApkComplete();

				} catch (Exception e) {
					Log.i("applog", "down apk failed");
					downApkBar.cancel();
					downApkBar.dismiss();
					CommonTools.showToast(MainActivity.this, "下载出错");
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void downApkComplete() {
		updateApkHandler.post(new Runnable() {
			public void run() {
				// This runs on the main thread through updateApkHandler, and the spinner closes
				// before the installer opens.
				downApkBar.cancel();
				startInstallActivity();

			}
		});
	}
	
	private void startInstallActivity() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// It points at the same private file downFile wrote with openFileOutput, under
		// getFilesDir(). The MIME type selects the package installer.
		intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "galsara.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * 使该Activity的所有View不可单击(当progressbar显示中时)
	 */
	private void disableClickWhenLoading(){
		// Setting a click listener, even null, makes the overlay clickable. While it is visible it
		// consumes taps, so the views beneath cannot be clicked.
		findViewById(R.id.progressLoading).setOnClickListener(null);
	}
	

}
