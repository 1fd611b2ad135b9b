/*
 * Shows one page of a course list in the same cell layout as CourseAdapter2 by copying that page
 * into the inherited list.
 */
package com.gardenix.adapter;

import android.content.Context;

import com.gardenix.api.model.Goods;
import com.gardenix.fragment.FragmentHome;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 首页推荐课程Adapter（一页6个），格子同课程列表
 *
 */
public class CourseAdapter extends CourseAdapter2 {

	public CourseAdapter(Context context, List<Goods> list, int page, DisplayImageOptions options) {
		super(context, options);
		// 只取第page页
		int size = (int) FragmentHome.APP_PAGE_SIZE1;
		int start = page * size;
		// Example: with a page size of 6 and 14 courses, page 2 starts at 12 and ends at min(18,
		// 14), giving two items.
		mData.addAll(list.subList(start, Math.min(start + size, list.size())));
	}
}
