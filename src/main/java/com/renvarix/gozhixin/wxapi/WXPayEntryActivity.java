/*
 * Receives the payment answer. onCreate passes its intent to an API built with WxpayTool.appId,
 * and that API calls onResp. onResp forwards the error code to WxpayTool.result, which tells the
 * page that started the payment, then closes this activity.
 */
package com.renvarix.gozhixin.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.renvarix.trade.WxpayTool;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.LOG;

//微信支付结果回调（微信约定的类名）
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WxpayTool.appId).handleIntent(getIntent(), this);
    }

    /**
     * Requests are ignored; only payment responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LOG.d(TAG, "onResp " + resp.errCode);
        WxpayTool.result(resp.errCode);
        finish();
    }
}
