/*
 * Home screen of the anatomy lookup app. It shows a grid of eight body-system categories, each
 * opening a web page, plus shortcut buttons, a banner carousel filled from the server and one
 * native template ad. initData fills the grid, requests the banners and the ad, and arms the
 * auto-advance timer. The carousel runs on messages to handler, which shares mCount with the
 * page-change listener, so after a manual swipe auto-advance continues from the page the user
 * chose. On return from the personal center the stored user_id is checked again, and the user is
 * sent to login if it is empty.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.ImageBean;
import com.ixrevel.minganatomicalchart.bean.TypeBean;
import com.ixrevel.minganatomicalchart.common.MainApplication;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.SearchHealthActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.SearchMapActivity;
import com.ixrevel.minganatomicalchart.ui.adapter.sub.MainTypeAdapter;
import com.ixrevel.minganatomicalchart.ui.adapter.sub.ViewPageAdapter;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.ixrevel.minganatomicalchart.wegiht.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * 首页
 */
public class MainActivity extends BaseBussActivity {
    private MyGridView grid_type;
    private List<TypeBean> list;
    private ImageView iv_back;
    private LinearLayout tv_sou;
    private LinearLayout tv_ming;
    private LinearLayout tv_hot;
    private ImageView iv_home;
    private TextView tv_title;
    /**
     * Time in ms of the last back press that showed the exit hint; it starts at 0, so the first
     * press always shows the hint.
     */
    private long mExitTime;
    private ImageView iv_image;
    private ImageView imageView;
    private ViewPager vp_image;
    /**
     * One full-width ImageView per banner, rebuilt on each status-1 banner response; its size is
     * the modulus that maps pager positions to dots.
     */
    private ArrayList<ImageView> ImageList;
    private RelativeLayout rl_image;
    /**
     * Indicator views kept parallel to ImageList: dots[i] marks banner i, and after a page change
     * only one of them is selected.
     */
    private ImageView[] dots;
    private LinearLayout ll_tag;
    private LinearLayout ll_map;
    private static String YOUR_AD_PLACE_ID = "YOUR_AD_PLACE_ID";//广告id
    /**
     * Message code on which myHandler inserts the ad's WebView.
     */
    private static int SHOW_HTML = 0;
    LinearLayout adsParent;
    /**
     * First response of the latest ad load; it is assigned in onNativeLoad before SHOW_HTML is
     * posted, so myHandler reads it already set.
     */
    private NativeResponse mNrAd;
    /**
     * Screen density taken in initData and used by fetchAd to turn the ad size from dp into
     * pixels, so it must be set before fetchAd runs.
     */
    private float density;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        // The layout must be in place here because initView looks up every view from it.
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        grid_type = (MyGridView) findViewById(R.id.grid_type);
        grid_type.setFocusable(false);
        tv_sou = (LinearLayout) findViewById(R.id.tv_sou);
        tv_ming = (LinearLayout) findViewById(R.id.tv_ming);
        tv_hot = (LinearLayout) findViewById(R.id.tv_hot);
        ll_map = (LinearLayout) findViewById(R.id.ll_map);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        rl_image = (RelativeLayout) findViewById(R.id.rl_image);
        vp_image = (ViewPager) findViewById(R.id.vp_image);
        ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
        // Container that myHandler later fills with the template ad's WebView.
        adsParent = (LinearLayout) findViewById(R.id.adsRl);
    }

    @Override
    protected void initData() {
        super.initData();
        // Relies on tv_title having been found in initView.
        tv_title.setText("慧海解剖查询系统");
        // Eight fixed categories, each holding an icon, a display name and a page URL; the grid
        // click handler passes the name and URL on.
        list = new ArrayList<>();
        list.add(new TypeBean(R.mipmap.icon13, "运动系统", "http://www.anatomy-info.example/home/info/child/class_id/15.html"));
        list.add(new TypeBean(R.mipmap.icon14, "消化系统", "http://www.anatomy-info.example/home/info/child/class_id/16.html"));
        list.add(new TypeBean(R.mipmap.icon15, "呼吸系统", "http://www.anatomy-info.example/home/info/child/class_id/17.html"));
        list.add(new TypeBean(R.mipmap.icon16, "泌尿生殖系统", "http://www.anatomy-info.example/home/info/child/class_id/18.html"));
        list.add(new TypeBean(R.mipmap.icon17, "脉管系统", "http://www.anatomy-info.example/home/info/child/class_id/19.html"));
        list.add(new TypeBean(R.mipmap.icon18, "感觉器官", "http://www.anatomy-info.example/home/info/child/class_id/20.html"));
        list.add(new TypeBean(R.mipmap.icon19, "神经系统", "http://www.anatomy-info.example/home/info/child/class_id/21.html"));
        list.add(new TypeBean(R.mipmap.icon20, "内分泌系统", "http://www.anatomy-info.example/home/info/child/class_id/22.html"));
        grid_type.setAdapter(new MainTypeAdapter(_context, list, R.layout.type_item));
        // Starts the asynchronous banner request; the pager adapter and dots are only set once the
        // server answers with status 1.
        ImageRequest(null);

        // Schedules the first auto-advance 3 s from now; each later advance is re-armed by the
        // page listener when scrolling goes idle.
        handler.sendEmptyMessage(START);
        // Density is read before fetchAd because the ad size depends on it.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;
        fetchAd(_context);
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        iv_home.setOnClickListener(myonclick);
        tv_sou.setOnClickListener(myonclick);
        tv_hot.setOnClickListener(myonclick);
        ll_map.setOnClickListener(myonclick);
        tv_ming.setOnClickListener(myonclick);
        grid_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked category's name becomes the web screen's title and its URL the page
                // to load.
                TypeBean bean = (TypeBean) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", bean.getType());
                bundle.putString("url", bean.getUrl());
                startActivity(TypeWebActivity.class, bundle);
            }
        });
    }

    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // The header back button goes through the same double-press exit check as the
                    // system back key.
                    onBackPressed();
                    break;
                case R.id.iv_home:
                    // Request code 1 is the case doActivityResult handles to recheck the login
                    // after the user returns.
                    startActivityForResult(PersonalCenterActivity.class, null, 1);
                    break;
                case R.id.tv_sou:
                    startActivity(SearchMapActivity.class, null);
                    break;
                case R.id.tv_ming:
                    // Null when the package is not installed; in that case the user gets a toast
                    // and a browser view of the download page.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.medicaincubator");
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(_context, "未发现该应用,请下载");
                        //跳转到下载链接
                        Uri uri = Uri.parse("https://fir.im/dxjb");
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(intent1);
                    }
                    break;
                case R.id.tv_hot:
                    startActivity(RecommendActivity.class, null);
                    break;
                case R.id.ll_map:
                    startActivity(SearchHealthActivity.class, null);
                    break;
            }
        }
    };

    /**
     * Fetches the banner list with from_source 2. On status 1 it parses result into ImageBean
     * items and, for each one, builds an ImageView loaded by Glide with the launcher icon as
     * placeholder and an indicator dot. It then selects the first dot, attaches the page listener
     * and sets the pager adapter. Status 0 toasts the server's err_msg, any other status toasts
     * the raw JSON, and both failure callbacks toast the error text.
     */
    private void ImageRequest(String imageurl) {
        Map<String, Object> map = new HashMap<>();
        map.put("from_source", 2);
        NetUtil.Request(NetUtil.RequestMethod.GET, "api/public/get_ad", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                switch (Integer.parseInt(status)) {
                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        // An empty result ends here, so the pager gets no adapter and no dots are
                        // built.
                        if (StringUtil.isEmpty(result)) {
                            return;
                        }
                        List<ImageBean> bean = GsonUtil.getListFromJson(result, new TypeToken<List<ImageBean>>() {
                        });
                        ImageList = new ArrayList<>();
                        // Sized to the item count so that index i in dots matches index i in
                        // ImageList.
                        dots = new ImageView[bean.size()];
                        for (int i = 0; i < bean.size(); i++) {
                            final ImageBean image = bean.get(i);
                            imageView = new ImageView(_context);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            ImageList.add(imageView);
                            Glide.with((Activity) _context).load(image.getImage()).placeholder(R.mipmap.ic_launcher).into(imageView);
                            ImageView tag = new ImageView(_context);
                            tag.setImageResource(R.drawable.dot_layout);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Margins are in pixels: 10 px on each side spaces the dots apart.
                            lp.setMargins(10, 10, 10, 10);
                            tag.setLayoutParams(lp);
                            ll_tag.addView(tag);
                            dots[i] = tag;
                        }
                        // The pager starts on the first banner, so the first dot starts selected.
                        dots[0].setSelected(true);
                        setListener(ImageList);
                        vp_image.setAdapter(new ViewPageAdapter(ImageList));
                        break;
                    default:
                        ToastUtil.showShort(_context, json);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
            }
        });
    }

    /**
     * Keeps the dots in step with the current page and pauses or resumes auto-advance around user
     * drags.
     */
    private void setListener(final ArrayList<ImageView> mList) {
        vp_image.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps a pager position to a banner index, e.g. with 3 banners position 7 gives 7
                // % 3 = 1, so dot 1 is selected.
                int j = position % mList.size();
                for (int i = 0; i < dots.length; i++) {
                    dots[i].setSelected(false);
                }
                dots[j].setSelected(true);
                // Records the position so the next UPDATE advances from the page actually shown,
                // including one reached by a manual swipe.
                handler.sendMessage(handler.obtainMessage(RECORD, position, 0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Idle after any scroll, automatic or manual, re-arms the 3 s timer; this is
                    // what keeps the carousel cycling, since UPDATE does not reschedule itself.
                    case ViewPager.SCROLL_STATE_IDLE://0
                        handler.sendEmptyMessage(START);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING://1
                        // A drag cancels the pending UPDATE so the carousel does not jump while
                        // the user holds it.
                        handler.sendEmptyMessage(STOP);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING://2
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Page index that auto-advance moves from: UPDATE increments it and RECORD overwrites it with
     * the selected position.
     */
    private int mCount = 0;
    /**
     * Message codes for handler: START arms a delayed UPDATE, STOP cancels it, UPDATE advances one
     * page, and RECORD stores the selected page carried in arg1.
     */
    public static final int START = -1;
    public static final int STOP = -2;
    public static final int UPDATE = -3;
    public static final int RECORD = -4;
    /**
     * A Handler built with no looper binds to the creating thread's looper, so these messages run
     * on the thread that created the activity, where the pager may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE:
                    mCount++;
                    // Example: mCount 2 becomes 3 and the pager moves to page 3; onPageSelected
                    // then posts RECORD 3, and settling to idle posts START.
                    vp_image.setCurrentItem(mCount);
                    break;
                case START:
                    // Each START queues one UPDATE, so two STARTs without a STOP between them
                    // queue two advances.
                    handler.sendEmptyMessageDelayed(UPDATE, 3000);
                    break;
                case STOP:
                    handler.removeMessages(UPDATE);
                    break;
                case RECORD:
                    mCount = msg.arg1;
                    break;
            }
        };
    };

    /**
     * Moves the ad insertion onto the looper of the thread that created the activity, since the
     * load callback delivers the ad separately.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == SHOW_HTML) {
                // Posted only after onNativeLoad has confirmed mNrAd is of HTML template type.
                WebView webView = mNrAd.getWebView();
                adsParent.addView(webView);
            }
            super.handleMessage(msg);
        }
    };

    List<NativeResponse> nrAdList = new ArrayList<NativeResponse>();

    /**
     * Requests one native ad of 360×250 dp converted to pixels. On load it takes the first
     * response and shows it only if it is HTML template material. Other material types and load
     * failures only show a toast.
     */
    public void fetchAd(Activity activity) {
        BaiduNative baidu = new BaiduNative(activity, YOUR_AD_PLACE_ID,
                new BaiduNative.BaiduNativeNetworkListener() {
                    @Override
                    public void onNativeFail(NativeErrorCode arg0) {
                        ToastUtil.showShort(_context, "没有收到轮播模板广告,请检查您的网络");
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> arg0) {
                        // A null or empty list is ignored without any message.
                        if (arg0 != null && arg0.size() > 0) {
                            nrAdList = arg0;
                            mNrAd = nrAdList.get(0);
                            if (mNrAd.getMaterialType() == NativeResponse.MaterialType.HTML) { // 模版广告
                                mNrAd.getImageUrl();
                                myHandler.sendEmptyMessage(SHOW_HTML);
                            } else {
                                ToastUtil.showShort(_context, "收到广告,但不是模板广告,请检查");
                            }
                        }
                    }
                });

        // Width and height are dp times density, truncated by the int cast; e.g. density 2.75
        // gives 990×687 px.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .setWidth((int) (360 * density))
                .setHeight((int) (250 * density))
                .downloadAppConfirmPolicy(1)
                .build();
        baidu.makeRequest(requestParameters);
    }

    @Override
    protected void doActivityResult(int requestCode, Intent intent) {
        super.doActivityResult(requestCode, intent);
        switch (requestCode) {
            case 1:
                // An empty user_id, also the default when none is stored, is taken as logged out:
                // the login screen opens and closeActivity is called.
                String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
                if (StringUtil.isEmpty(user_id)) {
                    startActivity(LoginActivity.class, null);
                    MainApplication.closeActivity();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: with mExitTime at 10000, a press at 11500 is 1500 ms later and closes the app,
        // while a press at 12500 only shows the hint again and resets the timer.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showShort(this, "再按一次退出");
            mExitTime = System.currentTimeMillis();
        } else {
            MainApplication.closeActivity();
        }
    }
}
