/*
 * Robolectric UI tests that drive the group-SMS screens (message list, send screen, retailer
 * picker, template chooser) and the operator-management screens against a stub server. Each test
 * logs in, reaches its screen through the private open… helpers, acts on views, and waits for the
 * asynchronous answers with waitUntil or settle. It then checks shown texts, toasts, dialogs and
 * the stub server's JSON tables. Some tests edit those tables directly before or during a run to
 * set up their case, and the assertions on the tables count rows the app's requests added or
 * removed.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;


import stubserver.StubServer;

/** Group SMS (J37–J39) and operators (J40–J44). */
public class SmsOperatorJobsTest extends AppHarness {

    // ---------------------------------------------------------------- J37–J39 group SMS

    @Test
    public void sentMessagesShowWithTheirAuditState() {
        // openMessages returns only after at least two rows have loaded, so the screen text
        // already holds both seeded messages.
        MsgListActivity list = openMessages(login());
        String s = screen(list);
        assertTrue(s, s.contains("刘强、王芳、赵四(零售商3个、农户6人)"));
        assertTrue(s, s.contains("【示例信息服务社】冬季势能大会12月8日在历城区会展中心召开，欢迎参加！"));
        assertTrue(s, s.contains("周军(零售商1个、农户2人)"));
        // Only the refused message carries this label: the server's reason after "未通过：".
        assertTrue(s, s.contains("未通过：短信含有违禁词“中奖”"));
    }

    @Test
    public void refusedRowShowsItsRemarkEvenInARecycledRow() {
        // S10: a row view last bound to a passed message (label hidden) is reused for a refused one.
        MsgListActivity list = openMessages(login());
        ListView lv = list.findViewById(R.id.frag3_list);
        int passed = position(lv, "刘强、王芳、赵四"), refused = position(lv, "周军");
        // A null convertView makes the adapter inflate a fresh row; binding the passed message
        // hides the state label.
        View v = lv.getAdapter().getView(passed, null, lv);
        TextView state = v.findViewById(R.id.tv_qfmsg_item_msgstate);
        assertEquals(View.GONE, state.getVisibility());
        // The identity check proves the adapter reused v, so binding the refused row must set the
        // label visible again itself; a GONE left from the earlier bind would otherwise stay.
        assertTrue(v == lv.getAdapter().getView(refused, v, lv));
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("未通过：短信含有违禁词“中奖”", state.getText().toString());
    }

    @Test
    public void reloadThatIsCancelledOrFailsEndsTheRefreshIndicator() {
        MsgListActivity list = openMessages(login());
        ListView lv = list.findViewById(R.id.frag3_list);
        // The stub now waits 300 ms and then fails with this message, so the first pull can be
        // cancelled before any answer and the second pull ends in the failure toast.
        server.op("FarmerRecords/Farmer.asmx/GetSmsList_WD", f -> {
            Thread.sleep(300);
            throw new StubServer.Fail("系统维护中");
        });
        pull(lv);
        dialog().cancel(); // the loading dialog, before the answer
        settle();
        // "正在刷新" is the pull header's refreshing text; it must be gone after both the cancel and
        // the failure.
        assertFalse(screen(list).contains("正在刷新"));
        pull(lv);
        waitUntil(() -> "系统维护中".equals(toast()));
        assertFalse(screen(list).contains("正在刷新"));
    }

