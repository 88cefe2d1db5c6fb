/*
 * Drives the app's nearby-places screens end to end under Robolectric against a local AppServer:
 * locating, listing and mapping places, tabs and search, paging, choosing a location, route links,
 * phone requests, the merchant and recommend forms with image uploads, and payment. Before each
 * test, setUp takes the server and calls Support.locate; most tests then reach the list through
 * nearby(), which opens it from MainActivity and waits for its adapter. The server field is the
 * only state the tests share, and they read its uploaded and places lists to check what the app
 * sent. place() and fetch() read the server's JSON directly, so assertions can compare what a
 * screen shows with the backend data.
 */
package com.ixrevel.minganatomicalchart;

import static com.ixrevel.minganatomicalchart.Support.await;
import static com.ixrevel.minganatomicalchart.Support.click;
import static com.ixrevel.minganatomicalchart.Support.confirm;
import static com.ixrevel.minganatomicalchart.Support.follow;
import static com.ixrevel.minganatomicalchart.Support.text;
import static com.ixrevel.minganatomicalchart.Support.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.TransitionDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PaidPayTask;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.activity.sub.MainActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.BusinessMapActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.CityActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.GoingRecommendActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.GoingSearchActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.PaymentActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.RouteActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.RouteWebActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.SearchHealthActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.SearchHealthDetailActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.SearchMapActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.SurePaymentActivity;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import appserver.AppServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The Config shadows list makes every Geocoder lookup in this class answer from CityGeocoder,
 * whatever the position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NearbyTest.CityGeocoder.class)
