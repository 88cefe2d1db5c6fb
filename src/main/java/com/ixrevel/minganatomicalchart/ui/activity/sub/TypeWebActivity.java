/*
 * Shows a web page named by the launching intent and lets the user share it through the Umeng
 * share SDK. After each page finishes, injected script calls back into the local_obj bridge with
 * the page's meta description and image, which are kept in content and ImagePath; the chrome
 * client keeps the page title in urltitle. When the loaded URL contains "detail", the share icon
 * appears and url2 is built. The bottom share panel's four buttons then pass url2, urltitle,
 * content and ImagePath to ShareLink. The back key walks the WebView history before leaving the
 * activity.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class TypeWebActivity extends BaseBussActivity {

    private ImageView iv_back;
    private TextView tv_title, tv_wei, tv_wei_friend, tv_qq_friend, tv_qq;
    private WebView webView;
    private ProgressBar pb;
    private ImageView iv_share;
    /**
     * Link that gets shared; it is assigned only in onPageFinished for URLs containing "detail",
     * so it stays null until such a page has finished.
     */
    private String url2;
    /**
     * Share panel; show() builds a new one on every call, and each share button dismisses it after
     * starting the share.
     */
    private Dialog dialog;
    private String urltitle;
    /**
     * Meta description and image reported by page script through InJavaScriptLocalObj; they are
     * used as the share description and thumbnail.
     */
    private String content;
    private String url;
    private String ImagePath;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        // Kept as the context for the later toast, dialog and share helpers.
        _context = this;
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.web_view);
        pb = (ProgressBar) findViewById(R.id.progressBar);
        iv_share = (ImageView) findViewById(R.id.iv_share);
    }

    @Override
    protected void initData() {
        super.initData();
        // Settings and the chrome client are installed here, before any page is loaded.
        initWebView();
        Intent intent = getIntent();
        tv_title.setText(intent.getStringExtra("title"));
        url = intent.getStringExtra("url");
        // 设置IOS MingYi 在此处修改user-agent
        String ua = webView.getSettings().getUserAgentString();
        // Appends a fixed suffix to the WebView's default user-agent, so every request from this
        // view carries it.
        webView.getSettings().setUserAgentString(ua + ";IOS MingYi V1.0.0 APP-4");
        // The name local_obj must match window.local_obj in the script injected by onPageFinished.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigation inside this same WebView; returning true tells WebView
                // the app has handled the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script reads the content attribute of the element with id metaDesc; if the
                // page has no such element, the script throws and content keeps its previous
                // value.
                view.loadUrl(
                        "javascript:window.local_obj.showSource(document.getElementById('metaDesc').content);");
                view.loadUrl(
                        "javascript:window.local_obj.GetImage(document.getElementById('metaImage').content);");
                super.onPageFinished(view, url);
                if (url.contains("detail")) {
                    // Appends the parameter with the right separator. For example, ".../detail"
                    // becomes ".../detail?from_source=4", and ".../detail?id=7" becomes
                    // ".../detail?id=7&from_source=4".
                    url2 = url + (url.contains("?") ? "&" : "?") + "from_source=4";
                    iv_share.setVisibility(View.VISIBLE);
                } else {
                    iv_share.setVisibility(View.GONE);
                }
                pb.setVisibility(ProgressBar.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb.setVisibility(ProgressBar.VISIBLE);
                // Resets the bar to 0 of 100, so the 0–100 values from onProgressChanged map
                // directly onto it.
                pb.setProgress(0);
                pb.setMax(100);
            }
        });
    }

    // 分享
    private void show() {
        dialog = new Dialog(_context, R.style.transparentFrameWindowStyle);
        View view = getLayoutInflater().inflate(R.layout.share_layout, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_wei = (TextView) view.findViewById(R.id.tv_wei);
        tv_wei_friend = (TextView) view.findViewById(R.id.tv_wei_friend);
        tv_qq_friend = (TextView) view.findViewById(R.id.tv_qq_friend);
        tv_qq = (TextView) view.findViewById(R.id.tv_qq);
        tv_wei.setOnClickListener(myonclick);
        tv_wei_friend.setOnClickListener(myonclick);
        tv_qq_friend.setOnClickListener(myonclick);
        tv_qq.setOnClickListener(myonclick);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Sets the y offset to the full display height, which pushes the full-width panel toward
        // the bottom edge.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the changed x, y, width and height to the dialog's window.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 监听事件
    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back: {
                    // 返回
                    onBackPressed();
                }
                break;
                // 分享
                case R.id.iv_share: {
                    show();
                }
                break;
                // 微信好友
                case R.id.tv_wei: {
                    // Shares with the last page title and meta description, then closes the panel.
                    ShareLink(url2, urltitle, content, SHARE_MEDIA.WEIXIN);
                    dialog.dismiss();
                }
                break;
                // 微信朋友圈
                case R.id.tv_wei_friend: {
                    ShareLink(url2, urltitle, content, SHARE_MEDIA.WEIXIN_CIRCLE);
                    dialog.dismiss();
                }
                break;
                // QQ好友
                case R.id.tv_qq_friend: {
                    ShareLink(url2, urltitle, content, SHARE_MEDIA.QQ);
                    dialog.dismiss();
                }
                break;
                // QQ空间
                case R.id.tv_qq: {
                    ShareLink(url2, urltitle, content, SHARE_MEDIA.QZONE);
                    dialog.dismiss();
                }
                break;
            }
        }
    };

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        iv_share.setOnClickListener(myonclick);
    }

    /**
     * Builds a web-link share with title, thumbnail and description; the outcome is reported
     * through umShareListener.
     */
    private void ShareLink(String url, String title, String message, SHARE_MEDIA type) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(_context, ImagePath));  //缩略图
        web.setDescription(message);//描述
        new ShareAction(_context)
                .setPlatform(type)//传入平台
                .withMedia(web)
                .setCallback(umShareListener)//回调监听器
                .share();
    }

    //自定义分享面板及分享  开始
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showShort(_context, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showShort(_context, "分享失败");
            if (t != null) {
                // String.valueOf makes a null message log as "null".
                Log.e("error------", String.valueOf(t.getMessage()));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showShort(_context, "分享取消");
        }
    };
    // 结束

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, so it receives the results of screens it
        // started.
        UMShareAPI.get(_context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置WebView
     */
    private void initWebView() {
        // 取得WebView设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);//设置缩放和屏幕自适应
        webSettings.setSupportZoom(true);
        // Wide viewport and zoom together let pages scale to the screen, and the user can zoom.
        webSettings.setUseWideViewPort(true);//打开网页时进行缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Needed both for the injected javascript: URLs and for the local_obj bridge.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Updated for every page title, so the share title always belongs to the most
                // recent page.
                urltitle = title;
                tv_title.setText(title);
                TypeWebActivity.this.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar's maximum was set to 100 in onPageStarted.
                pb.setProgress(newProgress);
                System.out.println("当前获取的进度:" + newProgress);
            }
        });
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("HTML----", html);
            // Called on a WebView background thread rather than the UI thread.
            content = html;
        }

        @JavascriptInterface
        public void GetImage(String image) {
            ImagePath = image;
        }
    }

    // 按返回键事件执行
    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and finishes the activity only when there is
        // no page left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