    @Test
    public void sendGroupMessageToChosenRetailers() {
        MsgListActivity list = openMessages(login());
        QfMsgActivity qf = openSend(list);
        // With no recipients the send is refused by a toast before any request is made.
        click(qf, R.id.btn_qfmsg_send);
        assertEquals("请选择接收人！", toast());

        QfMsgXzlssActivity pick = openPicker(qf);
        ((Spinner) pick.findViewById(R.id.sp_qfmsgxzlss_order)).setSelection(4); // 凯天力
        // Lets the spinner's selection callback run before the search uses the chosen filter.
        settle();
        click(pick, R.id.btn_search);
        ListView lv = pick.findViewById(R.id.lv_qfmsg);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        tapRow(lv, "王芳");
        tapRow(lv, "周军");
        // The farmer count is the sum over the two tapped retailers, here 4 in total.
        assertEquals("已选择2个零售商，4个大农户", text(pick, R.id.tv_qflss_yxzrs));
        click(pick, R.id.btn_sure);
        back(pick, qf);
        assertEquals("王芳,周军 零售商2个、大农户4人", text(qf, R.id.title_text));

        type(qf, R.id.et_qfmsg_writemsg, "周六上午召开农民会");
        assertEquals("【示例信息服务社】周六上午召开农民会", text(qf, R.id.tv_qfmsg_yl));
        // The count covers only the typed text: "周六上午召开农民会" is 9 characters, and the bracketed
        // prefix is not counted.
        assertTrue(text(qf, R.id.tv_qfmsg_remark), text(qf, R.id.tv_qfmsg_remark).endsWith("当前9个字"));
        click(qf, R.id.btn_qfmsg_send);
        waitUntil(qf::isFinishing);
        assertEquals("发送成功！", toast());
        // The last row of SmsSent is the request just made; its content includes the prefix and it
        // holds one lstRetailer entry per chosen retailer.
        JsonObject sent = last("SmsSent");
        assertEquals("【示例信息服务社】周六上午召开农民会", sent.get("MsgContent").getAsString());
        assertEquals(2, sent.getAsJsonArray("lstRetailer").size());

        back(qf, list);
        // After returning, the list reloads and shows the new message, with "农户" in place of the
        // picker's "大农户".
        waitUntil(() -> screen(list).contains("王芳、周军(零售商2个、农户4人)"));
    }

    @Test
    public void pickTemplatesSaveAndDeleteOne() {
        QfMsgActivity qf = openSend(openMessages(login()));
        XzmbActivity mb = openTemplates(qf);
        ListView sys = mb.findViewById(R.id.xtmbfrag_xt_list);
        // The system tab holds the three seeded templates.
        waitUntil(() -> sys.getAdapter().getCount() == 3);
        tapRow(sys, "新一季芸乐收已到店，欢迎选购。");
        back(mb, qf);
        assertEquals("新一季芸乐收已到店，欢迎选购。", text(qf, R.id.et_qfmsg_writemsg));
        assertEquals("【示例信息服务社】新一季芸乐收已到店，欢迎选购。", text(qf, R.id.tv_qfmsg_yl));

        click(qf, R.id.tv_qfmsg_savemymb);
        waitUntil(() -> "保存短信模板成功！".equals(toast()));
        // The saved template holds the typed text without the prefix.
        assertEquals("新一季芸乐收已到店，欢迎选购。", last("SmsRetailerTpl").get("TplContent").getAsString());

        mb = openTemplates(qf);
        click(mb, R.id.tv_xzmb_mymb);
        ListView mine = mb.findViewById(R.id.mymbfrag_list);
        // Two entries: the seeded template plus the one just saved.
        waitUntil(() -> mine.getAdapter().getCount() == 2);
        tapRow(mine, "本周六上午在店内召开农民会，欢迎参加。");
        click(dialog(), R.id.btn_dialog_positive); // 删除该模板
        waitUntil(() -> mine.getAdapter().getCount() == 1);
        assertFalse(screen(mb).contains("本周六上午在店内召开农民会"));
        // The delete reached the server: only the newly saved template is left.
        assertEquals(1, server.table("SmsRetailerTpl").size());

        // Clearing the box first proves that choosing the template is what fills it.
        type(qf, R.id.et_qfmsg_writemsg, "");
        tapRow(mine, "新一季芸乐收已到店");
        click(dialog(), R.id.btn_dialog_negative); // 选择该模板
        back(mb, qf);
        assertEquals("新一季芸乐收已到店，欢迎选购。", text(qf, R.id.et_qfmsg_writemsg));

        // Back on the send screen, the deleted template is no longer taken for a duplicate.
        settle();
        // Settling let the send screen refresh its own template list, so the deleted text is no
        // longer in it and a real save request is made, bringing the table back to two.
        type(qf, R.id.et_qfmsg_writemsg, "本周六上午在店内召开农民会，欢迎参加。");
        click(qf, R.id.tv_qfmsg_savemymb);
        assertNotEquals("该模板已经存在了！", toast());
        waitUntil(() -> server.table("SmsRetailerTpl").size() == 2);
    }

