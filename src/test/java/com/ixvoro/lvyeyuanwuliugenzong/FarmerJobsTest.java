/*
 * Robolectric tests for the purchase-registration tab and the farmer-archive screens, run against
 * the harness's server, whose tables the tests read to check what a submit wrote. Each test logs
 * in and opens a tab through purchaseTab or farmerTab. It then moves between activities with
 * follow and back, and checks screen texts, toasts and the last row of a server table. The helpers
 * row and pick only see list rows that are laid out, so the screen size fixed by the class's
 * Config decides which rows they can find.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.stubcontacts.StubContactsProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J24-J30: purchase registration (购买登记 tab) and the farmer archives (农户管理 tab). */
@Config(qualifiers = "w360dp-h800dp")
public class FarmerJobsTest extends AppHarness {

    // ------------------------------------------------------------------ J24 购买登记

    @Test
    public void recordsAPurchaseForAFarmerFoundByPhone() {
        // purchaseTab returns once the retailer field is filled, and the default retailer here is
        // 刘强, whose farmer 王建国 is looked up by phone next.
        MainActivity main = purchaseTab();
        assertEquals("刘强", text(main, R.id.et_xzlss));
        type(main, R.id.et_rcdj_phone, "13512340001");
        // 10盒 + 5包 bought at the shop and 6盒 at a farmer meeting.
        waitUntil(() -> "21包".equals(text(main, R.id.tv_rcdj_ljgm)));
        String s = screen(main);
        // The whole screen text is the assertion message, so a failure shows everything that was
        // on screen.
        assertTrue(s, s.contains("王建国") && s.contains("王舍人村") && s.contains("30") && s.contains("6盒\n") && s.contains("10盒\n"));

        // Choosing tv_pop_jian in the unit popup is what makes the stored unit 件; the contacts
        // test skips the popup and stores 盒.
        click(main, R.id.tv_rcdjfrag_gml);
        assertTrue(popup().findViewById(R.id.tv_pop_jian).performClick());
        type(main, R.id.et_rcdj_gml, "2");
        click(main, R.id.btn_rcdj_tj);
        waitUntil(() -> toast() != null && toast().startsWith("提交成功"));
        // After a successful submit the phone, amount and total are reset, while the village field
        // keeps its value.
        assertEquals("", text(main, R.id.et_rcdj_phone));
        assertEquals("", text(main, R.id.et_rcdj_gml));
        assertEquals("0包", text(main, R.id.tv_rcdj_ljgm));
        assertEquals("王舍人村", text(main, R.id.et_rcdj_cz));
        // last reads the final element of the server table, which is the record the submit just
        // appended.
        JsonObject b = last("BuyRecords");
        assertEquals("1001", b.get("FarmerID").getAsString());
        assertEquals("件", b.get("ProductUnit").getAsString());
        assertEquals(2, b.get("BuyCount").getAsInt());

        // The same farmer again: the new purchase heads his history and counts in his total (1件 = 200包).
        type(main, R.id.et_rcdj_phone, "13512340001");
        // The new total is the 21 earlier packs plus 2件 at 200 packs each: 21 + 400 = 421包.
        waitUntil(() -> "421包".equals(text(main, R.id.tv_rcdj_ljgm)));
        assertTrue(screen(main).contains("2件\n"));
    }

