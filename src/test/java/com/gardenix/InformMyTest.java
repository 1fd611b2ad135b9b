/*
 * Robolectric tests of the notices tab and the my tab of MainActivity, each reached by logging in
 * as a user known to TestSupport.SERVER and clicking a tab radio button. The notice test taps,
 * pages, refreshes and deletes the second user's only notice, checking row icons, the started
 * WebActivity, the unread broadcast, the toasts and the server record. The my test checks order
 * counters and the screen each row opens, then sends nickname and avatar broadcasts and waits for
 * the tab to redraw. openTab, row, pull and adapter hide the fragment lookup, the header offset of
 * PullToRefreshListView, touch faking and the wrapped adapter.
 */
package com.gardenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenix.activity.AccountActivity;
import com.gardenix.activity.MainActivity;
import com.gardenix.activity.MyFavoriteActivity;
import com.gardenix.activity.OrderListActivity;
import com.gardenix.activity.SettingActivity;
import com.gardenix.activity.WebActivity;
import com.gardenix.adapter.InformAdapter;
import com.gardenix.broadcast.BroadcastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The notices tab and the my tab, driven from MainActivity's tab row. */
@RunWith(RobolectricTestRunner.class)
public class InformMyTest {
	/**
	 * Login name of the second user; the notice test expects exactly one notice for it.
	 */
	static final String SECOND = "13900000000";

	/** Logs in, starts MainActivity and picks a tab; returns that tab's view. */
	static View openTab(String user, int radio, int index) throws Exception {
		// The password comes from the server's record for that user, so any user there can be
		// opened by name alone.
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), user, TestSupport.SERVER.user(user).get("password"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(radio).performClick();
		// The click adds the fragment under the tag tab plus index; idle runs that pending
		// transaction so the lookup finds it with a view.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
	}

