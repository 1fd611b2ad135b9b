/*
 * Tests for the account screen, the nickname editor and the password editor, all on the second
 * account. account() logs in, opens AccountActivity and waits for the server's nickname to appear.
 * listen collects broadcasts for one action. save types into fields, clicks the right title-bar
 * button, then runs the main looper's pending work. MediaScanner is a content provider registered
 * under the MediaStore authority that answers the platform's call for the camera photo's content
 * Uri. Tests that change the nickname or password change it back in finally.
 */
package com.gardenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenix.activity.AccountActivity;
import com.gardenix.activity.BaseActivity;
import com.gardenix.activity.ModifyNiActivity;
import com.gardenix.activity.ModifyPwdActivity;
import com.gardenix.activity.PersonalEditActivity;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.broadcast.BroadcastUtil;
import com.gardenix.util.SharedUserInfoService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen, changing the nickname, changing the password (second account). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	/**
	 * PWD is the password the password test restores afterwards.
	 */
	static final String PHONE = "13900000000", PWD = "654321";

	static AccountActivity account() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), PHONE, PWD);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		String ni = TestSupport.SERVER.user(PHONE).get("member_ni");
		// Waits until the screen shows the nickname the server holds, which marks the member load
		// as done.
		TestSupport.waitUntil(() -> text(a, R.id.nickname_tv).equals(ni));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<Intent> listen(String action) {
		// Filled as matching broadcasts arrive. The receiver stays registered for the rest of the
		// run.
		List<Intent> got = new ArrayList<>();
		// Registered on the application context, so it hears broadcasts sent from any activity.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i);
			}
		}, new IntentFilter(action));
		return got;
	}

	/** Clicks 保存 in the title bar after typing into the given fields. */
	static void save(BaseActivity a, int[] ids, String... values) {
		// Fields and values are paired by index, so values needs at least as many entries as ids.
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
		a.getTitleBar().getAppTitleBarRightButton().performClick();
		// Running the main looper's pending work makes the toast or finish triggered by the click
		// visible before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The media scanner the platform asks for a content Uri of the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static, so the test can read the path after the provider instance has handled call. It
		 * holds only the most recent path.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// The path argument is the file that was asked for, later compared with the crop
			// intent's data path.
			scanned = path;
			Bundle out = new Bundle();
			// Answers every call with the same content Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		/**
		 * The other overrides are required by ContentProvider. None of them stores or returns
		 * data.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static IntentForResult choosePhoto(AccountActivity a, int item) {
		// account_ry opens a chooser. Item 0 starts the camera and item 1 the album, as the tests
		// below show.
		a.findViewById(R.id.account_ry).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void accountOpensItsRowsAndUploadsTheCroppedCameraPhoto() throws Exception {
		AccountActivity a = account();
		a.findViewById(R.id.personal_tv).performClick();
		assertEquals(PersonalEditActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		a.findViewById(R.id.modify_tv).performClick();
		assertEquals(ModifyPwdActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		List<Intent> photos = listen(BroadcastUtil.BROADCAST_UPDATE_UPDATEPHOTO);
		// Registered before the photo is taken, so the media call made after the camera result
		// reaches this provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		IntentForResult camera = choosePhoto(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data. The activity then starts a crop of the file it saved.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop runs on the same file path that was sent to the media provider.
		assertEquals(MediaScanner.scanned, crop.intent.getData().getPath());
		String before = TestSupport.SERVER.user(PHONE).get("member_avatar");
		// A 132 by 132 image, matching the outputX the crop intent asks for, filled with one solid
		// colour.
		Bitmap cropped = Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The photo-update broadcast marks the end of the upload.
		TestSupport.waitUntil(() -> !photos.isEmpty());

		String avatar = TestSupport.SERVER.user(PHONE).get("member_avatar");
		assertNotEquals(before, avatar);
		assertEquals(avatar, photos.get(0).getStringExtra("url"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The header image is loading a URI made of the new avatar URL followed by "_".
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) a.findViewById(R.id.head_iv)).startsWith(avatar + "_"));
		try (InputStream in = new URL(avatar).openStream()) {
			// The uploaded file starts with bytes FF D8, the JPEG start-of-image marker.
			byte[] jpeg = in.readAllBytes();
			assertEquals(0xff, jpeg[0] & 0xff);
			assertEquals(0xd8, jpeg[1] & 0xff);
		}
	}

	@Test
	public void newNicknameIsSavedAndShownOnAccountWithItsBroadcast() throws Exception {
		AccountActivity a = account();
		String old = text(a, R.id.nickname_tv);
		a.findViewById(R.id.nickname_rl).performClick();
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		// The editor gets the current nickname as the userni extra and shows it in its text field.
		assertEquals(old, edit.intent.getStringExtra("userni"));
		ModifyNiActivity ni = Robolectric.buildActivity(ModifyNiActivity.class, edit.intent).setup().get();
		assertEquals(old, text(ni, R.id.editText1));
		try {
			// The spaces around the name are dropped, so the server stores "乐乐".
			save(ni, new int[] { R.id.editText1 }, " 乐乐 ");
			TestSupport.waitUntil(ni::isFinishing);
			assertEquals("乐乐", TestSupport.SERVER.user(PHONE).get("member_ni"));
			assertEquals(Activity.RESULT_OK, shadowOf(ni).getResultCode());

			// The receiver is registered only now, so it catches the broadcast the account screen
			// sends when it handles the result.
			List<Intent> nis = listen(BroadcastUtil.BROADCAST_UPDATE_NI);
			shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(ni).getResultIntent());
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals("乐乐", text(a, R.id.nickname_tv));
			assertEquals("乐乐", nis.get(0).getStringExtra("ni"));
		} finally {
			// Restores the old nickname by userid even if an assertion failed.
			new UserServiceImpl().updateNi(TestSupport.SERVER.user(PHONE).get("userid"), old, "android");
		}
	}

	@Test
	public void newPasswordIsSavedAndALaterLoginNeedsIt() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), PHONE, PWD);
		ModifyPwdActivity p = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		UserServiceImpl service = new UserServiceImpl();
		try {
			save(p, new int[] { R.id.password_et, R.id.mdf_newagn_psd }, "abc789", "abc789");
			TestSupport.waitUntil(p::isFinishing);
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			// After the change, logging in with the old password gives status 0 and with the new
			// one status 1.
			assertEquals(0, new JSONObject(service.login(PHONE, PWD, "cid", "android")).getInt("status"));
			assertEquals(1, new JSONObject(service.login(PHONE, "abc789", "cid", "android")).getInt("status"));
		} finally {
			// Logs in with the new password to get a fresh token, then changes the password back
			// to PWD.
			TestSupport.loginAs(RuntimeEnvironment.getApplication(), PHONE, "abc789");
			com.gardenix.api.model.User u = SharedUserInfoService.getInstance(p).LoadConfig();
			service.modifyPwd(u.getUserid(), "android", PWD, u.getToken());
		}
	}

	@Test
	public void emptyOrDifferingEntriesAreRefusedAndNothingIsSaved() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), PHONE, PWD);
		String ni = TestSupport.SERVER.user(PHONE).get("member_ni");
		ModifyNiActivity n = Robolectric.buildActivity(ModifyNiActivity.class).setup().get();
		// A name made only of spaces counts as empty, so the editor stays open.
		save(n, new int[] { R.id.editText1 }, "  ");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(n.isFinishing());

		ModifyPwdActivity p = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		int[] both = { R.id.password_et, R.id.mdf_newagn_psd };
		// An empty confirmation is refused before the two entries are compared.
		save(p, both, "abc789", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		save(p, both, "abc789", "abc788");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		// Neither refused save reached the server.
		assertEquals(PWD, TestSupport.SERVER.user(PHONE).get("password"));
		assertEquals(ni, TestSupport.SERVER.user(PHONE).get("member_ni"));
	}

	@Test
	public void accountResultsAreDispatchedByRequestCode() throws Exception {
		AccountActivity a = account();
		String ni = text(a, R.id.nickname_tv), avatar = TestSupport.SERVER.user(PHONE).get("member_avatar");
		// Item 1 starts GET_CONTENT for any image type.
		IntentForResult album = choosePhoto(a, 1);
		assertEquals("android.intent.action.GET_CONTENT", album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		// 取消 or no picture: no cropper
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://p/1")));
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		// A picked Uri is cropped to a 132-pixel output width.
		assertEquals(132, crop.intent.getIntExtra("outputX", 0));
		// a crop without a bitmap uploads nothing; a nickname result without userni changes nothing
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		a.findViewById(R.id.nickname_rl).performClick();
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		// An OK result without userni, and a cancelled result that has one, both leave the
		// nickname unchanged.
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_CANCELED, new Intent().putExtra("userni", "x"));
		assertEquals(ni, text(a, R.id.nickname_tv));
		assertEquals(avatar, TestSupport.SERVER.user(PHONE).get("member_avatar"));
		// None of these results started any further activity.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
