package com.bravirex.aideguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.User;
import com.project.loginregister.LoginActivity;
import com.project.loginregister.PwdActivity;
import com.project.loginregister.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;
import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppRun {
	/**
	 * The account key in AppServer.accounts and a number the phone check accepts.
	 */
	private static final String TEL = "13800138000";

	@Test
	public void launcherFromManifestShowsLoginFields() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bravirex.aideguard");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		// With no stored user, the manifest's launch activity is LoginActivity, and it shows its
		// fields and does not finish.
		assertEquals("手机号", ((TextView) login.findViewById(R.id.et_tel)).getHint());
		assertEquals("登录", ((TextView) login.findViewById(R.id.login_btn)).getText());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerThenLoginOpenMainScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_tel, TEL);
		// The register button starts RegisterActivity, whose result carries the password back to
		// the login screen.
		login.findViewById(R.id.register_btn).performClick();
		Intent toRegister = nextStarted(login);
		Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_pwd_repeate, "abc123");
		register.findViewById(R.id.register_btn).performClick();
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		// After the result comes back, the login screen registers with the server and then opens
		// the main screen; the account must hold the typed password.
		waitFor(() -> started(login, SlideMainActivity.class));
		assertEquals("abc123", AppServer.accounts.get(TEL));

		Activity main = Robolectric.buildActivity(SlideMainActivity.class).setup().get();
		assertEquals(TEL, ((TextView) main.findViewById(R.id.nickname)).getText().toString());

		// Clears the stored user so that the next LoginActivity stays on screen instead of jumping
		// to the main screen.
		logOutStored();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.et_tel, TEL);
		type(again, R.id.et_pwd, "abc123");
		again.findViewById(R.id.login_btn).performClick();
		waitFor(() -> started(again, SlideMainActivity.class));
		assertEquals("local", GlobalConfig.getInstance().getUser().getLogintype());
	}

	@Test
	public void logoutReturnsToLoginForGood() throws Exception {
		storeUser("local", TEL);
		Activity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A stored local user makes LoginActivity finish at once and start SlideMainActivity.
		assertTrue(start.isFinishing());
		assertEquals(SlideMainActivity.class.getName(), nextStarted(start).getComponent().getClassName());

		ActivityController<SlideMainActivity> main = Robolectric.buildActivity(SlideMainActivity.class).setup();
		main.get().findViewById(R.id.loginout).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());
		assertTrue(main.get().isFinishing());
		// The new login screen is built between the main screen's pause and its stop and destroy,
		// so those later steps must not store the user again or close the login screen.
		main.pause();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		main.stop().destroy();
		assertFalse(login.isFinishing());
		GlobalConfig.getInstance().load();
		// After logout the stored login type is empty, which is what keeps later launches on the
		// login screen.
		assertEquals("", GlobalConfig.getInstance().getUser().getLogintype());
	}

	@Test
	public void wechatUserHeaderShowsNicknameAndPictureAndLogoutDropsAccount() throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(pic);
		// A 7×5 picture, so a width of 7 shows that the header loaded this very file.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		User user = storeUser("wechat", null);
		user.setNickname("小明");
		user.setHeadpic(pic.toURI().toString());
		// Gives the Wechat platform an account so that logout has one to remove.
		ShareSDK.getPlatform("Wechat").setAccount("wx-user");

		Activity main = Robolectric.buildActivity(SlideMainActivity.class).setup().get();
		assertEquals("小明", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
		final ImageView head = (ImageView) main.findViewById(R.id.headimg);
		// The picture is not there right after setup, so the test polls until the header holds a
		// bitmap of width 7.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);

		main.findViewById(R.id.loginout).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShareSDK.getPlatform("Wechat").isValid());
	}

	@Test
	public void loginAndRegistrationErrors() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请完成输入!", ShadowToast.getTextOfLatestToast());
		// A ten-digit number starting with 2 fails the phone check, and no screen is started.
		type(login, R.id.et_tel, "2380013800");
		login.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(login));

		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("请完成输入!", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_pwd_repeate, "abc124");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("两次输入密码不一致!", ShadowToast.getTextOfLatestToast());
		// Mismatched passwords leave the register screen open.
		assertFalse(register.isFinishing());

		AppServer.accounts.put(TEL, "old111");
		type(login, R.id.et_tel, TEL);
		login.findViewById(R.id.register_btn).performClick();
		Intent toRegister = nextStarted(login);
		// The result carries code 0 and a pwd extra; the login screen still tries the
		// registration, which the server refuses because TEL already has an account, so the old
		// password stays.
		shadowOf(login).receiveResult(toRegister, 0, new Intent().putExtra("pwd", "abc123"));
		waitFor(() -> "注册失败，该手机号已注册!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("old111", AppServer.accounts.get(TEL));

		type(login, R.id.et_pwd, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "登录失败，手机号或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password gives the failure toast and starts no screen.
		assertNull(nextStarted(login));

		login.findViewById(R.id.forget_btn).performClick();
		Intent toPwd = nextStarted(login);
		Activity back = Robolectric.buildActivity(PwdActivity.class, toPwd).setup().get();
		// The first reset screen is left with the back key and its result is passed to the login
		// screen before a second one is opened from the same intent.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(login).receiveResult(toPwd, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		Activity pwd = Robolectric.buildActivity(PwdActivity.class, toPwd).setup().get();
		type(pwd, R.id.et_pwd, "new222");
		type(pwd, R.id.et_pwd_repeate, "new222");
		pwd.findViewById(R.id.editbtn).performClick();
		shadowOf(login).receiveResult(toPwd, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
		waitFor(() -> "密码修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Only the completed reset reaches the server, which then holds the new password.
		assertEquals("new222", AppServer.accounts.get(TEL));
	}

	/**
	 * Stores a user with an empty login type and no phone, the same state logout leaves behind.
	 */
	static void logOutStored() {
		storeUser("", null);
	}
}
