/*
 * Exercises the coach app's home screen, the grab dialog for pushed orders, the More grid and the
 * message list under Robolectric, against the test backend held in the inherited server field.
 * Each test signs a coach in and sets up backend state with direct form posts (call, grab,
 * withdraw, certifyWithCar). It then builds activities with Robolectric and drives their views by
 * clicks, time pickers and raw touch events. Replies arrive off the main thread, so waitFor polls
 * until a condition holds, and the main looper is idled by hand where posted UI work must run.
 * Assertions compare the screen with the backend's own records and with the request parameters the
 * app logged, which sent reads back.
 */
package com.zalnenex.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.library.ExceptionManager;
import com.zalnenex.soft.bean.Msg;
import com.zalnenex.soft.bean.OrderEntity;
import com.zalnenex.soft.ui.activity.CoachApplication;
import com.zalnenex.soft.ui.activity.CustomWebViewActivity;
import com.zalnenex.soft.ui.activity.MainActivity;
import com.zalnenex.soft.ui.activity.MoreActivity;
import com.zalnenex.soft.ui.activity.MsgActivity;
import com.zalnenex.soft.ui.activity.UserCenterActivity;
import com.zalnenex.soft.ui.fragment.MainActivityDialog;
import com.zalnenex.soft.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.jpush.android.api.JPushInterface;
import server.CoachServer;

/** Issue 5: the home screen's jobs, the grab dialog for pushed orders, the More screen and messages. */
public class HomeJobsTest extends AppTestBase {
    /**
     * Text the grab dialog puts in tv_grab_txt when an order can't be taken: the push is older
     * than the countdown allows, or another coach already holds the order.
     */
    private static final String TOO_LATE = "手慢了，订单已被抢走";