    @Test
    public void retailerPopupContactsAndNameSearchFillThePurchaseForm() {
        // The stub provider is registered and emptied, so the one contact added here is the only
        // one the contacts page lists.
        StubContactsProvider.register();
        StubContactsProvider.clear();
        StubContactsProvider.add("钱多多", "+86 137-0000-1111");
        MainActivity main = purchaseTab();
        click(main, R.id.et_xzlss);
        pick((ListView) popup().findViewById(R.id.lv_popwin_view), "王芳");
        assertEquals("王芳", text(main, R.id.et_xzlss));

        // A new farmer from the contacts is created under the chosen retailer.
        click(main, R.id.ll_rcdj_txl);
        TxlActivity txl = follow(main, TxlActivity.class);
        pick((ListView) txl.findViewById(R.id.lv_txl), "钱多多");
        back(txl, main);
        settle();
        // The contact's number "+86 137-0000-1111" reaches the form as the bare 11 digits, without
        // the +86 prefix, spaces or dashes.
        assertEquals("13700001111", text(main, R.id.et_rcdj_phone));
        assertEquals("钱多多", text(main, R.id.et_rcdj_name));
        type(main, R.id.et_rcdj_cz, "荷花村");
        type(main, R.id.et_rcdj_ms, "8");
        type(main, R.id.et_rcdj_gml, "3");
        click(main, R.id.btn_rcdj_tj);
        waitUntil(() -> toast() != null && toast().startsWith("提交成功"));
        JsonObject fm = last("Farmers");
        assertEquals("13700001111", fm.get("Mobile").getAsString());
        // 102 is the retailer picked in the popup, so the new farmer belongs to that retailer and
        // not to the default one.
        assertEquals(102, fm.get("RetailerID").getAsInt());
        // No unit popup was opened in this test, so the purchase keeps the unit 盒.
        assertEquals("盒", last("BuyRecords").get("ProductUnit").getAsString());

        // A name search of this retailer's farmers offers 杨桂兰; picking her fills the form.
        type(main, R.id.et_rcdj_name, "杨");
        // The search click is inside the wait condition and is repeated on every check until the
        // results popup holds a first name row, because a single early click may come before the
        // matches are in.
        waitUntil(() -> {
            click(main, R.id.iv_rcdjfrag_search);
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView().findViewById(R.id.tv_pop_name1) != null;
        });
        TextView first = popup().findViewById(R.id.tv_pop_name1);
        assertEquals("杨桂兰", first.getText().toString());
        // 杨桂兰 is the only match, so the second result slot is hidden.
        assertEquals(View.GONE, popup().findViewById(R.id.tv_pop_name2).getVisibility());
        assertTrue(first.performClick());
        // Picking her loads her purchase total, and the wait ends when it reads 6包; her phone,
        // village and acreage fill the form as well.
        waitUntil(() -> "6包".equals(text(main, R.id.tv_rcdj_ljgm)));
        assertEquals("15900000005", text(main, R.id.et_rcdj_phone));
        assertEquals("荷花村", text(main, R.id.et_rcdj_cz));
        assertEquals("12", text(main, R.id.et_rcdj_ms));
    }

    @Test
    public void purchaseFormRefusesMissingValuesAndAZeroAmount() {
        MainActivity main = purchaseTab();
        // The count is taken first, so the final check can prove that none of the refused submits
        // wrote a purchase.
        int before = server.table("BuyRecords").size();
        click(main, R.id.btn_rcdj_tj);
        assertEquals("请输入手机号！", toast());
        type(main, R.id.et_rcdj_phone, "1290000");
        click(main, R.id.btn_rcdj_tj);
        assertEquals("手机号格式错误！", toast());
        type(main, R.id.et_rcdj_phone, "13900001234");
        // settle lets any work started by the typed phone finish before the next submit is
        // checked.
        settle();
        click(main, R.id.btn_rcdj_tj);
        assertEquals("请输入姓名！", toast());
        type(main, R.id.et_rcdj_name, "张三");
        settle();
        // The village field can hold a value by itself, as the first test shows it surviving a
        // submit, so it is emptied before the missing-village message is expected.
        type(main, R.id.et_rcdj_cz, "");
        click(main, R.id.btn_rcdj_tj);
        assertEquals("请输入村庄！", toast());
        type(main, R.id.et_rcdj_cz, "东坡村");
        click(main, R.id.btn_rcdj_tj);
        assertEquals("请输入亩数！", toast());
        type(main, R.id.et_rcdj_ms, "5");
        click(main, R.id.btn_rcdj_tj);
        assertEquals("请输入购买量！", toast());
        type(main, R.id.et_rcdj_gml, "0");
        click(main, R.id.btn_rcdj_tj);
        // A zero amount passes the empty check but gets a message of its own.
        assertEquals("购买量不能为0！", toast());
        settle();
        // settle comes first so that a late write would already show in the count.
        assertEquals(before, server.table("BuyRecords").size());
    }

