/*
 * Shows and edits the signed-in member's profile. On creation it loads the stored user record for
 * its token and starts a background fetch that fills the name, birthday, school, parents', sex,
 * region and street-address fields. Sex is picked from a list dialog, birthday from a date popup,
 * and the region from a separate picker activity whose result comes back through onActivityResult.
 * The region ids and names live in activity fields shared by the fetch task, the picker round trip
 * and the update task, so submit sends whatever was last fetched or picked. Both background tasks
 * show a progress dialog before running and hide it once the reply is handled.
 */
package com.gardenix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.api.model.User;
import com.gardenix.api.service.UserService;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.custom.PopupWindowSelectYmd;
import com.gardenix.util.Config;
import com.gardenix.util.DateUtils;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalEditActivity extends BaseActivity{
	
	private EditText real_name;
	private TextView sex_tv;
	/**
	 * The position of each entry is the sex code exchanged with the server, so sexId doubles as an
	 * index into this array.
	 */
	private String[] sexs = new String[]{"未知", "男", "女"};
	/**
	 * Starts at 0 so the first entry is shown until the user picks one or the fetched profile
	 * supplies membersex.
	 */
	private int sexId = 0;
	private TextView brithday_tv;
	private EditText school_et;
	private EditText mother_et;
	private EditText father_et;
	private TextView address_tv;
	private EditText address_et;
	private Button submit_btn;
	/**
	 * Request code that ties the picker's result back to this screen in onActivityResult.
	 */
	private static final int SELECTCITY = 100;
	/**
	 * Region ids and names start empty and are replaced by fetched or picked values; submit sends
	 * the ids as they stand.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String areaId = "";
	private String provinceName = "";
	private String cityName = "";
	private String areaName = "";
	
	private PopupWindowSelectYmd popupWindowSelectYmd;
	
	/**
	 * Loaded in onCreate before either task runs, because both tasks read its token to
	 * authenticate their calls.
	 */
	private User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_edit);
		
		SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(this);
		user = sharedUserInfoService.LoadConfig();
		
		// Created once, so the date listener set below stays attached and each opening reuses the
		// same popup.
		popupWindowSelectYmd = new PopupWindowSelectYmd(this);
		
		getTitleBar().setAppTitleBarTitle("个人信息");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back,new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		real_name = (EditText) findViewById(R.id.real_name);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		brithday_tv = (TextView) findViewById(R.id.brithday_tv);
		school_et = (EditText) findViewById(R.id.school_et);
		mother_et = (EditText) findViewById(R.id.mother_et);
		father_et = (EditText) findViewById(R.id.father_et);
		address_tv = (TextView) findViewById(R.id.address_tv);
		address_et = (EditText) findViewById(R.id.address_et);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		//初始性别
		sex_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PersonalEditActivity.this)
				.setItems(sexs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// which is the tapped position in sexs, so tapping the second entry sets
						// sexId to 1 and shows sexs[1].
						sexId = which;
						sex_tv.setText(sexs[which]);
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		//选择日期
		brithday_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field holds only a date, so midnight is appended before parsing it into a
				// Calendar, letting the popup open on the current birthday; an empty field leaves
				// the popup's own starting time.
				if (!TextUtils.isEmpty(brithday_tv.getText().toString())) {
					Calendar mDate = DateUtils.String2Calendar(brithday_tv.getText().toString() + " 00:00:00");
					popupWindowSelectYmd.setInitTime(mDate);
				}
				popupWindowSelectYmd.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		popupWindowSelectYmd.setOnDateTimeSetListener(new PopupWindowSelectYmd.OnDateTimeSetListener() {
		@Override
	    public void OnDateTimeSet(long date) {
			// The picked time arrives as a long and is written back as text, which is what submit
			// later reads and sends.
			brithday_tv.setText(DateUtils.getYMD(date));
	    }
		});
		
		//学校
		school_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The four text inputs grow to 18dip while focused and return to 14dip when focus
				// leaves.
				if (hasFocus) {
					school_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}else {
					school_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}
			}
		});
		
		//父亲
		father_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					father_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}else {
					father_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}
			}
		});
		//母亲
		mother_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mother_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}else {
					mother_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}
			}
		});
		
		//所在地址
		address_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current selection goes along so the picker can start from the region already
				// chosen.
				Intent intent = new Intent(PersonalEditActivity.this, SelectCityActivity.class);
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("cityId", cityId);
				intent.putExtra("areaId", areaId);
				intent.putExtra("provinceName", provinceName);
				intent.putExtra("cityName", cityName);
				intent.putExtra("areaName", areaName);
				startActivityForResult(intent, SELECTCITY);
			}
		});
		
		//详细地址
		address_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					address_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}else {
					address_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}
			}
		});
		
		submit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateMemberTask().execute();
			}
		});
		new GetMemberTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the stored region and its label unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECTCITY) {
				//选择完城市操作
				if (data.hasExtra("provinceId")) {
					provinceId = data.getStringExtra("provinceId");
				}
				if (data.hasExtra("cityId")) {
					cityId = data.getStringExtra("cityId");
				}
				if (data.hasExtra("areaId")) {
					areaId = data.getStringExtra("areaId");
				}
				if (data.hasExtra("provinceName")) {
					provinceName = data.getStringExtra("provinceName");
				}
				if (data.hasExtra("cityName")) {
					cityName = data.getStringExtra("cityName");
				}
				if (data.hasExtra("areaName")) {
					areaName = data.getStringExtra("areaName");
				}
				// The label joins the three names with no separator, using whatever each field now
				// holds.
				address_tv.setText(provinceName + cityName + areaName);
			}
		}
	}

	/**
	 * 获取用户资料
	 */
	private class GetMemberTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		/**
		 * Runs off the main thread; any failure is reported through sendMsg and null is returned,
		 * which onPostExecute skips without parsing.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				UserService service = new UserServiceImpl();
				result = service.getMember(Config.client,user.getToken());
			
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply skips all parsing, but the progress dialog is still hidden at
			// the end.
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Defaults to -1 so a reply without status falls into the error branch.
					int status = -1;
					if (jsonObj.has("status")) {
						status = jsonObj.getInt("status");
					}
					if (status == 1) {
						JSONObject datas = jsonObj.getJSONObject("datas");
						String username = "";
						String memberbirthday = "";
						String memberxue = "";
						String memberbaba = "";
						String membermama = "";
						String memberaddress = "";
						if (datas.has("username")) {
							username = datas.getString("username");
						}
						if (datas.has("memberbirthday")) {
							memberbirthday = datas.getString("memberbirthday");
						}
						if (datas.has("memberxue")) {
							memberxue = datas.getString("memberxue");
						}
						if (datas.has("memberbaba")) {
							memberbaba = datas.getString("memberbaba");
						}
						if (datas.has("membermama")) {
							membermama = datas.getString("membermama");
						}
						if (datas.has("memberaddress")) {
							memberaddress = datas.getString("memberaddress");
						}
						// Empty values and the literal text "null" are skipped, so a field without
						// a usable server value keeps what it already shows.
						if (!TextUtils.isEmpty(username) && !"null".equals(username)) {
							real_name.setText(username);
						}
						if (!TextUtils.isEmpty(memberbirthday) && !"null".equals(memberbirthday)) {
							brithday_tv.setText(memberbirthday);
						}
						if (!TextUtils.isEmpty(memberxue) && !"null".equals(memberxue)) {
							school_et.setText(memberxue);
						}
						if (!TextUtils.isEmpty(memberbaba) && !"null".equals(memberbaba)) {
							father_et.setText(memberbaba);
						}
						if (!TextUtils.isEmpty(membermama) && !"null".equals(membermama)) {
							mother_et.setText(membermama);
						}
						if (!TextUtils.isEmpty(memberaddress) && !"null".equals(memberaddress)) {
							address_et.setText(memberaddress);
						}
						if (datas.has("membersex")) {
							// The fetched sex code becomes sexId and is then used directly as the
							// index into sexs on the next line.
							sexId = datas.getInt("membersex");
						}
						sex_tv.setText(sexs[sexId]);
						String provinceid = "";
						String cityid = "";
						String areaid = "";
						String provincename = "";
						String cityname = "";
						String areaname = "";
						if (datas.has("provinceid")) {
							provinceid = datas.getString("provinceid");
						}
						if (datas.has("cityid")) {
							cityid = datas.getString("cityid");
						}
						if (datas.has("areaid")) {
							areaid = datas.getString("areaid");
						}
						if (datas.has("provinceName")) {
							provincename = datas.getString("provinceName");
						}
						if (datas.has("cityName")) {
							cityname = datas.getString("cityName");
						}
						if (datas.has("areaName")) {
							areaname = datas.getString("areaName");
						}
						// Region ids and names replace the fields only when the server sent a
						// usable value, so the picker and the update task start from the fetched
						// region.
						if (!TextUtils.isEmpty(provinceid) && !"null".equals(provinceid)) {
							provinceId = provinceid;
						}
						if (!TextUtils.isEmpty(cityid) && !"null".equals(cityid)) {
							cityId = cityid;
						}
						if (!TextUtils.isEmpty(areaid) && !"null".equals(areaid)) {
							areaId = areaid;
						}
						if (!TextUtils.isEmpty(provincename) && !"null".equals(provincename)) {
							provinceName = provincename;
						}
						if (!TextUtils.isEmpty(cityname) && !"null".equals(cityname)) {
							cityName = cityname;
						}
						if (!TextUtils.isEmpty(areaname) && !"null".equals(areaname)) {
							areaName = areaname;
						}
						address_tv.setText(provinceName + cityName + areaName);
					}else {
						String error = "";
						if (jsonObj.has("error")) {
							error = jsonObj.getString("error");
						}
						ToastUtils.showMyToast(PersonalEditActivity.this, error);
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; no message is shown to the user.
					e.printStackTrace();
				}
			}
			hideProgressDialog();
		}
	}
	
	/**
	 * Sends the edited profile; on success it only shows a toast, so the screen stays open for
	 * further edits.
	 */
	private class UpdateMemberTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// Every text value is trimmed before sending, while sex and region come from the
				// activity fields, not from the views.
				String membertruename = real_name.getText().toString().trim();
				String memberbirthday = brithday_tv.getText().toString().trim();
				String memberxue = school_et.getText().toString().trim();
				String memberbaba = father_et.getText().toString().trim();
				String membermama = mother_et.getText().toString().trim();
				String memberaddress = address_et.getText().toString().trim();
				UserService service = new UserServiceImpl();
				// sexId goes as a string, and the province, city and area ids are the ones last
				// fetched or picked.
				result = service.updateMember(Config.client, user.getToken(), membertruename, String.valueOf(sexId), memberbirthday, memberxue, memberbaba, membermama, provinceId, cityId, areaId, memberaddress);
			
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int status = -1;
					if (jsonObj.has("status")) {
						status = jsonObj.getInt("status");
					}
					// Any status other than 1, including a missing one, shows the server's error
					// text, which is empty if absent.
					if (status == 1) {
						ToastUtils.showMyToast(PersonalEditActivity.this, "修改成功");
					}else {
						String error = "";
						if (jsonObj.has("error")) {
							error = jsonObj.getString("error");
						}
						ToastUtils.showMyToast(PersonalEditActivity.this, error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hideProgressDialog();
		}
	}
}
