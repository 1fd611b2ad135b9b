/*
 * Robolectric tests for log in, registration and password reset, driven through the real
 * activities against the server in TestSupport. Each test types into fields, clicks, and then
 * waits on the paused main looper for the toast, the started activity or the dialog that shows the
 * result. The first three tests follow the successful paths. They check what is saved in the
 * shared settings, what the server holds, and the verification-code button's 60 second countdown.
 * The last two check that blank or mismatched input is refused locally, and that server refusals
 * show the server's message and give the code button back at once.
 */
package com.gardenix;

import static com.gardenix.TestSupport.DEMO;
import static com.gardenix.TestSupport.DEMO_PWD;
import static com.gardenix.TestSupport.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardenix.activity.LoginActivity;
import com.gardenix.activity.MainActivity;
import com.gardenix.activity.RegisterActivity;
import com.gardenix.activity.ResetPwdActivity;
import com.gardenix.api.model.User;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.custom.MyDialogTextView;
import com.gardenix.util.SharedUserInfoService;
import com.igexin.sdk.PushManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset password; then the checks and server refusals they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

	// the code button's 60 s countdown runs on the paused main looper instead of Robolectric's no-op timer
	@BeforeClass
	public static void realTimers() {
		System.setProperty("robolectric.useRealCountDownTimer", "true");
	}

	@AfterClass
	public static void noRealTimers() {
		// Cleared so that later test classes get Robolectric's default timer again.
		System.clearProperty("robolectric.useRealCountDownTimer");
	}

	/**
	 * Clicks the first view whose visible text matches; it throws if none matches.
	 */
	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the action, waits for the toast that follows it and returns its text. */
	static String toastAfter(Runnable action) {
		// The count is read before the action, so a toast shown earlier cannot end the wait.
		int shown = ShadowToast.shownToastCount();
		action.run();
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent waitForStart(Activity a) {
		// peek leaves the start in place and get then takes it off, so the next call waits for a
		// newer start.
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static String freshPhone() {
		String phone;
		do {
			// For example, 4567 is padded to "00004567", which gives "13700004567"; it draws again
			// until the server has no such user.
			phone = "137" + String.format("%08d", new Random().nextInt(100000000));
		} while (SERVER.user(phone) != null);
		return phone;
	}

	static User saved() {
		return SharedUserInfoService.getInstance(RuntimeEnvironment.getApplication()).LoadConfig();
	}

	static <T extends Activity> T open(Class<T> type) {
		// setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(type).setup().get();
	}

	static void waitFor(Duration time) {
		// Moves the paused looper's clock forward and runs every task that falls due, such as
		// countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	@Test
	public void loginWithTheDemoAccountSavesTheUserAndOpensMain() throws Exception {
		SERVER.port();
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.account_et, DEMO);
		type(login, R.id.password_et, DEMO_PWD);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		User user = saved();
		// The push client id that the app should have sent with the login.
		String cid = PushManager.getInstance().getClientid(login);
		assertEquals(SERVER.user(DEMO).get("userid"), user.getUserid());
		// One check covers two fields: the username is DEMO and the saved cid equals the push
		// client id.
		assertEquals(DEMO + cid, user.getUsername() + user.getCid());
		// the password is kept neither in the saved settings nor in the log
		assertFalse(login.getSharedPreferences("userInfo", 0).getAll().containsValue(DEMO_PWD));
		// The request log shows the password field masked.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("client post=password:***")));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(DEMO_PWD)));
		// The server recorded the same client id for the account.
		assertEquals(cid, SERVER.user(DEMO).get("cid"));
		// the saved token is a live one
		assertTrue(new UserServiceImpl().getNi("android", user.getToken()).contains("\"status\":1"));
		// A new login screen fills in the saved account name.
		assertEquals(DEMO, text(open(LoginActivity.class), R.id.account_et));
	}

	@Test
	public void registerWithTheSmsCodeSavesTheUserAndOpensMain() {
		String phone = freshPhone();
		LoginActivity login = open(LoginActivity.class);
		click(login, "立即注册");
		// Built from the intent that the login screen started, as a real navigation would be.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, waitForStart(login)).setup().get();
		Button code = (Button) reg.findViewById(R.id.btn_getCode);
		type(reg, R.id.phone_et, phone);
		assertEquals("验证码获取成功请稍等...", toastAfter(code::performClick));
		// Right after the code request the button counts down from 60 and is disabled.
		assertEquals("60秒后恢复", code.getText().toString());
		assertFalse(code.isEnabled());
		waitFor(Duration.ofSeconds(1));
		// One second on the paused looper gives one tick.
		assertEquals("59秒后恢复", code.getText().toString());
		// The code that the server issued for this phone.
		type(reg, R.id.verify_et, SERVER.lastCode(phone));
		type(reg, R.id.password_et, "abc123");
		type(reg, R.id.repassword_et, "abc123");
		assertEquals("注册自动登录成功", toastAfter(reg.findViewById(R.id.btn_ok)::performClick));
		assertEquals(MainActivity.class.getName(), waitForStart(reg).getComponent().getClassName());
		assertTrue(reg.isFinishing());
		User user = saved();
		assertEquals(SERVER.user(phone).get("userid"), user.getUserid());
		// Holds when the username is the phone and the saved password is empty.
		assertEquals(phone, user.getUsername() + user.getPassword());
		// The server stored the password that was typed in.
		assertEquals("abc123", SERVER.user(phone).get("password"));
		assertFalse(user.getToken().isEmpty());
		// the countdown ends by itself after 60 s
		waitFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isEnabled());
	}

	@Test
	public void resetPasswordReturnsTheNewOneToLoginWhichThenWorks() throws Exception {
		String phone = freshPhone();
		UserServiceImpl service = new UserServiceImpl();
		// The account is set up directly through the service, so the test starts with a known old
		// password.
		service.getRegCode(phone);
		service.register(phone, SERVER.lastCode(phone), "old111", "old111", "cid", "android");
		LoginActivity login = open(LoginActivity.class);
		click(login, "忘记密码?");
		IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		// The reset screen is opened for a result, with request code 6.
		assertEquals(6, forResult.requestCode);
		shadowOf(login).getNextStartedActivity(); // the same start, off the plain list too
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, forResult.intent).setup().get();
		type(reset, R.id.phone_et, phone);
		assertEquals("验证码获取成功请稍等...", toastAfter(reset.findViewById(R.id.btn_getCode)::performClick));
		type(reset, R.id.verify_et, SERVER.lastCode(phone));
		reset.findViewById(R.id.btn_ok).performClick();
		// The confirmation appears only after the server replies.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogTextView);
		MyDialogTextView dialog = (MyDialogTextView) ShadowDialog.getLatestDialog();
		String newPwd = SERVER.user(phone).get("password");
		// The server replaced the old password.
		assertFalse("old111".equals(newPwd));
		// The dialog shows the new password that the server now holds.
		assertEquals("密码重置成功，您的新密码是" + newPwd, dialog.getMessageText().getText().toString());
		dialog.findViewById(R.id.button_ok).performClick();
		assertTrue(reset.isFinishing());
		// Confirming closes the reset screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		// Hands the reset screen's result intent back to the login screen as if it had returned.
		shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
		// Both the phone and the new password are filled in on the login screen.
		assertEquals(phone + newPwd, text(login, R.id.account_et) + text(login, R.id.password_et));
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		// Logging in with the returned password saves this phone as the user.
		assertEquals(phone, saved().getUsername());
	}

	@Test
	public void emptyFieldsAndDifferentPasswordsAreRefusedBeforeAnyRequest() {
		SERVER.port();
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.account_et, DEMO);
		// A password of spaces counts as empty.
		type(login, R.id.password_et, "  ");
		assertEquals("账号或密码不能为空", toastAfter(login.findViewById(R.id.login_btn)::performClick));
		type(login, R.id.account_et, "");
		type(login, R.id.password_et, DEMO_PWD);
		assertEquals("账号或密码不能为空", toastAfter(login.findViewById(R.id.login_btn)::performClick));
		// Neither refusal opened another screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		RegisterActivity reg = open(RegisterActivity.class);
		Button code = (Button) reg.findViewById(R.id.btn_getCode);
		assertEquals("手机号不能为空", toastAfter(code::performClick));
		// A second later the button is still enabled, so no countdown started.
		waitFor(Duration.ofSeconds(1));
		assertTrue(code.isEnabled());
		int[] fields = { R.id.phone_et, R.id.verify_et, R.id.password_et, R.id.repassword_et };
		// Each pass fills three of the four fields and leaves one as a single space, so every
		// field is checked on its own.
		for (int empty : fields) {
			for (int id : fields) {
				type(reg, id, id == empty ? " " : "123456");
			}
			assertEquals("用户信息不能为空", toastAfter(reg.findViewById(R.id.btn_ok)::performClick));
		}
		// All fields are filled but the two passwords differ.
		type(reg, R.id.repassword_et, "1234567");
		assertEquals("两次密码输入不一致", toastAfter(reg.findViewById(R.id.btn_ok)::performClick));

		ResetPwdActivity reset = open(ResetPwdActivity.class);
		assertEquals("手机号不能为空", toastAfter(reset.findViewById(R.id.btn_getCode)::performClick));
		type(reset, R.id.phone_et, DEMO);
		// Submitting with only the phone filled in is refused.
		assertEquals("请填写完用户信息", toastAfter(reset.findViewById(R.id.btn_ok)::performClick));
	}

	@Test
	public void serverRefusalsShowItsErrorAndResetTheCodeButton() {
		SERVER.port();
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.account_et, DEMO);
		type(login, R.id.password_et, "wrong1");
		assertEquals("用户名或密码错误", toastAfter(login.findViewById(R.id.login_btn)::performClick));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login leaves an empty saved token.
		assertEquals("", saved().getToken());

		// phone taken: the countdown stops and the button is back at once
		RegisterActivity reg = open(RegisterActivity.class);
		Button code = (Button) reg.findViewById(R.id.btn_getCode);
		type(reg, R.id.phone_et, DEMO);
		assertEquals("该手机号已注册", toastAfter(code::performClick));
		// Two seconds later the countdown has not come back.
		waitFor(Duration.ofSeconds(2));
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isEnabled());
		String phone = freshPhone();
		type(reg, R.id.phone_et, phone);
		assertEquals("验证码获取成功请稍等...", toastAfter(code::performClick));
		// Picks a code that is certain to differ from the one the server issued.
		type(reg, R.id.verify_et, SERVER.lastCode(phone).equals("000000") ? "111111" : "000000");
		type(reg, R.id.password_et, "abc123");
		type(reg, R.id.repassword_et, "abc123");
		assertEquals("验证码错误", toastAfter(reg.findViewById(R.id.btn_ok)::performClick));
		// A wrong code creates no account.
		assertNull(SERVER.user(phone));
		assertNull(shadowOf(reg).getNextStartedActivity());

		ResetPwdActivity reset = open(ResetPwdActivity.class);
		Button resetCode = (Button) reset.findViewById(R.id.btn_getCode);
		type(reset, R.id.phone_et, phone);
		// Reset refuses a phone that has no account.
		assertEquals("该手机号未注册", toastAfter(resetCode::performClick));
		waitFor(Duration.ofSeconds(2));
		assertEquals("获取验证码", resetCode.getText().toString());
		assertTrue(resetCode.isEnabled());
		type(reset, R.id.phone_et, DEMO);
		type(reset, R.id.verify_et, "000000");
		assertEquals("验证码错误", toastAfter(reset.findViewById(R.id.btn_ok)::performClick));
		// A wrong code leaves the demo account's password unchanged.
		assertEquals(DEMO_PWD, SERVER.user(DEMO).get("password"));
		// No confirmation dialog was shown at any point.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
