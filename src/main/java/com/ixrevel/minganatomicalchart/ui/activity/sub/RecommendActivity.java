/*
 * Shows a fixed list of recommended apps and a header button that opens one related app. initData
 * builds six HotBean entries in code, each with an icon resource, title, description and link
 * string, and hands them to HotAdapter with the hot_item row layout. The home button launches the
 * related app by package name when it is installed, and otherwise opens its download page.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HotBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.ui.adapter.sub.HotAdapter;
import com.ixrevel.minganatomicalchart.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:推荐页面
 */

public class RecommendActivity extends BaseBussActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_home;
    private ListView lv_hot;
    private List<HotBean> list;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        // _context must be this Activity, since the adapter and the fallback launch in the click
        // listener both use it.
        _context = this;
        setContentView(R.layout.activity_hot);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        lv_hot = (ListView) findViewById(R.id.lv_hot);
    }

    @Override
    protected void initData() {
        super.initData();

        tv_title.setText("热门推荐");

        // The list is rebuilt on each initData call and lives only in this field; nothing loads it
        // from the network.
        list = new ArrayList<>();
        list.add(new HotBean(R.mipmap.logo, "名医孵化器", "医学技术数字化学习系统,是由示例软件工作室研发的一套适用于临床医生(中医)及健康从", "https://download.example/app1"));
        list.add(new HotBean(R.mipmap.ren_logo, "示例人体解剖图", "医学技术数字化学习系统,是由示例软件工作室研发的一套适用于临床医生(中医)及健康从", "https://download.example/app2"));
        list.add(new HotBean(R.mipmap.xue_logo, "示例穴位图解", "医学技术数字化学习系统,是由示例软件工作室研发的一套适用于临床医生(中医)及健康从", "https://download.example/app3"));
        list.add(new HotBean(R.mipmap.zhen_logo, "示例针灸处方", "医学技术数字化学习系统,是由示例软件工作室研发的一套适用于临床医生(中医)及健康从", "https://download.example/app4"));
        list.add(new HotBean(R.mipmap.zhong_logo, "示例中医验方", "医学技术数字化学习系统,是由示例软件工作室研发的一套适用于临床医生(中医)及健康从", "https://download.example/app5"));
        list.add(new HotBean(R.mipmap.ren_logo, "示例中医脉学", "医学技术数字化学习系统,是由示例软件工作室研发的一套适用于临床医生(中医)及健康从", "com.ixrevel"));
        // No item click listener is set on lv_hot here, so any row behaviour comes from
        // HotAdapter.
        lv_hot.setAdapter(new HotAdapter(_context, list, R.layout.hot_item));
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        iv_home.setOnClickListener(myonclick);
    }

    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.iv_home:
                    // getLaunchIntentForPackage returns null when no app with that package name is
                    // installed or it has no launcher activity, which selects the fallback branch.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.medicaincubator");
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        // Fallback: a toast says the app is missing, then its download page opens
                        // with ACTION_VIEW.
                        ToastUtil.showShort(_context, "未发现该应用,请下载");
                        Uri uri = Uri.parse("https://download.example/app1");
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(intent2);
                    }
                    break;
            }
        }
    };

}
