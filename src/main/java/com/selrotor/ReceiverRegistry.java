package com.selrotor;

import android.content.Intent;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.GenericEventType;
import com.selrotor.core.util.NetworkEventsReceiver;
import com.selrotor.core.util.PackageEventsReceiver;
import com.selrotor.core.util.ScreenEventsReceiver;

final class ReceiverRegistry {
    private static int guardState;
    private static int guardCounter;
    // Encoded string table and key read by decrypt.
    private static char[] cipherChars;
    private static long cipherKey;
    private static final ReceiverRegistry INSTANCE;
    private static final Logger logger;
    private ScreenEventsReceiver screenReceiver;
    private NetworkEventsReceiver networkReceiver;
    private PackageEventsReceiver packageReceiver;
    private boolean registered = false;

    static ReceiverRegistry getInstance() {
        int i = guardState + 37;
        guardCounter = i % 128;
        if (i % 2 == 0) {
        }
        ReceiverRegistry instance = INSTANCE;
        int j = guardCounter + 111;
        guardState = j % 128;
        if (j % 2 != 0) {
            ((ReceiverRegistry) null).superHashCode();
        }
        return instance;
    }

    final void registerReceivers(BaseAccessibility as) {
        ReceiverRegistry.logger.d(decrypt('\0', 7, 0).intern());

        try {
            this.screenReceiver = new ScreenEventsReceiver();
            this.screenReceiver.registerReceiver(as);
            this.networkReceiver = new NetworkEventsReceiver(as);
            ReceiverRegistry.logger.d(new StringBuilder().append(decrypt('\uafe6', 22, 7).intern()).append(Integer.toHexString(System.identityHashCode(this.networkReceiver))).append(decrypt('\u15c8', 27, 29).intern()).toString());
            this.networkReceiver.registerReceiver(as);
            this.packageReceiver = new PackageEventsReceiver();
            this.packageReceiver.registerReceiver(as);
            this.registered = true;
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            ReceiverRegistry.logger.e(e, decrypt('\0', 47, 56).intern());
            return;
        }
        int i = guardCounter + 17;
        guardState = i % 128;
        if (i % 2 != 0) {
        }
    }

    final void unregisterReceivers(BaseAccessibility as) {
        try {
            this.registered = false;
            this.screenReceiver.unregisterReceiver(as);
            ReceiverRegistry.logger.d(new StringBuilder().append(decrypt('\uafe6', 22, 7).intern()).append(Integer.toHexString(System.identityHashCode(this.networkReceiver))).append(decrypt('\0', 26, 103).intern()).toString());
            this.networkReceiver.unregisterReceiver(as);
            this.packageReceiver.unregisterReceiver(as);
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            ReceiverRegistry.logger.e(e, decrypt('\0', 46, 129).intern());
            return;
        }
        int i = guardCounter + 13;
        guardState = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    final void registerCallback(GenericEventType type, String name, ICallback<Intent> callback) throws IllegalAccessException {
        ReceiverRegistry.logger.d(decrypt('\0', 26, 175).intern(), type.toString(), name);
        if (!this.registered) {
            throw new IllegalAccessException(decrypt('\u4e86', 50, 201).intern());
        } else {
            ReceiverRegistry.logger.d(decrypt('\u8551', 33, 251).intern(), type.toString());
            switch (type) {
                case ConnectedByMobile:
                case ConnectedByWiFi:
                case NotConnected:
                case AllNetworkEvents: {
                    this.networkReceiver.registerCallback(type, name, callback);
                    ReceiverRegistry.logger.d(new StringBuilder().append(decrypt('\uafe6', 22, 7).intern()).append(Integer.toHexString(System.identityHashCode(this.networkReceiver))).append(decrypt('\0', 38, 284).intern()).toString());
                    int i = guardCounter + 29;
                    guardState = i % 128;
                    if (i % 2 != 0) {
                    }
                    break;
                }
                case PackageInstalled:
                case PackageRemoved:
                case PackageUpdated:
                case AllPackageEvents:
                    this.packageReceiver.registerCallback(type, name, callback);
                    break;
                case ScreenOff:
                case ScreenOn:
                case ScreenOnUser:
                case AllScreenEvents: {
                    this.screenReceiver.registerCallback(type, name, callback);
                    int i = guardCounter + 77;
                    guardState = i % 128;
                    if (i % 2 != 0) {
                        int quotient = 21 / 0;
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    final void unregisterCallback(GenericEventType type, String name) throws IllegalAccessException {
        ReceiverRegistry.logger.d(decrypt('\u6e68', 28, 322).intern(), type.toString(), name);
        if (!this.registered) {
            throw new IllegalAccessException(decrypt('\u4e86', 50, 201).intern());
        } else {
            ReceiverRegistry.logger.d(decrypt('\u5cc9', 35, 350).intern(), type.toString());
            switch (type) {
                case ConnectedByMobile:
                case ConnectedByWiFi:
                case NotConnected:
                case AllNetworkEvents:
                    this.networkReceiver.unregisterCallback(type, name);
                    ReceiverRegistry.logger.d(new StringBuilder().append(decrypt('\uafe6', 22, 7).intern()).append(Integer.toHexString(System.identityHashCode(this.networkReceiver))).append(decrypt('\0', 40, 385).intern()).toString());
                    return;
                case PackageInstalled:
                case PackageRemoved:
                case PackageUpdated:
                case AllPackageEvents: {
                    this.packageReceiver.unregisterCallback(type, name);
                    int i = guardCounter + 103;
                    guardState = i % 128;
                    if (i % 2 != 0) {
                    }
                    break;
                }
                case ScreenOff:
                case ScreenOn:
                case ScreenOnUser:
                case AllScreenEvents:
                    this.screenReceiver.unregisterCallback(type, name);
                    return;
                default:
                    break;
            }
            int i = guardCounter + 85;
            guardState = i % 128;
            if (i % 2 != 0) {
            }
        }
    }

    private static String decrypt(char base, int length, int offset) {
        int i = guardCounter + 49;
        guardState = i % 128;
        if (i % 2 != 0) {
        }
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int step = guardState + 113;
            guardCounter = step % 128;
            if (step % 2 == 0) {
                chars[index] = (char) (int) (cipherChars[offset + index] * (index % cipherKey) + base);
                index += 76;
            } else {
                chars[index] = (char) (int) (cipherChars[offset + index] ^ index * cipherKey ^ base);
                index++;
            }
        }
        String result = new String(chars);
        int j = guardState + 121;
        guardCounter = j % 128;
        if (j % 2 == 0) {
            ((ReceiverRegistry) null).superHashCode();
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    static {
        guardState = 0;
        guardCounter = 1;
        cipherChars = new char[]{};
        cipherKey = 2907742117233422672L;
        INSTANCE = new ReceiverRegistry();
        logger = new Logger();
        int i = guardCounter + 49;
        guardState = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    private ReceiverRegistry() {
    }
}
