/*
 * Binds the current user's orders to list rows, each showing the goods image, name, amount and one
 * action button. The button's label and enabled state come from the order's state type. A click
 * runs the matching action: it opens the web payment or evaluation page, or asks the hosting
 * OrderListActivity to confirm receipt. The user, and with it the token put into those page
 * addresses, is loaded once when the adapter is built and is shared by every row.
 */
package com.gardenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.activity.BaseActivity;
import com.gardenix.activity.OrderListActivity;
import com.gardenix.activity.WebActivity;
import com.gardenix.api.model.User;
import com.gardenix.api.model.order.Order;
import com.gardenix.util.DeviceUtils;
import com.gardenix.util.SharedUserInfoService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单Adapter
 * 
 */
public class OrderAdapter2 extends BaseAdapter {
	private LayoutInflater mInflater;
	public List<Order> mData = null;

	/**
	 * Display options passed on to the image loader for each goods image.
	 */
	private DisplayImageOptions options;
	/**
	 * Converts dp to pixels for the button padding.
	 */
	private DeviceUtils du;
	private User user;
	private Context context;

	public OrderAdapter2(Context context, DisplayImageOptions options) {
		super();
		// Created before the inflater and the list because getView relies on it for padding.
		this.du = new DeviceUtils(context);
		this.context = context;
		this.options = options;
		this.mInflater = LayoutInflater.from(context);
		this.mData = new ArrayList<Order>();

		SharedUserInfoService shareduserinfoservice = SharedUserInfoService
				.getInstance(context);
		// Read once here, so a later change of login is not seen by this adapter.
		user = shareduserinfoservice.LoadConfig();
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Order getItem(int pos) {
		return this.mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item2, null);
			holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.oper_tv = (TextView) convertView.findViewById(R.id.oper_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can reach the order bound to this row.
		final Order order = getItem(position);

		ImageLoader.getInstance().displayImage(order.getGoods_image(),
				holder.pic_iv, options, new BaseActivity.AnimateFirstDisplayListener());

		holder.name_tv.setText(order.getGoods_name());
		// The amount is shown with the yuan unit appended, for example 25.5 becomes "25.5元".
		holder.price_tv.setText(order.getOrder_amount() + "元");
		
		// Background and padding are applied on every bind, so a recycled row always gets the
		// button style.
		holder.oper_tv.setBackgroundResource(R.drawable.selector_button_bg2);
		holder.oper_tv.setPadding(du.dp2xp(20), du.dp2xp(10), du.dp2xp(20),
				du.dp2xp(10));
		// New orders get the pay label. The check stands apart from the chain below, but that
		// chain cannot match "state_new", so its result stays.
		if ("state_new".equals(order.getState_type())) {
			holder.oper_tv.setText("付款");
			holder.oper_tv.setEnabled(true);
		}
		// Orders that are paid, completed or cancelled get a disabled button. Orders that have
		// been sent or are waiting for evaluation keep the button enabled.
		if ("state_pay".equals(order.getState_type())) {// 待发货
			holder.oper_tv.setText("已付款");
			holder.oper_tv.setEnabled(false);
		} else if ("state_send".equals(order.getState_type())) {// 待收货
			holder.oper_tv.setText("报到");
			holder.oper_tv.setEnabled(true);
		} else if ("state_noeval".equals(order.getState_type())) {// 待评价
			holder.oper_tv.setText("评价");
			holder.oper_tv.setEnabled(true);
		} else if ("state_success".equals(order.getState_type())) {// 已完成
			holder.oper_tv.setText("已完成");
			holder.oper_tv.setEnabled(false);
		} else if ("state_cancel".equals(order.getState_type())) {// 已取消
			holder.oper_tv.setText("已取消");
			holder.oper_tv.setEnabled(false);
		}

		// A fresh listener is set on each bind and replaces the one left by the previous order on
		// a recycled row.
		holder.oper_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state is read again at click time. A new order opens the checkout page with
				// the token, goods id and pay_sn; a sent order casts the context to
				// OrderListActivity to mark it received, so that context must be that activity; an
				// order awaiting evaluation opens the evaluate page.
				if ("state_new".equals(order.getState_type())) {// 付款
					Intent intent = new Intent(context, WebActivity.class);
					// The user token is put into the query string, so the page is opened in the
					// user's own session.
					String url = "https://wap.shop.example/index.php?act=goods&op=pay&token="
							+ user.getToken()
							+ "&goods_id="
							+ order.getGoods_id() + "&pay_sn=" + order.getPay_sn();
					intent.putExtra("title", "收银台");
					intent.putExtra("url", url);
					context.startActivity(intent);
				}else if ("state_send".equals(order.getState_type())) {// 待收货
					((OrderListActivity)context).updateOrder("order_receive", order.getOrder_id());
				} else if ("state_noeval".equals(order.getState_type())) {// 待评价
					// The evaluation page is keyed by order id rather than goods id.
					Intent intent = new Intent(context, WebActivity.class);
					String url = "https://wap.shop.example/index.php?act=evaluate&token="
							+ user.getToken()
							+ "&order_id=" + order.getOrder_id();
					intent.putExtra("title", "评价");
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public ImageView pic_iv;
		public TextView name_tv;
		public TextView price_tv;
		public TextView oper_tv;
	}

}
