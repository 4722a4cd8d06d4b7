/*
 * Robolectric tests for the home tab and the logistics flow screens. Tests seed the server's
 * tables (addFlow, notice) or the phone's unsent-flow table (keep) before logging in, then drive
 * activities and check screen texts, toasts, the server's Flows table and the stored() count. keep
 * writes records for user 11, the user that addFlow names 张经理. Lost connectivity is simulated by
 * network(false), by unreachable(), or by pointing the app at a closed port, and pointAt(context,
 * server.getPort()) restores the server. rows and the position-based row build views from the
 * adapter rather than reading on-screen children.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.LX_Info_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.db.DBHelper;
import com.ixvoro.lvyeyuanwuliugenzong.db.TestDBHelper;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.mining.app.zxing.view.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/** J8–J13: the home tab (scan counts, notices, unsent flows) and the logistics flow screens. */
public class HomeFlowJobsTest extends AppHarness {

    /**
     * Today's date in LocalDate's yyyy-MM-dd form at 08:00:00; flows stamped with it fall on the
     * current day.
     */
    private static final String TODAY = LocalDate.now() + " 08:00:00";

    // J8
    @Test
    public void homeTabCountsTodaysAndAllCodesTheUserScanned() {
        // User 11 scans three codes today and user 12 one, and the user-12 code stays out of the
        // logged-in user's today count of 3.
        addFlow("FH", 11, TODAY, 102, "WL2026000103", "WL2026000104", "WL2026000105");
        addFlow("FH", 12, TODAY, 103, "WL2026000106");
        MainActivity main = login();
        assertEquals("今日扫描（3）件，累计扫描（5）件", text(main, R.id.tv_sy_scanwlm));
        Spanned counts = (Spanned) ((TextView) main.findViewById(R.id.tv_sy_scanwlm)).getText();
        ForegroundColorSpan[] red = counts.getSpans(0, counts.length(), ForegroundColorSpan.class);
        // Two spans, one on each number.
        assertEquals(2, red.length);
        assertEquals(main.getResources().getColor(R.color.red_color), red[0].getForegroundColor());
    }

    // J9
    @Test
    public void noticesShowThreeAtHomeAllPagedUnderMoreAndInFull() throws Exception {
        for (int i = 1; i <= 8; i++) {
            // Eight notices with IDs 901 to 908 and old AddTime values; the oldest, 旧通知8, is
            // expected only on the last page.
            server.table("Notices").add(notice(900 + i, "旧通知" + i, "2020-01-0" + i + " 08:00:00"));
        }
        MainActivity main = login();
        ListView home = main.findViewById(R.id.lv_sy_tzgg);
        // The home list holds only three notices, so a seeded notice beyond them (秋季订货会) is
        // absent.
        assertEquals(3, home.getAdapter().getCount());
        String shown = rows(home);
        assertTrue(shown, shown.contains("关于做好冬季淡储发货工作的通知") && shown.contains("零售商资料完善通知"));
        assertFalse(shown, shown.contains("2026年秋季订货会安排"));

        // Row 1 is the second notice. Its page loads HTML with loadDataWithBaseURL, which the
        // WebView shadow records.
        clickRow(home, 1);
        TzggXqActivity detail = follow(main, TzggXqActivity.class);
        assertEquals("物流码扫描规范", text(detail, R.id.tv_tzggxq_title));
        WebView web = detail.findViewById(R.id.wv_tzgg_xq);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("禁止代扫"));
        detail.finish();
        back(detail, main);

