/*
 * Reads a fixed set of stored settings from a SecuredPreferences store built from the Android
 * context: a base URL, three paths and an integer variant. Each getter builds its preference key
 * at call time with decodeString and returns the stored value, or the default when none is stored.
 * The static counters are shared by the getters and the decoder, and in most getters the parity of
 * a counter picks which of two argument sets builds the key.
 */
package com.selrotor;

import android.content.Context;

import com.selrotor.core.storage.SecuredPreferences;

final class PreferenceConfiguration implements IConfigurationConstants {

     /**
      * Assigned once in the constructor from JobSchedulerHelper and read by every getter.
      */
     private SecuredPreferences preferences;

    PreferenceConfiguration(final Context context) {
        preferences = JobSchedulerHelper.createPreferences(context);
    }

    @Override
    public final String getBaseUrl() {
        // Example: with flipCounter at 0, next is 85, so cycleCounter becomes 85 and the odd
        // branch supplies the key arguments.
        final int next = flipCounter + 85;
        cycleCounter = next % 128;
        final String strKey = next % 2 == 0 ? decodeString((short) 126, -75, -1000988196, 2134729473, (byte) 0).intern() : decodeString((short) -24, -75, -1000988196, 2134729473, (byte) 0).intern();
        // The null default means a caller gets null when no base URL has been stored.
        final String result = preferences.getString(strKey, null);
        final int after = cycleCounter + 41;
        flipCounter = after % 128;
        return result;
    }

    @Override
    public final String getConfigPath() {
        final int next = cycleCounter + 77;
        flipCounter = next % 128;
        final String str = next % 2 == 0 ? decodeString((short) -90, -75, -1000988194, 2134729473, (byte) 0).intern() : decodeString((short) 19, -75, -1000988194, 2134729473, (byte) 0).intern();
        return preferences.getString(str, null);
    }

    @Override
    public final String getReportPath() {
        final int next = cycleCounter + 67;
        flipCounter = next % 128;
        final String str = next % 2 == 0
                ? decodeString((short) -88, -75, -1000988192, 2134729473, (byte) 0).intern() :
                decodeString((short) 4, -75, -1000988192, 2134729473, (byte) 1).intern();
        return preferences.getString(str, null);
    }

    @Override
    public final String getErrorReportPath() {
        final int next = cycleCounter + 47;
        flipCounter = next % 128;
        final String strKey = next % 2 == 0 ? decodeString((short) 50, -74, -1000988190, 2134729473, (byte) 0).intern() : decodeString((short) 103, -74, -1000988190, 2134729473, (byte) 1).intern();
        return preferences.getString(strKey, null);
    }

    @Override
    public final int getVariant() {
        final int next = cycleCounter + 97;
        flipCounter = next % 128;
        final String key = decodeString((short) -128, -75, -1000988187, 2134729473, (byte) 0).intern();
        // Returns 0 when no variant is stored.
        final int value = preferences.getInt(key, 0);
        final int after = cycleCounter + 65;
        flipCounter = after % 128;
        return value;
    }

    /**
     * Shared by all instances; the getters and decodeString overwrite the two counters, so which
     * branch a call takes depends on earlier calls.
     */
    private static int flipCounter = 0;
    private static int cycleCounter = 1;
    private static int keyOffset = 1000988196;
    private static byte[] encodedBytes = new byte[]{};
    private static int lengthOffset = 78;
    private static int charBase = -2134729374;

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(final short mask, final int key, final int offset, final int alt, final byte bitmask) {
        final StringBuilder stringBuilder = new StringBuilder();
        // Character count is key plus lengthOffset; every getter passes -75 or -74, giving 3 or 4
        // with the initial lengthOffset of 78.
        int len = key + lengthOffset;
        final boolean condition = len == -1;
        // Only a computed length of -1 makes the length come from the byte array instead.
        if (condition) {
            final int step = flipCounter + 7;
            cycleCounter = step % 128;
            len = encodedBytes != null ? (byte) (encodedBytes[keyOffset + offset] + lengthOffset) : (short) (((short[]) null)[keyOffset + offset] + lengthOffset);
        }
        if (len > 0) {
            // Starting index for reading; with offset -1000988196, keyOffset 1000988196 and length
            // 3 it is 1.
            int offsetPos = (condition ? 1 : 0) + (keyOffset + (offset + len - 2));
            char currentChar = (char) (charBase + alt);
            stringBuilder.append(currentChar);
            for (int i = 1; i < len; i++) {
                final int nextPos;
                if (encodedBytes != null) {
                    final int step = cycleCounter + 79;
                    flipCounter = step % 128;
                    // Counter parity picks the step: one branch shifts the previous character and
                    // jumps ahead 35, the other adds a masked byte to it and steps back one.
                    if (step % 2 != 0) {
                        nextPos = offsetPos + 35;
                        currentChar >>= (byte) (encodedBytes[offsetPos] - mask) + bitmask;
                    } else {
                        nextPos = offsetPos - 1;
                        currentChar = (char) (((byte) (encodedBytes[offsetPos] + mask) ^ bitmask) + currentChar);
                    }
                } else {
                    nextPos = offsetPos - 1;
                    currentChar = (char) (((short) (((short[]) null)[offsetPos] + mask) ^ bitmask) + currentChar);
                }
                stringBuilder.append(currentChar);
                offsetPos = nextPos;
            }
        }
        return stringBuilder.toString();
    }


}
