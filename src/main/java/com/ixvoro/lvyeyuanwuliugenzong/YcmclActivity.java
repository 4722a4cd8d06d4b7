/*
 * Collects scanned logistics codes into a list, has the server check them, and submits the checked
 * list as one record. Pressing the add button opens the scanner with the current codes. A
 * successful scan result goes to setCheckCode, whose server reply replaces the whole list. The
 * adapter is the only store of entered codes: the count label, the scanner extra, the save check
 * and the saved request all read it, and setCodeNum must run after every change to it. Saving sets
 * RESULT_OK and closes the screen only after the save request succeeds.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.YC_Check_WLM_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.YC_Check_WLM_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.bean.YC_Info_Main;
import com.ixvoro.lvyeyuanwuliugenzong.bean.YC_Info_Sub;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAComAdapter;
import com.ixvoro.lvyeyuanwuliugenzong.demo.AAViewHolder;
import com.ixvoro.lvyeyuanwuliugenzong.http.MyAsyncTask;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonClass;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.GsonUtil;
import com.ixvoro.lvyeyuanwuliugenzong.util.MyAlertDialog;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

public class YcmclActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_time, edi_bz;
	private Button btn_add, btn_save;
	private ListView listview;
	private TextView tv_codenum, tv_delall;
	/**
	 * Holds the checked items in server order; removing or clearing rows here is the only way
	 * codes leave the list before saving.
	 */
	private AAComAdapter<YC_Check_WLM_Sub> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ycmcl);
		TextView tv_title = getTe(R.id.title_text);
		TextView tv_you = getTe(R.id.title_you);
		tv_title.setText("异常码处理");
		tv_you.setText("历史");
		tv_you.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(myActivity, Ycmcl_lsActivity.class);
				startActivity(intent);
			}
		});
		initView();
	}

	private void initView() {
		et_time = (EditText) findViewById(R.id.et_time);
		btn_add = (Button) findViewById(R.id.btn_add);
		edi_bz = (EditText) findViewById(R.id.edi_bz);
		tv_codenum = (TextView) findViewById(R.id.tv_codenum);
		tv_delall = (TextView) findViewById(R.id.tv_delall);
		listview = (ListView) findViewById(R.id.listview);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		btn_add.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		tv_delall.setOnClickListener(this);
		
		adapter = new AAComAdapter<YC_Check_WLM_Sub>
		(myActivity, R.layout.activity_ycmcl_item) {

			@Override
			public void convert(final AAViewHolder holder, YC_Check_WLM_Sub item) {
				// Info goes on its own line only when it is non-empty, so rows without it stay one
				// line long.
				String info = TextUtils.isEmpty(item.Info) ? "" : "\n" + item.Info;
				holder.setText(R.id.tv_code,
							String.format("物流码:%1$s (%2$s类)%3$s", item.WLM,
									item.WLMType, info));
				// Both branches set a color, so a row's color depends only on its current item's
				// type: "C" is red, every other type uses qian_color.
				if ("C".equals(item.WLMType)) {
					holder.getTV(R.id.tv_code).setTextColor(Color.RED);
				} else {
					holder.getTV(R.id.tv_code).setTextColor(getResources().getColor(R.color.qian_color));
				}
				holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read from the holder when the icon is clicked, not when
						// the row was bound.
						showDelDialog(holder.getPosition());
					}
				});
			}
		};
		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDelDialog(position);
			}
		});
		
		// Prefills the scan time, which setSaveInfo later reads back from the field and sends as
		// LX_ScanTime.
		et_time.setText(CommonClass.getTime());
		setCodeNum();
	}

	/**
	 * Shows the current row count wrapped in red HTML, and shows the delete-all link only when
	 * there is at least one row, so clearing an empty list is never offered.
	 */
	private void setCodeNum() {
		String sl_html = CommonClass.getColorHtmlText(this, R.color.red_color,
				String.valueOf(adapter.getCount()));
		String sl = String.format("已录入 (%1$s)件", sl_html);
	    tv_codenum.setText(Html.fromHtml(sl));
	    
	    if (adapter.getCount() == 0) {
	    	tv_delall.setVisibility(View.GONE);
		} else {
			tv_delall.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The index is fixed when the dialog opens; the row is removed and the count refreshed only on
	 * confirm, and cancelling leaves the list untouched.
	 */
	private void showDelDialog(final int index) {
		final MyAlertDialog md = new MyAlertDialog(myActivity);
		md.setTitle("删除物流码");
		md.setMessage("确定要删除" +adapter.getItem(index).WLM+ "吗？");
		md.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				md.dismiss();
				adapter.removeData(index);
				setCodeNum();
			}
		});
		md.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				md.dismiss();
			}
		});
		md.show();
	}

	@Override
	public void onClick(View v) {
		// The three checks are independent ifs; a click matches at most one of them.
		if (v == tv_delall) {
			final MyAlertDialog md = new MyAlertDialog(myActivity);
			md.setTitle("删除提示");
			md.setMessage("确定删除全部物流码吗？");
			md.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					md.dismiss();
					adapter.clearData();
					setCodeNum();
				}
			});
			md.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					md.dismiss();
				}
			});
			md.show();
		}
		if (v == btn_add) {
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			// The scanner gets the current codes as a JSON list under "list"; request code 101 is
			// the one onActivityResult handles.
			intent.putExtra("list", GsonUtil.GsonString(getListWLM()));
			intent.putExtra("type", "异常码处理");
			startActivityForResult(intent, 101);
		}
		if (v == btn_save) {
			if (adapter.getCount() == 0) {
				ShowDialog.showToast(myActivity, "请添加物流码");
				return;
			}
			// A single item with IsCanSubmit equal to "0" blocks the whole save; a null
			// IsCanSubmit does not block, because "0".equals(null) is false.
			for (int i = 0; i < adapter.getCount(); i++) {
				if ("0".equals(adapter.getItem(i).IsCanSubmit)) {
					ShowDialog.showToast(myActivity, "列表中存在无需处理的正常物流码，请删除后重新提交!");
					return;
				}
			}
			setSaveInfo();
		}
	}
	
	/**
	 * Returns the codes in adapter order, one entry per row, duplicates included.
	 */
	private List<String> getListWLM() {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add(adapter.getItem(i).WLM);
		}
		return list;
	}
	
	/**
	 * Sends the scanned code list as jsonInfo, together with the account, user and outlet ids. On
	 * success the list becomes lstSub_DJ, then lstSub_ZC, then lstSub_YC, in that order, replacing
	 * whatever was shown before. For example, replies of 2, 1 and 3 items give 6 rows. On error
	 * the list is left as it was.
	 */
	private void setCheckCode(List<String> listWLM) {
		MessageRequest mr = new MessageRequest("WLGZ/WLGZ.asmx/CheckWLM_YC");
		mr.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		mr.add("AppType", "WD");
		mr.add("UserID", CommonMethod_Share.getUserId(myActivity));
		mr.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
		mr.add("jsonInfo", GsonUtil.GsonString(listWLM));
		new MyAsyncTask(myActivity, true) {
			@Override
			protected void onSuccess(String result) {
				YC_Check_WLM_Main obj = GsonUtil.GsonToBean(result, YC_Check_WLM_Main.class);
				List<YC_Check_WLM_Sub> list = new ArrayList<>();
				list.addAll(obj.lstSub_DJ);
				list.addAll(obj.lstSub_ZC);
				list.addAll(obj.lstSub_YC);
				adapter.resetData(list);
				setCodeNum();
			}
			@Override
			protected void onError() {}
		}.execute(mr);
	}
	
	/**
	 * Builds the save payload from the time and remark fields plus only the WLM of each row; type
	 * and info are not sent. On error nothing happens and the screen stays open with its list.
	 */
	private void setSaveInfo() {
		YC_Info_Main obj = new YC_Info_Main();
		obj.LX_ScanTime = getViewText(et_time);
		obj.Remark = getViewText(edi_bz);
		
		for (int i = 0; i < adapter.getCount(); i++) {
			YC_Info_Sub sub = new YC_Info_Sub();
			sub.WLM = adapter.getItem(i).WLM;
			obj.lstSubInfo.add(sub);
		}
		
		MessageRequest mr = new MessageRequest("WLGZ/WLGZ.asmx/SaveLXInfo_YC");
		mr.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		mr.add("AppType", "WD");
		mr.add("UserID", CommonMethod_Share.getUserId(myActivity));
		mr.add("WangDianID", CommonMethod_Share.getWangDianId(myActivity));
		mr.add("jsonInfo", GsonUtil.GsonString(obj));
		new MyAsyncTask(myActivity, true) {
			@Override
			protected void onSuccess(String result) {
				YcmclActivity.this.setResult(RESULT_OK);
				ShowDialog.showToast(myActivity, "保存成功");
				YcmclActivity.this.finish();
			}
			@Override
			protected void onError() {}
		}.execute(mr);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other request code is ignored. A result that does not parse to a
		// list, giving null, skips the server check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
                case 101:
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    List<String> listWLM = GsonUtil.GsonToList(scanResult, String.class);
                    if (listWLM != null) {
                    	setCheckCode(listWLM);
					}
                    break;
			}
		}
    }
}
