/*
 * Builds an order string of quoted key=value pairs from the merchant fields and the order, signs
 * it with the RSA private key, and passes the signed string to the payment SDK's PayTask on a new
 * thread, because that call blocks. The SDK's answer is reduced to its resultStatus and posted to
 * the main-thread handler. There, only PAY_OK reaches the callback, while PAY_CONFIRMING and every
 * other status only show a toast. The context is cast to Activity for PayTask, so it must be one.
 */
package com.ixrevel.minganatomicalchart.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Builds a signed order and hands it to the payment SDK; the callback runs on the main thread only
 * when the payment succeeded.
 */
public class AlipayUtil {
    private static final String PAY_OK = "9000";
    private static final String PAY_CONFIRMING = "8000";

    private final Context context;
    private final String pid;
    private final String sellerEmail;
    private final String privateKey;
    private final String notifyUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface PayResultCallBack {
        void payResultCall(String resultStatus);
    }

    public AlipayUtil(Context context, String pid, String sellerEmail, String privateKey, String notifyUrl) {
        this.context = context;
        this.pid = pid;
        this.sellerEmail = sellerEmail;
        this.privateKey = privateKey;
        this.notifyUrl = notifyUrl;
    }

    public void pay(String subject, String body, String price, String orderNo, final PayResultCallBack callBack) {
        String orderInfo = "partner=\"" + pid + "\"&seller_id=\"" + sellerEmail + "\"&out_trade_no=\"" + orderNo
                + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
                + "\"&notify_url=\"" + notifyUrl + "\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        final String payInfo;
        try {
            // The signature covers orderInfo exactly as built. It is URL-encoded and appended
            // together with sign_type. If signing fails, a toast is shown and the method returns
            // before any thread starts, so the callback is never called.
            payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign(orderInfo), "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            ToastUtil.showShort(context, "订单签名失败");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String resultStatus = getResultStatus(new PayTask((Activity) context).pay(payInfo, true));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PAY_OK.equals(resultStatus)) {
                            callBack.payResultCall(resultStatus);
                        } else if (PAY_CONFIRMING.equals(resultStatus)) {
                            ToastUtil.showShort(context, "支付结果确认中");
                        } else {
                            ToastUtil.showShort(context, "支付失败");
                        }
                    }
                });
            }
        }).start();
    }

    private String sign(String content) throws Exception {
        // The key text is Base64 that may contain line breaks, hence the MIME decoder, and holds a
        // PKCS#8 key. The SHA1-with-RSA signature is taken over the UTF-8 bytes and returned as
        // plain Base64.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * The value of resultStatus={...} in the SDK's answer.
     */
    private static String getResultStatus(String result) {
        // For example, "resultStatus={X};memo={}" splits on ";" and the first part gives X, the
        // text between its first "{" and last "}". An answer with no resultStatus part returns an
        // empty string, which matches neither status, so the failure toast is shown.
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus=")) {
                return part.substring(part.indexOf('{') + 1, part.lastIndexOf('}'));
            }
        }
        return "";
    }
}
