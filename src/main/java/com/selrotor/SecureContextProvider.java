package com.selrotor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.strings.cipher.PairCipher;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.storage.SecuredPreferences;
import com.selrotor.core.util.ContextHelper;

/**
 * Gives access to an Android Context and its system services, and owns one encrypted preferences
 * store. The constructor wraps the given context in a ContextHelper and builds a
 * SecuredPreferences object that uses a SecureUtility made from a decoded constant. The context,
 * ActivityManager and PackageManager getters each ask the helper again on every call.
 * getPreferences returns the single store built at construction.
 */
final class SecureContextProvider implements PreferencesContext {
    private final SecuredPreferences securedPreferences;
    private final ContextHelper contextHelper;
    private static int flowIndex = 0;
    private static int flowState = 1;
    /**
     * These four characters are the PairCipher key for decode. They are passed as first, second,
     * fourth, third, and that order must be kept when any of them is changed.
     */
    private static char firstKey = '\ua7cc';
    private static char secondKey = '\u2017';
    private static char thirdKey = '\u025d';
    private static char fourthKey = '\u27a1';

    SecureContextProvider(Context context) {
        super();
        this.contextHelper = new ContextHelper(context);
        // The SecureUtility is built first because it is an argument of the SecuredPreferences
        // constructor on the next line.
        SecureUtility secureUtility = new SecureUtility(decode("").intern());
        this.securedPreferences = new SecuredPreferences(context, decode("").intern(), secureUtility, true);

    }

    @Override
    public final ContextWrapper getContext() {
        int step = flowIndex + 67;
        flowState = step % 128;
        if (step % 2 == 0) {
        }
        // Nothing is stored here; each call defers to contextHelper.
        ContextWrapper context = contextHelper.getContext();
        int nextStep = flowIndex + 99;
        flowState = nextStep % 128;
        if (nextStep % 2 == 0) {
        }
        return context;
    }

    @Override
    public final ActivityManager getActivityManager() {
        int step = flowIndex + 71;
        flowState = step % 128;
        ActivityManager activityManager;
        switch (step % 2 == 0 ? 0 : 1) {
            case 0: {
                activityManager = contextHelper.getActivityManager();
                int length = ((Object[]) null).length;
                break;
            }
            default:
                activityManager = contextHelper.getActivityManager();
                break;
        }
        return activityManager;
    }

    @Override
    public final PackageManager getPackageManager() {
        int step = flowIndex + 121;
        flowState = step % 128;
        PackageManager packageManager;
        switch (step % 2 == 0 ? 0 : 1) {
            case 0: {
                packageManager = contextHelper.getPackageManager();
                int length = ((Object[]) null).length;
                break;
            }
            default:
                packageManager = contextHelper.getPackageManager();
                break;
        }
        int nextStep = flowState + 29;
        flowIndex = nextStep % 128;
        if (nextStep % 2 != 0) {
        }
        return packageManager;
    }

    @Override
    public final SecuredPreferences getPreferences() {
        int step = flowState + 97;
        flowIndex = step % 128;
        SecuredPreferences preferences;
        switch (step % 2 != 0 ? 1 : 0) {
            case 0:
                // Every call returns the same instance, created in the constructor.
                preferences = securedPreferences;
                break;
            default: {
                preferences = securedPreferences;
                int length = ((Object[]) null).length;
                break;
            }
        }
        return preferences;
    }

    // Decodes an encoded string constant two characters at a time.
    private static String decode(String encoded) {
        Object source;
        switch (encoded != null ? 1 : 0) {
            case 1: {
                int step = flowIndex + 17;
                flowState = step % 128;
                if (step % 2 == 0) {
                }
                source = encoded.toCharArray();
                break;
            }
            default:
                source = encoded;
                break;
        }
        char[] input = (char[]) source;
        char[] output = new char[input.length];
        char[] pair = new char[2];
        int index = 0;

        while (true) {
            switch (index < input.length ? 0 : 1) {
                case 0: {
                    int step = flowIndex + 23;
                    flowState = step % 128;
                    if (step % 2 == 0) {
                    }
                    pair[0] = input[index];
                    // Each pair is copied out so that PairCipher works on a two-character buffer,
                    // and its result is copied back to the same two positions.
                    pair[1] = input[index + 1];
                    PairCipher.decryptPair(pair, firstKey, secondKey, fourthKey, thirdKey);
                    output[index] = pair[0];
                    output[index + 1] = pair[1];
                    index += 2;
                    continue;
                }
                default: {
                    // The first decoded character holds the string length.
                    char length = output[0];
                    // The length must be at most output.length - 1, or the String constructor
                    // throws StringIndexOutOfBoundsException.
                    return new String(output, 1, length);
                }
            }
        }
    }
}
