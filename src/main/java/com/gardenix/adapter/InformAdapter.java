/*
 * Shows Notice rows in inform_item with a read-state icon, a title and a body, reusing rows
 * through a ViewHolder tag.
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
import com.gardenix.api.model.notice.Notice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表Adapter
 *
 */
public class InformAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty. Callers fill it directly, and positions follow list order.
	 */
	public List<Notice> mData = null;

	// 图标是本地图片，options不用
	public InformAdapter(Context context, DisplayImageOptions options) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mData = new ArrayList<Notice>();
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Notice getItem(int pos) {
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
			convertView = mInflater.inflate(R.layout.inform_item, null);
			holder.msg_iv = (ImageView) convertView.findViewById(R.id.msg_iv);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.body_tv = (TextView) convertView.findViewById(R.id.body_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Notice notice = getItem(position);
		// message_open为"1"是未读
		if ("1".equals(notice.getMessage_open())) {
			holder.msg_iv.setImageResource(R.drawable.notread);
		} else {
			holder.msg_iv.setImageResource(R.drawable.read);
		}
		// Both texts are set on every bind for the same reason, so recycled rows never show stale
		// text.
		holder.title_tv.setText(notice.getMessage_title());
		holder.body_tv.setText(notice.getMessage_body());

		return convertView;
	}

	public final class ViewHolder {
		public ImageView msg_iv;
		public TextView title_tv;
		public TextView body_tv;
	}

}
