/*
 * Exposes methods to page JavaScript through the web view bridge. They open the video or Zbo
 * player activity with a "param" extra, open system settings, and close the host activity. They
 * also run a blocking HTTP GET, start Alipay or WeChat payment through tool classes, report SD
 * card space and return the proxy port. The methods that cast the Context need it to be an
 * Activity. The appView constructor serves the main page, and the map constructor serves pages
 * that read their video parameters back through loadVideoParam.
 */
package com.renvarix.gozhixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.webkit.JavascriptInterface;

import com.renvarix.trade.AlipayTool;
import com.renvarix.trade.WxpayTool;

import java.io.IOException;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JSInterface {

    private Context mContext;
    private Map<String, String> param;
    private CordovaWebView appView;
    /**
     * Static, so every JSInterface shares one helper for getProxyPort.
     */
    private static VideoPlayHepler vph = new VideoPlayHepler();

    public JSInterface(Context context, CordovaWebView appView) {
        mContext = context;
        this.appView = appView;
    }

    public JSInterface(Context context, Map<String, String> param) {
        mContext = context;
        this.param = param;
    }

    @JavascriptInterface
    public void openVideoPlayer(String param) {
        Intent intent = new Intent();
        intent.putExtra("param", param);
        // Started with request code 0, so the player's result returns to the host's
        // onActivityResult; in CordovaApp only result code 100011 triggers a refresh.
        intent.setClass(mContext, VideoPlayer.class);
        ((Activity) mContext).startActivityForResult(intent,0);
    }

    @JavascriptInterface
    public void openZboPlayer(String param) {
        Intent intent = new Intent();
        intent.putExtra("param", param);
        intent.setClass(mContext, PlayerZboActivity.class);
        ((Activity) mContext).startActivityForResult(intent,0);
    }

    //打开网络设置
    @JavascriptInterface
    public void openNetWorkSetting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        mContext.startActivity(intent);
    }

    //监听视频播放时的视频信息传递
    @JavascriptInterface
    public String loadVideoParam() {
        // Reads the "param" entry of the map passed to the second constructor.
        return param.get("param");
    }

    //关闭视频播放器
    @JavascriptInterface
    public void closeVideoPlay() {
        Activity activity= (Activity) mContext;
        activity.finish();
    }

    //网络服务请求get
    @JavascriptInterface
    public String httpGet(String url) {
        // Stays null unless the status is exactly 200, so the page gets null for any other status
        // and for every caught exception.
        String jsonObj = null;
        //HttpGet对象
        HttpGet httpRequest  = new HttpGet(url);
        try {
            // 获取HttpClient对象
            HttpClient httpclient = new DefaultHttpClient();
            // 获取HTTP请求的响应
            HttpResponse httpResponse  = httpclient.execute(httpRequest);
            if(httpResponse.getStatusLine().getStatusCode() == 200) {
                // 得到应答的字符串
                jsonObj = EntityUtils.toString(httpResponse.getEntity());
             }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    //alipay
    @JavascriptInterface
    public void pay(String payInfo) {
        // A new tool is made on each call and is given this bridge's context and web view.
        AlipayTool atool = new AlipayTool(mContext, appView);
        atool.pay(payInfo);
    }

    //wxpay
    @JavascriptInterface
    public void wxpay(String payInfo) {
        WxpayTool wxtool = new WxpayTool(mContext, appView);
        wxtool.pay(payInfo);
    }

    //读取SD卡：返回"可用GB,总GB"
    @JavascriptInterface
    public String readSDCard() {
        // Returned unchanged if StatFs or the size arithmetic throws.
        String des = "false";
        try {
            StatFs sf= new StatFs(CommonUtil.getSDCardPath());
            long blockSize= sf.getBlockSize ();
            long availBlocks= sf.getAvailableBlocks();
            long totalBlocks= sf.getBlockCount();

            // Integer division truncates to whole megabytes before the final division by 1024.0.
            // For example, 4096-byte blocks × 1,000,000 available blocks give 4,000,000 KB, then
            // 3906 MB, then 3.814453125 GB.
            double availSize  = (blockSize * availBlocks / 1024) / 1024 / 1024.0;
            double totalSize = (totalBlocks * blockSize / 1024) / 1024 / 1024.0;
            des = availSize + "," + totalSize;
        } catch(Exception e) {
        }
        return des;
    }

    //获取代理端口
    @JavascriptInterface
    public int getProxyPort() {
        // Reads the port from this class's own static helper.
        return vph.getProxyPort();
    }
}
