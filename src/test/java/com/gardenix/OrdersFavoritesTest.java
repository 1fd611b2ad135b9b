/*
 * Robolectric tests for the order list and favourites screens, run against the test server in
 * TestSupport.SERVER. Each test logs in and builds the activity with open(). It then waits with
 * waitRows for the pull-to-refresh list to reach a row count and settle. Next it clicks rows,
 * their oper_tv button or long-presses them, and checks the started intents, the toasts and the
 * records the server now holds. Rows are read with row(list, position), where position 1 is the
 * first item under the pull header, so item i sits at position i + 1.
 */
package com.gardenix;

import static com.gardenix.InformMyTest.adapter;
import static com.gardenix.InformMyTest.pull;
import static com.gardenix.InformMyTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenix.activity.MyFavoriteActivity;
import com.gardenix.activity.OrderListActivity;
import com.gardenix.activity.WebActivity;
import com.gardenix.api.model.User;
import com.gardenix.api.serviceImpl.OrderServiceImpl;
import com.gardenix.util.SharedUserInfoService;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders and favourites. The second account's orders and favourites get changed. */
@RunWith(RobolectricTestRunner.class)
public class OrdersFavoritesTest {
	/**
	 * The same account InformMyTest uses, so both suites read and change the same server records.
	 */
	static final String SECOND = InformMyTest.SECOND;

