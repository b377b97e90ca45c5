/*
 * Drives the question-and-answer screens as a signed-in coach: the tabbed question lists with
 * their type filter, paging and pull-to-refresh, the question detail with its answers, answering,
 * and the failures when the server cannot be reached. Each test reaches the screens through home,
 * the menu and the More grid, and builds every started activity itself from the intent that next()
 * takes. The lists are compared with what the backend replacement returns to direct form posts
 * through data and serverIds. Rows are counted through the wrapped adapter, so the refresh header
 * and load-more footer are left out. Item clicks and the full adapter's getView do count the
 * header.
 */
package com.zalnenex.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.library.ui.widget.listview.WaterDropListView;
import com.zalnenex.soft.bean.Ask;
import com.zalnenex.soft.ui.activity.AskDetailActivity;
import com.zalnenex.soft.ui.activity.AskGrabActivity;
import com.zalnenex.soft.ui.activity.AskMyActivity;
import com.zalnenex.soft.ui.activity.CoachApplication;
import com.zalnenex.soft.ui.activity.MainActivity;
import com.zalnenex.soft.ui.activity.MoreActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The question-and-answer jobs, each run from the app's start: home → More → 问答. */
public class AskJobsTest extends AppTestBase {

    /**
     * Unlike started(), it does not wait: it drains the intents already started, skipping others,
     * and fails at once if none is for cls.
     */
    private static Intent next(Class<?> cls) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /** Home (signed in) → menu → More → the 问答 entry. */
    private static AskGrabActivity openQuestions() {
        // Built without a launcher intent; the test only waits for userInfo before using the menu.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the application holds userInfo, so the menu is used on a started home.
        waitFor(() -> CoachApplication.getInstance().userInfo != null);
        shadowOf(home).clickMenuItem(R.id.i_setting);
        Activity more = Robolectric.buildActivity(MoreActivity.class, next(MoreActivity.class)).setup().get();
        RecyclerView grid = more.findViewById(R.id.recycler_view);
        // The grid's second child must exist and show the 问答 entry before it is tapped.
        waitFor(() -> grid.getChildCount() > 1);
        assertTrue(texts(grid.getChildAt(1)).contains("问答"));
        grid.getChildAt(1).performClick();
        return Robolectric.buildActivity(AskGrabActivity.class, next(AskGrabActivity.class)).setup().get();
    }

    /** Opens the questions and taps the question qid in the first tab. */
    private static AskDetailActivity openDetail(int qid) {
        WaterDropListView list = list(openQuestions(), 0);
        waitFor(() -> ids(list).contains(qid));
        // The position is the row index plus 1, because the list's header takes position 0.
        list.performItemClick(null, ids(list).indexOf(qid) + 1, 0);
        Intent intent = next(AskDetailActivity.class);
        // The detail intent must carry the tapped question as its parcelable Ask.
        assertEquals(qid, ((Ask) intent.getParcelableExtra(AskDetailActivity.DATA)).id);
        return Robolectric.buildActivity(AskDetailActivity.class, intent).setup().get();
    }

    private static WaterDropListView list(Activity a, int tab) {
        ViewPager pager = a.findViewById(R.id.vp_container);
        // Reads the list from the fragment the pager adapter returns for the tab, so that
        // fragment's view must already exist.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.content_listview);
    }

