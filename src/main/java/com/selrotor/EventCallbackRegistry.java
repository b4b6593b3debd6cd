package com.selrotor;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.GenericEventType;

import java.util.HashMap;
import java.util.Map;

final class EventCallbackRegistry {
    private static int lastState = 0;
    private static char[] keyChars = {};
    private static long xorKey = 4314315036796022907L;
    private static int nextState = 1;

    private static final Logger logger = new Logger();

    static {
        int nextStateTamp = nextState + 33;
        lastState = nextStateTamp % 128;
        int stateTamp = nextStateTamp % 2;
        switch (stateTamp == 0 ? 1 : 0) {
            case 1:
                break;
            default:
                {
                    int tamp = 73 / 0;
                    break;
                }
        }
    }

    private final AccessibilityEventCallback accessibility;

    private HashMap callbacksByEvent;

    static Logger getLogger() {
        int stateTamp = lastState + 19;
        nextState = stateTamp % 128;
        if (stateTamp % 2 == 0) {
        }
        Logger result = logger;
        int afterStateTamp = lastState + 99;
        nextState = afterStateTamp % 128;
        switch (afterStateTamp % 2 == 0 ? 65 : 69) {
            case 69:
                break;
            default:
                {
                    ((EventCallbackRegistry) null).baseHashCode();
                    break;
                }
        }
        return result;
    }

