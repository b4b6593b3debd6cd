/*
 * Holds an access token with its creation time and exposes both, plus a fixed number, as a map
 * through AccessibilityItem.toMap. Equality and hashing are based on both fields. The static
 * flipCounter and cycleCounter are stepped modulo 128 by every method and by decode, which builds
 * the map keys through a character table.
 */
package com.selrotor;

import java.util.HashMap;
import java.util.Map;

final class SessionInfo implements AccessibilityItem {

     /**
      * Must not be null: hashCode always calls token.hashCode(), and equals calls token.equals()
      * when timestamps match.
      */
     private final String token;
     private final long timestamp;

    SessionInfo(final String accessToken) {
        token = accessToken;
        // Wall-clock milliseconds at construction; sessions with the same token differ unless
        // created in the same millisecond.
        timestamp = System.currentTimeMillis();
    }

    @Override
    public final Map<String, Object> toMap() {
        // Values are the fixed number 3, the token and the creation time boxed as a Long; keys are
        // produced by decode on each call.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put(decode(null, null, 127, "").intern(), 3);
        map.put(decode(null, null, 127, "").intern(), token);
        map.put(decode(null, null, 127, "").intern(), timestamp);
        final int next = cycleCounter + 121;
        flipCounter = next % 128;
        if (next % 2 != 0) {
            final int unused = 88 / 0;
        }
        return map;
    }

    @Override
    public final boolean equals(final Object obj) {
        boolean result = true;
        final int next = flipCounter + 29;
        cycleCounter = next % 128;
        if (next % 2 == 0) {
            ((SessionInfo) null).superHashCode();
        }
        if (this == obj) {
            return result;
        }
        // Exact class match; null or any other type goes to the branch that yields false.
        if (obj != null && getClass() == obj.getClass()) {
            final SessionInfo other = (SessionInfo) obj;
            // The cheap long comparison runs first; token strings are compared only when
            // timestamps agree.
            if (timestamp == other.timestamp) {
                result = token.equals(other.token);
            } else {
                final int step = flipCounter + 69;
                cycleCounter = step % 128;
                if (step % 2 != 0) {
                    result = false;
                }
            }
        } else {
            final int step = flipCounter + 9;
            cycleCounter = step % 128;
            if (step % 2 == 0) {
                ((SessionInfo) null).superHashCode();
            }
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        final int next = cycleCounter + 29;
        flipCounter = next % 128;
        // Standard 31-multiplier combination; the long timestamp is folded by XORing its high half
        // into its low half, so 0x100000002 contributes 3.
        final int hash = token.hashCode() * 31 + (int) (timestamp ^ timestamp >>> 32);
        final int step = flipCounter + 63;
        cycleCounter = step % 128;
        if (step % 2 == 0) {
            final int unused = 82 / 0;
        }
        return hash;
    }

    /**
     * Shared by all instances and stepped by every method here, so branch choices depend on call
     * history.
     */
    private static int flipCounter = 0;
    private static int cycleCounter = 1;
    private static boolean useReverseOrder = true;
    private static char[] charTable = new char[]{};
    private static boolean altPathEnabled = true;
    private static int shiftAmount = 10;

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(final int[] strTable, final String alphabet, final int decodeOffset, final String encoded) {
        // The try lets any Throwable, including the checked UnsupportedEncodingException from
        // getBytes, leave through rethrow unchanged.
        try {
            int index = 0;
            final int next = flipCounter + 63;
            cycleCounter = next % 128;
            final byte[] bytes = encoded != null ? encoded.getBytes("ISO-8859-1") : null;
            final char[] chars;
            if (alphabet != null) {
                final int step = flipCounter + 105;
                cycleCounter = step % 128;
                chars = alphabet.toCharArray();
                final int after = cycleCounter + 9;
                flipCounter = after % 128;
            } else {
                chars = null;
            }
            final char[] table = charTable;
            final int shift = shiftAmount;
            // With altPathEnabled at its initial true, decoding reads the bytes of encoded;
            // otherwise the alphabet or strTable is used.
            if (!altPathEnabled) {
                // useReverseOrder selects the alphabet characters as input; when false the integer
                // strTable is used.
                if (useReverseOrder) {
                    final int step = cycleCounter + 77;
                    flipCounter = step % 128;
                    final int length = chars.length;
                    final char[] chars1 = new char[length];
                    while (index < length) {
                        final int loopStep = cycleCounter + 87;
                        flipCounter = loopStep % 128;
                        if (loopStep % 2 != 0) {
                            chars1[index] = (char) (table[chars[(length << 1) * index] + decodeOffset] >> shift);
                            index += 45;
                        } else {
                            chars1[index] = (char) (table[chars[length - 1 - index] - decodeOffset] - shift);
                            index++;
                        }
                    }
                    final String result = new String(chars1);
                    final int exitStep = flipCounter + 65;
                    cycleCounter = exitStep % 128;
                    return result;
                }
                final int length = strTable.length;
                final char[] chars1 = new char[length];
                for (; index < length; index++) {
                    // Output position i takes input length-1-i, so the result is the input
                    // reversed before table lookup and subtraction of shift.
                    chars1[index] = (char) (table[strTable[length - 1 - index] - decodeOffset] - shift);
                }
                return new String(chars1);
            } else {
                final int step = cycleCounter + 3;
                flipCounter = step % 128;
                final int length = bytes.length;
                final char[] temp = new char[length];
                // Signed bytes plus decodeOffset form the table index; with decodeOffset 127, byte
                // -100 reads entry 27. Output is reversed as in the other branches.
                for (int i = 0; i < length; i++) temp[i] = (char) (table[bytes[length - 1 - i] + decodeOffset] - shift);
                return new String(temp);
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime; the RuntimeException return
        // type only lets callers write throw rethrow(...), and the method never returns normally.
        throw (T) thrown;
    }

    // Called on a null reference to raise a NullPointerException.
    private int superHashCode() {
        return super.hashCode();
    }
}
