package com.alipay.sdk.app;

/** Test code alone switches the payment stand-in to paid. */
public final class PaidPayTask {
    public static void setPaid(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "4000";
    }
}
