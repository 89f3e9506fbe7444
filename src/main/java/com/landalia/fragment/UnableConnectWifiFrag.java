/*
 * Page shown when the phone couldn't join the device's AP-mode wifi; it names that wifi from the
 * apWifiName argument and, on the button, sends a broadcast asking for the manual-connect page.
 */
package com.landalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhianjing.R;

/**
 * 第 0 页：手机连不上设备的 AP 模式 wifi，按钮切换到手动连接页面
 */
public class UnableConnectWifiFrag extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unable_connect_wifi, container, false);
        TextView hint = (TextView) view.findViewById(R.id.tx_hint);
        hint.setText(getString(R.string.unable_connect_wifi, getArguments().getString("apWifiName")));
        view.findViewById(R.id.bt_manual).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The fragment does not swap pages itself; a receiver registered for this action has to do
        // it. Only bt_manual is wired to this listener.
        getActivity().sendBroadcast(new Intent("com.zhianjing.REPLACE_MANUAL_CONNECT_WIFI"));
    }
}