        click(main, R.id.tv_sy_gd);
        TzggActivity all = follow(main, TzggActivity.class);
        settle();
        RefreshSwipeMenuListView list = all.findViewById(R.id.rslv_tzgg);
        // The full list's first page holds 10 notices.
        assertEquals(10, dataCount(list));
        // A notice dated today is added on the server; after the pull-to-refresh the first page
        // still has 10 rows, with the new notice at row 1.
        server.table("Notices").add(notice(999, "春节放假安排", LocalDate.now() + " 07:00:00"));
        pullToRefresh(list);
        assertEquals(10, dataCount(list));
        assertEquals("春节放假安排", ((TextView) row(list, 1).findViewById(R.id.tv_tzgg_item_title)).getText().toString());
        // A load-more that fails ends its indicator and does not skip its page.
        unreachable();
        loadMore(list);
        // The wait ends when the failed load's dialog has closed.
        waitUntil(() -> !dialog().isShowing());
        pointAt(context, server.getPort());
        loadMore(list);
        // With the server restored, the next load-more brings the rest, 13 rows in all including
        // 旧通知8, so the failed attempt did not advance the page.
        assertEquals(13, dataCount(list));
        assertTrue(rows(list).contains("旧通知8"));
        loadMore(list);
        // A further load-more finds nothing and reports it.
        assertEquals("没有更多内容了！", toast());
        clickRow(list, 1);
        TzggXqActivity latest = follow(all, TzggXqActivity.class);
        assertEquals("春节放假安排", text(latest, R.id.tv_tzggxq_title));
        assertTrue(screen(latest).contains(LocalDate.now() + " 07:00:00"));
    }

    // J10
    @Test
    public void unsentFlowsAreUploadedOneByOneAndLeaveThePhone() {
        // Two records are kept on the phone, one with two codes and one with one code.
        keep("绿源农资", 102, "WL2026000103", "WL2026000104");
        keep("惠农种子站", 103, "WL2026000105");
        MainActivity main = login();
        ListView unsent = main.findViewById(R.id.lv_sy_wtjwlm);
        assertEquals(View.VISIBLE, unsent.getVisibility());
        String shown = rows(unsent);
        // The list shows the count of kept records, 2.
        assertTrue(shown, shown.contains("WL2026000104") && shown.contains("WL2026000105") && shown.contains("共计 ( 2 ) 件"));
        int flows = server.table("Flows").size();

        click(main, R.id.btn_sy_tj);
        // Each kept record is uploaded as its own flow, so the server gains exactly 2.
        waitUntil(() -> server.table("Flows").size() == flows + 2);
        settle();
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertEquals(View.GONE, unsent.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_sy_wwtj).getVisibility());
        JsonArray all = server.table("Flows");
        // The two target IDs are compared as a set, so the test does not depend on upload order.
        assertEquals(new HashSet<>(Arrays.asList("102", "103")), new HashSet<>(Arrays.asList(
                str(all.get(flows).getAsJsonObject(), "LX_TargetID"), str(all.get(flows + 1).getAsJsonObject(), "LX_TargetID"))));
        // Uploaded records are removed from the phone.
        assertEquals(0, stored());

        click(main, R.id.btn_sy_tj);
        // A second submit finds nothing kept and only shows a message.
        assertEquals("暂无未提交的物流码！", toast());
    }

    // J11, and the home tab refreshing its notices afterwards (S12)
    @Test
    public void flowIsRegisteredWithTypedAndScannedCodesCheckedByTheServer() {
        MainActivity main = login();
        LxjlActivity lxjl = openLxjl(main);
        // The default type is 返货 (Type FH), shown on the save button as 返货单.
        assertEquals("返货单", text(lxjl, R.id.btn_save));
        pickRetailer(lxjl, "绿源农资");
        assertEquals("绿源农资", text(lxjl, R.id.edi_lss));
        // The code is typed in lower case and is listed and saved in upper case.
        addCode(lxjl, "wl2026000103");
        click(lxjl, R.id.img_code);
        MipcaActivityCapture scan = follow(lxjl, MipcaActivityCapture.class);
        // The capture screen exposes ID_INPUT, ID_ADD and ID_DONE, which let a code be typed in
        // place of scanning.
        type(scan, MipcaActivityCapture.ID_INPUT, "WL2026000110");
        click(scan, MipcaActivityCapture.ID_ADD);
        click(scan, MipcaActivityCapture.ID_DONE);
        back(scan, lxjl);
        settle();
        ListView codes = lxjl.findViewById(R.id.listview);
        assertEquals(2, codes.getAdapter().getCount());
        TextView a = row(codes, 0).findViewById(R.id.tv_code), c = row(codes, 1).findViewById(R.id.tv_code);
        // An A-class code shows its product line; the C-class code is drawn red.
        assertEquals("物流码:WL2026000103 (A类)\n芸乐美 1kg/袋", a.getText().toString());
        assertTrue(c.getText().toString(), c.getText().toString().startsWith("物流码:WL2026000110 (C类)"));
        assertEquals(Color.RED, c.getCurrentTextColor());
        assertTrue(a.getCurrentTextColor() != Color.RED);
        assertEquals("已录入 (2)件", text(lxjl, R.id.tv_codenum));

        type(lxjl, R.id.edi_bz, "春季补货");
        click(lxjl, R.id.btn_save);
        waitUntil(() -> "操作成功".equals(toast()));
        JsonObject fl = last("Flows");
        assertEquals("FH", str(fl, "Type"));
        assertEquals("102", str(fl, "LX_TargetID"));
        assertEquals("春季补货", str(fl, "Remark"));
        // The saved flow lists its codes in the order they were entered.
        assertEquals(Arrays.asList("WL2026000103", "WL2026000110"), codesOf(fl));
        assertEquals("", text(lxjl, R.id.edi_lss));
        // After the save the retailer and the code list are cleared.
        assertEquals(0, codes.getAdapter().getCount());

        lxjl.finish();
        back(lxjl, main);
        // Returning to the home tab refreshes its notices, which shows its own toast.
        waitUntil(() -> "刷新成功！".equals(toast()));
    }

    // J11: the mistake and the checks before anything is saved
    @Test
    public void flowFormRefusesWhatItCannotSave() {
        MainActivity main = login();
        LxjlActivity lxjl = openLxjl(main);
        type(lxjl, R.id.edi_code, "WL2026000103");
        click(lxjl, R.id.btn_add);
        // A retailer is required first: adding, scanning and saving are all refused, and no
        // scanner is started.
        assertEquals("请选择零售商！", toast());
        click(lxjl, R.id.img_code);
        assertEquals("请选择零售商！", toast());
        assertNull(shadowOf(lxjl).getNextStartedActivity());
        click(lxjl, R.id.btn_save);
        assertEquals("请选择零售商！", toast());

        pickRetailer(lxjl, "丰收农资店");
        click(lxjl, R.id.btn_save);
        assertEquals("请添加物流码！", toast());
        // "WL-03" fails the format check.
        addCode(lxjl, "WL-03");
        assertEquals("物流码格式不正确", toast());
        addCode(lxjl, "WL2026000103");
        addCode(lxjl, "WL2026000103");
        // The same code twice is refused.
        assertEquals("物流码已存在，请勿重复添加！", toast());
        // Already at a retailer: the server marks it as not to be sent.
        addCode(lxjl, "WL2026000101");
        ListView codes = lxjl.findViewById(R.id.listview);
        // The server marks this code as already sent to this retailer, and saving is refused while
        // it remains in the list.
        assertTrue(rows(codes).contains("已发往丰收农资店"));
        int flows = server.table("Flows").size();
        click(lxjl, R.id.btn_save);
        assertEquals("列表中存在无需处理的正常物流码，请删除后重新提交!", toast());

        // row(codes, 1) is built by the adapter, so its delete button runs the adapter's listener;
        // after confirming, one code is left.
        assertTrue(row(codes, 1).findViewById(R.id.img_del).performClick());
        Dialog confirm = showing("确定要删除WL2026000101吗？");
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(1, codes.getAdapter().getCount());
        assertEquals("已录入 (1)件", text(lxjl, R.id.tv_codenum));
        // Nothing was saved to the server.
        assertEquals(flows, server.table("Flows").size());
    }

    // J11: 退货, a code the server refuses at saving, no network, and the server unreachable
    @Test
    public void returnsGoToTheirOwnOperationAndUnsentFlowsStayOnThePhone() throws Exception {
        MainActivity main = login();
        LxjlActivity lxjl = openLxjl(main);
        check(lxjl, R.id.rad_th);
        // The 退货 radio relabels the save button, and the saved flow has Type TH.
        assertEquals("退货", text(lxjl, R.id.btn_save));
        pickRetailer(lxjl, "丰收农资店");
        addCode(lxjl, "WL2026000101");
        // A code already at a retailer is accepted for a return.
        assertTrue(rows((ListView) lxjl.findViewById(R.id.listview)).contains("WL2026000101 (A类)"));
        click(lxjl, R.id.btn_save);
        waitUntil(() -> "操作成功".equals(toast()));
        assertEquals("TH", str(last("Flows"), "Type"));
        assertEquals("WL2026000101", codesOf(last("Flows")).get(0));

        // Sent elsewhere since it was checked: the server refuses it, the form stays as it is.
        check(lxjl, R.id.rad_fh);
        pickRetailer(lxjl, "惠农种子站");
        addCode(lxjl, "WL2026000106");
        // The code is sent to retailer 105 on the server after it was checked, so the save is
        // refused with a dialog. The form stays as it was and nothing is kept on the phone.
        addFlow("FH", 12, TODAY, 105, "WL2026000106");
        click(lxjl, R.id.btn_save);
        waitUntil(() -> showing("无效物流码：WL2026000106") != null);
        assertFalse(lxjl.isFinishing());
        assertEquals("惠农种子站", text(lxjl, R.id.edi_lss));
        assertEquals(0, stored());

        // No network: kept silently two seconds after 保存.
        network(false);
        click(lxjl, R.id.btn_save);
        // The main looper clock is moved on two seconds, after which the record has been kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, stored());
        network(true);
        lxjl.finish();
        back(lxjl, main);

        // The server unreachable: kept, and the page closes.
        lxjl = openLxjl(main);
        pickRetailer(lxjl, "绿源农资");
        addCode(lxjl, "WL2026000107");
        // Binding port 0 takes a free port, and closing it leaves a port with nothing listening,
        // so connecting to it fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        pointAt(context, closed.getLocalPort());
        click(lxjl, R.id.btn_save);
        // The page finishes, a network error toast is shown and the record joins the one kept
        // earlier.
        waitUntil(lxjl::isFinishing);
        assertTrue(toast(), toast().startsWith("访问网络异常"));
        assertEquals(2, stored());
        pointAt(context, server.getPort());
        back(lxjl, main);
        // The home tab's unsent list shows both kept records.
        String shown = rows((ListView) main.findViewById(R.id.lv_sy_wtjwlm));
        assertTrue(shown, shown.contains("WL2026000106") && shown.contains("WL2026000107"));
    }

    // J11: a checked code whose reply has no info line
    @Test
    public void checkedCodeWithoutInfoIsListed() {
        // server.op replaces the CheckWLM reply with one whose Info is null.
        server.op("WLGZ/WLGZ.asmx/CheckWLM", f -> "[{\"WLM\":\"WL2026000103\",\"WLMType\":\"A\",\"IsCanSubmit\":\"1\",\"Info\":null}]");
        LxjlActivity lxjl = openLxjl(login());
        pickRetailer(lxjl, "绿源农资");
        addCode(lxjl, "WL2026000103");
        TextView code = row(lxjl.findViewById(R.id.listview), 0).findViewById(R.id.tv_code);
        // Without Info only the code line is shown, with no product line.
        assertEquals("物流码:WL2026000103 (A类)", code.getText().toString());
    }

    // J11: a retailer without a licence photo
    @Test
    public void retailerWithoutLicencePhotoIsSentToBeCompleted() {
        MainActivity main = login();
        LxjlActivity lxjl = openLxjl(main);
        click(lxjl, R.id.edi_lss);
        SearchLssActivity search = follow(lxjl, SearchLssActivity.class);
        clickRow(search, "田园农资超市");
        // Picking a retailer without licence photos raises a prompt instead of returning to the
        // form.
        Dialog prompt = showing("请上传当前零售商的营业执照和身份证照片！");
        Button upload = prompt.findViewById(R.id.btn_dialog_negative);
        assertEquals("上传", upload.getText().toString());
        upload.performClick();
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(XiuGaiLssActivity.class.getName(), edit.getComponent().getClassName());
        // The upload button opens the retailer edit page with the retailer's ID, 104, as a string
        // extra, while the search page stays open.
        assertEquals("104", edit.getStringExtra("ID"));
        assertFalse(search.isFinishing());
    }

    // J10: the server refusing an upload
    @Test
    public void refusedUploadStaysOnThePhone() {
        // This code is already at 丰收农资店 on the server, so the upload is refused.
        keep("丰收农资店", 101, "WL2026000101");
        MainActivity main = login();
        click(main, R.id.btn_sy_tj);
        waitUntil(() -> toast() != null && toast().startsWith("无效物流码"));
        // The refused record stays on the phone and the unsent list stays visible.
        assertEquals(1, stored());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_sy_wtjwlm).getVisibility());
    }

    // J12
    @Test
    public void flowHistoryByDatesTypeAndRetailer() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven FH flows today, from 09:10 to 09:20, each with WL2026000105; one TH flow is
            // dated ten days back.
            addFlow("FH", 12, LocalDate.now() + " 09:" + (10 + i) + ":00", 102, "WL2026000105");
        }
        addFlow("TH", 11, LocalDate.now().minusDays(10) + " 10:00:00", 101, "WL2026000101");
        MainActivity main = login();
        LxjlActivity lxjl = openLxjl(main);
        click(lxjl, R.id.title_you);
        LxcxLsCxActivity ls = follow(lxjl, LxcxLsCxActivity.class);
        settle();
        assertTrue(screen(ls).contains("红色显示的物流码"));
        RefreshSwipeMenuListView list = ls.findViewById(R.id.lv_lscx_jg);
        // The first page shows 10 of today's flows.
        assertEquals(10, dataCount(list));
        GridView grid = row(list, 1).findViewById(R.id.zgv_wlm);
        TextView code = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_wlm);
        // This code is listed with the suffix (淡储) and in red.
        assertEquals("WL2026000105（淡储）", code.getText().toString());
        assertEquals(ls.getResources().getColor(R.color.red_color), code.getCurrentTextColor());
        unreachable();
        loadMore(list);
        waitUntil(() -> !dialog().isShowing());
        pointAt(context, server.getPort());
        loadMore(list);
        // A failed load-more followed by a successful one ends with all 11 of today's flows, none
        // skipped.
        assertEquals(11, dataCount(list));

        // The range from 60 days back to yesterday excludes today's flows and leaves 1 FH card
        // (WD202611050001); the TH radio then shows the 10-day-old return.
        pickShownDate(ls, R.id.et_lscx_awdsj_kssj, LocalDate.now().minusDays(60));
        pickShownDate(ls, R.id.et_lscx_awdsj_jssj, LocalDate.now().minusDays(1));
        click(ls, R.id.btn_lscx_lss_cx);
        settle();
        assertEquals(1, dataCount(list));
        String card = rows(list);
        assertTrue(card, card.contains("WD202611050001") && card.contains("丰收农资店") && card.contains("WL2026000102"));
        check(ls, R.id.rad_th);
        settle();
        assertEquals(1, dataCount(list));
        assertTrue(rows(list).contains("WL2026000101"));

        check(ls, R.id.rad_fh);
        click(ls, R.id.et_lscx_lss_cx);
        SearchLssActivity search = follow(ls, SearchLssActivity.class);
        clickRow(search, "丰收农资店");
        back(search, ls);
        settle();
        // Filtering by 丰收农资店 gives a count of 2 under the label 返货件数.
        assertEquals("2", text(ls, R.id.tv_wlmsea_count));
        assertEquals("返货件数:", text(ls, R.id.tv_codeName));
        card = rows(list);
        // The card marks WL2026000101 as (已调出) and names the user 张经理.
        assertTrue(card, card.contains("WL2026000101(已调出)") && card.contains("张经理"));
    }

    // J13
    @Test
    public void codeCheckShowsClassPlaceStateAndTrace() {
        MainActivity main = login();
        click(main, R.id.ll_lxcx);
        LxcxActivity check = follow(main, LxcxActivity.class);
        // The query is typed in lower case; the C-class result is shown with a red background.
        type(check, R.id.et_lxcx, "wl2026000110");
        click(check, R.id.btn_lxcx);
        waitUntil(() -> "查询成功".equals(toast()));
        TextView panel = check.findViewById(R.id.tv_lxcx_wlm);
        assertEquals("物流码：WL2026000110（C类）\n产品名称：保美乐 500ml/瓶\n当前位置：历城网点\n当前状态：网点库存",
                panel.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) panel.getBackground()).getColor());
        // The trace list has two rows for this code.
        assertEquals(2, ((ListView) check.findViewById(R.id.lv_lxcx_info)).getAdapter().getCount());

        // The scanner icon at the right end of the field.
        View field = check.findViewById(R.id.et_lxcx);
        long t = SystemClock.uptimeMillis();
        // The touch lands 2 px inside the right padding edge, where the field's scanner icon sits;
        // a down and an up at the same point 50 ms apart make a tap.
        float x = field.getWidth() - field.getPaddingRight() - 2;
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        MipcaActivityCapture scan = follow(check, MipcaActivityCapture.class);
        type(scan, MipcaActivityCapture.ID_INPUT, "WL2026000101");
        click(scan, MipcaActivityCapture.ID_ADD);
        back(scan, check);
        // The scanned code is queried on return without pressing the query button; an A-class code
        // gets a green panel.
        waitUntil(() -> panel.getText().toString().startsWith("物流码：WL2026000101（A类）"));
        assertTrue(panel.getText().toString().contains("当前位置：丰收农资店"));
        assertEquals(check.getResources().getColor(R.color.green), ((ColorDrawable) panel.getBackground()).getColor());
        String trace = rows((ListView) check.findViewById(R.id.lv_lxcx_info));
        assertTrue(trace, trace.contains("发货至零售商 丰收农资店"));
        // Both queried codes have been recorded locally by DBHelper.
        assertTrue(DBHelper.hasData("WL2026000110", check) && DBHelper.hasData("WL2026000101", check));
    }

    // J13: the mistake, a malformed code and an unknown one
    @Test
    public void codeCheckRefusesEmptyMalformedAndUnknownCodes() {
        MainActivity main = login();
        click(main, R.id.ll_lxcx);
        LxcxActivity check = follow(main, LxcxActivity.class);
        View panel = check.findViewById(R.id.sv_lxcx_wlm);
        click(check, R.id.btn_lxcx);
        assertEquals("查询内容不能为空！", toast());
        // An empty query is not recorded.
        assertFalse(DBHelper.hasData("", check));

        type(check, R.id.et_lxcx, "12-34");
        click(check, R.id.btn_lxcx);
        assertEquals("物流码格式不正确", toast());
        assertEquals(View.GONE, panel.getVisibility());
        // A malformed code shows the format message and keeps the panel hidden, yet it is recorded
        // by DBHelper.
        assertTrue(DBHelper.hasData("12-34", check));

        type(check, R.id.et_lxcx, "WL2026999999");
        click(check, R.id.btn_lxcx);
        // An unknown code gets the server's invalid-code message, and the panel stays hidden.
        waitUntil(() -> "无效物流码：WL2026999999".equals(toast()));
        assertEquals(View.GONE, panel.getVisibility());
    }

    // helpers

    private LxjlActivity openLxjl(MainActivity main) {
        click(main, R.id.ll_lxjl);
        LxjlActivity lxjl = follow(main, LxjlActivity.class);
        settle();
        return lxjl;
    }

    private void pickRetailer(LxjlActivity lxjl, String shop) {
        click(lxjl, R.id.edi_lss);
        SearchLssActivity search = follow(lxjl, SearchLssActivity.class);
        clickRow(search, shop);
        // The search page finishes itself after the pick; back then returns its result to the
        // form.
        waitUntil(search::isFinishing);
        back(search, lxjl);
        settle();
    }

    /** Types the shop's name into the retailer picker's search field and taps the one row found. */
    private void clickRow(SearchLssActivity search, String shop) {
        ListView lv = search.findViewById(R.id.lv_searchlss_lss);
        type(search, R.id.et_searchlss_search, shop);
        // The wait ends when the filter has narrowed the list to exactly one data row containing
        // the name.
        waitUntil(() -> dataCount(lv) == 1 && rows(lv).contains(shop));
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(row(lv, i)).contains(shop)) {
                clickRow(lv, i);
                settle();
                return;
            }
        }
    }

    private static void check(Activity a, int radio) {
        ((RadioButton) a.findViewById(radio)).performClick();
        // Idling runs the work posted by the click before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addCode(LxjlActivity lxjl, String code) {
        type(lxjl, R.id.edi_code, code);
        click(lxjl, R.id.btn_add);
        settle();
    }

    private static View row(ListView lv, int position) {
        // The view is built fresh by the adapter and is not an on-screen child, but the listeners
        // getView sets on it still run.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void clickRow(ListView lv, int position) {
        // The item ID is taken from the adapter for the same position as the built view.
        lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text of every row of the list (header and footer included), with the rows of lists inside rows. */
    private static String rows(AdapterView<?> lv) {
        StringBuilder sb = new StringBuilder();
        Adapter adapter = lv.getAdapter();
        // A list without an adapter yields an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, lv), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Subtrees that are invisible or gone add no text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // AdapterView is tested before ViewGroup because it is also a ViewGroup whose children are
        // only its laid-out rows; rows builds every row instead.
        if (v instanceof AdapterView) {
            sb.append(rows((AdapterView<?>) v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        } else if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
    }

    private static int dataCount(ListView lv) {
        // Header and footer views are counted by the adapter, so they are subtracted; for example,
        // 12 entries with one header and one footer give 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Pulls the list down from its top by far more than the threshold and lets go. */
    private static void pullToRefresh(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // The finger moves from y 10 to 400 and is released at 800.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 800, 0));
        settle();
    }

    private static void pickShownDate(Activity a, int field, LocalDate date) {
        pickDate(a, field, date);
        // The field shows month and day without zero padding, so month 3 and day 5 show as -3-5.
        assertEquals(date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth(), text(a, field));
    }

    /** The dialog on screen showing the text, or null. */
    private static Dialog showing(String text) {
        // The dialogs Robolectric recorded as shown are scanned, and the first one still showing
        // the text is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; otherwise a connected Wi-Fi network is
        // reported.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A flow record kept on the phone for the logged-in manager (user 11), as LxjlActivity keeps one. */
    private void keep(String shop, int retailerId, String... codes) {
        LX_Info_Main info = new LX_Info_Main();
        info.LX_ScanTime = TODAY;
        info.LX_TargetID = String.valueOf(retailerId);
        info.LX_Target = shop;
        info.LX_ScanUser = "张经理";
        info.LX_Number = String.valueOf(codes.length);
        for (String c : codes) {
            LX_Info_Sub sub = new LX_Info_Sub();
            sub.WLM = c;
            info.lstSubInfo.add(sub);
        }
        // The row belongs to user 11, has a random Uuid, and holds the record as JSON in the Wlm
        // column.
        new TestDBHelper(context).insert("wtjwlmtable", new String[]{"Userid", "Uuid", "Wlm"},
                new String[]{"11", UUID.randomUUID().toString(), GsonUtil.GsonString(info)});
    }

    /** The flow records kept on the phone. */
    private int stored() {
        // A one-element array lets the lambda set the count.
        int[] n = {0};
        new TestDBHelper(context).query("wtjwlmtable", new String[]{"Uuid"}, null, null, "_id", null, cursor -> {
            n[0] = cursor.getCount();
            cursor.close();
        });
        return n[0];
    }

    /** A flow stored on the server, as SaveLXInfo_ByWangDian stores one. */
    private void addFlow(String type, int userId, String time, int retailerId, String... codes) {
        JsonObject fl = new JsonObject();
        // LX_No is TH for returns and WD otherwise, followed by the next server ID, and every line
        // of the flow carries the same number.
        String no = (type.equals("TH") ? "TH" : "WD") + server.nextId();
        fl.addProperty("LX_No", no);
        fl.addProperty("Type", type);
        fl.addProperty("AccountID", 1);
        fl.addProperty("WangDianID", 1);
        fl.addProperty("UserID", userId);
        fl.addProperty("LX_ScanTime", time);
        // User 11 is named 张经理, and any other user 李明.
        fl.addProperty("LX_ScanUser", userId == 11 ? "张经理" : "李明");
        fl.addProperty("LX_ScanUserName", userId == 11 ? "张经理" : "李明");
        fl.addProperty("LX_TargetID", retailerId);
        // The target's name is copied from the Retailers table, which fails for an unknown ID.
        fl.addProperty("LX_Target", str(retailer(retailerId), "ShopName"));
        fl.addProperty("LX_Number", String.valueOf(codes.length));
        fl.addProperty("Remark", "");
        JsonArray lines = new JsonArray();
        for (String c : codes) {
            JsonObject l = new JsonObject();
            // Each code line gets its own server ID.
            l.addProperty("ID", server.nextId());
            l.addProperty("LX_No", no);
            l.addProperty("WLM", c);
            l.addProperty("ProductName", "");
            lines.add(l);
        }
        fl.add("lstSubInfo", lines);
        server.table("Flows").add(fl);
    }

    private static JsonObject notice(int id, String title, String time) {
        JsonObject n = new JsonObject();
        n.addProperty("ID", id);
        n.addProperty("AccountID", 1);
        n.addProperty("Title", title);
        // The content wraps the title in a paragraph tag, so the notice page has HTML to load.
        n.addProperty("Content", "<p>" + title + "</p>");
        n.addProperty("AddTime", time);
        return n;
    }

    private JsonObject retailer(int id) {
        for (JsonElement e : server.table("Retailers")) {
            if (e.getAsJsonObject().get("ID").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no retailer " + id);
    }

    private JsonObject last(String table) {
        JsonArray t = server.table(table);
        return t.get(t.size() - 1).getAsJsonObject();
    }

    private static List<String> codesOf(JsonObject fl) {
        List<String> r = new ArrayList<>();
        // The codes are returned in the order the flow lists them.
        for (JsonElement l : fl.getAsJsonArray("lstSubInfo")) {
            r.add(str(l.getAsJsonObject(), "WLM"));
        }
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
