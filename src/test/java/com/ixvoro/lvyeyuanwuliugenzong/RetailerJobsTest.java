/*
 * Robolectric tests that drive the retailer screens against a stub server. They cover the retailer
 * tab list with paging, search and row popups, the add and edit forms with their photos and
 * checks, and the retailer map with its markers and navigation intents. Each test logs in through
 * the harness, then works the UI with clicks, typed text, drags and dialog buttons. It waits on
 * toasts or on-screen text, then reads the server's Retailers table to check what the app stored.
 * The stub location system properties and the package-manager installs are state that more than
 * one test sets. The private helpers at the end find rows, markers, dialogs and popups by their
 * text, ID or tag.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.ixvoro.lvyeyuanwuliugenzong.bean.RetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.db.TestDBHelper;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** J20–J23: the 零售商 tab, adding and editing a retailer, the retailer map. */
// A tall screen, so that a page of ten retailers is on it at once.
@Config(qualifiers = "w360dp-h1400dp")
public class RetailerJobsTest extends AppHarness {

    /**
     * Runs after every test and drops the location override, so coordinates set by one test cannot
     * reach later tests, whatever order JUnit runs them in.
     */
    @After
    public void forgetPosition() {
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
    }

    @Test
    public void browseSearchAndContactRetailers() {
        // The tab opens only after the first seeded shop is on screen, so the list's first page
        // has already arrived.
        MainActivity main = openRetailerTab();
        String shown = screen(main);
        assertTrue(shown, shown.contains("丰收农资店") && shown.contains("田园农资超市") && shown.contains("13900000105"));

        // Seven more retailers arrive; pulling down shows the first ten, dragging up loads the rest.
        addShops(7);
        // A downward drag from y=50 to y=600 is the pull-to-refresh that reloads page one. The
        // five seeded retailers plus seven new ones make twelve. A page of ten therefore ends at
        // 新店5 and leaves 新店6 out.
        drag(list(main), 50, 600);
        waitUntil(() -> screen(main).contains("新店5"));
        assertFalse(screen(main).contains("新店6"));
        // An upward drag at the foot of the list loads the next page, which holds the remaining
        // two new shops.
        drag(list(main), 600, 50);
        waitUntil(() -> screen(main).contains("新店7"));
        // rows() leaves out header and footer views, so twelve means every retailer is listed
        // once.
        assertEquals(12, rows(main));
        drag(list(main), 600, 50);
        // A third load-more finds nothing left and is answered only by the end-of-list toast.
        waitUntil(() -> "没有更多内容了！".equals(toast()));

        // Typing searches at once; a row's popup dials and texts its retailer.
        type(main, R.id.et_lss_cx, "绿源");
        // Typing alone starts the search; no button is pressed before the list shrinks to one row.
        waitUntil(() -> rows(main) == 1);
        assertTrue(screen(main).contains("王芳"));
        tapRow(list(main), "绿源农资");
        // Tapping a row opens a popup; its phone entry starts a dial intent.
        // getNextStartedActivity removes the intent it returns, so each check reads a fresh one.
        clickIn(popup(), R.id.tv_phone);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000102", dial.getDataString());
        tapRow(list(main), "绿源农资");
        // The same popup's SMS entry uses an smsto: URI with the same number.
        clickIn(popup(), R.id.tv_sms);
        assertEquals("smsto:13900000102", shadowOf(main).getNextStartedActivity().getDataString());

        // 查询 searches again explicitly; with an empty box it is refused.
        type(main, R.id.et_lss_cx, "赵");
        waitUntil(() -> rows(main) == 1 && screen(main).contains("赵四"));
        // deepCopy keeps retailer 103 itself unchanged, and the fresh ID keeps lookups by ID
        // unique.
        JsonObject zhao = retailer("103").deepCopy();
        zhao.addProperty("ID", server.nextId());
        zhao.addProperty("Name", "赵五");
        server.table("Retailers").add(zhao);
        // 查询 queries again with the current keyword, so it finds the row added after the typed
        // search ran.
        click(main, R.id.btn_lss_cx);
        waitUntil(() -> rows(main) == 2 && screen(main).contains("赵五"));
        type(main, R.id.et_lss_cx, "");
        // Lets the cleared search box be handled before 查询 is pressed, so the toast read next
        // belongs to the button.
        settle();
        click(main, R.id.btn_lss_cx);
        assertEquals("查询内容不能为空！", toast());
    }

