// Stand-in for the Alibaba (Baichuan) feedback SDK (com.alibaba.sdk.android.feedback), which no registry
// serves: the callback of the unread-reply count.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {

    void onSuccess(int count);

    void onError(int code, String message);
}
