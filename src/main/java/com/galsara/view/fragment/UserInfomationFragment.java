/*
 * Shows and edits the signed-in user's profile. On activity creation it finds the views, wires the
 * listeners and sends two server requests; their Handler callbacks fill the name, sex, job,
 * company name, avatar and keyword views. Saving posts the chosen sex code and the job text. The
 * avatar flow runs through onActivityResult: a gallery pick or a camera shot goes to a crop
 * activity, and the cropped bitmap is written to external storage and uploaded. The user type
 * decides which company fields and which company request are used: types 3 and 4 take one path,
 * types 1 and 2 the other.
 */
package com.galsara.view.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsara.R;
import com.galsara.bean.CustomerCompanyResult;
import com.galsara.bean.FinancialCompanyResult;
import com.galsara.bean.LoginResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.constant.URLDefinder;
import com.galsara.util.image.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserInfomationFragment extends SuperFragment {
    private ImageView ivPhoto;
    private Button btnViewSite;
    private TextView tvCompanyName;
    private TextView tvUsername;
    private TextView tvSex;
    private TextView tvPosition;
    private EditText etUsername;
    private TextView etSex;
    private EditText etPosition;
    private EditText etKeyword;

    private Dialog passwordChangeSuccessDialog;
    private Button btnRelogin;
    private Button btnConfirmChangePassword;
    private Button btnCancelChangePassword;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmNewPassword;
    private Dialog changePasswordDialog;
    private Dialog changePhotoDialog;
    private Button btnChangePhotoByGallery;
    private Button btnChangePhotoByCamera;
    /**
     * Request codes that tie each started activity to its branch in onActivityResult. NONE is
     * compared with resultCode, and 0 is Activity.RESULT_CANCELED, so cancelled results are
     * dropped.
     */
    private static final int NONE = 0;
    private static final int PHOTOHRAPH = 1;// 拍照
    private static final int PHOTOZOOM = 2; // 缩放
    private static final int PHOTORESOULT = 3;// 结果
    private Dialog chooseSexDialog;
    /**
     * Holds the sex code sent on save. refreshView sets it from server data and the sex dialog
     * buttons change it.
     */
    private int currentSex = 0;// 0表示保密,1男，2女
    /**
     * Last cropped bitmap, kept so mUploadPhotoHandler can show it once the server accepts the
     * upload.
     */
    private Bitmap photo;
    private ImageHelper imageHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Stores the inflated root in the inherited fragmentRootView field, which initUI and
		// dealEvents search for their views.
		return fragmentRootView = inflater.inflate(R.layout.fragment_user_information, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Created before initUI so it exists when the user-info callback reaches refreshView and
        // loads the avatar.
        imageHelper = new ImageHelper(getActivity());

		initUI();
		// Must run after initUI, because it uses btnViewSite and ivPhoto, which initUI assigns.
		dealEvents();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop result ends here and leaves the avatar unchanged.
		if (resultCode == NONE)
			return;
		// The camera wrote its picture to temp.jpg through EXTRA_OUTPUT, so data may be null here.
		// The file is read by path and cropped before the null check below.
		if (requestCode == PHOTOHRAPH) {
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		// The gallery and crop branches both need the returned intent.
		if (data == null)
			return;

		if (requestCode == PHOTOZOOM) {
			// The gallery pick returns the chosen image's Uri in data, and that Uri is sent on to
			// the crop step.
			startPhotoZoom(data.getData());
		}

		// Crop was started with return-data true, so the bitmap arrives in the "data" extra rather
		// than as a file.
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				// Writes the bitmap to faceImage.jpg and starts the upload. The avatar view only
				// changes after the server accepts it.
				saveBitmapAndUpload(photo);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initUI() {
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle))
				.setText(getString(R.string.userInformation));
		etKeyword = (EditText) fragmentRootView.findViewById(R.id.etKeyword);
		ivPhoto = (ImageView) fragmentRootView.findViewById(R.id.ivPhoto);
		tvUsername = (TextView) fragmentRootView.findViewById(R.id.tvUsername);
		tvCompanyName = (TextView) fragmentRootView
				.findViewById(R.id.tvCompanyName);
		btnViewSite = (Button) fragmentRootView
				.findViewById(R.id.btnViewSite);
		tvSex = (TextView) fragmentRootView.findViewById(R.id.tvSex);
		tvPosition = (TextView) fragmentRootView
				.findViewById(R.id.tvPosition);

		etUsername = (EditText) fragmentRootView
				.findViewById(R.id.etUsername);
		etSex = (TextView) fragmentRootView.findViewById(R.id.etSex);
		etPosition = (EditText) fragmentRootView
				.findViewById(R.id.etPosition);

		// etSex is a plain TextView, so this dialog is the only way to change the sex value in the
		// UI.
		etSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSexDialog();
			}
		});

		// Both requests run independently and their handlers update different views, so the order
		// they finish in does not matter.
		loadData();
		loadCustomerCompanyData();
	}

	/**
	 * 刷新界面
	 *
	 * @param userInfo
	 */
    private void refreshView(UserInfo userInfo) {
        etUsername.setText(userInfo.getUsername());

        // Taking the server value means a save without opening the dialog resends the stored code.
        // A code outside 0–2 still sets currentSex but leaves the etSex text unchanged.
        currentSex = userInfo.usersex;
        if (userInfo.usersex == 0) {
            etSex.setText("保密");
        } else if (userInfo.usersex == 1) {
            etSex.setText("男");
        } else if (userInfo.usersex == 2) {
            etSex.setText("女");
        }

        // A null jobname is shown as an empty field.
        etPosition.setText(userInfo.jobname != null ? userInfo.jobname : "");

        //设置公司名字
        int userType = userInfo.getUserType();
        // Types 3 and 4 show admincompanyname, types 1 and 2 show adminagentname. Any other type
        // leaves the company name view untouched.
        if (userType == 3 || userType == 4) {
            tvCompanyName.setText(userInfo.getAdmincompanyname());
        } else if (userType == 1 || userType == 2) {
            tvCompanyName.setText(userInfo.getAdminagentname());
        }

        // The tag holds the full avatar address, a fixed prefix plus avatar_middle. It is set
        // before doTask receives the view.
        ivPhoto.setTag("http://www.finance-portal.example/admin/static/" + userInfo.avatar_middle);
        Log.i("appdebug", "tag=http://www.finance-portal.example/admin/static/" + userInfo.avatar_middle);
        imageHelper.doTask(ivPhoto);
    }

    /**
     * 从服务器获取用户基本信息
     */
    private void loadData() {
        // The response is parsed as LoginResult and delivered to GetUserInfoHandler. The empty
        // array means no extra parameters are sent.
        CommonController.getInstance().requestDataForType(
                GetUserInfoHandler,
                getActivity(),
                LoginResult.class,
                true,
                URLDefinder.URL_CUSTOMER_INFO_QUERY,
                new String[0]
        );
    }

    private void showSexDialog() {
        // The dialog is built on demand. Each button and the dismiss listener null the field, so
        // every call after a close builds a fresh dialog.
        if (chooseSexDialog == null) {
            chooseSexDialog = new Dialog(getActivity(), R.style.MyDialog);
            View contentView = layoutInflater.inflate(R.layout.dialog_sex_option, null);

            contentView.findViewById(R.id.btnBoy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code and its label are set together so the value saved matches what the
                    // user sees.
                    currentSex = 1;
                    etSex.setText("男");
                    chooseSexDialog.dismiss();
                    chooseSexDialog = null;
                }
            });

            contentView.findViewById(R.id.btnGirl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentSex = 2;
                    etSex.setText("女");
                    chooseSexDialog.dismiss();
                    chooseSexDialog = null;
                }
            });

            contentView.findViewById(R.id.btnSecret).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentSex = 0;
                    etSex.setText("保密");
                    chooseSexDialog.dismiss();
                    chooseSexDialog = null;
                }
            });

            chooseSexDialog.setContentView(contentView);
            // Width is three quarters and height half of the screen; for example, 1080×1920 gives
            // 810×960.
            chooseSexDialog.getWindow().setLayout(
                    CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
                    CommonTools.getScreenInfo(getActivity()).heightPixels * 1 / 2);
            // A back press or outside touch also clears the field, so a dismissed dialog is never
            // shown again.
            chooseSexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    chooseSexDialog = null;
                }
            });
        }
        chooseSexDialog.show();
    }

    private void dealEvents() {
		fragmentRootView.findViewById(R.id.btnSave).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When getTiyan() returns true, the save is refused with a toast and no
						// request is sent.
						if (SharedPreferenceUtils.getTiyan()) {
							Toast.makeText(getActivity(), "体验用户不允许修改", Toast.LENGTH_SHORT).show();
						} else {
							// Sends only usersex and jobname as name/value pairs in a flat array;
							// etUsername is not sent. currentSex + "" turns a code such as 2 into
							// "2". mChangeOtherHandler reports the result.
							CommonController.getInstance().requestDataForType(mChangeOtherHandler,
									getActivity(),
									SuperBean.class,
									"http://www.finance-portal.example/admin/index.php?d=luckypig&c=api_member&m=edit_userinfo",
									new String[]{"usersex", currentSex + "", "jobname", etPosition.getText().toString()});
						}
					}
				});
		btnViewSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// User info comes from preferences, not from the last server response. Types 3 and
				// 4 pass admincompanyid with isFinancialCompany false; types 1 and 2 pass
				// adminagentid with true. Other types pass neither.
				int userType = SharedPreferenceUtils.getUserInfo(getActivity()).getUserType();
				if(userType == 3 || userType == 4){
					b.putString("financialCompanyId", SharedPreferenceUtils.getUserInfo(getActivity()).admincompanyid);
					b.putBoolean("isFinancialCompany", false);
				}else if(userType == 1 || userType == 2){
					b.putString("financialCompanyId", SharedPreferenceUtils.getUserInfo(getActivity()).adminagentid);
					b.putBoolean("isFinancialCompany", true);
				}
				// These two values are set for every user type before the switch.
				b.putBoolean("isFromSelf", true);
				b.putString("fromWhichFragment", "userInformationFragment");
				switchFragment(new FinancialCompanyFragment(),
						"userInformationFragment", "companyFragment", b);
			}
		});
		ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangePhotoDialog(); // 显示更换头像的对话框
			}
		});
	}

	/**
	 * 重新登陆的提示界面
	 */
	private void showChangePasswordSuccessDialog() {
		// Built once and cached. Being non-cancelable, it can only be closed through btnRelogin,
		// which logs the user out first.
		if (passwordChangeSuccessDialog == null) {
			passwordChangeSuccessDialog = new Dialog(getActivity(),
					R.style.MyDialog);
			View contentView = layoutInflater.inflate(
					R.layout.dialog_change_password_success, null);
			passwordChangeSuccessDialog.setContentView(contentView);
			passwordChangeSuccessDialog.getWindow().setLayout(
					CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			btnRelogin = (Button) contentView.findViewById(R.id.btnRelogin);
			btnRelogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
					passwordChangeSuccessDialog.dismiss();
				}
			});

			passwordChangeSuccessDialog.setCancelable(false);
		}
		passwordChangeSuccessDialog.show();
	}

	/**
	 * 修改密码请求后台的回调 成功就提示用户重新登陆
	 */
	private Handler mChangePasswordHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The relogin prompt appears only when processRetData accepts the change-password
			// response.
			if (processRetData((SuperBean) msg.obj)) {
				showChangePasswordSuccessDialog();
			}
		}
	};

	/**
	 * 从服务器获取信息后的回调
	 */
	private Handler GetUserInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				// msg.obj is a LoginResult because loadData requested that class.
				LoginResult result = (LoginResult) msg.obj;
				refreshView(result.data);
			}
		}
	};

	/**
	 * 从服务器获取公司信息后的回调
	 */
	private Handler GetCompanyInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				// Types 3 and 4 request CustomerCompanyResult, while GetAgentInfoHandler handles
				// FinancialCompanyResult for types 1 and 2. Both write companykeys into the same
				// etKeyword.
				CustomerCompanyResult result = (CustomerCompanyResult) msg.obj;
				Log.i("appdebug", "keyword=" + result.data.companykeys);
				etKeyword.setText(result.data.companykeys);
			}
		}
	};

	/**
	 * 从服务器获取公司信息后的回调
	 */
	private Handler GetAgentInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				FinancialCompanyResult result = (FinancialCompanyResult) msg.obj;
				Log.i("appdebug", "keyword=" + result.data.companykeys);
				etKeyword.setText(result.data.companykeys);
			}
		}
	};

	/**
	 * 请求后台的回调 成功就提示
	 */
	private Handler mChangeOtherHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				// Shows the message the server returned for the save.
				CommonTools.showToast(getActivity(),
						((SuperBean) msg.obj).message);
			}
		}
	};

	/**
	 * 主要显示更换头像的 上传
	 */
	private Handler mUploadPhotoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				SuperBean resultBean = (SuperBean) msg.obj;
				CommonTools.showToast(getActivity(),
						resultBean.message);
				// The view switches to the new bitmap only after the upload succeeds. The bitmap
				// is the photo field set in onActivityResult.
				ivPhoto.setImageBitmap(photo);
			}
		}
	};

	/**
	 * 修改的Dialog
	 */
	private void showChangePasswordDialog() {
		// Built once and reused. Field references to the dialog's buttons and inputs are assigned
		// here, so the listeners below read the current dialog's inputs.
		if (changePasswordDialog == null) {
			changePasswordDialog = new Dialog(getActivity(),
					R.style.MyDialog);
			View contentView = layoutInflater.inflate(
					R.layout.dialog_change_password, null);
			changePasswordDialog.setContentView(contentView);
			changePasswordDialog.getWindow().setLayout(
					CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			btnConfirmChangePassword = (Button) contentView
					.findViewById(R.id.btnConfirmChangePassword);
			btnCancelChangePassword = (Button) contentView
					.findViewById(R.id.btnCancelChangePassword);
			etOldPassword = (EditText) contentView
					.findViewById(R.id.etOldPassword);
			etNewPassword = (EditText) contentView
					.findViewById(R.id.etNewPassword);
			etConfirmNewPassword = (EditText) contentView
					.findViewById(R.id.etConfirmNewPassword);

			btnConfirmChangePassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strOldPassword = etOldPassword.getText().toString();
					String strNewPassword = etNewPassword.getText().toString();
					String strConfirmNewPassword = etConfirmNewPassword.getText().toString();

					// All three inputs are required. An empty one shows a toast and returns,
					// keeping the dialog open.
					if ("".equals(strOldPassword) || "".equals(strNewPassword) || "".equals(strConfirmNewPassword)) {
						CommonTools.showToast(getActivity(), getString(R.string.inputNotCompleteToast));
						return;
					}

					// On a mismatch the dialog stays open with the entries intact so the user can
					// correct them.
					if (!strNewPassword.equals(strConfirmNewPassword)) {
						CommonTools.showToast(getActivity(), getString(R.string.confirmNewPasswordNotCorrect));
					} else {
						// Sends the old, new and confirm passwords. A successful response goes to
						// mChangePasswordHandler, which opens the relogin dialog.
						CommonController.getInstance().requestDataForType(
								mChangePasswordHandler,
								getActivity(),
								SuperBean.class,
								"https://www.finance-portal.example/admin/index.php?d=luckypig&c=api_member&m=change_pwd",
								new String[]{"passwordold", strOldPassword, "password1", strNewPassword,
										"password2", strConfirmNewPassword});
						// Dismissing fires the listener below, which clears all three inputs.
						changePasswordDialog.dismiss();
					}
				}
			});
			btnCancelChangePassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etOldPassword.setText("");
					etNewPassword.setText("");
					etConfirmNewPassword.setText("");
					changePasswordDialog.dismiss();
				}
			});

			// Clears the inputs on every dismiss, including after confirm, so the cached dialog
			// reopens empty.
			changePasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					etOldPassword.setText("");
					etNewPassword.setText("");
					etConfirmNewPassword.setText("");
				}
			});
		}
		changePasswordDialog.show();
	}

	/**
	 * Dialog 有从相册 拍照
	 */
	private void showChangePhotoDialog() {
		// Built once and reused. Each option dismisses it after starting its activity.
		if (changePhotoDialog == null) {
			changePhotoDialog = new Dialog(getActivity(), R.style.MyDialog);
			View contentView = layoutInflater.inflate(
					R.layout.dialog_change_photo, null);
			changePhotoDialog.setContentView(contentView);
			changePhotoDialog.getWindow().setLayout(
					CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			btnChangePhotoByGallery = (Button) contentView
					.findViewById(R.id.btnChangePhotoByGallery);
			btnChangePhotoByCamera = (Button) contentView
					.findViewById(R.id.btnChangePhotoByCamera);

			btnChangePhotoByGallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Picks from external images under request code PHOTOZOOM, because the
						// picked image goes straight to cropping.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, PHOTOZOOM);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getActivity(), "未能找到照片",
								Toast.LENGTH_LONG).show();
					}
					changePhotoDialog.dismiss();
				}
			});
			btnChangePhotoByCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full picture to temp.jpg at the storage root, the same
					// path the PHOTOHRAPH branch reads.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent, PHOTOHRAPH);
					changePhotoDialog.dismiss();
				}
			});
		}
		changePhotoDialog.show();
	}

	/**
	 * 退出登陆 清除用户信息
	 */
	private void logout() {
		// Overwrites the stored login data with a new, empty UserInfo.
		UserInfo info = new UserInfo();
		SharedPreferenceUtils.putLoginResultToSp(info, getActivity());
		// The count is read once and popBackStack is called that many times. FragmentManager
		// queues each pop and runs them later. Each entry's name is logged.
		int entryCount = fragmentMgr.getBackStackEntryCount();
		for (int i = 0; i < entryCount; i++) {
			FragmentManager.BackStackEntry iteEntry = fragmentMgr
					.getBackStackEntryAt(i);
			Log.i("appdebug", "i=" + i + ",entry=" + iteEntry.getName());
			fragmentMgr.popBackStack();
		}
	}

	/**
	 * 调用图片剪辑程序
	 *
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square (1:1) image. The output size comes from dimension
		// resources, and the bitmap is returned in extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",
				getResources().getDimensionPixelSize(R.dimen.photoHeight));
		intent.putExtra("outputY",
				getResources().getDimensionPixelSize(R.dimen.photoWidth));
		intent.putExtra("return-data", true);
		// The result comes back to the PHOTORESOULT branch of onActivityResult.
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 保存剪辑的图片
	 *
	 * @param photo
	 */
	private void saveBitmapAndUpload(Bitmap photo) {
		// A null bitmap does nothing: no file and no upload.
		if (photo != null) {
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/faceImage.jpg");
			try {
				// A createNewFile failure is only logged. Opening the FileOutputStream below
				// decides whether the write goes ahead.
				temp.createNewFile();
			} catch (IOException e) {
				Log.i("appdebug", "在保存图片时出错：" + e.toString());
			}
			try (FileOutputStream fOut = new FileOutputStream(temp)) {
				// Writes a JPEG at quality 90. uploadFile runs only after the write and flush
				// succeed; any IO failure shows a failure toast and skips the upload.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
				// 上传图片
				uploadFile();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				CommonTools.showToast(getActivity(), "头像上传失败");
			} catch (IOException e) {
				e.printStackTrace();
				CommonTools.showToast(getActivity(), "头像上传失败");
			}
		}
	}

	/**
	 * 用户拥有的后台公司的信息 关键字
	 */
	private void loadCustomerCompanyData() {
		// The user type comes from preferences. Types other than 1–4 send no request, so etKeyword
		// stays unchanged.
		int userType = SharedPreferenceUtils.getUserInfo(getActivity())
				.getUserType();
		String requestUrl;

		if (userType == 3 || userType == 4) {
			requestUrl = "http://www.finance-portal.example/admin/index.php?d=luckypig&c=api_company_config&m=company_byid";
			CommonController.getInstance().requestDataForType(
					GetCompanyInfoHandler, getActivity(),
					CustomerCompanyResult.class, false, requestUrl, new String[0]);
		} else if (userType == 1 || userType == 2) {
			requestUrl = "http://www.finance-portal.example/admin/index.php?d=luckypig&c=api_agent&m=agent_info";
			CommonController.getInstance().requestDataForType(
					GetAgentInfoHandler, getActivity(),
					FinancialCompanyResult.class, false, requestUrl, new String[0]);
		}
	}

	/**
	 * 上传保存好的头像图片
	 */
	private void uploadFile() {
		// Uploads the file at the same faceImage.jpg path that saveBitmapAndUpload wrote, under
		// the field name "avatar". The reply goes to mUploadPhotoHandler.
		CommonController.getInstance().uploadFile(
				mUploadPhotoHandler,
				getActivity(),
				SuperBean.class,
				"http://www.finance-portal.example/admin/index.php?d=luckypig&c=api_member&m=upload_avatar",
				new String[]{
						"avatar",
						Environment.getExternalStorageDirectory()
								+ "/faceImage.jpg" });
	}
}