    @Test
    public void addRetailerWithStaffLocationProductsAndPhotos() throws Exception {
        MainActivity main = openRetailerTab();
        click(main, R.id.btn_addLss);
        // follow returns the activity started from the current one, here the add form.
        AddLssActivity add = follow(main, AddLssActivity.class);

        click(add, R.id.et_fzywy);
        FzywyActivity staff = follow(add, FzywyActivity.class);
        waitUntil(() -> screen(staff).contains("陈涛"));
        ListView sl = (ListView) staff.findViewById(R.id.rslv_tzgg);
        // Picks the second staff row (position and id 1). The server row checked at the end
        // expects that staff member's ID and name.
        sl.performItemClick(sl.getChildAt(1), 1, 1);
        back(staff, add);
        type(add, R.id.et_tjlss_name, "钱多多");
        type(add, R.id.et_tjlss_dh, "13700000188");
        type(add, R.id.et_tjlss_dp, "多多农资");
        // With no override set, the stub fix gives the longitude, latitude and address checked at
        // the end.
        pickLocation(add, R.id.et_tjlss_wz);
        // Two product boxes and one crop box; their labels come back as the comma-joined product
        // and crop fields.
        click(add, R.id.cb_tjlss_yls);
        click(add, R.id.cb_tjlss_br);
        click(add, R.id.cb_tjlss_ym);
        type(add, R.id.et_tjlss_fgmj, "300");
        type(add, R.id.et_tjlss_xe, "50万");
        type(add, R.id.et_tjlss_saleprice, "45");
        click(add, R.id.et_tjlss_birthday);
        DatePickerDialog birthday = (DatePickerDialog) dialog();
        // DatePicker months count from zero, so month 4 is shown as 5. The field writes the
        // numbers without zero padding.
        birthday.updateDate(1980, 4, 6);
        assertTrue(birthday.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick());
        // Runs the date listener's work on the main looper before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1980-5-6", text(add, R.id.et_tjlss_birthday));
        click(add, R.id.tv_tjlss_type);
        // The product-unit popup choice becomes the ProductUnit value asserted later.
        clickIn(popup(), R.id.tv_pop_pz);

        // Shop photo from the gallery, licence from the camera, ID card from the gallery.
        File shop = jpeg("shop.jpg");
        // The gallery choice asks for content; receiveResult hands back a real JPEG file URI, as
        // if the user had picked it.
        Intent gallery = choosePhoto(add, R.id.iv_tjlss_dpzp, R.id.tv_choice_photo_album);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shop)));
        Intent camera = choosePhoto(add, R.id.iv_xglss_yyzz, R.id.tv_choice_photo_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes where the app's file provider points ("external_files" = the app's external files folder).
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(add.getExternalFilesDir(null), out.getPath().substring("/external_files/".length())));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // The licence view button appears only after the photo has been handled, so waiting on it
        // keeps the next pick from overlapping.
        waitUntil(() -> add.findViewById(R.id.btn_xglss_yyzz).getVisibility() == View.VISIBLE);
        Intent id = choosePhoto(add, R.id.iv_xglss_sfzzp, R.id.tv_choice_photo_album);
        shadowOf(add).receiveResult(id, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("id.jpg"))));
        waitUntil(() -> add.findViewById(R.id.btn_xglss_sfz).getVisibility() == View.VISIBLE);
        settle();

        // 查看 opens the shop photo.
        click(add, R.id.btn_addlss_ck);
        PhotoViewActivity photo = follow(add, PhotoViewActivity.class);
        // A local pick is previewed by file path with the tag "file"; the edit test checks the
        // "http" form.
        assertEquals(shop.getPath(), photo.getIntent().getStringExtra("path"));
        assertEquals("file", photo.getIntent().getStringExtra("tag"));
        assertTrue(screen(photo).contains("预览"));
        click(photo, R.id.iv_back);
        back(photo, add);

        // A wrong phone is refused, then the retailer is saved and listed.
        type(add, R.id.et_tjlss_dh, "123");
        click(add, R.id.title_you);
        assertEquals("电话格式错误，请重新输入！", toast());
        type(add, R.id.et_tjlss_dh, "13700000188");
        click(add, R.id.title_you);
        // The form finishing is the sign that the save went through.
        waitUntil(add::isFinishing);
        assertEquals("添加成功", toast());
        back(add, main);
        waitUntil(() -> screen(main).contains("多多农资"));

        JsonObject r = null;
        // Keeps the last row named 钱多多; the new row's ID is chosen by the server, so it cannot be
        // looked up by ID.
        for (int i = 0; i < server.table("Retailers").size(); i++) {
            JsonObject x = server.table("Retailers").get(i).getAsJsonObject();
            r = "钱多多".equals(x.get("Name").getAsString()) ? x : r;
        }
        assertEquals("302", r.get("MyManagerID").getAsString());
        assertEquals("陈涛", r.get("MyManagerName").getAsString());
        // Location is stored longitude first, then latitude, joined by a comma.
        assertEquals("117.1201,36.6512", r.get("Location").getAsString());
        assertEquals("山东省济南市历下区", r.get("LocationInfo").getAsString());
        assertEquals("芸乐收,BR", r.get("TheMainProduct").getAsString());
        assertEquals("玉米", r.get("TheMainCrop").getAsString());
        assertEquals("1980-5-6", r.get("Birthday").getAsString());
        assertEquals("300", r.get("CoverAreas").getAsString());
        assertEquals("50万", r.get("AnnualSales").getAsString());
        assertEquals("45", r.get("SalePrice").getAsString());
        assertEquals("瓶装", r.get("ProductUnit").getAsString());
        // The licence and ID numbers come from the server reading the uploaded photos. Only the
        // prefix and the length are checked.
        assertTrue(r.get("YYZZNumber").getAsString().startsWith("91370112MA"));
        assertEquals(18, r.get("SFZNumber").getAsString().length());
        // Each of the three photos is uploaded and replaced by a stub photo URL on localhost with
        // any port and a numeric name.
        for (String k : new String[]{"ShopPhoto", "YYZZPhoto", "SFZPhoto"}) {
            assertTrue(k, r.get(k).getAsString().matches("http://127\\.0\\.0\\.1:\\d+/photo/\\d+\\.jpg"));
        }
    }

    @Test
    public void editRetailerPrefilledWithServerPhotos() {
        MainActivity main = openRetailerTab();
        // openEdit taps the row's edit icon, not the row itself.
        XiuGaiLssActivity edit = openEdit(main, "惠农种子站");
        assertEquals("赵四", text(edit, R.id.et_xglss_name));
        assertEquals("13900000103", text(edit, R.id.et_xglss_dh));
        assertEquals("济南市历城区洪家楼街道惠农街3号", text(edit, R.id.et_xglss_wz));
        assertEquals("1968-11-2", text(edit, R.id.et_xglss_birthday));
        // Four product and crop boxes are ticked from retailer 103's stored values; bml was not
        // stored and stays clear.
        for (int box : new int[]{R.id.cb_xglss_yls, R.id.cb_xglss_br, R.id.cb_xglss_ym, R.id.cb_xglss_dd}) {
            assertTrue(((CheckBox) edit.findViewById(box)).isChecked());
        }
        assertFalse(((CheckBox) edit.findViewById(R.id.cb_xglss_bml)).isChecked());

        // The licence photo comes from the server over http; 查看 opens it in http mode.
        ImageView licence = (ImageView) edit.findViewById(R.id.iv_xglss_yyzz);
        // (Glide fades from the placeholder to the loaded image; a failed load shows the error image.)
        waitUntil(() -> licence.getDrawable() instanceof TransitionDrawable);
        assertEquals(View.GONE, edit.findViewById(R.id.btn_xglss_sfz).getVisibility());
        click(edit, R.id.btn_xglss_yyzz);
        PhotoViewActivity photo = follow(edit, PhotoViewActivity.class);
        // A server photo is previewed by its URL with the tag "http", unlike the "file" tag of a
        // freshly picked photo.
        assertEquals(server.baseUrl() + "/photo/204.jpg", photo.getIntent().getStringExtra("path"));
        assertEquals("http", photo.getIntent().getStringExtra("tag"));
        ImageView big = (ImageView) photo.findViewById(R.id.img_photo);
        // Each poll advances the clock by 100 ms, because the loaded image is handed over only
        // when time passes. The drawable is compared by simple name, so the test needs no
        // reference to the class.
        waitUntil(() -> {
            // Picasso hands loaded images over in timed batches: let the clock run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return big.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        click(photo, R.id.iv_back);
        back(photo, edit);

        type(edit, R.id.et_xglss_dp, "惠农种子站二店");
        // Ticking hs adds a third crop to the two already stored.
        click(edit, R.id.cb_xglss_hs);
        click(edit, R.id.title_you);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        back(edit, main);
        waitUntil(() -> screen(main).contains("惠农种子站二店"));
        JsonObject r = retailer("103");
        // A trailing comma is stripped first, so the check passes with or without one after the
        // last crop.
        assertEquals("玉米,花生,大豆", r.get("TheMainCrop").getAsString().replaceAll(",$", ""));
        // Untouched fields keep their server values: the licence photo URL and number, and the
        // location.
        assertEquals(server.baseUrl() + "/photo/204.jpg", r.get("YYZZPhoto").getAsString());
        assertEquals("91370112MA00000204", r.get("YYZZNumber").getAsString());
        assertEquals("117.1010,36.6400", r.get("Location").getAsString());
    }

    @Test
    public void retailerMapShowsNearbyRetailersToCallAndNavigate() {
        MainActivity main = openRetailerTab();
        // openMap returns only after the success toast, so all markers are drawn.
        LssMapActivity map = openMap(main);
        // The map states the stub fix latitude first, with five decimals.
        assertTrue(screen(map).contains("我的位置 36.65120, 117.12010"));
        // 104 has no location, so it has no marker.
        assertEquals(4, markers(map).size());
        assertNull(marker(map, "田园农资超市"));

        // Clicking a marker view fills the info panel with that retailer's shop, phone, name and
        // products.
        assertTrue(marker(map, "绿源农资").performClick());
        assertEquals("绿源农资", text(map, R.id.tv_lssmap_toast_dp));
        assertEquals("13900000102", text(map, R.id.tv_lssmap_toast_phone));
        // Name and products are separated by two tab characters.
        assertEquals("王芳\t\t主营产品：芸乐美,凯天力", text(map, R.id.tv_lssmap_toast_lssinfo));
        click(map, R.id.rl_lssmap_toast_phone);
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000102", dial.getDataString());

        // Without a map app, 导航 looks the address up in the browser.
        click(map, R.id.ll_lssmap_toast_dh);
        Intent browse = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("济南市历城区华山街道绿源路12号", browse.getData().getQueryParameter("address"));
    }

    // J22 from J11: the licence prompt of 流向登记 leads to the edit page; once both photos are read, the retailer passes.
    @Test
    public void licencePromptEditUploadsPhotosAndLetsTheRetailerThrough() throws Exception {
        // This path starts from 流向登记 instead of the retailer tab.
        MainActivity main = login();
        click(main, R.id.ll_lxjl);
        LxjlActivity lxjl = follow(main, LxjlActivity.class);
        click(lxjl, R.id.edi_lss);
        SearchLssActivity search = follow(lxjl, SearchLssActivity.class);
        ListView lv = (ListView) search.findViewById(R.id.lv_searchlss_lss);
        waitUntil(() -> screen(search).contains("田园农资超市"));
        tapRow(lv, "田园农资超市");
        // Retailer 104 has no licence or ID photo, so tapping it raises the upload prompt instead
        // of choosing it.
        waitUntil(() -> showing("请上传当前零售商的营业执照和身份证照片！") != null);
        // The prompt's negative button is the one that opens the edit page, as the next line
        // shows.
        clickIn(showing("请上传当前零售商的营业执照和身份证照片！").getWindow().getDecorView(), R.id.btn_dialog_negative);
        XiuGaiLssActivity edit = follow(search, XiuGaiLssActivity.class);
        assertEquals("田园农资超市", text(edit, R.id.et_xglss_dp));

        Intent licence = choosePhoto(edit, R.id.iv_xglss_yyzz, R.id.tv_choice_photo_album);
        shadowOf(edit).receiveResult(licence, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("licence.jpg"))));
        waitUntil(() -> edit.findViewById(R.id.btn_xglss_yyzz).getVisibility() == View.VISIBLE);
        Intent id = choosePhoto(edit, R.id.iv_xglss_sfzzp, R.id.tv_choice_photo_album);
        shadowOf(edit).receiveResult(id, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("id.jpg"))));
        waitUntil(() -> edit.findViewById(R.id.btn_xglss_sfz).getVisibility() == View.VISIBLE);
        // Lets both photo uploads finish before the save reads their results.
        settle();
        click(edit, R.id.title_you);
        waitUntil(edit::isFinishing);
        back(edit, search);
        settle();
        // The save has written the read licence number and both uploaded photo URLs into retailer
        // 104.
        JsonObject r = retailer("104");
        assertTrue(r.get("YYZZNumber").getAsString().startsWith("91370112MA"));
        assertTrue(r.get("YYZZPhoto").getAsString().startsWith(server.baseUrl() + "/photo/"));
        assertTrue(r.get("SFZPhoto").getAsString().startsWith(server.baseUrl() + "/photo/"));

        // With both photos in place, the same tap chooses the retailer. The search page closes and
        // the shop name fills the 流向登记 field.
        tapRow(lv, "田园农资超市");
        waitUntil(search::isFinishing);
        back(search, lxjl);
        assertEquals("田园农资超市", text(lxjl, R.id.edi_lss));
    }

    // Slip S3: a location re-picked on the edit page is stored longitude first, as the map reads it.
    @Test
    public void rePickedLocationIsStoredLongitudeFirstAndNavigatedTo() {
        // The override is set before the tab opens, so the picker's fix uses it; forgetPosition
        // clears it.
        System.setProperty("stub.location.lat", "36.7");
        System.setProperty("stub.location.lng", "117.05");
        MainActivity main = openRetailerTab();
        XiuGaiLssActivity edit = openEdit(main, "田园农资超市");
        pickLocation(edit, R.id.et_xglss_wz);
        click(edit, R.id.title_you);
        waitUntil(edit::isFinishing);
        back(edit, main);
        // Stored as longitude then latitude, in the order the map reads it.
        assertEquals("117.05,36.7", retailer("104").get("Location").getAsString());

        // On the map it is now a marker; the navigation apps get latitude, then longitude.
        installed("com.baidu.BaiduMap", true);
        LssMapActivity map = openMap(main);
        // Retailer 104 now has a location, so five markers are drawn instead of four.
        assertEquals(5, markers(map).size());
        assertTrue(marker(map, "田园农资超市").performClick());
        click(map, R.id.ll_lssmap_toast_dh);
        Intent navi = shadowOf(map).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        // The navigation URI gives latitude first, the reverse of the stored order.
        assertEquals("baidumap://map/navi?location=36.7,117.05&type=TIME", navi.getDataString());
        // With only the other map app installed, navigation targets it and passes latitude and
        // longitude as separate lat and lon parameters.
        installed("com.baidu.BaiduMap", false);
        installed("com.autonavi.minimap", true);
        click(map, R.id.ll_lssmap_toast_dh);
        navi = shadowOf(map).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navi.getPackage());
        assertEquals("36.7", navi.getData().getQueryParameter("lat"));
        assertEquals("117.05", navi.getData().getQueryParameter("lon"));
    }

    @Test
    public void addFormRefusesMissingFieldsBadBackupPhoneSecondExclusiveProductAndUnreadLicence() throws Exception {
        MainActivity main = openRetailerTab();
        click(main, R.id.btn_addLss);
        AddLssActivity add = follow(main, AddLssActivity.class);
        // An empty form is checked field by field; the name comes first.
        click(add, R.id.title_you);
        assertEquals("请输入零售商姓名", toast());
        type(add, R.id.et_tjlss_name, "钱多多");
        type(add, R.id.et_tjlss_dh, "13700000188");
        click(add, R.id.title_you);
        // With name and phone filled, the missing shop name is reported next.
        assertEquals("请输入店铺名称", toast());
        type(add, R.id.et_tjlss_dp, "多多农资");
        // A seven-digit backup phone is refused; an empty backup phone passes, so it is cleared
        // after the check.
        type(add, R.id.et_tjlss_bydh, "1370000");
        click(add, R.id.title_you);
        assertEquals("备用电话格式错误，请重新输入！", toast());
        type(add, R.id.et_tjlss_bydh, "");

        // Only one of the first five products.
        click(add, R.id.cb_tjlss_ylm);
        // A second box among the first five products is refused and unticked at once.
        click(add, R.id.cb_tjlss_ktl);
        assertEquals("前5种主营产品只能选择一个进行添加！", toast());
        assertFalse(((CheckBox) add.findViewById(R.id.cb_tjlss_ktl)).isChecked());
        // zyj is not one of the first five, so it can join ylm. The stored string lists 种衣剂 before
        // 芸乐美, although ylm was ticked first.
        click(add, R.id.cb_tjlss_zyj);

        // A licence the server cannot read is dropped.
        server.op("WLGZ/WLGZ.asmx/GetYYZZInfo", f -> "无法识别");
        Intent licence = choosePhoto(add, R.id.iv_xglss_yyzz, R.id.tv_choice_photo_album);
        shadowOf(add).receiveResult(licence, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("blur.jpg"))));
        waitUntil(() -> "营业执照验证失败,请重新拍摄".equals(toast()));
        settle();
        // The rejected licence is dropped, so its view button never appears.
        assertEquals(View.GONE, add.findViewById(R.id.btn_xglss_yyzz).getVisibility());

        click(add, R.id.title_you);
        waitUntil(add::isFinishing);
        // The new retailer is the last row of the table.
        JsonObject r = server.table("Retailers").get(server.table("Retailers").size() - 1).getAsJsonObject();
        assertEquals("多多农资", r.get("ShopName").getAsString());
        assertEquals("种衣剂,芸乐美", r.get("TheMainProduct").getAsString());
        assertEquals("", r.get("YYZZPhoto").getAsString());
        assertEquals("", r.get("YYZZNumber").getAsString());
        // No staff member was chosen, so the manager ID is sent as "0".
        assertEquals("0", r.get("MyManagerID").getAsString());
    }

    @Test
    public void editFormGuardsExclusiveProductsAndShopAndDeletesAPhoto() {
        MainActivity main = openRetailerTab();
        // 101 was stored with two of the first five products.
        XiuGaiLssActivity edit = openEdit(main, "丰收农资店");
        click(edit, R.id.title_you);
        // Retailer 101 already has two exclusive products ticked, so saving is refused until one
        // is cleared.
        assertEquals("前5种主营产品只能选择一个进行修改！", toast());
        // Unticking bml leaves one exclusive product; the blank shop name is then the next thing
        // refused.
        click(edit, R.id.cb_xglss_bml);
        type(edit, R.id.et_xglss_dp, "");
        click(edit, R.id.title_you);
        assertEquals("请输入店铺名称", toast());
        type(edit, R.id.et_xglss_dp, "丰收农资店");

        // Long-pressing the licence photo deletes it; the untouched ID card photo stays.
        edit.findViewById(R.id.iv_xglss_yyzz).performLongClick();
        Dialog confirm = showing("是否删除该张照片？");
        // The fully qualified AlertDialog matches the framework dialog type that the confirm box
        // is cast to.
        assertTrue(((android.app.AlertDialog) confirm).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, edit.findViewById(R.id.btn_xglss_yyzz).getVisibility());
        click(edit, R.id.title_you);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        JsonObject r = retailer("101");
        // Only the product left ticked is stored, with no trailing comma.
        assertEquals("芸乐收", r.get("TheMainProduct").getAsString());
        assertEquals("", r.get("YYZZPhoto").getAsString());
        assertEquals("", r.get("YYZZNumber").getAsString());
        // The ID-card photo and number survive, because only the licence was deleted.
        assertEquals(server.baseUrl() + "/photo/202.jpg", r.get("SFZPhoto").getAsString());
        assertEquals("370112198001012021", r.get("SFZNumber").getAsString());
    }

    @Test
    public void listMarksLicensedRetailersAndShowsTheEmptyViewUntilARetry() {
        MainActivity main = openRetailerTab();
        int green = main.getResources().getColor(R.color.green);
        // Retailer 101 has a licence photo and its name is drawn in the app's green; 104 has none
        // and its name is drawn in another colour.
        assertEquals(green, nameColour(main, "丰收农资店"));
        assertTrue(green != nameColour(main, "田园农资超市"));

        type(main, R.id.et_lss_cx, "钱多多");
        // No retailer matches, so the empty view replaces the list.
        waitUntil(() -> main.findViewById(R.id.view_lss).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(main).getVisibility());
        assertTrue(screen(main).contains("暂无数据"));
        JsonObject r = retailer("105").deepCopy();
        r.addProperty("ID", server.nextId());
        r.addProperty("Name", "钱多多");
        server.table("Retailers").add(r);
        // Tapping the empty view searches again with the same keyword and picks up the new row.
        click(main, R.id.view_lss);
        waitUntil(() -> rows(main) == 1 && screen(main).contains("钱多多"));

        // A refusal is shown; the list falls back to the phone's (empty) cache.
        server.op("WLGZ/WLGZ.asmx/GetRetailerList", f -> {
            throw new StubServer.Fail("服务器忙，请稍后再试");
        });
        drag(list(main), 50, 600);
        waitUntil(() -> "服务器忙，请稍后再试".equals(toast()));
        // The local cache holds no retailers, so after the refusal the empty view shows again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_lss).getVisibility());
    }

    @Test
    public void mapDrawsEachFetchOnceSkipsRetailersWithoutLocationAndStopsWhenClosed() {
        // This server also sends 104, which has no location, ahead of 105.
        List<String> fetches = new CopyOnWriteArrayList<>();
        // Records the LAT field of each map fetch and answers with the whole table, 104 included.
        server.op("WLGZ/WLGZ.asmx/GetRetailerMap_WangDian", f -> {
            fetches.add(f.get("LAT"));
            return server.table("Retailers");
        });
        MainActivity main = openRetailerTab();
        LssMapActivity map = openMap(main);
        // 104 is skipped, so five rows still give four markers, and retailers after it are still
        // drawn.
        assertEquals(4, markers(map).size());
        assertNull(marker(map, "田园农资超市"));
        assertNotNull(marker(map, "金穗农资"));

        // A drag fetches again; its markers replace those of the first fetch.
        drag(map.findViewById(R.id.bmapview), 600, 700);
        waitUntil(() -> fetches.size() == 2);
        settle();
        // Still four after two fetches, so the second fetch's markers replace the first set.
        assertEquals(4, markers(map).size());

        // Closing the map drops its markers; a map closed before its first fix fetches nothing.
        map.finish();
        back(map, main);
        assertEquals(0, markers(map).size());
        // A map closed at once is idled past the time the first fix takes, yet the fetch count
        // stays at two.
        click(main, R.id.btn_lssmap);
        LssMapActivity early = follow(main, LssMapActivity.class);
        early.finish();
        back(early, main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(2, fetches.size());
    }

    @Test
    public void failedListLoadsStopTheIndicatorsKeepThePageAndShowTheCacheOnce() {
        MainActivity main = openRetailerTab();
        // Two cached rows for the logged-in user are written to the local retailer table; a failed
        // load falls back to them.
        TestDBHelper db = new TestDBHelper(main);
        for (String shop : new String[]{"缓存店一", "缓存店二"}) {
            db.insert("lssinfotable", new String[]{"Userid", "Lssname", "LssShopName", "LssTel"},
                    new String[]{CommonMethod_Share.getUserId(main), "店主", shop, "13900000199"});
        }
        addShops(7);
        // A refresh shows page one before the list call is made to fail.
        drag(list(main), 50, 600);
        waitUntil(() -> screen(main).contains("新店5"));

        // A failed load-more shows the cache and stops its indicator; the next one asks for page 2 again.
        List<String> pages = new CopyOnWriteArrayList<>();
        server.op("WLGZ/WLGZ.asmx/GetRetailerList", f -> {
            pages.add(f.get("PAGE"));
            throw new StubServer.Fail("服务器忙，请稍后再试");
        });
        drag(list(main), 600, 50);
        waitUntil(() -> "服务器忙，请稍后再试".equals(toast()));
        settle();
        // After the failed load-more the list holds just the two cached rows, and the loading text
        // is gone.
        assertEquals(2, rows(main));
        assertFalse(screen(main).contains("正在加载…"));
        // The cached list is short, so the load-more drag has to start on its last row.
        dragUp(list(main));
        waitUntil(() -> pages.size() == 2);
        settle();
        // The retry asks for page "2" again, so the failed load did not advance the page counter.
        assertEquals("2", pages.get(1));
        assertEquals(2, rows(main));

        // A failed refresh stops its indicator too.
        drag(list(main), 50, 600);
        waitUntil(() -> pages.size() == 3);
        settle();
        assertFalse(screen(main).contains("正在刷新…"));
        assertEquals(2, rows(main));
    }

    @Test
    public void searchPagesAndRefreshKeepTheKeyword() {
        // Twenty extra shops make several pages when no keyword is set.
        addShops(20);
        MainActivity main = login();
        click(main, R.id.ll_lxjl);
        LxjlActivity lxjl = follow(main, LxjlActivity.class);
        click(lxjl, R.id.edi_lss);
        SearchLssActivity search = follow(lxjl, SearchLssActivity.class);
        ListView lv = (ListView) search.findViewById(R.id.lv_searchlss_lss);
        waitUntil(() -> screen(search).contains("田园农资超市"));
        type(search, R.id.et_searchlss_search, "惠农");
        // Subtracts two for the list's header and footer; only one retailer matches 惠农.
        waitUntil(() -> lv.getCount() - 2 == 1);
        dragUp(lv);
        waitUntil(() -> "没有更多内容了！".equals(toast()));
        // A refresh keeps the keyword, so still one row and none of the new shops.
        drag(lv, 50, 600);
        settle();
        assertEquals(1, lv.getCount() - 2);
        assertFalse(screen(search).contains("新店"));
    }

    @Test
    public void longPressOnAPhotoAsksToDeleteItWithoutOpeningTheChooser() throws Exception {
        MainActivity main = openRetailerTab();
        click(main, R.id.btn_addLss);
        AddLssActivity add = follow(main, AddLssActivity.class);
        Intent gallery = choosePhoto(add, R.id.iv_tjlss_dpzp, R.id.tv_choice_photo_album);
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("shop.jpg"))));
        settle();
        View slot = add.findViewById(R.id.iv_tjlss_dpzp);
        // Sends DOWN, advances the clock past the long-press timeout plus 100 ms, then sends UP.
        // The release must not also count as a tap.
        long t = SystemClock.uptimeMillis();
        slot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        slot.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the delete confirmation, not the photo chooser.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否删除该张照片？"));
    }

    // helpers

    private static Dialog showing(String text) {
        // Returns the first shown dialog whose view tree contains the text, or null if none shows
        // it; waitUntil polls it for a non-null result.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    /** Adds n copies of retailer 105 named 新店1, 新店2, … to the server. */
    private void addShops(int n) {
        // IDs come from server.nextId, and names run from 新店1 to 新店n; the copies keep 105's other
        // fields, including its location.
        for (int i = 1; i <= n; i++) {
            JsonObject r = retailer("105").deepCopy();
            r.addProperty("ID", server.nextId());
            r.addProperty("ShopName", "新店" + i);
            server.table("Retailers").add(r);
        }
    }

    /**
     * Reads the text colour of the name in the row whose shop matches. Only rows on screen are
     * searched, and the test fails if none matches.
     */
    private static int nameColour(MainActivity main, String shop) {
        ListView lv = list(main);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView dp = (TextView) lv.getChildAt(i).findViewById(R.id.tv_lss_item_dp);
            if (dp != null && shop.equals(dp.getText().toString())) {
                return ((TextView) lv.getChildAt(i).findViewById(R.id.tv_lss_item_name)).getCurrentTextColor();
            }
        }
        throw new AssertionError("no row " + shop);
    }

    /**
     * Adds or removes a package in Robolectric's package manager; this decides which navigation
     * intent the map builds.
     */
    private void installed(String pkg, boolean present) {
        if (present) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(info);
        } else {
            shadowOf(context.getPackageManager()).removePackage(pkg);
        }
    }

    private LssMapActivity openMap(MainActivity main) {
        click(main, R.id.btn_lssmap);
        LssMapActivity map = follow(main, LssMapActivity.class);
        // Advances the clock one second so the location fix arrives and the fetch starts, then
        // waits for its success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> "获取数据成功".equals(toast()));
        return map;
    }

    /**
     * Walks the map view's tree and collects every view whose tag is a map Marker.
     */
    private static List<View> markers(Activity map) {
        List<View> found = new ArrayList<>();
        collectMarkers(map.findViewById(R.id.bmapview), found);
        return found;
    }

    /**
     * Depth-first over all descendants; a view is kept when its own tag is a Marker.
     */
    private static void collectMarkers(View v, List<View> found) {
        if (v.getTag() instanceof Marker) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectMarkers(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /**
     * Matches on the RetailerInfo stored in the marker's extra info under "lssInfo". Returns null
     * when no marker has that shop, which is how a missing marker is asserted.
     */
    private static View marker(Activity map, String shop) {
        for (View v : markers(map)) {
            RetailerInfo r = (RetailerInfo) ((Marker) v.getTag()).getExtraInfo().get("lssInfo");
            if (shop.equals(r.ShopName)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Searches only the visible children, so the shop must be on screen; the tall screen qualifier
     * keeps a page of ten visible.
     */
    private XiuGaiLssActivity openEdit(MainActivity main, String shop) {
        ListView lv = list(main);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.tv_lss_item_dp);
            if (name != null && shop.equals(name.getText().toString())) {
                assertTrue(row.findViewById(R.id.iv_lss_list_item_xiugai).performClick());
                return follow(main, XiuGaiLssActivity.class);
            }
        }
        throw new AssertionError("no row " + shop);
    }

    /** Opens the location picker from the field, takes the fix, and hands it back. */
    private void pickLocation(Activity form, int field) {
        // The one-second idle gives the picker its fix before 确定 hands it back to the form's
        // field.
        click(form, field);
        LocationDemo picker = follow(form, LocationDemo.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(picker, R.id.btn_location_sure);
        back(picker, form);
    }

    /** Taps a photo slot and a choice of the photo dialog; returns the host app's intent. */
    private static Intent choosePhoto(Activity form, int slot, int choice) {
        // Taps the slot, checks that the choice dialog is up, and taps the chosen entry. It
        // returns the intent that entry started and fails if nothing was started.
        click(form, slot);
        Dialog d = dialog();
        assertTrue(d.isShowing());
        clickIn(d.getWindow().getDecorView(), choice);
        Intent i = shadowOf(form).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /**
     * Writes a real 64x48 JPEG into the cache folder, so the app can decode and upload it.
     */
    private File jpeg(String name) throws IOException {
        File f = new File(context.getCacheDir(), name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private MainActivity openRetailerTab() {
        // Waits for a seeded shop, so the tab's list has loaded before the test goes on.
        MainActivity main = login();
        click(main, R.id.fram2);
        waitUntil(() -> screen(main).contains("丰收农资店"));
        return main;
    }

    private JsonObject retailer(String id) {
        return find("Retailers", id);
    }

    /**
     * Linear scan by ID string; returns null when no row has that ID.
     */
    private JsonObject find(String table, String id) {
        for (int i = 0; i < server.table(table).size(); i++) {
            JsonObject o = server.table(table).get(i).getAsJsonObject();
            if (o.get("ID").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.lv_lss);
    }

    private static int rows(MainActivity main) {
        ListView lv = list(main);
        // A hidden list counts as zero rows, so the empty-view state reads as empty.
        return lv.getVisibility() == View.VISIBLE ? lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() : 0;
    }

    /** Taps the list row of the shop (a row of lss_list_item). */
    private static void tapRow(ListView lv, String shop) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView dp = (TextView) lv.getChildAt(i).findViewById(R.id.tv_lss_item_dp);
            if (dp != null && shop.equals(dp.getText().toString())) {
                // Child indices count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition.
                int position = lv.getFirstVisiblePosition() + i;
                lv.performItemClick(lv.getChildAt(i), position, position);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + shop);
    }

    /** A load-more drag that starts on the last row of a short list. */
    private static void dragUp(ListView lv) {
        // The last child is the footer, so the row above it is the last data row; the drag moves
        // 100 pixels up from its middle.
        View last = lv.getChildAt(lv.getChildCount() - 2);
        float y = (last.getTop() + last.getBottom()) / 2f;
        drag(lv, y, y - 100);
    }

    private static View popup() {
        // Takes the latest popup of the application and fails unless it is showing.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    private static void clickIn(View root, int id) {
        // Fails if the view has no click listener, then runs the main looper so the click's
        // effects are done.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