	/** Logs in and opens the screen as FragmentMy does (state_type null: no extra). */
	static Activity open(String user, Class<? extends Activity> type, String state_type) throws Exception {
		// Logs in with the password the server has stored for that user. This happens before the
		// activity is built, so its first load already runs with the new login.
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), user, TestSupport.SERVER.user(user).get("password"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Only null leaves the extra out. An empty string is still put, as the all-orders test
		// does with "".
		if (state_type != null) {
			intent.putExtra("state_type", state_type);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static PullToRefreshListView ptr(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.listView1);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void waitRows(Activity a, int n) {
		// The adapter is looked up once here, but the list's state is looked up again on each
		// check.
		BaseAdapter ad = adapter(ptr(a).getRefreshableView());
		// Waiting needs both the row count and the RESET state. A count reached while a refresh is
		// still running is therefore not taken as the end, so waitRows(a, 0) after a cancel waits
		// for the reload to finish.
		TestSupport.waitUntil(() -> ad.getCount() == n && ptr(a).getState().name().equals("RESET"));
	}

	/**
	 * Searches only SECOND's orders and returns null when no order_id matches.
	 */
	static String state(String order_id) {
		for (Map<String, String> o : TestSupport.SERVER.orders(SECOND)) {
			if (o.get("order_id").equals(order_id)) {
				return o.get("state_type");
			}
		}
		return null;
	}

	static void confirmLongPress(ListView list, int position) {
		// Calls the listener directly, passing the position as both position and id. The positive
		// button of the newest dialog is then clicked, so the long press must have shown one.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void ordersPayCancelReceiveEvaluate() throws Exception {
		// "state_new" opens the unpaid tab, whose label (top_tab_text2) must take the selected
		// colour.
		Activity a = open(SECOND, OrderListActivity.class, "state_new");
		ListView list = ptr(a).getRefreshableView();
		waitRows(a, 1);
		assertEquals(a.getResources().getColor(R.color.selector_col),
				((TextView) a.findViewById(R.id.top_tab_text2)).getCurrentTextColor());
		View r = row(list, 1);
		assertEquals("剑桥英语KET", text(r, R.id.name_tv));
		assertEquals("2280.00元", text(r, R.id.price_tv));
		// A row click opens the course page for the row's goods_id, with the login token appended.
		list.performItemClick(r, 1, 1);
		assertTrue(next(a).getStringExtra("url").matches("https://.*act=goods&goods_id=7&token=.+"));
		// On an unpaid order the button opens the checkout page, carrying the order's pay_sn.
		r.findViewById(R.id.oper_tv).performClick();
		Intent pay = next(a);
		assertEquals("收银台", pay.getStringExtra("title"));
		assertTrue(pay.getStringExtra("url").matches("https://.*&token=.+&goods_id=7&pay_sn=810000000001002"));

		// 长按待付款 → 确认 → 取消，列表重新加载
		confirmLongPress(list, 1);
		// Cancelling leaves no unpaid order, so the reloaded tab is empty and the server marks
		// order 1002 state_cancel.
		waitRows(a, 0);
		assertEquals("state_cancel", state("1002"));

		// 待报到：报到 → order_receive，列表重新加载
		a.findViewById(R.id.top_tab_text3).performClick();
		waitRows(a, 1);
		assertEquals("报到", text(row(list, 1), R.id.oper_tv));
		// The check-in button moves order 1001 from state_send to state_noeval on the server, and
		// the list reloads to empty.
		row(list, 1).findViewById(R.id.oper_tv).performClick();
		waitRows(a, 0);
		assertTrue(ShadowToast.showedToast("操作成功"));
		assertEquals("state_noeval", state("1001"));

		// 待评价：评价 → 评价页
		a.findViewById(R.id.top_tab_text4).performClick();
		waitRows(a, 1);
		row(list, 1).findViewById(R.id.oper_tv).performClick();
		Intent eval = next(a);
		assertEquals(WebActivity.class.getName(), eval.getComponent().getClassName());
		assertTrue(eval.getStringExtra("url").matches("https://.*act=evaluate&token=.+&order_id=1001"));
	}

	@Test
	public void favouritesOpenAndDelete() throws Exception {
		// No extra is passed, the same as a screen opened without a state.
		Activity a = open(SECOND, MyFavoriteActivity.class, null);
		ListView list = ptr(a).getRefreshableView();
		waitRows(a, 2);
		assertEquals("中国舞考级班", text(row(list, 1), R.id.name_tv));
		assertEquals("960.00元", text(row(list, 1), R.id.price_tv));
		// 第二行（位置2）→ 它的 fav_id 的课程详情
		list.performItemClick(row(list, 2), 2, 2);
		assertTrue(next(a).getStringExtra("url").matches("https://.*goods_id=7&token=.+"));

		// 长按第一行 → 确认 → 删掉
		confirmLongPress(list, 1);
		waitRows(a, 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("剑桥英语KET", text(row(list, 1), R.id.name_tv));
		List<Map<String, String>> favs = TestSupport.SERVER.favorites(SECOND);
		assertEquals(1, favs.size());
		assertEquals("7", favs.get(0).get("fav_id"));

		// the last one is removed elsewhere: a pull-down refresh empties the list
		User user = SharedUserInfoService.getInstance(a).LoadConfig();
		// The deletion goes straight through the service, not the screen, so the list only changes
		// after the pull below.
		new OrderServiceImpl().deleteFav("7", user.getUserid(), "android", user.getToken());
		pull(ptr(a), false);
		waitRows(a, 0);
	}

	/** OrderAdapter2's button per state, item positions under the pull header, unpaid-only cancel, load more. */
	@Test
	@Config(qualifiers = "h1000dp")
	public void allTabButtonPerStatePositionsAndLoadMore() throws Exception {
		// An empty state_type opens the tab that lists every order the server holds for DEMO, in
		// server order.
		Activity a = open(TestSupport.DEMO, OrderListActivity.class, "");
		ListView list = ptr(a).getRefreshableView();
		List<Map<String, String>> orders = TestSupport.SERVER.orders(TestSupport.DEMO);
		waitRows(a, orders.size());
		// Maps each state to its expected button text, with "+" added when the button is enabled
		// and "-" when it is not. For example, a state_success order must show 已完成 on a disabled
		// button, giving "已完成-".
		Map<String, String> buttons = Map.of("state_new", "付款+", "state_send", "报到+", "state_noeval", "评价+",
				"state_success", "已完成-", "state_cancel", "已取消-");
		for (int i = 0; i < orders.size(); i++) {
			View r = row(list, i + 1);
			TextView oper = (TextView) r.findViewById(R.id.oper_tv);
			assertEquals(orders.get(i).get("goods_name"), text(r, R.id.name_tv));
			assertEquals(buttons.get(orders.get(i).get("state_type")), oper.getText() + (oper.isEnabled() ? "+" : "-"));
		}
		// Position 3 is the third order, orders.get(2), because of the header offset.
		list.performItemClick(row(list, 3), 3, 3);
		assertTrue(next(a).getStringExtra("url").contains("goods_id=" + orders.get(2).get("goods_id") + "&"));

		// 只有待付款的订单长按才问是否取消
		int send = orders.indexOf(orders.stream().filter(o -> "state_send".equals(o.get("state_type"))).findFirst().get());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, send + 1), send + 1, 0);
		// A long press on an order in a state other than unpaid shows no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The negative button closes the prompt without cancelling the order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// 上拉：下一页为空 → 提示、只能下拉，已有的行不动
		pull(ptr(a), true);
		TestSupport.waitUntil(() -> ptr(a).getMode() == Mode.PULL_FROM_START);
		assertEquals("数据加载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(orders.size(), ((BaseAdapter) adapter(list)).getCount());
	}

	/** A token the server no longer knows: getOrderList's status "-1" message; favourites show the server's error. */
	@Test
	public void staleTokenListsSayNotLoggedIn() throws Exception {
		// Logs in normally, then swaps the saved token for "stale", so later requests send a token
		// the server does not know.
		User user = TestSupport.loginAs(RuntimeEnvironment.getApplication(), SECOND, TestSupport.SERVER.user(SECOND).get("password"));
		user.setToken("stale");
		SharedUserInfoService.getInstance(RuntimeEnvironment.getApplication()).SaveConfig(user);
		Activity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// Waits for the end-of-load toast first, so the not-logged-in toast shown during that load
		// can then be checked.
		TestSupport.waitUntil(() -> ShadowToast.showedToast("数据加载完成"));
		assertTrue(ShadowToast.showedToast("您还未登录"));
		// After the failed load, only pull-down stays allowed.
		assertEquals(Mode.PULL_FROM_START, ptr(orders).getMode());
		Activity favs = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		TestSupport.waitUntil(() -> ShadowToast.showedToast("请先登录"));
		// The favourites list stays empty after the server's error.
		assertEquals(0, ((BaseAdapter) adapter(ptr(favs).getRefreshableView())).getCount());
	}
}
