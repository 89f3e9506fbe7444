/*
 * Shows the WeChat user's nickname from the wxUserInfo argument and, when its button is pressed,
 * asks the host through OnWXBindListener to show the bind form.
 */
package com.landalia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.entity.WXUserInfo;
import com.zhianjing.R;

/**
 * 绑定前：显示微信用户，按钮进入绑定表单
 */
public class WXBeforeBindFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set by the host through setOnWXBindListener; onClick reads it without a null check, so it
     * must be set before the button can be pressed.
     */
    private OnWXBindListener listener;

    public interface OnWXBindListener {
        void showWXBindFragment();
    }

    public void setOnWXBindListener(OnWXBindListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wxbefore_bind, container, false);
        WXUserInfo userInfo = (WXUserInfo) getArguments().getSerializable("wxUserInfo");
        // Without a wxUserInfo argument the nickname view keeps its layout text.
        if (userInfo != null) {
            ((TextView) view.findViewById(R.id.tv_nickname)).setText(userInfo.nickname);
        }
        view.findViewById(R.id.btn_to_bind).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        listener.showWXBindFragment();
    }
}