    EventCallbackRegistry(AccessibilityEventCallback callback) {
        this.accessibility = callback;
        this.callbacksByEvent = new HashMap();

        final AccessibilityEventCallback screenOnAccessibility = this.accessibility;
        callbacksByEvent.put(GenericEventType.ScreenOn,
                new SuccessCallback() {
                    private static int lastState = 0;
                    private static int nextState = 1;
                    private static long xorKey = 3576087866854998971L;

                    @Override
                    public final void onFinished(Object ignore) {
                        switch (screenOnAccessibility != null ? 1 : 0) {
                            case 1:
                                int nextStateTamp = nextState + 7;
                                lastState = nextStateTamp % 128;
                                int tamp = nextStateTamp % 2;
                                switch (tamp != 0 ? 1 : 0) {
                                    case 1:
                                    default:
                                        EventCallbackRegistry.getLogger().d(decode("").intern(), GenericEventType.ScreenOn.toString());
                                        screenOnAccessibility.onFinished(GenericEventType.ScreenOn);
                                        int afterStateTamp = nextState + 7;
                                        lastState = afterStateTamp % 128;
                                        int afterTamp = afterStateTamp % 2;
                                        if (afterTamp != 0) {
                                        }
                                        break;
                                }
                            default:
                                break;
                        }
                    }

                    // The first char is the key; the rest is xor-decoded with it.
                    private static String decode(String encoded) {
                        int stateTamp = lastState + 27;
                        nextState = stateTamp % 128;
                        if (stateTamp % 2 == 0) {
                        }
                        Object source;
                        switch (encoded != null ? 6 : 10) {
                            case 10:
                                source = encoded;
                                break;
                            default:
                                {
                                    int charsTamp = nextState + 107;
                                    lastState = charsTamp % 128;
                                    if (charsTamp % 2 != 0) {
                                    }
                                    source = encoded.toCharArray();
                                    int afterTamp = lastState + 99;
                                    nextState = afterTamp % 128;
                                    if (afterTamp % 2 == 0) {
                                        int zero = 88 / 0;
                                    }
                                    break;
                                }
                        }
                        char[] chars = (char[]) source;
                        final char firstChar = chars[0];
                        final char[] buffer = new char[chars.length - 1];
                        int i = 1;
                        while (true) {
                            switch (i < chars.length ? 0 : 1) {
                                case 0:
                                    buffer[i - 1] = (char) (chars[i] ^ firstChar * i ^ xorKey);
                                    i++;
                                    continue;
                                default:
                                    return new String(buffer);
                            }
                        }
                    }
                }
        );

        final AccessibilityEventCallback screenOffAccessibility = this.accessibility;
        callbacksByEvent.put(GenericEventType.ScreenOff,
            new SuccessCallback() {
                private static int lastState = 0;
                private static int nextState = 1;
                private static long xorKey = 3576087866854998971L;

                @Override
                public final void onFinished(Object ignore) {
                    switch (screenOffAccessibility != null ? 1 : 0) {
                        case 1:
                            int nextStateTamp = nextState + 7;
                            lastState = nextStateTamp % 128;
                            int tamp = nextStateTamp % 2;
                            switch (tamp != 0 ? 1 : 0) {
                                case 1:
                            default:
                                    EventCallbackRegistry.getLogger().d(decode("").intern(), GenericEventType.ScreenOff.toString());
                                    screenOffAccessibility.onFinished(GenericEventType.ScreenOff);
                                    int afterStateTamp = nextState + 7;
                                    lastState = afterStateTamp % 128;
                                    int afterTamp = afterStateTamp % 2;
                                    if (afterTamp != 0) {
                                    }
                                    break;
                            }
                        default:
                            break;
                    }
                }

                // The first char is the key; the rest is xor-decoded with it.
                private static String decode(String encoded) {
                    int stateTamp = lastState + 27;
                    nextState = stateTamp % 128;
                    if (stateTamp % 2 == 0) {
                    }
                    Object source;
                    switch (encoded != null ? 6 : 10) {
                        case 10:
                            source = encoded;
                            break;
                        default:
                            {
                                int charsTamp = nextState + 107;
                                lastState = charsTamp % 128;
                                if (charsTamp % 2 != 0) {
                                }
                                source = encoded.toCharArray();
                                int afterTamp = lastState + 99;
                                nextState = afterTamp % 128;
                                if (afterTamp % 2 == 0) {
                                    int zero = 88 / 0;
                                }
                                break;
                            }
                    }
                    char[] chars = (char[]) source;
                    final char firstChar = chars[0];
                    final char[] buffer = new char[chars.length - 1];
                    int i = 1;
                    while (true) {
                        switch (i < chars.length ? 0 : 1) {
                            case 0:
                                buffer[i - 1] = (char) (chars[i] ^ firstChar * i ^ xorKey);
                                i++;
                                continue;
                            default:
                                return new String(buffer);
                        }
                    }
                }
            }
        );

        final AccessibilityEventCallback screenOnUserAccessibility = this.accessibility;
        callbacksByEvent.put(
            GenericEventType.ScreenOnUser,
            new SuccessCallback() {
                private static int lastState = 0;
                private static int nextState = 1;
                private static long xorKey = 3576087866854998971L;

                @Override
                public final void onFinished(Object ignore) {
                    switch (screenOnUserAccessibility != null ? 1 : 0) {
                        case 1:
                            int nextStateTamp = nextState + 7;
                            lastState = nextStateTamp % 128;
                            int tamp = nextStateTamp % 2;
                            switch (tamp != 0 ? 1 : 0) {
                                case 1:
                            default:
                                    EventCallbackRegistry.getLogger().d(decode("").intern(), GenericEventType.ScreenOnUser.toString());
                                    screenOnUserAccessibility.onFinished(GenericEventType.ScreenOnUser);
                                    int afterStateTamp = nextState + 7;
                                    lastState = afterStateTamp % 128;
                                    int afterTamp = afterStateTamp % 2;
                                    if (afterTamp != 0) {
                                    }
                                    break;
                            }
                        default:
                            break;
                    }
                }

                // The first char is the key; the rest is xor-decoded with it.
                private static String decode(String encoded) {
                    int stateTamp = lastState + 27;
                    nextState = stateTamp % 128;
                    if (stateTamp % 2 == 0) {
                    }
                    Object source;
                    switch (encoded != null ? 6 : 10) {
                        case 10:
                            source = encoded;
                            break;
                        default:
                            {
                                int charsTamp = nextState + 107;
                                lastState = charsTamp % 128;
                                if (charsTamp % 2 != 0) {
                                }
                                source = encoded.toCharArray();
                                int afterTamp = lastState + 99;
                                nextState = afterTamp % 128;
                                if (afterTamp % 2 == 0) {
                                    int zero = 88 / 0;
                                }
                                break;
                            }
                    }
                    char[] chars = (char[]) source;
                    final char firstChar = chars[0];
                    final char[] buffer = new char[chars.length - 1];
                    int i = 1;
                    while (true) {
                        switch (i < chars.length ? 0 : 1) {
                            case 0:
                                buffer[i - 1] = (char) (chars[i] ^ firstChar * i ^ xorKey);
                                i++;
                                continue;
                            default:
                                return new String(buffer);
                        }
                    }
                }
            }
        );
    }