	/** The row that the list shows at an adapter position (the pull header is position 0). */
	static View row(ListView list, int position) {
		// getChildAt counts from the first visible row, so the adapter position is shifted; a row
		// off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Drags the list down (refresh) or up (load more) and lets go: the first move passes the touch
	 * slop, the second starts the pull, the third goes past the loading layout. */
	static void pull(PullToRefreshListView ptr, boolean up) {
		long t = SystemClock.uptimeMillis();
		int d = up ? -1 : 1;
		// For a downward pull ys is 200, 220, 224, 1000, 1000; d negates the offsets for an upward
		// drag, and the up event repeats the last point so the release happens past the loading
		// layout.
		float[] ys = { 200, 200 + 20 * d, 200 + 24 * d, 200 + 800 * d, 200 + 800 * d };
		for (int i = 0; i < ys.length; i++) {
			// Index 0 is the down and index 4 the up; the three between are moves, 50 ms apart at
			// x 10.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, 10, ys[i], 0);
			ptr.dispatchTouchEvent(e);
			// Each event comes from the shared MotionEvent pool and goes back to it once
			// dispatched.
			e.recycle();
		}
	}

	/** The list's own adapter, under PullToRefreshListView's header and footer. */
	@SuppressWarnings("unchecked")
	static <T> T adapter(ListView list) {
		// Unchecked cast: the caller picks T by the assignment, and a wrong type fails only where
		// the result is used.
		return (T) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void noticeListOpensMarksReadPagesAndDeletes() throws Exception {
		View tab = openTab(SECOND, R.id.radio2, 2);
		PullToRefreshListView ptr = (PullToRefreshListView) tab.findViewById(R.id.listView1);
		ListView list = ptr.getRefreshableView();
		InformAdapter ad = adapter(list);
		// The wrapped adapter's count leaves out the pull header and footer.
		TestSupport.waitUntil(() -> ad.getCount() == 1);
		View r = row(list, 1);
		assertEquals("报名成功", ((TextView) r.findViewById(R.id.title_tv)).getText().toString());
		ImageView mark = (ImageView) r.findViewById(R.id.msg_iv);
		// getCreatedFromResId tells which drawable resource the icon was built from, here the
		// unread one.
		assertEquals(R.drawable.notread, shadowOf(mark.getDrawable()).getCreatedFromResId());

		// 点击第一行（位置1，0是下拉头）→ 通知详情，标为已读，发未读数广播
		list.performItemClick(r, 1, 1);
		// idle runs the click's main-thread work, including the broadcast, before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The url must carry message_id 6 and use https.
		assertTrue(web.getStringExtra("url").contains("message_id=6&") && web.getStringExtra("url").startsWith("https://"));
		// The same row's icon is now built from the read drawable.
		assertEquals(R.drawable.read, shadowOf(((ImageView) row(list, 1).findViewById(R.id.msg_iv)).getDrawable()).getCreatedFromResId());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> BroadcastUtil.BROADCAST_UPDATE_UNREADMSG.equals(i.getAction())));

		// 上拉：第二页为空 → 提示，只能下拉；下拉刷新后又可上拉
		pull(ptr, true);
		// The mode change is the signal that the empty second page came back; the single notice
		// stays.
		TestSupport.waitUntil(() -> ptr.getMode() == Mode.PULL_FROM_START);
		assertEquals("数据加载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ad.getCount());
		pull(ptr, false);
		// Refresh reloads page one, which holds the same notice, and turns load-more back on.
		TestSupport.waitUntil(() -> ptr.getMode() == Mode.BOTH);
		assertEquals(1, ad.getCount());

		// 长按 → 确认 → 服务器和列表里都删掉
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> ad.getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The server's notice list for the user is empty too, so the delete went past the local
		// list.
		assertTrue(TestSupport.SERVER.notices(SECOND).isEmpty());
	}

	@Test
	public void myTabShowsCountsOpensScreensAndFollowsBroadcasts() throws Exception {
		View tab = openTab(TestSupport.DEMO, R.id.radio3, 3);
		// The tab view's context is the hosting MainActivity, used below to read its started
		// intents.
		MainActivity main = (MainActivity) tab.getContext();
		TextView nick = (TextView) tab.findViewById(R.id.nick_tv);
		Map<String, String> me = TestSupport.SERVER.user(TestSupport.DEMO);
		ImageView avatar = (ImageView) tab.findViewById(R.id.my_iv);
		// Waits until the nickname is filled and the avatar is drawn as a RoundedDrawable, so both
		// loads have finished.
		TestSupport.waitUntil(() -> nick.getText().length() > 0 && avatar.getDrawable() instanceof RoundedDrawable);
		assertEquals(me.get("member_ni"), nick.getText().toString());

		// ids, states and names are parallel; the fourth entry, the cart row, has no counter label
		// and an empty state, so only its click is checked.
		int[] ids = { R.id.btn_new, R.id.btn_send, R.id.btn_noeval, R.id.cart_ll };
		String[] states = { "state_new", "state_send", "state_noeval", "" };
		String[] names = { "待付款", "待报到", "待评价" };
		for (int i = 0; i < ids.length; i++) {
			String state = states[i];
			if (i < 3) {
				// The label is the name followed by the server's count of DEMO's orders with that
				// state_type in parentheses, so two such orders give the name then (2).
				long n = TestSupport.SERVER.orders(TestSupport.DEMO).stream().filter(o -> state.equals(o.get("state_type"))).count();
				assertEquals(names[i] + "(" + n + ")", ((TextView) tab.findViewById(ids[i])).getText().toString());
			}
			tab.findViewById(ids[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
			// Each row opens OrderListActivity with its state; the cart row passes an empty
			// string.
			assertEquals(state, next.getStringExtra("state_type"));
		}
		// Parallel with screens: favourites, the avatar and the title bar's right button each open
		// their own activity.
		int[] rows = { R.id.favorite_ll, R.id.my_iv, R.id.app_titlebar_right_button };
		Class<?>[] screens = { MyFavoriteActivity.class, AccountActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// 昵称、头像广播
		BroadcastUtil.sendBroadcastUpdate_Ni(main, "新昵称");
		// Keeps everything before /img/ and swaps the file name, so the new url points at a
		// different image on the same host.
		String url = me.get("member_avatar").replaceAll("/img/.*", "/img/t7-new.png");
		BroadcastUtil.sendBroadcastUpdate_Photo(main, url);
		Drawable before = avatar.getDrawable();
		// Passes only once a new drawable is shown, drawn rounded, and the memory cache holds a
		// key starting with the new url, so the image really came from that url.
		TestSupport.waitUntil(() -> avatar.getDrawable() != before && avatar.getDrawable() instanceof RoundedDrawable
				&& ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url)));
		// The nickname broadcast has been applied by the time the avatar wait ends.
		assertEquals("新昵称", nick.getText().toString());
	}
}
