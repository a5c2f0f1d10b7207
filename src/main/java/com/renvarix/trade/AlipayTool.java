/*
 * Runs a payment through PayTask on a background thread and reports only its resultStatus value to
 * the page. pay casts the stored Context to Activity, so the tool must be built with an activity.
 * The status goes back through runOnUiThread because the WebView may only be used on the UI
 * thread.
 */
package com.renvarix.trade;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;

public class AlipayTool {

    public static String TAG = "AlipayTool";

    private Context mContext;
    private CordovaWebView appView;

    public AlipayTool(Context context, CordovaWebView appView) {
        mContext = context;
        this.appView = appView;
    }

    //支付宝支付，结果通过javascript:payResult('<resultStatus>')通知页面
    public void pay(final String payInfo) {
        final Activity activity = (Activity) mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //PayTask.pay会阻塞，不能在UI线程调用
                String result = new PayTask(activity).pay(payInfo, true);
                LOG.d(TAG, result);
                final String status = getResultStatus(result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appView.loadUrl("javascript:payResult('" + status + "')");
                    }
                });
            }
        }).start();
    }

    //resultStatus={9000};memo={...};result={...}
    private static String getResultStatus(String result) {
        for (String item : result.split(";")) {
            if (item.startsWith("resultStatus=")) {
                // Takes the text between the first '{' and the last '}', e.g.
                // "resultStatus={9000}" gives "9000".
                return item.substring(item.indexOf('{') + 1, item.lastIndexOf('}'));
            }
        }
        // With no resultStatus item, the page receives an empty string.
        return "";
    }
}
