/*
 * Drives the outlet's stock screens against the stub server. Each test logs in, opens a screen by
 * clicks and feeds codes through the capture screen. It then checks the drawn rows, the local
 * LitePal table of pending factory returns and the records the server stored. Rows are built from
 * the list adapters and laid out by hand, so every row is read, whether or not the list has it on
 * screen. The code constants come from the server's data set, each in a known stock state.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuanwuliugenzong.db.FcthhBean;
import com.mining.app.zxing.view.MipcaActivityCapture;

import org.junit.Test;
import org.litepal.LitePal;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Jobs J14–J19: returns to the factory, exception codes, and receiving the shipments sent to the outlet. */
public class StockJobsTest extends AppHarness {

    /** Codes of the data file: in the outlet's stock (A, B, C), at retailer 101, shipped but not received, at another outlet. */
    private static final String STOCK_A = "WL2026000103", STOCK_B = "WL2026000107", STOCK_C = "WL2026000110";
    private static final String AT_RETAILER = "WL2026000101", PENDING = "WL2026000111", ELSEWHERE = "WL2026000117";
    /**
     * A code absent from the data set, used to reach the invalid-code paths.
     */
    private static final String UNKNOWN = "WL2099000001";

    @Test
    public void j14_factoryReturnIsCheckedGroupedCountedAndSaved() {
        FcthhActivity fc = open(login(), R.id.lin_fcthh, FcthhActivity.class);
        scan(fc, STOCK_B, STOCK_C, STOCK_A);
        // Scanned codes are kept locally under user name 11 before any save.
        assertEquals(3, LitePal.where("UserName=?", "11").find(FcthhBean.class).size());
        assertTrue(screen(fc), screen(fc).contains("已录入 (3)件\nA类:1件　B类:1件　C类:1件"));
        List<String> rows = rows(fc, R.id.listview);
        assertEquals(3, rows.size());
        // Rows run newest first: scanning B, C, A lists A, C, B. Position 1 is therefore C, the
        // code deleted below.
        assertTrue(rows.toString(), rows.get(0).startsWith("物流码:" + STOCK_A + " (A类)\n本网点库存，可返厂")
                && rows.get(1).contains(STOCK_C + " (C类)") && rows.get(2).contains(STOCK_B + " (B类)"));

        ListView lv = fc.findViewById(R.id.listview);
        // Clicking the C row raises a confirmation that names the code, and confirming it lowers
        // the C count to 0.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        confirm("确定要删除" + STOCK_C + "吗？");
        assertTrue(screen(fc), screen(fc).contains("已录入 (2)件\nA类:1件　B类:1件　C类:0件"));

        type(fc, R.id.edi_bz, "包装破损");
        click(fc, R.id.btn_save);
        // The save finishes after the click returns, so the test polls for the success toast
        // before checking its results.
        waitUntil(() -> "提交成功".equals(toast()));
        settle();
        assertTrue(screen(fc), screen(fc).contains("已录入 (0)件"));
        assertEquals(0, rows(fc, R.id.listview).size());
        // A successful save empties both the shown list and the local table for user 11.
        assertEquals(0, LitePal.where("UserName=?", "11").find(FcthhBean.class).size());
        JsonObject saved = last(server.table("FcRecords"));
        // The sub-records follow the list order, A then B, and the counts 1/1/0 match the two
        // codes left after the delete.
        assertEquals("[" + STOCK_A + ", " + STOCK_B + "]", codes(saved).toString());
        assertEquals("1/1/0 包装破损 张经理", str(saved, "LX_NumberA") + "/" + str(saved, "LX_NumberB") + "/"
                + str(saved, "LX_NumberC") + " " + str(saved, "Remark") + " " + str(saved, "LX_ScanUserName"));
    }

    @Test
    public void j15_factoryReturnHistoryShowsTotalsRecordsAndCDetail() {
        FcthhActivity fc = open(login(), R.id.lin_fcthh, FcthhActivity.class);
        click(fc, R.id.title_you);
        Fcthh_lsActivity ls = follow(fc, Fcthh_lsActivity.class);
        settle();
        // Totals cover every record in range: A 1 + B 1 + C 2 = 4 pieces.
        assertTrue(screen(ls), screen(ls).contains("合计:4件　A类:1件　B类:1件　C类:2件"));
        List<String> rows = rows(ls, R.id.listview);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("FC20261212556\n操作人：\n李明\n数量：\n1件　 A类:0件　 B类:0件　 C类:1件"));
        assertTrue(rows.get(1), rows.get(1).contains("张经理") && rows.get(1).contains("包装破损\nWL2026000119(A类)\nWL2026000120(B类)\nWL2026000121(C类)"));
        // C-class codes are drawn in red.
        assertEquals(Color.RED, textView(ls, "WL2026000121(C类)").getCurrentTextColor());

