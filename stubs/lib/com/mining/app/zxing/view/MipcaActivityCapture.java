/*
 * Stand-in for the camera code scanner com.mining.app.zxing.view.MipcaActivityCapture (the camera
 * is a device, and this screen is no package any registry serves). Written from the app's
 * callers: codes are typed in place of the camera preview, and the results are those the
 * callers read.
 */
package com.mining.app.zxing.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvoro.lvyeyuanwuliugenzong.db.FcthhBean;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;

import org.litepal.LitePal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Modes, by the "type" extra:
 * <ul>
 * <li>none: returns RESULT_OK with the code in extra "result" as soon as one is added;</li>
 * <li>"流向登记" / "异常码处理": collects codes; 完成 returns in "result" the JSON string array of
 * the "list" extra plus the new codes, without duplicates;</li>
 * <li>"返厂退换货": collects codes; 完成 saves each new code as an FcthhBean row of the current user
 * and returns RESULT_OK.</li>
 * </ul>
 * Back returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity {

    public static final int ID_INPUT = View.generateViewId();
    public static final int ID_ADD = View.generateViewId();
    public static final int ID_DONE = View.generateViewId();

    private static final String TYPE_LXDJ = "流向登记";
    private static final String TYPE_YCMCL = "异常码处理";
    private static final String TYPE_FCTHH = "返厂退换货";

    private String type;
    /** Codes the caller already lists ("list" extra). */
    private final List<String> listed = new ArrayList<String>();
    /** Codes added on this screen, in order. */
    private final Set<String> added = new LinkedHashSet<String>();

    private EditText et_code;
    private LinearLayout ll_codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        String list = getIntent().getStringExtra("list");
        if (!TextUtils.isEmpty(list)) {
            listed.addAll(Arrays.asList(new Gson().fromJson(list, String[].class)));
        }
        if (TYPE_FCTHH.equals(type)) {
            // In this mode the codes already kept are the user's FcthhBean rows.
            for (FcthhBean bean : LitePal.where("UserName=?", CommonMethod_Share.getUserId(this)).find(FcthhBean.class)) {
                listed.add(bean.getCode());
            }
        }

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(type) ? "扫描物流码" : type);
        title.setTextSize(18);
        root.addView(title);

        et_code = new EditText(this);
        et_code.setId(ID_INPUT);
        et_code.setSingleLine(true);
        et_code.setHint("请输入物流码");
        root.addView(et_code, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button btn_add = new Button(this);
        btn_add.setId(ID_ADD);
        btn_add.setText("添加");
        buttons.addView(btn_add, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button btn_done = new Button(this);
        btn_done.setId(ID_DONE);
        btn_done.setText("完成");
        buttons.addView(btn_done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        TextView tv_listed = new TextView(this);
        tv_listed.setText("已添加的物流码：");
        root.addView(tv_listed);

        ScrollView scroll = new ScrollView(this);
        ll_codes = new LinearLayout(this);
        ll_codes.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(ll_codes);
        root.addView(scroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /** Adds the typed code; without a type it is returned at once. */
    private void addCode() {
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入物流码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(type)) {
            Intent data = new Intent();
            data.putExtra("result", code);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        if (listed.contains(code) || added.contains(code)) {
            Toast.makeText(this, "该物流码已添加", Toast.LENGTH_SHORT).show();
            return;
        }
        added.add(code);
        et_code.setText("");
        TextView row = new TextView(this);
        row.setText(code);
        ll_codes.addView(row);
    }

    /** Ends the screen with the result of its mode; a code still in the field is added first. */
    private void done() {
        if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
            addCode();
            if (isFinishing()) {
                return;
            }
        }
        if (TextUtils.isEmpty(type)) {
            setResult(RESULT_CANCELED);
        } else if (TYPE_FCTHH.equals(type)) {
            String userId = CommonMethod_Share.getUserId(this);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            for (String code : added) {
                FcthhBean bean = new FcthhBean();
                bean.setUserName(userId);
                bean.setCode(code);
                bean.setTime(time);
                bean.save();
            }
            setResult(RESULT_OK);
        } else if (TYPE_LXDJ.equals(type) || TYPE_YCMCL.equals(type)) {
            Set<String> all = new LinkedHashSet<String>(listed);
            all.addAll(added);
            Intent data = new Intent();
            data.putExtra("result", new Gson().toJson(all));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
