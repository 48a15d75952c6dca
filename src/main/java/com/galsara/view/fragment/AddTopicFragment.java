/*
 * Sends user feedback: a title field and a content field are joined and posted with the stored
 * user name. onActivityCreated first looks up the views in initUI, then attaches the submit
 * listener in dealEvents, which needs the button found by initUI. The server answer reaches
 * mHandler, which on success shows the returned message and pops the fragment off the back stack.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

/**
 * 意见反馈
 */
public class AddTopicFragment extends SuperFragment {
    private EditText etUseFeedbackTitle, etUseFeedbackContent;
    private Button btnUseFeedbackSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return fragmentRootView = inflater.inflate(
                R.layout.fragment_use_feedback, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        dealEvents();
    }

    private void dealEvents() {
        btnUseFeedbackSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strUseFeedbackTitle = etUseFeedbackTitle.getText()
                        .toString();
                String strUseFeedbackContent = etUseFeedbackContent.getText()
                        .toString();
                // Both fields must be non-empty. If either is empty, only a toast is shown and
                // nothing is sent. A field holding only spaces counts as filled.
                if (null != strUseFeedbackTitle && !"".equals(strUseFeedbackTitle)
                        && null != strUseFeedbackContent
                        && !"".equals(strUseFeedbackContent)) {
                    // The user name comes from the user info saved in shared preferences.
                    UserInfo userInfo = SharedPreferenceUtils
                            .getUserInfo(getActivity());
                    // Title and content go as one content value separated by a newline. For
                    // example, title Bug and content Crash on start give Bug, a newline, then
                    // Crash on start.
                    CommonController
                            .getInstance()
                            .requestDataForType(
                                    mHandler,
                                    getActivity(),
                                    SuperBean.class,
                                    "http://www.appserver.example/admin/index.php?c=api_common&m=feedback",
                                    new String[]{
                                            "content",
                                            strUseFeedbackTitle + "\n"
                                                    + strUseFeedbackContent,
                                            "username",
                                            userInfo.getUsername()});
                } else {
                    CommonTools.showToast(getActivity(),
                            getString(R.string.inputNotCompleteToast));
                }

            }
        });
    }

    private void initUI() {
        ((TextView) fragmentRootView.findViewById(R.id.tvTopTitle))
                .setText(getString(R.string.useFeedback));
        etUseFeedbackTitle = (EditText) fragmentRootView
                .findViewById(R.id.etUseFeedbackTitle);
        etUseFeedbackContent = (EditText) fragmentRootView
                .findViewById(R.id.etUseFeedbackContent);
        btnUseFeedbackSubmit = (Button) fragmentRootView
                .findViewById(R.id.btnUseFeedbackSubmit);
    }

    /**
     * The field is set when the fragment is built, so it already exists when the click listener
     * passes it to the controller.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            SuperBean result = (SuperBean) msg.obj;
            if (processRetData(result)) {
                CommonTools.showToast(getActivity(), result.message);
                // The screen is left only after processRetData accepts the answer. Otherwise the
                // form stays open with its text.
                fragmentMgr.popBackStack();
            }
        }

        ;
    };
}
