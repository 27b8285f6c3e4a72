// Stand-in for the QQ share SDK (com.tencent.tauth), which can't be had here.
package com.tencent.tauth;

/** Hears how a QQ request ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
