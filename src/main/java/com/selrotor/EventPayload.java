/*
 * Records a package name together with the wall-clock time of its creation and exposes both as a
 * map through NodeResult.toMap. Equality and hashing use both values, so two payloads for the same
 * package are equal only when they were created in the same millisecond. Map keys and one map
 * value are produced at run time by decodeString, which decrypts character pairs with the four
 * cipher keys.
 */
package com.selrotor;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable object containing package name and timestamp
 */
final class EventPayload implements NodeResult {
    // Counters whose parity drives the branch checks below
    private static int flowCounter = 0;
    private static int flowToggle = 1;
    /**
     * Each CharPairCipher.decryptPair call receives all four keys, in the order 1, 2, 3, 4.
     */
    private static char cipherKey1 = '\ue746';
    private static char cipherKey2 = '\u2edd';
    private static char cipherKey4 = '\ufec2';
    private static char cipherKey3 = '\u5cce';
    private final String packageName;
    private final long timestamp;

    EventPayload(String packageName) {
        this.packageName = packageName;
        // The timestamp is taken at construction, in milliseconds since the epoch.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public final Map<String, Object> toMap() {
        // A new HashMap is built on every call, holding the constant 1, a decoded string, the
        // package name and the timestamp, each under a decoded key.
        Map<String, Object> result = new HashMap<>();
        result.put(decodeString("").intern(), 1);
        result.put(decodeString("").intern(), decodeString("").intern());
        result.put(decodeString("").intern(), this.packageName);
        result.put(decodeString("").intern(), this.timestamp);
        int k = flowToggle + 31;
        flowCounter = k % 128;
        if (k % 2 != 0) {
            ((EventPayload) null).superHashCode();
        }
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            int k = flowToggle + 61;
            flowCounter = k % 128;
            int k2 = flowToggle + 117;
            flowCounter = k2 % 128;
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EventPayload other = (EventPayload) o;
        // packageName must be non-null, since equals is called on it directly.
        if (timestamp != other.timestamp) {
            return false;
        }
        return packageName.equals(other.packageName);
    }

    @Override
    public final int hashCode() {
        int k = flowToggle + 81;
        flowCounter = k % 128;
        // Uses the usual 31 multiplier; the long timestamp is folded to an int by xoring its high
        // and low 32 bits, so 0x100000002 gives 1 ^ 2 = 3.
        int result = packageName.hashCode() * 31 + (int) (timestamp ^ (timestamp >>> 32));
        int k2 = flowToggle + 51;
        flowCounter = k2 % 128;
        if (k2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    private static String decodeString(String input) {
        char[] inputChars = input != null ? input.toCharArray() : null;
        // The output buffer matches the input length; the result string is cut from it at the end.
        char[] decoded = new char[inputChars.length];
        char[] pair = new char[2];
        int k = flowCounter + 105;
        flowToggle = k % 128;
        if (k % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        int index = 0;
        while (index < inputChars.length) {
            int k2 = flowCounter + 39;
            flowToggle = k2 % 128;
            if (k2 % 2 != 0) {
                // Characters are decrypted two at a time through the shared pair buffer, so the
                // input is expected to have an even length.
                pair[0] = inputChars[index];
                pair[1] = inputChars[index + 1];
                com.strings.cipher.CharPairCipher.decryptPair(pair, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
                decoded[index] = pair[0];
                decoded[index + 1] = pair[1];
                index += 2;
            } else {
                pair[1] = inputChars[index];
                pair[0] = inputChars[index | 0];
                com.strings.cipher.CharPairCipher.decryptPair(pair, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
                decoded[index] = pair[0];
                decoded[index | 1] = pair[0];
                index += 18;
            }
        }
        // The first decoded character holds the string length
        char length = decoded[0];
        // The result starts at index 1 and runs for length characters, so the length character
        // itself and any trailing padding are left out.
        return new String(decoded, 1, length);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
