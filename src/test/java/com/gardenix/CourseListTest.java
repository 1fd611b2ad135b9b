/*
 * Robolectric tests that log in, open the course list and compare its grid with the goods lines of
 * the seed file: keyword search, the detail, map and back buttons, the three sort tabs, and paging
 * by pull gestures. open waits for a full first page of 15, so every test starts from a loaded
 * grid. ptr and grid reach the inner GridView through the pull-to-refresh wrapper. shown reads
 * goods ids in display order so they compare directly with lists built from the seed file, and
 * pull fakes a finger drag that triggers refresh or load-more.
 */
package com.gardenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gardenix.activity.CourseListActivity;
import com.gardenix.activity.WebActivity;
import com.gardenix.api.model.Goods;
import com.gardenix.util.SharedUserInfoService;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The course list (tabs, keyword search, pull to refresh / load more, detail, map, back). */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

	/**
	 * Logs in first so the list's requests carry a saved token; setup() takes the activity through
	 * create, start and resume, and the wait for 15 items, one page, keeps callers from seeing a
	 * half-loaded grid.
	 */
	static CourseListActivity open() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.DEMO, TestSupport.DEMO_PWD);
		CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
		TestSupport.waitUntil(() -> grid(list).getCount() == 15);
		return list;
	}

	static PullToRefreshGridView ptr(CourseListActivity list) {
		return list.findViewById(R.id.pull_refresh_grid);
	}

	static GridView grid(CourseListActivity list) {
		// Counts, items and child rows all come from this inner GridView, not from the wrapper.
		return ptr(list).getRefreshableView();
	}

	static List<String> shown(CourseListActivity list) {
		List<String> ids = new ArrayList<>();
		// Reads ids through the adapter by position, so rows not yet laid out still count, unlike
		// getChildAt.
		for (int i = 0; i < grid(list).getCount(); i++) {
			ids.add(((Goods) grid(list).getItemAtPosition(i)).getGoods_id());
		}
		return ids;
	}

	/** The first 15 goods ids of seed.txt sorted by column col (reversed: descending). */
	static List<String> seedOrder(int col, boolean reversed) throws Exception {
		List<String[]> goods = new ArrayList<>();
		// Only lines whose first pipe-separated field is goods are kept; g[1] is the id and col
		// picks the numeric column to sort on (6 for sales, 5 for price in the tab test).
		for (String line : Files.readAllLines(Paths.get("stubs/server/stub/seed.txt"))) {
			if (line.startsWith("goods|")) {
				goods.add(line.split("\\|"));
			}
		}
		Comparator<String[]> by = Comparator.comparingDouble(g -> Double.parseDouble(g[col]));
		// List.sort is stable, so goods with equal values keep seed-file order.
		goods.sort(reversed ? by.reversed() : by);
		List<String> ids = new ArrayList<>();
		// Taking 15 matches one page; subList throws if the file has fewer than 15 goods lines.
		for (String[] g : goods.subList(0, 15)) {
			ids.add(g[1]);
		}
		return ids;
	}

	/** Scrolls to the top (down) or the end (up) of the grid, then drags a finger to pull from there. */
	static void pull(CourseListActivity list, boolean down) {
		PullToRefreshGridView ptr = ptr(list);
		// Selecting the first or last item puts the grid at the edge the drag must start from; the
		// 50 ms idle lets that scroll lay out before the touches arrive.
		grid(list).setSelection(down ? 0 : grid(list).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The gesture starts mid-view; dir makes y grow for a downward refresh and shrink for an
		// upward load-more.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dir = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px, 10 ms apart, end 400 px from the start; the up event at 120 ms
		// releases at that same offset.
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dir * i * 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dir * 400, 0));
	}

	@Test
	public void searchOpensDetailMapAndBack() throws Exception {
		CourseListActivity list = open();
		// Checks the first tab's label before the search replaces the list.
		assertEquals("位置", list.getTarBar().getTopTabText1().getText());
		EditText search = list.findViewById(R.id.search_edit);
		search.setText("英语");
		// The editor action is the path the keyboard's search key takes; the seed data holds 3
		// goods with the keyword.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitUntil(() -> grid(list).getCount() == 3);
		// getChildAt only sees laid-out rows, so the grid is idled before reading their titles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (int i = 0; i < 3; i++) {
			assertTrue(((TextView) grid(list).getChildAt(i).findViewById(R.id.tv1)).getText().toString().contains("英语"));
		}

		Goods goods = (Goods) grid(list).getItemAtPosition(1);
		// Position 1 is also passed as the id, as a tap would send both to the item listener.
		grid(list).performItemClick(grid(list).getChildAt(1), 1, 1);
		// getNextStartedActivity removes the intent it returns, so the next call sees the map
		// start.
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("课程详情", detail.getStringExtra("title"));
		String token = SharedUserInfoService.getInstance(list).LoadConfig().getToken();
		// The url must end with this goods id and the token saved at login.
		assertTrue(detail.getStringExtra("url").endsWith("act=goods&goods_id=" + goods.getGoods_id() + "&token=" + token));
		assertTrue(detail.getStringExtra("url").startsWith("https://")); // the token goes encrypted

		list.findViewById(R.id.map_btn).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals("我的地图", map.getStringExtra("title"));
		assertTrue(map.getStringExtra("url").contains("act=map"));

		list.findViewById(R.id.app_titlebar_left_button).performClick();
		// The left title-bar button finishes the list instead of starting another screen.
		assertTrue(list.isFinishing());
	}

	/** 位置: nearest first; 销量: best-selling first; 价格: cheapest first — as the stand-in's data orders them. */
	@Test
	public void eachTabSortsByItsKeyAndOrder() throws Exception {
		CourseListActivity list = open();
		// seed.txt: stores by distance from the default position 2, 1, 5, 3, 4, 6; goods keep seed order within a store
		List<String> near = new ArrayList<>();
		// g[4] is the store column; rereading the file per store keeps seed order inside each
		// store while stores follow the distance order above.
		for (String store : new String[] { "2", "1", "5", "3", "4", "6" }) {
			for (String line : Files.readAllLines(Paths.get("stubs/server/stub/seed.txt"))) {
				String[] g = line.split("\\|");
				if (g[0].equals("goods") && g[4].equals(store)) {
					near.add(g[1]);
				}
			}
		}
		// Compared without waiting because open already waited for the first page.
		assertEquals(near.subList(0, 15), shown(list));

		list.getTarBar().getTopTabText2().performClick();
		// Sales are sorted descending; the wait polls until the reload triggered by the tab
		// replaces the grid.
		List<String> sales = seedOrder(6, true);
		TestSupport.waitUntil(() -> sales.equals(shown(list)));

		list.getTarBar().getTopTabText3().performClick();
		List<String> price = seedOrder(5, false);
		TestSupport.waitUntil(() -> price.equals(shown(list)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The cheapest course sits first, and its price label is formatted with two decimals and a
		// suffix.
		assertEquals("450.00元", ((TextView) grid(list).getChildAt(0).findViewById(R.id.price_tv)).getText());

		list.getTarBar().getTopTabText1().performClick();
		// Going back to the first tab must bring the distance order back, so the tab reloads
		// instead of keeping the price order.
		TestSupport.waitUntil(() -> near.subList(0, 15).equals(shown(list)));
	}

	/** Pull up appends the next page of 15; an empty page toasts and stops load-more; pull down starts over. */
	@Test
	public void pullUpLoadsNextPageAndPullDownRefreshes() throws Exception {
		CourseListActivity list = open();
		List<String> first = shown(list);
		// The list has 20 goods in all, so page two appends 5; the set size shows none of them
		// repeat page one.
		pull(list, false);
		TestSupport.waitUntil(() -> grid(list).getCount() == 20);
		assertEquals(first, shown(list).subList(0, 15));
		assertEquals(20, new java.util.HashSet<>(shown(list)).size());
		// BOTH stays while another page may exist.
		assertEquals(Mode.BOTH, ptr(list).getMode());

		// The next page is empty: the grid keeps its 20 items, the done toast shows and the mode
		// drops to PULL_FROM_START, turning load-more off.
		pull(list, false);
		TestSupport.waitUntil(() -> "数据加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, grid(list).getCount());
		assertEquals(Mode.PULL_FROM_START, ptr(list).getMode());

		// Pull down starts over from page one, leaving the first 15 in their first order and
		// re-enabling load-more.
		pull(list, true);
		TestSupport.waitUntil(() -> grid(list).getCount() == 15);
		assertEquals(first, shown(list));
		assertEquals(Mode.BOTH, ptr(list).getMode());
	}
}
