// Stand-in for the GDT (Tencent ads) SDK (com.qq.e), which no registry serves: the error an ad load reports.
package com.qq.e.comm.util;

public class AdError {
    /** Code the stand-in SDK reports for every load: it never has an ad to show. */
    public static final int CODE_NO_AD = 5004;

    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        return "AdError(" + mErrorCode + ", " + mErrorMsg + ")";
    }
}
