/*
 * Robolectric tests for WebActivity, the SelectSearchPW popup and the static helpers DateUtils,
 * AssetsUtils and DataUtil. The web tests build the screen from an intent with optional title and
 * url extras and read the WebView's state through its shadow. back() sends a full back key press
 * and reports whether the screen is finishing. The popup test drives the popup with real touch
 * events through touch(), and the DataUtil test compares the helper's bytes with those jpeg()
 * makes from the same bitmap.
 */
package com.gardenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardenix.activity.WebActivity;
import com.gardenix.custom.SelectSearchPW;
import com.gardenix.util.AndroidJavaScriptInterface;
import com.gardenix.util.AssetsUtils;
import com.gardenix.util.DataUtil;
import com.gardenix.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The web page screen, the search-type popup, and the helpers DateUtils, AssetsUtils, DataUtil. */
@RunWith(RobolectricTestRunner.class)
public class WebSearchUtilTest {

	static WebActivity web(Intent intent) {
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * Down then up, as a real key press; false means the press was consumed without closing the
	 * screen.
	 */
	static boolean back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return activity.isFinishing();
	}

	@Test
	public void webPageKeepsLinksWalksBackAndOffersThePhone() {
		// baseUrl ends in "index.php?", so appending the query gives a complete page URL.
		String page = TestSupport.SERVER.baseUrl() + "act=goods&goods_id=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		WebActivity screen = web(intent.putExtra("title", "课程详情").putExtra("url", page));
		assertEquals("课程详情", screen.getTitleBar().getAppTitleBarTitle().getText());
		WebView view = screen.findViewById(R.id.webView1);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());