    /**
     * Runs before every test.
     */
    @Before
    public void inTouchMode() {
        // as on a phone; outside touch mode the lists select their first row and pickers focus
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    /**
     * Checks the header values and the grabbed order on home, then that a child row opens its
     * detail and the last footer opens the history tab.
     */
    @Test
    public void homeShowsHeaderAndOrdersFromIndexAndOpensDetailAndHistory() throws Exception {
        String mobile = signedInCoach("123456");
        // Grabbing the first open order gives the index one order of this coach to list.
        int grabId = grab(mobile, server.openGrabIds().get(0));
        MainActivity home = launchHome();
        ExpandableListView list = home.findViewById(R.id.content_listview);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // The header must show today's date, the service hours, the car choice and both hourly
        // prices together.
        assertTrue(texts(home).containsAll(Arrays.asList(Constants.ZH_MM_DD_Z.format(new Date()), "09:00-18:00", "不带车", "无",
            "80元/小时", "120元/小时")));
        // the index was asked with the device's location: the distance is the one from Shanghai
        JSONObject fromHere = call("/grab/index", mobile, "lat", "31.2304", "lnt", "121.4737");
        // Group 0, child 0 is the only order this coach holds.
        OrderEntity shown = (OrderEntity) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals(server.orderIdOfGrab(grabId), shown.order_id);
        // The app's distance must equal the one the server computes for those coordinates, which
        // only holds if the app sent them.
        assertEquals(fromHere.getJSONObject("data").getJSONArray("order").getJSONObject(0).getIntValue("distance"), shown.distance);
        assertEquals(mobile, CoachApplication.getInstance().userInfo.mobile);
        // The signed-in coach is kept both in memory and in the shared preferences file named
        // system_prefrence.
        assertTrue(app().getSharedPreferences("system_prefrence", 0).getString("user_info", "").contains(mobile));

        // Clicks on an ExpandableListView take a flat position that counts headers, so the packed
        // child position is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, 0);
        assertEquals(shown.order_id, ((OrderEntity) started("OrderDetailActivity").getParcelableExtra("data")).order_id);
        // The list adapter wraps headers and footers; the last position is the history footer.
        HeaderViewListAdapter ad = (HeaderViewListAdapter) list.getAdapter();
        ad.getView(ad.getCount() - 1, null, list).performClick();
        // The history screen is told to open on tab 1 through the currtab extra.
        assertEquals(1, started("OrderCenterActivity").getIntExtra("currtab", 0));
    }

    /**
     * Starting and resting must follow the server's work_status, also when work starts from the
     * user center and when home is started again.
     */
    @Test
    public void startWorkAndRestFollowTheServerAndHomeComesBackWorking() throws Exception {
        String mobile = signedInCoach("123456");
        MainActivity home = launchHome();
        ExpandableListView list = home.findViewById(R.id.content_listview);
        TextView button = home.findViewById(R.id.tv_start_work);
        // Working adds one header, the cov_orderview, and resting removes it, so the count is
        // compared with this baseline.
        int headers = list.getHeaderViewsCount();
        button.performClick();
        // Both the server status and the new header must be in place before the label and tag are
        // checked.
        waitFor(() -> workStatus(mobile) == 1 && list.findViewById(R.id.cov_orderview) != null);
        // While working the button reads 休息 with tag 3; at rest it reads 开始接单 with tag 1.
        assertEquals(Arrays.asList("休息", 3, headers + 1), Arrays.asList(button.getText().toString(), button.getTag(), list.getHeaderViewsCount()));
        button.performClick();
        waitFor(() -> workStatus(mobile) == 0);
        assertEquals(Arrays.asList("开始接单", 1, headers), Arrays.asList(button.getText().toString(), button.getTag(), list.getHeaderViewsCount()));

        // starting from the user center: MainActivity is standard, so CLEAR_TOP makes a new one
        find(find(home.getWindow().getDecorView(), Toolbar.class), ImageButton.class).performClick();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, started("UserCenterActivity")).setup().get();
        // Waits for the latest dialog to close before tapping, so the tap isn't made while it
        // shows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        center.findViewById(R.id.tv_start_work).performClick();
        Intent back = started("MainActivity");
        // The user center returns to home with the STARTWORK extra and CLEAR_TOP set.
        assertTrue(back.getBooleanExtra(MainActivity.STARTWORK, false) && (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        TextView again = Robolectric.buildActivity(MainActivity.class, back).setup().get().findViewById(R.id.tv_start_work);
        // The new MainActivity acts on STARTWORK by itself, with no tap.
        waitFor(() -> "休息".equals(again.getText().toString()) && workStatus(mobile) == 1);
        // the next start comes up working because the server says so
        TextView next = launchHome().findViewById(R.id.tv_start_work);
        waitFor(() -> "休息".equals(next.getText().toString()));
        assertEquals(3, next.getTag());
    }

    /**
     * Resting from the user center while home is stopped must show on home when it comes back, and
     * the footer's count must update without adding a second footer.
     */
    @Test
    public void restSetInTheUserCenterTakesHomeToRestAndTheFooterCountsEachLoad() throws Exception {
        String mobile = signedInCoach("123456");
        grab(mobile, server.openGrabIds().get(0));
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity home = controller.get();
        ExpandableListView list = home.findViewById(R.id.content_listview);
        // The history footer counts the one order grabbed above.
        waitFor(() -> footer(list).contains("查看历史订单（共1单）"));
        // Kept to prove the reload after restart replaces the footer rather than adding one.
        int footers = list.getFooterViewsCount();
        TextView button = home.findViewById(R.id.tv_start_work);
        button.performClick();
        waitFor(() -> workStatus(mobile) == 1 && "休息".contentEquals(button.getText()));

        // rest from the user center while one more order is taken, then back to home
        find(find(home.getWindow().getDecorView(), Toolbar.class), ImageButton.class).performClick();
        // Home is paused and stopped as it would be when the user center covers it.
        controller.pause().stop();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, started("UserCenterActivity")).setup().get();
        TextView rest = center.findViewById(R.id.tv_start_work);
        // The user center reads 休息 only after it has learned that the coach is working.
        waitFor(() -> "休息".contentEquals(rest.getText()));
        rest.performClick();
        waitFor(() -> workStatus(mobile) == 0);
        // A second order is taken while home is stopped, so the count can reach 2 only by
        // reloading on return.
        grab(mobile, server.openGrabIds().get(0));
        center.finish();
        // restart then resume brings home back to the front and triggers its reload.
        controller.restart().resume();
        waitFor(() -> "开始接单".contentEquals(button.getText()) && footer(list).contains("查看历史订单（共2单）"));
        assertEquals(1, button.getTag());
        assertEquals(footers, list.getFooterViewsCount());
    }

    /**
     * An index reply that was answered before the tap but shown after it must not undo the start
     * of work.
     */
    @Test
    public void startTappedWhileARefreshIsInFlightStaysWorking() throws Exception {
        String mobile = signedInCoach("123456");
        MainActivity home = launchHome();
        ExpandableListView list = home.findViewById(R.id.content_listview);
        TextView button = home.findViewById(R.id.tv_start_work);
        // Lets the startup requests finish before the counted pull.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // the pull's location goes out as an index load; the backend answers it (status 0)
        // before the app shows the reply, and then 开始接单 is tapped
        int loads = sent("/grab/index").size();
        pull(list);
        ShadowLooper.idleMainLooper();
        // Polls real time, up to 10 s, until a new index request is logged, without idling the
        // main looper, so the reply is not yet shown.
        for (long end = System.currentTimeMillis() + 10000; sent("/grab/index").size() == loads && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Gives the backend time to answer that index request before the tap.
        Thread.sleep(200);
        button.performClick();
        waitFor(() -> !sent("/grab/start_work").isEmpty());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Exactly one start_work request must have gone out, with status 1, and button, tag and
        // server must all still say working after the stale reply is handled.
        assertEquals(Arrays.asList("休息", 3, 1, Arrays.asList("1")),
            Arrays.asList(button.getText().toString(), button.getTag(), workStatus(mobile), statuses()));
    }

    /**
     * A start that can't reach the backend must toast the app's own text for a refused connection
     * and leave the coach at rest.
     */
    @Test
    public void startWorkThatCannotReachTheServerIsReported() throws Exception {
        String mobile = signedInCoach("123456");
        MainActivity home = launchHome();
        redirect("/grab/start_work", "http://127.0.0.1:1/grab/start_work"); // nothing listens on port 1
        home.findViewById(R.id.tv_start_work).performClick();
        // The expected text is whatever Constants.parseNetCode maps CONNECTION_REFUSED to, so the
        // test doesn't repeat the wording.
        String refused = Constants.parseNetCode(app(), ExceptionManager.NetStatus.CONNECTION_REFUSED);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // The server's work_status stays 0 because the request never arrived.
        assertEquals(0, workStatus(mobile));
    }

    /**
     * Changes in the settings pop-up are saved either by answering yes when it is dismissed or by
     * the save button, and home then shows the new values.
     */
    @Test
    public void serviceTimesAndCarAreSavedByDismissingOrSaveAndReloaded() throws Exception {
        String mobile = signedInCoach("123456");
        // A certified car lets the pop-up show its model and lets car service be saved.
        certifyWithCar(mobile);
        MainActivity home = launchHome();
        View pop = openPopup(home);
        String today = new SimpleDateFormat("MM月dd日").format(new Date());
        assertEquals("车型：大众朗逸", text(pop, R.id.tv_car_model));
        // The account starts with service_type 1, so 不带车 is checked when the pop-up opens.
        assertTrue(((CompoundButton) pop.findViewById(R.id.rb_no_car)).isChecked());
        pop.findViewById(R.id.rb_have_car).performClick();
        pickHours(pop, 10, 12);
        // The pop-up shows the hours unpadded (10:0-12:0), while home later shows 10:00-12:00; the
        // first day's button now shows today's date.
        assertEquals(Arrays.asList("10:0-12:0", "今天\n" + today), Arrays.asList(text(pop, R.id.et_am), text(pop, R.id.rb_time1)));
        // dismissing with changes asks first; yes saves
        home.findViewById(R.id.cb_pattern).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("您修改的设置还未保存，是否保存？"));
        // The pop-up is already gone while the question shows, so the button has its normal label
        // back.
        assertEquals("开始接单", text(home.getWindow().getDecorView(), R.id.tv_start_work));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Choosing car service saves service_type 2.
        assertEquals(2, settings(mobile).getIntValue("service_type"));
        // The first service day is now set (has_set 1) from 10 to 12.
        assertEquals(Arrays.asList(1, 10, 12), day(mobile));
        waitFor(() -> texts(home).containsAll(Arrays.asList("10:00-12:00", "带车")));

        // Clearing toasts makes the wait below see a new 修改成功 rather than the earlier one.
        ShadowToast.reset();
        pickHours(openPopup(home), 13, 20);
        // While the pop-up is open the button reads 保存修改 and saves without asking.
        home.findViewById(R.id.tv_start_work).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is still the last time picker, so no save question was opened.
        assertTrue("saving does not ask again", ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        assertEquals(Arrays.asList(1, 13, 20), day(mobile));
        waitFor(() -> texts(home).contains("13:00-20:00"));
    }

    /**
     * A save the server refuses shows its message, and hours outside the allowed range or in the
     * wrong order are rejected before anything is saved.
     */
    @Test
    public void refusedSaveShowsTheServerMessageAndBadHoursAreRejectedWithToasts() throws Exception {
        String mobile = signedInCoach("123456");
        MainActivity home = launchHome();
        // Car service without a certified car is refused by the server, not by the app.
        openPopup(home).findViewById(R.id.rb_have_car).performClick();
        home.findViewById(R.id.tv_start_work).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先完成车辆认证再选择带车服务", ShadowToast.getTextOfLatestToast());
        // The refusal left service_type at 1.
        assertEquals(1, settings(mobile).getIntValue("service_type"));

        View pop = openPopup(home);
        pop.findViewById(R.id.et_am).performClick();
        // Hour 8 is below the 9 to 22 range named in the toast, so the pick is refused and the
        // picker closes.
        assertFalse(pick(8).isShowing());
        assertEquals("只能选择9点到22点之间的时间", ShadowToast.getTextOfLatestToast());
        // A start of 12 after an end of 10 is rejected.
        pickHours(pop, 12, 10);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // A rejected pair leaves the time field empty.
        assertEquals("", text(pop, R.id.et_am));
        // The first service day is still not set (has_set 0).
        assertEquals(0, (int) day(mobile).get(0));
    }

    /**
     * A rejected second pick and a pick discarded by answering no must leave the server's first
     * day and the pop-up label unchanged.
     */
    @Test
    public void aRejectedRepickAndADiscardedPickAreNotKept() throws Exception {
        String mobile = signedInCoach("123456");
        MainActivity home = launchHome();
        java.util.List<Integer> before = day(mobile);
        View pop = openPopup(home);
        String unset = text(pop, R.id.rb_time1);
        pickHours(pop, 10, 12);
        // The 14 to 13 repick is rejected; the save below leaves the day as before, so the earlier
        // 10 to 12 pick is not kept either.
        pickHours(pop, 14, 13);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.tv_start_work).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, day(mobile));

        settle();
        pickHours(openPopup(home), 10, 12);
        home.findViewById(R.id.cb_pattern).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // Reopening shows the first day's label as it was before any pick.
        assertEquals(unset, text(openPopup(home), R.id.rb_time1));
        assertEquals(before, day(mobile));
    }

