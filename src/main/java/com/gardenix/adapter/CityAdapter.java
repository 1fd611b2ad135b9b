/*
 * Lists City items by area name in city_item rows, reusing row views through a ViewHolder stored
 * as the view's tag.
 */
package com.gardenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.api.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区列表Adapter
 *
 */
public class CityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty. Callers change it directly, and getItem positions follow its order.
	 */
	public List<City> mData = null;

	public CityAdapter(Context context) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mData = new ArrayList<City>();
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public City getItem(int pos) {
		return this.mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled view already carries its holder, so view lookups happen only once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.city_item, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name_tv.setText(getItem(position).getArea_name());

		return convertView;
	}

	public final class ViewHolder {
		public TextView name_tv;
	}

}
