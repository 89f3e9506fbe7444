/*
 * Plain stand-in for the sign-in (account) service's client (outside code; the service is not
 * rebuilt). It keeps accounts in memory: the first bind of an account creates it with its password
 * and a new user id, a later bind must give the same password. The WeChat user is bound to the
 * account, and the answer carries the account's user id.
 */
package com.p2p.core.http;

import com.libhttp.entity.LoginResult;
import com.libhttp.subscribers.SubscriberListener;

import java.util.HashMap;
import java.util.Map;

public class AccountApi {
    private static AccountApi instance;
    private final Map<String, String[]> accounts = new HashMap<>(); // account -> {password, userId}
    private final Map<String, String> boundAccounts = new HashMap<>(); // WeChat unionid -> account

    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    public synchronized void wxBind(String unionid, String account, String pwd, SubscriberListener l) {
        l.onStart();
        String[] user = accounts.get(account);
        if (user == null) {
            user = new String[]{pwd, String.valueOf(accounts.size() + 1)};
            accounts.put(account, user);
        }
        if (!user[0].equals(pwd)) {
            l.onError("wrong password", null);
            return;
        }
        boundAccounts.put(unionid, account);
        l.onNext(new LoginResult(user[1]));
    }
}
