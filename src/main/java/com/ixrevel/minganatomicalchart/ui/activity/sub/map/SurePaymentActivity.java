/*
 * Static confirmation screen. It inflates its layout, sets the title text and wires the back arrow
 * to the normal back action; it reads no extras and sends no requests.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;

/**
 * 支付成功
 */
public class SurePaymentActivity extends BaseBussActivity {
    private ImageView iv_back;
    private TextView tv_title;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        // Sets again the context that the base already assigned before this hook.
        _context = this;
        setContentView(R.layout.activity_sure_payment);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("支付成功");
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed finishes this screen and returns to the one below it in the task.
                onBackPressed();
            }
        });
    }
}
