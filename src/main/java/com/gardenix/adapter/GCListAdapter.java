/*
 * Shows product categories as a single-line list in which one row, chosen by position, is drawn
 * with a white background and every other row with a light grey one. getView inflates or reuses a
 * row, caches its TextView in a ViewHolder tag, picks the background from selectedPos and then
 * fills in the category name.
 */
package com.gardenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.api.model.GoodsType;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类列表Adapter
 *
 */
public class GCListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Public and filled directly by callers; getCount and getItem read it on every layout pass.
	 */
	public List<GoodsType> mData = null;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPos is called.
	 */
	private int selectedPos = 0;


	public GCListAdapter(Context context) {
		super();

		this.mInflater = LayoutInflater.from(context);
		this.mData = new ArrayList<GoodsType>();
	}


	/**
	 * Only stores the index, so the list must be refreshed before the new highlight appears.
	 */
	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gc_list_item, null);
			holder.gc_tv = (TextView) convertView.findViewById(R.id.gc_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set a colour because a recycled row keeps whatever background it had
		// before.
		if(selectedPos == position){
			convertView.setBackgroundColor(Color.WHITE);
		}else{
			convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
		}
		
		
		holder.gc_tv.setText(getItem(position).getGc_name());


		return convertView;
	}

	public final class ViewHolder {
		public TextView gc_tv;

	}

}
