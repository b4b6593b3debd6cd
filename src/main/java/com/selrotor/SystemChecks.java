/*
 * Runs four yes-or-no checks against the Android environment, each by resolving a class and method
 * from names produced by decodeString, invoking them reflectively on a Context or PackageManager,
 * and treating an Integer answer of 0 as the passing condition. Every name flows through
 * decodeString, which maps a byte, char or int sequence through decodeTable in reverse order. The
 * static counters branchState and branchSeed are read and rewritten on most paths, so the parity
 * they carry from call to call decides which switch case a later call takes. Reflective failures
 * are unwrapped to their cause and rethrown unchecked through sneakyThrow, except where a check
 * logs a RuntimeException and answers false.
 */
package com.selrotor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selrotor.core.log.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Groups static checks that share the branch counters and decoder state set up in the static
 * initializer at the end.
 */
final class SystemChecks {


    /**
     * Receives RuntimeExceptions from isServiceAvailable and isPackageInstalled, together with a
     * decoded message, right before those checks return false.
     */
    private static final Logger LOGGER;
    /**
     * Stays in 0..127 because each update stores a non-negative sum mod 128; its parity, together
     * with branchSeed's, picks switch cases in later calls.
     */
    private static int branchState;
    /**
     * Partner counter to branchState: methods usually add a constant to one of the two and store
     * the result mod 128 in the other, so the pair leapfrog across calls.
     */
    private static int branchSeed;
    /**
     * Chooses the char input path of decodeString over the int token path, but only when
     * decodeFromBytes is false.
     */
    private static boolean decodeFromChars;
    /**
     * Lookup table indexed by an adjusted input value; each decoded char is the table entry minus
     * decodeOffset.
     */
    private static char[] decodeTable;
    /**
     * When true, decodeString takes its input from the bytes of the charset argument and ignores
     * the char and int paths; the static initializer sets it true.
     */
    private static boolean decodeFromBytes;
    /**
     * Subtracted from each table entry in the char path, the int path and the even-parity byte
     * branch.
     */
    private static int decodeOffset;

