/*
 * Lets the user write a post with a title, a body and photos, and submits it to the server as a
 * file upload. The title reads "发布商机" when groupId is "1" and "发布话题" otherwise. Each photo comes
 * from the gallery or the camera and goes through the system crop screen into a fixed
 * external-storage file. onActivityResult then shows it as a thumbnail in llPhotoList and saves it
 * as a numbered JPEG whose path goes into photoNameList, in the same order as the thumbnails. On
 * submit, publishBlog turns those paths and the form fields into one flat name/value array.
 * mHandler receives the reply and pops the fragment on success. A long press on a thumbnail offers
 * to delete both the view and its path.
 */
package com.galsara.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 发布话题/商机的fragment
 */
public class PublishFragment extends SuperFragment {
	
	private EditText etUseFeedbackTitle;//标题
	private EditText etUseFeedbackContent;
	private Button btnUseFeedbackSubmit;//提交按钮
	private TextView tvAddPhoto;//添加图片
	private LinearLayout llPhotoList;//图片列表布局
	
	private ImageView ivPhoto;//图片视图
	
	private Bitmap photo;//当前图片位图
	
	/**
	 * NONE is compared with resultCode, and 0 is the result code Android gives a cancelled
	 * activity. The other three are the request codes that onActivityResult uses to chain camera
	 * or gallery, then crop, then the thumbnail.
	 */
	private static final int NONE = 0;//结果码常量
	private static final int PHOTOHRAPH = 1;//拍照
	private static final int PHOTOZOOM = 2; //缩放
	private static final int PHOTORESOULT = 3;//结果
	
	/**
	 * Prefix for saved photo files: with photoCount it gives names such as public_topic_img1.jpg,
	 * public_topic_img2.jpg.
	 */
	private static final String IMG_NAME = "public_topic_img";//图片名字
	
	/**
	 * Only ever incremented, and deleting a photo does not lower it, so file names stay distinct:
	 * after deleting photo 2 of 2, the next one is saved as public_topic_img3.jpg.
	 */
	private int photoCount = 0;//图片数量
	
	/**
	 * Saved file paths, kept index-aligned with the thumbnails in llPhotoList; the delete dialog
	 * relies on that alignment.
	 */
	private ArrayList<String> photoNameList;//图片名字列表
	
	/**
	 * Rebuilt on every submit as alternating parameter names and values.
	 */
	private ArrayList<String> photoParamList;//参数列表
	
	
	/**
	 * Read from the fragment arguments in initUI; sent as groupid and also picks the screen title.
	 */
	private String groupId;
	private String groupName;
	
	private Dialog choosePhotoDialog;
	
	private Dialog deleteConfirmDialog;
	
