/*
 * Drives the coach app's user-center screens end to end under Robolectric against an in-process
 * CoachServer. Every test signs a coach in and launches the home activity. It then reaches its
 * screen the way a user would: through the toolbar navigation icon for the user center, or through
 * the home menu and the MoreActivity grid for rank, points and settings. It checks what the views
 * show against what the server answers or now holds. Each screen is built from the intent the
 * previous screen started, so the helpers must run in click order, and private server state is
 * reached by reflection.
 */
package com.zalnenex.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.library.ExceptionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zalnenex.soft.bean.IntegralPageBean;
import com.zalnenex.soft.bean.UserBalance;
import com.zalnenex.soft.ui.activity.*;
import com.zalnenex.soft.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import server.CoachServer;

/** The user-center jobs (issue 8), each run from the home screen as the coach reaches it. */
public class UserCenterJobsTest extends AppTestBase {

    @Test
    public void userCenterShowsProfileAndOpensPersonalPageAndBalance() throws Exception {
        // The returned mobile number is the key for every later server lookup of this account,
        // such as server.account(mobile) below.
        String mobile = signedInCoach("123456");
        UserCenterActivity center = userCenter();
        JSONObject me = server.account(mobile);
        assertEquals(me.getString("user_name"), text(center, R.id.tv_name));
        assertEquals(me.getString("title"), text(center, R.id.tv_level));
        // A new coach starts with 100 points and no money, which the points and balance tests
        // below build on.
        assertEquals("积分：100", text(center, R.id.tv_integral));
        assertEquals("账户余额：0.00元", text(center, R.id.tv_user_money));
        // The avatar opens the account's own h5_url in a web view rather than a native profile
        // screen.
        center.findViewById(R.id.iv_my).performClick();
        CustomWebViewActivity page = open(CustomWebViewActivity.class);
        WebView web = all(page.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals(me.getString("h5_url"), shadowOf(web).getLastLoadedUrl());
        // The balance row is a second entry point from the same center screen, so no extra
        // navigation is needed.
        center.findViewById(R.id.tv_user_money_parent).performClick();
        MyBalanceActivity balance = open(MyBalanceActivity.class);
        // The amount sits in the list header and is filled by an asynchronous request, so it is
        // polled rather than read once.
        waitFor(() -> "0.00元".equals(text(header(balance), R.id.tv_money)));
    }

    @Test
    public void tagDialogMarksOwnTagsAndSavingKeepsThem() throws Exception {
        String mobile = signedInCoach("123456");
        // The tag is set on the server before the center opens, so the chips come from the
        // server's profile and not from the dialog.
        post("/user/set_tags", "token", server.tokenOf(mobile), "tags", "科目一");
        UserCenterActivity center = userCenter();
        GridLayout chips = center.findViewById(R.id.gl_ability_container);
        assertEquals("[科目一]", texts(chips).toString());
        center.findViewById(R.id.tv_setting).performClick();
        ShadowLooper.idleMainLooper();
        // The tag dialog is a fragment added with an empty tag, which is the only handle the test
        // has for reaching its view.
        View dialog = center.getSupportFragmentManager().findFragmentByTag("").getView();
        List<RadioButton> types = all(dialog, RadioButton.class);
        // Index 0 of the dialog's texts is skipped, and the next five are the fixed tag choices in
        // order.
        assertEquals("[科目一, 科目二, 科目三, 新手上路, 陪练技巧]", texts(dialog).subList(1, 6).toString());
        assertTrue(types.get(0).isChecked());
        assertFalse(types.get(1).isChecked() || types.get(2).isChecked() || types.get(3).isChecked());
        // Index 2 is 科目三; saving should add it to the already checked 科目一 rather than replace it.
        types.get(2).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        waitFor(() -> chips.getChildCount() == 2);
        // fastjson's JSONArray is a List, so equality compares elements in order with the expected
        // list.
        assertEquals(java.util.Arrays.asList("科目一", "科目三"), server.account(mobile).getJSONArray("tags"));
        assertEquals("[科目一, 科目三]", texts(chips).toString());
        assertEquals("标签设置成功", snack(center));
    }

    @Test
    public void restFromUserCenterThenStartWorkFromHome() throws Exception {
        String mobile = signedInCoach("123456");
        // Work status 1 puts the button into its "rest" label before the screen opens.
        post("/grab/start_work", "token", server.tokenOf(mobile), "status", "1");
        UserCenterActivity center = userCenter();
        TextView button = center.findViewById(R.id.tv_start_work);
        assertEquals("休息", button.getText().toString());
        button.performClick();
        // The first click sends status 0, and the label flips only after the server has recorded
        // it.
        waitFor(() -> server.account(mobile).getIntValue("work_status") == 0);
        assertEquals("开始接单", button.getText().toString());
        // The second click does not call the server here; it hands the start back to the home
        // screen through an intent extra and finishes the center.
        button.performClick();
        Intent back = started(MainActivity.class);
        assertTrue(back.getBooleanExtra("start_work", false));
        assertTrue(center.isFinishing());
        // MainActivity keeps the standard launch mode, so CLEAR_TOP ends the old one and makes a new one
        lastHome.pause().stop().destroy();
        // The new home is built from the returned intent, so the start_work extra must make it
        // send status 1 and relabel its own button.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        TextView homeButton = home.findViewById(R.id.tv_start_work);
        waitFor(() -> server.account(mobile).getIntValue("work_status") == 1 && "休息".contentEquals(homeButton.getText()));
    }

    @Test
    public void restThatCannotReachTheServerIsReported() throws Exception {
        String mobile = signedInCoach("123456");
        post("/grab/start_work", "token", server.tokenOf(mobile), "status", "1");
        UserCenterActivity center = userCenter();
        redirect("/grab/start_work", "http://127.0.0.1:1/grab/start_work"); // nothing listens on port 1
        center.findViewById(R.id.tv_start_work).performClick();
        // The loading dialog is captured right after the click; its dismissal marks the end of the
        // failed request.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(Constants.parseNetCode(app(), ExceptionManager.NetStatus.CONNECTION_REFUSED), ShadowToast.getTextOfLatestToast());
        // Status stays 1 because the request never reached the server.
        assertEquals(1, server.account(mobile).getIntValue("work_status"));
    }

    @Test
    public void rankFromMoreShowsTheServersLevelAndOpensRules() throws Exception {
        String mobile = signedInCoach("123456");
        // Position 2 of the More grid is the rank screen.
        MyRankActivity rank = pick(more(), 2, MyRankActivity.class);
        // The same ranking request is made directly so the screen can be compared with the
        // server's live answer rather than hard-coded values.
        JSONObject answer = JSON.parseObject(post("/user/ranking", "token", server.tokenOf(mobile))).getJSONObject("data");
        waitFor(() -> answer.getString("user_name").equals(text(rank, R.id.tv_name)));
        assertTrue(answer.getIntValue("ranking") > 4); // behind the four seeded coaches with more points
        // Floats are compared through string concatenation, so a value of 0 must show as "0.0",
        // matching Java's float formatting.
        assertEquals(answer.getFloatValue("praise_curr") + "", text(rank, R.id.tv_circle));
        assertEquals(answer.getFloatValue("praise_next") + "", text(rank, R.id.tv_next_prise));
        assertEquals(answer.getString("order_num_next"), text(rank, R.id.tv_next_order));
        // The grade container holds one child view per grade level.
        assertEquals(answer.getIntValue("grade"), ((ViewGroup) rank.findViewById(R.id.ll_grade_container)).getChildCount());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the progress thumbs are drawn 100 ms later
        rank.findViewById(R.id.tv_grade_rule).performClick();
        // The rule link is checked on the started intent only, without opening the web screen.
        assertEquals(answer.getString("rule_url"), started(CustomWebViewActivity.class).getStringExtra("web_url"));
    }

    @Test
    public void pointsRefreshReplacesAndLoadMoreAppendsTheNextPage() throws Exception {
        String mobile = signedInCoach("123456");
        // Twenty awards of 2 points raise the starting 100 to 140 and add 20 history rows on top
        // of the registration reward, 21 rows in all.
        award(mobile, 20);
        MyIntegralActivity points = pick(more(), 3, MyIntegralActivity.class);
        ListView list = points.findViewById(R.id.content_listview);
        // The first page holds 15 rows, so the remaining 6 arrive only after loading more.
        waitFor(() -> rows(list).size() == 15);
        assertEquals("我的积分\n140", text(header(points), R.id.tv_money));
        loadMore(list);
        waitFor(() -> rows(list).size() == 21);
        // Row 20 is the oldest entry, the registration reward, which shows the history is newest
        // first.
        assertEquals("新用户注册奖励", ((IntegralPageBean.DatasEntity) rows(list).get(20)).cause);
        // Pulling to refresh replaces the list with the first page again instead of appending it.
        pull(list);
        waitFor(() -> rows(list).size() == 15);
    }

    @Test
    public void convertingPointsMovesThemToBalanceAndReloads() throws Exception {
        String mobile = signedInCoach("123456");
        MyIntegralActivity points = pick(more(), 3, MyIntegralActivity.class);
        ListView list = points.findViewById(R.id.content_listview);
        // A fresh account has only the registration row.
        waitFor(() -> rows(list).size() == 1);
        header(points).findViewById(R.id.tv_apply).performClick();
        // 100 points at 10 points per yuan gives 10 yuan, and the reload adds the conversion row,
        // 2 rows.
        waitFor(() -> "已将100积分转为10元余额".equals(snack(points)) && rows(list).size() == 2);
        assertEquals(0, server.account(mobile).getIntValue("score"));
        assertEquals(10.0, server.account(mobile).getDoubleValue("money"), 0.001);
        // The new conversion row is first, again showing newest-first order.
        assertEquals("积分转余额", ((IntegralPageBean.DatasEntity) rows(list).get(0)).cause);
        assertEquals("我的积分\n0", text(header(points), R.id.tv_money));
        // Pending work from the first conversion is let finish so the next click is not taken for
        // a repeat of it.
        settle();
        header(points).findViewById(R.id.tv_apply).performClick(); // below 10 points: refused
        waitFor(() -> "积分不足10分，无法转为余额".equals(snack(points)));
        assertEquals(10.0, server.account(mobile).getDoubleValue("money"), 0.001);
    }

    @Test
    public void balanceShowsBillsAndPages() throws Exception {
        String mobile = signedInCoach("123456");
        // Converting the 100 starting points gives 10 yuan; 16 withdrawals of 0.1 then leave 10 −
        // 1.6 = 8.40.
        post("/user/change_tomoney", "token", server.tokenOf(mobile));
        // Sixteen withdrawals plus the conversion make 17 bills, enough to need a second page of
        // 15.
        for (int i = 0; i < 16; i++) {
            post("/user/withdraw", "token", server.tokenOf(mobile), "money", "0.1", "name", "张三", "mobile", mobile,
                "id_number", "310101199001011234", "bank", "工商银行", "account", "6222020200112233");
        }
        UserCenterActivity center = userCenter();
        assertEquals("账户余额：8.40元", text(center, R.id.tv_user_money));
        center.findViewById(R.id.tv_user_money_parent).performClick();
        MyBalanceActivity balance = open(MyBalanceActivity.class);
        ListView list = balance.findViewById(R.id.content_listview);
        waitFor(() -> rows(list).size() == 15);
        assertEquals("8.40元", text(header(balance), R.id.tv_money));
        JSONObject money = JSON.parseObject(post("/user/user_money", "token", server.tokenOf(mobile))).getJSONObject("data");
        // The last-withdrawal line is compared with the server's own answer because its time is
        // set when the bills are made.
        assertEquals("上次提现时间：" + money.getString("last_withdraw_time"), text(header(balance), R.id.tv_last_time));
        loadMore(list);
        waitFor(() -> rows(list).size() == 17);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // With all 17 bills shown, the footer still reads "加载更多"; the list does not hide it at the
        // end.
        assertEquals("[加载更多]", texts(rows.getView(rows.getCount() - 1, null, list)).toString());
        // Index 16, the last bill, is the conversion because it came before all the withdrawals.
        assertEquals("积分转余额", ((UserBalance.BillingDetailsEntity) rows(list).get(16)).item);
        pull(list);
        waitFor(() -> rows(list).size() == 15);
    }

    @Test
    public void withdrawLowersTheBalanceAndRecordsTheBill() throws Exception {
        String mobile = signedInCoach("123456");
        // The form helper converts points first, so the balance is 10 and this asks for 4 of it.
        ApplyMoneyActivity apply = withdrawForm(mobile, "4");
        apply.findViewById(R.id.tv_apply).performClick();
        waitFor(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        // 10 − 4 leaves 6 on the server.
        assertEquals(6.0, server.account(mobile).getDoubleValue("money"), 0.001);
        JSONObject bill = JSON.parseObject(post("/user/user_money", "token", server.tokenOf(mobile)))
            .getJSONObject("data").getJSONArray("datas").getJSONObject(0);
        // The bill names the bank and the last four digits of the account number typed into the
        // form.
        assertEquals("提现到工商银行（尾号2233）", bill.getString("item"));
        assertEquals("-4.00", bill.getString("amount"));
    }

    @Test
    public void withdrawAboveTheBalanceIsRefusedWithTheServersMessage() throws Exception {
        String mobile = signedInCoach("123456");
        // Asking for 20 against a balance of 10 must be refused by the server, whose message the
        // toast shows.
        ApplyMoneyActivity apply = withdrawForm(mobile, "20");
        apply.findViewById(R.id.tv_apply).performClick();
        waitFor(() -> "提现金额不能超过账户余额".equals(ShadowToast.getTextOfLatestToast()));
        // The balance stays 10 because the refusal changes nothing.
        assertEquals(10.0, server.account(mobile).getDoubleValue("money"), 0.001);
    }

    @Test
    public void settingsShowTheStoredUserOpenEntriesAndClearTheCache() throws Exception {
        String mobile = signedInCoach("123456");
        // Position 6 of the More grid is the settings screen.
        SettingActivity settings = pick(more(), 6, SettingActivity.class);
        assertEquals(server.account(mobile).getString("user_name"), text(settings, R.id.tv_name));
        // Each entry is checked only by the activity its click starts, so none of these screens is
        // built.
        settings.findViewById(R.id.fl_person).performClick();
        started(PersonMsgActivity.class);
        settings.findViewById(R.id.fl_change_passwd).performClick();
        started(UpdatePasswordActivity.class);
        settings.findViewById(R.id.fl_feedback).performClick();
        started(FeedBackActivity.class);
        settings.findViewById(R.id.fl_about_us).performClick();
        started(AboutUsActivity.class);
        String url = server.getBaseUrl() + "/files/avatar.png";
        // 64 zero bytes are enough to put a real file into the image loader's disk cache under the
        // avatar URL.
        ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(new byte[64]), null);
        File cached = ImageLoader.getInstance().getDiskCache().get(url);
        assertTrue(cached.exists());
        settings.findViewById(R.id.fl_clear_cache).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Clearing shows a loading dialog, and the file must be gone once it closes.
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertFalse(cached.exists());
    }

    @Test
    public void contactUsDialsTheServiceHotline() throws Exception {
        String mobile = signedInCoach("123456");
        SettingActivity settings = pick(more(), 6, SettingActivity.class);
        settings.findViewById(R.id.fl_contact).performClick();
        // The dial intent is the next one started, and no activity is built for it.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the account's service_hotline, prefixed with the tel: scheme.
        assertEquals("tel:" + server.account(mobile).getString("service_hotline"), dial.getDataString());
    }

    @Test
    public void recommendOpensTheShareSheetWithTheText() throws Exception {
        signedInCoach("123456");
        pick(more(), 6, SettingActivity.class).findViewById(R.id.fl_recomend).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share sheet wraps the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app().getString(R.string.cf_recommend_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        signedInCoach("123456");
        SettingActivity settings = pick(more(), 6, SettingActivity.class);
        settings.findViewById(R.id.fl_about_us).performClick();
        AboutUsActivity about = open(AboutUsActivity.class);
        // The expected text is the package's own versionName with a leading v.
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertEquals("v" + version, text(about, R.id.tv_version));
    }

    @Test
    public void feedbackIsSentAndKept() throws Exception {
        String mobile = signedInCoach("123456");
        // Both feedback tests reach the form through the settings screen.
        FeedBackActivity feedback = feedbackScreen();
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("接单提醒的声音太小");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "感谢您的反馈，我们会尽快处理".equals(snack(feedback)));
        // The server's stored list for the account must hold exactly the submitted text.
        assertEquals("[接单提醒的声音太小]", feedbacks(mobile).toString());
    }

    @Test
    public void emptyFeedbackIsRefusedByTheScreen() throws Exception {
        String mobile = signedInCoach("123456");
        FeedBackActivity feedback = feedbackScreen();
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("   ");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Whitespace-only text counts as empty and is refused on the screen.
        waitFor(() -> "内容不能为空".equals(snack(feedback)));
        // After pending work settles, no request may have reached the server.
        settle();
        assertTrue(feedbacks(mobile).isEmpty());
    }

    @Test
    public void failedRequestIsReportedToAnalytics() throws Exception {
        signedInCoach("123456");
        MoreActivity more = more();
        // the backend becomes unreachable: nothing listens on port 1
        CoachApplication.getInstance().retrofit_2 = new Retrofit.Builder().baseUrl("http://127.0.0.1:1")
            .addConverterFactory(GsonConverterFactory.create()).build();
        // The analytics error count is taken after the backend has been pointed at port 1, so only
        // the rank screen's failure can raise it.
        int before = MobclickAgent.getReportedErrors().size();
        pick(more, 2, MyRankActivity.class);
        waitFor(() -> MobclickAgent.getReportedErrors().size() > before);
        // The first new error is the connection failure itself, reported at index before.
        assertTrue(MobclickAgent.getReportedErrors().get(before) instanceof ConnectException);
        assertEquals(Constants.parseNetCode(app(), ExceptionManager.NetStatus.CONNECTION_REFUSED), ShadowToast.getTextOfLatestToast());
        // The loading dialog must be closed after the failure as well as the toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uncaughtExceptionCountsTheRestartAndRestartsTheApp() throws Exception {
        signedInCoach("123456");
        // The home screen must be running when the crash handler fires.
        home();
        // The restart count lives in the preferences file named after ExceptionManager, under the
        // key restart.
        SharedPreferences prefs = app().getSharedPreferences("com.core.library.ExceptionManager", 0);
        int before = prefs.getInt("restart", 0);
        ExceptionManager.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        assertEquals(before + 1, prefs.getInt("restart", 0));
        // The restart intent is started from the crash handler's path, so it is polled for rather
        // than taken at once.
        Intent restart = awaitStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restarted home the only activity in the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        // After signing out, the next crash must restart into the login screen instead of home.
        Constants.saveLogin(app(), false);
        ExceptionManager.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        // The counter rises again for each crash, here to before + 2.
        assertEquals(before + 2, prefs.getInt("restart", 0));
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }


    /** The last home started, to end it where the app's CLEAR_TOP would. */
    private static ActivityController<MainActivity> lastHome;

    private static Activity home() {
        // Starting from the package's launch intent follows the same path as a tap on the app
        // icon.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        lastHome = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Activity home = lastHome.get();
        // Home is not ready until the signed-in user's info is stored locally.
        waitFor(() -> Constants.getUserInfo(app()) != null);
        settle();
        return home;
    }

    private static UserCenterActivity userCenter() {
        Toolbar bar = all(home().getWindow().getDecorView(), Toolbar.class).get(0);
        all(bar, ImageButton.class).get(0).performClick(); // the navigation icon
        UserCenterActivity center = open(UserCenterActivity.class);
        // An empty name means the profile request has not answered yet.
        waitFor(() -> text(center, R.id.tv_name).length() > 0);
        settle();
        return center;
    }

    private static MoreActivity more() {
        // The settings menu item on home leads to the More grid, not straight to settings.
        shadowOf(home()).clickMenuItem(R.id.i_setting);
        return open(MoreActivity.class);
    }

    /**
     * Positions are adapter positions in the More grid: 2 rank, 3 points, 6 settings in these
     * tests.
     */
    private static <T extends Activity> T pick(MoreActivity more, int position, Class<T> cls) {
        RecyclerView grid = more.findViewById(R.id.recycler_view);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // lets the grid lay out
            return grid.findViewHolderForAdapterPosition(position) != null;
        });
        // The view holder is looked up again after the wait because the lambda's result is only a
        // flag.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(cls);
    }

    private static FeedBackActivity feedbackScreen() {
        pick(more(), 6, SettingActivity.class).findViewById(R.id.fl_feedback).performClick();
        return open(FeedBackActivity.class);
    }

    /** The withdraw form reached from the balance screen, with 10 yuan converted from points. */
    private static ApplyMoneyActivity withdrawForm(String mobile, String amount) throws Exception {
        // Converting the starting 100 points gives the 10 yuan the form is tested against.
        post("/user/change_tomoney", "token", server.tokenOf(mobile));
        UserCenterActivity center = userCenter();
        center.findViewById(R.id.tv_user_money_parent).performClick();
        MyBalanceActivity balance = open(MyBalanceActivity.class);
        // The apply button is pressed only after the balance has loaded, so the form sees 10.00.
        waitFor(() -> "10.00元".equals(text(header(balance), R.id.tv_money)));
        header(balance).findViewById(R.id.tv_apply).performClick();
        ApplyMoneyActivity apply = open(ApplyMoneyActivity.class);
        assertEquals("10.00元", text(apply, R.id.tv_money));
        // ids and values pair up by index: amount, name, ID number, card number, bank, phone.
        int[] ids = {R.id.et_money, R.id.et_name, R.id.et_idcard, R.id.et_bank_num, R.id.et_open_bank, R.id.et_phone};
        String[] values = {amount, "张三", "310101199001011234", "6222020200112233", "工商银行", mobile};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) apply.findViewById(ids[i])).setText(values[i]);
        }
        return apply;
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // The activity is built from the intent the previous screen started for that class.
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    private static Intent awaitStarted() {
        // A one-element array lets the lambda hand the found intent back, as it cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }


    /** The screen's own list header (after the pull-to-refresh header). */
    private static View header(Activity a) {
        // Index 1 is used because index 0 is the pull-to-refresh header.
        ListView list = a.findViewById(R.id.content_listview);
        return list.getAdapter().getView(1, null, list);
    }

    private static List<Object> rows(ListView list) {
        List<Object> out = new ArrayList<>();
        // The wrapped adapter leaves out header and footer views, so only data items are counted.
        android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(rows.getItem(i));
        }
        return out;
    }

    /**
     * Walks the view tree depth first, parent before children, so index 0 is the topmost match in
     * layout order.
     */
    private static <T extends View> List<T> all(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return out;
    }


    /** The server's own record of the account (its books have no accessor for these). */
    private static Object accountOf(String mobile) throws Exception {
        // The server keeps accounts in a private map keyed by mobile number.
        Field accounts = CoachServer.class.getDeclaredField("accountsByMobile");
        accounts.setAccessible(true);
        return ((Map<?, ?>) accounts.get(server)).get(mobile);
    }

    /** Records points the way the server does for answered questions (2 each). */
    private static void award(String mobile, int times) throws Exception {
        Object account = accountOf(mobile);
        // addScore takes the account object, the points and the cause text, and is private, so
        // reflection is needed.
        Method addScore = CoachServer.class.getDeclaredMethod("addScore", account.getClass(), int.class, String.class);
        addScore.setAccessible(true);
        // The server's monitor is held while the awards are added, the same lock feedbacks takes
        // while reading.
        synchronized (server) {
            for (int i = 0; i < times; i++) {
                // Each call adds 2 points and one history row with the cause 回答问题.
                addScore.invoke(server, account, 2, "回答问题");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> feedbacks(String mobile) throws Exception {
        Object account = accountOf(mobile);
        Field feedbacks = account.getClass().getDeclaredField("feedbacks");
        feedbacks.setAccessible(true);
        synchronized (server) {
            // A copy is returned so later server writes cannot change what the test asserts on.
            return new ArrayList<>((List<String>) feedbacks.get(account));
        }
    }
}
