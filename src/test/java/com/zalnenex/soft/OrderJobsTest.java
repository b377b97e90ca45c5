package com.zalnenex.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.ui.activity.BaiduMapActivity;
import com.zalnenex.soft.ui.activity.MainActivity;
import com.zalnenex.soft.ui.activity.OrderCenterActivity;
import com.zalnenex.soft.ui.activity.OrderDetailActivity;
import com.zalnenex.soft.ui.fragment.OrderCenterFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.CoachServer;

/**
 * The order jobs, each run from the app's start: the order center, the order detail and its
 * service statuses, calling the student, navigating to the order and evaluating the student.
 */
public class OrderJobsTest extends AppTestBase {

    /**
     * The calling and navigating jobs change nothing on the server, so they share one coach and
     * order: the seed has few open orders, and every other test takes one.
     */
    private static String readOnlyCoach;

    @Test
    public void orderCenterListsRefreshesAndOpensTheDetail() throws Exception {
        String mobile = signedInCoach("123456");
        int orderId = grab(mobile);
        OrderCenterActivity center = orderCenterFromHome();
        ViewPager pager = center.findViewById(R.id.vp_container);
        TabLayout tabs = center.findViewById(R.id.tl_tab);
        // the home footer asks for the history tab: a fresh coach has no history
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());

        tabs.getTabAt(0).select();
        ListView list = currentList(center);
        View row = row(list, 0);
        List<String> shown = texts(row);
        assertTrue(shown.toString(), shown.contains(detail(mobile, orderId).getJSONObject("user").getString("user_name")));
        // the list was asked for with the device's location (Shanghai), not 0,0
        Matcher km = Pattern.compile("距我([0-9.]+)(k?m)").matcher(shown.toString());
        assertTrue(shown.toString(), km.find() && (km.group(2).equals("m") || Double.parseDouble(km.group(1)) < 50));

        // the minute timer runs while the list is shown; a minute moves the countdown a minute on
        int before = minutesLeft(row(list, 0));
        minutePasses(center);
        assertEquals(before - 1, minutesLeft(row(list, 0)));

        // the student gives the order number on the coach's phone: pulling down shows the new status
        post("/grab/change_service_status", "token", server.tokenOf(mobile), "order_id", "" + orderId,
            "status", "1", "subscribers_number", server.orderNo(orderId));
        pull(list);
        waitFor(() -> texts(row(list, 0)).contains("服务中"));
        assertEquals(1, list.getAdapter().getCount() - 2);