	 /**
	  * Points at temp.jpg, the file the crop screen is told to write and which onActivityResult
	  * reads back.
	  */
	 private Uri imageUri;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_publish, container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		dealEvents();
	}
	
	/**
	* 处理消息
	*/
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SuperBean result = (SuperBean)msg.obj;
			// Runs with the server reply; only when processRetData accepts it does it raise
			// BusinessFragment.addEnterFlag, toast the server message and leave this screen.
			if(processRetData((SuperBean)msg.obj)){
				BusinessFragment.addEnterFlag = true;
				CommonTools.showToast(getActivity(), result.message);
				fragmentMgr.popBackStack();
			}
		}
	};

	private void dealEvents() {
		
		btnUseFeedbackSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While SharedPreferenceUtils.getTiyan() is true the submit is refused with a
				// toast and nothing is sent.
				if(SharedPreferenceUtils.getTiyan()){
					Toast.makeText(getActivity(), "体验用户不允许此操作", Toast.LENGTH_SHORT).show();
				}else{
					publishBlog();
				}
			}
		});
		
		//添加图片
		tvAddPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePhoto();
				
			}
			
		});
	}
	
	/**
	* 从相机拍照或者图库选取图片
	*/
	private void choosePhoto() {
		// A new dialog is built on each tap; both buttons dismiss it and null the field before
		// starting their activity.
		choosePhotoDialog = new Dialog(getActivity(), R.style.MyDialog);
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_photo, null);
		((TextView)contentView.findViewById(R.id.tvPicTitle)).setText("图片选择");
		choosePhotoDialog.setContentView(contentView);
		contentView.findViewById(R.id.btnChangePhotoByGallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(choosePhotoDialog!=null){
					choosePhotoDialog.dismiss();
					choosePhotoDialog = null;
				}
				
				// The picked image comes back under PHOTOZOOM, and onActivityResult sends its URI
				// to the crop screen.
				Intent intent=new Intent(Intent.ACTION_PICK,null);  
	            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
	            startActivityForResult(intent, PHOTOZOOM); 
			}
		});
		contentView.findViewById(R.id.btnChangePhotoByCamera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(choosePhotoDialog!=null){
					choosePhotoDialog.dismiss();
					choosePhotoDialog = null;
				}
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
                // The camera writes the full photo to temp_camera.jpg in the external storage
                // root; onActivityResult reads that same path, so the two names must match.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp_camera.jpg")));  
                startActivityForResult(intent, PHOTOHRAPH); 
			}
		});
		// Dialog width is three quarters of the screen width, e.g. 1080 px wide gives 810 px.
		choosePhotoDialog.getWindow().setLayout(CommonTools.getScreenInfo(getActivity()).widthPixels*3/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		choosePhotoDialog.setCanceledOnTouchOutside(false);
		choosePhotoDialog.show();
	}
	
	/**
	* 页面UI初始化
	*/
	private void initUI() {
		((TextView)fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.useFeedback));
		
		etUseFeedbackTitle = (EditText)fragmentRootView.findViewById(R.id.etUseFeedbackTitle);
		etUseFeedbackContent = (EditText)fragmentRootView.findViewById(R.id.etUseFeedbackContent);
		btnUseFeedbackSubmit = (Button)fragmentRootView.findViewById(R.id.btnUseFeedbackSubmit);
		
		groupId = getArguments().getString("groupid");
		groupName = getArguments().getString("groupName");
		if("1".equals(groupId)){
			((TextView)fragmentRootView.findViewById(R.id.tvTopTitle)).setText("发布商机");
		}else{
			((TextView)fragmentRootView.findViewById(R.id.tvTopTitle)).setText("发布话题");
		}
		
		tvAddPhoto = (TextView)fragmentRootView.findViewById(R.id.tvAddImage);
		
		llPhotoList = (LinearLayout)fragmentRootView.findViewById(R.id.llPhotoList);
		
		photoNameList = new ArrayList<String>();
		photoParamList = new ArrayList<String>();
	}
	
	/**
	* 选取图片回调
	*
	*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop screen ends here without changing anything.
        if (resultCode == NONE)  
            return;
        // 拍照  
        if (requestCode == PHOTOHRAPH) {  
            // 设置文件保存路径这里放在跟目录下  
            File picture = new File(Environment.getExternalStorageDirectory() + "/temp_camera.jpg");  
            startPhotoZoom(Uri.fromFile(picture));  
        }  
  
        // Gallery and crop results both need the returned intent, so without it nothing more is
        // done.
        if (data == null)  
            return;  

        // 读取相册缩放图片  
        if (requestCode == PHOTOZOOM) {  
            startPhotoZoom(data.getData());  
        }  
        // 处理结果  
        if (requestCode == PHOTORESOULT) {  
        	try{
        		// Same path that startPhotoZoom passed as the crop output.
        		imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg")); //保存在这里    
        		Log.i("appdebug", "imageuri="+imageUri);
        		Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                ivPhoto = new ImageView(getActivity());
                ivPhoto.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						showDeleteConfirmDialog(v);
						return false;
					}
				});
                ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                // The weight is set here but the size is then fixed to a 46dp square.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                		ViewGroup.LayoutParams.MATCH_PARENT,  
                		ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);  
                param.width = getResources().getDimensionPixelSize(R.dimen.dimen_46dp);
                param.height = getResources().getDimensionPixelSize(R.dimen.dimen_46dp);
                
                // Only thumbnails after the first get a 5dp left gap.
                if(llPhotoList.getChildCount()>0){
                	param.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen_5dp), 0, 0, 0);
                }
                ivPhoto.setLayoutParams(param);  
                if(llPhotoList.getVisibility()==View.GONE){
                	llPhotoList.setVisibility(View.VISIBLE);
                }
                llPhotoList.addView(ivPhoto);
                // Once the fifth thumbnail is added the add button is hidden, which caps the post
                // at five photos.
                if(llPhotoList.getChildCount()>=5){
                	tvAddPhoto.setVisibility(View.GONE);
                }
                ivPhoto.setImageBitmap(bitmap); 
                
                // Re-encodes the cropped image to its own numbered file, so the next crop can
                // overwrite temp.jpg without losing this photo.
                saveBitmapAndUpload(bitmap);
        		
        	}catch(FileNotFoundException e){
        		e.printStackTrace();
        	}catch(IOException e){
        		e.printStackTrace();
        	}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	* 裁剪图片
	* 
	*/
	public void startPhotoZoom(Uri uri) { 
		try{
			// Crop settings: a 4:5 aspect ratio and an 800x1000 output (800/4 = 1000/5 = 200).
			// With return-data false the image is written to imageUri instead of being returned in
			// the intent.
			imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg")); //保存在这里    
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	       
	        intent.setDataAndType(uri, "image/*");  
	       
	        intent.putExtra("crop", true);  
	       
	        intent.putExtra("aspectX", 4);  
	        intent.putExtra("aspectY", 5);  

	        intent.putExtra("outputX", 800);
	        intent.putExtra("outputY", 1000);  
	       
	        intent.putExtra("scale", true);  
	       
	        intent.putExtra("return-data", false);  
	       
	        intent.putExtra("output",  imageUri); 
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
	        intent.putExtra("noFaceDetection", true); // no face detection 
	        startActivityForResult(intent, PHOTORESOULT); 
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	/**
	* 保存bitmap图片 并添加到文件名称列表中 
	* 
	* @param photo 图片bitmap
	*/
	private void saveBitmapAndUpload(Bitmap photo){
		// E.g. the third photo saved becomes <external storage>/public_topic_img3.jpg.
		String photoName = Environment.getExternalStorageDirectory()+"/" + IMG_NAME + (++photoCount)+".jpg";
		
		// The path is added before the null check, so the list gets one entry per added thumbnail
		// even if the bitmap is null.
		photoNameList.add(photoName);
		
        if(photo!=null){
        	File temp = new File(photoName);
        	try {
        		temp.createNewFile();
			} catch (IOException e1) {
				Log.i("PublicTopicActivity", "在保存图片时出错："+e1.toString());
			}
        	try {
				FileOutputStream fOut = new FileOutputStream(temp);
				// JPEG at quality 90 overwrites whatever the numbered file held.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush(); 
				fOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	* 上传发帖信息
	* 
	*/
	private void publishBlog(){
		// Image parameter names are "image", "image1", "image2", and so on. With two photos,
		// params starts image, path0, image1, path1, followed by subject, message, groupid and
		// picnum.
		String paramName = "";
		photoParamList.clear();
		for(int i=0;i<photoNameList.size();i++){
			paramName = "image";
			if(i!=0){
				paramName+=i;
			}
			
			photoParamList.add(paramName);
			photoParamList.add(photoNameList.get(i));
		}
		photoParamList.add("subject");
		photoParamList.add(etUseFeedbackTitle.getText().toString());
		photoParamList.add("message");
		photoParamList.add(etUseFeedbackContent.getText().toString());
		photoParamList.add("groupid");
		photoParamList.add(groupId);
		photoParamList.add("picnum");
		photoParamList.add(photoNameList.size()+"");
		String[] params = new String[photoParamList.size()];
		photoParamList.toArray(params);
		try{
			// The photo count goes along with params, whose first two entries per photo are the
			// image name/path pairs.
			CommonController.getInstance().uploadFile(mHandler, getActivity(), SuperBean.class, photoNameList.size(),
				"http://www.portal.example/admin/index.php?d=portal&c=api_group_thread&m=thread_save",params);
		}catch(Exception e){
			
		}
	}
	
	
	/**
	 * The dialog is kept in a field while open and nulled on confirm, cancel or back, so each long
	 * press builds a new one whose confirm listener holds the pressed thumbnail iv.
	 */
	private void showDeleteConfirmDialog(final View iv){
		if(deleteConfirmDialog==null){
			deleteConfirmDialog = new Dialog(getActivity(), R.style.MyDialog);
			View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_confirm, null);
			
			Button btnConfirm = (Button)contentView.findViewById(R.id.btnConfirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(deleteConfirmDialog!=null){
						deleteConfirmDialog.dismiss();
						deleteConfirmDialog = null;
					}
					
					//点击确认后移除当前的view 并且讲该地址从数组中 删除
					photoNameList.remove(llPhotoList.indexOfChild(iv));
					llPhotoList.removeView(iv);
					
					// An empty list is hidden, and falling below five thumbnails brings the add
					// button back.
					if(llPhotoList.getChildCount()<=0){
						llPhotoList.setVisibility(View.GONE);
					}
					if(llPhotoList.getChildCount()<5){
						tvAddPhoto.setVisibility(View.VISIBLE);
					}
					
					// Margins are reset for every thumbnail so that the new first one loses its
					// left gap after the old first is deleted.
					for(int i=0;i<llPhotoList.getChildCount();i++){
						if(i==0){
							ImageView iv1 = (ImageView)llPhotoList.getChildAt(0);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iv1.getLayoutParams();
							params.setMargins(0, 0, 0, 0);
							iv1.setLayoutParams(params);
						}else{
							ImageView iv1 = (ImageView) llPhotoList.getChildAt(i);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iv1.getLayoutParams();
							params.setMargins( getResources().getDimensionPixelSize(R.dimen.dimen_5dp), 0, 0, 0);
							iv1.setLayoutParams(params);
						}
					}
				}
			});
			
			contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(deleteConfirmDialog!=null){
						deleteConfirmDialog.dismiss();
						deleteConfirmDialog = null;
					}
					
				}
			});
			deleteConfirmDialog.setContentView(contentView);
			deleteConfirmDialog.getWindow().setLayout(CommonTools.getScreenInfo(getActivity()).widthPixels*3/4, ViewGroup.LayoutParams.WRAP_CONTENT);
			deleteConfirmDialog.setCanceledOnTouchOutside(false);
			// Closed with the back key, the dialog is dropped too, so the next long press asks
			// about its own image.
			deleteConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					deleteConfirmDialog = null;
				}
			});
		}
		deleteConfirmDialog.show();
	}

}