		// a link loads in this view, no other app opens
		String link = TestSupport.SERVER.baseUrl() + "act=goods&goods_id=2";
		// True means the client handled the link itself; the next two checks show it loaded here
		// and started no activity.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals(link, shadowOf(view).getLastLoadedUrl());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		// the page's phone calls
		AndroidJavaScriptInterface phone = (AndroidJavaScriptInterface) shadowOf(view).getJavascriptInterface("android");
		phone.callDial("10086");
		// getNextStartedActivity removes the intent it returns, so the next check sees only the
		// callPhone intent.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// callPhone too only fills in the dialer: the user places the call
		phone.callPhone("10010");
		assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());

		// back walks the history first, then closes the screen
		shadowOf(view).pushEntryToHistory(page);
		shadowOf(view).pushEntryToHistory(link);
		assertFalse(back(screen));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertTrue(back(screen));
	}

	/** Without extras: title 详情 and the bundled 404 page; the title bar's back button closes. */
	@Test
	public void webPageWithoutUrlShowsTheBundledErrorPage() {
		WebActivity screen = web(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class));
		assertEquals("详情", screen.getTitleBar().getAppTitleBarTitle().getText());
		WebView view = screen.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/error_404.html", shadowOf(view).getLastLoadedUrl());
		screen.getTitleBar().getAppTitleBarLeftButton().performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchPopupOffersTwoChoicesAndClosesOnATouchAbove() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<View> clicked = new ArrayList<>();
		SelectSearchPW popup = new SelectSearchPW(activity, clicked::add);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
		// Idling lets the popup show and lay out, so the rows have real positions for the touches.
		shadowOf(Looper.getMainLooper()).idle();
		View content = popup.getContentView();
		TextView course = content.findViewById(R.id.course_tv), org = content.findViewById(R.id.organization_tv);
		assertEquals("课程", course.getText());
		assertEquals("机构", org.getText());

		// The organization row's top within its parent, plus the parent's top, plus 10 px gives a
		// point inside that row in content coordinates. The touch clicks it, and the listener
		// records org before the course click.
		touch(content, ((View) org.getParent()).getTop() + org.getTop() + 10);
		course.performClick();
		assertEquals(List.of(org, course), clicked);
		assertTrue(popup.isShowing());

		// A touch at this height, 5 px above the bottom of search_layout, must dismiss the popup
		// without firing either choice, so the click count stays 2.
		touch(content, content.findViewById(R.id.search_layout).getHeight() - 5);
		assertFalse(popup.isShowing());
		assertEquals(2, clicked.size());
	}

	/**
	 * Touches at x = 20 with an up 50 ms after the down; idling afterwards runs the click that the
	 * view posts on the up.
	 */
	static void touch(View view, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dateUtilsFormatsParsesAndShifts() {
		// Months are zero-based, so 1 is February, and 2024 is a leap year, so the 29th exists.
		GregorianCalendar c = new GregorianCalendar(2024, 1, 29, 13, 5, 9);
		assertEquals("2024-02-29", DateUtils.getYMD(c.getTimeInMillis()));
		assertEquals("02-29", DateUtils.getMD(c.getTimeInMillis()));
		assertEquals("2024-02-29 13:05:09", DateUtils.Date2String(c.getTime()));
		assertEquals(c.getTime(), DateUtils.String2Date("2024-02-29 13:05:09"));
		assertEquals("2024-02-29 13:05:09", DateUtils.Calendar2String(DateUtils.String2Calendar("2024-02-29 13:05:09")));
		assertEquals("2024/02/29", DateUtils.Timestamp2String(DateUtils.String2Timestamp("2024-02-29 13:05:09"), "yyyy/MM/dd"));

		// 29 Feb plus one year lands on 28 Feb 2025: the day is clamped to the shorter month. The
		// same clamping turns 31 Jan plus one month into 29 Feb.
		assertEquals("2025-02-28", DateUtils.getYearDate("2024-02-29", 1));
		assertEquals("2024-02-29", DateUtils.getMonthDate("2024-01-31", 1));
		// Two days after 28 Feb 2024 crosses the leap day, giving 1 March. A date with slashes
		// does not parse and gives "".
		assertEquals("2024-03-01", DateUtils.getDayDate("2024-02-28", 2));
		assertEquals("", DateUtils.getDayDate("2024/02/28", 2));
		// Counts calendar months only: (2024 − 2023) × 12 + (2 − 11) = 3, ignoring the 15th and
		// the 1st.
		assertEquals(3, DateUtils.getMonthsOfTwoDate("2023-11-15", "2024-02-01"));
		// 28, 29 Feb, 1 and 2 March make 4 days. Two years spanning Feb 2024 make 366 + 365, and
		// reversed dates give a negative count.
		assertEquals(4, DateUtils.getDaysOfTwoDate("2024-02-27", "2024-03-02"));
		assertEquals(366 + 365, DateUtils.getDaysOfTwoDate("2023-03-01", "2025-03-01"));
		assertEquals(-366, DateUtils.getDaysOfTwoDate("2025-01-01", "2024-01-01"));
		// An empty date gives -1.
		assertEquals(-1, DateUtils.getDaysOfTwoDate("", "2024-03-02"));
	}

	@Test
	public void assetsUtilsReadsTheBundledPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StringBuilder expected = new StringBuilder();
		// readAllLines drops line ends, so each line is rebuilt with CRLF, which the helper
		// appends after every line including the last.
		for (String line : Files.readAllLines(Paths.get("src/main/assets/error_404.html"), StandardCharsets.UTF_8)) {
			expected.append(line).append("\r\n");
		}
		assertEquals(expected.toString(), AssetsUtils.readStringFromAssets(context, "error_404.html"));
		assertTrue(expected.toString().contains("页面不存在"));
		// A missing asset yields "" rather than an exception.
		assertEquals("", AssetsUtils.readStringFromAssets(context, "missing.html"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dataUtilCompressesAtTheStoredQualityAndScales() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				bm.setPixel(x, y, Color.rgb(x * 4, y * 5, (x * y) % 256));
			}
		}
		// The two qualities give different bytes (checked next), so each later match shows which
		// quality the helper used.
		byte[] at80 = jpeg(bm, 80), at30 = jpeg(bm, 30);
		assertFalse(java.util.Arrays.equals(at80, at30));
		// With no stored quality the helper encodes at 80; a stored 30 is used as given, while a
		// stored 0 falls back to 80.
		assertArrayEquals(at80, DataUtil.getByteArrayOutputStream(context, bm).toByteArray());
		context.getSharedPreferences("userInfo", 0).edit().putInt("quality", 30).commit();
		assertArrayEquals(at30, DataUtil.getByteArrayOutputStream(context, bm).toByteArray());
		context.getSharedPreferences("userInfo", 0).edit().putInt("quality", 0).commit();
		assertArrayEquals(at80, DataUtil.getByteArrayOutputStream(context, bm).toByteArray());

		// the longer side scaled to the width given, the original recycled
		Bitmap wide = DataUtil.getBitmap(context, bm, 32);
		assertEquals(32, wide.getWidth());
		assertEquals(24, wide.getHeight());
		assertTrue(bm.isRecycled());
		// 48×64: here the height is the longer side, so 64 → 32 and the width becomes 24.
		Bitmap tall = DataUtil.getBitmap(context, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888), 32);
		assertEquals(24, tall.getWidth());
		assertEquals(32, tall.getHeight());
		// already at that size: the same bitmap comes back, still usable
		Bitmap same = DataUtil.getBitmap(context, wide.copy(Bitmap.Config.ARGB_8888, false), 32);
		assertFalse(same.isRecycled());
		assertEquals(32, same.getWidth());
	}

	static byte[] jpeg(Bitmap bm, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
