/*
 * Hosts the two pages shown when the device could not join wifi: page 0 holds
 * UnableConnectWifiFrag and page 1 holds ManualConnectWifiFrag, swapped in one container. onCreate
 * copies the connection extras into fields, shows page 0 and registers a receiver. showPage packs
 * those same fields into a bundle for the chosen fragment and sets the matching title. The
 * receiver moves to page 1 on the manual-connect broadcast and closes the screen on the
 * contact-added, wifi success, wifi failure and exit broadcasts. onDestroy unregisters the
 * receiver only if registration happened.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.fragment.ManualConnectWifiFrag;
import com.landalia.fragment.UnableConnectWifiFrag;
import com.zhianjing.R;

public class UnableConnectWifiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    String apWifiName;//ap模式下的wifi名称和ap模式下的设备id
    String apDeviceId;
    private UnableConnectWifiFrag unableConnectFragment;
    private ManualConnectWifiFrag manualConnectFragment;
    private TextView titleView;
    /**
     * Tracks the page on screen: 0 for the unable-to-connect page, any other value for the manual
     * page. The back button reads it to choose between stepping back a page and finishing.
     */
    int currentPage = 0;
    /**
     * Set once registerActions has registered the receiver, so onDestroy calls unregisterReceiver
     * only for a receiver that was registered.
     */
    boolean receiverRegistered = false;
    String ssidName, ssidPwd, devicePwd;
    int ssidType, connectType;
    boolean isSwitchNetWork = false;
    boolean isSwitchSingle;
    /**
     * 接收切换到手动连接页面和结束添加流程的广播
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only REPLACE_MANUAL_CONNECT_WIFI keeps the screen open; each of the other four
            // actions in registerActions ends it.
            if (intent.getAction().equals("com.zhianjing.REPLACE_MANUAL_CONNECT_WIFI")) {
                showPage(1);
            } else if (intent.getAction().equals("com.zhianjing.ADD_CONTACT_SUCCESS")) {//连接设备成功后，activity结束
                finish();
            } else if (intent.getAction().equals("com.zhianjing.RADAR_SET_WIFI_SUCCESS")) {
                finish();
            } else if (intent.getAction().equals("com.zhianjing.EXIT_ADD_DEVICE")) {
                finish();
            } else if (intent.getAction().equals("com.zhianjing.RADAR_SET_WIFI_FAILED")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unable_connect_wifi);
        apWifiName = getIntent().getStringExtra("apWifiName");
        // The extra is read under the key "apDeciceid", and showPage writes the same key into the
        // fragment bundle, so both spellings must stay the same.
        apDeviceId = getIntent().getStringExtra("apDeciceid");
        ssidName = getIntent().getStringExtra("ssidName");
        ssidPwd = getIntent().getStringExtra("ssidPwd");
        ssidType = getIntent().getIntExtra("ssidType", -1);
        devicePwd = getIntent().getStringExtra("devicePwd");
        connectType = getIntent().getIntExtra("connectType", 1);
        isSwitchSingle = getIntent().getBooleanExtra("isSwitchSingle", false);
        // The field's own initial value (false) is the default, so a missing extra leaves it
        // false.
        isSwitchNetWork = getIntent().getBooleanExtra("isSwitchNetWork", isSwitchNetWork);
        initViews();
        showPage(currentPage);
        registerActions();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
    }

    public void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zhianjing.REPLACE_MANUAL_CONNECT_WIFI");
        filter.addAction("com.zhianjing.ADD_CONTACT_SUCCESS");
        filter.addAction("com.zhianjing.RADAR_SET_WIFI_SUCCESS");
        filter.addAction("com.zhianjing.EXIT_ADD_DEVICE");
        filter.addAction("com.zhianjing.RADAR_SET_WIFI_FAILED");
        registerReceiver(actionReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    public int getPageId() {
        return 94;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Back on page 0 leaves the screen; on the manual page it returns to page 0
                // instead of finishing.
                if (currentPage == 0) {
                    finish();
                } else {
                    showPage(0);
                }
                break;
        }
    }

    public void showPage(int pageFlag) {
        // currentPage is updated before the fragment swap, so it changes even if replaceFragment
        // throws and only logs.
        currentPage = pageFlag;
        Bundle bundle = new Bundle();
        bundle.putString("apWifiName", apWifiName);
        bundle.putString("apDeciceid", apDeviceId);
        bundle.putString("ssidName", ssidName);
        bundle.putString("ssidPwd", ssidPwd);
        bundle.putInt("ssidType", ssidType);
        bundle.putString("devicePwd", devicePwd);
        bundle.putInt("connectType", connectType);
        bundle.putBoolean("isSwitchSingle", isSwitchSingle);
        bundle.putBoolean("isSwitchNetWork", isSwitchNetWork);
        // Any flag other than 0 selects the manual page. For example, showPage(1) from the
        // receiver shows ManualConnectWifiFrag, and so would showPage(5).
        if (pageFlag == 0) {
            showUnableConnectPage(bundle);
        } else {
            showManualConnectPage(bundle);
        }
    }

    public void showUnableConnectPage(Bundle bundle) {
        titleView.setText(getResources().getString(R.string.connecting_to));
        // Each fragment is built once and keeps the bundle from its first showPage call. Later
        // calls reuse it, so field values set afterwards do not reach its arguments.
        if (unableConnectFragment == null) {
            unableConnectFragment = new UnableConnectWifiFrag();
            unableConnectFragment.setArguments(bundle);
        }
        replaceFragment(R.id.fragContainer, unableConnectFragment, "unableConnectWifiFrag");
    }

    public void showManualConnectPage(Bundle bundle) {
        titleView.setText(getResources().getString(R.string.choosee_device_wifi));
        if (manualConnectFragment == null) {
            manualConnectFragment = new ManualConnectWifiFrag();
            manualConnectFragment.setArguments(bundle);
        }
        replaceFragment(R.id.fragContainer, manualConnectFragment, "manualConnectWifiFrag");
    }

    /**
     * Replaces whatever fragment sits in the container and tags it with name, without adding to
     * the back stack, so going back is left to the currentPage check in onClick.
     */
    public void replaceFragment(int container, Fragment fragment, String name) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(container, fragment, name);
            ft.commitAllowingStateLoss();
            // The replace runs immediately, not later, also after the state is saved (in the
            // background), so the page shown matches the title and currentPage. Any other
            // exception is only logged, and the current page stays.
            fm.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( receiverRegistered){
            unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
    }
}