    private static ListAdapter rows(WaterDropListView list) {
        // The wrapped adapter holds only the questions, without the refresh header and load-more
        // footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<Integer> ids(WaterDropListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            // Every row item is an Ask, and its id is what gets compared with the server's ids.
            ids.add(((Ask) rows(list).getItem(i)).id);
        }
        return ids;
    }

    private static List<String> tabs(Activity a) {
        TabLayout tabs = a.findViewById(R.id.tl_tab);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getText().toString());
        }
        return out;
    }

    /** Taps the title and, in the type pop-up, the type named name; returns the types it offered. */
    private static List<String> pickType(Activity a, String name) {
        a.findViewById(R.id.tv_title).performClick();
        // The type picker is a popup window whose grid holds one radio per type, read in order.
        ViewGroup grid = shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.gl_container);
        List<String> offered = new ArrayList<>();
        RadioButton picked = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            RadioButton radio = grid.getChildAt(i).findViewById(R.id.rb_txt);
            offered.add(radio.getText().toString());
            // Remembers the radio whose text equals name; name must be among the offered types, or
            // picked is still null at the click.
            picked = radio.getText().toString().equals(name) ? radio : picked;
        }
        picked.performClick();
        return offered;
    }

    private static boolean snackShows(Activity a, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches any view containing the text, so each hit is checked to be the
        // snackbar's own text view; the double cast passes the list where an ArrayList is
        // declared.
        a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == android.support.design.R.id.snackbar_text) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reply's data object, from which callers read the datas array or single fields.
     */
    private static JSONObject data(String path, String... form) throws Exception {
        return JSON.parseObject(post(path, form)).getJSONObject("data");
    }

    private static List<Integer> serverIds(String path, String token, int cat, int type) throws Exception {
        // count 100 and next 0 ask for the list from its start in one reply; cat picks the tab's
        // list as the tests use it (1 first, 2 second, 4 fourth), and type picks the question
        // type, with -1 for all types.
        JSONArray datas = data(path, "token", token, "cat", "" + cat, "type", "" + type, "count", "100", "next", "0")
            .getJSONArray("datas");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            ids.add(datas.getJSONObject(i).getIntValue("id"));
        }
        return ids;
    }

    private static JSONArray serverAnswers(String token, int qid) throws Exception {
        // Answers to qid as the server lists them, first page of up to 100.
        return data("/qas/qas_detail", "token", token, "question_id", "" + qid, "count", "100", "next", "0").getJSONArray("datas");
    }

    /** Another coach, signed up and let in to answer on another device, answers qid. */
    private static void answerAsOtherCoach(int qid, String content) throws Exception {
        String m = newMobile();
        post("/sms/send", "mobile", m, "type", "1");
        post("/user/register", "mobile", m, "vercode", server.lastSmsCode(m, 1));
        // answer_apply opens the answering service for the new coach before it answers.
        post("/qas/answer_apply", "token", server.tokenOf(m));
        post("/qas/answer", "token", server.tokenOf(m), "question_id", "" + qid, "content", content);
    }

    @Test
    public void questionsListByCategoryPageAndRefresh() throws Exception {
        String mobile = signedInCoach("123456");
        // Eight more questions give the first page and load-more rows to compare.
        for (int i = 0; i < 8; i++) {
            server.addQuestion(5, 0, "陪练问题" + i + " " + mobile);
        }
        List<Integer> all = serverIds("/qas/qas_list", server.tokenOf(mobile), 1, -1);
        AskGrabActivity a = openQuestions();
        assertEquals(Arrays.asList("最新", "悬赏", "精华", "待回答"), tabs(a));
        WaterDropListView latest = list(a, 0);
        waitFor(() -> rows(latest).getCount() > 0);
        // The first page is the first 15 ids of the server's full list for the first tab.
        assertEquals(all.subList(0, 15), ids(latest));
        assertTrue(texts(latest).contains(((Ask) rows(latest).getItem(0)).content));
        WaterDropListView reward = list(a, 1);
        waitFor(() -> rows(reward).getCount() > 0);
        assertEquals(serverIds("/qas/qas_list", server.tokenOf(mobile), 2, -1), ids(reward));
        // Rows in the second tab show their reward amount.
        assertTrue(texts(reward).contains("悬赏" + ((Ask) rows(reward).getItem(0)).reward + "元"));

        // Load-more appends the next page; Math.min covers a total below 30.
        loadMore(latest);
        waitFor(() -> rows(latest).getCount() > 15);
        assertEquals(all.subList(0, Math.min(all.size(), 30)), ids(latest));

        // a student asks meanwhile: pulling down replaces the list with the first page, newest first
        int asked = server.addQuestion(1, 8, "刚提的问题 " + mobile);
        pull(latest);
        // Pulling down must replace the list rather than append: back to 15 rows, with the new
        // question first.
        waitFor(() -> rows(latest).getCount() == 15 && ids(latest).get(0) == asked);
        assertTrue(texts(latest).contains("刚提的问题 " + mobile));

        List<Integer> unanswered = serverIds("/qas/qas_list", server.tokenOf(mobile), 4, -1);
        ((TabLayout) a.findViewById(R.id.tl_tab)).getTabAt(3).select();
        // Selecting the fourth tab loads its list; the min covers fewer than 15 unanswered
        // questions.
        waitFor(() -> ids(list(a, 3)).equals(unanswered.subList(0, Math.min(15, unanswered.size()))));
        // Unanswered rows show an answer count of 0.
        assertTrue(texts(list(a, 3)).contains("0人回答"));
    }

    @Test
    public void typeFilterOpenQuestionAndMyQuestionsMenu() throws Exception {
        String mobile = signedInCoach("123456");
        AskGrabActivity a = openQuestions();
        WaterDropListView latest = list(a, 0);
        waitFor(() -> rows(latest).getCount() > 0);
        List<String> types = new ArrayList<>(Arrays.asList("全部"));
        // The offered types are 全部 followed by the server's type names, in the server's order.
        JSONArray served = JSON.parseObject(post("/qas/qas_type", "token", server.tokenOf(mobile))).getJSONArray("data");
        for (int i = 0; i < served.size(); i++) {
            types.add(served.getJSONObject(i).getString("type_name"));
        }
        assertEquals(types, pickType(a, "科目三"));
        List<Integer> type3 = serverIds("/qas/qas_list", server.tokenOf(mobile), 1, 3);
        // Choosing a type reloads the first tab with just that type's questions.
        waitFor(() -> ids(latest).equals(type3));
        assertEquals("科目三", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // Each row shows its type name, and none of the listed rows may show 科目二.
        assertTrue(texts(latest).contains("科目三") && !texts(latest).contains("科目二"));

        // Position 1 is the first row after the header.
        latest.performItemClick(null, 1, 0);
        Ask tapped = next(AskDetailActivity.class).getParcelableExtra(AskDetailActivity.DATA);
        assertEquals((int) type3.get(0), tapped.id);

        // The i_myask menu item starts AskMyActivity.
        shadowOf(a).clickMenuItem(R.id.i_myask);
        next(AskMyActivity.class);
    }

    @Test
    public void uncheckingTheTypeListsAllTypesAgain() throws Exception {
        String mobile = signedInCoach("123456");
        AskGrabActivity a = openQuestions();
        WaterDropListView latest = list(a, 0);
        waitFor(() -> rows(latest).getCount() > 0);
        List<Integer> shown = ids(latest);
        List<Integer> type1 = serverIds("/qas/qas_list", server.tokenOf(mobile), 1, 1);
        pickType(a, "科目一");
        waitFor(() -> ids(latest).equals(type1));
        // Tapping the checked type again unchecks it: the list returns to the rows shown before
        // filtering, and the title to 全部.
        pickType(a, "科目一");
        waitFor(() -> ids(latest).equals(shown));
        assertEquals("全部", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void myQuestionsListWhatIAnswered() throws Exception {
        String mobile = signedInCoach("123456");
        String token = server.tokenOf(mobile);
        post("/qas/answer_apply", "token", token);
        // The coach answers questions 2 and 3 from a second device; the my-questions tabs then
        // place 3 in the second tab and 2 in the third.
        post("/qas/answer", "token", token, "question_id", "2", "content", "慢抬离合到半联动再松");
        post("/qas/answer", "token", token, "question_id", "3", "content", "保持车距，提前看指示牌");
        AskGrabActivity a = openQuestions();
        // Both first tabs of the question screen load before the menu is opened.
        waitFor(() -> rows(list(a, 0)).getCount() > 0 && rows(list(a, 1)).getCount() > 0);
        shadowOf(a).clickMenuItem(R.id.i_myask);
        AskMyActivity my = Robolectric.buildActivity(AskMyActivity.class, next(AskMyActivity.class)).setup().get();
        assertEquals(Arrays.asList("全部", "悬赏", "精华"), tabs(my));
        WaterDropListView mine = list(my, 0);
        // Exactly the two answered questions appear in the first tab.
        waitFor(() -> rows(mine).getCount() == 2);
        assertEquals(serverIds("/qas/my_list", token, 1, -1), ids(mine));
        assertTrue(texts(mine).contains("已回答"));
        waitFor(() -> ids(list(my, 1)).equals(Arrays.asList(3)));
        ((TabLayout) my.findViewById(R.id.tl_tab)).getTabAt(2).select();
        // The third tab's list may not exist until the tab is selected, hence the null check.
        waitFor(() -> list(my, 2) != null && ids(list(my, 2)).equals(Arrays.asList(2)));
    }

    @Test
    public void questionListsThatCannotReachTheServerStopLoading() throws Exception {
        signedInCoach("123456");
        redirect("/qas/qas_list", "http://127.0.0.1:1/qas/qas_list"); // nothing listens on port 1
        WaterDropListView list = list(openQuestions(), 0);
        // Waits until every shown dialog has closed, meaning the failed first load has ended.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        pull(list);
        // settle waits until no request is queued or running and every reply has been handled.
        settle();
        // Position 0 of the full adapter is the pull header; showing only its idle text means the
        // refresh stopped rather than kept spinning.
        assertEquals("[下拉刷新]", texts(list.getAdapter().getView(0, null, list)).toString());
    }

    @Test
    public void questionDetailThatCannotReachTheServerStopsLoading() throws Exception {
        String mobile = signedInCoach("123456");
        int qid = server.addQuestion(3, 0, "倒车入库看哪个点 " + mobile);
        redirect("/qas/qas_detail", "http://127.0.0.1:1/qas/qas_detail");
        WaterDropListView list = openDetail(qid).findViewById(R.id.content_listview);
        // The loading dialog of the failed detail request must close before the pull.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        pull(list);
        settle();
        assertEquals("[下拉刷新]", texts(list.getAdapter().getView(0, null, list)).toString());
    }

    @Test
    public void questionDetailShowsAnswersByPage() throws Exception {
        String mobile = signedInCoach("123456");
        int qid = server.addQuestion(2, 0, "坡道起步总溜车怎么办 " + mobile);
        // Sixteen answers from sixteen other coaches fill one 15-row page with one left over.
        for (int i = 0; i < 16; i++) {
            answerAsOtherCoach(qid, "拉手刹再起步" + i);
        }
        AskDetailActivity d = openDetail(qid);
        WaterDropListView answers = d.findViewById(R.id.content_listview);
        waitFor(() -> rows(answers).getCount() == 15);
        assertTrue(texts(d).contains("坡道起步总溜车怎么办 " + mobile));
        // The detail shows the notice that other coaches' answers are visible only after
        // answering.
        assertTrue(texts(d).contains("回答后才能查看其他教练的回答"));
        loadMore(answers);
        // Load-more fetches the sixteenth answer.
        waitFor(() -> rows(answers).getCount() == 16);
        assertEquals(16, serverAnswers(server.tokenOf(mobile), qid).size());
    }

    @Test
    public void answerAQuestion() throws Exception {
        String mobile = signedInCoach("123456");
        post("/qas/answer_apply", "token", server.tokenOf(mobile));
        int qid = server.addQuestion(4, 0, "夜里会车要不要关远光 " + mobile);
        AskDetailActivity d = openDetail(qid);
        EditText input = d.findViewById(R.id.et_input);
        // Sending with an empty input is refused with a snackbar, and nothing reaches the server.
        d.findViewById(R.id.tv_send).performClick();
        waitFor(() -> snackShows(d, "内容不能为空"));
        assertEquals(0, serverAnswers(server.tokenOf(mobile), qid).size());

        input.setText("会车前150米改用近光");
        d.findViewById(R.id.tv_send).performClick();
        WaterDropListView answers = d.findViewById(R.id.content_listview);
        // After a successful send, the answer is the single row and the input is cleared.
        waitFor(() -> rows(answers).getCount() == 1 && texts(d).contains("会车前150米改用近光"));
        assertEquals("", input.getText().toString());
        JSONArray kept = serverAnswers(server.tokenOf(mobile), qid);
        assertEquals("会车前150米改用近光", kept.getJSONObject(0).getString("answer"));
        // The server counts the answer in the coach's answer_num.
        assertEquals(1, server.account(mobile).getIntValue("answer_num"));
    }

    @Test
    public void answerNowOnARowOpensThatQuestionToAnswer() throws Exception {
        String mobile = signedInCoach("123456");
        post("/qas/answer_apply", "token", server.tokenOf(mobile));
        int qid = server.addQuestion(4, 0, "坡道起步总溜车怎么办 " + mobile);
        WaterDropListView list = list(openQuestions(), 0);
        waitFor(() -> ids(list).contains(qid));
        // getView on the wrapped adapter takes the row index without the header offset.
        TextView answerNow = rows(list).getView(ids(list).indexOf(qid), null, list).findViewById(R.id.tv_immediate);
        assertEquals("立即回答", answerNow.getText().toString());
        answerNow.performClick();
        Intent intent = next(AskDetailActivity.class);
        assertEquals(qid, ((Ask) intent.getParcelableExtra(AskDetailActivity.DATA)).id);
        AskDetailActivity d = Robolectric.buildActivity(AskDetailActivity.class, intent).setup().get();
        ((EditText) d.findViewById(R.id.et_input)).setText("半联动稳住车再松手刹");
        d.findViewById(R.id.tv_send).performClick();
        WaterDropListView answers = d.findViewById(R.id.content_listview);
        waitFor(() -> rows(answers).getCount() == 1);
        assertEquals("半联动稳住车再松手刹", serverAnswers(server.tokenOf(mobile), qid).getJSONObject(0).getString("answer"));
    }

    @Test
    public void coachBelowGrade3GetsTheToast() throws Exception {
        String mobile = signIn("13900000005", "123456");  // seeded at grade 2
        int qid = server.addQuestion(1, 0, "扣分题怎么记 " + newMobile());
        AskDetailActivity d = openDetail(qid);
        EditText input = d.findViewById(R.id.et_input);
        input.setText("多做题");
        d.findViewById(R.id.tv_send).performClick();
        // The grade check answers at once with a toast, so no wait is needed; the input is also
        // cleared.
        assertEquals("此服务需要达到3级后才可申请开通", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertEquals(0, serverAnswers(server.tokenOf(mobile), qid).size());
    }

    @Test
    public void applyToAnswerThenTheAnswerGoesThrough() throws Exception {
        String mobile = signedInCoach("123456");
        int qid = server.addQuestion(5, 0, "陪练时学员紧张怎么办 " + mobile);
        AskDetailActivity d = openDetail(qid);
        EditText input = d.findViewById(R.id.et_input);
        input.setText("先在空旷路段练");
        d.findViewById(R.id.tv_send).performClick();
        // Without the answering service, sending shows a snackbar and an AlertDialog that offers
        // to apply.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(snackShows(d, "您还没有开通答题服务"));
        assertEquals(0, serverAnswers(server.tokenOf(mobile), qid).size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming applies for the service; the server then refuses a second application as a
        // repeat.
        waitFor(() -> snackShows(d, "答题服务已开通"));
        assertTrue(post("/qas/answer_apply", "token", server.tokenOf(mobile)).contains("无需重复申请"));

        // The input still holds the text, so tapping send again posts the answer.
        d.findViewById(R.id.tv_send).performClick();
        WaterDropListView answers = d.findViewById(R.id.content_listview);
        waitFor(() -> rows(answers).getCount() == 1 && texts(d).contains("先在空旷路段练"));
        assertEquals("先在空旷路段练", serverAnswers(server.tokenOf(mobile), qid).getJSONObject(0).getString("answer"));
        // The apply dialog must be closed by the end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
