/*
 * Shows the stored user's favorites in a pull-to-refresh list that loads from OrderService one
 * page at a time. A tap opens the item in WebActivity, and a long press deletes it after a confirm
 * dialog. onCreate loads the user, wires the listeners and starts a first refresh.
 * GetFavoritesTask fetches a page off the UI thread and merges it into the adapter's mData, and
 * DeleteFavTask removes one row once the server confirms. curpage and currentLongClickPostion are
 * shared between the listeners and the tasks.
 */
package com.gardenix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardenix.R;
import com.gardenix.adapter.OrderAdapter;
import com.gardenix.api.model.User;
import com.gardenix.api.model.order.Order;
import com.gardenix.api.service.OrderService;
import com.gardenix.api.serviceImpl.OrderServiceImpl;
import com.gardenix.util.Config;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity {
	private PullToRefreshListView listView1;
	private OrderAdapter listAdapter;
	/**
	 * page is the page size sent with every request, and curpage is the 1-based page last asked
	 * for; after a refresh and two pull-ups curpage is 3.
	 */
	private int page = 10, curpage = 1;
	private User user;
	/**
	 * Adapter index of the row last long-pressed, kept so DeleteFavTask's result removes that same
	 * row; -1 until the first long press.
	 */
	private int currentLongClickPostion = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);

		SharedUserInfoService sharedUserInfoService = SharedUserInfoService
				.getInstance(this);
		// Loaded before any task starts, since every request reads the user id and token from it.
		user = sharedUserInfoService.LoadConfig();

		getTitleBar().setAppTitleBarTitle("我的收藏");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listAdapter = new OrderAdapter(this, options);
		listView1 = (PullToRefreshListView) findViewById(R.id.listView1);
		listView1.getRefreshableView().setAdapter(listAdapter);
		listView1.setMode(PullToRefreshBase.Mode.BOTH);

		listView1.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The refreshable ListView counts the pull-to-refresh header as row 0, so
						// one is subtracted to index mData.
						int position = arg2 - 1;
						Order order = listAdapter.mData.get(position);
						Intent in = new Intent(MyFavoriteActivity.this,
								WebActivity.class);
						in.putExtra("title", "课程详情");
						String url = "https://wap.mall.example/index.php?act=goods";
						// The link carries the favorite's fav id and the user's token as query
						// parameters.
						String goodsUrl = url + "&goods_id=" + order.getFav_id()
								+ "&token=" + user.getToken();
						in.putExtra("url", goodsUrl);
						startActivity(in);

					}
				});

		listView1.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Same header offset as the click listener.
						currentLongClickPostion = position - 1;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyFavoriteActivity.this);
						builder.setMessage("确定删除?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										new DeleteFavTask().execute(listAdapter.mData
												.get(currentLongClickPostion)
												.getFav_id());
									}
								});
						builder.setNegativeButton("取消", null);
						builder.create().show();
						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						return true;
					}
				});

		listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						MyFavoriteActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetFavoritesTask().execute(true);
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Load the next page
				new GetFavoritesTask().execute(false);
			}
		});

		new GetFavoritesTask().execute(true);

	}

	private class GetFavoritesTask extends AsyncTask<Boolean, Void, List<Order>> {

		/**
		 * Records the mode doInBackground ran in, so onPostExecute knows whether to replace or
		 * append rows.
		 */
		private boolean isRfresh = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected List<Order> doInBackground(Boolean... params) {
			List<Order> list = null;
			try {
				isRfresh = params[0];
				// true restarts at page 1, while false asks for the page after curpage.
				if (isRfresh) {
					// refresh
					curpage = 1;
				} else {
					// more
					curpage++;
				}

				OrderService orderService = new OrderServiceImpl();
				list = orderService.getFavorites(curpage, page,
						user.getUserid(), Config.client, user.getToken());
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the list stays null, which onPostExecute treats as no data but
				// without clearing the rows already shown.
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Order> list) {
			// Ends the pull animation first, whatever the outcome.
			listView1.onRefreshComplete();
			hideProgressDialog();
			// A non-empty page restores both pull directions; a refresh replaces the rows, while
			// paging appends after them.
			if (list != null && list.size() > 0) {
				listView1.setMode(PullToRefreshBase.Mode.BOTH);
				if (isRfresh) {
					listAdapter.mData.clear();
				}
				listAdapter.mData.addAll(list);
				listAdapter.notifyDataSetChanged();
			} else {
				// An empty refresh clears the rows, but a null result from a failed request keeps
				// them. Either way pull-up paging is turned off until a later load returns items.
				if (isRfresh && list != null) {
					listAdapter.mData.clear();
					listAdapter.notifyDataSetChanged();
				}
				ToastUtils.showMyToast(MyFavoriteActivity.this, "数据加载完成");
				listView1.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

	}

	private class DeleteFavTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String fav_id = params[0];
				OrderService orderService = new OrderServiceImpl();
				result = orderService.deleteFav(fav_id, user.getUserid(),
						Config.client, user.getToken());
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
					// A missing status field stays -1 and takes the error branch; only status 1
					// counts as success.
					int status = -1;
					if (jsonObj.has("status")) {
						status = jsonObj.getInt("status");
					}

					if (status == 1) {
						listAdapter.mData.remove(currentLongClickPostion);
						listAdapter.notifyDataSetChanged();
						ToastUtils.showMyToast(MyFavoriteActivity.this, "删除成功");
					} else {
						String error = "";
						if (jsonObj.has("error")) {
							// The error text is shown as is, or as an empty toast when the
							// response has no error field.
							error = jsonObj.getString("error");
						}
						ToastUtils.showMyToast(MyFavoriteActivity.this, error);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Hidden after both branches and after a JSON parse failure, which is only printed.
			hideProgressDialog();
		}
	}
}
