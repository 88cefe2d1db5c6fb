/*
 * Robolectric tests that drive the home screen and the pages it opens: system tiles, the shared
 * detail page, the ad and banner, the hot list, the companion app, back-to-exit and place search.
 * Each test builds its activities fresh. follow returns the activity of the given class opened
 * from the one passed in, text reads a view's text by id, and await waits for a condition that is
 * met asynchronously. Support.server() runs before every test.
 */
package com.ixrevel.minganatomicalchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixrevel.minganatomicalchart.Support.await;
import static com.ixrevel.minganatomicalchart.Support.follow;
import static com.ixrevel.minganatomicalchart.Support.text;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.activity.sub.MainActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.BusinessMapActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.RouteWebActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.SearchMapActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.RecommendActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.TypeWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void startServer() throws Exception {
        Support.server();
    }

    @Test
    public void homeShowsTitleAndEightSystems() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        assertEquals("慧海解剖查询系统", text(home, R.id.tv_title));
        // The grid's adapter must hold exactly eight tiles.
        assertEquals(8, ((GridView) home.findViewById(R.id.grid_type)).getAdapter().getCount());
    }

    @Test
    public void tileOpensItsSystemPage() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ((GridView) home.findViewById(R.id.grid_type)).performItemClick(null, 2, 2);
        TypeWebActivity web = follow(home, TypeWebActivity.class);
        assertEquals("呼吸系统", text(web, R.id.tv_title));
        assertEquals("http://www.anatomy-info.example/home/info/child/class_id/17.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void detailPageIsSharedThroughSend() {
        Intent intent = new Intent().putExtra("title", "运动系统").putExtra("url", "http://www.anatomy-info.example/a.html");
        TypeWebActivity web = Robolectric.buildActivity(TypeWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        // A page that is not a detail page finishing keeps the share icon hidden.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.anatomy-info.example/list.html");
        assertEquals(View.GONE, web.findViewById(R.id.iv_share).getVisibility());
        // A detail page finishing is what lets the share click below open the panel.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.anatomy-info.example/detail/9.html");
        web.findViewById(R.id.iv_share).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.tv_qq).performClick();
        Intent chooser = shadowOf(web).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the detail URL plus a from_source query.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("detail/9.html?from_source=4"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Picking a target also closes the panel.
        assertFalse(panel.isShowing());
    }

    @Test
    public void templateAdRequestReportsNoAd() {
        Robolectric.setupActivity(MainActivity.class);
        // Running the main looper lets the posted ad callback run, so its toast exists when
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有收到轮播模板广告,请检查您的网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotListInstallOpensLinkOrSaysMissing() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.tv_hot).performClick();
        RecommendActivity hot = follow(home, RecommendActivity.class);
        ListView list = hot.findViewById(R.id.lv_hot);
        assertEquals(6, list.getAdapter().getCount());
        // Item 0's install button opens a link, checked through the data of the started intent.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_install).performClick();
        assertEquals("https://download.example/app1", shadowOf(hot).getNextStartedActivity().getDataString());
        // From here on, a start with no matching activity throws ActivityNotFoundException, so
        // item 5's click takes the not-found path and shows a toast.
        shadowOf(hot.getApplication()).checkActivities(true);
        list.getAdapter().getView(5, null, list).findViewById(R.id.tv_install).performClick();
        assertEquals("没有该应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companionAppLaunchesOrItsDownloadPageOpens() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.tv_ming).performClick();
        // With the companion not installed, a toast shows and its download page opens.
        assertEquals("未发现该应用,请下载", ShadowToast.getTextOfLatestToast());
        assertEquals("https://fir.im/dxjb", shadowOf(home).getNextStartedActivity().getDataString());

        ComponentName companion = new ComponentName("com.medicaincubator", "com.medicaincubator.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(companion);
        // A launcher filter on the registered activity lets the package manager resolve a launch
        // intent for the package.
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(companion, filter);
        home.findViewById(R.id.tv_hot).performClick();
        RecommendActivity hot = follow(home, RecommendActivity.class);
        hot.findViewById(R.id.iv_home).performClick();
        // Now that the app resolves, the iv_home button starts its launcher activity instead.
        assertEquals(companion, shadowOf(hot).getNextStartedActivity().getComponent());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The first back only shows a toast; the second, made straight after, is well within the
        // two seconds and finishes.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Runs the pager's scroll to its end: nothing draws it here, so its computeScroll is called. */
    private static void settle(ViewPager pager) {
        // 100 steps of 16 ms give 1.6 s of looper time, each followed by computeScroll to move the
        // scroller on.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void bannerFillsPagerAndAdvancesUntilDragged() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        final ViewPager pager = home.findViewById(R.id.vp_image);
        // The adapter is set asynchronously, so the test waits for it before reading the dots.
        await(() -> pager.getAdapter() != null);
        LinearLayout dots = home.findViewById(R.id.ll_tag);
        // Three dots, with the first selected at the start.
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // 3.1 s of looper time is enough for one auto-advance, to item 1, with the dot selection
        // following.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // The scroll to item 1 is run to its end so the drag starts from rest.
        settle(pager);
        pager.beginFakeDrag();
        // Ten seconds pass mid-drag with no advance, so auto-advance waits while the pager is
        // dragged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        // Dragging left by 70 % of the width carries the pager to the next item on release.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        settle(pager);
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Auto-advance resumes after the drag: item 3, although there are only three dots, so
        // pager items run past the dot count.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void homeSearchListsPlacesAndOpensOneOnTheMap() {
        // Called before the home page is created; the route check below expects these coordinates
        // in fromcoord.
        Support.locate();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.tv_sou).performClick();
        final SearchMapActivity search = follow(home, SearchMapActivity.class);
        search.findViewById(R.id.tv_search).performClick();
        // An empty query only shows a toast and starts no search.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("针灸");
        search.findViewById(R.id.tv_search).performClick();
        final ListView list = search.findViewById(R.id.lv_search);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1, the second result, must open a map page titled with that item's title.
        list.performItemClick(null, 1, 1);
        BusinessMapActivity map = follow(search, BusinessMapActivity.class);
        assertEquals(((HealthBean) list.getAdapter().getItem(1)).getTitle(), text(map, R.id.tv_health_title));
        map.findViewById(R.id.ll_health_route).performClick();
        RouteWebActivity route = follow(map, RouteWebActivity.class);
        // The route page's URL carries the start coordinate.
        assertTrue(shadowOf((WebView) route.findViewById(R.id.web_order)).getLastLoadedUrl().contains("fromcoord=39.9288,116.4163"));
        ((EditText) search.findViewById(R.id.et_search)).setText("没有这种店");
        search.findViewById(R.id.tv_search).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_result).getVisibility());
    }
}