    /**
     * When the settings load fails, the pattern toggle must still open the pop-up.
     */
    @Test
    public void patternTappedAfterTheSettingsFailedToLoadOpensThePopup() throws Exception {
        signedInCoach("123456");
        // The settings load is sent to a port with no listener, so it fails at connect.
        redirect("/grab/setting_list", "http://127.0.0.1:1/grab/setting_list"); // nothing listens on port 1
        MainActivity home = launchHome();
        settle();
        assertNotNull(openPopup(home));
    }

    /**
     * A pushed order opens the grab dialog over home with its details and countdown; grabbing
     * takes the order on the server, and home lists it after the dialog closes.
     */
    @Test
    public void pushedOrderShowsGrabDialogInFrontAndGrabTakesTheOrder() throws Exception {
        signedInCoach("123456");
        MainActivity home = launchHome();
        JSONObject push = push();
        int grabId = push.getIntValue("grab_id");
        // The push is delivered as the custom message's JSON text, as the push SDK would hand it
        // to the app.
        JPushInterface.deliverMessage(app(), push.toJSONString());
        View root = grabDialog(home, null);
        // One second of looper time lets the countdown tick once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The 1500 m distance of the push shows as 距我1.5km, and the price as its two-decimal text
        // plus 元.
        assertTrue(texts(root).containsAll(Arrays.asList(push.getString("user_name"), "距我1.5km", push.getString("time"), "不带车",
            push.getString("price") + "元")));
        // After one second the countdown reads between 50 and 59 seconds.
        assertTrue(text(root, R.id.tv_over_time).matches("5\\d秒"));

        root.findViewById(R.id.ll_order_time).performClick();
        waitFor(() -> "抢单成功".equals(text(root, R.id.tv_grab_txt)));
        // The grabbed order now waits for service on the server.
        assertEquals(CoachServer.STATUS_WAIT_SERVICE, server.orderStatus(server.orderIdOfGrab(grabId)));
        // the dialog closes after 3 s and the home list then shows the order
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ExpandableListView list = home.findViewById(R.id.content_listview);
        // The dialog's view must have left the window and home must have reloaded its list.
        waitFor(() -> !root.isAttachedToWindow() && list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(server.orderIdOfGrab(grabId), ((OrderEntity) list.getExpandableListAdapter().getChild(0, 0)).order_id);
    }

    /**
     * A push older than the countdown opens straight into the too-late state, and tapping it sends
     * no grab.
     */
    @Test
    public void latePushShowsTooLateAndATapGrabsNothing() throws Exception {
        signedInCoach("123456");
        MainActivity home = launchHome();
        JSONObject push = push();
        // systime 120 s in the past puts the order beyond the countdown.
        push.put("systime", System.currentTimeMillis() - 120000);
        JPushInterface.deliverMessage(app(), push.toJSONString());
        View root = grabDialog(home, null);
        assertEquals(TOO_LATE, text(root, R.id.tv_grab_txt));
        root.findViewById(R.id.ll_order_time).performClick();
        // With no state to wait for, 500 ms of real time passes before checking that the grab is
        // still open on the server.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertTrue(server.openGrabIds().contains(push.getIntValue("grab_id")));
    }

    /**
     * Recreating home while the too-late dialog shows must drop the dialog, not restore it on the
     * new activity.
     */
    @Test
    public void phoneTurnedWhileTheTooLateDialogShowsClosesItWithoutACrash() throws Exception {
        signedInCoach("123456");
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        JSONObject push = push();
        push.put("systime", System.currentTimeMillis() - 120000);
        JPushInterface.deliverMessage(app(), push.toJSONString());
        assertEquals(TOO_LATE, text(grabDialog(controller.get(), null), R.id.tv_grab_txt));
        controller.recreate();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After 3 s, no MainActivityDialog may remain among the new activity's fragments.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof MainActivityDialog);
        }
    }

