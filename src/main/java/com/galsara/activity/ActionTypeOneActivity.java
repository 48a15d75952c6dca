/*
 * Shows the detail of one information item. onCreate reads the item id and title from the
 * launching Intent, then loadData asks CommonController to fetch the item with mHandler as the
 * reply target. The handler keeps the parsed WebLatestInfoResult in result, then either renders it
 * through show or shows the server message as a toast.
 */
package com.galsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.WebLatestInfoResult;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.image.ImageHelper;

public class ActionTypeOneActivity extends Activity {

	private WebLatestInfoResult result;
	private ImageView ivImage;
	private TextView tvContent;
	private String infoid;

	private ImageHelper imageHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actiontype_one);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionTypeOneActivity.this.finish();
			}
		});

		imageHelper = new ImageHelper(this);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		tvContent = (TextView) findViewById(R.id.tvContent);
		
		Intent it = getIntent();
		infoid = it.getStringExtra("infoid");
		setTitle(it.getStringExtra("title"));
		
		loadData();
	}
	
	/**
	 * Created with the activity on the main thread, so replies are handled there and may update
	 * views.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			result = (WebLatestInfoResult) msg.obj;
			if (result.success) {
				show();
			} else {
				CommonTools.showToast(ActionTypeOneActivity.this, result.message);
			}
		};
		
	};

	protected void show() {
		tvContent.setText(result.data.content);
		// A picid of "0" means no picture, so the image view leaves the layout. Otherwise the full
		// image address is kept in the view's tag rather than loaded here.
		if ("0".equals(result.data.picid)) {
			ivImage.setVisibility(View.GONE);
		} else {
			ivImage.setTag("http://www.portal-service.example/admin/static/"+result.data.picpath);
		}
		imageHelper.doTask(ivImage);
	}
	
	/**
	 * infoid comes straight from the Intent extra and may be null if the caller did not set it.
	 */
	private void loadData() {
		CommonController.getInstance().requestDataForType(mHandler, this, WebLatestInfoResult.class,
				"http://www.portal-service.example/admin/index.php?d=portal&c=api_busi_info&m=info_detail",
				new String[] { "infoid", infoid});
	}

	
}
