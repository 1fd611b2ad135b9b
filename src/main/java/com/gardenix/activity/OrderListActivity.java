/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by four top tabs. Tapping
 * a tab slides the indicator bar under it, recolours the tab labels, sets state_type from the tab
 * index, and reloads page 1 through GetOrderListTask. Pulling down reloads page 1 and pulling up
 * fetches the next page. Both are appended to or replace the adapter's data on the UI thread. A
 * long press on an unpaid order offers cancellation through UpdateOrderTask, which reloads the
 * list when the server reports status 1.
 */
package com.gardenix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.adapter.OrderAdapter2;
import com.gardenix.api.model.User;
import com.gardenix.api.model.order.Order;
import com.gardenix.api.service.OrderService;
import com.gardenix.api.serviceImpl.OrderServiceImpl;
import com.gardenix.util.DeviceUtils;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {
	private OrderAdapter2 listAdapter;
	private PullToRefreshListView listView1;
	/**
	 * page is the page size sent to the service and curpage is the 1-based page number;
	 * GetOrderListTask resets curpage to 1 on refresh and adds 1 per pull-up, so after two
	 * pull-ups it is 3.
	 */
	private int page = 15,curpage = 1;
	/**
	 * Filter sent with every list request; kept in step with currIndex by setStateType, and the
	 * empty string selects the "all" tab.
	 */
	private String state_type = "";
	private User user;
	private Resources resources;
	/**
	 * position_one to position_three are the x offsets of tabs 1 to 3 in pixels, with tab 0 at
	 * offset 0. On a 1080 px wide screen they are 270, 540 and 810.
	 */
	private int offset=0;
	private int position_one;
	private int position_two;
	private int position_three;
	/**
	 * Index of the tab the indicator currently sits under; MyOnClickListener reads it as the
	 * animation start point before overwriting it.
	 */
	private int currIndex=0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		SharedUserInfoService sharedUserInfoService = SharedUserInfoService
				.getInstance(this);
		// The loaded user supplies the token used by every order request and by the detail URL
		// below.
		user = sharedUserInfoService.LoadConfig();

		Intent intent = getIntent();
		if (intent.hasExtra("state_type")) {
			state_type = intent.getStringExtra("state_type");
		}

		getTitleBar().setAppTitleBarTitle("我的订单");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		resources = getResources();
		String[] tabBarNames = new String[] { "全部", "待付款", "待报到", "待评价" };
		getTarBar().setTabButton(tabBarNames);

		DeviceUtils du = new DeviceUtils(OrderListActivity.this);
		int screenW = du.getScreenWidth();
		// Each tab gets an equal share of the width, and the indicator is one tab wide and 2 dp
		// high, pinned to the bottom of the tab bar.
		int w = screenW / tabBarNames.length;
		int h = du.dp2xp(2);
		position_one = screenW / tabBarNames.length;
		position_two = position_one * 2;
		position_three = position_one * 3;
		offset = 0;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.setMargins(offset, 0, 0, 0);
		getTarBar().getTabImage().setLayoutParams(lp);
		
		getTarBar().getTopTabText1().setOnClickListener(new MyOnClickListener(0));
		getTarBar().getTopTabText2().setOnClickListener(new MyOnClickListener(1));
		getTarBar().getTopTabText3().setOnClickListener(new MyOnClickListener(2));
		getTarBar().getTopTabText4().setOnClickListener(new MyOnClickListener(3));
		// Selects the initial tab from the caller's state_type by simulating a click, which also
		// starts the first load. GetOrderListTask delivers its result on the UI thread only after
		// onCreate returns, by which time listView1 and listAdapter below are assigned. A value
		// not in this chain selects no tab and starts no load.
		if("".equals(state_type)){
			currIndex = 0;
			getTarBar().getTopTabText1().performClick();
		}else if("state_new".equals(state_type)){
			currIndex=1;
			getTarBar().getTopTabText2().performClick();
		}else if("state_send".equals(state_type)){
			currIndex=2;
			getTarBar().getTopTabText3().performClick();
		}else if("state_noeval".equals(state_type)){
			currIndex=3;
			getTarBar().getTopTabText4().performClick();
		}
		listView1 = (PullToRefreshListView) findViewById(R.id.listView1);
		listAdapter = new OrderAdapter2(OrderListActivity.this, options);
		listView1.getRefreshableView().setAdapter(listAdapter);
		TextView tv = new TextView(OrderListActivity.this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("没有订单记录！");
		listView1.setEmptyView(tv);

		listView1.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the course detail page in WebActivity, passing the order's goods
						// id and the user's token as query parameters.
						Order order = (Order) parent.getAdapter().getItem(
								position);

						Intent intent = new Intent(OrderListActivity.this,WebActivity.class);
						intent.putExtra("title", "课程详情");
						String url = "https://wap.shop.example/index.php?act=goods";
						url +="&goods_id="+ order.getGoods_id()+"&token="+user.getToken();
						intent.putExtra("url", url);
						startActivity(intent);
					}
				});

		listView1.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final Order order = (Order) parent.getAdapter().getItem(
								position);
						// only unpaid orders can be cancelled
						if("state_new".equals(order.getState_type())){
							AlertDialog.Builder builder = new AlertDialog.Builder(
									OrderListActivity.this);
							builder.setMessage("确定取消订单?");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// Confirming sends the "order_cancel" action for this
											// order; the list is reloaded only if the server
											// answers with status 1.
											updateOrder("order_cancel", order.getOrder_id());
										}
									});
							builder.setNegativeButton("取消", null);
							builder.create().show();	
						}

						return true;
					}
				});

		// 刷新监听
		listView1
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both pull directions stamp the header with the current date and time
						// before loading; true means reload page 1 and false means fetch the next
						// page.
						String label = DateUtils.formatDateTime(
								OrderListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 调用接口数据
						new GetOrderListTask()
								.execute(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils
								.formatDateTime(
										OrderListActivity.this
												.getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 调用接口数据
						new GetOrderListTask()
								.execute(false);
					}
				});
	}
	/**
	 * Maps tab indices 0 to 3 to the filter values "", "state_new", "state_send" and
	 * "state_noeval", the same values onCreate accepts as an intent extra.
	 */
	private void setStateType(){
		if(currIndex==0){
			state_type = "";
		}else if(currIndex==1){
			state_type = "state_new";
		}else if(currIndex==2){
			state_type = "state_send";
		}else if(currIndex==3){
			state_type = "state_noeval";
		}
	}
	/**
	 * 异步线程处理数据绑定
	 */
	private class GetOrderListTask extends
			AsyncTask<Boolean, Void, List<Order>> {
		/**
		 * Remembers whether this run was a refresh, so onPostExecute knows whether to clear the
		 * old rows first.
		 */
		private boolean isRfresh=true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected List<Order> doInBackground(Boolean... params) {
			List<Order> orderList = null;
			try {
				// curpage is changed here on the background thread before the request, so the page
				// number moves even if the request then throws.
				isRfresh = params[0];
				if(isRfresh){
					curpage = 1;
				}else{
					curpage += 1;
				}
				OrderService orderService = new OrderServiceImpl();
				orderList = orderService.getOrderList(curpage, page, state_type,user.getToken());
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception the error text goes to sendMsg and null is returned, which
				// onPostExecute treats like an empty page.
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return orderList;
		}

		@Override
		protected void onPostExecute(List<Order> result) {
			listView1.onRefreshComplete();
			hideProgressDialog();
			// A refresh always clears the rows, so a refresh that returns nothing leaves the list
			// empty and shows the empty-view text.
			if(isRfresh){
				listAdapter.mData.clear();
			}
			// A non-empty page re-enables pull-up loading. A null or empty result allows only
			// pull-down and shows a completion toast, so further pages cannot be requested until a
			// refresh brings rows back.
			if (result != null && result.size() > 0) {
				listView1.setMode(PullToRefreshBase.Mode.BOTH);
				listAdapter.mData.addAll(result);
			}else{
				// 底部显示已全部加载完成
				listView1.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ToastUtils.showMyToast(OrderListActivity.this, "数据加载完成");
			}
			listAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Each listener is bound to one tab index and animates the indicator from the current tab's
	 * offset to its own. For example, going from tab 1 to tab 3 translates the bar from
	 * position_one to position_three.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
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
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
				}
				getTarBar().getTopTabText1().setTextColor(
						resources.getColor(R.color.selector_col));
				getTarBar().getTopTabText2().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText3().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText4().setTextColor(
						resources.getColor(R.color.normal_col));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0,
							0);
				}
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_one, 0, 0);
				}
				getTarBar().getTopTabText1().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText2().setTextColor(
						resources.getColor(R.color.selector_col));
				getTarBar().getTopTabText3().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText4().setTextColor(
						resources.getColor(R.color.normal_col));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two, 0,
							0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_two, 0, 0);
				}
				getTarBar().getTopTabText1().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText2().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText3().setTextColor(
						resources.getColor(R.color.selector_col));
				getTarBar().getTopTabText4().setTextColor(
						resources.getColor(R.color.normal_col));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_three,
							0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_three, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three,
							position_three, 0, 0);
				}
				getTarBar().getTopTabText1().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText2().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText3().setTextColor(
						resources.getColor(R.color.normal_col));
				getTarBar().getTopTabText4().setTextColor(
						resources.getColor(R.color.selector_col));
				break;
			default:
				break;
			}
			// currIndex must be updated before setStateType, because the new filter is derived
			// from it and the reload that follows uses it.
			currIndex = index;
			setStateType();
			new GetOrderListTask().execute(true);
			// fillAfter keeps the indicator at the animation's end position once the 300 ms
			// translation finishes, since the bar's layout margin stays at offset 0.
			animation.setFillAfter(true);
			animation.setDuration(300);
			getTarBar().getTabImage().startAnimation(animation);
		}
	}
	
	/**
	 * Starts UpdateOrderTask with the action name as its first parameter and the order id as its
	 * second.
	 */
	public void updateOrder(String state_type,String order_id){
		new UpdateOrderTask().execute(state_type, order_id);
	}
	
	private class UpdateOrderTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String state_type = "";
			String order_id ="";
			String result =null;
			try {
				state_type=params[0];
				order_id = params[1];
				OrderService orderService = new OrderServiceImpl();
				// The service returns the raw response body, which onPostExecute parses as JSON;
				// exceptions are reported through sendMsg and leave result null.
				result = orderService.updateOrder(user.getToken(), state_type, order_id);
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
					// A missing "status" key leaves -1 and is handled as a failure. On failure the
					// "error" string is shown, or an empty toast if that key is absent too.
					int status = -1;
					if (jsonObj.has("status")) {
						status = jsonObj.getInt("status");
					}

					if (status == 1) {
						ToastUtils.showMyToast(OrderListActivity.this, "操作成功");
						
						// A successful update reloads page 1 with the current tab filter, so a
						// cancelled order drops out of or updates within the visible list.
						new GetOrderListTask().execute(true);
					} else {
						String error = "";
						if (jsonObj.has("error")) {
							error = jsonObj.getString("error");
						}
						ToastUtils.showMyToast(OrderListActivity.this, error);
					}

				} catch (JSONException e) {
					// Unparseable responses are only printed to the stack trace and nothing is
					// shown to the user.
					e.printStackTrace();
				}
			}
			// Runs on every path, including null results and JSON errors, so the dialog opened in
			// onPreExecute is always dismissed.
			hideProgressDialog();
		}
	}
}
