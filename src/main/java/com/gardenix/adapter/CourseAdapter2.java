/*
 * Shows Goods in grid_item_0 cells with an image, a name and a price, reusing cells through a
 * ViewHolder tag. Images load through the shared image loader with the given options and the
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
import com.gardenix.api.model.Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表Adapter
 *
 */
public class CourseAdapter2 extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Public and starting empty, so callers and the CourseAdapter subclass fill it directly.
	 */
	public List<Goods> mData = null;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new BaseActivity.AnimateFirstDisplayListener();

	public CourseAdapter2(Context context, DisplayImageOptions options) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.options = options;
		this.mData = new ArrayList<Goods>();
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Goods getItem(int pos) {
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
			// Inflated with no parent, so layout_ attributes on the item's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.grid_item_0, null);
			holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Goods goods = getItem(position);
		// With the options from BaseActivity, a missing or failed image shows the placeholder
		// drawable.
		ImageLoader.getInstance().displayImage(goods.getGoods_image(), holder.pic_iv, options, animateFirstListener);
		holder.tv1.setText(goods.getGoods_name());
		// The price is shown as its string form followed by 元; for example, 99 becomes "99元".
		holder.price_tv.setText(goods.getGoods_price() + "元");

		return convertView;
	}

	public final class ViewHolder {
		public ImageView pic_iv;
		public TextView tv1;
		public TextView price_tv;
	}

}
