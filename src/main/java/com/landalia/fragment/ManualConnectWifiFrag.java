/*
 * Page that tells the user to join the device's AP-mode wifi by hand, naming it from the
 * apWifiName argument. One button opens the system wifi settings; the other starts
 * WaitApConnectWifiActivity with all of this fragment's arguments plus a deviceId.
 */
package com.landalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.activity.WaitApConnectWifiActivity;
import com.zhianjing.R;

/**
 * 第 1 页：手动连接设备的 AP 模式 wifi，再等待设备连上 wifi
 */
public class ManualConnectWifiFrag extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_connect_wifi, container, false);
        TextView hint = (TextView) view.findViewById(R.id.tx_hint);
        // Arguments must be set and hold apWifiName; its value fills the placeholder in the hint
        // string.
        hint.setText(getString(R.string.manual_connect_wifi, getArguments().getString("apWifiName")));
        view.findViewById(R.id.bt_wifi_settings).setOnClickListener(this);
        view.findViewById(R.id.bt_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_wifi_settings:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.bt_next:
                Intent intent = new Intent(getActivity(), WaitApConnectWifiActivity.class);
                // Every argument is copied so the next activity gets the same values, including
                // apWifiName.
                intent.putExtras(getArguments());
                // The id is read from the "apDeciceid" argument key and passed on as "deviceId";
                // both keys must match what the fragment's creator and the next activity use.
                intent.putExtra("deviceId", getArguments().getString("apDeciceid"));
                startActivity(intent);
                break;
        }
    }
}
