/*
 * Shows a two-level course category browser: a list of top-level categories and a grid of the
 * selected category's children, where tapping a child opens the course list for that child's
 * gc_id. onActivityCreated wires both adapters and starts GetCatTask, whose result fills the list
 * and immediately chains a GetChildCatTask for the first category. Tapping a list row marks it
 * selected and loads that row's children the same way. Both tasks fetch on a worker thread and
 * show the base progress dialog while running. On failure they toast the exception text and leave
 * the list or grid empty.
 */
package com.gardenix.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.gardenix.R;
import com.gardenix.activity.CourseListActivity;
import com.gardenix.adapter.GCGridAdapter;
import com.gardenix.adapter.GCListAdapter;
import com.gardenix.api.model.GoodsType;
import com.gardenix.api.serviceImpl.GoodsServiceImpl;
import com.gardenix.custom.TitleBar;
import com.gardenix.util.Config;

import java.util.List;

public class FragmentCourse extends BaseFragment {

    private TitleBar titleBar;
    private ListView course_lv;
    private GridView course_gv;
    private GCListAdapter gcListAdapter;
    private GCGridAdapter gcGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hides the whole layout while the fragment is marked as not menu-visible; getView is null
        // before onCreateView, hence the check.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        course_lv = (ListView) view.findViewById(R.id.course_lv);
        course_gv = (GridView) view.findViewById(R.id.course_gv);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setAppTitleBarTitle("课程");

        gcListAdapter = new GCListAdapter(getActivity());
        course_lv.setAdapter(gcListAdapter);

        // Uses the options built by super.onActivityCreated above, so this must stay after that
        // call.
        gcGridAdapter = new GCGridAdapter(getActivity(), options);
        course_gv.setAdapter(gcGridAdapter);

        course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter's selected position is updated before the fetch starts, so it
                // changes even if the child load then fails.
                gcListAdapter.setSelectedPos(position);
                gcListAdapter.notifyDataSetChanged();
                String gc_id = gcListAdapter.mData.get(position).getGc_id();
                new GetChildCatTask().execute(gc_id);
            }
        });
        course_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), CourseListActivity.class);
                // The id is read from the grid adapter's backing list at the tapped position, so
                // it matches whatever the latest GetChildCatTask loaded.
                String gc_id = gcGridAdapter.mData.get(position).getGc_id();
                intent.putExtra("gc_id", gc_id);
                startActivity(intent);
            }
        });
        new GetCatTask().execute();
    }

    private class GetCatTask extends AsyncTask<Void, Void, List<GoodsType>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected List<GoodsType> doInBackground(Void... params) {
            // Stays null when the request throws, which onPostExecute treats like an empty result.
            List<GoodsType> cat = null;
            try {
                cat = new GoodsServiceImpl().getCat(Config.client);
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
            }
            return cat;
        }

        @Override
        protected void onPostExecute(List<GoodsType> list) {
            // The dialog is dismissed before the isAdded check so it is not left showing when the
            // fragment was detached mid-request.
            hideProgressDialog();
            if (!isAdded()) {
                return;
            }

            // Clearing first makes each load replace the list rather than append; with a null or
            // empty result the list ends up empty and no child load starts.
            gcListAdapter.mData.clear();
            if (list != null && list.size() > 0) {
                gcListAdapter.mData.addAll(list);
                // Chains the child fetch for the first category, e.g. categories A, B, C load A's
                // children into the grid without a tap.
                new GetChildCatTask().execute(list.get(0).getGc_id());
            }
            gcListAdapter.notifyDataSetChanged();
        }
    }

    private class GetChildCatTask extends AsyncTask<String, Void, List<GoodsType>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected List<GoodsType> doInBackground(String... params) {
            List<GoodsType> childCat = null;
            try {
                String parent_id = params[0];
                childCat = new GoodsServiceImpl().getChildCat(Config.client, parent_id);
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
            }
            return childCat;
        }

        @Override
        protected void onPostExecute(List<GoodsType> list) {
            hideProgressDialog();
            if (!isAdded()) {
                return;
            }

            // The grid is always cleared, so a failed or empty child fetch leaves it blank instead
            // of showing the previous category's children.
            gcGridAdapter.mData.clear();
            if (list != null && list.size() > 0) {
                gcGridAdapter.mData.addAll(list);
            }
            gcGridAdapter.notifyDataSetChanged();
        }
    }

}
