/*
 * Robolectric tests of MainActivity: its four tab radios and their fragments, the unread badge and
 * its refresh broadcast, the home tab's announcements, banner flow, paged course and organisation
 * grids and buttons, the course tab's category lists, and loads that end after the activity stops
 * or is destroyed. Expected values come from TestSupport.SERVER or the seed data. Helpers log in
 * and build the activity, wait for the home view to fill, gather the grids of a home pager and
 * click grid items for the started intent. The last test holds AsyncTask work in a list so it can
 * run it after the lifecycle has moved on.
 */
package com.gardenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardenix.activity.CourseListActivity;
import com.gardenix.activity.MainActivity;
import com.gardenix.activity.WebActivity;
import com.gardenix.api.model.Goods;
import com.gardenix.api.model.Organization;
import com.gardenix.broadcast.BroadcastUtil;
import com.gardenix.custom.NoScrollGridView;
import com.gardenix.fragment.FragmentCourse;
import com.gardenix.fragment.FragmentHome;
import com.gardenix.widget.ViewFlow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The main screen's tabs and unread count, the home tab, the course tab. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

	static MainActivity main(String user, String pwd) throws Exception {
		// Logs in before building so the activity reads this user's saved details.
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), user, pwd);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static long unread(String user) {
		// The badge is expected to show the user's notices whose message_open field is "1".
		return TestSupport.SERVER.notices(user).stream().filter(n -> "1".equals(n.get("message_open"))).count();
	}

	/** The grids of the pager inside a home container, with all pages laid out. */
	static List<NoScrollGridView> pages(View home, int container) {
		List<NoScrollGridView> out = new ArrayList<>();
		// Rebuilds the list on each poll; it ends only once a pager exists, has a child grid for
		// every adapter page, and the first grid has laid-out rows.
		TestSupport.waitUntil(() -> {
			out.clear();
			ViewGroup c = home.findViewById(container);
			// The pager sits inside the container's first child; an empty container means the
			// fragment has not inflated yet.
			android.support.v4.view.ViewPager pager = c.getChildCount() == 0 ? null : c.getChildAt(0).findViewById(R.id.viewpager);
			for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
				out.add((NoScrollGridView) pager.getChildAt(i));
			}
			// out.size() > 0 is tested first, which already implies a pager, so getAdapter is
			// never reached with pager null.
			return out.size() > 0 && out.size() == pager.getAdapter().getCount() && out.get(0).getChildCount() > 0;
		});
		// Sorting by item count, largest first, puts the full first page at index 0 whatever order
		// the pager added its children in; counts 4 and 6 become [6, 4].
		out.sort((a, b) -> b.getCount() - a.getCount()); // 第一页是满的
		return out;
	}

	static View home(MainActivity main) {
		View home = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
		// The announcement text filling in marks the home data as loaded.
		TestSupport.waitUntil(() -> ((TextView) home.findViewById(R.id.ad_tv)).length() > 0);
		return home;
	}

	static Intent click(AdapterView<?> grid, int position) {
		// The position doubles as the id; getChildAt assumes the item is laid out at that child
		// index.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// The application shadow records starts made through any context, fragment or activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void mainTabsSwitchFragmentsAndShowUnreadCount() throws Exception {
		MainActivity main = main(TestSupport.DEMO, TestSupport.DEMO_PWD);
		TextView tit = main.findViewById(R.id.tit);
		// The badge turns visible once the unread count arrives and must equal the server's count.
		TestSupport.waitUntil(() -> tit.getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(unread(TestSupport.DEMO)), tit.getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0") instanceof FragmentHome);

		String[] types = { "FragmentHome", "FragmentCourse", "FragmentInform", "FragmentMy" };
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };
		// Tabs are visited 1, 2, 3 and then 0, so at each step only tabs above the current one can
		// still be missing.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(radios[tab]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 4; i++) {
				android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
				if (f == null) { // 还没选过的tab
					assertTrue(i > tab);
					continue;
				}
				assertEquals(types[i], f.getClass().getSimpleName());
				// The chosen tab's fragment and its view are both visible; for every other tab at
				// least one is not, while the fragment is still found by its tag.
				assertEquals(i == tab, f.isVisible() && f.getView().getVisibility() == View.VISIBLE);
			}
		}

		// the saved user changes; the unread broadcast refetches the count
		TestSupport.loginAs(main, "13900000000", "654321");
		BroadcastUtil.sendBroadcastUpdate_UnreadMsg(main);
		String other = String.valueOf(unread("13900000000"));
		// Passes once the badge shows the second user's count.
		TestSupport.waitUntil(() -> other.equals(tit.getText().toString()));
	}

	@Test
	public void homeShowsBannersAnnouncementsCoursesAndOrganisations() throws Exception {
		MainActivity main = main(TestSupport.DEMO, TestSupport.DEMO_PWD);
		View home = home(main);
		// The token saved at login is the one the detail url must end with.
		String token = com.gardenix.util.SharedUserInfoService.getInstance(main).LoadConfig().getToken();
		// All three announcements appear inside the single ad_tv text.
		for (String a : new String[] { "暑期班7月1日开课，欢迎报名", "会员报名课程享九折优惠", "国庆期间各机构正常上课" }) {
			assertTrue(((TextView) home.findViewById(R.id.ad_tv)).getText().toString().contains(a));
		}

		// banners flow every 5 s through the three of the stand-in, back to the first
		ViewFlow flow = home.findViewById(R.id.viewflow);
		// Three banners.
		assertEquals(3, flow.getAdapter().getCount());
		View first = flow.getChildAt(0);
		// 5100 ms covers one 5 s turn, so a different banner view is now first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertNotSame(first, flow.getChildAt(0));
		// Polls up to 150 × 100 ms, 15 s in all, enough for two more 5 s turns past the third
		// banner and back to the first.
		for (int i = 0; i < 150 && flow.getChildAt(0) != first; i++) { // 再翻两页回到第一张
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// assertSame requires the flow to reuse the very same view object for the first banner.
		assertSame(first, flow.getChildAt(0));

		// a recommended course → its detail page
		NoScrollGridView course = pages(home, R.id.fragment).get(0);
		Goods goods = (Goods) course.getItemAtPosition(1);
		// Item 1's title view shows its goods name, so rows are bound to the right items.
		assertEquals(goods.getGoods_name(), ((TextView) course.getChildAt(1).findViewById(R.id.tv1)).getText());
		Intent detail = click(course, 1);
		assertEquals(WebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("课程详情", detail.getStringExtra("title"));
		// The detail url ends with the goods id and token, the same shape the course list
		// produces.
		assertTrue(detail.getStringExtra("url").endsWith("act=goods&goods_id=" + goods.getGoods_id() + "&token=" + token));
		assertTrue(detail.getStringExtra("url").startsWith("https://"));

		// a recommended organisation → its courses
		NoScrollGridView org = pages(home, R.id.fragment2).get(0);
		// Position 2 of the first organisation page; the started list carries that organisation's
		// store_id.
		Intent list = click(org, 2);
		assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(((Organization) org.getItemAtPosition(2)).getStore_id(), list.getStringExtra("store_id"));

		// the ad image loads from the stand-in
		android.widget.ImageView hf = home.findViewById(R.id.hf_iv);
		// Waits for the ad image to be a bitmap 120 px wide, which shows the downloaded image
		// replaced any earlier drawable.
		TestSupport.waitUntil(() -> hf.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) hf.getDrawable()).getBitmap().getWidth() == 120);

		// map / more organisations → map page; more courses / search → course list
		for (int id : new int[] { R.id.map_btn, R.id.more_organization_tv, R.id.more_course_tv, R.id.search_btn }) {
			home.findViewById(id).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			// The map button and more-organisations open WebActivity with the map title and an
			// act=map url; the other two open CourseListActivity with no title extra, hence the
			// expected null.
			boolean map = id == R.id.map_btn || id == R.id.more_organization_tv;
			assertEquals((map ? WebActivity.class : CourseListActivity.class).getName(), next.getComponent().getClassName());
			assertEquals(map ? "我的地图" : null, next.getStringExtra("title"));
			assertTrue(!map || next.getStringExtra("url").contains("act=map"));
		}
	}

	/** Pages of 6 courses and of 4 organisations, each pager with its own list, and one dot per page. */
	@Test
	public void homePagersSplitTheirOwnListsIntoPages() throws Exception {
		View home = home(main(TestSupport.DEMO, TestSupport.DEMO_PWD));
		// Item counts of page one and page two: recommended courses split 6 + 4, organisations 4 +
		// 2.
		int[][] sizes = { { 6, 4 }, { 4, 2 } };
		int[] containers = { R.id.fragment, R.id.fragment2 };
		for (int k = 0; k < 2; k++) {
			List<NoScrollGridView> grids = pages(home, containers[k]);
			// Ids gathered over both pages must number 6 + 4 or 4 + 2, so no item appears on two
			// pages.
			Set<Object> ids = new HashSet<>();
			for (int p = 0; p < grids.size(); p++) {
				NoScrollGridView grid = grids.get(p);
				assertEquals(sizes[k][p], grid.getCount());
				for (int i = 0; i < grid.getCount(); i++) {
					Object item = grid.getItemAtPosition(i);
					// The course pager holds only Goods and the organisation pager only
					// Organization, so each draws from its own list.
					assertEquals(k == 0 ? Goods.class : Organization.class, item.getClass());
					ids.add(k == 0 ? ((Goods) item).getGoods_id() : ((Organization) item).getStore_id());
				}
			}
			assertEquals(sizes[k].length, grids.size());
			assertEquals(sizes[k][0] + sizes[k][1], ids.size());
			ViewGroup dots = home.findViewById(containers[k]).findViewById(R.id.viewGroup);
			// One indicator dot per page in each container.
			assertEquals(sizes[k].length, dots.getChildCount());
		}
		// the second course page starts at the 7th recommended course (seed.txt: tj = 1)
		NoScrollGridView second = pages(home, R.id.fragment).get(1);
		Intent detail = click(second, 0);
		// The & on each side makes the match exact, so an id such as 19 would not pass.
		assertTrue(detail.getStringExtra("url").contains("&goods_id=9&"));
	}

	@Test
	public void courseTabShowsSubcategoriesAndOpensTheirList() throws Exception {
		MainActivity main = main(TestSupport.DEMO, TestSupport.DEMO_PWD);
		main.findViewById(R.id.radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// tab1 is the course fragment once the radio click and idle have run.
		View course = ((FragmentCourse) main.getSupportFragmentManager().findFragmentByTag("tab1")).getView();
		AdapterView<?> cats = course.findViewById(R.id.course_lv), subs = course.findViewById(R.id.course_gv);
		// By default the first of four categories is picked and shows three subcategories.
		TestSupport.waitUntil(() -> cats.getCount() == 4 && subs.getCount() == 3);
		assertEquals("课程", ((TextView) course.findViewById(R.id.app_titlebar_title)).getText());
		assertEquals("美术", ((com.gardenix.api.model.GoodsType) subs.getItemAtPosition(0)).getGc_name());

		// Picking category 1 reloads the grid with its two subcategories; the idle lays out rows
		// so getChildAt works.
		cats.performItemClick(cats.getChildAt(1), 1, 1);
		TestSupport.waitUntil(() -> subs.getCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals("英语", ((TextView) subs.getChildAt(0).findViewById(R.id.gc_tv)).getText());
		Intent list = click(subs, 0);
		assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
		// The subcategory id travels as a string extra.
		assertEquals("21", list.getStringExtra("gc_id"));

		// the list opened for that sub-category shows its courses only
		CourseListActivity screen = Robolectric.buildActivity(CourseListActivity.class, list).setup().get();
		AdapterView<?> grid = screen.findViewById(R.id.pull_refresh_grid).findViewById(R.id.gridview);
		// Three courses belong to that subcategory, each with its name in the title.
		TestSupport.waitUntil(() -> grid.getCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertTrue(((Goods) grid.getItemAtPosition(i)).getGoods_name().contains("英语"));
		}
	}

	/** Loads that end after the screen was left: a stopped home still gets its courses, a closed one takes nothing. */
	@Test
	public void loadsEndingAfterTheScreenWasLeftCrashNothing() throws Exception {
		List<Runnable> held = new ArrayList<>();
		// AsyncTask background runs go into held instead of executing, so the test chooses when
		// each load ends.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.DEMO, TestSupport.DEMO_PWD);
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		// Paused, saved and stopped before any load completes; finish then runs every held task
		// and delivers its result while the activity is stopped.
		left.pause().saveInstanceState(new Bundle()).stop();
		finish(held);
		left.restart().resume();
		// After restart and resume the home shows both course pages, so results delivered while
		// stopped were kept.
		assertEquals(2, pages(home(left.get()), R.id.fragment).size());

		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		// Opening the course tab starts its load and shows its wait dialog before the activity is
		// destroyed.
		closed.get().findViewById(R.id.radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		closed.pause().stop().destroy();
		// the course tab's wait dialog closed with the screen, and the late lists start no further load
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		int waiting = held.size();
		// finish counts every task it runs, including ones queued by earlier runs; matching the
		// count held at destroy means no late result queued another load.
		assertEquals(waiting, finish(held));
	}

	/** Runs the held background work, then what it handed to the main thread; returns how many ran. */
	static int finish(List<Runnable> held) {
		// Takes tasks from the front because a run may add new ones to held; idling after each
		// delivers its main-thread result before the next starts.
		int ran = 0;
		for (; !held.isEmpty(); ran++) {
			held.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ran;
	}
}
