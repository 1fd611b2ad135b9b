/*
 * Pages a list of prepared grid views. Each page is the grid view itself, added to the pager when
 * it is instantiated and removed when it is destroyed.
 */
package com.gardenix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gardenix.custom.NoScrollGridView;

import java.util.List;

/**
 * 首页网格分页Adapter，每页一个NoScrollGridView
 *
 */
public class NoScrollGridViewPagerAdapter extends PagerAdapter {
	/**
	 * Held by reference, so the page count follows changes to the caller's list.
	 */
	private List<NoScrollGridView> gridList;

	public NoScrollGridViewPagerAdapter(List<NoScrollGridView> gridList) {
		super();
		this.gridList = gridList;
	}

	@Override
	public int getCount() {
		return gridList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as the page key, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NoScrollGridView gridView = gridList.get(position);
		// 页面重建时先从旧的ViewPager移除
		if (gridView.getParent() != null) {
			((ViewGroup) gridView.getParent()).removeView(gridView);
		}
		// A view can have only one parent, so this call would throw if the view were still
		// attached elsewhere.
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
