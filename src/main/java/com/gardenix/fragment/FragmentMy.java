/*
 * Builds the account tab, which shows the user's avatar and nickname plus counts of orders in
 * three states. It also links to settings, the account page, the order lists and favorites. On
 * activity creation it loads the stored user, wires the click handlers and starts GetMineTask to
 * fetch the profile summary. It then registers a receiver for nickname and photo updates.
 * GetMineTask fills the views from the JSON response, and MyBroadcastReceiver later overwrites the
 * nickname or avatar when other screens broadcast a change. The receiver registered in
 * onActivityCreated is unregistered in onDestroy.
 */
package com.gardenix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.activity.AccountActivity;
import com.gardenix.activity.BaseActivity;
import com.gardenix.activity.MyFavoriteActivity;
import com.gardenix.activity.OrderListActivity;
import com.gardenix.activity.SettingActivity;
import com.gardenix.api.model.User;
import com.gardenix.api.service.OrderService;
import com.gardenix.api.serviceImpl.OrderServiceImpl;
import com.gardenix.broadcast.BroadcastUtil;
import com.gardenix.custom.TitleBar;
import com.gardenix.util.Config;
import com.gardenix.util.SharedUserInfoService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMy extends BaseFragment {

    private TitleBar titleBar;
    private ImageView my_iv;
    private TextView nick_tv;
    /**
     * Buttons for the three order states. GetMineTask replaces their labels with labels that
     * include counts.
     */
    private Button btn_new, btn_send, btn_noeval;
    private LinearLayout cart_ll;
    private LinearLayout favorite_ll;
    /**
     * Registered on the host activity in onActivityCreated and unregistered from it in onDestroy.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    private User user;
    /**
     * Avatar display options shared by the initial load and the photo-update broadcast.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A placeholder image covers loading, a missing URL and failure. Images are cached in
        // memory and on disk, and the rounded displayer draws the avatar with a corner radius of
        // 180.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_no_found)
                .showImageForEmptyUri(R.drawable.img_no_found)
                .showImageOnFail(R.drawable.img_no_found)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(180)).build();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Shows or hides the whole fragment view along with its menu visibility; before the view
        // exists there is nothing to change.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        my_iv = (ImageView) view.findViewById(R.id.my_iv);
        nick_tv = (TextView) view.findViewById(R.id.nick_tv);
        btn_new = (Button) view.findViewById(R.id.btn_new);
        btn_send = (Button) view.findViewById(R.id.btn_send);
        btn_noeval = (Button) view.findViewById(R.id.btn_noeval);
        cart_ll = (LinearLayout) view.findViewById(R.id.cart_ll);
        favorite_ll = (LinearLayout) view.findViewById(R.id.favorite_ll);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(getActivity());
        // Loaded before GetMineTask starts, because the task reads the user's id and token.
        user = sharedUserInfoService.LoadConfig();

        titleBar.setAppTitleBarTitle("我的");
        titleBar.setAppTitleBarRightButton("设置", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(mIntent);
            }
        });

        my_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AccountActivity.class);
                startActivity(mIntent);
            }
        });

        // Each order button opens the order list filtered by its own state key.
        btn_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrderListActivity("state_new");
            }
        });

        btn_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrderListActivity("state_send");
            }
        });

        btn_noeval.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrderListActivity("state_noeval");
            }
        });

        cart_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The all-orders row passes an empty state key instead of a state.
                startOrderListActivity("");
            }
        });

        favorite_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), MyFavoriteActivity.class);
                startActivity(mIntent);
            }
        });

        // Fetches the summary once per activity creation; later changes arrive only by broadcast.
        new GetMineTask().execute();

        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastUtil.BROADCAST_UPDATE_NI);
        myIntentFilter.addAction(BroadcastUtil.BROADCAST_UPDATE_UPDATEPHOTO);
        // Registered on the activity rather than the fragment, so onDestroy must unregister it
        // from the same activity.
        getActivity().registerReceiver(myBroadcastReceiver, myIntentFilter);
    }

    /**
     * Fetches the profile and order counts on a background thread and applies them on the UI
     * thread, without a progress dialog.
     */
    private class GetMineTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                OrderService service = new OrderServiceImpl();
                // Returns the raw JSON text, or null if the call threw and the error was already
                // shown.
                result = service.getMine(user.getUserid(), Config.client, user.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null && !"".equals(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // status, and error on failure, are read with getString. A response missing
                    // either throws JSONException, and the views stay unchanged.
                    String status = obj.getString("status");
                    if (!"1".equals(status)) {
                        String error = obj.getString("error");
                        sendMsg(SHOW_MESSAGE, error);
                    } else {
                        // Defaults used when a field is absent: no avatar URL, no nickname and
                        // zero for each count.
                        String member_avatar = "";
                        String member_ni = "";
                        // orderB, orderC and orderD feed the labels of btn_new, btn_send and
                        // btn_noeval respectively.
                        String orderB = "0", orderC = "0", orderD = "0";

                        JSONObject datas = obj.getJSONObject("datas");
                        if(datas.has("member_avatar")) {
                            member_avatar = datas.getString("member_avatar");
                        }
                        if(datas.has("member_ni")) {
                            member_ni = datas.getString("member_ni");
                        }
                        if(datas.has("orderB")) {
                            orderB = datas.getString("orderB");
                        }
                        if(datas.has("orderC")) {
                            orderC = datas.getString("orderC");
                        }
                        if(datas.has("orderD")) {
                            orderD = datas.getString("orderD");
                        }

                        ImageLoadingListener animateFirstListener = new BaseActivity.AnimateFirstDisplayListener();
                        // With an empty avatar URL, the options show the placeholder image.
                        ImageLoader.getInstance().displayImage(member_avatar, my_iv, options, animateFirstListener);
                        // The nickname view keeps its layout text when the name is missing or the
                        // server sent the literal text "null".
                        if(!TextUtils.isEmpty(member_ni)
                                && !"null".equals(member_ni)) {
                            nick_tv.setText(member_ni);
                        }

                        // Each label becomes the state name plus the count in brackets; for
                        // example, an orderB of 2 shows the first label followed by (2).
                        btn_new.setText("待付款(" + orderB + ")");
                        btn_send.setText("待报到(" + orderC + ")");
                        btn_noeval.setText("待评价(" + orderD + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Opens the order list with the given state key in the state_type extra.
     */
    private void startOrderListActivity(String state_type) {
        Intent mIntent = new Intent(getActivity(), OrderListActivity.class);
        mIntent.putExtra("state_type", state_type);
        startActivity(mIntent);
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where the fragment is destroyed before onActivityCreated
        // registered the receiver.
        if (myBroadcastReceiver != null) {
            getActivity().unregisterReceiver(myBroadcastReceiver);
        }

        super.onDestroy();
    }

    /**
     * Applies nickname and avatar changes made on other screens without fetching the summary
     * again.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BroadcastUtil.BROADCAST_UPDATE_NI)) {
                if (intent != null) {
                    // Nickname broadcasts carry the new name in the ni extra. It is shown as sent,
                    // without the "null" check that GetMineTask applies.
                    String ni = intent.getStringExtra("ni");
                    nick_tv.setText(ni);
                }
            } else if (action.equals(BroadcastUtil.BROADCAST_UPDATE_UPDATEPHOTO)) {
                if (intent != null) {
                    // Photo broadcasts carry the new image URL in the url extra, which is shown
                    // with the same rounded options.
                    String url = intent.getStringExtra("url");

                    ImageLoadingListener animateFirstListener = new BaseActivity.AnimateFirstDisplayListener();
                    ImageLoader.getInstance().displayImage(url, my_iv, options, animateFirstListener);
                }
            }
        }

    }
}
