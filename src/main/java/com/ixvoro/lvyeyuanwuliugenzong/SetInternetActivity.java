/*
 * Lets the user choose the server address that other code reads from shared storage: one of two
 * fixed lines or a custom IP and port. onCreate sets up the title bar, then initLayout reads the
 * stored IP_ADDR, PORT_ADDR and Network_Line values to fill the fields and tick a radio button,
 * and initlistener wires up the buttons. Saving writes all three keys together and closes the
 * screen, and the custom line is written only after its IP and port pass validation.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetInternetActivity extends BaseActivity {
	EditText et_inter_ip;
	EditText et_inter_port;
	Button btn_inter_save;
	Button btn_inter_cancle;
	RadioButton rad_1;
	RadioButton rad_2;
	RadioButton rad_3;
	private TextView title;
	private TextView tv_right;
	private RelativeLayout maintitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_set_internet);
		  title=getTe(R.id.title_text);
		   tv_right=getTe(R.id.title_you);
		  maintitle=getRela(R.id.main_title);
		   title.setText("网络设置");
		   tv_right.setText("");	
		   maintitle.setBackgroundColor(getResources().getColor(R.color.green));
		initLayout();
		initlistener();
	}

	private void initLayout() {
		et_inter_ip = (EditText) findViewById(R.id.et_inter_ip);
		et_inter_port = (EditText) findViewById(R.id.et_inter_port);
		btn_inter_save = (Button) findViewById(R.id.btn_inter_save);
		btn_inter_cancle = (Button) findViewById(R.id.btn_inter_cancel);
		rad_1 = (RadioButton) findViewById(R.id.rad_1);
		rad_2 = (RadioButton) findViewById(R.id.rad_2);
		rad_3 = (RadioButton) findViewById(R.id.rad_3);
		String ip = CommonMethod_Share.getFrShare(SetInternetActivity.this,
				"IP_ADDR");
		String port = CommonMethod_Share.getFrShare(SetInternetActivity.this,
				"PORT_ADDR");
		String networkLine = CommonMethod_Share
				.getFrShare(SetInternetActivity.this, "Network_Line");
		// Empty stored values leave the fields as the layout defines them, so no field is
		// overwritten with blank text.
		if (!"".equals(ip)) {
			et_inter_ip.setText(ip);
		}
		if (!"".equals(port)) {
			et_inter_port.setText(port);
		}
		// Network_Line maps back to a button: empty is the first line, "2" is the second, and any
		// other stored value, such as the "3" written for a custom address, selects the third.
		if (networkLine.equals("")) {
			rad_1.setChecked(true);
		} else if (networkLine.equals("2")) {
			rad_2.setChecked(true);
		} else {
			rad_3.setChecked(true);
		}
	}

	private void initlistener() {
		// Each listener clears the other two buttons when its own becomes checked, so only one
		// line stays selected; the save handler relies on this when it tests the buttons in order.
		rad_1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rad_2.setChecked(false);
					rad_3.setChecked(false);
				}

			}
		});
		rad_2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rad_1.setChecked(false);
					rad_3.setChecked(false);
				}

			}
		});
		rad_3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rad_2.setChecked(false);
					rad_1.setChecked(false);
				}

			}
		});
		btn_inter_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_inter_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the custom path the checks run in order (IP present, IP format, port present,
				// port digits, port range), and the first one that fails shows an alert and keeps
				// the screen open without saving anything.
				if (rad_3.isChecked()) {
					String ip = et_inter_ip.getText().toString();
					String port = et_inter_port.getText().toString();
					if (ip == null || ip.isEmpty()) {
						ShowDialog.showAlert(SetInternetActivity.this, "IP地址不能为空");
						return;
					}
					String ipReg = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";

					Pattern p = Pattern.compile(ipReg);
					Matcher m = p.matcher(ip);
					if (!m.matches()) {
						ShowDialog.showAlert(SetInternetActivity.this, "IP地址格式错误");
						return;
					}
					if (port == null || port.isEmpty()) {
						ShowDialog.showAlert(SetInternetActivity.this, "端口号不能为空");
						return;
					}
					// Digits only. A digit string too long for an int makes parseInt throw, and a
					// value above 65535 skips the save. In both cases the format alert is shown and
					// the screen stays open.
					String portReg = "[0-9]*";
					Pattern p2 = Pattern.compile(portReg);
					Matcher m2 = p2.matcher(port);
					if (!m2.matches()) {
						ShowDialog.showAlert(SetInternetActivity.this, "端口号格式错误");
						return;
					}
					try {
						int num = Integer.parseInt(port);

						if (num <= 65535 && num >= 0) {
							// All three keys are written before finish, so whatever reads them
							// next sees the custom address together with line "3".
							CommonMethod_Share.setToShare(
									SetInternetActivity.this, "IP_ADDR", ip);
							CommonMethod_Share.setToShare(
									SetInternetActivity.this, "PORT_ADDR", port);
							CommonMethod_Share.setToShare(
									SetInternetActivity.this, "Network_Line",
									"3");
							finish();
						} else {
							ShowDialog.showAlert(SetInternetActivity.this, "端口号格式错误");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ShowDialog.showAlert(SetInternetActivity.this, "端口号格式错误");
					}
				} else if (rad_1.isChecked()) {
					CommonMethod_Share.setToShare(SetInternetActivity.this,
							"IP_ADDR", "203.0.113.10");
					CommonMethod_Share.setToShare(SetInternetActivity.this,
							"PORT_ADDR", "87");
					CommonMethod_Share.setToShare(SetInternetActivity.this,
							"Network_Line", "");
					finish();
				} else {
					CommonMethod_Share.setToShare(SetInternetActivity.this,
							"IP_ADDR", "203.0.113.20");
					CommonMethod_Share.setToShare(SetInternetActivity.this,
							"PORT_ADDR", "87");
					CommonMethod_Share.setToShare(SetInternetActivity.this,
							"Network_Line", "2");
					finish();
				}
			}
		});
	}

	/**
	 * Returns true only when parseInt accepts the whole string: "80" and "-5" give true, while ""
	 * and "8a" give false.
	 */
	public boolean isNum(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
	}

	// Back key returns to the login screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key leaves the system's default handling in place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SetInternetActivity.this,
					LoginActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so it is not left beneath the login screen started
			// above.
			finish();
		}
		return false;
	}
}
