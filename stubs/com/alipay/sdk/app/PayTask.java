// Stand-in for the payment SDK's PayTask (a billing service, not rebuilt): it takes no payment and
// always answers unpaid ("4000", the order was not paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    // Only test code in this package may change it.
    static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
