/*
 * Shows Order items in order_item rows with the goods image, name and price, reusing rows through
 * a ViewHolder tag. Images load through the shared loader with the given options and the
 * first-display fade listener.
 */
package com.gardenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.activity.BaseActivity;
import com.gardenix.api.model.order.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏Adapter
 *
 */
public class OrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty. Callers change it directly, and positions follow its order.
	 */
	public List<Order> mData = null;
	private DisplayImageOptions options;
	/**
	 * The fade record behind this listener is static, so a URI already faded in another adapter
	 * appears here without fading.
	 */
	private ImageLoadingListener animateFirstListener = new BaseActivity.AnimateFirstDisplayListener();

	public OrderAdapter(Context context, DisplayImageOptions options) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.options = options;
		this.mData = new ArrayList<Order>();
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
		// The row is inflated and its three views looked up only when the row is new. Recycled
		// rows get their views from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item, null);
			holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Order order = getItem(position);
		ImageLoader.getInstance().displayImage(order.getGoods_image(), holder.pic_iv, options, animateFirstListener);
		holder.name_tv.setText(order.getGoods_name());
		// The price is followed by 元; for example, a price of 50 shows "50元".
		holder.price_tv.setText(order.getGoods_price() + "元");

		return convertView;
	}

	public final class ViewHolder {
		public ImageView pic_iv;
		public TextView name_tv;
		public TextView price_tv;
	}

}
