/*
 * Picks a phone contact and returns its name and number. onCreate sets up the list, then either
 * reads contacts at once or asks for READ_CONTACTS and reads them when the grant arrives. initData
 * queries the phone-number table sorted by display name, normalizes each number with formatNumber
 * and hands the list to the adapter. Tapping a row returns that row's name and number with
 * RESULT_OK.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：选择联系人，返回 name、number
 */
public class TxlActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult to recognize the contacts request.
     */
    private static final int RequestCode_ReadContacts = 1003;

    private RelativeLayout maintitle;
    private TextView title, tv_right;
    private ListView lv_txl;
    private AAComAdapter<TxlBean> txlAdapter;
    private List<TxlBean> txlList = new ArrayList<TxlBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txl);

        title = (TextView) findViewById(R.id.title_text);
        tv_right = (TextView) findViewById(R.id.title_you);
        maintitle = (RelativeLayout) findViewById(R.id.main_title);
        title.setText("通讯录");
        tv_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        initView();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            initData();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    RequestCode_ReadContacts);
        }
    }

    private void initView() {
        lv_txl = (ListView) findViewById(R.id.lv_txl);
        // The empty view shows whenever no contacts are loaded, including when permission is
        // refused.
        lv_txl.setEmptyView(findViewById(R.id.tv_txl_empty));
        txlAdapter = new AAComAdapter<TxlBean>(this, R.layout.txl_list_item) {
            @Override
            public void convert(AAViewHolder holder, TxlBean item) {
                holder.setText(R.id.tv_txl_item_name, item.name);
                holder.setText(R.id.tv_txl_item_number, item.number);
            }
        };
        lv_txl.setAdapter(txlAdapter);
        lv_txl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TxlBean bean = txlAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("name", bean.name);
                intent.putExtra("number", bean.number);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 读取手机联系人
     */
    private void initData() {
        txlList.clear();
        Cursor cursor = null;
        try {
            // Each row is one phone number, so a contact with two numbers appears twice under the
            // same name.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TxlBean bean = new TxlBean();
                    // A null name is replaced with an empty string, keeping the bean's non-null
                    // default.
                    bean.name = cursor.getString(0) == null ? "" : cursor.getString(0);
                    bean.number = formatNumber(cursor.getString(1));
                    txlList.add(bean);
                }
            }
        } catch (Exception e) {
            // A query failure is only logged; rows read before it are still shown.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        txlAdapter.resetData(txlList);
    }

    /**
     * 去掉空格、"-"和开头的"+86"
     */
    private String formatNumber(String number) {
        // Example: "+86 139-1234-5678" loses its spaces and dashes to become "+8613912345678",
        // then loses the prefix to become "13912345678". A number without +86 is only stripped of
        // spaces and dashes.
        if (number == null) {
            return "";
        }
        number = number.replace(" ", "").replace("-", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        return number;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode_ReadContacts) {
            // An empty result array, as when the request is interrupted, is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                ShowDialog.showToast(this, "未获得读取通讯录权限！");
            }
        }
    }

    /**
     * 联系人
     */
    public static class TxlBean {
        /**
         * Both fields default to empty, so the returned extras are never null.
         */
        public String name = "";
        public String number = "";
    }
}
