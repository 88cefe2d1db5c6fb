/*
 * One text screen that serves three static pages. The int tag extra picks both the title and the
 * string resource shown, and the back arrow closes the screen.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;

/****
 * 关于我们 (tag 1), 关注我们 (tag 2), 法律声明 (tag 3)
 */
public class AboutUsActivity extends BaseBussActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_content;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing tag defaults to 1 and falls into the default branch, as does any value other
        // than 2 or 3; for example, tag 7 shows the about-us page.
        switch (getIntent().getIntExtra("tag", 1)) {
            case 2:
                tv_title.setText("关注我们");
                // setText with a resource id loads the string from resources, so the page texts
                // can change without touching code.
                tv_content.setText(R.string.concern_us);
                break;
            case 3:
                tv_title.setText("法律声明");
                tv_content.setText(R.string.legal_statement);
                break;
            default:
                tv_title.setText("关于我们");
                tv_content.setText(R.string.about_us);
                break;
        }
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed finishes the screen and returns to the caller.
                onBackPressed();
            }
        });
    }
}
