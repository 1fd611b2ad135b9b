/*
 * Shows GoodsType entries in gc_grid_item cells, each with an image from gc_image and the gc_name
 * text. Cells are reused through a ViewHolder tag, and images load through the shared loader with
 * the fade-in listener.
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
import com.gardenix.api.model.GoodsType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 子分类网格Adapter
 *
 */
public class GCGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty. Callers change it directly, and getItem positions follow its order.
	 */
	public List<GoodsType> mData = null;
	private DisplayImageOptions options;
	/**
	 * One listener per adapter, but its record of already shown URIs is static and shared with
	 * every other adapter.
	 */
	private ImageLoadingListener animateFirstListener = new BaseActivity.AnimateFirstDisplayListener();

	public GCGridAdapter(Context context, DisplayImageOptions options) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.options = options;
		this.mData = new ArrayList<GoodsType>();
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public GoodsType getItem(int pos) {
		return this.mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new cell is made only when none is recycled. Otherwise the holder saved in the tag
		// supplies the views without searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gc_grid_item, null);
			holder.gc_iv = (ImageView) convertView.findViewById(R.id.gc_iv);
			holder.gc_tv = (TextView) convertView.findViewById(R.id.gc_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodsType type = getItem(position);
		ImageLoader.getInstance().displayImage(type.getGc_image(), holder.gc_iv, options, animateFirstListener);
		holder.gc_tv.setText(type.getGc_name());

		return convertView;
	}

	public final class ViewHolder {
		public ImageView gc_iv;
		public TextView gc_tv;
	}

}
