/*
 * Registration screen: the user enters a password twice, and the activity finishes, returning it
 * to the caller. Result code 0 carries the matched password in "pwd", distinct from the
 * change-password screen's 1; -1 signals cancellation from either back control.
 */
package com.project.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.gui.MyToast;

import com.bravirex.aideguard.R;

public class RegisterActivity extends Activity {
	private Button registeBtn;
	private EditText etPwd;
	private EditText etPwdRepeate;
	private String LOG_TAG = "RegisterLogin";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Back bar and title ids are resolved by name through the SMS SDK helper; the button and
		// fields use this app's own resource ids.
		View llBack = findViewById(cn.smssdk.framework.utils.R
				.getIdRes(this, "ll_back"));
		llBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Cancelling via the back bar sends no "pwd" extra, while the hardware back key
				// sends an empty one.
				setResult(-1, intent);
				finish();
			}
		});

		TextView tv = (TextView) findViewById(cn.smssdk.framework.utils.R
				.getIdRes(this, "tv_title"));
		tv.setText(getString(R.string.register_pwd));
		registeBtn = (Button) this.findViewById(R.id.register_btn);
		etPwd = (EditText) this.findViewById(R.id.et_pwd);
		etPwdRepeate = (EditText) this.findViewById(R.id.et_pwd_repeate);

		registeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点击注册
				String pwdStr = etPwd.getText() + "";
				String pwdRepeateStr = etPwdRepeate.getText() + "";
				// For example, "abc" and "abd" pass the emptiness check but fail equality, so no
				// result is set.
				if (pwdStr.length() == 0 || pwdRepeateStr.length() == 0) {
					MyToast.showToast(RegisterActivity.this, "请完成输入!");
				} else if (!pwdStr.equals(pwdRepeateStr)) {
					MyToast.showToast(RegisterActivity.this, "两次输入密码不一致!");
				} else {
					Intent intent = new Intent();
					intent.putExtra("pwd", pwdStr);
					setResult(0, intent);
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("pwd", "");
			setResult(-1, intent);
			finish();
		}
		// The key is reported unhandled even though the activity has finished.
		return false;
	}
}
