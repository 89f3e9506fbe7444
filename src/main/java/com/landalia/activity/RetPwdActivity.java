/*
 * Reuses WebPageActivity to show the password-recovery page, filling its intent extras from string
 * resources.
 */
package com.landalia.activity;

import android.os.Bundle;

import com.zhianjing.R;

/**
 * 找回密码页面：用 WebPageActivity 显示设置里的地址
 */
public class RetPwdActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written before super.onCreate so they are already in the intent when the
        // parent's onCreate runs.
        getIntent().putExtra("url", getString(R.string.retrieve_password_url));
        getIntent().putExtra("title", getString(R.string.forget_pwd));
        super.onCreate(savedInstanceState);
    }
}
