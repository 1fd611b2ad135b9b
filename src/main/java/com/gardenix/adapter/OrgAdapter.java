/*
 * Shows one page of organizations in grid_item_1 cells with a label image, a store name and a
 * distance. The constructor copies only that page out of the full list, so later changes to the
 * full list do not reach this adapter. Cells are reused through a ViewHolder tag.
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
import com.gardenix.api.model.Organization;
import com.gardenix.fragment.FragmentHome;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐机构Adapter（一页4个）
 *
 */
public class OrgAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Private and set once in the constructor, unlike the public lists of the other adapters.
	 */
	private List<Organization> mData;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new BaseActivity.AnimateFirstDisplayListener();

	public OrgAdapter(Context context, List<Organization> list, int page, DisplayImageOptions options) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.options = options;
		// 只取第page页
		int size = (int) FragmentHome.APP_PAGE_SIZE2;
		int start = page * size;
		// Example: with a page size of 4 and 10 organizations, page 2 starts at 8 and ends at
		// min(12, 10), giving two items. A page that starts past the end of the list makes subList
		// throw.
		this.mData = new ArrayList<Organization>(list.subList(start, Math.min(start + size, list.size())));
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Organization getItem(int pos) {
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
			convertView = mInflater.inflate(R.layout.grid_item_1, null);
			holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Organization org = getItem(position);
		ImageLoader.getInstance().displayImage(org.getStore_label(), holder.pic_iv, options, animateFirstListener);
		holder.tv2.setText(org.getStore_name());
		// The distance is shown as its string form followed by "km"; for example, 1.5 becomes
		// "1.5km".
		holder.distance.setText(org.getDistance() + "km");

		return convertView;
	}

	public final class ViewHolder {
		public ImageView pic_iv;
		public TextView tv2;
		public TextView distance;
	}

}
