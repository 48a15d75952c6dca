/*
 * Runs server requests and file uploads on the shared executor, then hands the outcome to
 * BaseController so it reaches the caller's Handler. Each request may show a progress dialog
 * first; it is optional only for the data requests. The worker replaces a null result or a thrown
 * exception with a SuperBean whose success is false, so the Handler always receives a non-null
 * object. Results arrive asynchronously. msg.obj may be that plain SuperBean rather than an
 * instance of classType, so receivers should check its type before casting.
 */
package com.galsara.controller;

import android.content.Context;
import android.os.Handler;

import com.galsara.bean.SuperBean;
import com.galsara.dataformater.DataFormater;
import com.galsara.util.ProgressUtil;
import com.galsara.util.thread.MyExecutorService;
import com.galsara.util.thread.MyThread;

/**
 * 在后台线程发起网络请求，并把结果通过Handler返回
 */
public class CommonController<T> extends BaseController {

    /**
     * The raw type drops T, so this one instance serves every result class.
     */
    private static CommonController instance;

    private CommonController() {
        super();
    }

    /**
     * The inherited Handlers bind to the Looper of the constructing thread, so the first call here
     * decides which thread all results are delivered on.
     */
    public static CommonController getInstance() {
        if (instance == null) {
            instance = new CommonController();
        }
        return instance;
    }

    /**
     * showLoading默认为true
     */
    public void requestDataForType(final Handler handler, final Context context, final Class<T> classType, String url, final String... params) {
        // Delegates with showLoading true, so the dialog is shown now and dismissed when the
        // result is sent.
        requestDataForType(handler, context, classType, true, url, params);
    }

    /**
     * The dialog is shown before the work is queued, so it appears even if the executor is busy.
     * The same showLoading flag later controls dismissal, which keeps show and dismiss paired.
     */
    public void requestDataForType(final Handler handler, final Context context, final Class<T> classType, final boolean showLoading, String url, final String... params) {
        if (showLoading) {
            ProgressUtil.getProgressDialog(context);
        }
        MyExecutorService.getExecutorService().execute(new MyThread() {

            @Override
            public void run() {
                // Starts null so that a failed or thrown request falls through to the fallback in
                // finally.
                Object result = null;
                try {
                    result = DataFormater.getInstance().getObjectDataFromServer(context, classType, url,
                            params);
                } catch (Exception e) {
                    // The exception is only logged; the finally block still reports the failure to
                    // the Handler.
                    e.printStackTrace();
                } finally {
                    // A network failure, an exception or a null from DataFormater all become a
                    // SuperBean with success false and message 网络错误. The Handler never sees null,
                    // and BaseController's toast path is not reached from here.
                    if (result == null) {
                        SuperBean b = new SuperBean();
                        b.message = "网络错误";
                        b.success = false;
                        result = b;
                    }
                    // Called on the worker thread; BaseController posts the result to its
                    // Handlers, which deliver it on their own thread.
                    sendMessageHandler(result, context, handler, showLoading);
                }

            }
        });
    }


    /**
     * 与requestDataForType相同，结果通过sendMessageHandler2返回
     */
    public void requestDataForType2(final Handler handler, final Context context, final Class<T> classType, final boolean showLoading, final String url, final String... params) {
        // Same pairing as requestDataForType: the dialog is shown here only if showLoading is
        // true, and the same flag controls its later dismissal.
        if (showLoading) {
            ProgressUtil.getProgressDialog(context);
        }


        MyExecutorService.getExecutorService().execute(new MyThread() {

            @Override
            public void run() {
                Object result = null;
                try {
                    result = DataFormater.getInstance().getObjectDataFromServer(context, classType, url,
                            params);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (result == null) {
                        SuperBean b = new SuperBean();
                        b.message = "网络错误";
                        b.success = false;
                        result = b;
                    }
                    // The result is non-null here as well, so sendMessageHandler2 behaves exactly
                    // like sendMessageHandler would. Both forward the object to the caller's
                    // Handler after dismissing the dialog when asked.
                    sendMessageHandler2(result, context, handler, showLoading);
                }
            }
        });
    }


    /**
     * 上传图片，默认只有一张图片
     */
    public void uploadFile(final Handler handler, final Context context, final Class<T> classType, String url, final String... params) {

        // Uploads always show the dialog, and the final call uses the overload that always
        // dismisses it.
        ProgressUtil.getProgressDialog(context);

        MyExecutorService.getExecutorService().execute(new MyThread() {

            @Override
            public void run() {
                Object result = null;
                try {
                    // Single-file upload; url and params are passed to DataFormater unchanged.
                    result = DataFormater.getInstance().uploadFile(context, classType, url,
                            params);
                } catch (Exception e) {
                    // 失败时在finally中返回上传失败
                } finally {
                    // Any upload failure yields success false with message 上传失败. This is a
                    // different message from the 网络错误 used by the data requests.
                    if (result == null) {
                        SuperBean b = new SuperBean();
                        b.message = "上传失败";
                        b.success = false;
                        result = b;
                    }
                    sendMessageHandler(result, context, handler);
                }

            }
        });
    }

    /**
     * 上传图片
     */
    public void uploadFile(final Handler handler, final Context context, final Class<T> classType, final int photoCount, String url, final String... params) {

        // As with the single-file upload, the dialog is always shown and later always dismissed by
        // sendMessageHandler.
        ProgressUtil.getProgressDialog(context);

        MyExecutorService.getExecutorService().execute(new MyThread() {

            @Override
            public void run() {
                Object result = null;
                try {
                    // photoCount is forwarded to DataFormater as given; this method neither checks
                    // nor limits it.
                    result = DataFormater.getInstance().uploadFile(context, classType, photoCount, url,
                            params);
                } catch (Exception e) {
                    // 失败时在finally中返回上传失败
                } finally {
                    // A failure or null result again becomes a SuperBean with success false and
                    // message 上传失败, so the Handler always receives an object.
                    if (result == null) {
                        SuperBean b = new SuperBean();
                        b.message = "上传失败";
                        b.success = false;
                        result = b;
                    }
                    sendMessageHandler(result, context, handler);
                }

            }
        });

    }
}
