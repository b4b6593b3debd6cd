/*
 * Receives alarm broadcasts, reads the job id extra from the intent and forwards it to
 * PlatformAlarmService. The service is started under a wake lock when the app holds the wake-lock
 * permission, and as a plain service otherwise. createIntent builds the intent that targets this
 * receiver with the job id extra, and onReceive reads that same extra back. The extra key and the
 * logger tag come from decodeString, which uses the four static key chars.
 */
package com.selrotor.com.evernote.android.job.v14;

import android.content.Context;
import android.content.Intent;

import com.codec.chars.CharPairTransform;
import com.selrotor.com.evernote.android.job.util.JobUtil;
import com.selrotor.com.evernote.android.job.util.support.WakefulBroadcastReceiver;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;

public class PlatformAlarmReceiver extends WakefulBroadcastReceiver {
    static final String EXTRA_JOB_ID = "";
    private static int flowState;
    private static int flowStep;
    private static char keyFirst;
    private static char keySecond;
    private static char keyFourth;
    private static char keyThird;
    /**
     * Used only to record a failure to start the wakeful service.
     */
    private static final ILogger logger;

    static {
        flowState = 0;
        flowStep = 1;
        keyFirst = '\uf744';
        keySecond = '\u14c3';
        keyFourth = '\u8a11';
        keyThird = '\u6019';
        // The key chars must be assigned above this line, because decodeString reads them.
        logger = new Logger(decodeString("").intern());
        int next = flowStep + 15;
        flowState = next % 128;
    }

    /**
     * Builds an explicit intent for this receiver that carries jobId under the decoded extra key,
     * the same key onReceive looks up.
     */
    static Intent createIntent(Context context, int jobId) {
        Intent intent = new Intent(context, PlatformAlarmReceiver.class).putExtra(decodeString("").intern(), jobId);
        int next = flowState + 19;
        flowStep = next % 128;
        if (next % 2 == 0) {
            // Deliberate fault on an even counter value
            int length = ((Object[]) null).length;
        }
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        int next = flowStep + 11;
        flowState = next % 128;
        int parity = next % 2;
        try {
            boolean hasExtra = intent.hasExtra(decodeString("").intern());
            if (parity != 0) {
                // Deliberate fault on an odd counter value
                int trap = 18 / 0;
            }
            // An intent without the job id extra starts no service.
            if (!hasExtra) {
                return;
            }
            int jobId;
            try {
                // Both a missing extra and a failed read give -1, and that value is still
                // forwarded to the service.
                jobId = intent.getIntExtra(decodeString("").intern(), -1);
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
                jobId = -1;
            }
            Intent serviceIntent = PlatformAlarmService.createIntent(context, jobId);
            // Without the permission the service is started directly, so no wake lock is taken.
            if (!JobUtil.hasWakeLockPermission(context)) {
                context.startService(serviceIntent);
                return;
            }
            try {
                startWakefulService(context, serviceIntent);
            } catch (Exception e) {
                logger.e(e);
                return;
            }
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
            return;
        }
        int after = flowStep + 77;
        flowState = after % 128;
    }

    /**
     * Walks the input two chars at a time, so its length must be even or strChars[i + 1] goes out
     * of range. The first decoded char is a count: a decoded array of six chars whose first char
     * is 3 yields the chars at indices 1 to 3.
     */
    private static String decodeString(String str) {
        int next = flowState + 85;
        flowStep = next % 128;
        char[] strChars;
        if (str == null) {
            strChars = null;
        } else {
            int inner = flowStep + 67;
            flowState = inner % 128;
            strChars = str.toCharArray();
            if (inner % 2 != 0) {
                // Deliberate fault on an odd counter value
                int trap = 0 / 0;
            }
        }
        char[] result = new char[strChars.length];
        // One buffer is reused for every pair, because CharPairTransform.apply rewrites it in
        // place before its chars are copied into result.
        char[] pair = new char[2];
        for (int i = 0; i < strChars.length; i += 2) {
            pair[0] = strChars[i];
            pair[1] = strChars[i + 1];
            CharPairTransform.apply(pair, keyFirst, keySecond, keyThird, keyFourth);
            result[i] = pair[0];
            result[i + 1] = pair[1];
        }

        // The first decoded char holds the length of the text that follows it
        char length = result[0];
        return new String(result, 1, length);
    }
}
