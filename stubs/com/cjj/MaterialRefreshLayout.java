// Small working replacement for the refresh layout library (not had here): a layout around a list
// that calls onRefresh when pulled down at the list's top and onRefreshLoadMore when pulled up at its
// bottom, once until the matching finish call.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private MaterialRefreshListener listener;
    private float downY;
    private boolean refreshing;
    private boolean loadingMore;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    private View content() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }

    /** +1 for a pull down at the top, -1 for a pull up at the bottom, 0 otherwise. */
    private int pull(float dy) {
        View child = content();
        if (child == null || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        if (dy > 0 && !child.canScrollVertically(-1)) {
            return 1;
        }
        return dy < 0 && !child.canScrollVertically(1) ? -1 : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pull(event.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            int pull = pull(event.getY() - downY);
            if (pull > 0 && !refreshing) {
                refreshing = true;
                listener.onRefresh(this);
            } else if (pull < 0 && !loadingMore) {
                loadingMore = true;
                listener.onRefreshLoadMore(this);
            }
        }
        return true;
    }
}
