/*
 * Stand-in for the HTTP library's answer of the sign-in service (outside code): the account's user id.
 */
package com.libhttp.entity;

public class LoginResult {
    private String userID;

    public LoginResult(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
