/*
 * Provides leveled logging where the threshold and the on/off switch are static and shared by
 * every instance, while each instance may carry its own tag that falls back to a static default.
 * Every level method checks the switch and threshold and then builds a prefix from the current
 * thread name and a calling class read off the stack. error() and user() also format the message
 * with Locale.US and pass tag and text to two static methods found reflectively when the class
 * loads. Failures are handed to CaughtExceptionManager rather than thrown to the caller, and the
 * strings used for formats and lookups come from decodeString at runtime.
 */
package com.selrotor.core.log;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.util.Utility;

import java.lang.reflect.Method;
import java.util.Locale;

public class Logger implements ILogger {

    /**
     * Verbose level logging.
     */
    public static final int VERBOSE = 2;
    /**
     * Debug level logging.
     */
    public static final int DEBUG = 3;
    /**
     * Info level logging.
     */
    public static final int INFO = 4;
    /**
     * Warn level logging.
     */
    public static final int WARN = 5;
    /**
     * Error level logging.
     */
    public static final int ERROR = 6;
    /**
     * Assert level logging.
     */
    public static final int ASSERT = 7;

    private static char[] cipherTable = new char[]{};
    private static long cipherKey = -9035840537245553161L;

    /**
     * Static fields initialize in textual order, so the table and key above are set before this
     * call; the static block below runs after it.
     */
    private static String defaultTag = decodeString('\u9bb5', 10, 92).intern();

    /**
     * Static, so setLevel on one instance changes filtering for every Logger.
     */
    protected static int mCurrentLevel = VERBOSE;
    protected static boolean mIsEnabled = true;

    private static Method errorLogMethod;
    private static Method userLogMethod;

    /**
     * Null means the tag is resolved per call from defaultTag, so a later setGlobalDefaultTag
     * still reaches instances built without a tag.
     */
    private String mTag = null;

    /**
     * Creates a new instance with default tag.
     */
    public Logger() {
    }

    /**
     * Creates a new instance with custom tag.
     *
     * @param tag the tag to use.
     */
    public Logger(String tag) {
        mTag = tag;
    }

    public static void setGlobalDefaultTag(String tag) {
        defaultTag = tag;
    }

    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

    public static void setLevel(int level) {
        // Values outside 2..7 are ignored without error, so setLevel(1) or setLevel(8) leaves the
        // current level in place.
        if (level < VERBOSE || level > ASSERT) {
            return;
        }
        mCurrentLevel = level;
    }

    @Override
    public int currentLevel() {
        return mCurrentLevel;
    }