        // the last page is shown: load-more stops at once and the list keeps its one order
        HeaderViewListAdapter ad = (HeaderViewListAdapter) list.getAdapter();
        View footer = ad.getView(ad.getCount() - list.getFooterViewsCount(), null, list);
        footer.performClick();
        assertEquals("加载更多", ((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(1, ad.getCount() - 2);

        list.performItemClick(row(list, 0), 1, 0);
        Intent detail = started(OrderDetailActivity.class);
        assertEquals(orderId, ((OrderEntity) detail.getParcelableExtra(OrderDetailActivity.DATA)).order_id);
        assertNull("the empty history tab runs no timer", timer(fragment(center, 1)));
    }

    @Test
    public void bothTabsCountOneMinuteAMinuteAndRefreshTakesTheServersTime() throws Exception {
        // a seeded coach with a finished order in the history tab
        grab(signIn("13900000003", "123456"));
        OrderCenterActivity center = orderCenterFromHome();
        currentList(center);
        ((TabLayout) center.findViewById(R.id.tl_tab)).getTabAt(0).select();
        ListView list = currentList(center);
        int before = minutesLeft(row(list, 0));
        minutePasses(center);
        assertEquals(before - 1, minutesLeft(row(list, 0)));

        server.advanceClock(10 * 60000L);
        pull(list);
        waitFor(() -> Math.abs(minutesLeft(row(list, 0)) - (before - 10)) <= 1);
    }

    @Test
    public void detailStartsTheServiceWithTheStudentsNumber() throws Exception {
        String mobile = signedInCoach("123456");
        int orderId = grab(mobile);
        OrderCenterActivity center = orderCenterFromHome();
        OrderDetailActivity detail = detailFrom(center, orderId);
        JSONObject data = detail(mobile, orderId);
        List<String> shown = texts(detail);
        for (String s : new String[] {data.getJSONObject("user").getString("user_name"),
                "订单号：" + server.orderNo(orderId), "客服热线：400-600-2580",
                data.getJSONObject("order").getString("total_amount") + "元",
                data.getJSONObject("order").getString("coach_amount") + "元", "开始服务"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // before the start the detail counts down to the start, as the list does
        TextView countdown = detail.findViewById(R.id.tv_count_down_time);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("距服务开始："));
        assertEquals(minutesLeft(row(currentList(center), 0)), minutes(countdown.getText().toString()), 1);
        Button button = detail.findViewById(R.id.btn_start_service);
        EditText number = detail.findViewById(R.id.et_order_num);

        button.performClick();
        assertTrue(snackbar(detail.getWindow(), "请输入服务码"));

        number.setText("12345678");
        button.performClick();
        waitFor(() -> snackbar(detail.getWindow(), "订单号不正确，请向学员核对订单号"));
        assertEquals(CoachServer.STATUS_WAIT_SERVICE, server.orderStatus(orderId));
        keepsShowing(countdown, "距服务开始：");

        number.setText(server.orderNo(orderId));
        button.performClick();
        waitFor(() -> snackbar(detail.getWindow(), "服务已开始"));
        assertEquals(CoachServer.STATUS_IN_SERVICE, server.orderStatus(orderId));
        assertEquals("服务中", button.getText().toString());
        waitFor(() -> countdown.getText().toString().startsWith("服务剩余时间："));
        keepsShowing(countdown, "服务剩余时间：");
        // a closed detail counts no more
        detailScreen.destroy();
        String last = countdown.getText().toString();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(last, countdown.getText().toString());
    }

    @Test
    public void phoneIconsDialTheStudent() throws Exception {
        int orderId = readOnlyOrder();
        String studentMobile = detail(readOnlyCoach, orderId).getJSONObject("user").getString("mobile");
        OrderCenterActivity center = orderCenterFromHome();
        ((TabLayout) center.findViewById(R.id.tl_tab)).getTabAt(0).select();
        ListView list = currentList(center);
        row(list, 0).findViewById(R.id.iv_phone).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + studentMobile, dial.getDataString());

        list.performItemClick(row(list, 0), 1, 0);
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(OrderDetailActivity.class)).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_order_num)).length() > 0);
        detail.findViewById(R.id.iv_phone).performClick();
        dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + studentMobile, dial.getDataString());
    }

    @Test
    public void mapIconNavigatesOrOffersTheMapApp() throws Exception {
        int orderId = readOnlyOrder();
        OrderCenterActivity center = orderCenterFromHome();
        ((TabLayout) center.findViewById(R.id.tl_tab)).getTabAt(0).select();
        ListView list = currentList(center);
        OrderEntity order = (OrderEntity) list.getAdapter().getItem(1);
        assertEquals(orderId, order.order_id);
        row(list, 0).findViewById(R.id.rl_serviceparent).performClick();
        Intent map = started(BaiduMapActivity.class);
        assertEquals(Double.parseDouble(order.lat), map.getDoubleExtra(BaiduMapActivity.LAT, -1), 1e-9);
        assertEquals(Double.parseDouble(order.lng), map.getDoubleExtra(BaiduMapActivity.LON, -1), 1e-9);

        // the route starts where the home screen last found the device
        assertEquals("31.2304", app().getSharedPreferences("system_prefrence", 0).getString(BaiduMapActivity.LAT, "-1"));
        // as on a phone without the Baidu Map app: the screen offers to get it
        BaiduMapActivity navigate = Robolectric.buildActivity(BaiduMapActivity.class, map).setup().get();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(texts(offer.getWindow().getDecorView()).toString().contains("您尚未安装百度地图app"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.baidu.BaiduMap", market.getDataString());
        assertFalse(navigate.isFinishing());
    }

    @Test
    public void finishedServiceIsEvaluatedWithTheChosenRating() throws Exception {
        String mobile = signedInCoach("123456");
        int orderId = grab(mobile);
        post("/grab/change_service_status", "token", server.tokenOf(mobile), "order_id", "" + orderId,
            "status", "1", "subscribers_number", server.orderNo(orderId));
        Intent toCenter = footerFromHome();
        // the service term runs out
        server.advanceClock(detail(mobile, orderId).getIntValue("service_term") * 3600000L + 60000L);
        assertEquals(CoachServer.STATUS_TO_EVALUATE, server.orderStatus(orderId));
        OrderDetailActivity detail = detailFrom(Robolectric.buildActivity(OrderCenterActivity.class, toCenter).setup().get(), orderId);
        Button button = detail.findViewById(R.id.btn_start_service);
        assertEquals("已结束未评价", button.getText().toString());

        button.performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment comment = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("");
        View dialog = comment.getView();
        // the comment may not be empty
        dialog.findViewById(R.id.btn_submit).performClick();
        assertTrue(snackbar(comment.getDialog().getWindow(), "内容不能为空"));
        assertEquals(CoachServer.STATUS_TO_EVALUATE, server.orderStatus(orderId));
        GridLayout tags = dialog.findViewById(R.id.gl_container);
        assertTrue(tags.getChildCount() > 1);
        tags.getChildAt(0).findViewById(R.id.rb_txt).performClick();
        tags.getChildAt(1).findViewById(R.id.rb_txt).performClick();
        String chosen = ((TextView) tags.getChildAt(0).findViewById(R.id.rb_txt)).getText() + ","
            + ((TextView) tags.getChildAt(1).findViewById(R.id.rb_txt)).getText();
        ((RatingBar) dialog.findViewById(R.id.rb_comment)).setRating(3);
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("练习认真，进步很快");
        dialog.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> server.orderStatus(orderId) == CoachServer.STATUS_COMPLETE);
        JSONObject evaluation = evaluation(orderId);
        assertEquals(3, evaluation.getIntValue("start_score"));
        assertEquals(chosen, String.join(",", evaluation.getJSONArray("tags").toJavaList(String.class)));
        assertEquals("练习认真，进步很快", evaluation.getString("content"));
        waitFor(() -> snackbar(detail.getWindow(), "评价成功"));
        waitFor(() -> "已结束已评价".equals(button.getText().toString()));
    }

    // ---------------------------------------------------------------- helpers

    /** Grabs an open order for the coach as a grab from the home screen would; its order_id. */
    private static int grab(String mobile) throws Exception {
        List<Integer> open = server.openGrabIds();
        for (int i = open.size() - 1; i >= 0; i--) {
            String reply = post("/grab/order", "token", server.tokenOf(mobile), "grab_id", "" + open.get(i));
            if (JSON.parseObject(reply).getIntValue("code") == 0) {
                return server.orderIdOfGrab(open.get(i));
            }
        }
        fail("no open order left");
        return -1;
    }

    /** The order the calling and navigating tests share, with its coach signed in on this device. */
    private static int readOnlyOrder() throws Exception {
        if (readOnlyCoach == null) {
            String mobile = signedInCoach("123456");
            grab(mobile);
            readOnlyCoach = mobile;
        } else {
            signIn(readOnlyCoach, "123456");
        }
        JSONObject list = JSON.parseObject(post("/grab/orderlist", "token", server.tokenOf(readOnlyCoach), "type", "0"));
        return list.getJSONObject("data").getJSONArray("datas").getJSONObject(0).getIntValue("order_id");
    }

    private static JSONObject detail(String mobile, int orderId) throws Exception {
        return JSON.parseObject(post("/grab/order_detail", "token", server.tokenOf(mobile), "order_id", "" + orderId))
            .getJSONObject("data");
    }

    /** The app starts on the home screen; its footer under the day's orders leads to the order center. */
    private static Intent footerFromHome() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ExpandableListView list = home.findViewById(R.id.content_listview);
        waitFor(() -> list.getFooterViewsCount() > 1);
        HeaderViewListAdapter ad = (HeaderViewListAdapter) list.getAdapter();
        ad.getView(ad.getCount() - 1, null, list).performClick();
        Intent center = started(OrderCenterActivity.class);
        assertEquals(1, center.getIntExtra(OrderCenterActivity.CURRTAB, 0));
        return center;
    }

    private static OrderCenterActivity orderCenterFromHome() {
        return Robolectric.buildActivity(OrderCenterActivity.class, footerFromHome()).setup().get();
    }

    /** Taps the order on the current-orders tab and opens the detail once it has loaded. */
    private static ActivityController<OrderDetailActivity> detailScreen;

    private static OrderDetailActivity detailFrom(OrderCenterActivity center, int orderId) {
        ((TabLayout) center.findViewById(R.id.tl_tab)).getTabAt(0).select();
        ListView list = currentList(center);
        list.performItemClick(row(list, 0), 1, 0);
        Intent intent = started(OrderDetailActivity.class);
        assertEquals(orderId, ((OrderEntity) intent.getParcelableExtra(OrderDetailActivity.DATA)).order_id);
        detailScreen = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        OrderDetailActivity detail = detailScreen.get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_order_num)).length() > 0);
        return detail;
    }

    private static Fragment fragment(OrderCenterActivity center, int type) {
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderCenterFragment && f.getArguments().getInt("type") == type) {
                return f;
            }
        }
        throw new AssertionError("no fragment of type " + type);
    }

    /** The list of the selected tab, once it holds its orders. */
    private static ListView currentList(OrderCenterActivity center) {
        int type = ((ViewPager) center.findViewById(R.id.vp_container)).getCurrentItem();
        ListView list = fragment(center, type).getView().findViewById(R.id.content_listview);
        waitFor(() -> list.getAdapter().getCount() > 2 && row(list, 0) != null);
        return list;
    }

    /** The shown row of the list's adapter item n (the pull header comes first). */
    private static View row(ListView list, int n) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(n + 1 - list.getFirstVisiblePosition());
    }

    /** Hours and minutes left before the order starts, as its row shows them, in minutes. */
    private static int minutesLeft(View row) {
        return minutes(((TextView) row.findViewById(R.id.tv_last_time)).getText().toString());
    }

    private static int minutes(String left) {
        Matcher m = Pattern.compile("(\\d+)小时(\\d+)分钟").matcher(left);
        assertTrue(left, m.find());
        return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
    }

    /** The detail's countdown keeps the text over the next two seconds of its ticks. */
    private static void keepsShowing(TextView countdown, String prefix) {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith(prefix));
        }
    }

    private static ScheduledThreadPoolExecutor timer(Fragment fragment) throws Exception {
        return (ScheduledThreadPoolExecutor) field(field(fragment, "orderPresenter"), "mScheduledExecutorService");
    }

    /** A minute passes: each tab's running timer ticks once. */
    private static void minutePasses(OrderCenterActivity center) throws Exception {
        for (int type = 0; type < 2; type++) {
            if (timer(fragment(center, type)) != null) {
                tickTimer(fragment(center, type));
            }
        }
    }

    /**
     * Runs the fragment's minute timer once now. The timer is a scheduled executor on its own
     * thread, which the looper clock does not drive; its next run must be about a minute away.
     */
    private static void tickTimer(Fragment fragment) throws Exception {
        ScheduledThreadPoolExecutor timer = timer(fragment);
        RunnableScheduledFuture<?> tick = (RunnableScheduledFuture<?>) timer.getQueue().peek();
        long delay = tick.getDelay(TimeUnit.SECONDS);
        assertTrue("next tick in " + delay + " s", delay > 50 && delay <= 60);
        timer.remove(tick);
        tick.run();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Whether a snackbar in the window shows the text (an earlier one may still be going). */
    private static boolean snackbar(Window window, String text) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ArrayList<View> found = new ArrayList<>();
        window.getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == android.support.design.R.id.snackbar_text && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The evaluation the server stored for the order (no endpoint returns it). */
    private static JSONObject evaluation(int orderId) throws Exception {
        for (Object order : (List<?>) field(server, "orders")) {
            if ((int) field(order, "order_id") == orderId) {
                return (JSONObject) field(order, "evaluation");
            }
        }
        throw new AssertionError("no order " + orderId);
    }
}
