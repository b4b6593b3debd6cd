// Stand-in for the QQ open SDK (com.tencent.tauth): the error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    /** Code the stand-in SDK reports for every call: there is no QQ client or service behind it. */
    public static final int CODE_NOT_AVAILABLE = -1;

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    /** Posts onError(CODE_NOT_AVAILABLE) to the main thread, as the SDK answers on the UI thread. */
    public static void postNotAvailable(final IUiListener listener, final String what) {
        if (listener == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(CODE_NOT_AVAILABLE, what + " is not available", null));
            }
        });
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
