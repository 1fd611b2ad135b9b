/*
 * Shared base for the app's fragments: it builds image-loading options that use one placeholder
 * drawable while loading, for empty URIs and on failure, with memory and disk caching. It owns one
 * lazily created progress dialog and opens activities through the host with a slide transition.
 * Subclasses post text with sendMsg from worker threads, and the handler shows it as a toast
 * unless the fragment is no longer added.
 */
package com.gardenix.fragment;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.gardenix.R;
import com.gardenix.custom.ProgressDialog;
import com.gardenix.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BaseFragment extends Fragment {

    /**
     * Null until onActivityCreated runs, so subclasses must call super first before handing it to
     * adapters.
     */
    protected DisplayImageOptions options;
    private Dialog progressDlg;
    protected static final int SHOW_MESSAGE = 0x190;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_no_found)
                .showImageForEmptyUri(R.drawable.img_no_found)
                .showImageOnFail(R.drawable.img_no_found).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    protected void showProgressDialog(int titleresid, boolean flagCancelable,
                                      SearchManager.OnCancelListener listener) {
        // Both show methods reuse this one dialog, so several show calls still need only one hide.
        if (progressDlg == null) {
            progressDlg = ProgressDialog.createDialog(getActivity());
        }
        progressDlg.show();
    }

    protected void showProgressDialog() {
        if (progressDlg == null) {
            progressDlg = ProgressDialog.createDialog(getActivity());
        }
        progressDlg.show();
    }

    protected void hideProgressDialog() {
        if (progressDlg != null)
            progressDlg.dismiss();
    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        // Launching through the host activity lets overridePendingTransition apply the slide
        // animation right after the start.
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
    /**
     * Created without a Looper argument, so messages run on the thread that constructed the
     * fragment; the isAdded check stops a toast from using a null activity after detach.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case SHOW_MESSAGE:
                    String mess = (String) msg.obj;
                    ToastUtils.showMyToast(getActivity(), mess);
                    break;
            }
        }
    };
    protected void sendMsg(int what, Object mess) {

        Message m = myHandler.obtainMessage();
        m.what = what;
        m.obj = mess;
        m.sendToTarget();
    }

}
