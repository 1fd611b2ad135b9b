/*
 * Shows the signed-in user's notices in a pull-to-refresh list, loaded page by page on a
 * background task. Pulling down reloads page 1 and replaces the adapter data. Pulling up asks for
 * the next page and appends it; curpage is shared between the refresh listeners and
 * GetInfoListTask. Tapping a row opens a web page for that notice and marks it read locally. A
 * long press asks for confirmation, then runs DeleteMsgTask, which removes the row saved in
 * currentLongClickPostion once the server reports success. The user loaded in onActivityCreated
 * supplies the id and token for every request and detail URL, so it must be loaded before any task
 * runs.
 */
package com.gardenix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.activity.WebActivity;
import com.gardenix.adapter.InformAdapter;
import com.gardenix.api.model.User;
import com.gardenix.api.model.notice.Notice;
import com.gardenix.api.service.NoticeService;
import com.gardenix.api.serviceImpl.NoticeServiceImpl;
import com.gardenix.broadcast.BroadcastUtil;
import com.gardenix.custom.TitleBar;
import com.gardenix.util.Config;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInform extends BaseFragment {

    /**
     * Page size passed to the service, not a page number: each request asks for up to 10 notices.
     */
    private int page = 10;
    /**
     * 1-based number of the last page requested. It is reset to 1 on refresh, advanced on
     * load-more, and stepped back when that load throws.
     */
    private int curpage = 1;

    private TitleBar titleBar;

    private PullToRefreshListView listView1;
    private InformAdapter listAdapter;

    /**
     * Adapter index of the row chosen by the last long press. The delete dialog and
     * DeleteMsgTask.onPostExecute both read it to act on that same row. It is -1 until a long
     * press happens.
     */
    private int currentLongClickPostion = -1;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Shows or hides the whole fragment view along with its menu visibility, so only the
        // selected tab's view takes space; before the view exists there is nothing to change.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_inform, container, false);

        titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        listView1 = (PullToRefreshListView) view.findViewById(R.id.listView1);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setAppTitleBarTitle("通知");

        SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(getActivity());
        // Loaded before any task starts, because both tasks and the item click read the user's id
        // and token.
        user = sharedUserInfoService.LoadConfig();

        listAdapter = new InformAdapter(getActivity(), options);
        listView1.getRefreshableView().setAdapter(listAdapter);
        // BOTH enables pull-down refresh and pull-up load-more. GetInfoListTask narrows this to
        // PULL_FROM_START when a load returns nothing, and restores it when data comes back.
        listView1.setMode(Mode.BOTH);

        // This view is shown in place of the list whenever the adapter holds no notices.
        TextView emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("没有通知消息！");
        listView1.setEmptyView(emptyView);

        listView1.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header as row 0, so the click position is
                // one ahead of the adapter index; tapping the third notice gives position 3 and
                // index 2.
                int postion = position - 1;
                Notice notice = listAdapter.mData.get(postion);

                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "通知详情");
                String url = "https://wap.shop.example/index.php?act=message";
                // The detail URL carries the notice's id, its type and the user's token as query
                // parameters.
                url += "&message_id=" + notice.getMessage_id() + "&message_type=" + notice.getMessage_type() + "&token=" + user.getToken();
                intent.putExtra("url", url);
                startActivity(intent);

                // A message_open of "1" is treated as unread. It is flipped to "0" in place so the
                // row redraws as read, and a broadcast asks listeners to update the unread count;
                // no server call is made here.
                if ("1".equals(notice.getMessage_open())) {
                    notice.setMessage_open("0");
                    listAdapter.notifyDataSetChanged();

                    BroadcastUtil
                            .sendBroadcastUpdate_UnreadMsg(getActivity());
                }
            }
        });

        listView1.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,
                                           View arg1, int position, long arg3) {
                // Same header offset as the click handler. The index is kept in a field because
                // the dialog and the delete task run after this method returns.
                currentLongClickPostion = position - 1;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确定删除?");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Only the message id goes to the task; the row to remove
                                // afterwards is read again from currentLongClickPostion.
                                new DeleteMsgTask().execute(listAdapter.mData.get(currentLongClickPostion).getMessage_id());
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.create().show();

                // Returning true consumes the long press, so it does not also fire a normal item
                // click.
                return true;
            }
        });

        listView1.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Uses the time of this refresh as the header's last-updated label.
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // true means refresh: the task resets to page 1 and replaces the list.
                new GetInfoListTask().execute(true);

                // Each pull also broadcasts an unread-message update, so unread counts elsewhere
                // are refreshed along with the list.
                BroadcastUtil
                        .sendBroadcastUpdate_UnreadMsg(getActivity());
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // false means load-more: the task moves to the next page and appends it.
                new GetInfoListTask().execute(false);

                BroadcastUtil
                        .sendBroadcastUpdate_UnreadMsg(getActivity());
            }
        });

        // Initial load, run as a refresh once the views and adapter are ready.
        new GetInfoListTask().execute(true);
    }

    private class GetInfoListTask extends AsyncTask<Boolean, Void, List<Notice>> {

        /**
         * Tells onPostExecute whether to replace or append. It is set from the first execute
         * argument in doInBackground.
         */
        private boolean isRfresh = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected List<Notice> doInBackground(Boolean... params) {
            List<Notice> listdata = null;
            try {
                isRfresh = params[0];
                // After pages 1 and 2 have loaded, a pull-up sets curpage to 3 and a pull-down
                // sets it back to 1.
                if (isRfresh) {
                    curpage = 1;
                } else {
                    curpage++;
                }

                NoticeService service = new NoticeServiceImpl();
                listdata = service.getList(curpage, page, user.getUserid(), Config.client, user.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                // A failed request shows the exception text through the fragment's message handler
                // and returns null.
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
                // Undoes the increment so the next load-more asks for the same page again; a
                // refresh simply stays on page 1.
                if (!isRfresh) {
                    curpage--;
                }
            }

            return listdata;
        }

        @Override
        protected void onPostExecute(List<Notice> result) {

            // Ends the pull animation and the progress dialog whether or not data arrived.
            listView1.onRefreshComplete();
            hideProgressDialog();

            // A non-empty page turns load-more back on. A refresh clears the old rows first, while
            // load-more appends after them.
            if (result != null && result.size() > 0) {
                listView1.setMode(Mode.BOTH);

                if (isRfresh) {
                    listAdapter.mData.clear();
                }
                listAdapter.mData.addAll(result);
                listAdapter.notifyDataSetChanged();
            }
            else {
                // An empty page on refresh means there are no notices, so the list is cleared and
                // the empty view shows. A null result from a failure leaves the current rows in
                // place. In every branch here pull-up is switched off, so no further pages are
                // requested until a load returns data.
                if (isRfresh && result != null) {
                    listAdapter.mData.clear();
                    listAdapter.notifyDataSetChanged();
                }
                ToastUtils.showMyToast(getActivity(), "数据加载完成");
                listView1.setMode(Mode.PULL_FROM_START);
            }
        }
    }

    private class DeleteMsgTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the raw response text, or null if the call threw and the error was already
            // shown.
            String result = null;
            try {
                String msg_id = params[0];
                NoticeService service = new NoticeServiceImpl();
                result = service.deleteMsg(msg_id, user.getUserid(), Config.client, user.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // A null or empty result means the request failed and was already reported, so only
            // the progress dialog is hidden.
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Defaults to -1, so a response without a status field is handled as a
                    // failure.
                    int status = -1;
                    if (jsonObj.has("status")) {
                        status = jsonObj.getInt("status");
                    }
                    if (status == 1) {
                        // Removes the row at the index stored by the long press, which was the
                        // deleted notice's position when the dialog opened.
                        listAdapter.mData.remove(currentLongClickPostion);
                        listAdapter.notifyDataSetChanged();
                        ToastUtils.showMyToast(getActivity(), "删除成功");
                    } else {
                        // Shows the server's error text, or an empty toast when the response has
                        // none.
                        String error = "";
                        if(jsonObj.has("error")) {
                            error = jsonObj.getString("error");
                        }
                        ToastUtils.showMyToast(getActivity(), error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            hideProgressDialog();
        }
    }
}
