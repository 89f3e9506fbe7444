package com.landalia.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * 页面编号
     */
    public abstract int getPageId();
}
