/*
 * Exercises the meeting screens end to end against a stub server. Each test logs in, walks through
 * activities with follow and back, and asserts on text read from ListView adapters, toasts, popups
 * and dialogs, and sometimes on the stub server's stored tables. The navigation helpers chain, for
 * example openBigMeeting then openRetailer, or pickRetailer after the retailer search, so a test
 * can start deep inside a flow. The reading helpers ask each adapter for a fresh view per position
 * and skip header and footer positions. Row indices passed to rowView and clickRow therefore count
 * from the first row after the headers. Two tests swap a server operation for a latch-gated
 * failure to check that refresh and load-more indicators stop.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** J31–J36: farmer meetings, meeting statistics, 势能大会 attendees and their confirmation, referral sheets. */
public class MeetingJobsTest extends AppHarness {

    @Test
    public void browsesTheFarmerMeetingsByDateAndRetailer() {
        NmhActivity nmh = openNmh();
        ListView lv = nmh.findViewById(R.id.lv_hytj);
        // The list fills after an asynchronous load, so each test polls the row count before
        // reading rows.
        waitUntil(() -> rows(lv).size() == 2);
        assertRow(rows(lv).get(0), "周军", "金穗农资农民会", "1人", "40亩", "0.02件", "进行中");
        assertRow(rows(lv).get(1), "刘强", "丰收农资店农民会", "2人", "50亩", "0.05件", "已结束");

        // Tapping the retailer field opens a popup list, and choosing a row there filters the
        // meetings at once, without the query button.
        click(nmh, R.id.et_xzlss);
        pickPopupRow("刘强");
        waitUntil(() -> rows(lv).size() == 1);
        assertRow(rows(lv).get(0), "刘强", "已结束");

        click(nmh, R.id.et_xzlss);
        pickPopupRow("全部零售商");
        // The date filter, unlike the popup, only applies after the query button; with a start two
        // days back only the first meeting's row is left.
        pickDate(nmh, R.id.et_hytj_xzstartdate, LocalDate.now().minusDays(2));
        click(nmh, R.id.btn_hytj_cx);
        waitUntil(() -> rows(lv).size() == 1 && rows(lv).get(0).contains("周军"));
    }

