// Stand-in for Alipay's SDK (a billing service, not served by any registry): every order is unpaid
// ("6001", cancelled; "4001" for an empty order) unless a test itself calls setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean paid;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = orderInfo == null || orderInfo.isEmpty() ? "4001" : paid ? "9000" : "6001";
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
