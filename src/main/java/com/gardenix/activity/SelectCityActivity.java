/*
 * Three-level picker that walks the user from province to city to area, each list fetched by an
 * AsyncTask into one shared CityAdapter. The flag field records which level the list currently
 * shows (0 province, 1 city, 2 area); each task's onPostExecute sets it when its data arrives.
 * getTask picks the level from the stored names: a city name loads areas, a province name alone
 * loads cities, and neither loads provinces. Tapping an area returns all six id and name extras
 * with RESULT_OK. Back, from the title bar or the key, climbs one level and finishes only at
 * province level.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.adapter.CityAdapter;
import com.gardenix.api.model.City;
import com.gardenix.api.service.UserService;
import com.gardenix.api.serviceImpl.UserServiceImpl;

import java.util.List;

public class SelectCityActivity extends BaseActivity{

	/**
	 * Empty defaults keep getTask's emptiness checks meaningful when the launching intent lacks an
	 * extra.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String areaId = "";
	private String provinceName = "";
	private String cityName = "";
	private String areaName = "";
	
	/**
	 * 0 means the province list is shown, 1 the city list, 2 the area list.
	 */
	private int flag = 0 ;//1级
	
	private TextView province_tv,city_tv;
	private ListView listView1;
	private CityAdapter listAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		getTitleBar().setAppTitleBarTitle("选择城市");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnActivity();
			}
		});
		
		Intent intent = getIntent();
		// Prefilled names choose the starting level, e.g. passing provinceName and cityName opens
		// straight on that city's area list.
		if(intent.hasExtra("provinceId")){
			provinceId = intent.getStringExtra("provinceId");
		}
		if(intent.hasExtra("cityId")){
			cityId = intent.getStringExtra("cityId");
		}
		if(intent.hasExtra("areaId")){
			areaId = intent.getStringExtra("areaId");
		}
		
		if(intent.hasExtra("provinceName")){
			provinceName = intent.getStringExtra("provinceName");
		}
		if(intent.hasExtra("cityName")){
			cityName = intent.getStringExtra("cityName");
		}
		if(intent.hasExtra("areaName")){
			areaName = intent.getStringExtra("areaName");
		}
		
		
		
		province_tv = (TextView) findViewById(R.id.province_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		listView1 = (ListView) findViewById(R.id.listView1);
		
		listAdapter = new CityAdapter(this);
		listView1.setAdapter(listAdapter);
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				final City city = (City) parent.getAdapter().getItem(position);
				
				// The branch follows the list last loaded, since flag changes only when a task
				// finishes.
				if(flag == 0){ //点击省
					provinceId = city.getArea_id();
					provinceName = city.getArea_name();
					// The province name is now set and cityName is still empty, so getTask loads
					// that province's cities.
					getTask();
				}else if(flag == 1){//点击市
					cityId = city.getArea_id();
					cityName = city.getArea_name();
					getTask();
				}else if(flag == 2){
					areaId = city.getArea_id();
					areaName = city.getArea_name();
					//回传
					Intent intent = getIntent();
					intent.putExtra("provinceId", provinceId);
					intent.putExtra("provinceName", provinceName);
					intent.putExtra("cityId", cityId);
					intent.putExtra("cityName", cityName);
					intent.putExtra("areaId", areaId);
					intent.putExtra("areaName", areaName);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
		
		province_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the province label clears both province and city, so getTask falls
				// through to the province list.
				provinceId = "";
				provinceName = "";
				cityId = "";
				cityName = "";
				flag = 0;
				getTask();
			}
		});
		
		city_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the city, so getTask reloads cities for the current province.
				cityId = "";
				cityName = "";
				flag = 1;
				getTask();
			}
		});
		getTask();
	}
	
	//返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the level field and is just the key-handling return value.
		boolean flag = true;
		// A back key-down is consumed and mapped to returnActivity, so back steps up one level
		// instead of always closing the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
        	returnActivity();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void returnActivity(){
		// E.g. on the area list (2), back clears the city and reloads cities; on the city list (1)
		// it clears the province and reloads provinces; on the province list (0) it finishes. Area
		// id and name are not cleared here.
		if(flag == 0){
			finish();
		}else if(flag == 1){
			flag = 0;
			provinceId = "";
			provinceName = "";
			getTask();
		}else if(flag == 2){
			flag = 1;
			cityId = "";
			cityName = "";
			getTask();
		}
	}
	
	
	private void getTask(){
		// Checks run from deepest level up, so a stored city name wins even if a province is also
		// set.
		if(!TextUtils.isEmpty(cityName)){
			province_tv.setVisibility(View.VISIBLE);
			city_tv.setVisibility(View.VISIBLE);
			province_tv.setText(provinceName);
			city_tv.setText(cityName);
			// Areas are requested by city name, not by id.
			new GetAreaListTask().execute(cityName);
		}else if(TextUtils.isEmpty(cityName)&&!TextUtils.isEmpty(provinceName)){
			province_tv.setVisibility(View.VISIBLE);
			city_tv.setVisibility(View.GONE);
			province_tv.setText(provinceName);
			city_tv.setText(cityName);
			new GetCityListTask().execute(provinceName);
		}else if(TextUtils.isEmpty(provinceName)){
			province_tv.setVisibility(View.GONE);
			city_tv.setVisibility(View.GONE);
			province_tv.setText(provinceName);
			city_tv.setText(cityName);
			new GetProvinceListTask().execute();
		}
	}
	
	//获取地区
	private class GetAreaListTask extends AsyncTask<String, Void, List<City>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		
		@Override
		protected List<City> doInBackground(String... params) {
			List<City> rs = null;
			try {
				String cityname = params[0];
				UserService us = new UserServiceImpl();
				rs = us.getArea(cityname);
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return rs;
		}
		
		@Override
		protected void onPostExecute(List<City> result) {
			// The level is set even when the fetch failed, so the empty list that follows is
			// treated as the area level.
			flag = 2;
			hideProgressDialog();
			// The list is cleared first, so a failed fetch leaves it empty rather than showing the
			// previous level.
			listAdapter.mData.clear();
			if(result != null){
				listAdapter.mData.addAll(result);
			}
			listAdapter.notifyDataSetChanged();
		}
		
	}
	
	//获取市
	private class GetCityListTask extends AsyncTask<String, Void, List<City>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		
		@Override
		protected List<City> doInBackground(String... params) {
			List<City> rs = null;
			try {
				String provincename = params[0];
				UserService us = new UserServiceImpl();
				rs = us.getCity(provincename);
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return rs;
		}
		
		@Override
		protected void onPostExecute(List<City> result) {
			// Marks the city list as shown, so the next tap stores a city.
			flag = 1;
			hideProgressDialog();
			listAdapter.mData.clear();
			if(result != null){
				listAdapter.mData.addAll(result);
			}
			listAdapter.notifyDataSetChanged();
		}
		
	}
	
	//获取省级
	private class GetProvinceListTask extends AsyncTask<Void, Void, List<City>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		
		@Override
		protected List<City> doInBackground(Void... params) {
			List<City> rs = null;
			try {
				UserService us = new UserServiceImpl();
				rs = us.getProvince();
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return rs;
		}
		
		@Override
		protected void onPostExecute(List<City> result) {
			// Marks the province list as shown, so the next tap stores a province.
			flag = 0;
			hideProgressDialog();
			listAdapter.mData.clear();
			if(result != null){
				listAdapter.mData.addAll(result);
			}
			listAdapter.notifyDataSetChanged();
		}
		
	}
	

	
}