    /**
     * With no home running, a push starts MainActivity carrying the order; once another coach has
     * it, grabbing from the dialog reports too late.
     */
    @Test
    public void pushWithoutHomeStartsItWithTheOrderAndOthersAreRefused() throws Exception {
        String first = signedInCoach("123456");
        signedInCoach("654321");
        String push = push().toJSONString();
        int grabId = JSON.parseObject(push).getIntValue("grab_id");
        // No activity is running, so the push must start MainActivity itself.
        JPushInterface.deliverMessage(app(), push);
        ShadowLooper.idleMainLooper();
        Intent start = started("MainActivity");
        // The start intent marks the order with GETORDER and carries the Msg with its grab_id as
        // data.
        assertTrue(start.getBooleanExtra(MainActivity.GETORDER, false));
        assertEquals(grabId, ((Msg) start.getParcelableExtra("data")).grab_id);
        // The first coach takes the order by direct form post before the dialog is tapped.
        grab(first, grabId);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        View root = grabDialog(home, null);
        root.findViewById(R.id.ll_order_time).performClick();
        waitFor(() -> TOO_LATE.equals(text(root, R.id.tv_grab_txt)));
        String detail = "/grab/order_detail";
        // The order still belongs to the first coach, whose detail request succeeds.
        assertEquals(0, call(detail, first, "order_id", "" + server.orderIdOfGrab(grabId)).getIntValue("code"));

        // the first coach grabbing the same order again is refused too
        CoachApplication.getInstance().putToken(server.tokenOf(first));
        JPushInterface.deliverMessage(app(), push);
        // Passing the earlier root makes the search skip that dialog and wait for the new one.
        View again = grabDialog(home, root);
        again.findViewById(R.id.ll_order_time).performClick();
        waitFor(() -> TOO_LATE.equals(text(again, R.id.tv_grab_txt)));
        assertEquals(0, call(detail, first, "order_id", "" + server.orderIdOfGrab(grabId)).getIntValue("code"));
    }

