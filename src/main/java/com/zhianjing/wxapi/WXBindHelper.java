/*
 * Sends a WeChat bind request and handles its result through one shared static listener.
 * bindAccount stores the context, account and password in static fields, and bindCallback reads
 * them when the result arrives. So bindCallback only works when it is passed to bindAccount. A
 * second bindAccount call before the first result overwrites the values the first result will use.
 */
package com.zhianjing.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.landalia.data.PreferencesManager;
import com.landalia.entity.WXUserInfo;
import com.landalia.global.AppConstants;
import com.landalia.utils.ToastUtil;
import com.libhttp.entity.LoginResult;
import com.libhttp.subscribers.SubscriberListener;
import com.p2p.core.http.AccountApi;
import com.zhianjing.R;

/**
 * Binds the WeChat user to an account through the sign-in service.
 */
public class WXBindHelper {
    private static Context context;
    private static String account;
    private static String pwd;

    public static void bindAccount(Context context, WXUserInfo userInfo, String account, String pwd, SubscriberListener callback) {
        WXBindHelper.context = context;
        WXBindHelper.account = account;
        WXBindHelper.pwd = pwd;
        AccountApi.getInstance().wxBind(userInfo.unionid, account, pwd, callback);
    }

    /**
     * Always closes the wait dialog. On success saves the login (a phone number without its
     * "+code-" prefix, as the form takes it), sets the user and closes the bind screen.
     */
    public static SubscriberListener bindCallback = new SubscriberListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(Object model) {
            context.sendBroadcast(new Intent("com.zhianjing.CLOSE_WXBIND_NETDIALOG"));
            LoginResult result = (LoginResult) model;
            // For "+852-13800000000" the text after the first '-' gives "13800000000"; a "+"
            // account with no '-' is kept whole, since indexOf gives -1 and substring(0) returns
            // everything.
            String savedAccount = account.startsWith("+") ? account.substring(account.indexOf('-') + 1) : account;
            PreferencesManager.getInstance().putString(context, "gwell", "account", savedAccount);
            PreferencesManager.getInstance().putString(context, "gwell", "password", pwd);
            PreferencesManager.getInstance().putString(context, "gwell", "userId", result.getUserID());
            // The user id is set in memory as well as in the preferences, so the running app sees
            // the new user without reading them back.
            AppConstants.userId = result.getUserID();
            ToastUtil.show(context, R.string.bind_success);
            // Only an Activity context can be finished; any other context leaves the screen open.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        @Override
        public void onError(String error, Throwable e) {
            context.sendBroadcast(new Intent("com.zhianjing.CLOSE_WXBIND_NETDIALOG"));
            ToastUtil.show(context, R.string.bind_failed);
        }
    };
}
