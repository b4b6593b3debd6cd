// Stand-in for the Alipay SDK (com.alipay.sdk.app). The published artifact only has pay(String, boolean),
// while this app calls pay(String). No payment service is reachable, so pay answers "unpaid": an
// Alipay-style result string whose resultStatus is 4000 (payment failed), never 9000 (success).
// Only a test's own call to setResultForTest can make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The answer when nothing has been set: payment failed. */
    public static final String RESULT_UNPAID = "resultStatus={4000};memo={Alipay is not available};result={}";

    private static volatile String sTestResult;

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call (run it off the main thread) and returns the result string. */
    public String pay(String orderInfo) {
        String result = sTestResult;
        return result != null ? result : RESULT_UNPAID;
    }

    /** For tests only: the string the next pay calls return; null restores the "unpaid" answer. */
    public static void setResultForTest(String result) {
        sTestResult = result;
    }
}
