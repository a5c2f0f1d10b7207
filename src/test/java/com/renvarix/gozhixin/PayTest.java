/*
 * Drives both payment paths through the bridge and checks the javascript URL each one leaves in
 * the main WebView. PayTask answers 6001 until setPaid(true) makes it 9000, and the @After resets
 * that static flag for later tests. WXAPIFactory sends nothing, so a valid order reports -3. An
 * intent carrying errCode delivers the answer instead.
 */
package com.renvarix.gozhixin;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.renvarix.gozhixin.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends StartedApp {

    /**
     * Holds every key WxpayTool.pay reads, so the JSON step passes.
     */
    private static final String ORDER = "{\"appid\":\"wx0001\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
            + "\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\",\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";

    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    @Test
    public void alipayReportsResultStatus() throws Exception {
        bridge.pay("partner=\"2088\"&out_trade_no=\"1\"&total_fee=\"0.01\"");
        assertEquals("javascript:payResult('6001')", awaitUrl("javascript:payResult"));

        PayTask.setPaid(true);
        bridge.pay("partner=\"2088\"&out_trade_no=\"2\"&total_fee=\"0.01\"");
        // The longer prefix waits for the 9000 URL, not the 6001 URL that is still loaded.
        assertEquals("javascript:payResult('9000')", awaitUrl("javascript:payResult('9"));
    }

    @Test
    public void wxpayReportsUnsentAndBadOrders() {
        bridge.wxpay(ORDER);
        assertEquals("javascript:wxpayResult(-3)", shadowOf(web).getLastLoadedUrl());
        // Text that is not JSON must give -1, replacing the -3 URL.
        bridge.wxpay("not an order");
        assertEquals("javascript:wxpayResult(-1)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void wechatAnswerReachesThePage() {
        bridge.wxpay(ORDER);
        // WXPayEntryActivity started with errCode 0 acts as the answer; the wxpay call above
        // stored the view that result writes to.
        Intent answer = new Intent(app, WXPayEntryActivity.class).putExtra("errCode", 0);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("javascript:wxpayResult(0)", shadowOf(web).getLastLoadedUrl());
        assertTrue(entry.isFinishing());
    }

    //等待后台线程把结果交给UI线程
    private String awaitUrl(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Runs the main-looper tasks where runOnUiThread posted the loadUrl, retrying for up
            // to about 4 seconds in all.
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(20);
        }
        fail("no " + prefix + " loaded");
        return null;
    }
}