    // ------------------------------------------------------------------ J25-J27 农户管理

    @Test
    public void farmerTabShowsOutletTotalsAndRanksRetailers() {
        MainActivity main = farmerTab();
        // The outlet totals sum every retailer: 9 farmers and 332 mu.
        assertEquals("9人", text(main, R.id.tv_wdinfo_list_item_hy));
        assertEquals("332亩", text(main, R.id.tv_wdinfo_list_item_mu));
        String s = screen(main);
        // 刘强's farmers: 21 + 4 + 40 packs bought (at the shop and at meetings).
        assertTrue(s, s.contains("刘强\n农户人数：3\n累计亩数：100\n累计购买：65\n"));
        // In the default order 赵四 comes before 周军. Each order is proven only by where names fall
        // in the screen text, compared with indexOf.
        assertTrue(s, s.indexOf("赵四") < s.indexOf("周军"));

        ((Spinner) main.findViewById(R.id.sp_hygl_order)).setSelection(1);
        // The reordered list is awaited rather than asserted at once after setSelection; selection
        // 1 is expected to put 周军 ahead of 赵四.
        waitUntil(() -> screen(main).indexOf("周军") < screen(main).indexOf("赵四"));
        s = screen(main);
        assertTrue(s, s.indexOf("刘强") < s.indexOf("王芳") && s.indexOf("王芳") < s.indexOf("周军"));
        ((Spinner) main.findViewById(R.id.sp_hygl_order)).setSelection(3);
        // Selection 3 is expected to bring 赵四 ahead of 王芳.
        waitUntil(() -> screen(main).indexOf("赵四") < screen(main).indexOf("王芳"));
    }

    @Test
    public void retailerArchiveShowsMaskedPhonesAndDials() {
        MainActivity main = farmerTab();
        DnhDaActivity da = archive(main, "刘强");
        // archive opened 刘强's list, and its title counts his 3 farmers.
        assertEquals("共3人", text(da, R.id.title_you));
        String s = screen(da);
        // Phones are masked to the first three and last four digits, and the full number
        // 13512340001 appears nowhere on screen.
        assertTrue(s, s.contains("王建国\n135****0001\n") && s.contains("30亩\n21包\n种植大户，常年种小麦"));
        assertTrue(s, s.contains("李秀英") && s.contains("张伟") && !s.contains("13512340001"));
        // The dial view inside the row is clicked directly, not the row, so the dial action is
        // tested instead of the details page.
        row(da, R.id.lv_dnhda, "王建国").findViewById(R.id.ll_hytxl_item_ddh).performClick();
        Intent dial = shadowOf(da).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the unmasked number as a tel: URI.
        assertEquals("tel:13512340001", dial.getDataString());
    }

    @Test
    public void searchFindsFarmersOfTheWholeOutlet() {
        MainActivity main = farmerTab();
        click(main, R.id.btn_search);
        assertEquals("请输入查询内容！", toast());
        // An empty query only shows a message and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.et_dnhda, "郭店");
        click(main, R.id.btn_search);
        // The 郭店 search opens the archive page as a result view with 周红梅 and 吴长江, and without 王建国.
        DnhDaActivity da = waitAndFollow(main, DnhDaActivity.class);
        assertEquals("共2人", text(da, R.id.title_you));
        // The add button is hidden in a search result, unlike a retailer's archive, where the next
        // test taps it.
        assertEquals(View.GONE, da.findViewById(R.id.tv_frag2_add).getVisibility());
        String s = screen(da);
        assertTrue(s, s.contains("周红梅") && s.contains("吴长江") && !s.contains("王建国"));
    }

    // ------------------------------------------------------------------ J28 新增大农户

