/*
 * Shows the detail of one item, chosen by the action id and business id given to the constructor.
 * onActivityCreated finds the content and image views, then asks CommonController for the detail.
 * The answer comes back as a Message to mHandler, which on a successful result keeps it and calls
 * show to fill the views.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.bean.WebLatestInfoResult;
import com.galsara.controller.CommonController;

@SuppressLint("ValidFragment")
public class ActionTypeOneFragment extends SuperFragment {
    public ActionTypeOneFragment(String actionId, String busiid) {
        this.actionId = actionId;
        this.busiid = busiid;
    }

    private String actionId, busiid;
    /**
     * msg.obj is cast to SuperBean for processRetData, and to WebLatestInfoResult only when that
     * returns true.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (processRetData((SuperBean) msg.obj)) {
                webLatestInfoResult = ((WebLatestInfoResult) msg.obj);
                // 显示内容
                show();
            }
        }
    };

    protected void show() {
        tvContent.setText(webLatestInfoResult.data.content);
        // A picid of "0" hides the image. Any other value puts the image URL built from picpath in
        // the view's tag before imageHelper.doTask is called with the view.
        if ("0".equals(webLatestInfoResult.data.picid)) {
            ivImage.setVisibility(View.GONE);
        } else {
            ivImage.setTag("http://www.appserver.example/admin/static/" + webLatestInfoResult.data.picpath);
        }
        imageHelper.doTask(ivImage);
    }

    private WebLatestInfoResult webLatestInfoResult;
    private ImageView ivImage;
    private TextView tvContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return fragmentRootView = inflater.inflate(
                R.layout.fragment_actiontype_one, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before loadData, so the views exist by the time the answer reaches show.
        init();
        loadData();
    }

    private void loadData() {
        // The ids go as name-value pairs. Appending "" turns a null id into the text "null"
        // instead of failing.
        CommonController
                .getInstance()
                .requestDataForType(
                        mHandler,
                        mContext,
                        WebLatestInfoResult.class,
                        "http://www.appserver.example/admin/index.php?d=portal&c=api_busi_info&m=info_detail",
                        new String[]{"busiid", busiid + "", "actionid",
                                actionId + ""});
    }

    private void init() {
        ivImage = (ImageView) fragmentRootView.findViewById(R.id.ivImage);
        tvContent = (TextView) fragmentRootView.findViewById(R.id.tvContent);
    }

}
