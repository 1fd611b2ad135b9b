/*
 * Feeds the home banner carousel. Each row inflates image_item and loads the banner's adv_pic
 * through the shared image loader with the given options. Rows are reused through a ViewHolder
 * stored as the view's tag, so views are looked up only when a row is first inflated.
 */
package com.gardenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gardenix.R;
import com.gardenix.activity.BaseActivity;
import com.gardenix.api.model.Banner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图Adapter（ViewFlow）
 *
 */
public class BannerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty. getCount and getItem read it directly, so changes to it need
	 * notifyDataSetChanged before the carousel shows them.
	 */
	public List<Banner> mData = null;
	private DisplayImageOptions options;
	/**
	 * Fade-in listener. Its record of shown URIs is static and shared with every other adapter
	 * that uses this listener type.
	 */
	private ImageLoadingListener animateFirstListener = new BaseActivity.AnimateFirstDisplayListener();

	public BannerAdapter(Context context, DisplayImageOptions options) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.options = options;
		this.mData = new ArrayList<Banner>();
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Banner getItem(int pos) {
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
			convertView = mInflater.inflate(R.layout.image_item, null);
			holder.adv_iv = (ImageView) convertView.findViewById(R.id.adv_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With the options built in BaseActivity, an empty or failing adv_pic shows the
		// placeholder drawable.
		ImageLoader.getInstance().displayImage(getItem(position).getAdv_pic(), holder.adv_iv, options, animateFirstListener);

		return convertView;
	}

	public final class ViewHolder {
		public ImageView adv_iv;
	}

}
