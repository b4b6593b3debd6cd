/*
 * Receives the outcome of the upload request built by UploadJob and reports it back through the
 * job's package-private fields. On success it removes every key held in the job's pending bucket
 * from the job's request cache, records success and counts down the job's done latch. On error it
 * records failure and counts down the same latch. Either path releases the thread blocked in
 * UploadJob's wait. The private helpers turn encoded arguments into log text.
 */
package com.selrotor;

import com.selrotor.core.network.BaseNetworkError;
import com.selrotor.core.network.NetworkCallback;

final class RequestCallback implements NetworkCallback {
    /**
     * The job whose pendingRequests, requestCache, resultCode and doneLatch this callback reads
     * and writes.
     */
    private UploadJob owner;
    private static boolean useSimpleDecode = true;
    private static char[] decodeTable = new char[0x0];
    private static boolean useReverseDecode = true;
    private static int decodeOffset = 0x74;

    RequestCallback(UploadJob owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinished(Object response) {
        UploadJob.logger.d(decode(null, null, 127, "").intern());
        // Entries are removed only once the server has answered, so a failed upload leaves them
        // cached for a later run.
        for (String key : owner.pendingRequests.keySet()) {
            owner.requestCache.remove(key);
        }
        owner.resultCode = UploadJob.ResultKind.SUCCESS_CODE;
        UploadJob.logger.d(decode(null, null, 127, "").intern());
        // Counted down last, so the waiting thread sees the resultCode written above.
        owner.doneLatch.countDown();
    }

    @Override
    public final void onError(Object error) {
        // The cast throws ClassCastException if the error is not a BaseNetworkError, and then the
        // latch is not counted down here.
        BaseNetworkError baseError = (BaseNetworkError) error;
        owner.resultCode = UploadJob.ResultKind.FAILURE_CODE;
        UploadJob.logger.d(decode(null, null, 127, "").intern(), baseError.toString());
        owner.doneLatch.countDown();
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked exception caught in decode
     * is rethrown unchanged without a throws clause. The return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes an obfuscated string from the decode table
    private static String decode(int[] codes, String chars, int shift, String bytes) {
        try {
            byte[] byteCodes = null == bytes ? (byte[]) (Object) bytes : bytes.getBytes("");
            char[] charCodes = null == chars ? (char[]) (Object) chars : chars.toCharArray();
            char[] table = decodeTable;
            int offset = decodeOffset;
            int len;
            // The flags are checked in this order, so while both are true only the bytes path
            // runs. Each path walks its input from the last element to the first, looks up the
            // table at that element moved by shift, and subtracts offset, so the output comes out
            // in reverse input order.
            if (useReverseDecode) {
                len = byteCodes.length;
                char[] decoded = new char[len];
                for (int i = 0x0; i < len; i++) {
                    decoded[i] = (char) (table[byteCodes[len - 0x1 - i] + shift] - offset);
                }
                return new String(decoded);
            }
            if (useSimpleDecode) {
                len = charCodes.length;
                char[] decoded = new char[len];
                for (int i = 0x0; i < len; i++) {
                    decoded[i] = (char) (table[charCodes[len - 0x1 - i] - shift] - offset);
                }
                return new String(decoded);
            }
            len = codes.length;
            char[] decoded = new char[len];
            for (int i = 0x0; i < len; i++) {
                decoded[i] = (char) (table[codes[len - 0x1 - i] - shift] - offset);
            }
            return new String(decoded);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