    @Test
    public void addsABigFarmerFromTheContactsAfterTheDuplicateCheck() {
        StubContactsProvider.register();
        StubContactsProvider.clear();
        StubContactsProvider.add("赵六", "13700002222");
        DnhDaActivity da = archive(farmerTab(), "刘强");
        // Waiting for 共3人 fixes the count before the add, so the later 共4人 proves that exactly one
        // farmer was added.
        waitUntil(() -> "共3人".equals(text(da, R.id.title_you)));
        click(da, R.id.tv_frag2_add);
        AddDnhDaActivity add = follow(da, AddDnhDaActivity.class);

        // Typing an existing farmer's phone raises the duplicate dialog before any save. The
        // dialog names the phone and the farmer it belongs to, 李秀英.
        type(add, R.id.et_add_phone, "15866660002");
        MyAlertDialog dup = myAlert();
        assertTrue(texts(dup.getWindow().getDecorView()).contains("该农户档案已存在！\n手机号：15866660002\n姓名：李秀英"));
        // Confirming the duplicate dialog empties the phone field so that another number can be
        // entered.
        dup.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("", text(add, R.id.et_add_phone));

        click(add, R.id.ll_add_dnhda_txl);
        TxlActivity txl = follow(add, TxlActivity.class);
        pick((ListView) txl.findViewById(R.id.lv_txl), "赵六");
        back(txl, add);
        settle();
        assertEquals("赵六", text(add, R.id.et_add_name));
        type(add, R.id.et_add_cz, "北园村");
        type(add, R.id.et_add_ms, "18");
        type(add, R.id.et_add_remark, "新客户");
        click(add, R.id.btn_add_sure);
        MyAlertDialog done = myAlert();
        assertTrue(texts(done.getWindow().getDecorView()).contains("添加成功"));
        done.findViewById(R.id.btn_dialog_positive).performClick();
        back(add, da);
        // Back in the archive the list reloads, showing the new count and the new row with its
        // masked phone.
        waitUntil(() -> "共4人".equals(text(da, R.id.title_you)));
        assertTrue(screen(da).contains("赵六\n137****2222\n"));
        JsonObject fm = last("Farmers");
        // 101 is the retailer whose archive the add page was opened from.
        assertEquals(101, fm.get("RetailerID").getAsInt());
        assertEquals("新客户", fm.get("Remark").getAsString());
    }

    @Test
    public void addFarmerChecksThePhoneTheFieldsAndALargeAcreage() {
        DnhDaActivity da = archive(farmerTab(), "王芳");
        click(da, R.id.tv_frag2_add);
        AddDnhDaActivity add = follow(da, AddDnhDaActivity.class);
        // The count lets the declined large acreage be shown to write nothing.
        int before = server.table("Farmers").size();
        click(add, R.id.btn_add_sure);
        assertEquals("请输入手机号！", toast());
        type(add, R.id.et_add_phone, "123");
        click(add, R.id.btn_add_sure);
        assertEquals("请输入正确格式的手机号！", toast());
        type(add, R.id.et_add_phone, "13700003333");
        settle();
        click(add, R.id.btn_add_sure);
        assertEquals("请输入姓名！", toast());
        type(add, R.id.et_add_name, "孔明");
        click(add, R.id.btn_add_sure);
        assertEquals("请输入村庄！", toast());
        type(add, R.id.et_add_cz, "华山村");
        click(add, R.id.btn_add_sure);
        assertEquals("请输入亩数！", toast());
        // An 11-digit acreage is refused as malformed before any size check.
        type(add, R.id.et_add_ms, "12345678901");
        click(add, R.id.btn_add_sure);
        assertEquals("请输入正确的亩数！", toast());

        // 12000 mu is well-formed but large enough to raise a confirmation AlertDialog instead of
        // saving.
        type(add, R.id.et_add_ms, "12000");
        click(add, R.id.btn_add_sure);
        AlertDialog check = (AlertDialog) dialog();
        assertTrue(check.isShowing());
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 亩数错误
        // The main looper is idled so the dismiss is processed before isShowing is read; the field
        // is then empty and no farmer was written.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(check.isShowing());
        assertEquals("", text(add, R.id.et_add_ms));
        settle();
        assertEquals(before, server.table("Farmers").size());

        type(add, R.id.et_add_ms, "12000");
        click(add, R.id.btn_add_sure);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        MyAlertDialog done = myAlert();
        // Continuing to add empties the phone for the next farmer, keeps the village and leaves
        // the page open.
        done.findViewById(R.id.btn_dialog_negative).performClick(); // 继续添加
        assertEquals(12000, last("Farmers").get("Mu").getAsInt());
        assertEquals("", text(add, R.id.et_add_phone));
        assertEquals("华山村", text(add, R.id.et_add_cz));
        assertFalse(add.isFinishing());
    }