        click(ls, R.id.btn_mx);
        Fcthh_ls_cActivity c = follow(ls, Fcthh_ls_cActivity.class);
        // The C detail groups C pieces by outlet, so the two records' C pieces, one each, make one
        // row of 2.
        assertEquals("[历城网点\n\n件数:2件\n]", rows(c, R.id.listview).toString());
    }

    @Test
    public void j16_exceptionCodesAreCheckedGroupedAndSaved() {
        YcmclActivity yc = open(login(), R.id.lin_ycmcl, YcmclActivity.class);
        scan(yc, AT_RETAILER, ELSEWHERE);
        assertTrue(screen(yc), screen(yc).contains("已录入 (2)件"));
        List<String> rows = rows(yc, R.id.listview);
        // Newest first again, so ELSEWHERE, scanned last, heads the list. Each row states what
        // saving will do to that code.
        assertTrue(rows.toString(), rows.get(0).contains(ELSEWHERE + " (A类)\n章丘网点库存，保存后调入网点库存")
                && rows.get(1).contains(AT_RETAILER + " (A类)\n已发往丰收农资店，保存后退回网点库存"));
        type(yc, R.id.edi_bz, "盘点发现");
        click(yc, R.id.btn_save);
        waitUntil(yc::isFinishing);
        // A successful save closes the screen, so the test waits on isFinishing and reads the
        // toast afterwards.
        assertEquals("保存成功", toast());
        JsonObject saved = last(server.table("YcRecords"));
        assertEquals("盘点发现 张经理 2", str(saved, "Remark") + " " + str(saved, "LX_ScanUserName") + " " + str(saved, "LX_Number"));
        JsonArray lines = saved.getAsJsonArray("lstSubInfo");
        // Index 1 is AT_RETAILER, the first code scanned, because sub-records keep the list's
        // newest-first order.
        assertEquals(AT_RETAILER + " 退回网点库存", str(lines.get(1).getAsJsonObject(), "WLM") + " " + str(lines.get(1).getAsJsonObject(), "OpResult"));
    }

    @Test
    public void j17_exceptionCodeHistoryListsRecords() {
        YcmclActivity yc = open(login(), R.id.lin_ycmcl, YcmclActivity.class);
        click(yc, R.id.title_you);
        Ycmcl_lsActivity ls = follow(yc, Ycmcl_lsActivity.class);
        settle();
        // The total is taken from the rows loaded so far.
        assertTrue(screen(ls), screen(ls).contains("合计件数:1件"));
        String row = rows(ls, R.id.listview).get(0);
        assertTrue(row, row.contains("YC20261205541\n操作人：\n李明") && row.contains("盘点多出")
                && row.contains("WL2026000123(A类)\nWL2026000124(C类)"));
        // An empty next page leaves the total of the rows shown.
        loadMore(ls.findViewById(R.id.listview));
        assertTrue(screen(ls), screen(ls).contains("合计件数:1件"));
    }

    @Test
    public void j18_aShipmentConfirmedAsReceivedLeavesTheList() {
        JieHuoFanKuiActivity jh = receiving(login());
        List<String> rows = rows(jh, R.id.rslv_jhfk);
        assertEquals(2, rows.size());
        // Two shipments are pending for this outlet. The first lists its two codes with count 2,
        // the second has count 4.
        assertTrue(rows.toString(), rows.get(0).contains("济南中转仓") && rows.get(0).contains("共计 ( 2 ) 件")
                && rows.get(0).contains("WL2026000115\nWL2026000116") && rows.get(1).contains("共计 ( 4 ) 件"));

        // Confirming receipt of row 0 drops it from the list, and the server then marks that
        // shipment State 1 with the receiver's name.
        click(row(jh, R.id.rslv_jhfk, 0), R.id.tv_jhfk_list_item_zc);
        waitUntil(() -> "提交成功".equals(toast()));
        settle();
        rows = rows(jh, R.id.rslv_jhfk);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("WL2026000111"));
        JsonObject sh = find(server.table("Shipments"), "LX_No", "FH202612150003");
        assertEquals("1 张经理", str(sh, "State") + " " + str(sh, "ReceiveUser"));
    }

    @Test
    public void j19_aReceivingExceptionIsStoredWithTheOperatorsNameAndPhone() {
        JieHuoFanKuiActivity jh = receiving(login());
        click(row(jh, R.id.rslv_jhfk, 1), R.id.tv_jhfk_list_item_yc);
        YiChangFanKuiActivity yc = follow(jh, YiChangFanKuiActivity.class);
        // A reason of only spaces counts as none: a toast asks for one and the screen stays open.
        type(yc, R.id.et_ycfk_yy, "   ");
        click(yc, R.id.btn_ycfk_tj);
        assertEquals("请输入异常原因！", toast());
        assertFalse(yc.isFinishing());

        type(yc, R.id.et_ycfk_yy, "少到一件");
        click(yc, R.id.btn_ycfk_tj);
        waitUntil(yc::isFinishing);
        assertEquals("提交成功", toast());
        // Going back to the list reloads it, hence the refresh toast. The shipment stays listed,
        // and the server holds it at State 2.
        back(yc, jh);
        assertEquals("刷新成功！", toast());
        settle();
        assertEquals(1, rows(jh, R.id.rslv_jhfk).size());
        // S4: the name and phone arrive under the record's own keys.
        JsonObject fb = last(server.table("ReceiveFeedbacks"));
        assertEquals("少到一件|FH202612100002|历城网点|张经理|13800000001", str(fb, "Content") + "|" + str(fb, "LX_No")
                + "|" + str(fb, "WangDianName") + "|" + str(fb, "OperatorName") + "|" + str(fb, "OperatorTel"));
        assertEquals("2", str(find(server.table("Shipments"), "LX_No", "FH202612100002"), "State"));
    }

    /** J14's mistake, codes that cannot go back to the factory, codes kept on the phone until deleted. */
    @Test
    public void factoryReturnRefusesEmptyAndUnreturnableCodesAndKeepsCodesUntilDeleted() {
        MainActivity main = login();
        FcthhActivity fc = open(main, R.id.lin_fcthh, FcthhActivity.class);
        click(fc, R.id.btn_save);
        // Saving with no codes only shows a toast.
        assertEquals("请添加物流码", toast());

        scan(fc, PENDING, UNKNOWN, ELSEWHERE);
        List<String> rows = rows(fc, R.id.listview);
        // Unreturnable and unknown codes are listed rather than refused at scan time. An unknown
        // code shows an empty class, "(类)".
        assertTrue(rows.toString(), rows.get(0).contains(PENDING + " (A类)\n发往历城网点，尚未接收，不能返厂")
                && rows.get(1).contains(UNKNOWN + " (类)\n无效物流码") && rows.get(2).contains(ELSEWHERE + " (A类)\n章丘网点库存，不能返厂"));
        assertEquals(Color.RED, textView(fc, "物流码:" + PENDING + " (A类)\n发往历城网点，尚未接收，不能返厂").getCurrentTextColor());
        click(fc, R.id.btn_save);
        // One row that cannot go back blocks the whole save, and the server keeps only the two
        // records it starts with.
        assertEquals("列表中存在无需处理的正常物流码，请删除后重新提交!", toast());
        assertEquals(2, server.table("FcRecords").size());

        // The codes stay on the phone: the screen opened again shows them again, and a kept code is not added twice.
        fc.finish();
        back(fc, main);
        fc = open(main, R.id.lin_fcthh, FcthhActivity.class);
        assertEquals(3, rows(fc, R.id.listview).size());
        scan(fc, ELSEWHERE);
        // Rescanning a kept code is refused with a toast, and the count stays at 3.
        assertEquals("该物流码已添加", toast());
        assertEquals(3, rows(fc, R.id.listview).size());
        click(fc, R.id.tv_delall);
        confirm("确定删除全部物流码吗？");
        assertTrue(screen(fc), screen(fc).contains("已录入 (0)件\nA类:0件　B类:0件　C类:0件"));
        // Once the list is empty, the delete-all control is hidden.
        assertEquals(View.GONE, fc.findViewById(R.id.tv_delall).getVisibility());
        assertEquals(0, LitePal.where("UserName=?", "11").find(FcthhBean.class).size());
    }

    /** J16's mistake, an unknown code, and a normal stock code that blocks saving until it is deleted. */
    @Test
    public void exceptionCodesRefuseEmptyUnknownAndNormalCodes() {
        YcmclActivity yc = open(login(), R.id.lin_ycmcl, YcmclActivity.class);
        click(yc, R.id.btn_save);
        assertEquals("请添加物流码", toast());

        scan(yc, UNKNOWN);
        // Unlike the factory-return screen, an unknown code here raises a dialog and is not
        // listed.
        assertTrue(texts(dialog().getWindow().getDecorView()), texts(dialog().getWindow().getDecorView()).contains("无效物流码"));
        assertEquals(0, rows(yc, R.id.listview).size());

        scan(yc, STOCK_A, ELSEWHERE);
        List<String> rows = rows(yc, R.id.listview);
        // A code already in this outlet's stock needs no handling, and it blocks saving until it
        // is deleted.
        assertTrue(rows.toString(), rows.get(0).contains(ELSEWHERE) && rows.get(1).contains(STOCK_A + " (A类)\n本网点库存，无需处理"));
        click(yc, R.id.btn_save);
        assertEquals("列表中存在无需处理的正常物流码，请删除后重新提交!", toast());
        // Row 1 is STOCK_A, because ELSEWHERE was scanned after it and sits on top. Its delete
        // button asks for confirmation.
        click(row(yc, R.id.listview, 1), R.id.img_del);
        confirm("确定要删除" + STOCK_A + "吗？");
        assertEquals(1, rows(yc, R.id.listview).size());
        click(yc, R.id.tv_delall);
        confirm("确定删除全部物流码吗？");
        assertTrue(screen(yc), screen(yc).contains("已录入 (0)件"));
        // Nothing was saved, so the server still holds its one starting record.
        assertEquals(1, server.table("YcRecords").size());
    }

    /** J18: a load-more that fails says why, and the next one asks for the same page again. */
    @Test
    public void receivingLoadMoreThatFailsIsAskedAgain() throws IOException {
        JsonObject seed = find(server.table("Shipments"), "LX_No", "FH202612100002");
        // Five copies of a pending shipment, FH202001010001 to FH202001010005 with 2020 scan
        // times, make 7 pending. The first page shows 5, so page two holds the other 2.
        for (int i = 1; i <= 5; i++) {
            JsonObject copy = seed.deepCopy();
            copy.addProperty("LX_No", "FH20200101000" + i);
            copy.addProperty("LX_ScanTime", "2020-01-0" + i + " 08:00:00");
            server.table("Shipments").add(copy);
        }
        JieHuoFanKuiActivity jh = receiving(login());
        assertEquals(5, rows(jh, R.id.rslv_jhfk).size());
        // With the server unreachable, the load-more fails with a toast. After pointing back, the
        // next load-more must fetch page two, not page three, to reach 7 rows.
        unreachable();
        loadMore(jh.findViewById(R.id.rslv_jhfk));
        waitUntil(() -> toast() != null && toast().startsWith("访问网络异常"));
        pointAt(context, server.getPort());
        loadMore(jh.findViewById(R.id.rslv_jhfk));
        assertEquals(7, rows(jh, R.id.rslv_jhfk).size());
    }

    /** G3: pages of 10 records, totals over the whole range, the C detail sent once; the date range filters. */
    @Test
    public void factoryReturnHistoryPagesAndFiltersByDate() throws IOException {
        JsonObject seed = server.table("FcRecords").get(0).getAsJsonObject();
        // Ten copies of the first record raise the totals from 4 to 34: A 1+10=11, B 11 and C
        // 2+10=12. So each copy carries one piece of each class.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = seed.deepCopy();
            copy.addProperty("FC_No", "FC" + (900 + i));
            server.table("FcRecords").add(copy);
        }
        FcthhActivity fc = open(login(), R.id.lin_fcthh, FcthhActivity.class);
        click(fc, R.id.title_you);
        Fcthh_lsActivity ls = follow(fc, Fcthh_lsActivity.class);
        settle();
        assertTrue(screen(ls), screen(ls).contains("合计:34件　A类:11件　B类:11件　C类:12件"));
        // Twelve records, ten to a page.
        assertEquals(10, rows(ls, R.id.listview).size());
        // A load-more that fails does not skip its page.
        unreachable();
        loadMore(ls.findViewById(R.id.listview));
        // On this screen the failure appears in a dialog, not a toast.
        waitUntil(() -> texts(dialog().getWindow().getDecorView()).contains("访问网络异常"));
        pointAt(context, server.getPort());
        loadMore(ls.findViewById(R.id.listview));
        assertEquals(12, rows(ls, R.id.listview).size());
        click(ls, R.id.btn_mx);
        // The C detail covers the whole range, all 12 C pieces, not only those in the loaded rows.
        assertEquals("[历城网点\n\n件数:12件\n]", rows(follow(ls, Fcthh_ls_cActivity.class), R.id.listview).toString());

        // The start date is set to the first ten characters of one record's scan time, its
        // yyyy-MM-dd day. After the query, only that record remains.
        String day = str(find(server.table("FcRecords"), "FC_No", "FC20261212556"), "LX_ScanTime").substring(0, 10);
        pickDate(ls, R.id.edi_ks, LocalDate.parse(day));
        click(ls, R.id.btn_cx);
        settle();
        assertTrue(screen(ls), screen(ls).contains("合计:1件　A类:0件　B类:0件　C类:1件"));
        assertEquals(1, rows(ls, R.id.listview).size());
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        // Clicks the control, hands the expected class to follow, lets pending work run, and
        // returns the opened page.
        click(from, id);
        T page = follow(from, cls);
        settle();
        return page;
    }

    /** 设置 → 接货反馈. */
    private JieHuoFanKuiActivity receiving(MainActivity main) {
        ShiZhiActivity sz = open(main, R.id.title_you, ShiZhiActivity.class);
        JieHuoFanKuiActivity jh = open(sz, R.id.ll_sz_jhfk, JieHuoFanKuiActivity.class);
        return jh;
    }

    /** 添加 → the scanner stand-in: types each code, then 完成. */
    private void scan(Activity page, String... codes) {
        // Every code goes through the capture screen's input and add button before done. The page
        // is checked only after returning to it and settling.
        click(page, R.id.btn_add);
        MipcaActivityCapture cap = follow(page, MipcaActivityCapture.class);
        for (String c : codes) {
            type(cap, MipcaActivityCapture.ID_INPUT, c);
            click(cap, MipcaActivityCapture.ID_ADD);
        }
        click(cap, MipcaActivityCapture.ID_DONE);
        back(cap, page);
        settle();
    }

    private static void confirm(String message) {
        // The dialog must contain the expected message before its positive button is pressed; a
        // false result from performClick fails the test.
        assertTrue(texts(dialog().getWindow().getDecorView()), texts(dialog().getWindow().getDecorView()).contains(message));
        assertTrue(dialog().findViewById(R.id.btn_dialog_positive).performClick());
        settle();
    }

    private static void click(View v, int id) {
        // performClick returns true only when a click listener ran, so a control with no handler
        // fails here.
        assertTrue(v.findViewById(id).performClick());
        settle();
    }

    /** Row i of a list as the list draws it (laid out, so that nested grids show their codes). */
    private static View row(Activity a, int listId, int i) {
        ListView lv = a.findViewById(listId);
        ListAdapter ad = lv.getAdapter();
        // A header-wrapped adapter is unwrapped, so index i counts data rows and never the header.
        if (ad instanceof HeaderViewListAdapter) {
            ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        }
        // A null convertView makes the adapter build a fresh row, independent of the views the
        // list already shows.
        View v = ad.getView(i, null, lv);
        // Exact list width and unbounded height, so the row takes its full natural height.
        v.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    private static List<String> rows(Activity a, int listId) {
        ListAdapter ad = ((ListView) a.findViewById(listId)).getAdapter();
        // The count comes from the wrapped adapter, so header and footer views are not read as
        // rows.
        int n = ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter().getCount() : ad.getCount();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            r.add(texts(row(a, listId, i)));
        }
        return r;
    }

    private static TextView textView(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case,
        // and the first match is returned.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        return (TextView) found.get(0);
    }

    private static JsonObject last(JsonArray table) {
        // The last element is the record appended most recently.
        return table.get(table.size() - 1).getAsJsonObject();
    }

    private static JsonObject find(JsonArray table, String key, String value) {
        for (JsonElement e : table) {
            // The comparison goes through str, so a record missing the key never matches a
            // non-empty value. The method returns null when nothing matches.
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> codes(JsonObject record) {
        List<String> r = new ArrayList<>();
        for (JsonElement e : record.getAsJsonArray("lstSubInfo")) {
            // Collects the WLM of each sub-record, in the record's own order.
            r.add(str(e.getAsJsonObject(), "WLM"));
        }
        return r;
    }

    private static String str(JsonObject o, String key) {
        // Missing keys and JSON nulls both read as an empty string, so joined strings can be
        // compared as a whole.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
