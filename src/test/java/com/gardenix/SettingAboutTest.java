/*
 * Tests for the settings screen, including log out, and for the About screen's update check. They
 * reuse AccountEntryTest's helpers to open screens, click rows by label, read text and catch the
 * next toast. The update tests change the server's latest version and set it back to 1 / "1.0" in
 * finally, so later tests see the shipped version.
 */
package com.gardenix;

import static com.gardenix.AccountEntryTest.click;
import static com.gardenix.AccountEntryTest.open;
import static com.gardenix.AccountEntryTest.text;
import static com.gardenix.AccountEntryTest.toastAfter;
import static com.gardenix.TestSupport.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.gardenix.activity.AboutActivity;
import com.gardenix.activity.AccountActivity;
import com.gardenix.activity.LoginActivity;
import com.gardenix.activity.MainActivity;
import com.gardenix.activity.SettingActivity;
import com.gardenix.api.model.User;
import com.gardenix.custom.MyDialogTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings with log out, and the About screen's update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutTest {

	/** Clicks 检查更新 and waits until the progress dialog it shows is gone. */
	static void checkUpdate(AboutActivity about) {
		about.findViewById(R.id.update_btn).performClick();
		// The newest dialog right after the click is taken to be the progress dialog, so the click
		// must show it before returning.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !progress.isShowing());
	}

	@Test
	public void settingsOpenAboutAndAccountAndLogOutClosesEveryScreen() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.DEMO, TestSupport.DEMO_PWD);
		// MainActivity is opened too, so the test can check that logging out finishes it as well.
		MainActivity main = open(MainActivity.class);
		SettingActivity setting = open(SettingActivity.class);
		click(setting, "关于我们");
		assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		click(setting, "账号管理");
		assertEquals(AccountActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// cancel keeps the user logged in
		click(setting, "退出登录");
		MyDialogTextView dialog = (MyDialogTextView) ShadowDialog.getLatestDialog();
		assertEquals("是否注销帐号？", dialog.getMessageText().getText().toString());
		dialog.findViewById(R.id.button_cancel).performClick();
		// Cancel closes the dialog, leaves settings open and keeps the saved token.
		assertFalse(dialog.isShowing() || setting.isFinishing());
		assertFalse(AccountEntryTest.saved().getToken().isEmpty());
		click(setting, "退出登录");
		dialog = (MyDialogTextView) ShadowDialog.getLatestDialog();
		assertEquals("退出登录", toastAfter(dialog.findViewById(R.id.button_ok)::performClick));
		assertTrue(main.isFinishing() && setting.isFinishing());
		User user = AccountEntryTest.saved();
		assertEquals(TestSupport.DEMO, user.getUsername());
		// The joined text is empty only if userid, token, password and cid are all empty strings.
		// A null among them would add "null".
		assertEquals("", user.getUserid() + user.getToken() + user.getPassword() + user.getCid());
		// the next start shows Login with the username filled in
		LoginActivity login = (LoginActivity) StartTest.start();
		assertEquals(TestSupport.DEMO, text(login, R.id.account_et));
	}

	@Test
	public void aboutShowsTheVersionAndANewerOneOpensItsDownload() {
		String url = "http://127.0.0.1:" + SERVER.port() + "/download/app.apk";
		AboutActivity about = open(AboutActivity.class);
		assertEquals("版本号 1.0", text(about, R.id.version_tv));
		// A server version of 2 is newer than the app's 1.0, so the check offers a download of the
		// given URL.
		SERVER.setLatestVersion(2, "2.0", url + "?v=2");
		try {
			checkUpdate(about);
		} finally {
			SERVER.setLatestVersion(1, "1.0", url);
		}
		MyDialogTextView dialog = (MyDialogTextView) ShadowDialog.getLatestDialog();
		// startsWith is used because the message may go on after this prompt.
		assertTrue(dialog.getMessageText().getText().toString().startsWith("发现新版本2.0，是否下载？"));
		dialog.findViewById(R.id.button_ok).performClick();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(url + "?v=2"), view.getData());
		// Confirming opens the URL in an ACTION_VIEW intent and closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void updateCheckTellsSameVersionIgnoresAnOlderOneAndShowsFailures() {
		String url = "http://127.0.0.1:" + SERVER.port() + "/download/app.apk";
		AboutActivity about = open(AboutActivity.class);
		// A server version equal to the app's gives the "already latest" toast.
		assertEquals("当前已是最新版本", toastAfter(() -> checkUpdate(about)));
		// The progress dialog is kept so the next check can be shown to open no dialog after it.
		Dialog progress = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		try {
			SERVER.setLatestVersion(0, "0.9", url);
			checkUpdate(about);
			// An older server version shows neither a toast nor a new dialog.
			assertEquals(toasts, ShadowToast.shownToastCount());
			assertSame(progress, ShadowDialog.getLatestDialog());
			// A null version name makes the check fail with the failure toast.
			SERVER.setLatestVersion(1, null, url);
			assertEquals("获取版本信息失败", toastAfter(() -> checkUpdate(about)));
		} finally {
			SERVER.setLatestVersion(1, "1.0", url);
		}
		// None of the checks in this test started a download.
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
