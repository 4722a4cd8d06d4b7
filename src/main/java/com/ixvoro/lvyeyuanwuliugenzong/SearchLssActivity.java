/*
 * Shows a searchable, paged list of retailers from a web service and, depending on the "tag"
 * extra, returns the picked retailer to the caller or opens another screen with it. Typing,
 * pull-to-refresh and load-more all go through initGetLssList, which builds a GetRetailerList
 * request from the shared page counter and runs the inner Lss AsyncTask. Lss replaces the adapter
 * data on page 1, appends on later pages, and steps page back when a later page fails or comes
 * back empty. With no network at start, or when the server reports failure, the list is filled
 * from the local lssinfotable instead. For the "流向记录" tag, the pick is returned only after the
 * server confirms the retailer has licence photos.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.bean.RetailerInfo;
import com.ixvoro.lvyeyuanwuliugenzong.db.TestDBHelper;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyHttpReq;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.LoadingDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class SearchLssActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {

    Gson gson;
    /**
     * Latest list request started by initGetLssList; the progress dialog's cancel listener cancels
     * whichever task this field holds when the cancel happens.
     */
    Lss lss;
    private ImageView iv_xiugai, iv_delete;
    /**
     * 1-based page index sent with each request; set to 1 before every fresh search, raised by
     * onLoadMore and lowered in onPostExecute when a later page fails or is empty.
     */
    private int page = 1;
    private LoadingDialog progressDialog;
    private EditText et_search;
    private RefreshSwipeMenuListView lv_lss;
    /**
     * Read from the starting intent's "tag" extra; it picks what a row click does, and null or an
     * unmatched value makes clicks do nothing.
     */
    private String tag;
    /**
     * Empty-state view, shown in place of the list whenever no retailers are found.
     */
    private View wnr;
    private TestDBHelper testDBHelper;
    private List<RetailerInfo> lssList = new ArrayList<>();
    private List<RetailerInfo> lssList1 = new ArrayList<>();
    private List<RetailerInfo> cacheLssList = new ArrayList<>();
    /**
     * Rows read from the local cache table; cleared at the start of each cache load so rows are
     * not duplicated.
     */
    private List<RetailerInfo> lssDataList = new ArrayList<>();
    private AAComAdapter<RetailerInfo> lssAdapter;
    private TextView title, title_right;
    private RelativeLayout maintitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_lss);
        title = getTe(R.id.title_text);
        title_right = getTe(R.id.title_you);
        maintitle = getRela(R.id.main_title);
        testDBHelper = new TestDBHelper(this);
        title.setText("搜索零售商");
        title_right.setText("");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        // initVariable must run before initView, because initView can start a load whose
        // onPreExecute uses progressDialog.
        initVariable();
        initView();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        et_search = getEt(R.id.et_searchlss_search);
        lv_lss = (RefreshSwipeMenuListView) findViewById(R.id.lv_searchlss_lss);
        wnr = findViewById(R.id.view_lss);
        tag = getIntent().getStringExtra("tag");
        lv_lss.setOnRefreshListener(this);
        lv_lss.setListViewMode(3);
        lv_lss.setFadingEdgeLength(0);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit restarts at page 1 with the box's current text as Keyword, so each
                // keystroke sends its own request; an empty box sends the same "" keyword as the
                // first load.
                String wdName = CommonClass.getEditText(et_search);
                page = 1;
                initGetLssList(wdName);
            }
        });
        // Each row shows name, phone and shop name, and the edit and delete icons are hidden on
        // every row; the two icon fields are overwritten on each bind, so they only ever hold the
        // last bound row's views.
        lssAdapter = new AAComAdapter<RetailerInfo>(this, R.layout.lss_list_item, lssList1, false) {
            @Override
            public void convert(AAViewHolder helper, RetailerInfo item) {
                helper.setText(R.id.tv_lss_item_name, item.Name);
                helper.setText(R.id.tv_lss_item_phone, item.Tel);
                helper.setText(R.id.tv_lss_item_dp, item.ShopName);
                iv_xiugai = helper.getImage(R.id.iv_lss_list_item_xiugai);
                iv_delete = helper.getImage(R.id.iv_lss_list_item_delete);
                iv_delete.setVisibility(View.GONE);
                iv_xiugai.setVisibility(View.GONE);
            }
        };
        lv_lss.setAdapter(lssAdapter);
        lv_lss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is shifted by one before indexing the adapter, so position 1
                // maps to item 0.
                RetailerInfo item = lssAdapter.getItem(i - 1);
                String xzlssDp = item.ShopName;
                String xzLssWdId = item.WangDianID;
                String xzLssId = item.ID;
                String xzLss = item.Name;
                String xzLssWangDianID = item.WangDianID;
                // Each tag is checked in turn against a fixed string. "流向历史查询" hands the choice
                // back through setResult and closes. "购买登记" opens the registration screen and
                // keeps this one open. "农民会" and "转介绍表" use request code 1001, so a RESULT_OK from
                // them also closes this screen.
                if (!TextUtils.isEmpty(tag)) {
                    if (tag.equals("流向记录")) {
                        // The retailer is returned only after the licence-photo check in
                        // getLssIsHaveYYZZ.
                        getLssIsHaveYYZZ(item);
                    }

                    if (tag.equals("流向历史查询")) {
                        Intent intent = new Intent(SearchLssActivity.this, LxcxLsCxActivity.class);
                        intent.putExtra("xzLssWdId", xzLssWdId);
                        intent.putExtra("xzlssDp", xzlssDp);
                        intent.putExtra("xzlssId", xzLssId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    if (tag.equals("购买登记")) {
                        Intent xzLssDengJiIntent = new Intent(SearchLssActivity.this, GmdjActivity.class);
                        xzLssDengJiIntent.putExtra("xzLssId", xzLssId);
                        xzLssDengJiIntent.putExtra("xzLss", xzLss);
                        xzLssDengJiIntent.putExtra("xzlssDp", xzlssDp);
                        startActivity(xzLssDengJiIntent);
                    }

                    if (tag.equals("农民会")) {
                        Intent xzLssNmhIntent = new Intent(SearchLssActivity.this, Nmh_gmxqActivity.class);
                        xzLssNmhIntent.putExtra("lssID", xzLssId);
                        xzLssNmhIntent.putExtra("lssName", xzLss);
                        xzLssNmhIntent.putExtra("xzlssDp", xzlssDp);
                        startActivityForResult(xzLssNmhIntent, 1001);
                    }

                    if (tag.equals("转介绍表")) {
                        Intent xzLssJSBIntent = new Intent(SearchLssActivity.this, Zjs_addActivity.class);
                        xzLssJSBIntent.putExtra("lssID", xzLssId);
                        xzLssJSBIntent.putExtra("xzLss", xzLss);
                        xzLssJSBIntent.putExtra("xzlssDp", xzlssDp);
                        startActivityForResult(xzLssJSBIntent, 1001);
                    }

                }
            }
        });
        // Offline, the cached retailer table is shown; otherwise page 1 is fetched with an empty
        // keyword.
        if (!CommonClass.NetWorkStatus(this)) {
            initCacheLssInfo();
        } else {
            page = 1;
            initGetLssList("");
        }
    }

    /**
     * Asks CheckRetailerIsHaveYYZZPhoto about this retailer, sending account, user, outlet and
     * retailer IDs. An empty reply counts as missing photos and a non-empty one as present.
     */
    private void getLssIsHaveYYZZ(final RetailerInfo retailerInfo) {
        MessageRequest mr = new MessageRequest("WLGZ/WLGZ.asmx/CheckRetailerIsHaveYYZZPhoto");
        mr.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        mr.add("AppType", "WD");
        mr.add("UserID", CommonMethod_Share.getUserId(myActivity));
        mr.add("WangDianID", CommonMethod_Share.getWangDianId(this));
        mr.add("RetailerID", retailerInfo.ID);
        MyAsyncTask mMyAsyncTask = new MyAsyncTask(myActivity, true,
                "正在查询数据...") {

            @Override
            protected void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    // Clickneg opens XiuGaiLssActivity with all of the retailer's fields under
                    // request code 1999, so saving there reloads this list. Clickpos does nothing,
                    // leaving the user on the list.
                    ShowDialog.showTwoBtn(myActivity, "重要提示", "请上传当前零售商的营业执照和身份证照片！", "取消", "上传", new ShowDialog.showTwoBtnfaec() {
                        @Override
                        public void Clickneg() {
                            Intent intent = new Intent(SearchLssActivity.this, XiuGaiLssActivity.class);
                            intent.putExtra("MyManagerName", retailerInfo.MyManagerName);
                            intent.putExtra("MyManagerID", retailerInfo.MyManagerID);
                            intent.putExtra("name", retailerInfo.Name);
                            intent.putExtra("phone", retailerInfo.Tel);
                            intent.putExtra("byphone", retailerInfo.Tel2);
                            intent.putExtra("dp", retailerInfo.ShopName);
                            intent.putExtra("photo", retailerInfo.ShopPhoto);
                            intent.putExtra("YYZZPhoto", retailerInfo.YYZZPhoto);
                            intent.putExtra("SFZPhoto", retailerInfo.SFZPhoto);
                            intent.putExtra("location", retailerInfo.LocationInfo);
                            intent.putExtra("latAndLonLocation", retailerInfo.Location);
                            intent.putExtra("ID", retailerInfo.ID);
                            intent.putExtra("wdID", CommonMethod_Share.getWangDianId(SearchLssActivity.this));
                            intent.putExtra("lastUpdateTime", retailerInfo.LastUpdateTime);
                            intent.putExtra("zycp",retailerInfo.TheMainProduct);
                            intent.putExtra("fgmj",retailerInfo.CoverAreas);
                            intent.putExtra("xe",retailerInfo.AnnualSales);
                            intent.putExtra("mainZw",retailerInfo.TheMainCrop);
                            intent.putExtra("birthday",retailerInfo.Birthday);
                            intent.putExtra("saleprice",retailerInfo.SalePrice);
                            intent.putExtra("saletype",retailerInfo.ProductUnit);
                            startActivityForResult(intent, 1999);
                        }

                        @Override
                        public void Clickpos() {
                        }
                    });

                } else {
                    // Photos present: the retailer's outlet ID, shop name and ID go back to the
                    // caller with RESULT_OK, and this screen closes.
                    String xzlssDp = retailerInfo.ShopName;
                    String xzLssWdId = retailerInfo.WangDianID;
                    String xzLssId = retailerInfo.ID;
                    String xzLss = retailerInfo.Name;
                    String xzLssWangDianID = retailerInfo.WangDianID;
                    Intent intent = new Intent(SearchLssActivity.this, LxjlActivity.class);
                    intent.putExtra("xzLssWdId", xzLssWdId);
                    intent.putExtra("xzlssDp", xzlssDp);
                    intent.putExtra("xzlssId", xzLssId);
                    intent.putExtra("xzLssWangDianID", xzLssWangDianID);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            protected void onError() {
            }
        };
        mMyAsyncTask.execute(mr);
    }

    /**
     * Requests 20 retailers for the current page. A new Lss is created each time because an
     * AsyncTask instance can be executed only once.
     */
    protected void initGetLssList(String Keyword) {
        MessageRequest mr = new MessageRequest("WLGZ/WLGZ.asmx/GetRetailerList");
        mr.add("limit", String.valueOf(20));
        mr.add("page", String.valueOf(page));
        mr.add("Keyword", Keyword);
        mr.add("AccountID", CommonMethod_Share.getAccountId(this));
        mr.add("WangDianID", CommonMethod_Share.getWangDianId(this));
        mr.add("AppType", "WD");
        mr.add("UserId", CommonMethod_Share.getUserId(this));
        lss = new Lss();
        lss.execute(mr);
    }

    /**
     * Loads the current user's cached retailers into the adapter. Only the columns read below are
     * filled, so cached items keep RetailerInfo's defaults for Tel2, the photo fields, MyManager
     * fields and the rest. resetData reads lssDataList right after query returns, so it sees the
     * rows only if the callback has already run by then.
     */
    public void initCacheLssInfo() {
        lssDataList.clear();
        testDBHelper.query("lssinfotable", new String[]{"Userid", "Lssname",
                        "Lssid", "LssAccountID", "LssTel", "LssShopName", "LssShopPhoto",
                        "LssLocation", "LssLocationInfo", "LssTheMainProduct", "LssCoverAreas",
                        "LssAnnualSales", "LssTheMainCrop", "LssWangDianID", "LssLastUpdateTime", "LssLastUpdateUser"},
                "Userid=?", new String[]{CommonMethod_Share.getUserId(this)}, "_id", null,
                new TestDBHelper.queryResult() {
                    @Override
                    public void onSuccess(Cursor cursor) {
                        while (cursor.moveToNext()) {
                            RetailerInfo item = new RetailerInfo();
                            item.ID = cursor.getString(cursor.getColumnIndex("Lssid"));
                            item.Name = cursor.getString(cursor.getColumnIndex("Lssname"));
                            item.AccountID = cursor.getString(cursor.getColumnIndex("LssAccountID"));
                            item.Tel = cursor.getString(cursor.getColumnIndex("LssTel"));
                            item.ShopName = cursor.getString(cursor.getColumnIndex("LssShopName"));
                            item.ShopPhoto = cursor.getString(cursor.getColumnIndex("LssShopPhoto"));
                            item.Location = cursor.getString(cursor.getColumnIndex("LssLocation"));
                            item.LocationInfo = cursor.getString(cursor.getColumnIndex("LssLocationInfo"));
                            //属性
                            item.TheMainProduct = cursor.getString(cursor.getColumnIndex("LssTheMainProduct"));
                            item.CoverAreas = cursor.getString(cursor.getColumnIndex("LssCoverAreas"));
                            item.AnnualSales = cursor.getString(cursor.getColumnIndex("LssAnnualSales"));
                            item.TheMainCrop = cursor.getString(cursor.getColumnIndex("LssTheMainCrop"));
                            item.WangDianID = cursor.getString(cursor.getColumnIndex("LssWangDianID"));
                            item.LastUpdateTime = cursor.getString(cursor.getColumnIndex("LssLastUpdateTime"));
                            item.LastUpdateUser = cursor.getString(cursor.getColumnIndex("LssLastUpdateUser"));
                            lssDataList.add(item);
                        }
                        // The cursor is closed after it has been read, so it is not left open.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                });
        lssAdapter.resetData(lssDataList);
        // An empty cache hides the list and shows the empty-state view; a non-empty cache does not
        // change their visibility here.
        if (lssDataList.size() == 0) {
            lv_lss.setVisibility(View.GONE);
            wnr.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again from page 1 with the current search text, replacing the
        // shown rows.
        page = 1;
        initGetLssList(CommonClass.getEditText(et_search));
    }

    @Override
    public void onLoadMore() {
        // Load-more and pull-to-refresh send the text of the search box as Keyword, as typing
        // does, so their pages come from the same filtered list.
        page++;
        initGetLssList(CommonClass.getEditText(et_search));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Code 1001 passes RESULT_OK up without data and closes this
        // screen; other request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    setResult(RESULT_OK);
                    finish();
                    break;

                // The retailer was edited, so the list for the search box's text is reloaded from
                // page 1.
                case 1999:
                    page = 1;
                    initGetLssList(CommonClass.getEditText(et_search));
                    break;
            }
        }
    }

    /**
     * Runs one retailer-list request off the main thread and applies its result to the adapter and
     * the page counter.
     */
    class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                // Only the first request passed to execute is sent. Any exception becomes a null
                // response, which onPostExecute reports as a timeout.
                response = MyHttpReq.GetReturnMsg(params[0], SearchLssActivity.this);
            } catch (Exception e) {
                response = null;
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            // The dialog and the list's refresh or load indicator are closed before the result is
            // checked, so they stop even for bad results. Any exception below, such as a null
            // success or message field or unparsable JSON, is only printed.
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                lv_lss.complete();
                if (result == null) {
                    // A failed load-more steps page back, so the next load-more asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    ShowDialog.showAlert(SearchLssActivity.this, "访问超时，请重试！");
                } else if (result.success.equals("true")) {
                    // On success the list is shown again by default; each branch below hides it if
                    // the page turns out empty.
                    lv_lss.setVisibility(View.VISIBLE);
                    wnr.setVisibility(View.GONE);
                    if (page == 1) {
                        // The server's no-match reply is compared as a literal string. Any other
                        // message is parsed as a JSON array of RetailerInfo, and a parsed list of
                        // size 0 also shows the empty-state view.
                        if (result.message.equals("{totalCounts:0}")) {
                            lv_lss.setVisibility(View.GONE);
                            wnr.setVisibility(View.VISIBLE);
                        } else {
                            lssList.addAll(GsonUtil.GsonToList(result.message, RetailerInfo.class));
                            lssAdapter.resetData(GsonUtil.GsonToList(result.message, RetailerInfo.class));
                            if (GsonUtil.GsonToList(result.message, RetailerInfo.class).size() == 0) {
                                lv_lss.setVisibility(View.GONE);
                                wnr.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Later pages are appended. If page 3 comes back empty, page drops to 2,
                        // so the next load-more asks for page 3 again.
                        lssAdapter.addData(GsonUtil.GsonToList(result.message, RetailerInfo.class));
                        if (GsonUtil.GsonToList(result.message, RetailerInfo.class).size() == 0) {
                            if (page > 1) {
                                page--;
                            }
                            lv_lss.setVisibility(View.VISIBLE);
                            ShowDialog.showToast(SearchLssActivity.this, "没有更多内容了！");
                        }
                    }
                } else {
                    // When the server reports failure, page is stepped back, the server's message
                    // is shown and the list falls back to the local cache.
                    if (page > 1) {
                        page--;
                    }
                    ShowDialog.showToast(SearchLssActivity.this, result.message);
                    initCacheLssInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the dialog cancels the task with interruption, and AsyncTask then
                // calls onCancelled instead of onPostExecute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        lss.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取数据...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