    /**
     * The More grid shows the server's counts as badges, and every entry but the first opens its
     * own screen, the last being the guide page.
     */
    @Test
    public void moreShowsBadgesAndEachEntryOpensItsScreen() throws Exception {
        String mobile = signedInCoach("123456");
        grab(mobile, server.openGrabIds().get(0));
        JSONObject counts = call("/msg/more", mobile).getJSONObject("data");
        RecyclerView grid = openMore().findViewById(R.id.recycler_view);
        // Positions 4, 1 and 5 carry the message, question and order badges.
        waitFor(() -> badge(grid, 4).isShown() && badge(grid, 1).isShown() && badge(grid, 5).isShown());
        assertEquals(Arrays.asList(counts.getString("msg_num"), counts.getString("qas_warn"), counts.getString("order_warn")),
            Arrays.asList(badge(grid, 4).getText().toString(), badge(grid, 1).getText().toString(), badge(grid, 5).getText().toString()));
        assertTrue(texts(grid).containsAll(Arrays.asList("升级攻略", "积分可兑换余额")));

        item(grid, 0).performClick();
        // Position 0 starts no activity.
        assertNull(nextStarted());
        // Names of the screens for grid positions 1 to 7, in order.
        String[] screens = {"AskGrab", "MyRank", "MyIntegral", "Msg", "OrderCenter", "Setting", "CustomWebView"};
        Intent guide = null;
        for (int i = 1; i <= 7; i++) {
            item(grid, i).performClick();
            guide = nextStarted();
            assertTrue(guide.getComponent().getClassName().endsWith("." + screens[i - 1] + "Activity"));
        }
        // Only the last intent, the guide, is checked for the server's guide_url.
        assertEquals(counts.getString("guide_url"), guide.getStringExtra("web_url"));
        CustomWebViewActivity page = Robolectric.buildActivity(CustomWebViewActivity.class, guide).setup().get();
        assertEquals(counts.getString("guide_url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("使用指南", page.getSupportActionBar().getTitle());
    }

    /**
     * Messages load a page at a time; loading marks them read, a message opens its page only if it
     * has one, and pulling down reloads the first page.
     */
    @Test
    public void messagesPageLoadMoreRefreshAndOpenTheirPage() throws Exception {
        String mobile = signedInCoach("123456");
        // Besides the 13 withdrawals below, this adds messages to the coach's list.
        call("/user/change_tomoney", mobile);
        for (int i = 0; i < 13; i++) {
            withdraw(mobile, "0.5");
        }
        item(openMore().findViewById(R.id.recycler_view), 4).performClick();
        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class, started("MsgActivity")).setup().get();
        ListView list = msgs.findViewById(R.id.content_listview);
        HeaderViewListAdapter ad = (HeaderViewListAdapter) list.getAdapter();
        // The first page holds 15 messages; one message is still unread, so only the loaded ones
        // count as read.
        waitFor(() -> ad.getWrappedAdapter().getCount() == 15);
        assertEquals(1, unread(mobile));

        // The first footer sits right after the wrapped items; clicking it loads the next page.
        ad.getView(ad.getCount() - list.getFooterViewsCount(), null, list).performClick();
        waitFor(() -> ad.getWrappedAdapter().getCount() == 16);
        // The 16th message, the oldest, is the one about turning points into balance.
        assertEquals("积分可以按比例转为账户余额，快去积分页面看看吧。", ((Msg) ad.getWrappedAdapter().getItem(15)).content);
        assertEquals(0, unread(mobile));

        // a message with a page opens it; one without opens nothing (the list has one header)
        ad.getView(16, null, list).findViewById(R.id.tv_msg).performClick();
        assertNull(nextStarted());
        ad.getView(14, null, list).findViewById(R.id.tv_msg).performClick();
        Intent page = started("CustomWebViewActivity");
        assertTrue(page.getStringExtra("web_url").startsWith(server.getBaseUrl() + "/pages/msg?id="));

        withdraw(mobile, "1");
        // A drag from y 100 down to 700 on the list triggers the pull-down refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        // The refresh brings the list back to one page of 15, newest first, starting with the new
        // withdrawal.
        waitFor(() -> ad.getWrappedAdapter().getCount() == 15 && ((Msg) ad.getWrappedAdapter().getItem(0)).content.startsWith("您的1.00元提现申请已提交"));
        assertEquals(0, unread(mobile));
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity launchHome() {
        // Uses the same intent the launcher would.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Home is ready once the service time is filled, which needs the settings reply.
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.tv_service_time).length() > 0);
        return home;
    }

