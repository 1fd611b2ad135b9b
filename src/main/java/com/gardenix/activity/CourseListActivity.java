/*
 * Shows a paged, pull-to-refresh grid of goods loaded from HomeService. The list is filtered by
 * the category and store ids from the launching intent and by the search box text, and sorted by a
 * key/order pair chosen with three tab buttons. Tab clicks, search submits and pull gestures each
 * start a GetGoodsListTask: passing true restarts at page 1 and replaces the grid, while false
 * fetches the next page and appends it. The fields key, order, currIndex and curpage carry state
 * between the tab listener, setKeyOrder and the task. Tapping an item or the map button opens
 * WebActivity with a URL built from the store id, or the goods id and the saved user's token.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.adapter.CourseAdapter2;
import com.gardenix.api.model.Goods;
import com.gardenix.api.model.User;
import com.gardenix.api.service.HomeService;
import com.gardenix.api.serviceImpl.HomeServiceImpl;
import com.gardenix.util.Config;
import com.gardenix.util.DeviceUtils;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

/**
 * 说明：课程列表
 */
public class CourseListActivity extends BaseActivity {
	
	private Button app_titlebar_left_button;
	
	private User user;
	
	private PullToRefreshGridView mPullRefreshGridView;
	private CourseAdapter2 listAdapter;
	
	/**
	 * Passed to getGoodsList as the number of items per request; curpage is the 1-based page
	 * number that goes with it.
	 */
	private int page = 15;
	private int curpage = 1;
	
	private EditText search_edit;
	
	private TextView map_btn;
	
	private String gc_id = "";
	private String store_id = "";
	
	/**
	 * Sort tab index kept as a string ("0", "1" or "2"); onCreate parses currIndex from it, so a
	 * non-numeric "key" extra makes Integer.parseInt throw there.
	 */
	private String key = "0";
	private String order = "0";
	
	private Resources resources;
	
	/**
	 * Underline x positions in pixels: offset marks tab 0 and is always 0, position_one marks tab
	 * 1 and position_two marks tab 2.
	 */
	private int offset=0;
	private int currIndex = 0;
	private int position_one;
	private int position_two;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		
		SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(this);
		user = sharedUserInfoService.LoadConfig();

		Intent intent = getIntent();
		if(intent.hasExtra("gc_id")){
			gc_id = intent.getStringExtra("gc_id");
		}
		if(intent.hasExtra("store_id")){
			store_id = intent.getStringExtra("store_id");
		}
		if(intent.hasExtra("key")){
			key = intent.getStringExtra("key");
		}
		if(intent.hasExtra("order")){
			order = intent.getStringExtra("order");
		}
		// setKeyOrder then rewrites key and order from this index, so an incoming "order" extra is
		// replaced whenever key is 0, 1 or 2.
		currIndex = Integer.parseInt(key);
		
		setKeyOrder();
		
