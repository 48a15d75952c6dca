/*
 * Routes the results of background work back to callers through Android Handlers.
 * sendMessageHandler first closes the progress dialog if asked. A non-null result is wrapped in a
 * NetMessageObj and posted to successHandler after 100 ms; successHandler then re-posts only the
 * result to the caller's Handler. A null result instead goes to errorHandler, which shows a
 * network-error toast.
 */
package com.galsara.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galsara.util.CommonTools;
import com.galsara.util.ProgressUtil;
import com.galsara.util.bean.NetMessageObj;

public class BaseController {
    /**
     * Built with no Looper argument, so this Handler binds to the Looper of the thread that
     * constructs the controller. Messages posted from worker threads are handled on that thread.
     */
    private Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NetMessageObj nmo = (NetMessageObj) msg.obj;
            // A fresh Message carries only the result, so the target Handler receives the result
            // itself in msg.obj, never the NetMessageObj wrapper.
            Message m = new Message();
            m.obj = nmo.result;
            nmo.handler.sendMessage(m);
        }
    };
    // 网络错误的消息处理
    private Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only the toast is shown on this path; the caller's Handler receives nothing.
            NetMessageObj nmo = (NetMessageObj) msg.obj;
            CommonTools.showToast(nmo.context, "网络异常,请稍后重试");
        }
    };


    public BaseController() {
        if (errorHandler == null) {
            errorHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Activity contxt = (Activity) msg.obj;
                    contxt.finish();
                }
            };
        }
    }

    private void sendMessage(Context context, Object o, Handler handler) {
        NetMessageObj nmo = new NetMessageObj();
        nmo.handler = handler;
        nmo.context = context;
        nmo.result = o;
        Message msg = new Message();
        msg.obj = nmo;
        successHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Error variant: result stays unset and the message goes to errorHandler. sendMessageHandler
     * passes errorHandler itself as the handler argument.
     */
    private void sendMessage(Context context, Handler handler) {
        NetMessageObj nmo = new NetMessageObj();
        nmo.handler = handler;
        nmo.context = context;
        Message msg = new Message();
        msg.obj = nmo;
        errorHandler.sendMessageDelayed(msg, 100);
    }

    protected void sendMessageHandler(Object obj, Context context, Handler handler) {
        sendMessageHandler(obj, context, handler, true);
    }

    protected void sendMessageHandler(Object obj, Context context, Handler handler, boolean showLoading) {
        if (showLoading) {
            ProgressUtil.dimissProgressDialog(context);
        }
        // A null result takes the error path, and the caller's Handler is dropped.
        if (obj == null) {
            sendMessage(context, errorHandler);
            return;
        }
        sendMessage(context, obj, handler);
    }

    /**
     * Unlike sendMessageHandler, this forwards null to the caller's Handler as a normal result, so
     * the receiver must handle a null msg.obj.
     */
    protected void sendMessageHandler2(Object obj, Context context, Handler handler, boolean showLoading) {
        if (showLoading) {
            ProgressUtil.dimissProgressDialog(context);
        }
        sendMessage(context, obj, handler);
    }
}