    /** The texts of the home list's last footer. */
    private static String footer(ExpandableListView list) {
        HeaderViewListAdapter ad = (HeaderViewListAdapter) list.getAdapter();
        // All texts under the footer's view, joined as a list's string.
        return texts(ad.getView(ad.getCount() - 1, null, list)).toString();
    }

    /**
     * Depth-first search that returns root itself when it matches, else the first matching
     * descendant in child order, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        for (int i = 0; !type.isInstance(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(root) ? type.cast(root) : null;
    }

    /**
     * Skips every started intent before the first whose class has the given simple name, failing
     * if none is left.
     */
    private static Intent started(String simpleName) {
        Intent next = nextStarted();
        while (next != null && !next.getComponent().getClassName().endsWith("." + simpleName)) {
            next = nextStarted();
        }
        assertNotNull(simpleName + " not started", next);
        return next;
    }

    private static JSONObject call(String path, String mobile, String... keyValues) throws Exception {
        // The token pair goes first; copyOf pads the array with nulls, which arraycopy then fills
        // with the key and value pairs.
        String[] form = Arrays.copyOf(new String[]{"token", server.tokenOf(mobile)}, 2 + keyValues.length);
        System.arraycopy(keyValues, 0, form, 2, keyValues.length);
        return JSON.parseObject(post(path, form));
    }

