/*
 * Stands for the backend's operator, exception-code, factory-return, farmer, purchase, meeting, group-SMS and
 * referral-sheet operations in the stub server: every answer is computed from the data file's
 * tables and from what earlier requests wrote.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.WlgzOps.TIME;
import static stubserver.WlgzOps.checkRow;
import static stubserver.WlgzOps.code;
import static stubserver.WlgzOps.danChu;
import static stubserver.WlgzOps.events;
import static stubserver.WlgzOps.find;
import static stubserver.WlgzOps.get;
import static stubserver.WlgzOps.inRange;
import static stubserver.WlgzOps.inStock;
import static stubserver.WlgzOps.json;
import static stubserver.WlgzOps.last;
import static stubserver.WlgzOps.newest;
import static stubserver.WlgzOps.now;
import static stubserver.WlgzOps.outletOf;
import static stubserver.WlgzOps.page;
import static stubserver.WlgzOps.retailer;
import static stubserver.WlgzOps.retailerMatches;
import static stubserver.WlgzOps.rows;
import static stubserver.WlgzOps.str;
import static stubserver.WlgzOps.v;
import static stubserver.WlgzOps.wangDianName;

public final class FarmerOps {
    /** A message not refused is pending audit for this many minutes after it was sent, then passed (see audit). */
    private static final int AUDIT_MINUTES = 10;

    private final StubServer s;

    private FarmerOps(StubServer s) {
        this.s = s;
    }

    public static void register(StubServer s) {
        FarmerOps o = new FarmerOps(s);
        String w = "WLGZ/WLGZ.asmx/", fr = "FarmerRecords/Farmer.asmx/";
        s.op(w + "GetOperatorList", o::getOperatorList);
        s.op(w + "DeleteOpreator", o::deleteOperator);
        s.op(w + "SaveOperator", o::saveOperator);
        s.op(w + "ResetPassword", o::resetPassword);
        s.op(w + "CheckWLM_YC", o::checkYc);
        s.op(w + "SaveLXInfo_YC", o::saveYc);
        s.op(w + "GetYCHistory", o::ycHistory);
        s.op(w + "CheckWLM_FC", o::checkFc);
        s.op(w + "SaveLXInfo_FC", o::saveFc);
        s.op(w + "GetFCHistory", o::fcHistory);
        s.op(fr + "GetWangDianManageCus", o::outletTotals);
        s.op(fr + "GetRetailerList", f -> o.retailerStats(f, ""));
        s.op(fr + "GetRetailerListByMainProduct", f -> o.retailerStats(f, v(f, "MAINPRODUCT")));
        s.op(fr + "GetFarmerList_WangDian", o::farmersOfOutlet);
        s.op(fr + "GetFarmerList", o::farmersOfRetailer);
        s.op(fr + "GetFarmerInfo", f -> o.farmerOut(get(s.table("Farmers"), "FarmerID", v(f, "FARMERID"), "农户不存在")));
        s.op(fr + "AddFarmer", o::addFarmer);
        s.op(fr + "SaveFarmer", o::saveFarmer);
        s.op(fr + "GetFarmerListTop5", o::farmersTop5);
        s.op(fr + "AddFarmerBuyRecords", o::addBuyRecord);
        s.op(fr + "GetFarmerBuyRecordsList", o::buyRecords);
        s.op(fr + "GetMeetingList_WD", o::meetingList);
        s.op(fr + "GetMeetingInfo", o::meetingInfo);
        s.op(fr + "EndMeetingInfo", o::endMeeting);
        s.op(fr + "GetBigMeetingList_WD", o::bigMeetingList);
        s.op(fr + "GetBigMeetingRetailerList_WD", o::bigMeetingRetailers);
        s.op(fr + "EndFarmerBigMeeting", f -> {
            get(s.table("BigMeetings"), "ID", v(f, "MEETINGID"), "会议不存在").addProperty("State", "0");
            return "";
        });
        s.op(fr + "GetBigMeetingInfo", o::bigMeetingInfo);
        s.op(fr + "ConfirmFarmerBigMeetingBuyCount", o::confirmBigMeeting);
        s.op(fr + "GetSmsList_WD", o::smsList);
        s.op(fr + "SendMessage_WD", o::sendSms);
        s.op(fr + "GetSmsRetailerTplList", f -> arr(rows(s.table("SmsRetailerTpl"), "UserID", v(f, "USERID"))));
        s.op(fr + "AddSmsRetailerTpl", o::addTpl);
        s.op(fr + "DeleteSmsRetailerTpl", o::deleteTpl);
        s.op(fr + "GetSmsSystemTplList", f -> arr(rows(s.table("SmsSystemTpl"), "IsUse", "true")));
        s.op(fr + "GetIntroducList", o::introducList);
        s.op(fr + "GetIntroducInfo", f -> get(s.table("IntroducCards"), "ID", v(f, "MAINID"), "转介绍表不存在"));
        s.op(fr + "AddIntroduc", o::addIntroduc);
        s.op(fr + "GetIntroducMeetingList", o::introducMeetings);
    }

    // ---------------------------------------------------------------- operators

    private Object getOperatorList(Map<String, String> f) {
        return arr(rows(s.table("Operators"), "WangDianID", v(f, "WANGDIANID")));
    }

    private Object deleteOperator(Map<String, String> f) {
        JsonObject op = get(s.table("Operators"), "ID", v(f, "OPERATORID"), "操作员不存在");
        if ("1".equals(str(op, "IsManager")) || str(op, "ID").equals(v(f, "USERID"))) {
            throw new StubServer.Fail("不能删除管理员或当前登录的操作员");
        }
        s.table("Operators").remove(op);
        return "";
    }

    private Object saveOperator(Map<String, String> f) {
        JsonObject j = json(f).getAsJsonObject();
        boolean add = "1".equals(v(f, "ISADD"));
        JsonObject op = add ? new JsonObject() : get(s.table("Operators"), "ID", str(j, "ID"), "操作员不存在");
        JsonObject same = find(s.table("Operators"), "Mobile", str(j, "Mobile"));
        if (same != null && same != op) {
            throw new StubServer.Fail("该手机号已被其他操作员使用");
        }
        if (add) {
            op.addProperty("AccountID", toInt(str(j, "AccountID")));
            op.addProperty("WangDianID", toInt(str(j, "WangDianID")));
            op.addProperty("ID", s.nextId());
            op.addProperty("IsManager", "0");
            s.table("Operators").add(op);
        }
        op.addProperty("Name", str(j, "Name"));
        op.addProperty("Duty", str(j, "Duty"));
        op.addProperty("Mobile", str(j, "Mobile"));
        if (!str(j, "Password").isEmpty()) {
            op.addProperty("Password", str(j, "Password"));
        }
        return "";
    }

    private Object resetPassword(Map<String, String> f) {
        get(s.table("Operators"), "ID", v(f, "OPEARTORID"), "操作员不存在").addProperty("Password", "123456");
        return "";
    }

    // ---------------------------------------------------------------- exception codes, factory returns
    // Where a code is comes from WlgzOps.events: the last event touching it (by its time).

    /**
     * Exception-code rule: a code the records put in this outlet's stock is normal (ZC, nothing to do); one they
     * put at a retailer of this outlet is abnormal (YC, saving books it back by a return note); any other known code
     * (another outlet, not yet received, never shipped, returned to the factory) is extra here (DJ, saving books it
     * in by a transfer note). Unknown codes fail.
     */
    private static String ycClass(JsonObject last, String wd) {
        if (inStock(last, wd)) {
            return "ZC";
        }
        return "retailer".equals(str(last, "Kind")) && wd.equals(str(last, "WangDianID")) ? "YC" : "DJ";
    }

    private Object checkYc(Map<String, String> f) {
        String wd = v(f, "WANGDIANID");
        JsonObject out = new JsonObject();
        out.add("lstSub_DJ", new JsonArray());
        out.add("lstSub_ZC", new JsonArray());
        out.add("lstSub_YC", new JsonArray());
        for (JsonElement e : json(f).getAsJsonArray()) {
            String wlm = e.getAsString();
            JsonObject c = code(s, wlm), last = last(events(s, wlm));
            String cls = ycClass(last, wd);
            String info = "ZC".equals(cls) ? "本网点库存，无需处理" : str(last, "Text")
                    + ("YC".equals(cls) ? "，保存后退回网点库存" : "，保存后调入网点库存");
            out.getAsJsonArray("lstSub_" + cls).add(checkRow(wlm, str(c, "WLMType"), info + danChu(c), !"ZC".equals(cls)));
        }
        return out;
    }

    private Object saveYc(Map<String, String> f) {
        String wd = v(f, "WANGDIANID");
        JsonObject y = json(f).getAsJsonObject();
        String no = "YC" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + s.nextId();
        JsonArray subs = new JsonArray();
        for (JsonElement e : y.getAsJsonArray("lstSubInfo")) {
            String wlm = str(e.getAsJsonObject(), "WLM");
            String cls = ycClass(last(events(s, wlm)), wd);
            if ("ZC".equals(cls)) {
                throw new StubServer.Fail("物流码" + wlm + "为本网点正常库存，无需处理");
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("ID", String.valueOf(s.nextId()));
            sub.addProperty("YC_No", no);
            sub.addProperty("WLM", wlm);
            sub.addProperty("WLMType", str(code(s, wlm), "WLMType"));
            sub.addProperty("LX_No_TH", "YC".equals(cls) ? "TH" + no.substring(2) : "");
            sub.addProperty("LX_No_DB", "DJ".equals(cls) ? "DB" + no.substring(2) : "");
            sub.addProperty("OpResult", "YC".equals(cls) ? "退回网点库存" : "调入网点库存");
            subs.add(sub);
        }
        y.addProperty("YC_No", no);
        y.addProperty("LX_ScanTime", str(y, "LX_ScanTime").isEmpty() ? now() : str(y, "LX_ScanTime"));
        scanUser(y, f, wd);
        y.addProperty("LX_Number", String.valueOf(subs.size()));
        y.add("lstSubInfo", subs);
        s.table("YcRecords").add(y);
        return "";
    }

    private Object ycHistory(Map<String, String> f) {
        JsonObject out = new JsonObject();
        out.add("lstSub_A", page(scans("YcRecords", f), f));
        return out;
    }

    /**
     * A code may go back to the factory only from this outlet's stock; its list is its class (WLMType). An unknown
     * code comes back in list A, blocked, so that the phone still shows it and it can be deleted.
     */
    private Object checkFc(Map<String, String> f) {
        String wd = v(f, "WANGDIANID");
        JsonObject out = new JsonObject();
        out.add("lstSub_A", new JsonArray());
        out.add("lstSub_B", new JsonArray());
        out.add("lstSub_C", new JsonArray());
        for (JsonElement e : json(f).getAsJsonArray()) {
            String wlm = e.getAsString();
            JsonObject c = find(s.table("Codes"), "Code", wlm);
            if (c == null) {
                out.getAsJsonArray("lstSub_A").add(checkRow(wlm, "", "无效物流码", false));
                continue;
            }
            JsonObject last = last(events(s, wlm));
            boolean ok = inStock(last, wd);
            String type = str(c, "WLMType");
            out.getAsJsonArray("lstSub_" + type).add(checkRow(wlm, type,
                    (ok ? "本网点库存，可返厂" : str(last, "Text") + "，不能返厂") + danChu(c), ok));
        }
        return out;
    }

    private Object saveFc(Map<String, String> f) {
        String wd = v(f, "WANGDIANID");
        JsonObject r = json(f).getAsJsonObject();
        String no = "FC" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + s.nextId();
        Map<String, Integer> n = new LinkedHashMap<>();
        n.put("A", 0);
        n.put("B", 0);
        n.put("C", 0);
        for (JsonElement e : r.getAsJsonArray("lstSubInfo")) {
            JsonObject sub = e.getAsJsonObject();
            String wlm = str(sub, "WLM");
            if (!inStock(last(events(s, wlm)), wd)) {
                throw new StubServer.Fail("物流码" + wlm + "不在本网点库存，不能返厂");
            }
            String type = str(code(s, wlm), "WLMType");
            n.put(type, n.get(type) + 1);
            sub.addProperty("ID", String.valueOf(s.nextId()));
            sub.addProperty("FC_No", no);
            sub.addProperty("WLMType", type);
        }
        r.addProperty("FC_No", no);
        r.addProperty("LX_ScanTime", str(r, "LX_ScanTime").isEmpty() ? now() : str(r, "LX_ScanTime"));
        scanUser(r, f, wd);
        r.addProperty("LX_NumberA", String.valueOf(n.get("A")));
        r.addProperty("LX_NumberB", String.valueOf(n.get("B")));
        r.addProperty("LX_NumberC", String.valueOf(n.get("C")));
        s.table("FcRecords").add(r);
        return "";
    }

    /** Totals over the whole range; the C-class detail (codes by the retailer they were last sent to) on page 1 only. */
    private Object fcHistory(Map<String, String> f) {
        List<JsonObject> all = scans("FcRecords", f);
        int a = 0, b = 0, c = 0;
        Map<String, JsonObject> byRetailer = new LinkedHashMap<>();
        for (JsonObject r : all) {
            a += num(r, "LX_NumberA");
            b += num(r, "LX_NumberB");
            c += num(r, "LX_NumberC");
            for (JsonElement e : r.getAsJsonArray("lstSubInfo")) {
                if ("C".equals(str(e.getAsJsonObject(), "WLMType"))) {
                    String rid = lastRetailer(str(e.getAsJsonObject(), "WLM"), str(r, "LX_ScanTime"), str(r, "LX_ScanWangDianID"));
                    JsonObject ret = find(s.table("Retailers"), "ID", rid);
                    JsonObject row = byRetailer.get(rid);
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("RetailerID", rid);
                        row.addProperty("RetailerName", ret == null ? "" : str(ret, "Name"));
                        row.addProperty("RetailerShopName", ret == null ? str(r, "LX_ScanWangDian") : str(ret, "ShopName"));
                        row.addProperty("WLM_C_Count", "0");
                        byRetailer.put(rid, row);
                    }
                    row.addProperty("WLM_C_Count", String.valueOf(num(row, "WLM_C_Count") + 1));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("WLM_A_Count", String.valueOf(a));
        out.addProperty("WLM_B_Count", String.valueOf(b));
        out.addProperty("WLM_C_Count", String.valueOf(c));
        out.add("lstSub_A", page(all, f));
        out.add("lstSub_B", toInt(v(f, "PAGE")) <= 1 ? arr(new ArrayList<>(byRetailer.values())) : new JsonArray());
        return out;
    }

    /** The retailer the outlet last sent the code to before the given time, "0" if none. */
    private String lastRetailer(String code, String before, String wd) {
        String rid = "0";
        for (JsonObject e : events(s, code)) {
            if ("retailer".equals(str(e, "Kind")) && wd.equals(str(e, "WangDianID")) && str(e, "Time").compareTo(before) <= 0) {
                rid = str(e, "RetailerID");
            }
        }
        return rid;
    }

    private void scanUser(JsonObject r, Map<String, String> f, String wd) {
        r.addProperty("LX_ScanUser", v(f, "USERID"));
        r.addProperty("LX_ScanUserName", str(find(s.table("Operators"), "ID", v(f, "USERID")), "Name"));
        r.addProperty("LX_ScanUserType", "2");
        r.addProperty("LX_ScanWangDianID", wd);
        r.addProperty("LX_ScanWangDian", wangDianName(s, wd));
    }

    /** Exception or factory-return records of the outlet scanned in the date range, newest first. */
    private List<JsonObject> scans(String table, Map<String, String> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : newest(rows(s.table(table)), "LX_ScanTime")) {
            if (str(r, "LX_ScanWangDianID").equals(v(f, "WANGDIANID")) && inRange(str(r, "LX_ScanTime"), f)) {
                out.add(r);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- farmers and purchases

    private Object outletTotals(Map<String, String> f) {
        String wd = v(f, "WANGDIANID");
        JsonObject w = find(s.table("WangDian"), "ID", wd);
        if (w == null) {
            return "[]";
        }
        int mu = 0;
        List<JsonObject> farmers = rows(s.table("Farmers"), "WangDianID", wd);
        for (JsonObject fm : farmers) {
            mu += num(fm, "Mu");
        }
        JsonObject o = new JsonObject();
        o.addProperty("FItemID", wd);
        o.addProperty("FName", str(w, "WangDianName"));
        o.addProperty("ManagerName", str(w, "ManagerName"));
        o.addProperty("RetailerCount", String.valueOf(rows(s.table("Retailers"), "WangDianID", wd).size()));
        o.addProperty("FarmerCount", String.valueOf(farmers.size()));
        o.addProperty("MuCount", String.valueOf(mu));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** Retailers of the outlet with their farmer totals, filtered by Keyword and main product, ranked by Order. */
    private Object retailerStats(Map<String, String> f, String mainProduct) {
        String[] keys = {"AccountID", "ID", "Tel", "ShopName", "Name", "ShopPhoto", "Location", "LocationInfo", "TheMainProduct",
            "CoverAreas", "AnnualSales", "TheMainCrop", "WangDianID", "LastUpdateTime", "LastUpdateUser"};
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows(s.table("Retailers"), "WangDianID", v(f, "WANGDIANID"))) {
            if (!retailerMatches(r, v(f, "KEYWORD"))
                    || !mainProduct.isEmpty() && !("," + str(r, "TheMainProduct") + ",").contains("," + mainProduct + ",")) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String k : keys) {
                o.addProperty(k, str(r, k));
            }
            int mu = 0, buy = 0;
            List<JsonObject> farmers = rows(s.table("Farmers"), "RetailerID", str(r, "ID"));
            for (JsonObject fm : farmers) {
                mu += num(fm, "Mu");
                buy += buyTotal(purchases(str(fm, "FarmerID")));
            }
            o.addProperty("Farmer_AllCount", String.valueOf(farmers.size()));
            o.addProperty("Farmer_AllMu", String.valueOf(mu));
            o.addProperty("Farmer_AllBuyCount", String.valueOf(buy));
            out.add(o);
        }
        String order = v(f, "ORDER");
        final String key = "1".equals(order) ? "Farmer_AllCount" : "2".equals(order) ? "Farmer_AllMu"
                : "3".equals(order) ? "Farmer_AllBuyCount" : "";
        if (!key.isEmpty()) {
            out.sort(Comparator.comparing((JsonObject o) -> num(o, key)).reversed());
        }
        return arr(out);
    }

    private Object farmersOfOutlet(Map<String, String> f) {
        return arr(farmers(rows(s.table("Farmers"), "WangDianID", v(f, "WANGDIANID")), v(f, "KEYWORD")));
    }

    private Object farmersOfRetailer(Map<String, String> f) {
        return page(farmers(rows(s.table("Farmers"), "RetailerID", v(f, "RETAILERID")), v(f, "KEYWORD")), f);
    }

    /** The farmers whose name, mobile or village contains the keyword, newest first, as Farmer_FarmerRecords. */
    private List<JsonObject> farmers(List<JsonObject> scope, String keyword) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject fm : newest(scope, "AddTime")) {
            if (str(fm, "RealName").contains(keyword) || str(fm, "Mobile").contains(keyword) || str(fm, "Village").contains(keyword)) {
                out.add(farmerOut(fm));
            }
        }
        return out;
    }

    /** Up to 5 farmers: SearchType 1 by exact mobile, 2 by name; of the retailer if given, else of the user's outlet. */
    private Object farmersTop5(Map<String, String> f) {
        String rid = v(f, "RETAILERID"), kw = v(f, "KEYWORD");
        List<JsonObject> scope = rid.isEmpty() ? rows(s.table("Farmers"), "WangDianID", outletOf(s, v(f, "USERID")))
                : rows(s.table("Farmers"), "RetailerID", rid);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject fm : newest(scope, "AddTime")) {
            if (out.size() < 5 && ("1".equals(v(f, "SEARCHTYPE")) ? str(fm, "Mobile").equals(kw) : str(fm, "RealName").contains(kw))) {
                out.add(farmerOut(fm));
            }
        }
        return arr(out);
    }

    private Object addFarmer(Map<String, String> f) {
        JsonObject r = retailer(s, v(f, "RETAILERID"));
        if (farmerOf(str(r, "ID"), v(f, "FARMERMOBILE")) != null) {
            throw new StubServer.Fail("该农户档案已存在！");
        }
        JsonObject fm = newFarmer(r, f, v(f, "FARMERMOBILE"));
        setFarmer(fm, f, v(f, "FARMERREALNAME"), v(f, "FARMERVILLAGE"), toInt(v(f, "FARMERMU")));
        fm.addProperty("Remark", v(f, "REMARK"));
        return "添加成功";
    }

    private Object saveFarmer(Map<String, String> f) {
        JsonObject fm = get(s.table("Farmers"), "FarmerID", v(f, "FARMERID"), "农户不存在");
        JsonObject other = farmerOf(str(fm, "RetailerID"), v(f, "FARMERMOBILE"));
        if (other != null && other != fm) {
            throw new StubServer.Fail("该手机号的农户档案已存在！");
        }
        fm.addProperty("Mobile", v(f, "FARMERMOBILE"));
        setFarmer(fm, f, v(f, "FARMERREALNAME"), v(f, "FARMERVILLAGE"), toInt(v(f, "FARMERMU")));
        fm.addProperty("Remark", v(f, "REMARK"));
        return "";
    }

    /**
     * A plain purchase (RcdjFrag) or, with jsonInfo = a T_FarmerBuyRecords_Meeting, an attendee added (ID 0) or
     * updated in meeting MeetingMainID (MeetingType 1 势能大会, 2 农民会). Either way the farmer is found by
     * retailer and mobile, created if new and updated if his name, village or mu changed.
     */
    private Object addBuyRecord(Map<String, String> f) {
        if (!v(f, "JSONINFO").isEmpty()) {
            return addAttendee(f, json(f).getAsJsonObject());
        }
        String rid = v(f, "RETAILERID");
        JsonObject r = rid.isEmpty() ? null : retailer(s, rid);
        int count = toInt(v(f, "FARMERBUYCOUNT"));
        if (count <= 0) {
            throw new StubServer.Fail("请输入正确的购买量！");
        }
        JsonObject b = new JsonObject();
        b.addProperty("ID", s.nextId());
        b.addProperty("BuyCount", count);
        b.addProperty("ProductUnit", v(f, "PRODUCTUNIT"));
        b.addProperty("ConvertBagCount", bags(count, v(f, "PRODUCTUNIT")));
        b.addProperty("AddTime", now());
        JsonObject fm = keepFarmer(r, f, b, v(f, "FARMERMOBILE"), v(f, "FARMERREALNAME"), v(f, "FARMERVILLAGE"),
                toInt(v(f, "FARMERMU")));
        s.table("BuyRecords").add(b);
        return "提交成功，" + str(fm, "RealName") + "累计购买" + buyTotal(purchases(str(fm, "FarmerID"))) + "包";
    }

    private Object addAttendee(Map<String, String> f, JsonObject a) {
        JsonArray list;
        long meetingId;
        String rid = num(a, "RetailerID") > 0 ? str(a, "RetailerID") : v(f, "RETAILERID");
        if (num(a, "MeetingType") == 1) {
            JsonObject m = get(s.table("BigMeetings"), "ID", str(a, "MeetingMainID"), "会议不存在");
            JsonObject sub = subOf(m, rid);
            if ("0".equals(str(m, "State")) || "1".equals(str(sub, "IsConfirm"))) {
                throw new StubServer.Fail("0".equals(str(m, "State")) ? "会议已结束，无法修改" : "农户购买信息已确认无法修改!");
            }
            list = sub.getAsJsonArray("lstFarmer");
            meetingId = m.get("ID").getAsLong();
        } else {
            JsonObject m = num(a, "MeetingMainID") == 0 ? openMeeting(retailer(s, rid), f)
                    : get(s.table("Meetings"), "ID", str(a, "MeetingMainID"), "会议不存在");
            if ("0".equals(str(m, "State"))) {
                throw new StubServer.Fail("会议已结束，无法修改");
            }
            rid = str(m, "RetailerID");
            list = m.getAsJsonArray("lstFarmer");
            meetingId = m.get("ID").getAsLong();
        }
        JsonObject row = num(a, "ID") == 0 ? null : get(list, "ID", str(a, "ID"), "参会人员不存在");
        JsonObject same = find(list, "Mobile", str(a, "Mobile"));
        if (same != null && same != row) {
            throw new StubServer.Fail("该手机号已在参会人员中！");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("ID", s.nextId());
            row.addProperty("AddTime", now());
            list.add(row);
        }
        String unit = str(a, "ProductUnit").replace(" ", "");
        row.addProperty("MeetingMainID", meetingId);
        row.addProperty("MeetingType", num(a, "MeetingType") == 1 ? 1 : 2);
        row.addProperty("BuyCount", num(a, "BuyCount"));
        row.addProperty("ProductUnit", unit);
        row.addProperty("ConvertBagCount", bags(num(a, "BuyCount"), unit));
        keepFarmer(retailer(s, rid), f, row, str(a, "Mobile"), str(a, "RealName"), str(a, "Village"), num(a, "Mu"));
        return "保存成功";
    }

    private Object buyRecords(Map<String, String> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject fm : rows(s.table("Farmers"), "RetailerID", v(f, "RETAILERID"))) {
            for (JsonObject b : purchases(str(fm, "FarmerID"))) {
                if (inRange(str(b, "AddTime"), f)) {
                    out.add(b);
                }
            }
        }
        JsonArray p = page(newest(out, "AddTime"), f);
        return p.size() == 0 && toInt(v(f, "PAGE")) <= 1 ? "{totalCounts:0}" : p;
    }

    /**
     * The farmer as Farmer_FarmerRecords: his calls and purchases (plain and at meetings), newest first; BuyCountAll =
     * the bags of all his purchases; LastSmsInfo/SendSmsCount from the passed group SMS sent to his retailer since
     * he was added.
     */
    private JsonObject farmerOut(JsonObject fm) {
        JsonObject o = fm.deepCopy();
        List<JsonObject> calls = newest(rows(s.table("CallLogs"), "FarmerID", str(fm, "FarmerID")), "CallTime");
        List<JsonObject> buys = purchases(str(fm, "FarmerID"));
        o.addProperty("BuyCountAll", buyTotal(buys));
        o.addProperty("TelCount", calls.size());
        o.add("lstCallLog", arr(calls));
        o.add("lstBuyLog", arr(buys));
        JsonObject sms = new JsonObject();
        sms.addProperty("SmsContent", "");
        sms.addProperty("SendTime", "");
        int sent = 0;
        for (JsonObject m : newest(rows(s.table("SmsSent")), "AddTime")) {
            boolean toHim = find(m.getAsJsonArray("lstRetailer"), "ID", str(fm, "RetailerID")) != null
                    && str(m, "AddTime").compareTo(str(fm, "AddTime")) >= 0;
            if (toHim && audit(m.deepCopy()) == 1 && sent++ == 0) {
                sms.addProperty("SmsContent", str(m, "MsgContent"));
                sms.addProperty("SendTime", str(m, "AddTime"));
            }
        }
        o.addProperty("SendSmsCount", sent);
        o.add("LastSmsInfo", sms);
        return o;
    }

    /** All purchases of a farmer, newest first: plain purchases and his attendee rows at farmer and big meetings. */
    private List<JsonObject> purchases(String farmerId) {
        List<JsonObject> out = new ArrayList<>(rows(s.table("BuyRecords"), "FarmerID", farmerId));
        for (JsonObject m : rows(s.table("Meetings"))) {
            out.addAll(rows(m.getAsJsonArray("lstFarmer"), "FarmerID", farmerId));
        }
        for (JsonObject m : rows(s.table("BigMeetings"))) {
            for (JsonElement sub : m.getAsJsonArray("lstRetailer")) {
                out.addAll(rows(sub.getAsJsonObject().getAsJsonArray("lstFarmer"), "FarmerID", farmerId));
            }
        }
        return newest(out, "AddTime");
    }

    private static int buyTotal(List<JsonObject> buys) {
        int n = 0;
        for (JsonObject b : buys) {
            n += num(b, "ConvertBagCount");
        }
        return n;
    }

    /** Standard bags for a count in a unit, by the UnitBags table (1 for a unit not listed). */
    private int bags(int count, String unit) {
        JsonObject u = find(s.table("UnitBags"), "ProductUnit", unit.replace(" ", ""));
        return count * (u == null ? 1 : num(u, "BagCount"));
    }

    private JsonObject farmerOf(String retailerId, String mobile) {
        for (JsonObject fm : rows(s.table("Farmers"), "RetailerID", retailerId)) {
            if (str(fm, "Mobile").equals(mobile)) {
                return fm;
            }
        }
        return null;
    }

    /**
     * Finds the farmer of the retailer (r null = none: the user's outlet) by mobile, creates or updates him, and fills
     * the purchase/attendee record b with his fields.
     */
    private JsonObject keepFarmer(JsonObject r, Map<String, String> f, JsonObject b, String mobile, String name, String village, int mu) {
        JsonObject fm = farmerOf(r == null ? "0" : str(r, "ID"), mobile);
        boolean changed = fm != null && !(str(fm, "RealName").equals(name) && str(fm, "Village").equals(village) && num(fm, "Mu") == mu);
        if (fm == null) {
            fm = newFarmer(r, f, mobile);
        }
        if (fm.get("RealName") == null || changed) {
            setFarmer(fm, f, name, village, mu);
        }
        for (String k : new String[] {"AccountID", "WangDianID", "RetailerID", "FarmerID", "RealName", "Mobile", "Village", "Mu"}) {
            b.add(k, fm.get(k));
        }
        b.addProperty("IsUpdateFarmer", changed);
        return fm;
    }

    private JsonObject newFarmer(JsonObject r, Map<String, String> f, String mobile) {
        JsonObject fm = new JsonObject();
        fm.addProperty("FarmerID", String.valueOf(s.nextId()));
        fm.addProperty("RetailerID", r == null ? 0 : num(r, "ID"));
        fm.addProperty("AccountID", r == null ? toInt(v(f, "ACCOUNTID")) : num(r, "AccountID"));
        fm.addProperty("WangDianID", r == null ? toInt(outletOf(s, v(f, "USERID"))) : num(r, "WangDianID"));
        fm.addProperty("Mobile", mobile);
        fm.addProperty("Remark", "");
        fm.addProperty("Score", 0);
        fm.addProperty("AddUserID", toInt(v(f, "USERID")));
        fm.addProperty("AddUserType", "WD");
        fm.addProperty("AddTime", now());
        s.table("Farmers").add(fm);
        return fm;
    }

    private static void setFarmer(JsonObject fm, Map<String, String> f, String name, String village, int mu) {
        fm.addProperty("RealName", name);
        fm.addProperty("Village", village);
        fm.addProperty("Mu", mu);
        fm.addProperty("LastUpdateUserID", toInt(v(f, "USERID")));
        fm.addProperty("LastUpdateUserType", "WD");
        fm.addProperty("LastUpdateTime", now());
    }

    // ---------------------------------------------------------------- meetings

    private Object meetingList(Map<String, String> f) {
        String rid = v(f, "RETAILERID");
        JsonObject stat = new JsonObject();
        JsonArray list = new JsonArray();
        int farmers = 0, bags = 0, mu = 0;
        for (JsonObject m : newest(rows(s.table("Meetings"), "WangDianID", v(f, "WANGDIANID")), "AddTime")) {
            if ((rid.isEmpty() || "0".equals(rid) || rid.equals(str(m, "RetailerID"))) && inRange(str(m, "AddTime"), f)) {
                JsonObject o = meetingOut(m);
                farmers += num(o, "FarmerCount");
                bags += num(o, "AllConvertBagCount");
                mu += num(o, "AllMu");
                list.add(o);
            }
        }
        stat.addProperty("MeetingCount", list.size());
        stat.addProperty("FarmerCount", farmers);
        stat.addProperty("BuyCount", bags);
        stat.addProperty("MuCount", mu);
        stat.add("lstMeeting", list);
        return stat;
    }

    /** The meeting asked for, or (MeetingID "" / "0") the retailer's running meeting, opened when it has none. */
    private Object meetingInfo(Map<String, String> f) {
        String id = v(f, "MEETINGID");
        return meetingOut(id.isEmpty() || "0".equals(id) ? openMeeting(retailer(s, v(f, "RETAILERID")), f)
                : get(s.table("Meetings"), "ID", id, "会议不存在"));
    }

    private Object endMeeting(Map<String, String> f) {
        JsonObject m = get(s.table("Meetings"), "ID", v(f, "MEETINGID"), "会议不存在");
        if (m.getAsJsonArray("lstFarmer").size() == 0) {
            throw new StubServer.Fail("请添加参会人员!");
        }
        m.addProperty("State", "0");
        return "";
    }

    private JsonObject openMeeting(JsonObject r, Map<String, String> f) {
        for (JsonObject m : rows(s.table("Meetings"), "RetailerID", str(r, "ID"))) {
            if ("1".equals(str(m, "State"))) {
                return m;
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("ID", s.nextId());
        m.addProperty("AccountID", num(r, "AccountID"));
        m.addProperty("MeetingName", LocalDate.now().format(DateTimeFormatter.ofPattern("M月d日")) + str(r, "ShopName") + "农民会");
        m.addProperty("WangDianID", num(r, "WangDianID"));
        m.addProperty("RetailerID", num(r, "ID"));
        m.addProperty("RetailerName", str(r, "Name"));
        m.addProperty("AddUserId", toInt(v(f, "USERID")));
        m.addProperty("AddUserType", "WD");
        m.addProperty("AddTime", now());
        m.addProperty("State", "1");
        m.add("lstFarmer", new JsonArray());
        s.table("Meetings").add(m);
        return m;
    }

    private static JsonObject meetingOut(JsonObject m) {
        JsonObject o = m.deepCopy();
        totals(o, o.getAsJsonArray("lstFarmer"));
        o.addProperty("FarmerCount", o.getAsJsonArray("lstFarmer").size());
        return o;
    }

    /** Sets AllBuyCount, AllConvertBagCount and AllMu of a meeting or big-meeting retailer from its attendees. */
    private static void totals(JsonObject o, JsonArray attendees) {
        int buy = 0, bags = 0, mu = 0;
        for (JsonElement e : attendees) {
            buy += num(e.getAsJsonObject(), "BuyCount");
            bags += num(e.getAsJsonObject(), "ConvertBagCount");
            mu += num(e.getAsJsonObject(), "Mu");
        }
        o.addProperty("AllBuyCount", buy);
        o.addProperty("AllConvertBagCount", bags);
        o.addProperty("AllMu", mu);
    }

    /** Big meetings with a retailer of the outlet, held in the date range; totals over the outlet's retailers. */
    private Object bigMeetingList(Map<String, String> f) {
        String wd = v(f, "WANGDIANID");
        JsonArray out = new JsonArray();
        for (JsonObject m : newest(rows(s.table("BigMeetings")), "MeetingTime")) {
            List<JsonObject> subs = subsOfOutlet(m, wd);
            if (!subs.isEmpty() && inRange(str(m, "MeetingTime"), f)) {
                JsonObject o = bigOut(m, subs);
                o.remove("lstRetailer");
                o.addProperty("WangDianName", wangDianName(s, wd));
                out.add(o);
            }
        }
        return out.size() == 0 ? "{totalCounts:0}" : out;
    }

    private Object bigMeetingRetailers(Map<String, String> f) {
        JsonObject m = get(s.table("BigMeetings"), "ID", v(f, "MEETINGID"), "会议不存在");
        JsonObject stat = new JsonObject();
        JsonArray list = new JsonArray();
        int farmers = 0, bags = 0, mu = 0;
        for (JsonObject sub : subsOfOutlet(m, v(f, "WANGDIANID"))) {
            JsonObject o = subOut(sub);
            JsonObject r = new JsonObject();
            r.addProperty("RetailerID", num(sub, "RetailerID"));
            r.addProperty("Name", str(sub, "RetailerName"));
            r.addProperty("FarmerCount", sub.getAsJsonArray("lstFarmer").size());
            r.addProperty("BuyCount", num(o, "AllConvertBagCount"));
            r.addProperty("MuCount", num(o, "AllMu"));
            farmers += num(r, "FarmerCount");
            bags += num(r, "BuyCount");
            mu += num(r, "MuCount");
            list.add(r);
        }
        stat.addProperty("ID", num(m, "ID"));
        stat.addProperty("MeetingName", str(m, "MeetingName"));
        stat.addProperty("MeetingAddr", str(m, "MeetingAddr"));
        stat.addProperty("MeetingTime", str(m, "MeetingTime"));
        stat.addProperty("RetailerCount", list.size());
        stat.addProperty("FarmerCount", farmers);
        stat.addProperty("BuyCount", bags);
        stat.addProperty("MuCount", mu);
        stat.add("lstRetailerStat", list);
        return stat;
    }

    /** The big meeting with lstRetailer = the asked retailer's part only. */
    private Object bigMeetingInfo(Map<String, String> f) {
        JsonObject m = get(s.table("BigMeetings"), "ID", v(f, "MEETINGID"), "会议不存在");
        JsonObject o = bigOut(m, rows(m.getAsJsonArray("lstRetailer")));
        JsonArray one = new JsonArray();
        one.add(subOut(subOf(m, v(f, "RETAILERID"))));
        o.add("lstRetailer", one);
        return o;
    }

    private Object confirmBigMeeting(Map<String, String> f) {
        JsonObject m = get(s.table("BigMeetings"), "ID", v(f, "MEETINGID"), "会议不存在");
        JsonObject sub = subOf(m, v(f, "RETAILERID"));
        if ("1".equals(str(sub, "IsConfirm"))) {
            throw new StubServer.Fail("农户购买信息已确认无法修改!");
        }
        for (JsonElement e : json(f).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            JsonObject row = get(sub.getAsJsonArray("lstFarmer"), "ID", str(a, "ID"), "参会人员不存在");
            String unit = str(a, "ProductUnit").replace(" ", "");
            row.addProperty("BuyCount", num(a, "BuyCount"));
            row.addProperty("ProductUnit", unit);
            row.addProperty("ConvertBagCount", bags(num(a, "BuyCount"), unit));
        }
        sub.addProperty("IsConfirm", "1");
        sub.addProperty("SubmitTime", now());
        return "";
    }

    private JsonObject bigOut(JsonObject m, List<JsonObject> subs) {
        JsonObject o = m.deepCopy();
        int farmers = 0, buy = 0, bags = 0, mu = 0;
        for (JsonObject sub : subs) {
            JsonObject t = subOut(sub);
            farmers += sub.getAsJsonArray("lstFarmer").size();
            buy += num(t, "AllBuyCount");
            bags += num(t, "AllConvertBagCount");
            mu += num(t, "AllMu");
        }
        o.addProperty("RetailerCount", subs.size());
        o.addProperty("AllFarmerCount", farmers);
        o.addProperty("AllBuyCount", buy);
        o.addProperty("AllConvertBagCount", bags);
        o.addProperty("AllMu", mu);
        return o;
    }

    private static JsonObject subOut(JsonObject sub) {
        JsonObject o = sub.deepCopy();
        totals(o, o.getAsJsonArray("lstFarmer"));
        return o;
    }

    private JsonObject subOf(JsonObject bigMeeting, String retailerId) {
        return get(bigMeeting.getAsJsonArray("lstRetailer"), "RetailerID", retailerId, "该零售商未参加此会议");
    }

    private List<JsonObject> subsOfOutlet(JsonObject bigMeeting, String wd) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sub : rows(bigMeeting.getAsJsonArray("lstRetailer"))) {
            JsonObject r = find(s.table("Retailers"), "ID", str(sub, "RetailerID"));
            if (r != null && wd.equals(str(r, "WangDianID"))) {
                out.add(sub);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- group SMS

    /**
     * Audit rule of the stand-in: a message containing a word of the SmsBlockedWords list is refused (2, the remark
     * names the word); any other is pending (0) for AUDIT_MINUTES after it was sent and passed (1) after that.
     * Sets AuditState and AuditRemark on the given row and returns the state.
     */
    private int audit(JsonObject m) {
        int state = 1;
        m.addProperty("AuditRemark", "");
        for (JsonElement w : s.table("SmsBlockedWords")) {
            if (str(m, "MsgContent").contains(w.getAsString())) {
                state = 2;
                m.addProperty("AuditRemark", "短信含有违禁词“" + w.getAsString() + "”");
                break;
            }
        }
        if (state == 1 && str(m, "AddTime").compareTo(LocalDateTime.now().minusMinutes(AUDIT_MINUTES).format(TIME)) > 0) {
            state = 0;
        }
        m.addProperty("AuditState", state);
        return state;
    }

    private Object smsList(Map<String, String> f) {
        JsonArray out = new JsonArray();
        for (JsonObject m : newest(rows(s.table("SmsSent"), "WangDianID", outletOf(s, v(f, "USERID"))), "AddTime")) {
            JsonObject o = m.deepCopy();
            audit(o);
            out.add(o);
        }
        return out;
    }

    private Object sendSms(Map<String, String> f) {
        JsonArray ids = json(f).getAsJsonArray();
        JsonObject m = new JsonObject();
        JsonArray list = new JsonArray();
        List<String> names = new ArrayList<>();
        int farmers = 0;
        for (JsonElement e : ids) {
            JsonObject r = retailer(s, e.getAsString());
            int n = rows(s.table("Farmers"), "RetailerID", str(r, "ID")).size();
            JsonObject o = new JsonObject();
            o.addProperty("ID", str(r, "ID"));
            o.addProperty("ShowName", str(r, "ShopName"));
            o.addProperty("Name", str(r, "Name"));
            o.addProperty("SendFarmerCount", String.valueOf(n));
            list.add(o);
            farmers += n;
            if (names.size() < 5) {
                names.add(str(r, "Name"));
            }
        }
        m.addProperty("ID", s.nextId());
        m.addProperty("AccountID", toInt(v(f, "ACCOUNTID")));
        m.addProperty("WangDianID", toInt(v(f, "WANGDIANID")));
        m.addProperty("UserID", toInt(v(f, "USERID")));
        m.addProperty("UserType", "WD");
        m.addProperty("MsgContent", v(f, "SMSCONTENT"));
        m.addProperty("SendToUserCount", ids.size());
        m.addProperty("SendToTop5UserName", String.join("、", names));
        m.addProperty("SendToFarmerCount", farmers);
        m.addProperty("AddTime", now());
        m.add("lstRetailer", list);
        s.table("SmsSent").add(m);
        JsonObject check = m.deepCopy();
        return audit(check) == 2 ? check.get("AuditRemark").getAsString() + "，审核未通过，短信不会发送" : "";
    }

    private Object addTpl(Map<String, String> f) {
        String text = v(f, "TPLCONTENT");
        if (find(arr(rows(s.table("SmsRetailerTpl"), "UserID", v(f, "USERID"))), "TplContent", text) != null) {
            throw new StubServer.Fail("该模板已经存在了！");
        }
        JsonObject t = new JsonObject();
        t.addProperty("ID", s.nextId());
        t.addProperty("UserID", toInt(v(f, "USERID")));
        t.addProperty("UserType", "2");
        t.addProperty("TplContent", text);
        t.addProperty("AddTime", now());
        s.table("SmsRetailerTpl").add(t);
        return "";
    }

    private Object deleteTpl(Map<String, String> f) {
        JsonObject t = get(arr(rows(s.table("SmsRetailerTpl"), "UserID", v(f, "USERID"))), "ID", v(f, "TPLID"), "模板不存在");
        s.table("SmsRetailerTpl").remove(t);
        return "";
    }

    // ---------------------------------------------------------------- referral sheets

    private Object introducList(Map<String, String> f) {
        String rid = v(f, "RETAILERID");
        JsonArray out = new JsonArray();
        for (JsonObject c : newest(rows(s.table("IntroducCards"), "WangDianID", v(f, "WANGDIANID")), "AddTime")) {
            if ((rid.isEmpty() || "0".equals(rid) || rid.equals(str(c, "RetailerID"))) && inRange(str(c, "AddTime"), f)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Stores the card with its farmers; introducer and farmers are linked to the retailer's farmer files by mobile. */
    private Object addIntroduc(Map<String, String> f) {
        JsonObject c = json(f).getAsJsonObject();
        JsonObject r = retailer(s, str(c, "RetailerID"));
        JsonObject intro = farmerOf(str(r, "ID"), str(c, "Mobile"));
        String id = String.valueOf(s.nextId());
        int mu = 0;
        for (JsonElement e : c.getAsJsonArray("lstFarmer")) {
            JsonObject sub = e.getAsJsonObject();
            JsonObject fm = farmerOf(str(r, "ID"), str(sub, "Mobile"));
            sub.addProperty("ID", s.nextId());
            sub.addProperty("MainID", toInt(id));
            sub.addProperty("IntroducFarmerID", intro == null ? "" : str(intro, "FarmerID"));
            sub.addProperty("FarmerID", fm == null ? "" : str(fm, "FarmerID"));
            mu += num(sub, "Mu");
        }
        c.addProperty("ID", toInt(id));
        c.addProperty("RetailerName", str(r, "Name"));
        c.addProperty("AddTime", now());
        c.addProperty("IntroducFarmerID", intro == null ? "" : str(intro, "FarmerID"));
        c.addProperty("AllFarmerCount", c.getAsJsonArray("lstFarmer").size());
        c.addProperty("AllMu", mu);
        s.table("IntroducCards").add(c);
        return "";
    }

    /** The retailer's big meetings (type 1) and farmer meetings (type 2), newest first. */
    private Object introducMeetings(Map<String, String> f) {
        String rid = v(f, "RETAILERID");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows(s.table("BigMeetings"))) {
            if (find(m.getAsJsonArray("lstRetailer"), "RetailerID", rid) != null) {
                out.add(meetingChoice(m, "1", str(m, "MeetingAddr"), str(m, "MeetingTime")));
            }
        }
        for (JsonObject m : rows(s.table("Meetings"), "RetailerID", rid)) {
            out.add(meetingChoice(m, "2", "", str(m, "AddTime")));
        }
        return arr(newest(out, "MeetingTime"));
    }

    private static JsonObject meetingChoice(JsonObject m, String type, String addr, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", num(m, "ID"));
        o.addProperty("MeetingType", type);
        o.addProperty("MeetingName", str(m, "MeetingName"));
        o.addProperty("MeetingAddr", addr);
        o.addProperty("MeetingTime", time);
        return o;
    }

    // ---------------------------------------------------------------- helpers (the shared ones are WlgzOps')

    private static int num(JsonObject o, String key) {
        return toInt(str(o, key));
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }
}
