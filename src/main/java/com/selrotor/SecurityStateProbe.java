/*
 * Gathers debug, emulator and root detection results into a SecurityStatus and names where that
 * status is stored. fetchValue calls each detector with the same value, 124459887, and records
 * true when a detector returns anything other than that value. merge folds a server-side status
 * into the local one; only debuggerConnected is taken from the server, by OR. The storage path is
 * the app's files directory followed by three decoded segments.
 */
package com.selrotor;

import com.strings.cipher.CharBlockCipher;
import com.selrotor.guardsquare.dexguard.runtime.detection.DebugDetector;
import com.selrotor.guardsquare.dexguard.runtime.detection.EmulatorDetector;
import com.selrotor.guardsquare.dexguard.runtime.detection.RootDetector;

final class SecurityStateProbe extends ValueCombiner{
    private static int[] cipherKey = {};
    /**
     * Decoded once at construction and never changed afterwards.
     */
    private final String lookupKey;

    SecurityStateProbe(){
        lookupKey =            decode(new int[]{}, 4).intern();
    }

    @Override
    protected final String getStoragePath(){
        return getContext().getFilesDir() +
                            decode(new int[]{}, 1).intern() +
                            decode(new int[]{}, 4).intern()+
                        decode(new int[]{}, 4).intern();
    }

    @Override
    protected final String getStorageName(){
        return           decode(new int[]{}, 15).intern();
    }

    @Override
    final DataState fetchValue() {
        final SecurityStatus state = new SecurityStatus();

        // Each flag is true only when the detector's result differs from the value passed in, e.g.
        // a return of 124459887 leaves debuggable false.
        state.debuggable = (DebugDetector.isDebuggable(getContext(), 124459887) != 124459887);
        state.debuggerConnected = (DebugDetector.isDebuggerConnected(124459887) != 124459887);
        state.signedWithDebugKey = (DebugDetector.isSignedWithDebugKey(getContext(), 124459887) != 124459887);
        state.runningInEmulator = (EmulatorDetector.isRunningInEmulator(getContext(), 124459887) != 124459887);
        state.deviceRooted = (RootDetector.isDeviceRooted(124459887) != 124459887);

        return state;
    }

    @Override
    final DataState merge(Object server, DataState local) {
        final SecurityStatus localState = (SecurityStatus) local;
        final SecurityStatus serverState = (SecurityStatus) server;

        // The local object is changed in place and returned, so the caller's local instance also
        // sees the merged flag.
        if(serverState != null)
            localState.debuggerConnected |= serverState.debuggerConnected;

        return localState;
    }

    // Decodes an obfuscated string constant, two packed ints per four-char block.
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        // Each int yields two chars, high 16 bits then low 16 bits, and every pair of ints forms
        // one four-char block for the cipher.
        char[] chars = new char[data.length << 1];
        int[] key = cipherKey.clone();
        for (int index = 0; index < data.length; index += 2) {
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            block[2] = (char) (data[index + 1] >> 16);
            block[3] = (char) data[index + 1];
            CharBlockCipher.process(block, key, false);
            chars[index << 1] = block[0];
            chars[(index << 1) + 1] = block[1];
            chars[(index << 1) + 2] = block[2];
            chars[(index << 1) + 3] = block[3];
        }
        return new String(chars, 0, length);
    }

}
