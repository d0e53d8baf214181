/*
 * Loads the saved global config on start and goes straight to SlideMainActivity when the saved
 * user has a login type. Otherwise the form checks tel and password locally, posts them to the app
 * server on a worker thread and handles the JSON answer on the main thread. The register and
 * new-password screens return a password, which is posted with the tel still in the form. A
 * successful login or registration stores the user as a local login and opens the main screen.
 */
package com.project.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.gui.MyToast;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.SlideMainActivity;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.User;
import com.bravirex.aideguard.util.Comm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The first screen: login by tel and password at the app server, registration and a new
 * password. A user already logged in goes straight to the main screen.
 */
public class LoginActivity extends Activity {
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_MODIFY_PWD = 2;
	private EditText etTel;
	private EditText etPwd;
	private GlobalConfig gc;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gc = GlobalConfig.getInstance();
		gc.setContext(this);
		// load runs before the user is read below, so the saved login decides the first screen.
		gc.load();
		String loginType = gc.getUser().getLogintype();
		if (loginType != null && loginType.length() > 0) {
			// finish inside goMainActivity ends this screen before any layout is set.
			goMainActivity();
			return;
		}

		setContentView(R.layout.activity_login);
		etTel = (EditText) findViewById(R.id.et_tel);
		etPwd = (EditText) findViewById(R.id.et_pwd);

		((Button) findViewById(R.id.login_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Appending "" turns the Editable into a String, and an empty field gives "".
				String tel = etTel.getText() + "";
				String pwd = etPwd.getText() + "";
				if (tel.length() == 0 || pwd.length() == 0) {
					MyToast.showToast(LoginActivity.this, "请完成输入!");
				} else if (isTelReady(tel)) {
					request("login", tel, pwd);
				}
			}
		});
		((Button) findViewById(R.id.register_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isTelReady(etTel.getText() + "")) {
					startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
				}
			}
		});
		((Button) findViewById(R.id.forget_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isTelReady(etTel.getText() + "")) {
					startActivityForResult(new Intent(LoginActivity.this, PwdActivity.class), REQUEST_MODIFY_PWD);
				}
			}
		});
	}

	/**
	 * A mobile number and a network, or a message saying which is missing.
	 */
	private boolean isTelReady(String tel) {
		if (!Comm.isMobileNumber(tel)) {
			MyToast.showToast(this, "请输入正确的手机号码!");
			return false;
		}
		if (!Comm.isNetworkAvailable(this)) {
			MyToast.showToast(this, "网络无法连接.");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen that closes with no data, or with no password, sends nothing.
		String pwd = data != null ? data.getStringExtra("pwd") : null;
		if (pwd == null || pwd.length() == 0) {
			return;
		}
		// The tel is read from the form now, so it is whatever number the form shows when the
		// screen returns.
		String tel = etTel.getText() + "";
		// Registration is sent on result code 0 and the new password on result code 1; any other
		// pairing is ignored.
		if (requestCode == REQUEST_REGISTER && resultCode == 0) {
			request("register", tel, pwd);
		} else if (requestCode == REQUEST_MODIFY_PWD && resultCode == 1) {
			request("modifypwd", tel, pwd);
		}
	}

	/**
	 * Posts type, tel and pwd to the app server off the main thread, then answers on it.
	 */
	private void request(final String type, final String tel, final String pwd) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("tel", tel));
				params.add(new BasicNameValuePair("pwd", pwd));
				// Comm.post blocks, so it runs on this thread rather than the main thread. A null
				// res means there was no usable answer.
				final String res = Comm.post("https://www.appserver.example/service/collection/", params, LoginActivity.this);
				runOnUiThread(new Runnable() {
					public void run() {
						answer(type, tel, res);
					}
				});
			}
		}.start();
	}

	private void answer(String type, String tel, String res) {
		boolean ok = false;
		try {
			// ok is true only when res parses as JSON with "res" equal to "ok". Text that is not
			// JSON is printed and counts as a refusal.
			ok = res != null && new JSONObject(res).optString("res").equals("ok");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == null) {
			MyToast.showToast(this, "网络无法连接.");
		} else if (!ok) {
			// For example, a refused login shows the tel/password message, and any type other than
			// register or login gets the modify message.
			MyToast.showToast(this, type.equals("register") ? "注册失败，该手机号已注册!"
					: type.equals("login") ? "登录失败，手机号或密码错误!" : "修改密码失败!");
		} else if (type.equals("modifypwd")) {
			MyToast.showToast(this, "密码修改成功!");
		} else {
			User user = gc.getUser();
			// The earlier user's data is cleared before the new tel is set and saved, so nothing
			// of a previous account remains.
			user.clr();
			user.setLogintype("local");
			user.setTel(tel);
			gc.save();
			goMainActivity();
		}
	}

	private void goMainActivity() {
		startActivity(new Intent(this, SlideMainActivity.class));
		finish();
	}
}
