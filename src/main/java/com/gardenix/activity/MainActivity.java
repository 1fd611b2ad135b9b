/*
 * Hosts four tab fragments behind a radio group and shows an unread-message badge. onCreate
 * recovers fragments the fragment manager kept under the tags "tab0" to "tab3", makes sure a radio
 * button is checked and shows the matching tab. Each later check change calls showFragment again.
 * The unread count is fetched once at start and again whenever the update broadcast arrives.
 * GetUnreadTask fetches it and fills the tit badge on the main thread.
 */
package com.gardenix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.api.model.User;
import com.gardenix.api.service.NoticeService;
import com.gardenix.api.serviceImpl.NoticeServiceImpl;
import com.gardenix.broadcast.BroadcastUtil;
import com.gardenix.custom.NoScrollGridView;
import com.gardenix.fragment.FragmentCourse;
import com.gardenix.fragment.FragmentHome;
import com.gardenix.fragment.FragmentInform;
import com.gardenix.fragment.FragmentMy;
import com.gardenix.util.Config;
import com.gardenix.util.SharedUserInfoService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：首页/课程/通知/我的 四个tab
 */
public class MainActivity extends BaseActivity {
	private static final int[] RADIO_IDS = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };
	/**
	 * Indexed like RADIO_IDS; null means that tab has not been created yet.
	 */
	private Fragment[] fragments = new Fragment[RADIO_IDS.length];
	private TextView tit;
	private List<NoScrollGridView> gridList;
	private BroadcastReceiver unreadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tit = (TextView) findViewById(R.id.tit);
		// The badge stays hidden until a positive count arrives.
		tit.setVisibility(View.GONE);

		// 界面重建时取回已有的fragment
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = fm.findFragmentByTag("tab" + i);
		}
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// -1 means no button is checked, as on a fresh start. A restored state keeps its previous
		// selection.
		if (radioGroup.getCheckedRadioButtonId() == -1) {
			radioGroup.check(R.id.radio0);
		}
		showFragment(indexOf(radioGroup.getCheckedRadioButtonId()));
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(indexOf(checkedId));
			}
		});

		// 未读消息数量
		unreadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new GetUnreadTask().execute();
			}
		};
		// Registered here and unregistered in onDestroy, so both must move together.
		registerReceiver(unreadReceiver, new IntentFilter(BroadcastUtil.BROADCAST_UPDATE_UNREADMSG));
		new GetUnreadTask().execute();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(unreadReceiver);
		super.onDestroy();
	}

	/**
	 * Unknown ids fall back to 0, the home tab.
	 */
	private int indexOf(int radioId) {
		for (int i = 0; i < RADIO_IDS.length; i++) {
			if (RADIO_IDS[i] == radioId) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Index 0 and any index outside 1 to 3 give the home fragment.
	 */
	private Fragment newFragment(int index) {
		switch (index) {
		case 1:
			return new FragmentCourse();
		case 2:
			return new FragmentInform();
		case 3:
			return new FragmentMy();
		default:
			return new FragmentHome();
		}
	}

	/**
	 * 第一次选中时添加fragment；显示选中的，隐藏其余的。
	 * setMenuVisibility 让各fragment按自己的重写显示或隐藏它的view。
	 */
	private void showFragment(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tag matches the lookup in onCreate, so a fragment added here is found again after
		// the activity is recreated.
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			ft.add(R.id.container, fragments[index], "tab" + index);
		}
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] == null) {
				continue;
			}
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
			fragments[i].setMenuVisibility(i == index);
		}
		ft.commit();
	}

	/**
	 * 首页交给下一个ViewPagerFragment的表格页。先执行已提交的事务，
	 * 让上一个ViewPagerFragment在onCreate中取到它自己的列表。
	 */
	public void setGridList(List<NoScrollGridView> gridList) {
		getSupportFragmentManager().executePendingTransactions();
		this.gridList = gridList;
	}

	public List<NoScrollGridView> getGridList() {
		return gridList;
	}

	private class GetUnreadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// A null result makes onPostExecute do nothing. The error is toasted through the base
			// handler because this code runs off the main thread.
			String result = null;
			try {
				User user = SharedUserInfoService.getInstance(MainActivity.this).LoadConfig();
				NoticeService service = new NoticeServiceImpl();
				result = service.getUnreadMsg(user.getUserid(), Config.client, user.getToken());
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || "".equals(result)) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// Only status "1" updates the badge; for example, a count of 3 shows "3". Other
				// statuses and malformed JSON leave the badge as it was.
				if ("1".equals(obj.getString("status"))) {
					int count = obj.getJSONObject("datas").getInt("count");
					// 0 不显示
					tit.setText(String.valueOf(count));
					tit.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
