/*
 * Runs a WX account binding flow in one fragment container. WXBeforeBindFragment is shown first;
 * when it calls back through OnWXBindListener, WXBindFragment replaces it, and both get the
 * WXUserInfo from the starting intent. A receiver registered in onCreate and unregistered in
 * onDestroy lets other code show or close a loading dialog by broadcast.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.entity.WXUserInfo;
import com.landalia.fragment.WXBeforeBindFragment;
import com.landalia.fragment.WXBindFragment;
import com.landalia.utils.ToastUtil;
import com.landalia.widget.WaitDialog;
import com.zhianjing.R;

public class WXBindActivity extends BaseActivity implements View.OnClickListener, WXBeforeBindFragment.OnWXBindListener {


    private Context context;
    private ImageView backButton;//返回按钮
    private TextView titleView;//标题
    private WaitDialog netDialog;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Read once from the "wxUserInfo" extra and passed unchanged in the bundle to both fragments;
     * a missing extra is passed on as null.
     */
    private WXUserInfo wxUserInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_wxbind);
        fragmentManager = getSupportFragmentManager();
        wxUserInfo = (WXUserInfo) getIntent().getSerializableExtra("wxUserInfo");
        // showBeforeBindFragment also looks up the back button and titleView, so it must run
        // before showWXBindFragment writes to titleView.
        showBeforeBindFragment();
        registerDialogReceiver();
    }

    /**
     * 显示登录对话框
     */
    private void showNetDialog() {
        if (netDialog == null) {
            netDialog = new WaitDialog(WXBindActivity.this);
            // After 30 * 1000 = 30000 ms of waiting, the listener only shows a toast; it neither
            // closes nor clears netDialog here.
            netDialog.setTimeOut(30 * 1000);
            netDialog.setOnWaitTimeoutListener(new WaitDialog.OnWaitTimeoutListener() {
                @Override
                public void onWaitTimeout() {
                    ToastUtil.show(context, R.string.other_was_checking);
                }
            });
            netDialog.setLoadingText(context.getResources().getString(R.string.login_ing));
        }
        netDialog.showLoading();
    }

    /**
     * 隐藏登录对话框
     */
    private void hideNetDialog() {
        if (netDialog != null) {
            netDialog.dismissLoading();
            // Clearing the reference makes the next SHOW broadcast build a fresh dialog with its
            // timeout and text set again. A CLOSE broadcast with no dialog does nothing.
            netDialog = null;
        }
    }

    /**
     * 显示绑定前片段
     */
    private void showBeforeBindFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("wxUserInfo", wxUserInfo);
        WXBeforeBindFragment beforeBindFragment = new WXBeforeBindFragment();
        // The activity is the fragment's listener, so the fragment triggers the switch to the
        // binding page by calling showWXBindFragment.
        beforeBindFragment.setOnWXBindListener(this);
        beforeBindFragment.setArguments(bundle);//传递参数
        fragmentTransaction.replace(R.id.frag_wxbind, beforeBindFragment);
        fragmentTransaction.commit();
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * 注册对话框显示和关闭的广播
     */
    private void registerDialogReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zhianjing.SHOW_WXBIND_NETDIALOG");
        filter.addAction("com.zhianjing.CLOSE_WXBIND_NETDIALOG");
        registerReceiver(dialogReceiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered without a guard in onCreate, and it is unregistered here the
        // same way.
        unregisterReceiver(dialogReceiver);
    }

    @Override
    public int getPageId() {
        return 95;
    }


    /**
     * 对话框广播接收
     */
    BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.zhianjing.SHOW_WXBIND_NETDIALOG":
                    showNetDialog();
                    break;
                case "com.zhianjing.CLOSE_WXBIND_NETDIALOG":
                    hideNetDialog();
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void showWXBindFragment() {
        titleView.setText(R.string.ver_wx_account);
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("wxUserInfo", wxUserInfo);
        WXBindFragment wxBindFragment = new WXBindFragment();
        wxBindFragment.setArguments(bundle);//传递参数
        // The replace skips the back stack, so the back button finishes the activity instead of
        // returning to the first page.
        fragmentTransaction.replace(R.id.frag_wxbind, wxBindFragment);
        fragmentTransaction.commit();
    }
}