public class NearbyTest {
    /** The device's address for any position: Beijing, Dongcheng. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Replaces Geocoder.getFromLocation and ignores latitude, longitude and max, so it returns
         * one address even when max is 0.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Admin area and locality are both the city name, which is what the list screen shows
            // in et_position.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("北京市");
            address.setLocality("北京市");
            address.setSubLocality("东城区");
            address.setAddressLine(0, "北京市东城区东直门");
            // The one-element list cannot be modified, so code that receives it can only read it.
            return Collections.singletonList(address);
        }
    }

    /**
     * Handle to the local backend, set in setUp; its uploaded and places lists show what the app
     * posted.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The server is fetched before locating, so the position is in place before any screen
        // starts loading places.
        server = Support.server();
        Support.locate();
    }

    /**
     * Finds the SupportMapFragment under R.id.map_frag, so every activity passed in must host a
     * map fragment with that id, or the cast or the getMap call fails.
     */
    private static TencentMap map(FragmentActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_frag)).getMap();
    }

    /**
     * Opens the list the way a user does, by tapping ll_map on the home screen; the adapter is
     * filled only after the server answers, so the wait keeps tests from reading an empty list.
     */
    private static SearchHealthActivity nearby() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        click(home, R.id.ll_map);
        final SearchHealthActivity nearby = follow(home, SearchHealthActivity.class);
        await(() -> ((ListView) nearby.findViewById(R.id.lv_item)).getAdapter() != null);
        return nearby;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv_item);
    }

    /**
     * Walks the list endpoint page by page from 0 at the fixed test position and returns the first
     * place whose title matches exactly; there is no page limit, so the title must exist on some
     * page.
     */
    private static HealthBean place(String title) throws Exception {
        for (int page = 0; ; page++) {
            String json = fetch("api/nearby/index?type=list&lat=39.9288&lng=116.4163&page=" + page);
            // The places sit under result, then list, in the JSON body, and are parsed into
            // HealthBean objects.
            List<HealthBean> list = GsonUtil.getListFromJson(GsonUtil.getJsonFromKey(GsonUtil.getJsonFromKey(json, "result"), "list"),
                    new TypeToken<List<HealthBean>>() {
                    });
            for (HealthBean bean : list) {
                if (bean.getTitle().equals(title)) {
                    return bean;
                }
            }
        }
    }

    /**
     * Uses Support.server() rather than the field so the static helpers can call it; the whole
     * body is read as UTF-8 and try-with-resources closes the stream.
     */
    private static String fetch(String path) throws Exception {
        try (InputStream in = new URL(Support.server().getUrl() + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends one gesture with a shared down time: DOWN, a single MOVE 10 ms later and UP at 60 ms,
     * so the view sees the whole distance in one step. From y 20 to 300 pulls down 280 px to
     * refresh; from 300 to 20 pushes up to load more.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Presses submit until the screen no longer asks for the uploads, which land meanwhile. */
    private static void submitWhenUploaded(Activity screen, String askForUpload) {
        // A one-element array lets the lambda record success, since captured locals must be
        // effectively final; once set, later polls stop clicking, so the form is submitted
        // successfully only once.
        final boolean[] passed = {false};
        await(() -> {
            if (!passed[0]) {
                // Clearing toasts first means the toast read below comes from this click; if the
                // click shows no toast the text is null, which differs from askForUpload and
                // counts as passed.
                ShadowToast.reset();
                click(screen, R.id.tv_comment);
                passed[0] = !askForUpload.equals(ShadowToast.getTextOfLatestToast());
            }
            return passed[0];
        });
    }

    /** Taps the marker and returns the info window the map shows. */
    private static View infoWindow(FragmentActivity activity, Marker marker) {
        // Converts the marker's LatLng to a point on the map view and taps there with a DOWN and
        // an UP at the same point.
        MapView mapView = map(activity).getMapView();
        PointF p = mapView.toScreen(marker.getPosition());
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // The info window is taken to be the view most recently added to the MapView, its last
        // child.
        return mapView.getChildAt(mapView.getChildCount() - 1);
    }

    /**
     * Writes a blank 40 by 30 RGB image in PNG form into the public Pictures folder, where the
     * image picker lists it; mkdirs has no effect when the folder already exists.
     */
    private static String pictureFile(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** Picks images in the picker the screen starts and hands the result back. */
    private static void pick(Activity screen, int button, int... rows) {
        // The request intent is peeked, not taken, before following, so it stays available and is
        // later used to route the result back with its own request code.
        click(screen, button);
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity picker = follow(screen, MultiImageSelectorActivity.class);
        // Inside the picker's content root, child 1 is used as the image list and child 0 as the
        // confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int row : rows) {
            ((ListView) root.getChildAt(1)).performItemClick(null, row, row);
        }
        // Picking can finish the picker by itself; confirm is pressed only when it is still open,
        // and with no rows it confirms without new taps.
        if (!picker.isFinishing()) {
            root.getChildAt(0).performClick();
        }
        // Hands the picker's result intent back to the calling screen as a RESULT_OK result for
        // the original request.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void nearbyLocatesAndListsPlacesWithDistances() {
        SearchHealthActivity nearby = nearby();
        // The position field shows the locality that CityGeocoder reports.
        assertEquals("北京市", text(nearby, R.id.et_position));
        // The latitude is stored as the string "39.9288" under the lat preference.
        assertEquals("39.9288", SharedPreferencesUtil.getParam(nearby, "lat", ""));
        ListView list = list(nearby);
        assertEquals(10, list.getAdapter().getCount());
        double last = 0;
        for (int i = 0; i < 10; i++) {
            double d = Double.parseDouble(((HealthBean) list.getAdapter().getItem(i)).getDistance());
            assertTrue(d >= last);
            last = d;
        }
        // The distance label ends in the kilometre unit.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_health_distance))
                .getText().toString().endsWith("千米"));
        // Eleven markers means one per row plus one at the device position; the tap at the map
        // centre below opens that extra marker's window, showing the city.
        assertEquals(11, map(nearby).getMarkers().size());
        click(nearby, R.id.btn_map);
        assertEquals("列表", text(nearby, R.id.btn_map));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.rl_map).getVisibility());
        assertFalse(nearby.findViewById(R.id.ll_health_details).isShown());
        // Running queued main-thread work lets the map lay out, so the width and height used for
        // the centre are not zero.
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = map(nearby).getMapView();
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, cx, cy, 0));
        View infoWindow = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("北京市", ((TextView) infoWindow.findViewById(R.id.tv_map_address)).getText().toString());
        infoWindow.performClick();
        // The device marker's window starts a route whose destination is the device coordinates.
        assertTrue(shadowOf(nearby).getNextStartedActivity().getDataString().contains("tocoord=39.9288,116.4163"));
        // Marker 0 is the device, so place markers follow list order: marker 3 belongs to row 2.
        // Double.valueOf turns the latitude string into the form the link uses, so a latitude of
        // "39.9150" is expected as 39.915.
        HealthBean third = (HealthBean) list.getAdapter().getItem(2);
        infoWindow(nearby, map(nearby).getMarkers().get(3)).performClick();
        assertTrue(shadowOf(nearby).getNextStartedActivity().getDataString()
                .contains("&to=" + Uri.encode(third.getAddress()) + "&tocoord=" + Double.valueOf(third.getLat())));
        // Pressing the toggle again brings the list back and restores the button's label.
        click(nearby, R.id.btn_map);
        assertEquals("地图", text(nearby, R.id.btn_map));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void nearbyTabsSearchAndEmptyResults() {
        final SearchHealthActivity nearby = nearby();
        final ListView list = list(nearby);
        click(nearby, R.id.btn_recommend);
        await(() -> list.getAdapter().getCount() == 5);
        assertEquals(6, map(nearby).getMarkers().size());
        // The search runs on the keyboard's search action rather than on typing; the keyword
        // matches two places.
        type(nearby, R.id.et_search, "针灸");
        ((EditText) nearby.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getAdapter().getCount() == 2);
        type(nearby, R.id.et_search, "不存在的店");
        ((EditText) nearby.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no matches shows the empty panel and its no-results text.
        await(() -> nearby.findViewById(R.id.ll_not_search).getVisibility() == View.VISIBLE);
        assertEquals("暂无搜索结果", text(nearby, R.id.tv_info_no_wu));
        // Going back to the nearby tab reloads the ten rows and hides the empty panel.
        click(nearby, R.id.btn_nearby);
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals(View.GONE, nearby.findViewById(R.id.ll_not_search).getVisibility());
    }

    /**
     * Scrolls by half the list height and lets the list lay out after each step; the cap of 100
     * steps ends the loop even if the list keeps growing.
     */
    private static void toBottom(ListView list) {
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void nearbyPullRefreshesAndLoadsMore() {
        final SearchHealthActivity nearby = nearby();
        final ListView list = list(nearby);
        View refresh = nearby.findViewById(R.id.refresh);
        drag(refresh, 100, 20, 100, 300);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, list.getAdapter().getCount());
        toBottom(list);
        drag(refresh, 100, 300, 100, 20);
        await(() -> list.getAdapter().getCount() > 10);
        toBottom(list);
        drag(refresh, 100, 300, 100, 20);
        await(() -> "数据加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        // After paging, a search with no matches must still show the empty panel.
        type(nearby, R.id.et_search, "不存在的店");
        ((EditText) nearby.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> nearby.findViewById(R.id.ll_not_search).getVisibility() == View.VISIBLE);
    }

    @Test
    public void chosenLocationIsGeocodedAndSearched() {
        // A second page is loaded first, so the list holds more than ten rows that the chosen
        // location must replace.
        SearchHealthActivity nearby = nearby();
        final ListView list = list(nearby);
        toBottom(list);
        drag(nearby.findViewById(R.id.refresh), 100, 300, 100, 20);
        await(() -> list.getAdapter().getCount() > 10);
        click(nearby, R.id.tv_choice_city);
        // The request is peeked before following so the city screen's result can be routed back
        // with the same request code.
        Intent request = shadowOf(nearby).peekNextStartedActivityForResult().intent;
        final CityActivity city = follow(nearby, CityActivity.class);
        // The city screen's camera starts at the device latitude, and its mark field names the
        // Dongcheng district.
        assertEquals(39.9288, map(city).getCameraPosition().target.latitude, 1e-9);
        await(() -> "北京市东城区".equals(text(city, R.id.et_recommend_mark)));
        MapView mapView = map(city).getMapView();
        // Dragging the map 200 px to the right moves the camera west, and the mark field changes
        // to the Xicheng district.
        drag(mapView, 50, 200, 250, 200);
        await(() -> "北京市西城区".equals(text(city, R.id.et_recommend_mark)));
        click(city, R.id.tv_title_sure);
        // Confirming puts the chosen address in the result under the address extra.
        assertEquals("北京市西城区", shadowOf(city).getResultIntent().getStringExtra("address"));
        shadowOf(nearby).receiveResult(request, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        // The list reloads around the chosen point, so a different place heads it, and the camera
        // moves to the chosen longitude, about 116.366.
        await(() -> "康泰足疗养生".equals(((HealthBean) list.getAdapter().getItem(0)).getTitle()));
        assertEquals(116.366, map(nearby).getCameraPosition().target.longitude, 1e-3);
    }

    @Test
    public void withoutAFixAChosenPlaceIsSearchedAndRoutesStartAtTheDevice() {
        // Clearing the last GPS fix leaves the app without a device position, and the list screen
        // is started directly instead of from home.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SearchHealthActivity nearby = Robolectric.setupActivity(SearchHealthActivity.class);
        click(nearby, R.id.tv_choice_city);
        Intent request = shadowOf(nearby).peekNextStartedActivityForResult().intent;
        final CityActivity city = follow(nearby, CityActivity.class);
        // The mark field is filled once the city screen has a position, so confirming earlier
        // would return an empty choice.
        await(() -> !text(city, R.id.et_recommend_mark).isEmpty());
        click(city, R.id.tv_title_sure);
        shadowOf(nearby).receiveResult(request, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        final ListView list = list(nearby);
        await(() -> list.getAdapter() != null);
        HealthBean first = (HealthBean) list.getAdapter().getItem(0);
        // Without a fix, routes start from the current-location text rather than from coordinates.
        String fromHere = "from=当前位置&to=" + Uri.encode(first.getAddress()) + "&tocoord=";
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_health_route).performClick();
        assertTrue(shadowOf(nearby).getNextStartedActivity().getDataString().contains(fromHere));
        List<Marker> markers = map(nearby).getMarkers();
        infoWindow(nearby, markers.get(markers.size() - 1)).performClick();
        // The last marker's window also builds its link without fromcoord.
        assertFalse(shadowOf(nearby).getNextStartedActivity().getDataString().contains("fromcoord"));
        Intent place = new Intent().putExtra("bean", first);
        RouteWebActivity route = Robolectric.buildActivity(RouteWebActivity.class, place).setup().get();
        // The route map shows only the place's marker, since there is no device position to mark.
        assertEquals(1, map(route).getMarkers().size());
        assertTrue(shadowOf((WebView) route.findViewById(R.id.web_order)).getLastLoadedUrl().contains(fromHere));
        RouteActivity plain = Robolectric.buildActivity(RouteActivity.class, place).setup().get();
        // The plain route screen centres its camera on the place's latitude.
        assertEquals(Double.parseDouble(first.getLat()), map(plain).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void closedMapScreensTakeNoMoreFixes() {
        // All three map screens are set up, and the wait lets the list screen finish its first
        // load before anything is closed.
        List<ActivityController<? extends FragmentActivity>> screens = Arrays.asList(
                Robolectric.buildActivity(SearchHealthActivity.class).setup(),
                Robolectric.buildActivity(GoingSearchActivity.class).setup(),
                Robolectric.buildActivity(GoingRecommendActivity.class).setup());
        await(() -> ((ListView) screens.get(0).get().findViewById(R.id.lv_item)).getAdapter() != null);
        List<TencentMap> maps = new ArrayList<>();
        for (ActivityController<? extends FragmentActivity> screen : screens) {
            maps.add(map(screen.get()));
            // Each map is kept before its screen is paused, stopped and destroyed, so the camera
            // can still be read afterwards.
            screen.pause().stop().destroy();
        }
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(31.23);
        moved.setLongitude(121.47);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
        // A new fix is set, then the main looper runs 1000 seconds of queued work so any scheduled
        // location updates would fire; the stored latitude and every camera must stay at the old
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1000));
        assertEquals("39.9288", SharedPreferencesUtil.getParam(RuntimeEnvironment.getApplication(), "lat", ""));
        for (TencentMap map : maps) {
            assertEquals(39.9288, map.getCameraPosition().target.latitude, 1e-9);
        }
    }

    @Test
    public void placeRowsOpenDetailsRouteAndPhone() throws Exception {
        Support.login();
        SearchHealthActivity nearby = nearby();
        ListView list = list(nearby);
        // The first row with a phone number and the first without one are found; if the page lacks
        // either, the index stays -1 and the lookups below fail.
        int withTel = -1, withoutTel = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            boolean hasTel = !((HealthBean) list.getAdapter().getItem(i)).getTel().isEmpty();
            if (hasTel && withTel < 0) withTel = i;
            if (!hasTel && withoutTel < 0) withoutTel = i;
        }
        HealthBean joined = (HealthBean) list.getAdapter().getItem(withTel);
        View row = list.getAdapter().getView(withTel, null, list);
        row.findViewById(R.id.ll_health_details).performClick();
        // Details open SearchHealthDetailActivity when data_from is 1 and GoingRecommendActivity
        // otherwise.
        assertEquals(joined.getData_from() == 1 ? SearchHealthDetailActivity.class.getName() : GoingRecommendActivity.class.getName(),
                shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.ll_health_route).performClick();
        String route = shadowOf(nearby).getNextStartedActivity().getDataString();
        // With a fix, the route link carries both the device coordinates and the place's latitude.
        assertTrue(route.contains("fromcoord=39.9288,116.4163") && route.contains("tocoord=" + Double.valueOf(joined.getLat())));
        row.findViewById(R.id.ll_health_phone).performClick();
        // The call starts only after the confirm dialog is accepted, as ACTION_CALL with a tel:
        // URI.
        confirm();
        Intent call = shadowOf(nearby).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + joined.getTel(), call.getDataString());

        // A place without a number takes a phone request instead, which ends in a success dialog.
        list.getAdapter().getView(withoutTel, null, list).findViewById(R.id.ll_health_phone).performClick();
        confirm();
        await(() -> "提交成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void placeDetailCountsPhoneRequestsAndOffersActions() throws Exception {
        Support.login();
        // nearby() runs for its side effects, such as the stored position the first test checks;
        // its screen is not used here.
        nearby();
        HealthBean bean = place("天坛中医理疗");
        Intent intent = new Intent().putExtra("bean", bean);
        final SearchHealthDetailActivity detail = Robolectric.buildActivity(SearchHealthDetailActivity.class, intent).setup().get();
        assertEquals("天坛中医理疗", text(detail, R.id.tv_detail_title));
        // The no-phone section is shown for this place.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_tel_no).getVisibility());
        await(() -> text(detail, R.id.tv_info).startsWith("共有"));
        // The count is read by removing every non-digit, so a message saying 12 users asked gives
        // 12; confirming the request must raise it by one.
        int before = Integer.parseInt(text(detail, R.id.tv_info).replaceAll("\\D", ""));
        click(detail, R.id.tv_need);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm();
        await(() -> text(detail, R.id.tv_info).equals("共有" + (before + 1) + "名用户向商家索要电话"));
        click(detail, R.id.rl_address);
        // The address row opens a route-plan link.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().contains("routeplan"));
        click(detail, R.id.tv_add);
        // The add action opens the merchant form with this place's name filled in.
        GoingSearchActivity merchant = follow(detail, GoingSearchActivity.class);
        assertEquals("我是商家", text(merchant, R.id.tv_title));
        assertEquals("天坛中医理疗", text(merchant, R.id.et_search_name));
    }

    @Test
    public void joinListingChecksFieldsUploadsMarksAndAsksForPayment() throws Exception {
        Support.login();
        pictureFile("licence.jpg");
        SearchHealthActivity nearby = nearby();
        click(nearby, R.id.btn_search);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sou).performClick();
        GoingSearchActivity join = follow(nearby, GoingSearchActivity.class);
        assertEquals("我要进搜索", text(join, R.id.tv_title));
        // Each submit stops at the first missing field, in the order name, phone, business
        // qualification.
        click(join, R.id.tv_comment);
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        type(join, R.id.et_search_name, "新开推拿店");
        click(join, R.id.tv_comment);
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        type(join, R.id.et_search_tel, "010-12345678");
        click(join, R.id.tv_comment);
        assertEquals("请上传企业资质", ShadowToast.getTextOfLatestToast());
        // The upload count is recorded before picking so the wait can expect exactly one new file.
        int uploads = server.uploaded.size();
        pick(join, R.id.iv_one_image, 0);
        assertEquals(View.VISIBLE, join.findViewById(R.id.rl_zi).getVisibility());
        final ImageView preview = join.findViewById(R.id.iv_image);
        // The preview becomes a TransitionDrawable once the picked image is shown.
        await(() -> preview.getDrawable() instanceof TransitionDrawable);
        await(() -> server.uploaded.size() == uploads + 1);
        // Marking fills the position field with the device coordinates, starting with its
        // latitude, and shows the map panel.
        click(join, R.id.tv_mark);
        assertEquals(View.VISIBLE, join.findViewById(R.id.rl_frag).getVisibility());
        assertTrue(text(join, R.id.et_search_position).startsWith("39.9288,"));
        // The image may still be uploading, so submit is retried until it no longer asks for the
        // qualification; the form then closes and payment opens with a fee of 99.00.
        submitWhenUploaded(join, "请上传企业资质");
        await(join::isFinishing);
        PaymentActivity payment = follow(join, PaymentActivity.class);
        assertEquals("￥99.00", text(payment, R.id.tv_money));
    }

    @Test
    public void recommendPlaceWithGalleryIsAdded() throws Exception {
        Support.login();
        pictureFile("front.jpg");
        pictureFile("inside.jpg");
        SearchHealthActivity nearby = nearby();
        click(nearby, R.id.btn_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tui).performClick();
        final GoingRecommendActivity recommend = follow(nearby, GoingRecommendActivity.class);
        // The toasts in the order the form checks its fields; the keyword field is optional and
        // raises none.
        String[] missing = {"名称不能为空", "电话不能为空", "请添加标注", "请上传企业资质图片", "请上传企业形象图片", "简介不能为空"};
        click(recommend, R.id.tv_comment);
        assertEquals(missing[0], ShadowToast.getTextOfLatestToast());
        type(recommend, R.id.et_recommend_name, "胡同推拿小馆");
        click(recommend, R.id.tv_comment);
        assertEquals(missing[1], ShadowToast.getTextOfLatestToast());
        type(recommend, R.id.et_recommend_tel, "010-87654321");
        type(recommend, R.id.et_search_keyword, "推拿 胡同");
        click(recommend, R.id.tv_comment);
        assertEquals(missing[2], ShadowToast.getTextOfLatestToast());
        click(recommend, R.id.tv_mark);
        click(recommend, R.id.tv_comment);
        assertEquals(missing[3], ShadowToast.getTextOfLatestToast());
        int uploads = server.uploaded.size();
        // The qualification image becomes upload index uploads+0; the next submit moves on to the
        // gallery toast.
        pick(recommend, R.id.iv_one_image, 0);
        await(() -> server.uploaded.size() == uploads + 1);
        submitWhenUploaded(recommend, missing[3]);
        assertEquals(missing[4], ShadowToast.getTextOfLatestToast());
        // Two gallery images become uploads+1 and uploads+2 and fill the grid with two tiles.
        pick(recommend, R.id.iv_select_image, 0, 1);
        await(() -> server.uploaded.size() == uploads + 3);
        assertEquals(2, ((GridView) recommend.findViewById(R.id.gv_add_image)).getAdapter().getCount());
        // A pick with no new taps is expected to add two more uploads, uploads+3 and uploads+4.
        pick(recommend, R.id.iv_select_image);
        await(() -> server.uploaded.size() == uploads + 5);
        // Deleting and confirming removes the qualification image, so the next submit asks for it
        // again.
        click(recommend, R.id.iv_delete);
        confirm();
        click(recommend, R.id.tv_comment);
        assertEquals(missing[3], ShadowToast.getTextOfLatestToast());
        // The replacement qualification becomes uploads+5.
        pick(recommend, R.id.iv_one_image, 1);
        await(() -> server.uploaded.size() == uploads + 6);
        submitWhenUploaded(recommend, missing[3]);
        assertEquals(missing[5], ShadowToast.getTextOfLatestToast());
        type(recommend, R.id.et_recommend_info, "老字号推拿");
        click(recommend, R.id.tv_comment);
        await(() -> "提交成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        confirm();
        assertTrue(recommend.isFinishing());
        // The new place is found by searching one of its keywords on the server, and the server's
        // last stored place is the one just added.
        assertTrue(fetch("api/nearby/index?type=search&word=" + URLEncoder.encode("胡同", "UTF-8")).contains("胡同推拿小馆"));
        JsonObject added = server.places.get(server.places.size() - 1);
        // The qualification is the replacement, uploads+5; the gallery holds two pictures,
        // including uploads+3 from the later gallery pick.
        assertTrue(added.get("aptitude").getAsString().endsWith(server.uploaded.get(uploads + 5)));
        assertEquals(2, added.getAsJsonArray("pics").size());
        assertTrue(added.getAsJsonArray("pics").toString().contains(server.uploaded.get(uploads + 3)));
    }

    @Test
    public void paymentIsRefusedUnpaidAndConfirmedWhenPaid() throws Exception {
        Support.login();
        HealthBean bean = place("仁和推拿馆");
        // An id extra of 1 together with the bean opens the form for an existing place, so only
        // the phone and the qualification are filled here.
        final GoingSearchActivity merchant = Robolectric.buildActivity(GoingSearchActivity.class,
                new Intent().putExtra("id", 1).putExtra("bean", bean)).setup().get();
        type(merchant, R.id.et_search_tel, "010-64001234");
        pictureFile("licence.jpg");
        pick(merchant, R.id.iv_one_image, 0);
        submitWhenUploaded(merchant, "请上传企业资质");
        await(merchant::isFinishing);
        final PaymentActivity payment = follow(merchant, PaymentActivity.class);
        click(payment, R.id.btn_sure_pay);
        // While unpaid, payment shows a failure toast and starts no screen.
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(payment).getNextStartedActivity());
        // PaidPayTask's paid flag is static, so it is switched back off in finally to keep later
        // tests unpaid.
        PaidPayTask.setPaid(true);
        try {
            click(payment, R.id.btn_sure_pay);
            await(payment::isFinishing);
            assertEquals(SurePaymentActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        } finally {
            PaidPayTask.setPaid(false);
        }
    }

    @Test
    public void businessMapShowsThePlaceAndItsActions() throws Exception {
        nearby();
        HealthBean bean = place("康泰足疗养生");
        BusinessMapActivity map = Robolectric.buildActivity(BusinessMapActivity.class, new Intent().putExtra("bean", bean)).setup().get();
        assertEquals("康泰足疗养生", text(map, R.id.tv_health_title));
        // One marker for the place, with the camera on its latitude; it has no phone, so the phone
        // action only shows a toast.
        assertEquals(1, map(map).getMarkers().size());
        assertEquals(39.912, map(map).getCameraPosition().target.latitude, 1e-9);
        click(map, R.id.ll_health_phone);
        assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());
        click(map, R.id.ll_health_details);
        assertEquals(SearchHealthDetailActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        click(map, R.id.iv_search);
        assertEquals(SearchMapActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        click(map, R.id.ll_health_route);
        RouteWebActivity route = follow(map, RouteWebActivity.class);
        // With a fix, the route map shows two markers, the device and the place, against one when
        // there is no fix.
        assertEquals(2, map(route).getMarkers().size());
    }

    @Test
    public void routeShowsBothPositionsAndThePlan() throws Exception {
        nearby();
        HealthBean bean = place("百草中医诊所");
        RouteWebActivity route = Robolectric.buildActivity(RouteWebActivity.class, new Intent().putExtra("bean", bean)).setup().get();
        // Two markers for the device and the place, with the camera on the place's latitude; the
        // loaded plan link joins both coordinate pairs.
        assertEquals(2, map(route).getMarkers().size());
        assertEquals(39.915, map(route).getCameraPosition().target.latitude, 1e-9);
        String url = shadowOf((WebView) route.findViewById(R.id.web_order)).getLastLoadedUrl();
        assertTrue(url.contains("fromcoord=39.9288,116.4163") && url.contains("tocoord=39.915,116.411"));
    }
}
