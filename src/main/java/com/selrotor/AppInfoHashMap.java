package com.selrotor;

import android.annotation.TargetApi;

import com.cipher.core.KeySchedule;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A combination of a HashMap and a Serializable.
 */
@TargetApi(21)
final class AppInfoHashMap
        extends HashMap < String, EngagementEventBatch > implements MapExportable < String, Object >,
        Serializable {

    private static char xorKey = '\u81c5';

    @Override
    public Map < String, Object > toMap() {
        List < Map < String, Object >> array = new ArrayList < Map < String, Object >> (size());
        for (EngagementEventBatch e: values()) {
            array.add(e.toMap());
        }

        Map < String, Object > map = new HashMap < String, Object > ();
        map.put(decryptText('\u20fd', "",
                "", "",
                0)
                .intern(), array);
        return map;
    }

    /**
     * Custom Java serialization to write this object to the output stream.
     *
     * @param s The stream to write to.
     * @throws IOException Is thrown when an I/O Exception occurs.
     */
    private void writeObject(final ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
    }

    /**
     * Custom Java serialization to read from the input stream.
     *
     * @param s The stream to read from.
     * @throws IOException Is thrown when an I/O Exception occurs.
     * @throws ClassNotFoundException Is thrown when a serialized class
     *         cannot be found.
     */
    private void readObject(final ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
    }

    /**
     * Decodes text by XOR-ing each char with a key stream and a fixed mask.
     *
     * @param protectedKey XORed into the first char of the key.
     * @param initializationValue The key seed.
     * @param cipherInstance The encoded text.
     * @param stringEncoding The second seed passed to the key schedule.
     * @param keyMultOffset Added to the third char of the second seed.
     * @return The decoded value
     */
    private static String decryptText(final char protectedKey,
                                      final String initializationValue,
                                      final String cipherInstance,
                                      final String stringEncoding, final int keyMultOffset) {
        char[] iv;
        if (stringEncoding != null) {
            iv = stringEncoding.toCharArray();
        } else {
            iv = null;
        }

        char[] bytes;
        if (cipherInstance != null) {
            bytes = cipherInstance.toCharArray();
        } else {
            bytes = null;
        }

        char[] key;
        if (initializationValue != null) {
            key = initializationValue.toCharArray();
        } else {
            key = null;
        }

        char[] key2 = key.clone();
        char[] iv2 = iv.clone();
        key2[0] ^= protectedKey;
        iv2[2] += keyMultOffset;

        int nMessageLength = bytes.length;
        char[] decrypted = new char[nMessageLength];

        for (int nCount = 0; nCount < nMessageLength; nCount++) {
            KeySchedule.advance(key2, iv2, nCount + 0);
            decrypted[nCount] = (char) ((bytes[nCount] ^ key2[(nCount + 3) % 4]) ^ xorKey);
        }

        String decryptText = new String(decrypted);
        return decryptText;
    }
}