    /**
     * Registers every screen event callback with the receiver registry.
     */
    final void registerCallbacks() {
        int nextStateTamp = lastState + 113;
        nextState = nextStateTamp % 128;
        int tamp = nextStateTamp % 2;
        try {
            logger.d(decryptString('\u082e', 46, 0).intern());
            for (Object item : callbacksByEvent.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                int afterNextStateTamp = lastState + 41;
                nextState = afterNextStateTamp % 128;
                int afterTamp = afterNextStateTamp % 2;
                switch (afterTamp == 0 ? 1 : 0) {
                    case 1:
                        ReceiverRegistry.getInstance().registerCallback(
                                (GenericEventType) entry.getKey(), decryptString('\0', 31, 46).intern(), (ICallback) entry.getValue());
                        int length = ((Object[]) null).length;
                        break;
                    default:
                        ReceiverRegistry.getInstance().registerCallback(
                                (GenericEventType) entry.getKey(), decryptString('\0', 31, 46).intern(), (ICallback) entry.getValue());
                        break;
                }
            }
        } catch (IllegalAccessException ex) {
            CaughtExceptionManager.handleException(ex);
            logger.e(ex, decryptString('\0', 50, 77).intern());
        }
    }

    /**
     * Unregisters the screen event callbacks from the receiver registry.
     */
    static void subscribeScreenEvents() {
        int nextStateTamp = nextState + 49;
        lastState = nextStateTamp % 128;
        int tamp = nextStateTamp % 2;
        try {
            logger.d(decryptString('\0', 52, 127).intern());
            ReceiverRegistry.getInstance().unregisterCallback(GenericEventType.ScreenOff, decryptString('\0', 31, 46).intern());
            ReceiverRegistry.getInstance().unregisterCallback(GenericEventType.ScreenOn, decryptString('\0', 31, 46).intern());
            ReceiverRegistry.getInstance().unregisterCallback(GenericEventType.ScreenOnUser, decryptString('\0', 31, 46).intern());
        } catch (IllegalAccessException ex) {
            CaughtExceptionManager.handleException(ex);
            logger.e(ex, decryptString('\0', 52, 179).intern());
            return;
        }
        int afterNextStateTamp = lastState + 57;
        nextState = afterNextStateTamp % 128;
        int stateTamp = afterNextStateTamp % 2;
        switch (stateTamp == 0 ? 1 : 0) {
            case 1:
                int zero = 62 / 0;
                break;
            default:
                break;
        }
    }

    // Xor-decodes a slice of the key table.
    private static String decryptString(char firstChar, int length, int offset) {
        int next = nextState + 113;
        lastState = next % 128;
        int late = next % 2;
        char[] chars = null;
        int index = 0;
        switch (late != 0 ? 1 : 0) {
            default:
                chars = new char[length];
                index = 0;
            case 1:
                chars = new char[length];
                index = 0;
                break;
        }
        while (index < length) {
            int finalTime = nextState + 21;
            lastState = finalTime % 128;
            int judge = finalTime % 2;
            if (judge != 0) {
            }
            chars[index] = (char) (keyChars[offset + index] ^ index * xorKey ^ (long) firstChar);
            index++;
        }
        return new String(chars);
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
