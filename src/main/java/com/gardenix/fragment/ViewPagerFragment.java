/*
 * Pages through the host MainActivity's grid list in a view pager, with one indicator dot per page
 * and the current page's dot highlighted. setIndex and setAutoScroll set the starting page and
 * auto-advance before the view is created and started. With auto-scroll on, a single-thread
 * scheduler started in onStart posts to a main-thread handler every 5 seconds. The handler moves
 * the pager to the next page, wrapping to the first, and onStop shuts the scheduler down.
 */
package com.gardenix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardenix.R;
import com.gardenix.activity.MainActivity;
import com.gardenix.adapter.NoScrollGridViewPagerAdapter;
import com.gardenix.custom.NoScrollGridView;
import com.gardenix.custom.ViewPagerCustomDuration;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ViewPagerFragment extends BaseFragment {

    /**
     * Page shown first and the dot highlighted first; onCreateView reads it.
     */
    private int index = 0;
    /**
     * Checked in both onStart and onStop, which create and shut down the scheduler.
     */
    private boolean autoScroll = false;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    private ViewPagerCustomDuration viewPager;
    private ViewGroup group; //点的父级布局
    private ImageView[] dots; //点的集合
    private List<NoScrollGridView> gridList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be MainActivity; the cast supplies the grid list used as the pages.
        gridList = ((MainActivity)getActivity()).getGridList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_viewpager, null);

        viewPager = (ViewPagerCustomDuration) view.findViewById(R.id.viewpager);
        // Keeps every page in memory so grids are not rebuilt when swiped out of view.
        viewPager.setOffscreenPageLimit(gridList.size());
        viewPager.setAdapter(new NoScrollGridViewPagerAdapter(gridList));
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        viewPager.setScrollDurationFactor(4);

        dots = new ImageView[gridList.size()];
        group = (ViewGroup)view.findViewById(R.id.viewGroup);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewParams.setMargins(5,0,5,0);
        for (int i = 0; i < gridList.size(); i++) {
            ImageView dotView = new ImageView(getActivity());
            dotView.setLayoutParams(viewParams);
            dots[i] = dotView;
            if(i == index){
                dots[i].setBackgroundResource(R.drawable.dot_show);
            }else{
                dots[i].setBackgroundResource(R.drawable.dot_hide);
            }

            group.addView(dots[i]);
        }

        // A single page needs no indicator, so the dot row is hidden.
        if(gridList.size()<=1) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onStart() {
        if(autoScroll) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first advance comes after 5 seconds, then one every 5 seconds. A new executor is
            // made on each start because a shut-down executor cannot be reused.
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if(autoScroll) {
            scheduledExecutorService.shutdown();
        }
        super.onStop();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Highlights the selected page's dot and resets every other dot to the hidden image.
            for (int i = 0; i < dots.length; i++) {
                dots[position].setBackgroundResource(R.drawable.dot_show);

                if (position != i) {
                    dots[i].setBackgroundResource(R.drawable.dot_hide);
                }
            }
        }

        /**
         * 当前选择页的回调和滚动回调
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /********************** 定时器任务 ********************************/
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Bound to the thread that created the fragment, so the pager is only changed there. Message 1
     * carries the target page in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    viewPager.setCurrentItem(msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (viewPager) {
                Message message = handler.obtainMessage();
                message.what = 1;
                // Wraps past the last page: with 3 pages, page 2 advances to (2+1)%3 = 0.
                message.arg1 = (viewPager.getCurrentItem() + 1) % dots.length;
                message.sendToTarget();
            }
        }
    }
}