    @Test
    public void sendAndTemplateChecksOfTheSendScreen() {
        QfMsgActivity qf = openSend(openMessages(login()));
        // Kept so the end of this part can prove exactly one template was stored.
        int templates = server.table("SmsRetailerTpl").size();
        click(qf, R.id.tv_qfmsg_savemymb);
        assertEquals("模板内容不能为空！", toast());
        // S7: my templates were loaded when the screen opened; an existing one is refused at once,
        // within the tap (no request, which could only answer later).
        type(qf, R.id.et_qfmsg_writemsg, "本周六上午在店内召开农民会，欢迎参加。");
        // performClick without idling the looper: the toast must already be set, so the duplicate
        // check runs inside the tap.
        qf.findViewById(R.id.tv_qfmsg_savemymb).performClick();
        assertEquals("该模板已经存在了！", toast());
        // ... and after a save the list holds the new one too.
        type(qf, R.id.et_qfmsg_writemsg, "雨后及时排水");
        click(qf, R.id.tv_qfmsg_savemymb);
        waitUntil(() -> "保存短信模板成功！".equals(toast()));
        settle();
        // The same text tapped again is now refused because the list grew with the saved template.
        qf.findViewById(R.id.tv_qfmsg_savemymb).performClick();
        assertEquals("该模板已经存在了！", toast());
        // Three save taps, one stored row: the empty and duplicate taps made no request.
        assertEquals(templates + 1, server.table("SmsRetailerTpl").size());

        // Recipients chosen but no text.
        QfMsgXzlssActivity pick = openPicker(qf);
        // One retailer is chosen so that the send gets past the recipient check to the text check.
        tapRow(pick.findViewById(R.id.lv_qfmsg), "刘强");
        click(pick, R.id.btn_sure);
        back(pick, qf);
        type(qf, R.id.et_qfmsg_writemsg, "");
        click(qf, R.id.btn_qfmsg_send);
        assertEquals("请输入短信内容！", toast());
        // The text is capped at 131 characters, 140 with the prefix.
        type(qf, R.id.et_qfmsg_writemsg, new String(new char[140]).replace('\0', '字'));
        assertEquals(131, text(qf, R.id.et_qfmsg_writemsg).length());
        assertTrue(text(qf, R.id.tv_qfmsg_remark).endsWith("当前131个字"));

        // A text the audit refuses: the server's reason in a dialog, the screen closes once it is confirmed.
        type(qf, R.id.et_qfmsg_writemsg, "购肥返现");
        click(qf, R.id.btn_qfmsg_send);
        // The refused send is answered by a dialog titled 温馨提示 that carries the server's reason.
        waitUntil(() -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("温馨提示"));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("短信含有违禁词“返现”"));
        // The screen stays open while the dialog shows and closes only on its positive button.
        assertFalse(qf.isFinishing());
        click(dialog(), R.id.btn_dialog_positive);
        assertTrue(qf.isFinishing());
    }

    @Test
    public void retailerPickerSelectAllKeywordAndChecks() {
        QfMsgActivity qf = openSend(openMessages(login()));
        QfMsgXzlssActivity pick = openPicker(qf);
        ListView lv = pick.findViewById(R.id.lv_qfmsg);
        click(pick, R.id.btn_sure);
        // Confirming with nothing chosen is refused locally.
        assertEquals("请至少选择一个零售商！", toast());

        click(pick, R.id.title_you);
        assertEquals("取消全选", text(pick, R.id.title_you));
        // Select-all flips the title to "取消全选" and counts all five seeded retailers with their 9
        // farmers.
        assertEquals("已选择5个零售商，9个大农户", text(pick, R.id.tv_qflss_yxzrs));
        click(pick, R.id.title_you);
        assertEquals("全选", text(pick, R.id.title_you));
        // With nothing chosen the count label is hidden rather than showing zero.
        assertEquals(View.GONE, pick.findViewById(R.id.tv_qflss_yxzrs).getVisibility());
        click(pick, R.id.btn_sure);
        assertEquals("请至少选择一个零售商！", toast());

        type(pick, R.id.et_qfmsg, "惠农");
        click(pick, R.id.btn_search);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertTrue(screen(pick).contains("赵四"));
        // Clearing the keyword brings back the whole list without a tap on search.
        type(pick, R.id.et_qfmsg, "");
        waitUntil(() -> lv.getAdapter().getCount() == 5);

        // A retailer without farmers alone is refused.
        JsonObject empty = server.table("Retailers").get(0).getAsJsonObject().deepCopy();
        empty.addProperty("ID", 106);
        empty.addProperty("Name", "钱七");
        server.table("Retailers").add(empty);
        type(pick, R.id.et_qfmsg, "钱七");
        click(pick, R.id.btn_search);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        tapRow(lv, "钱七");
        click(pick, R.id.btn_sure);
        assertEquals("大农户人数不能为0！", toast());

        // Back keeps the choice, and choosing again starts from it.
        type(pick, R.id.et_qfmsg, "");
        // Six rows now: the five seeded retailers plus 钱七, who is still chosen from before.
        waitUntil(() -> lv.getAdapter().getCount() == 6);
        tapRow(lv, "孙丽");
        // The hardware back key is sent to the picker as well, to check it keeps the choice rather
        // than dropping it.
        pick.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        back(pick, qf);
        // 钱七 and 孙丽 make two retailers with 1 farmer between them.
        assertEquals("钱七,孙丽 零售商2个、大农户1人", text(qf, R.id.title_text));
        pick = openPicker(qf);
        // Reopening the picker starts from the choice kept on the send screen.
        assertEquals("已选择2个零售商，1个大农户", text(pick, R.id.tv_qflss_yxzrs));
    }

    @Test
    public void pickerWithAnEmptyFirstListShowsWhatASearchFinds() {
        // A copy is kept to restore later; the table is then emptied in place so the picker's
        // first load finds nothing.
        JsonArray retailers = server.table("Retailers").deepCopy();
        while (server.table("Retailers").size() > 0) {
            server.table("Retailers").remove(0);
        }
        QfMsgActivity qf = openSend(openMessages(login()));
        // Opened by hand, since openPicker waits for at least five rows that will never come here.
        click(qf, R.id.tv_sendmsh_right);
        QfMsgXzlssActivity pick = follow(qf, QfMsgXzlssActivity.class);
        settle();
        ListView lv = pick.findViewById(R.id.lv_qfmsg);
        // An empty first answer leaves the list hidden.
        assertEquals(View.GONE, lv.getVisibility());
        // Select-all with no list must neither fail nor select anything.
        click(pick, R.id.title_you); // 全选 over no list
        // A search that finds retailers shows them, and they can be chosen.
        server.table("Retailers").addAll(retailers);
        type(pick, R.id.et_qfmsg, "惠农");
        click(pick, R.id.btn_search);
        // The adapter may still be null until a search returns rows, hence the null guard.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The list is shown again once a search finds retailers.
        assertEquals(View.VISIBLE, lv.getVisibility());
        tapRow(lv, "赵四");
        assertTrue(text(pick, R.id.tv_qflss_yxzrs).startsWith("已选择1个零售商"));
        click(pick, R.id.btn_sure);
        back(pick, qf);
        assertTrue(text(qf, R.id.title_text).startsWith("赵四 零售商1个"));
    }

    // ---------------------------------------------------------------- J40–J44 operators

    @Test
    public void managerSeesTheOutletsOperators() {
        CaoZuoYuanGLActivity ops = openOperators(login());
        ListView lv = ops.findViewById(R.id.lv_czygl);
        String s = screen(ops);
        // Each row's texts come out one per line: name, position, mobile.
        assertTrue(s, s.contains("张经理\n经理\n13800000001"));
        assertTrue(s, s.contains("李明\n库管员\n13800000002"));
        // The 经理 row has no delete icon, while the 库管员 row does.
        assertEquals(View.GONE, row(lv, "张经理").findViewById(R.id.iv_czygl_delete).getVisibility());
        assertEquals(View.VISIBLE, row(lv, "李明").findViewById(R.id.iv_czygl_delete).getVisibility());
    }

    @Test
    public void loadingMoreShowsEachOperatorOnce() {
        CaoZuoYuanGLActivity ops = openOperators(login());
        ListView lv = ops.findViewById(R.id.lv_czygl);
        loadMore(lv);
        // Data rows only, not counting header and footer views; still two after loading more, so
        // no operator is repeated.
        assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }

    @Test
    public void operatorManagementIsHiddenFromAnOperator() {
        // Logs in with 李明's mobile, a non-manager account.
        MainActivity main = loginAs("13800000002", "123456");
        click(main, R.id.title_you);
        ShiZhiActivity set = follow(main, ShiZhiActivity.class);
        // The settings entry to operator management is hidden for this account.
        assertEquals(View.GONE, set.findViewById(R.id.ll_sz_czygl).getVisibility());
    }

    @Test
    public void addOperatorWhoCanThenLogIn() {
        CaoZuoYuanGLActivity ops = openOperators(login());
        click(ops, R.id.title_you);
        AddRenYuanActivity add = follow(ops, AddRenYuanActivity.class);
        type(add, R.id.et_tjry_name, "王五");
        type(add, R.id.et_tjry_dh, "13700000003");
        type(add, R.id.et_tjry_mm, "wang55");
        type(add, R.id.et_tjry_zw, "业务员");
        // The title's right button saves the new operator.
        click(add, R.id.title_you);
        waitUntil(add::isFinishing);
        assertEquals("添加成功", toast());
        back(add, ops);
        // The list reloads and shows the added operator as name, position and mobile.
        waitUntil(() -> screen(ops).contains("王五\n业务员\n13700000003"));

        // The new mobile and password work for a real login.
        MainActivity main = loginAs("13700000003", "wang55");
        assertTrue(screen(main).contains("欢迎您，王五"));
    }

    @Test
    public void addOperatorChecks() {
        CaoZuoYuanGLActivity ops = openOperators(login());
        click(ops, R.id.title_you);
        AddRenYuanActivity add = follow(ops, AddRenYuanActivity.class);
        // Kept to show that none of the refused attempts below adds a row.
        int before = server.table("Operators").size();
        click(add, R.id.title_you);
        assertEquals("姓名不能为空！", toast());
        type(add, R.id.et_tjry_name, "王五");
        click(add, R.id.title_you);
        assertEquals("请输入电话！", toast());
        // A number starting with 12 fails the format check; one starting with 13 passes it.
        type(add, R.id.et_tjry_dh, "12700000003");
        click(add, R.id.title_you);
        assertEquals("电话格式错误，请检查后重新输入！", toast());
        type(add, R.id.et_tjry_dh, "13700000003");
        // Two spaces count as an empty password.
        type(add, R.id.et_tjry_mm, "  ");
        click(add, R.id.title_you);
        assertEquals("密码不能为空！", toast());
        settle();
        // Settling first makes sure no request slipped out and added a row.
        assertEquals(before, server.table("Operators").size());
        // A mobile already in use: the server refuses, the screen stays.
        type(add, R.id.et_tjry_dh, "13800000002");
        type(add, R.id.et_tjry_mm, "wang55");
        click(add, R.id.title_you);
        // The server's refusal shows as a generic retry toast.
        waitUntil(() -> "添加失败，请重试！".equals(toast()));
        assertFalse(add.isFinishing());
        assertEquals(before, server.table("Operators").size());
    }

    @Test
    public void editOperator() {
        CaoZuoYuanGLActivity ops = openOperators(login());
        BianJiRenYuanActivity edit = openEdit(ops, "李明");
        // The edit screen opens filled with the operator's current mobile.
        assertEquals("13800000002", text(edit, R.id.et_bjry_dh));
        type(edit, R.id.et_bjry_dh, "12612345678");
        click(edit, R.id.title_you);
        assertEquals("电话格式错误，请检查后重新输入！", toast());
        type(edit, R.id.et_bjry_dh, "16612345678"); // 14x, 16x and 19x are mobile numbers too
        type(edit, R.id.et_bjry_zw, "仓库主管");
        click(edit, R.id.title_you);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        back(edit, ops);
        waitUntil(() -> screen(ops).contains("李明\n仓库主管\n16612345678"));
        // An ordinary edit leaves the password unchanged.
        assertEquals("123456", operator("李明").get("Password").getAsString());
    }

    @Test
    public void editOperatorChecks() {
        BianJiRenYuanActivity edit = openEdit(openOperators(login()), "李明");
        // A name of a single space counts as empty.
        type(edit, R.id.et_bjry_name, " ");
        click(edit, R.id.title_you);
        assertEquals("姓名不能为空！", toast());
        type(edit, R.id.et_bjry_name, "李明");
        type(edit, R.id.et_bjry_dh, "");
        click(edit, R.id.title_you);
        assertEquals("请输入电话！", toast());
        // Ten digits fail the format check.
        type(edit, R.id.et_bjry_dh, "1381234567");
        click(edit, R.id.title_you);
        assertEquals("电话格式错误，请检查后重新输入！", toast());
        settle();
        // None of the refused edits reached the server.
        assertEquals("13800000002", operator("李明").get("Mobile").getAsString());
    }

    @Test
    public void resetPasswordIsUsedByTheNextLogin() {
        // The stub row is changed directly, so the reset below has a non-default password to
        // replace.
        operator("李明").addProperty("Password", "li8888"); // he had set his own
        BianJiRenYuanActivity edit = openEdit(openOperators(login()), "李明");
        click(edit, R.id.btn_bjry_czmm);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定要重置该账号的密码吗？"));
        click(dialog(), R.id.btn_dialog_positive);
        // The toast gives the default password, which the next login then uses.
        waitUntil(() -> "重置成功，重置之后的密码为：123456".equals(toast()));

        MainActivity main = loginAs("13800000002", "123456");
        assertTrue(screen(main).contains("欢迎您，李明"));
    }

    @Test
    public void cancelledResetKeepsThePasswordOnSave() {
        // S6: 重置密码 → 取消 → 保存 must not set the password to 123456.
        operator("李明").addProperty("Password", "li8888");
        BianJiRenYuanActivity edit = openEdit(openOperators(login()), "李明");
        click(edit, R.id.btn_bjry_czmm);
        // The reset is cancelled, so saving afterwards must keep li8888.
        click(dialog(), R.id.btn_dialog_negative);
        click(edit, R.id.title_you);
        waitUntil(edit::isFinishing);
        assertEquals("li8888", operator("李明").get("Password").getAsString());
    }

    @Test
    public void deleteOperatorAfterConfirmation() {
        CaoZuoYuanGLActivity ops = openOperators(login());
        ListView lv = ops.findViewById(R.id.lv_czygl);
        row(lv, "李明").findViewById(R.id.iv_czygl_delete).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定要删除该操作员吗？"));
        // Cancelling the confirmation keeps the operator.
        click(dialog(), R.id.btn_dialog_negative);
        settle();
        assertNotNull(operator("李明"));

        row(lv, "李明").findViewById(R.id.iv_czygl_delete).performClick();
        click(dialog(), R.id.btn_dialog_positive);
        waitUntil(() -> "删除成功！".equals(toast()));
        // The list reloads without the deleted row and keeps the other operator.
        waitUntil(() -> !screen(ops).contains("李明"));
        assertTrue(screen(ops).contains("张经理"));
        assertNull(operator("李明"));
    }

    // ---------------------------------------------------------------- helpers

    private MsgListActivity openMessages(MainActivity main) {
        click(main, R.id.ll_qfmsg);
        MsgListActivity list = follow(main, MsgListActivity.class);
        // Waits for at least two rows so callers can find both seeded messages.
        waitUntil(() -> ((ListView) list.findViewById(R.id.frag3_list)).getAdapter().getCount() >= 2);
        return list;
    }

    private QfMsgActivity openSend(MsgListActivity list) {
        click(list, R.id.tv_frag3_sendall);
        QfMsgActivity qf = follow(list, QfMsgActivity.class);
        // Lets the send screen load its my-templates list on opening, which the duplicate checks
        // rely on.
        settle();
        return qf;
    }

    private QfMsgXzlssActivity openPicker(QfMsgActivity qf) {
        click(qf, R.id.tv_sendmsh_right);
        QfMsgXzlssActivity pick = follow(qf, QfMsgXzlssActivity.class);
        ListView lv = pick.findViewById(R.id.lv_qfmsg);
        // The adapter stays null until the first answer; five is the number of seeded retailers.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 5);
        return pick;
    }

    private XzmbActivity openTemplates(QfMsgActivity qf) {
        click(qf, R.id.tv_qfmsg_xzmb);
        // Returns at once without waiting; callers wait for the list they need.
        return follow(qf, XzmbActivity.class);
    }

    private CaoZuoYuanGLActivity openOperators(MainActivity main) {
        // The main screen's title right button opens settings, where operator management is
        // reached.
        click(main, R.id.title_you);
        ShiZhiActivity set = follow(main, ShiZhiActivity.class);
        click(set, R.id.ll_sz_czygl);
        CaoZuoYuanGLActivity ops = follow(set, CaoZuoYuanGLActivity.class);
        // Returns once the first page has loaded, marked by 张经理's row.
        waitUntil(() -> screen(ops).contains("张经理"));
        return ops;
    }

    private BianJiRenYuanActivity openEdit(CaoZuoYuanGLActivity ops, String name) {
        // Taps the edit icon in the named operator's row.
        row(ops.findViewById(R.id.lv_czygl), name).findViewById(R.id.iv_czygl_xg).performClick();
        return follow(ops, BianJiRenYuanActivity.class);
    }

    private MainActivity loginAs(String phone, String password) {
        // A fresh login screen each time, so several accounts can log in within one test.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.login_dl);
        MainActivity main = waitAndFollow(login, MainActivity.class);
        settle();
        return main;
    }

    /**
     * Linear scan of the Operators table by Name: returns the first match, or null when none
     * matches, which deleteOperatorAfterConfirmation checks for.
     */
    private JsonObject operator(String name) {
        for (JsonElement e : server.table("Operators")) {
            if (name.equals(e.getAsJsonObject().get("Name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject last(String table) {
        // The newest row of the table; an empty table makes get(-1) throw.
        return server.table(table).get(server.table(table).size() - 1).getAsJsonObject();
    }

    private static void click(Dialog d, int id) {
        // Clicking a hidden dialog would test nothing, so the dialog must be showing.
        assertTrue(d.isShowing());
        // performClick returns true only when a click listener ran, so a button without one fails
        // here.
        assertTrue(d.findViewById(id).performClick());
        // Runs the work the listener posted to the main looper before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row (child view) of the list whose texts contain {@code text}, scrolled to if need be. */
    private static View row(ListView lv, String text) {
        settle();
        // Up to getCount()+1 passes; each one scans the attached children, then selects the next
        // position and idles so that rows further down are laid out.
        for (int p = 0; p <= lv.getCount(); p++) {
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (texts(lv.getChildAt(i)).contains(text)) {
                    return lv.getChildAt(i);
                }
            }
            lv.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // fail throws, so the return after it is never reached.
        fail("no row " + text + " in " + texts(lv));
        return null;
    }

    /** Pulls the list down from its top far past the threshold and lets go; the reload is not waited for. */
    private static void pull(ListView lv) {
        // The three events share down time t and move down from y=10 to y=800 within 100 ms, well
        // past a pull threshold.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    private static int position(ListView lv, String text) {
        // Maps the found child view to its adapter position, so header views are counted in it.
        return lv.getPositionForView(row(lv, text));
    }

    private static void tapRow(ListView lv, String text) {
        View r = row(lv, text);
        int p = lv.getPositionForView(r);
        // performItemClick returns true only when an item click listener is set; idling then runs
        // what it posted.
        assertTrue(lv.performItemClick(r, p, lv.getItemIdAtPosition(p)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
