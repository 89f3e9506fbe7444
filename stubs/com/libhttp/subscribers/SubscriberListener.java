/*
 * Stand-in for the HTTP library's request listener (outside code).
 */
package com.libhttp.subscribers;

public interface SubscriberListener {
    void onStart();

    void onNext(Object model);

    void onError(String error, Throwable e);
}
