/*
 * Template base screen where subclasses override empty hooks instead of onCreate. It also offers
 * helpers that start another activity by class with an optional Bundle of extras, with or without
 * a request code.
 */
package com.ixrevel.minganatomicalchart.ui.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: onCreate runs setCustomLayout, initView, initData and BindComponentEvent in
 * that order; results come back through doActivityResult.
 */
public class BaseBussActivity extends FragmentActivity {
    /**
     * Assigned in onCreate before any hook runs, so hooks and callbacks can use it as a Context;
     * subclasses set it again.
     */
    protected Activity _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = this;
        setCustomLayout(savedInstanceState);
        initView();
        initData();
        BindComponentEvent();
    }

    protected void setCustomLayout(Bundle savedInstanceState) {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void BindComponentEvent() {
    }

    protected void doActivityResult(int requestCode, Intent intent) {
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is dropped, so doActivityResult cannot tell a cancelled result from an OK one
        // except through the intent, which may be null.
        super.onActivityResult(requestCode, resultCode, data);
        doActivityResult(requestCode, data);
    }
}