    // ------------------------------------------------------------------ J29-J30 农户详情、修改

    @Test
    public void farmerDetailsDialTextAndListCallsAndPurchases() {
        DnhDaActivity da = archive(farmerTab(), "刘强");
        DnhDaXqActivity xq = details(da, "王建国");
        assertEquals("13512340001", text(xq, R.id.tv_dnhxq_phone));
        assertEquals("王舍人村", text(xq, R.id.tv_dnhxq_cz));
        assertEquals("30亩", text(xq, R.id.tv_dnhxq_ms));
        // The expected call time is read from CallLogs row 1102 on the server instead of being
        // written into the test.
        assertEquals("最后一次通话时间：" + time("CallLogs", 1102, "CallTime"), text(xq, R.id.tv_dnhxq_lastthtime));
        assertTrue(text(xq, R.id.tv_dnhxq_msgcontent).contains("冬季势能大会"));
        // The totals agree with the purchase tab: 21包 in all, and 6盒 as the last purchase.
        assertEquals("21包", text(xq, R.id.tv_dnhxq_ljpaysl));
        assertEquals("6盒", text(xq, R.id.tv_dnhxq_lastpaysl));
        assertEquals("120分", text(xq, R.id.tv_dnhxq_jf));

        click(xq, R.id.iv_dnhxq_phone);
        // Dialling and texting both use the full number, as a tel: and an smsto: URI.
        assertEquals("tel:13512340001", shadowOf(xq).getNextStartedActivity().getDataString());
        click(xq, R.id.iv_dnhxq_msg);
        Intent sms = shadowOf(xq).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13512340001", sms.getDataString());

        click(xq, R.id.rl_dnhxq_thjlxq);
        ThRecordActivity th = follow(xq, ThRecordActivity.class);
        String s = screen(th);
        // The >= 0 check guards the order check, because a missing entry would give -1 and pass
        // the less-than.
        assertTrue(s, s.indexOf("通话1分钟") >= 0 && s.indexOf("通话1分钟") < s.indexOf("通话3分钟"));
        click(xq, R.id.rl_dnhxq_ljgm);
        LookDjjlRcdjXqActivity buys = follow(xq, LookDjjlRcdjXqActivity.class);
        // Waiting for 10盒 ensures the purchase list has loaded before its order, 6盒, 5包, 10盒, is
        // checked.
        waitUntil(() -> screen(buys).contains("10盒"));
        s = screen(buys);
        assertTrue(s, s.indexOf("6盒") < s.indexOf("5包") && s.indexOf("5包") < s.indexOf("10盒"));
    }

