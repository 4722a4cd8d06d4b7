/*
 * Stands for the backend's outlet operations in the stub server: login and check codes, notices and settings texts,
 * retailers and their photos, logistics codes and their flows (流向), shipments to the outlet and their receipt.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public final class WlgzOps {
    private WlgzOps() {}

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] PHOTO_FIELDS = {"ShopPhoto", "YYZZPhoto", "SFZPhoto"};
    private static final String[] RETAILER_FIELDS = {"Name", "ShopName", "Tel", "Tel2", "Location", "LocationInfo",
            "MyManagerID", "MyManagerName", "Birthday", "TheMainProduct", "CoverAreas", "AnnualSales", "TheMainCrop",
            "SalePrice", "ProductUnit", "LastUpdateUser"};
    private static final Random RANDOM = new Random();

    public static void register(StubServer s) throws IOException {
        for (JsonElement p : s.table("Photos")) {
            String id = str(p.getAsJsonObject(), "ID");
            s.photos.put(id + ".jpg", jpeg(Integer.parseInt(id)));
        }
        for (JsonElement r : s.table("Retailers")) {
            for (String k : PHOTO_FIELDS) {
                if (str(r.getAsJsonObject(), k).startsWith("/photo/")) {
                    r.getAsJsonObject().addProperty(k, s.baseUrl() + str(r.getAsJsonObject(), k));
                }
            }
        }
        login(s);
        home(s);
        retailers(s);
        codes(s);
    }

    private static void login(StubServer s) {
        s.op("WLGZ/WLGZ.asmx/Login", f -> {
            JsonObject o = find(s.table("Operators"), "Mobile", v(f, "USERNAME"));
            if (o == null || !str(o, "Password").equals(v(f, "PASSWORD"))) throw new StubServer.Fail("用户名或密码错误");
            return withVersion(s, o, v(f, "NOWVERSION"));
        });
        s.op("WLGZ/WLGZ.asmx/SendCheckCode", f -> {
            if (find(s.table("Operators"), "Mobile", v(f, "USERNAME")) == null) throw new StubServer.Fail("该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.checkCodes.put(v(f, "USERNAME"), code);
            System.out.println("check code for " + v(f, "USERNAME") + ": " + code);
            return "";
        });
        s.op("WLGZ/WLGZ.asmx/LoginBySms", f -> {
            JsonObject o = find(s.table("Operators"), "Mobile", v(f, "USERNAME"));
            if (o == null) throw new StubServer.Fail("该手机号未注册");
            checkCode(s, o, v(f, "SMSCHECKCODE"));
            return withVersion(s, o, v(f, "NOWVERSION"));
        });
        s.op("WLGZ/WLGZ.asmx/UpdatePassword", f -> {
            JsonObject o = operator(s, v(f, "USERID"));
            checkCode(s, o, v(f, "SMSCHECKCODE"));
            o.addProperty("Password", v(f, "NEWPASSWORD"));
            return "";
        });
    }

    private static void checkCode(StubServer s, JsonObject o, String code) {
        if (code.isEmpty() || !code.equals(s.checkCodes.get(str(o, "Mobile")))) throw new StubServer.Fail("验证码错误");
    }

    private static JsonObject withVersion(StubServer s, JsonObject o, String nowVersion) {
        JsonObject av = s.data.getAsJsonObject("AppVersion");
        JsonObject r = o.deepCopy();
        r.addProperty("NewVersionUrl", newer(str(av, "Version"), nowVersion) ? s.baseUrl() + "/" + str(av, "Url") : "");
        r.addProperty("NewVersionInfo", str(av, "Info"));
        r.addProperty("NewVersionUpdateLeve", str(av, "UpdateLeve"));
        return r;
    }

    private static boolean newer(String latest, String now) {
        String[] a = latest.split("\\."), b = now.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static void home(StubServer s) {
        s.op("WLGZ/WLGZ.asmx/GetNoticeList", f -> {
            List<JsonObject> rows = newest(rows(s.table("Notices"), "AccountID", v(f, "ACCOUNTID")), "AddTime");
            JsonObject r = new JsonObject();
            r.add("result", page(rows, f));
            r.addProperty("totalcounts", rows.size());
            return r;
        });
        s.op("WLGZ/WLGZ.asmx/GetLXScanCount", f -> {
            int all = 0, today = 0;
            for (JsonObject fl : rows(s.table("Flows"), "UserID", v(f, "USERID"))) {
                int n = fl.getAsJsonArray("lstSubInfo").size();
                all += n;
                if (LocalDate.now().equals(day(str(fl, "LX_ScanTime")))) today += n;
            }
            JsonArray r = new JsonArray();
            for (int n : new int[]{all, today}) {
                JsonObject c = new JsonObject();
                c.addProperty("SacnCount", n);
                r.add(c);
            }
            return r;
        });
        s.op("WLGZ/WLGZ.asmx/AboutUs", f -> s.data.get("AboutUs").getAsString());
        s.op("WLGZ/WLGZ.asmx/Feedback", f -> {
            JsonObject r = new JsonObject();
            r.addProperty("ID", s.nextId());
            r.addProperty("AccountID", v(f, "ACCOUNTID"));
            r.addProperty("UserID", v(f, "USERID"));
            r.addProperty("Content", v(f, "CONTENT"));
            r.addProperty("AddTime", now());
            s.table("Feedbacks").add(r);
            return "";
        });
        s.op("FarmerRecords/Farmer.asmx/GetLyyTel", f -> s.data.get("Hotline").getAsString());
    }

    private static void retailers(StubServer s) {
        s.op("WLGZ/WLGZ.asmx/GetRetailerList", f -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : rows(s.table("Retailers"), "WangDianID", v(f, "WANGDIANID"))) {
                if (retailerMatches(r, v(f, "KEYWORD"))) rows.add(r);
            }
            return page(rows, f);
        });
        s.op("WLGZ/WLGZ.asmx/DeleteRetailer", f -> {
            JsonObject r = retailer(s, v(f, "RETAILERID"));
            if (!str(r, "WangDianID").equals(v(f, "WANGDIANID"))) throw new StubServer.Fail("不能删除其他网点的零售商");
            s.table("Retailers").remove(r);
            return "";
        });
        s.op("WLGZ/WLGZ.asmx/SaveRetailer", f -> {
            JsonObject in = json(f).getAsJsonObject();
            JsonObject r;
            if ("1".equals(v(f, "ISADD"))) {
                r = new JsonObject();
                r.addProperty("ID", s.nextId());
                r.addProperty("AccountID", str(in, "AccountID"));
                r.addProperty("WangDianID", str(in, "WangDianID"));
                for (String k : new String[]{"ShopPhoto", "YYZZPhoto", "SFZPhoto", "YYZZNumber", "SFZNumber"}) r.addProperty(k, "");
                s.table("Retailers").add(r);
            } else {
                r = retailer(s, str(in, "ID"));
            }
            for (String k : RETAILER_FIELDS) r.addProperty(k, str(in, k));
            r.addProperty("LastUpdateTime", now());
            for (String k : PHOTO_FIELDS) {
                if (!in.has(k)) {
                    r.addProperty(k, "");
                } else if (!str(in, k).isEmpty()) {
                    String id = k.equals("ShopPhoto") ? savePhoto(s, str(in, k)) : photo(s, str(in, k)).get("ID").getAsString();
                    r.addProperty(k, s.baseUrl() + "/photo/" + id + ".jpg");
                }
            }
            for (String k : new String[]{"YYZZNumber", "SFZNumber"}) {
                if (!str(in, k).isEmpty() || !in.has(k.replace("Number", "Photo"))) r.addProperty(k, str(in, k));
            }
            return "";
        });
        s.op("Sys/Utility.asmx/UploadPhoto", f -> {
            String id = savePhoto(s, v(f, "IMG"));
            return id + "@" + s.baseUrl() + "/photo/" + id + ".jpg";
        });
        s.op("Prize/Prize.asmx/GetIDCardInfo", f -> recognise(s, v(f, "ATTRID"), "SFZ"));
        s.op("WLGZ/WLGZ.asmx/GetYYZZInfo", f -> recognise(s, v(f, "ATTRID"), "YYZZ"));
        s.op("WLGZ/WLGZ.asmx/CheckRetailerIsHaveYYZZPhoto",
                f -> str(retailer(s, v(f, "RETAILERID")), "YYZZPhoto").isEmpty() ? "" : "1");
        s.op("WLGZ/WLGZ.asmx/GetRetailerMap_WangDian", f -> {
            double lng = Double.parseDouble(v(f, "LNG")), lat = Double.parseDouble(v(f, "LAT"));
            JsonArray r = new JsonArray();
            for (JsonObject x : rows(s.table("Retailers"), "WangDianID", outletOf(s, v(f, "USERID")))) {
                String loc = str(x, "Location");
                if (!loc.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?")) continue;
                String[] p = loc.split(",");
                if (km(lat, lng, Double.parseDouble(p[1]), Double.parseDouble(p[0])) <= Double.parseDouble(v(f, "JULI"))) r.add(x);
            }
            return r;
        });
        s.op("WLGZ/WLGZ.asmx/GetStaffListByWangDian", f -> rows(s.table("Staff"), "WangDianID", v(f, "WANGDIANID")));
    }

    private static String savePhoto(StubServer s, String img) {
        String b64 = img.replaceFirst("^data:[^,]*,", "");
        int id = s.nextId();
        s.photos.put(id + ".jpg", Base64.getMimeDecoder().decode(b64));
        JsonObject p = new JsonObject();
        p.addProperty("ID", id);
        s.table("Photos").add(p);
        return String.valueOf(id);
    }

    private static JsonObject photo(StubServer s, String id) {
        return get(s.table("Photos"), "ID", id, "照片不存在，请重新上传");
    }

    /** Reads the document number "from" the uploaded photo: an ID-card or licence number computed from its id. */
    private static String recognise(StubServer s, String attrId, String kind) {
        JsonObject p = photo(s, attrId);
        int id = p.get("ID").getAsInt();
        String number;
        if (kind.equals("SFZ")) {
            number = "37011219800101" + String.format("%03d", id % 1000);
            int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) sum += (number.charAt(i) - '0') * w[i];
            number += "10X98765432".charAt(sum % 11);
        } else {
            number = "91370112MA" + String.format("%08d", id);
        }
        return (kind.equals("SFZ") ? "居民身份证" : "营业执照") + "@" + number + "@" + id + ".jpg";
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static void codes(StubServer s) {
        s.op("WLGZ/WLGZ.asmx/CheckWLM", f -> check(s, f, false));
        s.op("WLGZ/WLGZ.asmx/CheckWLM_TH", f -> check(s, f, true));
        s.op("WLGZ/WLGZ.asmx/SaveLXInfo_ByWangDian", f -> saveFlow(s, f, false));
        s.op("WLGZ/WLGZ.asmx/SaveLXInfo_TH_ByWangDian", f -> saveFlow(s, f, true));
        s.op("WLGZ/WLGZ.asmx/GetLXHistoryByDate_WangDian", f -> history(s, f, "FH"));
        s.op("WLGZ/WLGZ.asmx/GetLXHistoryByDate_TH_WangDian", f -> history(s, f, "TH"));
        s.op("FarmerRecords/Farmer.asmx/GetLXToRetailer", f -> {
            JsonArray r = new JsonArray();
            for (JsonObject fl : flows(s, f, "FH")) {
                JsonObject o = head(fl, "LX_ScanTime", "LX_ScanUser", "LX_TargetID", "LX_Target", "LX_Number", "Remark");
                o.add("lstSubInfo", lines(s, fl, v(f, "RETAILERID")));
                r.add(o);
            }
            return r;
        });
        s.op("WLGZ/WLGZ.asmx/GetLXInfo_Tips", f -> {
            JsonObject r = new JsonObject();
            if (!str(s.data, "LXInfoTips").isEmpty()) r.addProperty("Info", str(s.data, "LXInfoTips"));
            return r;
        });
        s.op("WLGZ/WLGZ.asmx/GetLXInfo", f -> {
            JsonObject c = code(s, v(f, "WLM"));
            List<JsonObject> ev = events(s, v(f, "WLM"));
            JsonObject last = last(ev);
            JsonObject r = new JsonObject();
            r.addProperty("WLM", v(f, "WLM"));
            r.addProperty("WLMType", str(c, "WLMType"));
            r.addProperty("ProductName", str(c, "ProductName") + " " + str(c, "Spec"));
            r.addProperty("WLMTarget", str(last, "Place"));
            r.addProperty("WLMTypeInfo", str(last, "State") + danChu(c));
            JsonArray trace = new JsonArray();
            for (int i = ev.size() - 1; i >= 0; i--) trace.add(head(ev.get(i), "Time", "Info"));
            r.add("lstSub", trace);
            return r;
        });
        s.op("WLGZ/WLGZ.asmx/GetNoReceiveList", f -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject sh : rows(s.table("Shipments"), "LX_TargetID", v(f, "WANGDIANID"))) {
                if ("0".equals(str(sh, "State"))) rows.add(sh);
            }
            return page(newest(rows, "LX_ScanTime"), f);
        });
        s.op("WLGZ/WLGZ.asmx/ReceiveWLXX", f -> {
            JsonObject sh = pending(s, v(f, "LX_NO"), v(f, "WANGDIANID"));
            sh.addProperty("State", "1");
            sh.addProperty("ReceiveTime", now());
            sh.addProperty("ReceiveUser", str(operator(s, v(f, "USERID")), "Name"));
            return "";
        });
        s.op("WLGZ/WLGZ.asmx/SaveFeedback", f -> {
            JsonObject r = new JsonObject();
            for (Entry<String, JsonElement> e : json(f).getAsJsonObject().entrySet()) {
                r.add(e.getKey(), e.getValue());
            }
            JsonObject sh = pending(s, str(r, "LX_No"), v(f, "WANGDIANID"));
            r.addProperty("ID", s.nextId());
            if (str(r, "AddTime").isEmpty()) r.addProperty("AddTime", now());
            s.table("ReceiveFeedbacks").add(r);
            sh.addProperty("State", "2");
            return "";
        });
    }

    private static JsonObject pending(StubServer s, String lxNo, String wangDianId) {
        JsonObject sh = find(s.table("Shipments"), "LX_No", lxNo);
        if (sh == null || !str(sh, "LX_TargetID").equals(wangDianId) || !"0".equals(str(sh, "State"))) {
            throw new StubServer.Fail("流向单不存在或已处理");
        }
        return sh;
    }

    /** Every submitted code, in order, with its class, an info line and whether it may be submitted. */
    private static JsonArray check(StubServer s, Map<String, String> f, boolean th) {
        String wd = outletOf(s, v(f, "USERID"));
        JsonArray r = new JsonArray();
        for (JsonElement e : json(f).getAsJsonArray()) {
            String wlm = e.getAsString();
            JsonObject c = find(s.table("Codes"), "Code", wlm);
            String why = c == null ? "无效物流码" : reason(s, wlm, wd, th ? v(f, "RETAILERID") : null);
            r.add(checkRow(wlm, str(c, "WLMType"), c == null ? why : str(c, "ProductName") + " " + str(c, "Spec") + danChu(c)
                    + (why.isEmpty() ? "" : "，" + why), why.isEmpty()));
        }
        return r;
    }

    /** Why the code may not leave the outlet (retailerId null) or come back from the retailer; "" if it may. */
    private static String reason(StubServer s, String wlm, String wd, String retailerId) {
        JsonObject last = last(events(s, wlm));
        if (retailerId == null) {
            if (inStock(last, wd)) return "";
            return str(last, "WangDianID").equals(wd) ? str(last, "State") : "非本网点库存";
        }
        if ("retailer".equals(str(last, "Kind")) && str(last, "RetailerID").equals(retailerId)) return "";
        return "非该零售商货物";
    }

    /**
     * The code's history in order of time: shipments sent and received, flows to retailers and returns from them,
     * exception-code handling (the code joins the outlet's stock) and returns to the factory (it leaves). Each event
     * tells where the code is after it: Kind "transit" (shipped to WangDianID, not received), "stock" (in WangDianID's
     * stock), "retailer" (sent by WangDianID to RetailerID) or "factory" (returned by WangDianID); Place and State as
     * the code check shows them, Text as the exception-code and factory-return checks show them, Info for the trace.
     */
    static List<JsonObject> events(StubServer s, String wlm) {
        List<JsonObject> ev = new ArrayList<>();
        for (JsonElement e : s.table("Shipments")) {
            JsonObject sh = e.getAsJsonObject();
            if (line(sh, wlm) == null) continue;
            String wd = str(sh, "LX_TargetID"), to = str(sh, "LX_Target");
            boolean faulty = "2".equals(str(sh, "State"));
            ev.add(event(str(sh, "LX_ScanTime"), "transit", wd, "", "在途：" + str(sh, "LX_ScanUser") + "发往" + to,
                    faulty ? "到货异常" : "网点未接收", "发往" + to + (faulty ? "，到货异常" : "，尚未接收"),
                    str(sh, "LX_ScanUser") + " 发货至 " + to + "（流向单 " + str(sh, "LX_No") + "）"));
            if ("1".equals(str(sh, "State"))) {
                ev.add(stock(str(sh, "ReceiveTime"), wd, to, to + " 已接收（接收人：" + str(sh, "ReceiveUser") + "）"));
            }
        }
        for (JsonElement e : s.table("Flows")) {
            JsonObject fl = e.getAsJsonObject();
            if (line(fl, wlm) == null) continue;
            String wd = str(fl, "WangDianID"), name = wangDianName(s, wd), who = "（操作人：" + str(fl, "LX_ScanUserName") + "）";
            String to = str(fl, "LX_Target");
            if ("FH".equals(str(fl, "Type"))) {
                ev.add(event(str(fl, "LX_ScanTime"), "retailer", wd, str(fl, "LX_TargetID"), to, "已发往" + to, "已发往" + to,
                        name + " 发货至零售商 " + to + who));
            } else {
                ev.add(stock(str(fl, "LX_ScanTime"), wd, name, "零售商 " + to + " 退货至 " + name + who));
            }
        }
        for (JsonElement e : s.table("YcRecords")) {
            JsonObject y = e.getAsJsonObject(), l = line(y, wlm);
            if (l == null) continue;
            ev.add(stock(str(y, "LX_ScanTime"), str(y, "LX_ScanWangDianID"), str(y, "LX_ScanWangDian"),
                    str(y, "LX_ScanWangDian") + " 异常码处理：" + str(l, "OpResult") + "（" + str(y, "YC_No") + "）"));
        }
        for (JsonElement e : s.table("FcRecords")) {
            JsonObject fc = e.getAsJsonObject();
            if (line(fc, wlm) == null) continue;
            ev.add(event(str(fc, "LX_ScanTime"), "factory", str(fc, "LX_ScanWangDianID"), "", "厂家", "已返厂", "已返厂",
                    str(fc, "LX_ScanWangDian") + " 返厂退换货（" + str(fc, "FC_No") + "）"));
        }
        ev.sort((a, b) -> str(a, "Time").compareTo(str(b, "Time")));
        return ev;
    }

    /** Where the events leave the code: the last one, or (none) Kind "none", still at the head office. */
    static JsonObject last(List<JsonObject> events) {
        return events.isEmpty() ? event("", "none", "", "", "总部仓库", "未出库", "无发货记录", "")
                : events.get(events.size() - 1);
    }

    /** The event leaves the code in the stock of outlet wd. */
    static boolean inStock(JsonObject event, String wd) {
        return "stock".equals(str(event, "Kind")) && str(event, "WangDianID").equals(wd);
    }

    private static JsonObject stock(String time, String wd, String name, String info) {
        return event(time, "stock", wd, "", name, "网点库存", name + "库存", info);
    }

    private static JsonObject event(String time, String kind, String wd, String retailerId, String place, String state,
                                    String text, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("Time", time);
        o.addProperty("Kind", kind);
        o.addProperty("WangDianID", wd);
        o.addProperty("RetailerID", retailerId);
        o.addProperty("Place", place);
        o.addProperty("State", state);
        o.addProperty("Text", text);
        o.addProperty("Info", info);
        return o;
    }

    /** The line of a shipment, flow, exception or factory-return record for the code; null if it has none. */
    private static JsonObject line(JsonObject record, String wlm) {
        return find(record.getAsJsonArray("lstSubInfo"), "WLM", wlm);
    }

    /** Stores a flow from the outlet to the retailer (FH) or back (TH) after checking every code. */
    private static String saveFlow(StubServer s, Map<String, String> f, boolean th) {
        JsonObject op = operator(s, v(f, "USERID"));
        JsonObject in = json(f).getAsJsonObject();
        String wd = str(op, "WangDianID"), retailerId = str(in, "LX_TargetID"), time = time(str(in, "LX_ScanTime"));
        List<String> codes = new ArrayList<>(), bad = new ArrayList<>();
        for (JsonElement l : in.getAsJsonArray("lstSubInfo")) codes.add(str(l.getAsJsonObject(), "WLM"));
        for (JsonObject fl : rows(s.table("Flows"), "UserID", v(f, "USERID"))) {
            if (str(fl, "LX_ScanTime").equals(time) && codes.equals(codesOf(fl))) return "";
        }
        for (String c : codes) {
            if (find(s.table("Codes"), "Code", c) == null || !reason(s, c, wd, th ? retailerId : null).isEmpty()) bad.add(c);
        }
        if (!bad.isEmpty()) throw new StubServer.Fail("无效物流码：" + String.join(",", bad));
        JsonObject r = retailer(s, retailerId);
        String no = (th ? "TH" : "WD") + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", s.nextId());
        JsonObject fl = new JsonObject();
        fl.addProperty("LX_No", no);
        fl.addProperty("Type", th ? "TH" : "FH");
        fl.addProperty("AccountID", str(op, "AccountID"));
        fl.addProperty("WangDianID", wd);
        fl.addProperty("UserID", str(op, "ID"));
        fl.addProperty("LX_ScanTime", time);
        fl.addProperty("LX_ScanUser", str(op, "Name"));
        fl.addProperty("LX_ScanUserName", str(op, "Name"));
        fl.addProperty("LX_TargetID", retailerId);
        fl.addProperty("LX_Target", str(r, "ShopName"));
        fl.addProperty("LX_Number", String.valueOf(codes.size()));
        fl.addProperty("Remark", str(in, "Remark"));
        JsonArray lines = new JsonArray();
        for (String c : codes) {
            JsonObject l = new JsonObject();
            l.addProperty("ID", s.nextId());
            l.addProperty("LX_No", no);
            l.addProperty("WLM", c);
            l.addProperty("ProductName", str(find(s.table("Codes"), "Code", c), "ProductName"));
            lines.add(l);
        }
        fl.add("lstSubInfo", lines);
        s.table("Flows").add(fl);
        return "";
    }

    private static List<String> codesOf(JsonObject lx) {
        List<String> r = new ArrayList<>();
        for (JsonElement l : lx.getAsJsonArray("lstSubInfo")) r.add(str(l.getAsJsonObject(), "WLM"));
        return r;
    }

    /** The outlet's flows of one type in the date range, newest first, paged. */
    private static JsonArray history(StubServer s, Map<String, String> f, String type) {
        List<JsonObject> rows = flows(s, f, type);
        JsonArray r = new JsonArray();
        for (JsonElement e : page(rows, f)) {
            JsonObject fl = e.getAsJsonObject();
            JsonObject o = head(fl, "LX_Target", "LX_Number", "LX_ScanUserName", "LX_ScanTime", "Remark");
            o.add("lstSub", lines(s, fl, null));
            r.add(o);
        }
        return r;
    }

    /** Flows of the user's outlet of one type, scanned between StartDate and EndDate, for RetailerID if given, newest first. */
    private static List<JsonObject> flows(StubServer s, Map<String, String> f, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject fl : rows(s.table("Flows"), "WangDianID", outletOf(s, v(f, "USERID")))) {
            if (type.equals(str(fl, "Type")) && inRange(str(fl, "LX_ScanTime"), f)
                    && (v(f, "RETAILERID").isEmpty() || v(f, "RETAILERID").equals(str(fl, "LX_TargetID")))) {
                rows.add(fl);
            }
        }
        return newest(rows, "LX_ScanTime");
    }

    /**
     * The lines of a flow as the lists show them, IsDelete "0"; with a retailer, a code no longer with that retailer
     * is marked IsDelete "2" if some exception record holds it, else "1".
     */
    private static JsonArray lines(StubServer s, JsonObject fl, String retailerId) {
        JsonArray r = new JsonArray();
        for (JsonElement e : fl.getAsJsonArray("lstSubInfo")) {
            String wlm = str(e.getAsJsonObject(), "WLM");
            JsonObject o = new JsonObject();
            o.addProperty("WLM", wlm + danChu(find(s.table("Codes"), "Code", wlm)));
            o.addProperty("ProductName", str(e.getAsJsonObject(), "ProductName"));
            boolean yc = false;
            for (JsonElement y : s.table("YcRecords")) yc |= line(y.getAsJsonObject(), wlm) != null;
            o.addProperty("IsDelete", retailerId == null || reason(s, wlm, "", retailerId).isEmpty() ? "0" : yc ? "2" : "1");
            r.add(o);
        }
        return r;
    }

    // helpers, shared with FarmerOps

    static String v(Map<String, String> f, String key) {
        String x = f.get(key);
        return x == null ? "" : x;
    }

    /** The JsonInfo field, parsed. */
    static JsonElement json(Map<String, String> f) {
        return JsonParser.parseString(v(f, "JSONINFO"));
    }

    /** The field as text; "" when the row (may be null) has none. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject find(JsonArray table, String key, String value) {
        for (JsonElement e : table) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The row whose key reads as value; fails with failText when there is none. */
    static JsonObject get(JsonArray table, String key, String value, String failText) {
        JsonObject o = find(table, key, value);
        if (o == null) throw new StubServer.Fail(failText);
        return o;
    }

    static List<JsonObject> rows(JsonArray table) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : table) r.add(e.getAsJsonObject());
        return r;
    }

    static List<JsonObject> rows(JsonArray table, String key, String value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : rows(table)) {
            if (str(o, key).equals(value)) r.add(o);
        }
        return r;
    }

    private static JsonObject head(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        r.addProperty("LX_No", str(o, "LX_No"));
        for (String k : keys) r.addProperty(k, str(o, k));
        if (r.get("LX_No").getAsString().isEmpty()) r.remove("LX_No");
        return r;
    }

    /** Rows of the 1-based page PAGE of LIMIT rows. */
    static JsonArray page(List<JsonObject> rows, Map<String, String> f) {
        int limit = v(f, "LIMIT").isEmpty() ? 10 : Integer.parseInt(v(f, "LIMIT"));
        int page = v(f, "PAGE").isEmpty() ? 1 : Integer.parseInt(v(f, "PAGE"));
        JsonArray r = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < rows.size() && i < page * limit; i++) r.add(rows.get(i));
        return r;
    }

    /** Newest first by the time field; among equal times the later-added row first. */
    static List<JsonObject> newest(List<JsonObject> rows, String key) {
        List<JsonObject> r = new ArrayList<>(rows);
        Collections.reverse(r);
        r.sort((a, b) -> str(b, key).compareTo(str(a, key)));
        return r;
    }

    /** The time's day lies within StartDate..EndDate (both inclusive, each open when empty). */
    static boolean inRange(String time, Map<String, String> f) {
        LocalDate d = day(time), from = day(v(f, "STARTDATE")), to = day(v(f, "ENDDATE"));
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** The retailer's name, shop name or phone contains the keyword (an empty keyword matches every retailer). */
    static boolean retailerMatches(JsonObject r, String keyword) {
        return str(r, "Name").contains(keyword) || str(r, "ShopName").contains(keyword) || str(r, "Tel").contains(keyword);
    }

    /** A row of a code check's answer: the code, its class, what the phone shows of it and whether it may be submitted. */
    static JsonObject checkRow(String wlm, String type, String info, boolean canSubmit) {
        JsonObject o = new JsonObject();
        o.addProperty("WLM", wlm);
        o.addProperty("WLMType", type);
        o.addProperty("Info", info);
        o.addProperty("IsCanSubmit", canSubmit ? "1" : "0");
        return o;
    }

    /** The mark of a code of off-season stock (淡储); "" for any other (or no) code. */
    static String danChu(JsonObject code) {
        return "1".equals(str(code, "DanChu")) ? "（淡储）" : "";
    }

    static JsonObject code(StubServer s, String wlm) {
        return get(s.table("Codes"), "Code", wlm, "无效物流码：" + wlm);
    }

    static JsonObject operator(StubServer s, String id) {
        return get(s.table("Operators"), "ID", id, "用户不存在");
    }

    /** The outlet (WangDianID) of the operator. */
    static String outletOf(StubServer s, String userId) {
        return str(operator(s, userId), "WangDianID");
    }

    static JsonObject retailer(StubServer s, String id) {
        return get(s.table("Retailers"), "ID", id, "零售商不存在");
    }

    static String wangDianName(StubServer s, String id) {
        return str(find(s.table("WangDian"), "ID", id), "WangDianName");
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The day of a "yyyy-MM-dd", "yyyy-M-d" or "yyyy-MM-dd HH:mm:ss" text; null if it is none. */
    static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim().split(" ")[0], DateTimeFormatter.ofPattern("y-M-d"));
        } catch (Exception e) {
            return null;
        }
    }

    /** A time sent by the app (its scan-time field can be edited) in the server's format; now if it is none. */
    private static String time(String text) {
        try {
            return LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern("y-M-d H:m[:s]")).format(TIME);
        } catch (Exception e) {
            return now();
        }
    }

    /** A small picture standing for a photo stored with the data. */
    private static byte[] jpeg(int id) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(id * 40 % 256, 160, 200));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", b);
        return b.toByteArray();
    }
}
