/*
 * Serializable so it can travel in fragment arguments, where WXBeforeBindFragment reads it under
 * wxUserInfo.
 */
package com.landalia.entity;

import java.io.Serializable;

/**
 * 微信用户信息
 */
public class WXUserInfo implements Serializable {
    public String openid;
    public String unionid;
    public String nickname;
}
