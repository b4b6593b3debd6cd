/*
 * Tracks whether the device is on a mobile connection, on WiFi, or offline, and turns connectivity
 * broadcasts into the agent's own event types for registered callbacks. The constructor seeds the
 * state from the current active network. After registerReceiver, each matching broadcast goes
 * through onIntentReceived and then updateState and parseEventType, which reduce the network
 * description to one event type and flip two shared flags. dispatch reads those flags to decide
 * whether a callback hears about the last intent, so it reflects whatever the most recent
 * broadcast or the constructor left behind.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NetworkEventsReceiver has the responsibility to transform network state
 * events as received from Android into the agent's defined subset of
 * such events. It also defines existing callback methods for these events
 * and for general network state (for any of the above events).
 */
public class NetworkEventsReceiver extends GenericEventReceiver {
    /**
     * Set together with mobileActive by updateState, which never leaves both true; both false
     * means not connected.
     */
    private AtomicBoolean wifiActive = new AtomicBoolean(false);
    private AtomicBoolean mobileActive = new AtomicBoolean(false);

    /**
     * Guards against double registration and double unregistration with the Android context.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);

    /**
     * Looks up the service from the context and reads its active network description, so dispatch
     * can answer before the first broadcast arrives.
     */
    public NetworkEventsReceiver(Context context) {
        super();
        try {
            log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 1, 22).intern());
            String serviceName = decodeString('\0', 12, 23).intern();
            Object service;
            // the service lookup goes through reflection; the real cause of a failed call is rethrown
            try {
                service = Class.forName(decodeString('\0', 23, 35).intern())
                        .getMethod(decodeString('\u8b63', 16, 58).intern(), String.class)
                        .invoke(context, serviceName);
            } catch (Throwable e) {
                // Reflective invoke wraps failures of the target method, so the underlying cause
                // is thrown when there is one, otherwise the reflection error itself.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            updateState(((ConnectivityManager) service).getActiveNetworkInfo().toString());
        } catch (Throwable t) {
            // Any failure, checked or not, leaves the constructor undeclared, so construction
            // fails outright instead of yielding a half-initialised receiver.
            throw sneakyThrow(t);
        }
    }

    /**
     * Only the three connection states and the catch-all type may be subscribed to; every other
     * event type is rejected.
     */
    @Override
    final boolean isAccepted(GenericEventType type) {
        switch (type) {
            case ConnectedByMobile:
            case ConnectedByWiFi:
            case NotConnected:
            case AllNetworkEvents:
                return true;
        }
        return false;
    }

    @Override
    public void registerReceiver(Context context) {
        // A second call while registered only logs and returns, so the receiver is never added to
        // the context twice.
        if (registered.get()) {
            log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 41, 159).intern());
            return;
        }

        log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\u41d4', 30, 74).intern());
        try {
            // The flag is raised before the platform call and cleared again if that call throws,
            // so a failed registration can be retried.
            registered.set(true);
            context.registerReceiver(this, new IntentFilter(decodeString('\u0b0e', 36, 104).intern()));

        } catch (Throwable e) {
            log_.e(e, decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\u8946', 19, 140).intern());
            CaughtExceptionManager.handleException(e);
            registered.set(false);
        }
    }

    @Override
    public void unregisterReceiver(Context context) {
        if (registered.get()) {
            log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\u1641', 21, 200).intern());
            try {
                context.unregisterReceiver(this);
            } catch (Throwable e) {
                log_.e(e, decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\u1641', 21, 200).intern());
                CaughtExceptionManager.handleException(e);
            } finally {
                // Cleared in finally so that even a failed unregister lets a later
                // registerReceiver go ahead.
                registered.set(false);
            }
        }
    }

    @Override
    final void onIntentReceived(Context context, Intent intent) {
        log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\ua164', 17, 221).intern());
        try {
            // Intents with any other action are ignored before the extras are read.
            if (!intent.getAction().equals(decodeString('\u0b0e', 36, 104).intern()))
                return;


            Object extra = intent.getExtras().get(decodeString('\0', 11, 238).intern());
            // Without the expected extra there is nothing to parse, so the flags keep their
            // previous values and no event fires.
            if (extra == null) {
                log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\u3383', 61, 249).intern());
                return;
            }

            updateState(extra.toString());

            // Mobile is tested first; since updateState keeps the flags exclusive, exactly one
            // branch matches the new state and fires its specific event, then the catch-all event.
            if (mobileActive.get()) {
                log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\u12f9', 31, 758).intern());

                wifiActive.set(false);
                mobileActive.set(true);

                fireEvent(GenericEventType.ConnectedByMobile, intent);
                fireEvent(GenericEventType.AllNetworkEvents, intent);
            } else if (wifiActive.get()) {
                log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 29, 729).intern());

                wifiActive.set(true);
                mobileActive.set(false);

                fireEvent(GenericEventType.ConnectedByWiFi, intent);
                fireEvent(GenericEventType.AllNetworkEvents, intent);
            } else {
                log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\u8c4e', 26, 789).intern());

                wifiActive.set(false);
                mobileActive.set(false);

                fireEvent(GenericEventType.NotConnected, intent);
                fireEvent(GenericEventType.AllNetworkEvents, intent);
            }

        } catch (Throwable e) {
            log_.e(e, decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\ua164', 17, 221).intern());
            CaughtExceptionManager.handleException(e);
        }
    }

    /**
     * A description that parses to no known type leaves both flags unchanged, so an unrecognised
     * broadcast keeps the previous connection state.
     */
    private void updateState(String extra) {
        GenericEventType type = parseEventType(extra);
        if (type == null) {
            log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 60, 310).intern());
        } else
            switch (type) {
                case ConnectedByMobile:
                    mobileActive.set(true);
                    wifiActive.set(false);
                    break;

                case ConnectedByWiFi:
                    mobileActive.set(false);
                    wifiActive.set(true);
                    break;

                case NotConnected:
                    mobileActive.set(false);
                    wifiActive.set(false);
                    break;
                default:
                    break;

            }
    }

    /**
     * Classifies by substring search on the lowercased description: the first marker means
     * connected, and inside it the second marker picks WiFi over mobile; failing the first, the
     * third marker means not connected; with none of them the result is null.
     */
    private GenericEventType parseEventType(String extra) {
        GenericEventType type = null;

        log_.i(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 33, 370).intern() + extra);

        // Locale.US keeps the lowercasing independent of the device language, so the
        // case-insensitive marker checks behave the same everywhere.
        extra = extra.toLowerCase(Locale.US);
        // The connected check runs before the disconnected one, so a description holding both
        // markers counts as connected.
        if (extra.contains(decodeString('\0', 19, 403).intern())) {
            log_.v(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 56, 422).intern());

            if (extra.contains(decodeString('\u221b', 4, 478).intern())) {
                log_.v(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 64, 482).intern());

                type = GenericEventType.ConnectedByWiFi;
            } else {
                log_.v(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 66, 546).intern());

                type = GenericEventType.ConnectedByMobile;
            }

        } else if (extra.contains(decodeString('\0', 25, 612).intern())) {
            log_.v(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\0', 60, 637).intern());

            type = GenericEventType.NotConnected;
        }

        return type;
    }

    /**
     * Called for a callback of the given type; the callback is invoked with the last received
     * intent only if the current flags match that type, for example a WiFi callback while
     * mobileActive is true is skipped.
     */
    @Override
    final void dispatch(GenericEventType type, ICallback<Intent> callback) {
        log_.d(decodeString('\0', 22, 0).intern() + Integer.toHexString(System.identityHashCode(this)) + decodeString('\ue21e', 32, 697).intern(), type.toString());

        switch (type) {
            case ConnectedByMobile:
                if (mobileActive.get()) {
                    callback.onFinished(getLastIntent());
                }
                break;

            case ConnectedByWiFi:
                if (wifiActive.get()) {
                    callback.onFinished(getLastIntent());
                }
                break;

            case NotConnected:
                if (!mobileActive.get() && !wifiActive.get()) {
                    callback.onFinished(getLastIntent());
                }
                break;

            // For the catch-all type both branches invoke the callback, so it is called whatever
            // the current state.
            case AllNetworkEvents:
                if (wifiActive.get() || mobileActive.get()) {
                    callback.onFinished(getLastIntent());
                    return;
                }
                callback.onFinished(getLastIntent());
                return;
        }
    }

    /**
     * These overrides delegate unchanged to the superclass.
     */
    @Override
    public boolean hasCallbacks(GenericEventType type) {

        return super.hasCallbacks(type);
    }

    @Override
    public boolean isRegistered(GenericEventType type, String callbackKey) {

        return super.isRegistered(type, callbackKey);
    }

    @Override
    public void setReturnCallbackOnDefaultThread(boolean returnCallbackOnDefaultThread) {
        super.setReturnCallbackOnDefaultThread(returnCallbackOnDefaultThread);
    }

    private static final Logger log_ = new Logger();
    private static char[] encodedChars = { };
    private static long xorKey = 8798727561160209072L;

    // Decodes a stored string from the shared character table.
    private static String decodeString(char i, int length, int offset) {
        char c[] = new char[length];
        for (int j = 0; j < length; j++) {
            c[j] = (char) (encodedChars[offset+j] ^ j * xorKey ^ i);
        }
        return new String(c);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