    @Test
    public void runsANewFarmerMeetingAndEndsIt() {
        NmhActivity nmh = openNmh();
        waitUntil(() -> rows(nmh.findViewById(R.id.lv_hytj)).size() == 2);
        // The new-meeting flow goes through the retailer search; the retailer picked decides which
        // meeting detail screen opens.
        click(nmh, R.id.tv_new);
        SearchLssActivity pick = follow(nmh, SearchLssActivity.class);
        Nmh_gmxqActivity gmxq = pickRetailer(pick, "王芳", Nmh_gmxqActivity.class);
        ListView chry = gmxq.findViewById(R.id.lv_nmh_chlist);
        waitUntil(() -> screen(gmxq).contains("0包"));
        click(gmxq, R.id.tv_nmh_save);
        assertEquals("请添加参会人员!", toast());

        // The final 0 keeps the default 盒 unit, while R.id.tv_pop_jian picks another unit from the
        // popup, which the second attendee's row then shows as 件.
        addAttendee(gmxq, R.id.tv_nmh_addchry, "13711112222", "钱多多", "华山村", "10", "5", 0);
        waitUntil(() -> rows(chry).size() == 1);
        addAttendee(gmxq, R.id.tv_nmh_addchry, "13711113333", "孙大圣", "荷花村", "20", "2", R.id.tv_pop_jian);
        waitUntil(() -> rows(chry).size() == 2);
        assertRow(rows(chry).get(rowOf(chry, "孙大圣")), "13711113333", "20", "2件");

        AddNewChryActivity edit = editRow(gmxq, chry, "钱多多");
        assertEquals("5", ((EditText) edit.findViewById(R.id.et_chry_gml)).getText().toString());
        // Raising the first attendee's count from 5 to 100 also changes the header totals: 2
        // attendees and 10 + 20 = 30 亩, with 2.5件 combining both attendees' counts.
        type(edit, R.id.et_chry_gml, "100");
        save(edit, gmxq);
        waitUntil(() -> rows(chry).get(rowOf(chry, "钱多多")).contains("100盒"));
        assertRow(screen(gmxq), "2人", "30亩", "2.5件");

        // Saving asks for confirmation; after 确定 the detail screen finishes, and both it and the
        // search screen are unwound so the meeting list shows a third, ended row.
        click(gmxq, R.id.tv_nmh_save);
        press("确定");
        waitUntil(gmxq::isFinishing);
        back(gmxq, pick);
        back(pick, nmh);
        ListView lv = nmh.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(lv).size() == 3);
        assertRow(rows(lv).get(rowOf(lv, "王芳")), "绿源农资农民会", "2人", "30亩", "已结束");
    }

    @Test
    public void aMeetingOpenedFromTheListShowsTheServersAttendees() {
        // S2: the screen showed the list row's JSON in place of every reply, so added attendees never appeared.
        NmhActivity nmh = openNmh();
        ListView lv = nmh.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(lv).size() == 2);
        clickRow(lv, rowOf(lv, "周军"));
        Nmh_gmxqActivity gmxq = follow(nmh, Nmh_gmxqActivity.class);
        ListView chry = gmxq.findViewById(R.id.lv_nmh_chlist);
        waitUntil(() -> rows(chry).size() == 1);
        addAttendee(gmxq, R.id.tv_nmh_addchry, "13512345678", "何平", "郭店村", "15", "3", 0);
        waitUntil(() -> rows(chry).size() == 2);
        assertRow(screen(gmxq), "2人", "55亩");

        // The attendee just added is now one the form refuses.
        click(gmxq, R.id.tv_nmh_addchry);
        AddNewChryActivity again = follow(gmxq, AddNewChryActivity.class);
        fill(again, "13512345678", "何平", "郭店村", "15", "3", 0);
        assertEquals("该农户已是参会人员！", toast());
        assertFalse(again.isFinishing());
        again.finish();
        back(again, gmxq);

        // An ended meeting opens without its add, end and edit controls.
        gmxq.finish();
        back(gmxq, nmh);
        waitUntil(() -> rows(lv).size() == 2);
        clickRow(lv, rowOf(lv, "刘强"));
        Nmh_gmxqActivity ended = follow(nmh, Nmh_gmxqActivity.class);
        ListView endedList = ended.findViewById(R.id.lv_nmh_chlist);
        waitUntil(() -> rows(endedList).size() == 2);
        // For an ended meeting the whole button bar is gone, but each row's edit link is only made
        // invisible, so the row keeps its layout.
        assertEquals(View.GONE, ended.findViewById(R.id.lin_btn).getVisibility());
        assertEquals(View.INVISIBLE, rowView(endedList, 0).findViewById(R.id.tv_nmhfrag_item_xg).getVisibility());
    }

    @Test
    public void attendeeFormChecksItsFieldsAndFindsTheFarmer() {
        NmhActivity nmh = openNmh();
        ListView lv = nmh.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(lv).size() == 2);
        clickRow(lv, rowOf(lv, "周军"));
        Nmh_gmxqActivity gmxq = follow(nmh, Nmh_gmxqActivity.class);
        ListView chry = gmxq.findViewById(R.id.lv_nmh_chlist);
        waitUntil(() -> rows(chry).size() == 1);

        click(gmxq, R.id.tv_nmh_addchry);
        AddNewChryActivity add = follow(gmxq, AddNewChryActivity.class);
        // fill always taps confirm, so each call yields exactly one toast, and the checks show the
        // order: phone present, phone format, village, then 亩.
        click(add, R.id.btn_chry_sure);
        assertEquals("请输入手机号！", toast());
        fill(add, "12345678901", "甲", "乙村", "1", "1", 0);
        assertEquals("请输入正确格式的手机号！", toast());
        fill(add, "13912345678", "甲", "", "1", "1", 0);
        assertEquals("请输入村庄！", toast());
        fill(add, "13912345678", "甲", "乙村", "", "1", 0);
        assertEquals("请输入亩数！", toast());

        // An 11-digit phone of one of the retailer's farmers fills in his file.
        type(add, R.id.et_chry_phone, "18254310009");
        waitUntil(() -> "吴长江".equals(text(add, R.id.et_chry_name)));
        assertEquals("郭店村", text(add, R.id.et_chry_cz));
        assertEquals("60", text(add, R.id.et_chry_ms));
        type(add, R.id.et_chry_gml, "4");
        save(add, gmxq);
        waitUntil(() -> rows(chry).size() == 2);

        // Editing a phone to another attendee's is refused by the server; the form stays open.
        AddNewChryActivity edit = editRow(gmxq, chry, "吴长江");
        type(edit, R.id.et_chry_phone, "15165430008");
        // settle runs pending work from the phone change before the tap, so the lookup it starts
        // cannot land after the save.
        settle();
        click(edit, R.id.btn_chry_sure);
        waitUntil(() -> dialogShows("该手机号已在参会人员中！"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void meetingStatisticsShowBothKindsOfMeeting() {
        // The big-meeting statistics come from a settings row; a start date 15 days back leaves
        // only the newer meeting after the query.
        HytjActivity hytj = openFromSettings(R.id.rel_sndh, HytjActivity.class);
        ListView lv = hytj.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(lv).size() == 2);
        assertRow(rows(lv).get(0), "2026冬季势能大会", "济南市历城区会展中心三楼", "历城网点", "3个", "3人", "0.18件", "进行中");
        assertRow(rows(lv).get(1), "2026秋冬种势能大会", "2个", "2人", "已结束");
        pickDate(hytj, R.id.et_hytj_xzstartdate, LocalDate.now().minusDays(15));
        click(hytj, R.id.btn_hytj_cx);
        waitUntil(() -> rows(lv).size() == 1);

        // The farmer-meeting tab reuses the same ListView, replacing its rows with the two farmer
        // meetings and its summary with their totals.
        click(hytj, R.id.btn_hytj_nmh);
        waitUntil(() -> screen(hytj).contains("2场"));
        assertRow(screen(hytj), "3人", "0.07件", "90亩");
        assertEquals(2, rows(lv).size());
        clickRow(lv, rowOf(lv, "丰收农资店"));
        LookDjNmhActivity look = follow(hytj, LookDjNmhActivity.class);
        ListView al = look.findViewById(R.id.lv_nmh_chlist);
        assertRow(screen(look), "刘强的农民会详情", "2人", "50亩", "0.05件");
        // The two rows are joined so each expected text may sit in either attendee row.
        assertRow(rows(al).get(0) + rows(al).get(1), "王建国", "13512340001", "6盒", "李秀英", "20");
    }

    @Test
    public void addsAndEditsTheAttendeesOfABigMeeting() {
        LookDjjlSndhLssActivity lss = openBigMeeting("2026冬季势能大会");
        ListView rl = lss.findViewById(R.id.lv_sndh_chlist);
        assertRow(rows(rl).get(rowOf(rl, "王芳")), "2人", "27亩", "16包");
        LookDjjlSndhActivity sndh = openRetailer(lss, "刘强");
        ListView al = sndh.findViewById(R.id.lv_sndh_chlist);
        // The big meeting's summary lives in the attendee list's header views, which header()
        // reads rather than rows().
        assertRow(header(al), "2026冬季势能大会", "济南市历城区会展中心三楼", "09:30", "1人", "50亩", "0.1件");

        addAttendee(sndh, R.id.tv_sndh_addchry, "13899990001", "冯大成", "北园村", "10", "1", R.id.tv_pop_jian);
        waitUntil(() -> rows(al).size() == 2);
        AddNewChryActivity edit = editRow(sndh, al, "张伟");
        type(edit, R.id.et_chry_gml, "25");
        save(edit, sndh);
        waitUntil(() -> rows(al).get(rowOf(al, "张伟")).contains("25盒"));
        // After adding a 10 亩 attendee to the existing 50 亩 one, the header reads 2 attendees and
        // 60 亩.
        assertRow(header(al), "2人", "60亩", "1.13件");
        // The unit chosen in the popup is checked in the stored server row, where the count and
        // unit join to 1件.
        assertEquals("1件", str(attendee("13899990001"), "BuyCount") + str(attendee("13899990001"), "ProductUnit"));
    }

    @Test
    public void confirmsTheBuyCountsOfABigMeeting() {
        LookDjjlSndhActivity sndh = openRetailer(openBigMeeting("2026冬季势能大会"), "刘强");
        click(sndh, R.id.tv_sndh_sure);
        QrGmslActivity qr = follow(sndh, QrGmslActivity.class);
        settle();
        // The confirmation screen takes a count per attendee; the unit popup is opened from the
        // row's unit label and 件 is chosen before confirming.
        type(qr, R.id.et_qrgmsl_item_gml, "2");
        click(qr, R.id.tv_qrgmsl_item_gml);
        popup().getContentView().findViewById(R.id.tv_pop_jian).performClick();
        click(qr, R.id.btn_qrgmsl_sure);
        press("确定");
        waitUntil(qr::isFinishing);
        back(qr, sndh);
        ListView al = sndh.findViewById(R.id.lv_sndh_chlist);
        waitUntil(() -> rows(al).get(0).contains("2件"));
        // Once counts are confirmed, the operation bar is gone and the row edit link turns
        // invisible, matching the already-confirmed retailer in the next test.
        assertEquals(View.GONE, sndh.findViewById(R.id.ll_sndh_cz).getVisibility());
        assertEquals(View.INVISIBLE, rowView(al, 0).findViewById(R.id.tv_nmhfrag_item_xg).getVisibility());
        assertRow(header(al), "1人", "2件");
        // The stored ConvertBagCount is checked as saved on the server, not derived here.
        assertEquals(400, attendee("18653120003").get("ConvertBagCount").getAsInt());
    }

    @Test
    public void bigMeetingActionsFollowItsStateAndAttendees() {
        LookDjjlSndhLssActivity lss = openBigMeeting("2026冬季势能大会");
        LookDjjlSndhActivity empty = openRetailer(lss, "赵四");
        // A retailer with no attendees still shows the operation bar; only the confirm tap is
        // refused, with no screen started.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_sndh_cz).getVisibility());
        click(empty, R.id.tv_sndh_sure);
        assertEquals("请添加参会人员！", toast());
        assertNull(shadowOf(empty).getNextStartedActivity());
        empty.finish();
        back(empty, lss);

        // 王芳's counts are confirmed already: no more adding, editing or confirming.
        LookDjjlSndhActivity confirmed = openRetailer(lss, "王芳");
        ListView al = confirmed.findViewById(R.id.lv_sndh_chlist);
        waitUntil(() -> rows(al).size() == 2);
        assertEquals(View.GONE, confirmed.findViewById(R.id.ll_sndh_cz).getVisibility());
        assertEquals(View.INVISIBLE, rowView(al, 0).findViewById(R.id.tv_nmhfrag_item_xg).getVisibility());
    }

    @Test
    public void writesAReferralSheet() {
        ZjsActivity zjs = openFromSettings(R.id.rel_zjsb, ZjsActivity.class);
        ListView lv = zjs.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(lv).size() == 1);
        // totals joins four summary fields with spaces.
        assertEquals("1人 1张 2人 35亩", totals(zjs));
        clickRow(lv, 0);
        Zjs_addActivity view = follow(zjs, Zjs_addActivity.class);
        ListView seen = view.findViewById(R.id.mlistview);
        waitUntil(() -> rows(seen).size() == 2);
        // Joining the screen text with the rows list's string form lets one assertion span both
        // the sheet header and its farmers.
        assertRow(screen(view) + rows(seen), "2026冬季势能大会", "张伟", "18653120003", "马红", "郑小军", "15亩");
        // An existing sheet opens read-only, so its button bar is gone.
        assertEquals(View.GONE, view.findViewById(R.id.lin_btn).getVisibility());
        click(view, R.id.iv_back);
        back(view, zjs);

        click(zjs, R.id.tv_new);
        SearchLssActivity pick = follow(zjs, SearchLssActivity.class);
        Zjs_addActivity add = pickRetailer(pick, "刘强", Zjs_addActivity.class);
        // Saving before a meeting is chosen is refused with a toast.
        click(add, R.id.btn_esc);
        assertEquals("请选择会议", toast());
        chooseMeeting(add, "丰收农资店农民会");
        assertTrue(text(add, R.id.et_xzhy).endsWith("丰收农资店农民会"));

        click(add, R.id.btn_add_zjsr);
        AddNewChryActivity intro = follow(add, AddNewChryActivity.class);
        // A known phone fills in the introducer's file; after confirm, the form closes and the
        // name appears on the sheet.
        type(intro, R.id.et_chry_phone, "13512340001");
        waitUntil(() -> "王建国".equals(text(intro, R.id.et_chry_name)));
        type(intro, R.id.et_chry_gml, "6");
        click(intro, R.id.btn_chry_sure);
        back(intro, add);
        assertEquals("王建国", text(add, R.id.tv_xm));
        addFarmer(add, "13966660001", "田七", "12");
        addFarmer(add, "13966660002", "林八", "8");
        assertEquals(2, rows(add.findViewById(R.id.mlistview)).size());

        click(add, R.id.btn_esc);
        press("确定");
        waitUntil(add::isFinishing);
        assertEquals("新建转介绍表成功", toast());
        back(add, pick);
        back(pick, zjs);
        waitUntil(() -> rows(lv).size() == 2);
        // Totals after the second sheet: 2 introducers, 2 sheets, 2 + 2 = 4 farmers and 35 + 12 +
        // 8 = 55 亩.
        assertEquals("2人 2张 4人 55亩", totals(zjs));
        // The second stored card keeps the chosen meeting's id and the farmers in the order they
        // were added.
        JsonObject card = server.table("IntroducCards").get(1).getAsJsonObject();
        assertEquals("1301", str(card, "MeetingId"));
        assertEquals("13966660002", str(card.getAsJsonArray("lstFarmer").get(1).getAsJsonObject(), "Mobile"));
    }

    @Test
    public void referralSheetChecksItsFarmersAndUnsavedData() {
        ZjsActivity zjs = openFromSettings(R.id.rel_zjsb, ZjsActivity.class);
        waitUntil(() -> rows(zjs.findViewById(R.id.lv_hytj)).size() == 1);
        click(zjs, R.id.tv_new);
        Zjs_addActivity add = pickRetailer(follow(zjs, SearchLssActivity.class), "王芳", Zjs_addActivity.class);
        chooseMeeting(add, "2026冬季势能大会");
        click(add, R.id.btn_esc);
        assertEquals("请添加转介绍人", toast());

        click(add, R.id.btn_add_zjsr);
        AddNewChryActivity intro = follow(add, AddNewChryActivity.class);
        // Referral forms leave the count empty; it is not asked for here.
        fill(intro, "13678900004", "陈志强", "华山村", "15", "", 0);
        back(intro, add);
        addFarmer(add, "13966660003", "韩九", "5");

        // The add-farmer form refuses a phone already used by the introducer or by a listed
        // farmer, each with its own toast.
        click(add, R.id.btn_add);
        AddNewChryActivity more = follow(add, AddNewChryActivity.class);
        fill(more, "13678900004", "陈志强", "华山村", "15", "", 0);
        assertEquals("该农户已是转介绍人！", toast());
        fill(more, "13966660003", "韩九", "华山村", "5", "", 0);
        assertEquals("该农户已在转介绍农户中！", toast());
        more.finish();
        back(more, add);

        ListView fl = add.findViewById(R.id.mlistview);
        // Deleting a farmer row asks for confirmation before the row is removed from the list.
        rowView(fl, 0).findViewById(R.id.img_del).performClick();
        press("确定");
        assertEquals(0, rows(fl).size());

        // Leaving with unsaved data prompts first: 继续编辑 keeps the sheet open, 确定退出 closes it, and
        // the server still holds only its one card.
        click(add, R.id.iv_back);
        assertTrue(dialogShows("有未保存的数据，确定退出吗？"));
        press("继续编辑");
        assertFalse(add.isFinishing());
        click(add, R.id.iv_back);
        press("确定退出");
        assertTrue(add.isFinishing());
        assertEquals(1, server.table("IntroducCards").size());
    }

    @Test
    public void aRefusedReloadOfABigMeetingEndsThePull() {
        LookDjjlSndhActivity sndh = openRetailer(openBigMeeting("2026冬季势能大会"), "刘强");
        ListView al = sndh.findViewById(R.id.lv_sndh_chlist);
        // A load-more that the server refuses: the footer stopped only on success.
        CountDownLatch seen = new CountDownLatch(1);
        // The stub blocks on the latch so the test can see the indicator spinning before the
        // failure is released.
        server.op("FarmerRecords/Farmer.asmx/GetBigMeetingInfo", f -> {
            seen.await(10, TimeUnit.SECONDS);
            throw new StubServer.Fail("服务器忙，请稍后再试");
        });
        // An upward drag on the attendee list starts a load-more request.
        drag(al, 300, 10);
        assertTrue(spinning(al));
        seen.countDown();
        waitUntil(() -> "服务器忙，请稍后再试".equals(toast()));
        assertFalse(spinning(al));
    }

    @Test
    public void cancellingTheMeetingPickersReloadEndsThePull() {
        ZjsActivity zjs = openFromSettings(R.id.rel_zjsb, ZjsActivity.class);
        click(zjs, R.id.tv_new);
        Zjs_addActivity add = pickRetailer(follow(zjs, SearchLssActivity.class), "刘强", Zjs_addActivity.class);
        click(add, R.id.et_xzhy);
        Zjs_add_xzhyActivity hy = follow(add, Zjs_add_xzhyActivity.class);
        ListView hl = hy.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(hl).size() > 0);
        // A pull whose loading dialog is cancelled: onCancelled left the header spinning.
        CountDownLatch cancelled = new CountDownLatch(1);
        server.op("FarmerRecords/Farmer.asmx/GetIntroducMeetingList", f -> {
            cancelled.await(10, TimeUnit.SECONDS);
            throw new StubServer.Fail("服务器忙，请稍后再试");
        });
        drag(hl, 50, 600);
        assertTrue(spinning(hl));
        dialog().onBackPressed();
        cancelled.countDown();
        settle();
        assertFalse(spinning(hl));
    }

    // ---------------------------------------------------------------- navigation

    private NmhActivity openNmh() {
        // The home screen's ll_qs tile opens the farmer-meeting list.
        MainActivity main = login();
        click(main, R.id.ll_qs);
        return follow(main, NmhActivity.class);
    }

    /**
     * Opens settings from the home title's right action, then the given row; cls names the
     * activity that row is expected to start.
     */
    private <T extends Activity> T openFromSettings(int row, Class<T> cls) {
        MainActivity main = login();
        click(main, R.id.title_you);
        ShiZhiActivity settings = follow(main, ShiZhiActivity.class);
        click(settings, row);
        return follow(settings, cls);
    }

    /**
     * Returns only after the opened meeting's retailer list has at least one row.
     */
    private LookDjjlSndhLssActivity openBigMeeting(String name) {
        HytjActivity hytj = openFromSettings(R.id.rel_sndh, HytjActivity.class);
        ListView lv = hytj.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(lv).size() > 0);
        clickRow(lv, rowOf(lv, name));
        LookDjjlSndhLssActivity lss = follow(hytj, LookDjjlSndhLssActivity.class);
        waitUntil(() -> rows(lss.findViewById(R.id.lv_sndh_chlist)).size() > 0);
        return lss;
    }

    /**
     * Returns once the attendee list header contains 势能大会, which appears only after the meeting
     * details have loaded.
     */
    private LookDjjlSndhActivity openRetailer(LookDjjlSndhLssActivity lss, String name) {
        ListView rl = lss.findViewById(R.id.lv_sndh_chlist);
        clickRow(rl, rowOf(rl, name));
        LookDjjlSndhActivity sndh = follow(lss, LookDjjlSndhActivity.class);
        waitUntil(() -> header(sndh.findViewById(R.id.lv_sndh_chlist)).contains("势能大会"));
        return sndh;
    }

    /**
     * next is whatever the picked retailer leads to, which differs by caller: the meeting detail
     * or the referral sheet.
     */
    private <T extends Activity> T pickRetailer(SearchLssActivity pick, String name, Class<T> next) {
        ListView lss = pick.findViewById(R.id.lv_searchlss_lss);
        waitUntil(() -> rows(lss).size() > 0);
        clickRow(lss, rowOf(lss, name));
        return follow(pick, next);
    }

    /**
     * back is used without finishing the picker first, since choosing a row is expected to close
     * it.
     */
    private void chooseMeeting(Zjs_addActivity add, String name) {
        click(add, R.id.et_xzhy);
        Zjs_add_xzhyActivity hy = follow(add, Zjs_add_xzhyActivity.class);
        ListView hl = hy.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(hl).size() > 0);
        clickRow(hl, rowOf(hl, name));
        back(hy, add);
    }

    /**
     * Waits for the form to finish, so it only suits input the form accepts; a refused entry would
     * time out in waitUntil.
     */
    private void addAttendee(Activity host, int addId, String phone, String name, String village, String mu, String count, int unit) {
        click(host, addId);
        AddNewChryActivity add = follow(host, AddNewChryActivity.class);
        fill(add, phone, name, village, mu, count, unit);
        waitUntil(add::isFinishing);
        back(add, host);
    }

    /**
     * The farmer form gets a fixed village and no count, and unlike addAttendee this does not wait
     * for the form to finish.
     */
    private void addFarmer(Zjs_addActivity add, String phone, String name, String mu) {
        click(add, R.id.btn_add);
        AddNewChryActivity farmer = follow(add, AddNewChryActivity.class);
        fill(farmer, phone, name, "王舍人村", mu, "", 0);
        back(farmer, add);
    }

    /**
     * Asserting performClick's result fails the test when the row's edit link has no click
     * listener.
     */
    private AddNewChryActivity editRow(Activity host, ListView lv, String name) {
        assertTrue(rowView(lv, rowOf(lv, name)).findViewById(R.id.tv_nmhfrag_item_xg).performClick());
        return follow(host, AddNewChryActivity.class);
    }

    private void save(AddNewChryActivity form, Activity host) {
        click(form, R.id.btn_chry_sure);
        waitUntil(form::isFinishing);
        back(form, host);
    }

    /** Fills the attendee / farmer form (unit: the id of a unit in its popup, 0 to keep 盒) and taps 确定. */
    private static void fill(AddNewChryActivity form, String phone, String name, String village, String mu, String count, int unit) {
        // Typing a phone can start a lookup that fills the name, village and 亩 fields; settling
        // first lets the values typed next overwrite them.
        type(form, R.id.et_chry_phone, phone);
        settle();
        type(form, R.id.et_chry_name, name);
        type(form, R.id.et_chry_cz, village);
        type(form, R.id.et_chry_ms, mu);
        type(form, R.id.et_chry_gml, count);
        // 0 means no unit popup is opened.
        if (unit != 0) {
            click(form, R.id.tv_chry_gmltype);
            popup().getContentView().findViewById(unit).performClick();
        }
        click(form, R.id.btn_chry_sure);
    }

    // ---------------------------------------------------------------- reading and touching the screen

    /** The texts of each row of a list, without its header and footer rows. */
    private static List<String> rows(ListView lv) {
        // getView(i, null, lv) builds a fresh view per position, so the text reflects current
        // adapter data; with 1 header, 3 rows and 1 footer the count is 5 and i runs from 1 to 3.
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(texts(a.getView(i, null, lv)));
        }
        return out;
    }

    /**
     * Joins the texts of every header view in order; with no headers the result is empty.
     */
    private static String header(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
            sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return sb.toString();
    }

    /**
     * fail throws AssertionError, so the -1 is never reached.
     */
    private static int rowOf(ListView lv, String text) {
        List<String> rows = rows(lv);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        fail("no row with " + text + " in " + rows);
        return -1;
    }

    /**
     * row counts from the first row after the headers, so the header count is added to get the
     * adapter position.
     */
    private static View rowView(ListView lv, int row) {
        return lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
    }

    private static void clickRow(ListView lv, int row) {
        // performItemClick needs the adapter position including headers, and idling the main
        // looper then processes whatever the click posted.
        int pos = row + lv.getHeaderViewsCount();
        assertTrue(lv.performItemClick(rowView(lv, row), pos, lv.getAdapter().getItemId(pos)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the list still shows its refresh or load-more indicator. */
    private static boolean spinning(ListView lv) {
        // The last adapter position is taken as the footer; (?s) lets the pattern match across
        // line breaks in the joined texts.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        return (header(lv) + texts(footer)).matches("(?s).*正在(刷新|加载).*");
    }

    private static PopupWindow popup() {
        // Returns the latest popup window the application has shown, so it must be read right
        // after the tap that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pickPopupRow(String text) {
        ListView lv = popup().getContentView().findViewById(R.id.lv_popwin_view);
        clickRow(lv, rowOf(lv, text));
    }

    /** Taps the button with this text in the topmost showing dialog that has one. */
    private static void press(String text) {
        // Searching from the most recently shown dialog backwards makes the newest matching button
        // win, and dialogs no longer showing are skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View b = shown.get(i).isShowing() ? button(shown.get(i).getWindow().getDecorView(), text) : null;
            if (b != null) {
                assertTrue(b.performClick());
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + text);
    }

    private static View button(View v, String text) {
        // contentEquals is used because getText returns a CharSequence; only visible buttons
        // count, and the first match in depth-first order is returned.
        if (v instanceof Button && v.getVisibility() == View.VISIBLE && text.contentEquals(((Button) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static boolean dialogShows(String text) {
        // True if any showing dialog has the text anywhere in its view tree, not only the topmost
        // one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String totals(ZjsActivity zjs) {
        return text(zjs, R.id.tv_jsr) + " " + text(zjs, R.id.tv_jsk) + " " + text(zjs, R.id.tv_nhs) + " " + text(zjs, R.id.tv_tds);
    }

    /**
     * Each part only has to appear somewhere in the text; their order is not checked.
     */
    private static void assertRow(String shown, String... parts) {
        for (String p : parts) {
            assertTrue("\"" + p + "\" not in: " + shown, shown.contains(p));
        }
    }

    /** The server's 势能大会 attendee row of this phone. */
    private JsonObject attendee(String mobile) {
        // Walks meetings, then their retailers, then the farmers, and returns the first farmer
        // with this phone.
        for (JsonElement m : server.table("BigMeetings")) {
            for (JsonElement sub : m.getAsJsonObject().getAsJsonArray("lstRetailer")) {
                for (JsonElement a : sub.getAsJsonObject().getAsJsonArray("lstFarmer")) {
                    if (mobile.equals(str(a.getAsJsonObject(), "Mobile"))) {
                        return a.getAsJsonObject();
                    }
                }
            }
        }
        fail("no attendee " + mobile);
        return null;
    }

    /**
     * A missing key makes get return null, so the call throws rather than returning an empty
     * string.
     */
    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
