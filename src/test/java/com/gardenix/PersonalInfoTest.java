/*
 * Tests for the personal info editor and for SelectCityActivity, the picker that walks province,
 * city and area. edit() builds the editor and waits for the member data. cities, waitFor, names
 * and pick read and click the picker's list by its visible names rather than by position. One test
 * edits each field, saves, and reopens the editor to read the values back. Two tests walk the
 * picker on its own, and the last checks that blank or "null" member values leave the fields
 * empty.
 */
package com.gardenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenix.activity.PersonalEditActivity;
import com.gardenix.activity.SelectCityActivity;
import com.gardenix.api.serviceImpl.UserServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal info (second account) and choosing an area. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
	static final String PHONE = "13900000000";

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the editor and waits for getmember (the sex label is always set then). */
	static PersonalEditActivity edit() {
		PersonalEditActivity p = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
		// The sex label is only filled once the member data has loaded, so a non-empty label marks
		// the load as done.
		TestSupport.waitUntil(() -> text(p, R.id.sex_tv).length() > 0);
		return p;
	}

	static SelectCityActivity cities(Intent intent, String... shown) {
		SelectCityActivity s = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		waitFor(s, shown);
		return s;
	}

	static void waitFor(SelectCityActivity s, String... shown) {
		// Compares the whole list in order. A level still loading, or one left from the step
		// before, keeps the wait going until the exact expected names appear.
		TestSupport.waitUntil(() -> names(s).equals(Arrays.asList(shown)));
	}

	static List<String> names(SelectCityActivity s) {
		ListView list = s.findViewById(R.id.listView1);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no recycled view, so rows not on screen are
			// read too.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name_tv)).getText().toString());
		}
		return out;
	}

	static void pick(SelectCityActivity s, String name) {
		ListView list = s.findViewById(R.id.listView1);
		// The name must be in the current list. indexOf gives -1 when it is not, and that index is
		// then used as is.
		int i = names(s).indexOf(name);
		// A fresh row view is passed, with the index as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void personalInfoIsEditedThroughChooserPopupAndAreaPickerAndSaved() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), PHONE, "654321");
		Map<String, String> u = TestSupport.SERVER.user(PHONE);
		PersonalEditActivity p = edit();
		assertEquals(u.get("membertruename"), text(p, R.id.real_name));
		assertEquals(u.get("memberxue"), text(p, R.id.school_et));
		assertEquals("江苏省南京市玄武区", text(p, R.id.address_tv));

		p.findViewById(R.id.sex_tv).performClick();
		// Item 1 of the sex chooser is 男, which the server later stores as membersex "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("男", text(p, R.id.sex_tv));

		// no view holds the focus (Robolectric keeps getCurrentFocus unset): the picker opens and closes all the same
		p.findViewById(R.id.brithday_tv).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The DatePicker is expected as the third child of the popup's content view.
		DatePicker picker = (DatePicker) popup.getChildAt(2);
		// DatePicker months start at 0, so 1 is added to match the server's year-month-day text.
		assertEquals(u.get("memberbirthday"), String.format("%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
		// updateDate(2015, 0, 5) is 5 January. The label updates at once, without any confirm
		// button.
		picker.updateDate(2015, 0, 5);
		assertEquals("2015-01-05", text(p, R.id.brithday_tv));

		p.findViewById(R.id.address_tv).performClick();
		IntentForResult area = shadowOf(p).getNextStartedActivityForResult();
		// The editor's own intent is passed on, so the picker opens on the areas of the member's
		// current city.
		SelectCityActivity s = cities(area.intent, "玄武区", "秦淮区");
		pick(s, "秦淮区");
		assertTrue(s.isFinishing());
		// The picker's result is handed back to the editor by hand, under the request it was
		// started with.
		shadowOf(p).receiveResult(area.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("江苏省南京市秦淮区", text(p, R.id.address_tv));

		((EditText) p.findViewById(R.id.school_et)).setText("第一中学");
		p.findViewById(R.id.submit_btn).performClick();
		TestSupport.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		u = TestSupport.SERVER.user(PHONE);
		// Order: sex, birthday, school, then the province, city and area ids from the picked area.
		assertEquals(Arrays.asList("1", "2015-01-05", "第一中学", "2", "21", "212"), Arrays.asList(u.get("membersex"),
				u.get("memberbirthday"), u.get("memberxue"), u.get("provinceid"), u.get("cityid"), u.get("areaid")));

		// A new editor loads from the server again, so this checks the values that were saved, not
		// the old screen.
		PersonalEditActivity again = edit();
		assertEquals(Arrays.asList("男", "2015-01-05", "第一中学", "江苏省南京市秦淮区"), Arrays.asList(text(again, R.id.sex_tv),
				text(again, R.id.brithday_tv), text(again, R.id.school_et), text(again, R.id.address_tv)));
	}

	@Test
	public void areaPickerGoesProvinceCityAreaAndReturnsIdsAndNames() {
		TestSupport.SERVER.port();
		// With no saved names, the picker starts at the provinces and hides the province label.
		SelectCityActivity s = cities(new Intent(), "浙江省", "江苏省", "广东省");
		assertEquals(View.GONE, s.findViewById(R.id.province_tv).getVisibility());
		pick(s, "浙江省");
		waitFor(s, "杭州市", "宁波市");
		assertEquals("浙江省", text(s, R.id.province_tv));
		pick(s, "宁波市");
		waitFor(s, "海曙区", "鄞州区");
		assertEquals("宁波市", text(s, R.id.city_tv));
		pick(s, "鄞州区");
		// Choosing an area ends the picker with RESULT_OK. The result holds an id and a name for
		// each level.
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent r = shadowOf(s).getResultIntent();
		assertEquals(Arrays.asList("1", "浙江省", "12", "宁波市", "122", "鄞州区"), Arrays.asList(r.getStringExtra("provinceId"),
				r.getStringExtra("provinceName"), r.getStringExtra("cityId"), r.getStringExtra("cityName"),
				r.getStringExtra("areaId"), r.getStringExtra("areaName")));
	}

	@Test
	public void areaPickerStepsUpOneLevelAndClosesAtTheTop() {
		TestSupport.SERVER.port();
		// Names without ids still open the picker at the areas of the named city.
		Intent saved = new Intent().putExtra("provinceName", "广东省").putExtra("cityName", "深圳市");
		SelectCityActivity s = cities(saved, "南山区", "福田区");
		// Back goes up one level, to the cities of the saved province, and hides the city label.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(s, "广州市", "深圳市");
		assertEquals(View.GONE, s.findViewById(R.id.city_tv).getVisibility());
		pick(s, "广州市");
		waitFor(s, "天河区", "越秀区");
		// Tapping the city label goes back to the cities, and tapping the province label goes back
		// to the provinces.
		s.findViewById(R.id.city_tv).performClick();
		waitFor(s, "广州市", "深圳市");
		s.findViewById(R.id.province_tv).performClick();
		waitFor(s, "浙江省", "江苏省", "广东省");
		pick(s, "江苏省");
		waitFor(s, "南京市", "苏州市");
		// The title bar's left button also goes up one level, here from cities to provinces,
		// without closing the picker.
		s.getTitleBar().getAppTitleBarLeftButton().performClick();
		waitFor(s, "浙江省", "江苏省", "广东省");
		assertFalse(s.isFinishing());
		// Back at the province level closes the picker with RESULT_CANCELED.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}

	@Test
	public void memberValuesThatAreEmptyOrNullLeaveTheFieldsBlank() throws Exception {
		String phone = "13755550519", pwd = "111111";
		UserServiceImpl service = new UserServiceImpl();
		service.getRegCode(phone);
		// A new account is registered with the code the server last sent to that phone, so no
		// earlier profile data is present.
		service.register(phone, TestSupport.SERVER.lastCode(phone), pwd, pwd, "cid", "android");
		String token = TestSupport.loginAs(RuntimeEnvironment.getApplication(), phone, pwd).getToken();
		// the server keeps " null" as the text null, as a JSON null arrives through getString
		service.updateMember("android", token, " null", "2", " null", "", " null", "", "", "", "", " null");
		assertEquals("null", TestSupport.SERVER.user(phone).get("membertruename"));
		PersonalEditActivity p = edit();
		// Sex "2" shows as 女.
		assertEquals("女", text(p, R.id.sex_tv));
		// Each of these fields is empty, whether its value was the text null or an empty string.
		for (int id : new int[] { R.id.real_name, R.id.brithday_tv, R.id.school_et, R.id.father_et, R.id.mother_et,
				R.id.address_et, R.id.address_tv }) {
			assertEquals("", text(p, id));
		}
		p.findViewById(R.id.address_tv).performClick();
		Intent area = shadowOf(p).getNextStartedActivityForResult().intent;
		// The area picker gets empty strings, not missing extras, for all six keys.
		for (String k : new String[] { "provinceId", "cityId", "areaId", "provinceName", "cityName", "areaName" }) {
			assertEquals("", area.getStringExtra(k));
		}
	}
}
