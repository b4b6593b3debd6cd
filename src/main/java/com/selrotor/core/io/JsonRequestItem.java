/*
 * Holds one pending JSON request, made of a target URL and a body, together with its creation
 * time, an absolute expiry time and a retry counter. Callers bump the counter after each failed
 * attempt. isValid then decides from expiry and retry limit whether the item may still be sent.
 * Instances are stored through Java serialization, whose hooks log any stream failure before
 * rethrowing it.
 */
package com.selrotor.core.io;

import com.codec.chars.CharDecoder;
import com.selrotor.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class JsonRequestItem implements IRestrictedFolderItem {
    // Counters stepped through by the methods below; they do not affect the results.
    private static int flowStateA = 0;
    private static int flowStateB;
    /**
     * Key passed to CharDecoder and mixed into each char in decodeString; set once in the static
     * block.
     */
    private static long decodeKey;

    private String url;
    private String jsonData;
    /**
     * Starts at zero, only grows through increaseNumberOfRetries, and is serialized so attempts
     * survive a reload.
     */
    private int numberOfRetries;
    /**
     * Zero or below turns the retry limit off in isValid.
     */
    private int maxRetries;
    private long timestamp;
    /**
     * Absolute deadline in epoch milliseconds, not a duration; for example, now plus 60000 keeps
     * the item valid for one minute.
     */
    private long expiryTime;

    /**
     * Static final, so it must be assigned in the static block; used to report serialization
     * failures.
     */
    private static final Logger logger;

    /**
     * Stamps the item with the current time and uses a default limit of three retries.
     */
    public JsonRequestItem(String url, String jsonData, long expiryTime) {
        this(url, jsonData, System.currentTimeMillis(), expiryTime);
    }

    public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime) {
        this(url, jsonData, timestamp, expiryTime, 3);
    }

    /**
     * Stores the values unchecked, so a null url or jsonData is accepted; the retry count starts
     * at zero.
     */
    public JsonRequestItem(
            String url,
            String jsonData,
            long timestamp,
            long expiryTime,
            int maxRetries) {
        this.url = url;
        this.jsonData = jsonData;
        this.numberOfRetries = 0;
        this.timestamp = timestamp;
        this.expiryTime = expiryTime;
        this.maxRetries = maxRetries;
    }

    public String getUrl() {
        int c = flowStateA + 117;
        flowStateB = c % 128;

        int c5 = flowStateA + 117;
        flowStateB = c5 % 128;

        return this.url;
    }

    public String getJsonData() {
        int c = flowStateA + 19;
        flowStateB = c % 128;

        int c2 = flowStateA + 91;
        flowStateB = c2 % 128;

        return this.jsonData;
    }

    public int getNumberOfRetries() {
        int c = flowStateB + 81;
        flowStateA = c % 128;

        int c4 = flowStateA + 49;
        flowStateB = c4 % 128;

        return this.numberOfRetries;
    }

    /**
     * Pre-increment, so the new count is returned: the first call on a fresh item returns 1.
     */
    public int increaseNumberOfRetries() {
        int c = flowStateA + 49;
        flowStateB = c % 128;

        int c4 = flowStateA + 27;
        flowStateB = c4 % 128;

        return ++this.numberOfRetries;
    }

    /**
     * Default serialization writes the instance fields but not the static ones; an IOException is
     * logged and rethrown so the caller still sees it.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        int c = flowStateA + 69;
        flowStateB = c % 128;
        try {
            stream.defaultWriteObject();
        } catch (IOException e) {
            logger.e(e, decodeString("").intern());

            throw e;
        }

        int c2 = flowStateB + 101;
        flowStateA = c2 % 128;
    }

    /**
     * Restores the instance fields by default deserialization, logging and rethrowing read or
     * class-lookup failures unchanged.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int c = flowStateA + 123;
        flowStateB = c % 128;
        try {
            switch (c % 2 == 0 ? 22 : 5) {
                case 5:
                    stream.defaultReadObject();
                    break;
                default:
                    stream.defaultReadObject();
                    int quotient = 82 / 0;
                    break;
            }
        } catch (IOException e) {
            logger.e(e, decodeString("").intern());

            throw e;
        } catch (ClassNotFoundException e) {
            logger.e(e, decodeString("").intern());

            throw e;
        }
    }

    @Override
    public long getItemTimestamp() {
        long j;
        int c = flowStateA + 23;
        flowStateB = c % 128;
        switch (c % 2 == 0 ? 1 : 0) {
            case 1:
                j = this.timestamp;
                Object[] objArr = null;
                int length = objArr.length;
                break;
            default:
                j = this.timestamp;
                break;
        }

        int c3 = flowStateA + 29;
        flowStateB = c3 % 128;

        return j;
    }

    /**
     * The result is false whenever the expiry time is not in the future or, with a positive
     * maxRetries, the retry count has reached that limit.
     */
    @Override
    public boolean isValid() {
        boolean expTimeVal;
        boolean maxRetriesVal = false;
        if (this.expiryTime > System.currentTimeMillis()) {
            expTimeVal = true;
        } else {
            int c2 = flowStateB + 97;
            flowStateA = c2 % 128;
            expTimeVal = false;
        }

        // Example: with maxRetries 3 the item passes after 2 retries and fails once
        // numberOfRetries reaches 3; maxRetries 0 passes at any count.
        if (this.maxRetries > 0) {
            switch (this.maxRetries <= this.numberOfRetries ? 'N' : 31) {
                case 31:
                    maxRetriesVal = true;
                    break;
                case 'N':
                    break;
                default:
                    maxRetriesVal = true;
                    break;
            }
        } else {
            maxRetriesVal = true;
        }

        if (expTimeVal) {
            int c6 = flowStateA + 97;
            flowStateB = c6 % 128;
            if (c6 % 2 == 0) {
                Object[] objArr = null;
                int length = objArr.length;
            }
            if (!maxRetriesVal) {
                return false;
            }

            int c5 = flowStateA + 37;
            flowStateB = c5 % 128;
            return c5 % 2 != 0;
        }
        return false;
    }

    // Decodes an encoded string; the first four decoded chars act as the key for the rest.
    private static String decodeString(String s) {
        char[] cArr;
        if (s != null) {
            cArr = s.toCharArray();
            int c1 = flowStateA + 117;
            flowStateB = c1 % 128;
            if (c1 % 2 == 0) {
                Object[] objArr = null;
                int length = objArr.length;
            }
        } else {
            cArr = null;
        }
        char[] k = CharDecoder.decode(decodeKey, cArr);

        int c = flowStateA + 97;
        flowStateB = c % 128;
        if (c % 2 == 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
        // From index 4 onward, each char is XORed with the char at i % 4 and with (i - 4) times
        // decodeKey, then narrowed back to char.
        for (int i = 4; i < k.length; i++) {
            int c3 = flowStateA + 73;
            flowStateB = c3 % 128;
            k[i] = (char) (int) (k[i] ^ k[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(k, 4, k.length - 4);
    }

    static {
        // Runs once at class load, so the logger and key are set before any serialization hook can
        // use them.
        flowStateB = 1;
        decodeKey = -8213446277614456737L;
        logger = new Logger();
        int c = flowStateA + 3;
        flowStateB = c % 128;
        if ((c % 2 == 0 ? '6' : 'O') == '6') {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }

}
