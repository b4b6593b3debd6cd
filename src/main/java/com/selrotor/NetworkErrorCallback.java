/*
 * Handles exceptions reported for a SecureNetworkManager: every exception is logged, and a
 * NoConnectionError caused by an SSLHandshakeException is passed on to the registered SSL error
 * handler with the manager's context, or logged as an error when no handler is set. The static
 * controlFlowState and controlFlowKey counters are updated along the branches and shared with
 * decryptString, which builds the log messages from decodeTable.
 */
package com.selrotor;

import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.volley.NoConnectionError;

import javax.net.ssl.SSLHandshakeException;

final class NetworkErrorCallback extends SuccessCallback {

    /**
     * Owning manager, read only through SecureNetworkManager.contextOf when a handler is invoked.
     */
    private SecureNetworkManager manager;

    NetworkErrorCallback(SecureNetworkManager m) {
        super();
        manager = m;
    }

    @Override
    public final void onFinished(Object o) {
        // The argument must be an Exception, otherwise this cast throws ClassCastException before
        // anything is logged.
        Exception ex = (Exception) o;
        SecureNetworkManager.callbackLogger().e(ex, decryptString((short) 27, -9, 1414476276, 336922447, (byte) 0).intern());
        if (ex instanceof NoConnectionError) {
            int step = controlFlowState + 125;
            controlFlowKey = step % 128;
            boolean sslFailure = ex.getCause() instanceof SSLHandshakeException;
            if (step % 2 == 0) {
                ((NetworkErrorCallback) null).superHashCode();
            }
            // Connection failures not caused by a TLS handshake failure stop here, after the log
            // line above.
            if (!sslFailure) {
                return;
            }
            if (SecureNetworkManager.currentErrorHandler() != null) {
                int next = controlFlowState + 43;
                controlFlowKey = next % 128;
                SecureNetworkManager.currentErrorHandler().handleError(SecureNetworkManager.contextOf(manager));
                if (next % 2 == 0) {
                    ((NetworkErrorCallback) null).superHashCode();
                }
            } else {
                SecureNetworkManager.errorLogger().error(decryptString((short) -52, 2, 1414476295, 336922415, (byte) 0).intern());
            }
        }
    }

    private static int controlFlowState = 0;
    private static int controlFlowKey = 1;
    private static int indexBias = -1414476276;
    private static byte[] decodeTable = {};
    private static int lengthBias = 29;
    private static int charBias = -336922337;

    // Decodes a string as a running sum of masked table deltas
    private static String decryptString(short delta, int lengthIndex, int indexOffset, int firstChar, byte mask) {
        StringBuilder builder = new StringBuilder();
        int count = lengthIndex + lengthBias;
        boolean lengthFromTable;
        // Only a sum of exactly -1 makes the length come from decodeTable instead.
        if (count != -1) {
            lengthFromTable = false;
        } else {
            int step = controlFlowKey + 57;
            controlFlowState = step % 128;
            int next = controlFlowKey + 9;
            controlFlowState = next % 128;
            if (next % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
            lengthFromTable = true;
        }
        if (lengthFromTable) {
            int step = controlFlowState + 65;
            controlFlowKey = step % 128;
            if (decodeTable != null) {
                count = (byte) (decodeTable[indexBias + indexOffset] + lengthBias);
            } else {
                count = (short) (((short[]) null)[indexBias + indexOffset] + lengthBias);
            }
        }
        // A zero or negative count skips the loop and yields an empty string.
        if (count > 0) {
            // Reading starts at the far end of the run and moves backward through decodeTable, one
            // step per appended char.
            int index = (lengthFromTable ? 1 : 0) + (indexBias + (indexOffset + count - 2));
            char c = (char) (charBias + firstChar);
            builder.append(c);
            for (int appended = 1; appended < count; appended++) {
                if (decodeTable != null) {
                    // Each char is the previous char plus the masked table delta, so the string is
                    // a running sum from the first char.
                    c = (char) (((byte) (decodeTable[index] + delta) ^ mask) + c);
                } else {
                    c = (char) (((short) (((short[]) null)[index] + delta) ^ mask) + c);
                }
                index--;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