		app_titlebar_left_button = (Button) findViewById(R.id.app_titlebar_left_button);
		app_titlebar_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CourseListActivity.this.finish();
			}
		});

		resources = this.getResources();

		String[] tabBarNames = { "位置", "销量", "价格" };
		getTarBar().setTabButton(tabBarNames);

		// 获取屏幕宽度（像素）
		DeviceUtils du = new DeviceUtils(this);
		int screenW = du.getScreenWidth();

		// The underline is one tab wide; on a 1080-px screen w = 360, so position_one = 360 and
		// position_two = 720.
		int w = screenW / tabBarNames.length;
		int h = du.dp2xp(2);
		
		position_one = (screenW / tabBarNames.length);
		position_two = position_one * 2;

		offset = 0;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.setMargins(offset, 0, 0, 0);
		getTarBar().getTabImage().setLayoutParams(lp);

		getTarBar().getTopTabText1().setOnClickListener(new MyOnClickListener(0));
		getTarBar().getTopTabText2().setOnClickListener(new MyOnClickListener(1));
		getTarBar().getTopTabText3().setOnClickListener(new MyOnClickListener(2));
		
		// search_edit must be assigned before the performClick below, because the load that click
		// starts reads its text.
		search_edit = (EditText) findViewById(R.id.search_edit);
		// performClick runs MyOnClickListener, which highlights the tab, moves the underline and
		// starts the first page-1 load; if key is any other value no tab is selected and nothing
		// loads until the user acts.
		if("0".equals(key)){
			getTarBar().getTopTabText1().performClick();
		}else if("1".equals(key)){
			getTarBar().getTopTabText2().performClick();
		}else if("2".equals(key)){
			getTarBar().getTopTabText3().performClick();
		}
		
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers a hardware Enter press; both start a fresh page-1 search with
				// the current text, and returning true consumes every editor action.
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					new GetGoodsListTask().execute(true);
					
				}
				return true;
			}
		});
		
		search_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes Enter only when the action value is 3; every other key event returns
                // false and gets default handling.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == 3) {
                    return true;
                }
                return false;
            }
        });
		
		
		map_btn = (TextView) findViewById(R.id.map_btn);
		map_btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CourseListActivity.this,WebActivity.class);
				String title = "我的地图";
				intent.putExtra("title", title);
				
				String url = "http://wap.shop.example/index.php?act=map";
				// store_id is the intent extra, or an empty string when none was passed.
				url += "&store_id=" + store_id;
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		
		listAdapter = new CourseAdapter2(CourseListActivity.this,options);
		
		mPullRefreshGridView.getRefreshableView().setAdapter(listAdapter);
		
		/**
		 * 设置没有查到课程时的内容
		 */
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("没有查到课程！");
		// The grid shows this text view instead of items whenever the adapter is empty.
		mPullRefreshGridView.setEmptyView(tv);
		
		mPullRefreshGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				 Goods goods = (Goods) arg0.getAdapter().getItem(arg2);
				
				 Intent intent = new Intent(CourseListActivity.this,WebActivity.class);
				 String title = "课程详情";
				 intent.putExtra("title", title);
				 String url = "https://wap.shop.example/index.php?act=goods";
				 url += "&goods_id="+goods.getGoods_id();
				 // The token comes from the user loaded once in onCreate.
				 url += "&token="+user.getToken();
				 intent.putExtra("url", url);
				 startActivity(intent);
			}
		});
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			// 下拉刷新数据列表
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(CourseListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后一次刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			
				// Pull-down restarts at page 1 and replaces the grid contents.
				new GetGoodsListTask().execute(true);
			}

			// 上拉加载更多数据列表
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME	| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后一次刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up asks for the next page and appends it.
				new GetGoodsListTask().execute(false);
			}
		});
	}
	
	/**
	 * Maps the tab index to key/order: 0 gives ("0","1"), 1 gives ("1","0"), 2 gives ("2","1");
	 * any other index leaves both unchanged.
	 */
	private void setKeyOrder(){
		if(currIndex == 0){
			key = "0";
			order = "1";
		}else if(currIndex == 1){
			key = "1";
			order = "0";
		}else if(currIndex == 2){
			key = "2";
			order = "1";
		}
	}
	
	/**
	 * 页面TabBar切换页面
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Tab this listener selects: 0, 1 or 2.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Each case animates the underline from the old tab's x (chosen by currIndex) to the
			// clicked tab's x; e.g. going from tab 2 to tab 0 on a 1080-px screen moves it from
			// 720 to 0.
			Animation animation = null;
			switch (index) {
			case 0:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, 0, 0, 0);
				}

				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				}
				
				getTarBar().getTopTabText1().setTextColor(resources.getColor(R.color.selector_col));
				getTarBar().getTopTabText2().setTextColor(resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText3().setTextColor(resources.getColor(R.color.normal_col));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0, 0);
				}
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
				}
				
				getTarBar().getTopTabText1().setTextColor(resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText2().setTextColor(resources.getColor(R.color.selector_col));
				getTarBar().getTopTabText3().setTextColor(resources.getColor(R.color.normal_col));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_two, 0, 0);
				}
				
				getTarBar().getTopTabText1().setTextColor(resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText2().setTextColor(resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText3().setTextColor(resources.getColor(R.color.selector_col));
				break;
			default:
				break;
			}
			// Updated after the switch, which needs the old position, and before setKeyOrder,
			// which reads the new one.
			currIndex = index;
			
			setKeyOrder();
			
			// Every tab click, even on the tab already selected, reloads from page 1.
			new GetGoodsListTask().execute(true);
			
			// The layout margin stays at offset, so fill-after is what keeps the underline at its
			// new tab once the 300 ms slide ends.
			animation.setFillAfter(true);
			animation.setDuration(300);
			getTarBar().getTabImage().startAnimation(animation);
		}
	}
	
	private class GetGoodsListTask extends AsyncTask<Boolean, Void, List<Goods>> {
		/**
		 * Set from params[0] on the worker thread; onPostExecute reads it to decide whether to
		 * clear the grid first.
		 */
		private boolean isRfresh = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载对话框
			showProgressDialog();
		}
		@Override
		protected List<Goods> doInBackground(Boolean... params) {
			List<Goods> goodsList = null;
			try {
				// Only the first argument is read, so execute must be given one Boolean.
				isRfresh = params[0];
				
				// curpage is a shared field changed on the worker thread; e.g. starting from page
				// 1, two pull-ups request pages 2 and then 3.
				if (isRfresh) {
					curpage = 1;
				} else {
					curpage++;
				}
				HomeService service = new HomeServiceImpl();
				goodsList = service.getGoodsList(curpage, page,gc_id,store_id,search_edit.getText().toString().trim(),key,order,Config.X,Config.Y);

			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
				// A failed next-page load undoes its increment so the next pull-up asks for the
				// same page again; a failed refresh leaves curpage at 1.
				if (!isRfresh) {
					curpage--;
				}
			}
			// null means the request threw; an empty list means the server had no more items.
			return goodsList;
		}

		@Override
		protected void onPostExecute(List<Goods> list) {
			//停止动画
			mPullRefreshGridView.onRefreshComplete();
			hideProgressDialog();
			// The grid is cleared before the result is checked, so a refresh that fails (null)
			// leaves it empty.
			if (isRfresh) {
				listAdapter.mData.clear();
			}
			// A non-empty page enables both pull directions and is appended; an empty page turns
			// off pull-up and shows a done toast; null keeps the current mode and shows no toast.
			if (list != null&& list.size() > 0) {
				mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
				listAdapter.mData.addAll(list);
			} else if (list != null) {
				mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ToastUtils.showMyToast(CourseListActivity.this, "数据加载完成");
			}
			listAdapter.notifyDataSetChanged();
		}
	}

}