    @Test
    public void editedFarmerShowsChangedInTheDetails() {
        DnhDaActivity da = archive(farmerTab(), "刘强");
        DnhDaXqActivity xq = details(da, "张伟");
        // title_you on the details page opens the edit page, prefilled with the current values.
        click(xq, R.id.title_you);
        XgDnhActivity xg = follow(xq, XgDnhActivity.class);
        assertEquals("张伟", text(xg, R.id.et_xg_name));
        assertEquals("北园村", text(xg, R.id.et_xg_cz));
        assertEquals("50", text(xg, R.id.et_xg_ms));
        assertEquals("合作社负责人", text(xg, R.id.et_xg_remark));

        type(xg, R.id.et_xg_cz, "");
        click(xg, R.id.btn_xg_sure);
        assertEquals("请输入村庄！", toast());
        type(xg, R.id.et_xg_phone, "123");
        click(xg, R.id.btn_xg_sure);
        // The village is still empty here, yet the phone message comes, so the phone is checked
        // before the village.
        assertEquals("请输入正确格式的手机号！", toast());
        type(xg, R.id.et_xg_phone, "18653120033");
        type(xg, R.id.et_xg_cz, "北园新村");
        type(xg, R.id.et_xg_ms, "12345678901");
        click(xg, R.id.btn_xg_sure);
        assertEquals("请输入正确的亩数！", toast());
        // An 11-digit acreage keeps the edit page open.
        assertFalse(xg.isFinishing());

        type(xg, R.id.et_xg_phone, "18653120033");
        type(xg, R.id.et_xg_cz, "北园新村");
        type(xg, R.id.et_xg_ms, "55");
        click(xg, R.id.btn_xg_sure);
        // A valid save finishes the edit page, and the details page then shows the new village,
        // acreage and phone.
        waitUntil(xg::isFinishing);
        back(xg, xq);
        waitUntil(() -> "北园新村".equals(text(xq, R.id.tv_dnhxq_cz)));
        assertEquals("55亩", text(xq, R.id.tv_dnhxq_ms));
        assertEquals("18653120033", text(xq, R.id.tv_dnhxq_phone));
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity purchaseTab() {
        MainActivity main = login();
        // fram3 opens the purchase tab, which is ready once the retailer field has text.
        click(main, R.id.fram3);
        waitUntil(() -> text(main, R.id.et_xzlss).length() > 0);
        settle();
        return main;
    }

    private MainActivity farmerTab() {
        MainActivity main = login();
        // fram4 opens the farmer tab, which is ready when the retailer count reads 5个 and rows
        // with 农户人数 are drawn.
        click(main, R.id.fram4);
        waitUntil(() -> "5个".equals(text(main, R.id.tv_lss_item_lss)) && screen(main).contains("农户人数"));
        settle();
        return main;
    }

    private DnhDaActivity archive(MainActivity main, String retailer) {
        pick((ListView) main.findViewById(R.id.lv_dnhda), retailer);
        DnhDaActivity da = follow(main, DnhDaActivity.class);
        // The wait ends when the title no longer reads 共0人, that is once at least one farmer has
        // been counted.
        waitUntil(() -> !"共0人".equals(text(da, R.id.title_you)));
        settle();
        return da;
    }

    private DnhDaXqActivity details(DnhDaActivity da, String farmer) {
        pick((ListView) da.findViewById(R.id.lv_dnhda), farmer);
        DnhDaXqActivity xq = follow(da, DnhDaXqActivity.class);
        // The details page is ready when its title shows the farmer's name.
        waitUntil(() -> farmer.equals(text(xq, R.id.title_text)));
        settle();
        return xq;
    }

    private static View popup() {
        // Robolectric keeps the application's latest popup window, and popup fails unless that
        // window is still showing.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup", p != null && p.isShowing());
        return p.getContentView();
    }

    private static MyAlertDialog myAlert() {
        // The wait is for the app's own MyAlertDialog, not a plain AlertDialog, to be the current
        // dialog and showing.
        waitUntil(() -> dialog() instanceof MyAlertDialog && dialog().isShowing());
        return (MyAlertDialog) dialog();
    }

    /** The shown row of the list whose texts contain the given one. */
    private static View row(Activity a, int listId, String content) {
        ListView lv = a.findViewById(listId);
        // getChildCount covers only laid-out rows, so a row scrolled out of view is not found and
        // the method fails.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(content)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + content);
    }

    /** Taps the shown row of the list whose texts contain the given one. */
    private static void pick(ListView lv, String content) {
        // Idling first lets pending layout and adapter updates run, so the list's children exist.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            if (texts(v).contains(content)) {
                // Child index i maps to adapter position firstVisible + i; for example, with
                // position 2 first visible, child 1 is position 3.
                int position = lv.getFirstVisiblePosition() + i;
                // performItemClick returns true only when a click listener is set, so a list
                // without one fails here.
                assertTrue(lv.performItemClick(v, position, lv.getItemIdAtPosition(position)));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row with " + content);
    }

    private JsonObject last(String table) {
        return server.table(table).get(server.table(table).size() - 1).getAsJsonObject();
    }

    private String time(String table, int id, String field) {
        // Every row is scanned for the matching ID, and the method fails if none has it.
        for (JsonElement e : server.table(table)) {
            if (e.getAsJsonObject().get("ID").getAsInt() == id) {
                return e.getAsJsonObject().get(field).getAsString();
            }
        }
        throw new AssertionError("no row " + id);
    }
}