    private static int grab(String mobile, int grabId) throws Exception {
        // Fails the test unless the backend accepts the grab (code 0); returns the id for
        // chaining.
        assertEquals(0, call("/grab/order", mobile, "grab_id", "" + grabId).getIntValue("code"));
        return grabId;
    }

    /** The parameters of the requests to path that the app's PrintInterceptor logged. */
    private static java.util.List<JSONObject> sent(String path) {
        // Each HttpClient log message is JSON with url and params; a url containing path counts,
        // so the match is by substring.
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpClient")) {
            JSONObject request = JSON.parseObject(item.msg);
            if (request.getString("url").contains(path)) {
                out.add(request.getJSONObject("params"));
            }
        }
        return out;
    }

    /**
     * The status parameter of each start_work request, in the order they were sent.
     */
    private static java.util.List<String> statuses() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (JSONObject params : sent("/grab/start_work")) {
            out.add(params.getString("status"));
        }
        return out;
    }

    /**
     * Read from the server's record, not through the app.
     */
    private static int workStatus(String mobile) {
        return server.account(mobile).getIntValue("work_status");
    }

    private static JSONObject settings(String mobile) throws Exception {
        return call("/grab/setting_list", mobile).getJSONObject("data");
    }

    /**
     * The first service day as has_set, start hour and end hour.
     */
    private static java.util.List<Integer> day(String mobile) throws Exception {
        JSONObject day = settings(mobile).getJSONArray("service").getJSONObject(0);
        return Arrays.asList(day.getIntValue("has_set"), day.getIntValue("stime"), day.getIntValue("etime"));
    }

    /**
     * Uploads a photo under an upload token, then certifies the coach (type 2) with that photo for
     * every document, plus a car.
     */
    private static void certifyWithCar(String mobile) throws Exception {
        String photo = "photo" + mobile;
        post("/upload?key=" + photo + "&token=" + call("/upload/uptoken", mobile).getJSONObject("data").getString("uptoken"), "x", "1");
        call("/user/coach_auth", mobile, "type", "2", "name", "王教练", "id_number", "310101199001011234", "card_fron", photo,
            "card_back", photo, "driving_licence", photo, "job", "教练", "vehicle_travel_license", photo, "warranty", photo,
            "city", "上海", "plate_number", "沪A12345", "car_type", "大众朗逸", "car_cat", "1");
    }

    private static void withdraw(String mobile, String money) throws Exception {
        call("/user/withdraw", mobile, "money", money, "name", "王教练", "mobile", mobile, "id_number", "310101199001011234",
            "bank", "工商银行", "account", "6222000000001234");
    }

    /**
     * msg_num from /msg/more is the unread count.
     */
    private static int unread(String mobile) throws Exception {
        return call("/msg/more", mobile).getJSONObject("data").getIntValue("msg_num");
    }

    /**
     * The pop-up lives in its own window, so it is found among the window manager's views by the
     * car radio group it holds.
     */
    private static View openPopup(MainActivity home) {
        home.findViewById(R.id.cb_pattern).performClick();
        ShadowLooper.idleMainLooper();
        // The button reads 保存修改 only while the pop-up is open.
        assertEquals("保存修改", text(home.getWindow().getDecorView(), R.id.tv_start_work));
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews()) {
            if (v.findViewById(R.id.rg_car_parent) != null) {
                return v;
            }
        }
        throw new AssertionError("no pop-up");
    }

    private static void pickHours(View pop, int start, int end) {
        // Tapping the time field opens the start picker; confirming it opens the end picker.
        pop.findViewById(R.id.et_am).performClick();
        pick(start);
        pick(end);
    }

    /**
     * Sets the latest picker to the hour, confirms it and runs the posted follow-up work.
     */
    private static TimePickerDialog pick(int hour) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    /** The seeded order, with its student in place of the id. */
    private static JSONObject seedOrder(int grabId) {
        // Reads the whole seed.json beside CoachServer; the \A delimiter makes next() return the
        // file at once.
        JSONObject seed = JSON.parseObject(new Scanner(CoachServer.class.getResourceAsStream("seed.json"), "UTF-8").useDelimiter("\\A").next());
        for (JSONObject order : seed.getJSONArray("orders").toJavaList(JSONObject.class)) {
            for (JSONObject student : seed.getJSONArray("students").toJavaList(JSONObject.class)) {
                // The order matches by grab_id, and its student by id against the order's student
                // field.
                if (order.getIntValue("grab_id") == grabId && student.getIntValue("id") == order.getIntValue("student")) {
                    order.put("student", student);
                    return order;
                }
            }
        }
        // Reached only when no seeded order has this grab_id.
        throw new AssertionError("no seeded order " + grabId);
    }

    /** The custom message the backend pushes to coaches for an open order of the student's car. */
    private static JSONObject push() {
        JSONObject order = null;
        // Takes the first open grab whose order has service_type 1; seedOrder fails on a grab
        // missing from the seed.
        for (int i = 0; order == null || order.getIntValue("service_type") != 1; i++) {
            order = seedOrder(server.openGrabIds().get(i));
        }
        int grabId = order.getIntValue("grab_id");
        JSONObject push = new JSONObject();
        push.put("grab_id", grabId);
        push.put("user_name", order.getJSONObject("student").getString("name"));
        push.put("user_logo", order.getJSONObject("student").getString("logo"));
        push.put("distance", 1500);
        // Hours are zero-padded, so a 9 to 18 order reads 09:00-18:00.
        push.put("time", String.format("%02d:00-%02d:00", order.getIntValue("stime"), order.getIntValue("etime")));
        push.put("service_type", order.getIntValue("service_type"));
        // Two decimals, so a total of 80 becomes 80.00.
        push.put("price", String.format("%.2f", order.getDoubleValue("total_amount")));
        // systime of now gives the dialog its full countdown.
        push.put("systime", System.currentTimeMillis());
        return push;
    }

    /**
     * Waits for a showing dialog of a MainActivityDialog fragment whose decor view is not other;
     * when several match, the last one wins.
     */
    private static View grabDialog(MainActivity home, View other) {
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                Dialog d = f instanceof MainActivityDialog ? ((MainActivityDialog) f).getDialog() : null;
                if (d != null && d.isShowing() && d.getWindow().getDecorView() != other) {
                    found[0] = d.getWindow().getDecorView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static MoreActivity openMore() {
        // The i_setting menu item opens the More screen.
        shadowOf(launchHome()).clickMenuItem(R.id.i_setting);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started("MoreActivity")).setup().get();
        RecyclerView grid = more.findViewById(R.id.recycler_view);
        // Waits for all 8 entries and for position 7 to have a view holder, so item can reach
        // every entry.
        waitFor(() -> grid.getAdapter().getItemCount() == 8 && grid.findViewHolderForAdapterPosition(7) != null);
        return more;
    }

    private static View item(RecyclerView grid, int position) {
        // Throws if that position has no laid-out holder.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView badge(RecyclerView grid, int position) {
        // The count badge inside a grid entry.
        return item(grid, position).findViewById(R.id.tv_msg_count);
    }
}
