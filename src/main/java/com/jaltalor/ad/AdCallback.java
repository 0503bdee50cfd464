package com.jaltalor.ad;

/**
 * What an ad reports back to whoever asked for it.
 */
public interface AdCallback {
    void onReqSucceed();

    void onReqFailed(int code, String msg);

    void onShowSucceed();

    void onShowFailed(int code, String msg);

    void onClosed();

    void onClicked();

    void onExpired();
}
