/*
 * Tests the feedback and password-request forms against AppServer, which records the feedbacks and
 * mails it receives. Each form field is a compound view whose inner EditText has id R.id.text, and
 * the entry helpers read and write that EditText. Answers from the server are awaited with
 * waitForDialog, while refusals made before any request appear after idle().
 */
package com.bravirex.aideguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import com.bravirex.aideguard.model.DevConfig;
import com.bravirex.aideguard.model.GlobalConfig;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** Feedback and the password request, as sent to the app server. */
@RunWith(RobolectricTestRunner.class)
public class ServerFormsTest extends AppRun {

	static void entry(Activity a, int id, String text) {
		((EditText) a.findViewById(id).findViewById(R.id.text)).setText(text);
	}

	static String entry(Activity a, int id) {
		return ((EditText) a.findViewById(id).findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Waits until a dialog is showing with exactly this message, for steps where the answer
	 * follows a round trip to the server.
	 */
	static void waitForDialog(String message) throws Exception {
		waitFor(() -> latestDialog() != null && latestDialog().isShowing() && message.equals(dialogMessage()));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.content, "请增加震动提醒");
		feedback.findViewById(R.id.nav_right).performClick();
		waitForDialog(feedback.getString(R.string.alertText20));
		// The server holds exactly one feedback: the text that was typed.
		assertEquals("[请增加震动提醒]", AppServer.feedbacks.toString());

		feedback.findViewById(R.id.researchbtn).performClick();
		Intent page = shadowOf(feedback).getNextStartedActivity();
		assertEquals("http://www.appserver.example/service/collection/research.php?page=2&lang=", page.getDataString());
	}

	@Test
	public void passwordRequestPrefilledFromPairedTagsIsSent() throws Exception {
		storeUser("local", "13800138000");
		GlobalConfig gc = GlobalConfig.getInstance();
		gc.setDeviceConfig(new DevConfig(R.drawable.masterheader1, "Aide000M", "Aide000M", null, "654321"));
		gc.setDeviceConfig(new DevConfig(R.drawable.slaverdevice1, "Aide000S", "Aide000S", null, "123456"));
		gc.setDeviceConfig(new DevConfig(R.drawable.slaverdevice2, "Aide001S", "Aide001S", null, "111111"));
		Activity main = Robolectric.buildActivity(SlideMainActivity.class).setup().get();
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		Activity getPwd = Robolectric.buildActivity(GetPwdActivity.class, nextStarted(main)).setup().get();
		assertEquals("Aide000M", entry(getPwd, R.id.masterName));
		// Slave names are joined with a comma, in the order asserted here.
		assertEquals("Aide000S,Aide001S", entry(getPwd, R.id.slaverName));
		for (int id : new int[] { R.id.masterName, R.id.slaverName, R.id.email, R.id.addr })
			assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) getPwd.findViewById(id).findViewById(R.id.text)).getInputType() & InputType.TYPE_MASK_CLASS);

		entry(getPwd, R.id.email, "mama@example.cn");
		entry(getPwd, R.id.telNumber, "13800138000");
		getPwd.findViewById(R.id.getPwdBtn).performClick();
		waitForDialog("密码已发送到您的邮箱:mama@example.cn");
		// The mail record keys the master text and the email address.
		assertEquals("Aide000M", AppServer.mails.get(0).get("masterText"));
		assertEquals("mama@example.cn", AppServer.mails.get(0).get("email"));

		getPwd.findViewById(R.id.weixinGetPwdBtn).performClick();
		// The WeChat button opens WeChat exactly once.
		assertEquals(1, WXAPIFactory.openRequests);
	}

	@Test
	public void formsRefusedBeforeOrWithoutTheServer() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.nav_right).performClick();
		idle();
		// An empty feedback is refused locally with alertText19, and nothing is sent.
		assertEquals(feedback.getString(R.string.alertText19), dialogMessage());
		AppServer.stop();
		type(feedback, R.id.content, "你好");
		feedback.findViewById(R.id.nav_right).performClick();
		waitForDialog("网络无法连接.");
		// The server is restarted on the port from the https.proxyPort property so that later
		// requests reach it again.
		AppServer.start(Integer.getInteger("https.proxyPort"));

		Activity getPwd = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		// Each row gives master, slave, email and phone, then the name of the expected string
		// resource; the last row differs from a complete request only in its phone number.
		String[][] cases = { { "", "Aide000S", "mama@example.cn", "", "alertText25" },
				{ "Aide000M", "Aide000S", "", "", "alertText25" },
				{ "Aide000M", "Aide000S", "mama@example", "", "alertText29" },
				{ "Aide000M", "Aide000S", "mama@example.cn", "2380013800", "alertText30" } };
		int[] fields = { R.id.masterName, R.id.slaverName, R.id.email, R.id.telNumber };
		for (String[] c : cases) {
			for (int i = 0; i < fields.length; i++)
				entry(getPwd, fields[i], c[i]);
			getPwd.findViewById(R.id.getPwdBtn).performClick();
			idle();
			// The resource name is turned into an id through getIdentifier, which returns 0 if no
			// such string exists.
			int expected = getPwd.getResources().getIdentifier(c[4], "string", getPwd.getPackageName());
			assertEquals(getPwd.getString(expected), dialogMessage());
		}
		// None of the refused forms reached the server.
		assertTrue(AppServer.feedbacks.isEmpty() && AppServer.mails.isEmpty());
	}
}
