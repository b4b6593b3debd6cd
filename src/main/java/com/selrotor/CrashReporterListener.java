/*
 * Handles uncaught exceptions passed on by the selective exception handler. The throwable becomes
 * a report map via CrashReporter.buildReport, is converted to JSON and logged, and is then either
 * queued in the shared request cache under the error-report URL when caching is enabled, or
 * wrapped and handed to CaughtExceptionManager. Crash time and count are recorded through
 * CrashReporter.recordCrash on both the normal and the throwing paths. A JSON or out-of-memory
 * failure returns and leaves the process alive; otherwise the process is killed and exits with
 * status 10.
 */
package com.selrotor;

import android.os.Process;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SelectiveExceptionHandler;
import com.selrotor.core.util.JsonHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class CrashReporterListener implements SelectiveExceptionHandler.Listener {
    private static long keyMultiplier = -8640342769004355267L;
    /**
     * Back-reference whose cacheEnabled, errorReportUrl, contextRef and preferences fields are
     * read on each crash.
     */
    private CrashReporter crashReporter;

    CrashReporterListener(CrashReporter crashReporter) {
        this.crashReporter = crashReporter;
    }

    @Override
    public final void traceUncaughtException(Thread thread, Throwable th) {
        boolean reportFailed = false;
        try {
            HashMap report = CrashReporter.buildReport(th);
            try {
                try {
                    JSONObject toJSON = JsonHelper.toJSON(report);
                    CrashReporter.logger.w(decodeString("").intern(), toJSON.toString());
                    // The null check is needed because requestCache stays null when its
                    // construction threw IOException in CrashReporter.
                    if (crashReporter.cacheEnabled && CrashReporter.requestCache != null) {
                        CrashReporter.requestCache.saveItem(toJSON.toString(), crashReporter.errorReportUrl);
                    } else {
                        CrashReporter.logger.w(decodeString("").intern());
                        String message = decodeString("").intern();
                        Throwable exception;
                        try {
                            // The original throwable becomes the cause of the new exception; if
                            // reflection fails, its underlying cause is rethrown instead.
                            exception = (Throwable) Exception.class.getDeclaredConstructor(String.class, Throwable.class).newInstance(message, th);
                        } catch (Throwable e) {
                            if (e.getCause() != null) {
                                throw e.getCause();
                            }
                            throw e;
                        }
                        CaughtExceptionManager.handleException(exception);
                    }
                    if (crashReporter.contextRef != null && crashReporter.contextRef.get() != null) {
                        CrashReporter.logger.i(decodeString("").intern(), "");
                    }
                    // Delays the process kill below by 1500 ms.
                    Thread.sleep(1500L);
                } catch (JSONException e) {
                    CaughtExceptionManager.handleException(e);
                    CrashReporter.logger.e(e, decodeString("").intern());
                    reportFailed = true;
                } catch (OutOfMemoryError e) {
                    CaughtExceptionManager.handleException(e);
                    CrashReporter.logger.e(e, decodeString("").intern());
                    reportFailed = true;
                }
            } catch (Throwable e) {
                // Records the crash even when an unexpected throwable escapes, then rethrows it to
                // the outer handler, which kills the process.
                CrashReporter.recordCrash(crashReporter);
                throw e;
            }
            CrashReporter.recordCrash(crashReporter);
        } catch (Throwable e) {
            CrashReporter.logger.e(e, decodeString("").intern());
            Process.killProcess(Process.myPid());
            System.exit(10);
            return;
        }
        // A failed report leaves the process running.
        if (reportFailed) {
            return;
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    // The first char is the key for the remaining encoded chars.
    private static String decodeString(String str) {
        char[] cArr = str != null ? str.toCharArray() : null;
        char c = cArr[0];
        char[] result = new char[cArr.length - 1];
        int i = 1;
        while (i < cArr.length) {
            // Char i is XORed with i times the key char and with keyMultiplier; the char cast
            // keeps only the low 16 bits.
            result[i - 1] = (char) (cArr[i] ^ i * c ^ keyMultiplier);
            i++;
        }
        return new String(result);
    }
}
