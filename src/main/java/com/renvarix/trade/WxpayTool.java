/*
 * Sends a payment request built from the server's order JSON and reports the outcome by calling
 * wxpayResult on the page. The answer arrives later in WXPayEntryActivity, a separate activity.
 * For that reason the view to notify and the app id are static fields that pay sets, and pay must
 * run before result is called.
 */
package com.renvarix.trade;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class WxpayTool {

    public static String TAG = "WxpayTool";

    //微信支付结果由WXPayEntryActivity回调，需要知道appid和结果通知的页面
    public static String appId;
    private static CordovaWebView resultView;

    private Context mContext;
    private CordovaWebView appView;

    public WxpayTool(Context context, CordovaWebView appView) {
        mContext = context;
        this.appView = appView;
    }

    //payInfo为服务器返回的订单json
    public void pay(String payInfo) {
        // Stored first so the error reports below also reach this page; a pay from another
        // instance replaces it.
        resultView = appView;
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(payInfo);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            LOG.d(TAG, "订单信息错误: " + payInfo);
            // Non-JSON text or any missing key reports -1, and nothing is sent.
            result(-1);
            return;
        }
        appId = req.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        api.registerApp(appId);
        // A false from sendReq is reported as -3. On true nothing is reported here, and the answer
        // comes through WXPayEntryActivity.
        if (!api.sendReq(req)) {
            LOG.d(TAG, "微信支付请求未发出");
            result(-3);
        }
    }

    //通知页面支付结果
    public static void result(int errCode) {
        resultView.loadUrl("javascript:wxpayResult(" + errCode + ")");
    }
}