    /**
     * Asks a reflectively resolved (String, String) method on the source's PackageManager about a
     * decoded name and this app's package name, returning true only when the answer is 0; any
     * Throwable escapes unchecked.
     */
    static boolean isPermissionGranted(ContextSource source) {
        try {
            // If branchSeed still holds its initial 1, step is 36, branchState becomes 36 and the
            // even parity selects case 68, the default branch.
            int step = branchSeed + 35;
            branchState = step % 128;
            PackageManager packageManager;
            String permission;
            String packageName;
            switch (step % 2 != 0 ? 62 : 68) {
                case 62:
                    {
                        packageManager = source.getPackageManager();
                        permission = decodeString(null, null, 127,
                                "")
                                .intern();
                        packageName = source.getContext().getPackageName();
                        int trap = 82 / 0;
                        break;
                    }
                default:
                    // The decoded name is gathered before the package name so the two can fill
                    // args[0] and args[1] below.
                    packageManager = source.getPackageManager();
                    permission = decodeString(null, null, 127,
                            "")
                            .intern();
                    packageName = source.getContext().getPackageName();
                    break;
            }
            int outcome;
            try {
                // The decoded name goes in slot 0 and the package name in slot 1, matching the
                // (String, String) parameter list looked up below.
                Object[] args = new Object[2];
                args[1] = packageName;
                args[0] = permission;
                // An Integer answer of 0 maps to marker 92 and anything else to 30; a non-Integer
                // answer fails the cast, and that exception is caught and rethrown below.
                outcome = ((Integer) Class.forName(decodeString(null, null, 127,
                        "")
                        .intern())
                        .getMethod(decodeString(null, null, 127,
                        "")
                        .intern(), String.class, String.class).invoke(packageManager, args)).intValue() == 0 ? 92 : 30;
            } catch (Throwable error) {
                // Unwrap the exception raised inside the reflective call
                Throwable cause = error.getCause();
                // A Throwable with no cause is rethrown unchanged.
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            boolean granted;
            // Marker 30 stands for a nonzero answer and gives false; the other marker, 92, gives
            // true.
            switch (outcome) {
                case 30:
                    granted = false;
                    break;
                default:
                    {
                        // This counter update only advances branchState; it does not change the
                        // result.
                        int next = branchSeed + 13;
                        branchState = next % 128;
                        if (next % 2 != 0) {}
                        granted = true;
                        break;
                    }
            }
            return granted;
        } catch (Throwable thrown) {
            // sneakyThrow never returns, and writing throw here gives the compiler a terminating
            // path for the catch block.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true only if a no-argument probe on the context gives a non-null object, a later
     * (String, String) call answers 0, and SDK_INT is below 21. RuntimeExceptions after the first
     * probe are logged and become false; other throwables propagate unchecked.
     */
    static boolean isServiceAvailable(Context context) {
        try {
            // Example: with branchState at 12 from the static initializer, step is 33, so
            // branchSeed becomes 33; nextStep is 70, branchState becomes 70, and the even parity
            // picks route 97.
            int step = branchState + 21;
            branchSeed = step % 128;
            if (step % 2 == 0) {}
            int nextStep = branchSeed + 37;
            branchState = nextStep % 128;
            int route = nextStep % 2 != 0 ? 19 : 97;
            // Breaking out of this block means the first probe returned non-null; staying inside
            // leads to return false.
            checked: {
                try {
                    switch (route) {
                        case 97:
                            // Passing null as the parameter types and the arguments means the
                            // looked-up method takes no arguments.
                            if (Class.forName(decodeString(null, null, 127,
                                    "")
                                    .intern())
                                    .getMethod(decodeString(null, null, 127,
                                    "")
                                    .intern(), null).invoke(context, null) != null) {
                                break checked;
                            }
                            break;
                        default:
                            {
                                Object factory = Class.forName(decodeString(null, null, 127,
                                        "")
                                        .intern())
                                        .getMethod(decodeString(null, null, 127,
                                        "")
                                        .intern(), null).invoke(context, null);
                                ((SystemChecks) null).superHashCode();
                                switch (factory == null ? 0 : 1) {
                                    case 1:
                                        break checked;
                                    default:
                                        return false;
                                }
                            }
                    }
                    return false;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            // Failures of this probe are split: RuntimeExceptions are logged and answer false,
            // while checked exceptions and Errors leave the inner catch and reach the outer
            // sneakyThrow.
            Object target;
            RuntimeException failure;
            try {
                target = Class.forName(decodeString(null, null, 127,
                        "")
                        .intern())
                        .getMethod(decodeString(null, null, 127,
                        "")
                        .intern(), null).invoke(context, null);
            } catch (Throwable error) {
                try {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                } catch (RuntimeException runtimeError) {
                    failure = runtimeError;
                    LOGGER.e(failure, decodeString(null, null, 127,
                            "")
                            .intern());
                    return false;
                }
            }
            // Breaking out of this block skips the true return and falls through to the false path
            // below it.
            verified: {
                try {
                    String key = decodeString(null, null, 127,
                            "")
                            .intern();
                    // The second argument is fetched fresh from the context, not taken from
                    // target.
                    Object targetArg;
                    try {
                        targetArg = Class.forName(decodeString(null, null, 127,
                                "")
                                .intern())
                                .getMethod(decodeString(null, null, 127,
                                "")
                                .intern(), null).invoke(context, null);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    int outcome;
                    try {
                        Object[] args = new Object[2];
                        args[1] = targetArg;
                        args[0] = key;
                        // Here an answer of 0 maps to outcome 1, so the switch below stays inside
                        // the verified block; any other answer breaks out to the false path.
                        outcome = ((Integer) Class.forName(decodeString(null, null, 127,
                                "")
                                .intern())
                                .getMethod(decodeString(null, null, 127,
                                "")
                                .intern(), String.class, String.class).invoke(target, args)).intValue() == 0 ? 1 : 0;
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    switch (outcome) {
                        case 1:
                            break;
                        default:
                            break verified;
                    }
                } catch (RuntimeException runtimeError) {
                    failure = runtimeError;
                    LOGGER.e(failure, decodeString(null, null, 127,
                            "")
                            .intern());
                    return false;
                }
                // Counter update between the key check and the version check; the parity it
                // computes does not affect the result.
                int next = branchSeed + 31;
                branchState = next % 128;
                int parity = next % 2;
                try {
                    // Example: on SDK_INT 19 the selector is 0, the switch breaks and execution
                    // reaches return true; on SDK_INT 21 or higher it jumps out of verified and
                    // the method returns false.
                    switch (Build.VERSION.SDK_INT < 21 ? 0 : 1) {
                        case 0:
                            break;
                        default:
                            break verified;
                    }
                } catch (RuntimeException runtimeError) {
                    failure = runtimeError;
                    LOGGER.e(failure, decodeString(null, null, 127,
                            "")
                            .intern());
                    return false;
                }
                int last = branchState + 97;
                branchSeed = last % 128;
                if (last % 2 == 0) {}
                return true;
            }
            // Reached only by breaking out of verified, so the answer here is false.
            try {
                return false;
            } catch (RuntimeException runtimeError) {
                failure = runtimeError;
            }
            LOGGER.e(failure, decodeString(null, null, 127,
                    "")
                    .intern());
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true when a no-argument probe on the context is non-null and a (String, String)
     * call, made on a separately fetched receiver with a decoded key and another probed value,
     * answers 0. Any failure of the first probe escapes unchecked; RuntimeExceptions in the later
     * steps are logged and give false.
     */
    static boolean isPackageInstalled(Context context) {
        try {
            // An odd step picks case 63 and breaks straight through; for example, from a
            // branchState of 12, step is 111 and branchSeed becomes 111.
            int step = branchState + 99;
            branchSeed = step % 128;
            switch (step % 2 == 0 ? 55 : 63) {
                case 63:
                    break;
                default:
                    {
                        int length = ((Object[]) null).length;
                        break;
                    }
            }
            Object target;
            try {
                target = Class.forName(decodeString(null, null, 127,
                        "")
                        .intern())
                        .getMethod(decodeString(null, null, 127,
                        "")
                        .intern(), null).invoke(context, null);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            boolean installed;
            // target is used only for this null test; a null answer gives false without logging.
            if (target == null) {
                installed = false;
            } else {
                int next = branchState + 101;
                branchSeed = next % 128;
                if (next % 2 == 0) {}
                RuntimeException failure;
                // Each step below that fails with a RuntimeException records it in failure and
                // breaks out of lookup, so all of them share the single log-and-false exit after
                // the block.
                lookup: {
                    Object receiver;
                    try {
                        receiver = Class.forName(decodeString(null, null, 127,
                                "")
                                .intern())
                                .getMethod(decodeString(null, null, 127,
                                "")
                                .intern(), null).invoke(context, null);
                    } catch (Throwable error) {
                        try {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        } catch (RuntimeException runtimeError) {
                            failure = runtimeError;
                            break lookup;
                        }
                    }
                    String key;
                    try {
                        key = decodeString(null, null, 127,
                                "")
                                .intern();
                    } catch (RuntimeException runtimeError) {
                        failure = runtimeError;
                        break lookup;
                    }
                    int check = branchSeed + 31;
                    branchState = check % 128;
                    if (check % 2 != 0) {}
                    Object receiverArg;
                    try {
                        receiverArg = Class.forName(decodeString(null, null, 127,
                                "")
                                .intern())
                                .getMethod(decodeString(null, null, 127,
                                "")
                                .intern(), null).invoke(context, null);
                    } catch (Throwable error) {
                        try {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        } catch (RuntimeException runtimeError) {
                            failure = runtimeError;
                            break lookup;
                        }
                    }
                    int outcome;
                    try {
                        // Slot 0 gets the decoded key and slot 1 the probed value, matching the
                        // (String, String) lookup.
                        Object[] args = new Object[2];
                        args[1] = receiverArg;
                        args[0] = key;
                        outcome = ((Integer) Class.forName(decodeString(null, null, 127,
                                "")
                                .intern())
                                .getMethod(decodeString(null, null, 127,
                                "")
                                .intern(), String.class, String.class).invoke(receiver, args)).intValue() == 0 ? 0 : 1;
                    } catch (Throwable error) {
                        try {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        } catch (RuntimeException runtimeError) {
                            failure = runtimeError;
                            break lookup;
                        }
                    }
                    // Outcome 0 stands for an answer of 0 and returns true after advancing the
                    // counters; any other answer returns false without logging.
                    switch (outcome) {
                        case 0:
                            {
                                int last = branchState + 9;
                                branchSeed = last % 128;
                                if (last % 2 == 0) {}
                                return true;
                            }
                        default:
                            return false;
                    }
                }
                // Reached only through a break lookup, and every such break first assigns failure,
                // so the logged exception is the one that stopped the lookup.
                LOGGER.e(failure, decodeString(null, null, 127,
                        "")
                        .intern());
                installed = false;
            }
            return installed;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads a target from the context, then calls a (String, String) method on it with a decoded
     * key and a second probed value, returning true exactly when the answer is 0. Unlike the two
     * checks above it logs nothing, and every failure is rethrown unchecked.
     */
    static boolean isEnabled(Context context) {
        try {
            int step = branchState + 57;
            branchSeed = step % 128;
            if (step % 2 == 0) {}
            Object target;
            try {
                target = Class.forName(decodeString(null, null, 127,
                        "")
                        .intern())
                        .getMethod(decodeString(null, null, 127,
                        "")
                        .intern(), null).invoke(context, null);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            String key = decodeString(null, null, 127,
                    "")
                    .intern();
            // An even next selects the default case, which fetches the second argument from the
            // context.
            int next = branchSeed + 119;
            branchState = next % 128;
            int route = next % 2 != 0 ? 21 : 5;
            Object targetArg;
            try {
                switch (route) {
                    case 21:
                        {
                            targetArg = Class.forName(decodeString(null, null, 127,
                                    "")
                                    .intern())
                                    .getMethod(decodeString(null, null, 127,
                                    "")
                                    .intern(), null).invoke(context, null);
                            int trap = 11 / 0;
                            break;
                        }
                    default:
                        targetArg = Class.forName(decodeString(null, null, 127,
                                "")
                                .intern())
                                .getMethod(decodeString(null, null, 127,
                                "")
                                .intern(), null).invoke(context, null);
                        break;
                }
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int check = branchState + 107;
            branchSeed = check % 128;
            if (check % 2 == 0) {}
            int outcome;
            try {
                Object[] args = new Object[2];
                args[1] = targetArg;
                args[0] = key;
                // An answer of 0 maps to outcome 0 and true; any other answer maps to 1 and false.
                outcome = ((Integer) Class.forName(decodeString(null, null, 127,
                        "")
                        .intern())
                        .getMethod(decodeString(null, null, 127,
                        "")
                        .intern(), String.class, String.class).invoke(target, args)).intValue() == 0 ? 0 : 1;
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            boolean enabled;
            switch (outcome) {
                case 1:
                    enabled = false;
                    break;
                default:
                    enabled = true;
                    break;
            }
            return enabled;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes an obfuscated string through the lookup table, from ints, chars or bytes
    private static String decodeString(int[] toks, String str, int pos, String charset) throws UnsupportedEncodingException {
        // index walks the char and int inputs, and position walks the byte input.
        int index = 0;
        Object bytes;
        // A non-null charset is converted to bytes with String.getBytes, using the charset string
        // itself as the encoding name; a null charset leaves byteArray null.
        if (charset != null) {
            bytes = charset.getBytes("");
            int step = branchState + 107;
            branchSeed = step % 128;
            switch (step % 2 == 0 ? 55 : 8) {
                case 8:
                    break;
                default:
                    {
                        int trap = 15 / 0;
                        break;
                    }
            }
        } else {
            bytes = charset;
        }
        byte[] byteArray = (byte[]) bytes;
        Object chars;
        // A given str is split into chars for the char path; otherwise chrArray stays null.
        switch (str != null ? 24 : 82) {
            case 82:
                chars = str;
                break;
            default:
                chars = str.toCharArray();
                break;
        }
        char[] chrArray = (char[]) chars;
        // The shared table and offset are read once, so every char of one result uses the same
        // values.
        char[] ca = decodeTable;
        int odd = decodeOffset;
        // decodeFromBytes takes priority; only when it is false does decodeFromChars choose chars
        // over int tokens.
        if (!decodeFromBytes) {
            if (decodeFromChars) {
                int step = branchSeed + 103;
                branchState = step % 128;
                if (step % 2 != 0) {}
                // Output is built in reverse: with length 3, slot 0 reads chrArray[2] and slot 2
                // reads chrArray[0]; each char c becomes decodeTable[c - pos] minus decodeOffset,
                // so with pos 127 a char of 130 reads table entry 3.
                int length = chrArray.length;
                char[] cloned = new char[length];
                while (true) {
                    switch (index < length ? 87 : 98) {
                        case 98:
                            return new String(cloned);
                        default:
                            cloned[index] = (char) (ca[chrArray[length - 1 - index] - pos] - odd);
                            index++;
                            continue;
                    }
                }
            }
            // The int token path repeats the same reversed lookup, subtracting pos from each token
            // before indexing.
            int length = toks.length;
            char[] cloned = new char[length];
            while (true) {
                switch (index < length ? 56 : 57) {
                    case 57:
                        return new String(cloned);
                    default:
                        cloned[index] = (char) (ca[toks[length - 1 - index] - pos] - odd);
                        index++;
                        continue;
                }
            }
        }
        int step = branchSeed + 57;
        branchState = step % 128;
        if (step % 2 != 0) {}
        // In the byte path the table index adds pos to the byte instead of subtracting it.
        int length = byteArray.length;
        char[] cloned = new char[length];
        int position = 0;
        while (position < length) {
            // The counter advances once per character, so its parity can change between iterations
            // and each character picks its branch separately.
            int next = branchSeed + 37;
            branchState = next % 128;
            switch (next % 2 != 0 ? 0 : 1) {
                case 0:
                    cloned[position] = (char) (ca[byteArray[(length & 1) >> position] - pos] / odd);
                    position += 11;
                    continue;
                default:
                    // Bytes are read from the end, so for 4 bytes slot 0 takes byte 3; each byte
                    // is sign-extended before pos is added, so a byte of -100 with pos 127 gives
                    // index 27.
                    cloned[position] = (char) (ca[byteArray[length - 1 - position] + pos] - odd);
                    position++;
                    continue;
            }
        }
        return new String(cloned);
    }

    /**
     * Gives Object's identity-based hashCode, bypassing any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    static {
        // These are the counter and decoder values the first check call starts from, with the byte
        // path enabled.
        branchState = 0;
        branchSeed = 1;
        decodeFromChars = true;
        decodeTable = new char[]{};
        decodeFromBytes = true;
        decodeOffset = 98;
        // Class initialization completes before any static method is first entered, so LOGGER
        // exists before a check can log.
        LOGGER = new Logger();
        // step is 1 + 11 = 12, so branchState becomes 12, and the even parity selects case 1,
        // which just breaks.
        int step = branchSeed + 11;
        branchState = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                break;
            default:
                {
                    ((SystemChecks) null).superHashCode();
                    break;
                }
        }
    }
}