    @Override
    public void v(String string, Object... args) {
        // A method passes when the threshold is at or below its own level; with WARN (5), w, e, s,
        // x, error and user pass while v, d and i are dropped.
        if (mIsEnabled && mCurrentLevel <= VERBOSE) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void d(String string, Object... args) {
        if (mIsEnabled && mCurrentLevel <= DEBUG) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void i(String string, Object... args) {
        if (mIsEnabled && mCurrentLevel <= INFO) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void w(String string, Object... args) {
        if (mIsEnabled && mCurrentLevel <= WARN) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void e(String string, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ERROR) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void e(Throwable throwable) {
        if (mIsEnabled && mCurrentLevel <= ERROR) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void e(Throwable throwable, String string, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ERROR) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void s(String string, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ASSERT) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void x(String string, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ASSERT) {
            buildCallerPrefix();
            decodeString('\u5e9e', 3, 0).intern();
        }
    }

    @Override
    public void error(String string, Object... args) {
        // With any level that setLevel accepts this test holds, so only mIsEnabled can turn
        // error() and user() off.
        if (mIsEnabled && mCurrentLevel <= ASSERT) {
            String formattedLog = buildCallerPrefix() + decodeString('\u5e9e', 3, 0).intern()
                    + String.format(Locale.US, string, args);
            try {
                // The target is static, so the receiver is null; any exception from the call,
                // including one from an unset method field, goes to CaughtExceptionManager instead
                // of the caller.
                errorLogMethod.invoke(null, mTag == null ? defaultTag : mTag, formattedLog, null);
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
                t.getMessage();
            }
        }
    }

    @Override
    public void user(String string, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ASSERT) {
            String formattedLog = buildCallerPrefix() + decodeString('\u5e9e', 3, 0).intern()
                    + String.format(Locale.US, string, args);
            try {
                userLogMethod.invoke(null, mTag == null ? defaultTag : mTag, formattedLog, null);
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
                t.getMessage();
            }
        }
    }

    @Override
    public String getLogLine() {
        try {
            // Index 4 skips getStackTrace, this method and the two frames above it; a shallower
            // stack throws an index exception, which is caught and turns the result into an empty
            // string.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];

            String fileName = caller.getFileName();
            int lineNumber = caller.getLineNumber();

            return decodeString('\0', 1, 3).intern() + fileName + decodeString('\0', 1, 4).intern()
                    + lineNumber + decodeString('\0', 1, 5).intern();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
            return "";
        }
    }

    private static String buildCallerPrefix() {
        String threadName = Thread.currentThread().getName();
        String prefixFormat;

        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // Frame 4 is reached as getStackTrace, buildCallerPrefix, the level method, its caller
            // and then the caller above that; the length check guards that index.
            if (stackTraceElements.length >= 5) {
                String caller = stackTraceElements[4].getClassName();
                prefixFormat = decodeString('\ud9cc', 5, 6).intern();
                return String.format(Locale.ENGLISH, prefixFormat, threadName, caller);
            } else {
                // On a shallow stack, reports an Exception carrying the current stack trace as its
                // message and returns a prefix built from the thread name alone.
                String trace = Utility.getCurrentStacktrace(Thread.currentThread());
                final Throwable throwable;
                try {
                    // Reflective construction wraps constructor failures; sneakyThrow rethrows
                    // them unchecked, and the outer catch handles those that are Exceptions.
                    throwable = (Throwable) Exception.class.getDeclaredConstructor(String.class).newInstance(trace);
                } catch (Throwable e) {
                    // report the underlying failure rather than the reflection wrapper
                    Throwable cause = e.getCause();
                    throw sneakyThrow(cause != null ? cause : e);
                }
                CaughtExceptionManager.handleException(throwable);
                decodeString('\0', 47, 11).intern();

                return String.format(Locale.ENGLISH, decodeString('\0', 15, 58).intern(), threadName);
            }
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            decodeString('\0', 19, 73).intern();

            return String.format(Locale.ENGLISH, decodeString('\0', 15, 58).intern(), threadName);
        }
    }

    // Looks up the reflective log methods used by error() and user().
    static {
        try {
            String s1 = decodeString('\0', 12, 102).intern();
            String s2 = s1 + decodeString('\uc14f', 4, 114).intern();
            // getMethods includes inherited public methods, and if several share a matching name
            // the last one seen wins; if the class is missing, both fields stay null.
            for (final Method method : Class.forName(s2).getMethods()) {
                if (decodeString('\0', 1, 118).intern().equals(method.getName())) {
                    errorLogMethod = method;
                } else if (decodeString('\0', 1, 119).intern().equals(method.getName())) {
                    userLogMethod = method;
                }
            }
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
            decodeString('\0', 6, 120).intern();
            decodeString('\0', 18, 126).intern();
            t.getMessage();
        }
    }

    // Decodes an obfuscated string from the cipher table.
    private static String decodeString(char seed, int length, int offset) {
        char[] result = new char[length];
        for (int i = 0; i < length; ++i) {
            // Each output char is table[offset + i] XOR the low 16 bits of i * key XOR seed; for i
            // = 0 the product is zero, so the first char is just table[offset] XOR seed.
            result[i] = (char) (cipherTable[i + offset] ^ (i * cipherKey) ^ seed);
        }
        return new String(result);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
