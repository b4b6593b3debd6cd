package com.selrotor;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

final class RecordProvider extends JobBuilderBase {
    private static int lastState = 0;

    private static boolean useDefaultPath = true;

    private static int nextState = 1;
    private static boolean useAltMode = true;

    private static char[] keyChars = {};
    private static int keyOffset = 183;

    RecordProvider(Context context) throws UnsupportedEncodingException {
        super(decryptString(null, 127, null, "").intern(), context);
    }

    @Override
    final List<JobSpec> listJobs(Bundle2 params) throws UnsupportedEncodingException {
        final long timestamp = params.getLong(decryptString(null, 127, null, "").intern()).longValue();
        final List<JobSpec> jobs = Collections.singletonList(new JobSpec(timestamp, decryptString(null, 127, null, "").intern()));
        int nextStateTemp = lastState + 93;
        nextState = nextStateTemp % 128;
        int mod = nextStateTemp % 2;
        switch (mod == 0 ? 14 : 68) {
            case 14:
                {
                    int i = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return jobs;
    }

    // Decodes an obfuscated string through the key table, from chars, ints or bytes.
    private static String decryptString(String resKey, int operationType, int[] additionalData, String encodingCharset) throws UnsupportedEncodingException {
        int altCase = 1;
        int loopIndex = 0;
        Object resource;
        if (encodingCharset != null) {
            int nextStateTemp = nextState + 7;
            lastState = nextStateTemp % 128;
            if (nextStateTemp % 2 != 0) {
            }
            resource = encodingCharset.getBytes("");
        } else {
            resource = encodingCharset;
        }
        byte[] sourceBytes = (byte[]) resource;
        Object sourceChars;
        switch (resKey != null ? 0 : 1) {
            case 1:
                sourceChars = resKey;
                break;
            default:
                sourceChars = resKey.toCharArray();
                break;
        }
        char[] sourceData = (char[]) sourceChars;
        char[] secretData = keyChars;
        int secretOffset = keyOffset;
        String result;
        switch (useDefaultPath ? 77 : 13) {
            case 13:
                switch (useAltMode ? 0 : altCase) {
                    case 0:
                        {
                            int nextStateTemp = nextState + 113;
                            lastState = nextStateTemp % 128;
                            int length;
                            char[] decoded;
                            if (nextStateTemp % 2 != 0) {
                                length = sourceData.length;
                                decoded = new char[length];
                            } else {
                                length = sourceData.length;
                                decoded = new char[length];
                            }
                            int decryptedIndex = lastState + 117;
                            nextState = decryptedIndex % 128;
                            if (decryptedIndex % 2 == 0) {
                            }
                            for (; loopIndex < length; loopIndex++) {
                                decoded[loopIndex] = (char) (secretData[sourceData[(length - 1) - loopIndex] - operationType] - secretOffset);
                            }
                            result = new String(decoded);
                            return result;
                        }
                    default:
                        {
                            int length = additionalData.length;
                            char[] decoded = new char[length];
                            while (loopIndex < length) {
                                int nextStateTemp = nextState + 71;
                                lastState = nextStateTemp % 128;
                                if (nextStateTemp % 2 != 0) {
                                    decoded[loopIndex] = (char) (secretData[additionalData[(length | 1) % loopIndex] << operationType] + secretOffset);
                                    loopIndex += 104;
                                    continue;
                                }
                                decoded[loopIndex] = (char) (secretData[additionalData[(length - 1) - loopIndex] - operationType] - secretOffset);
                                loopIndex++;
                            }
                            result = new String(decoded);
                            return result;
                        }
                }
            default:
                {
                    int length = sourceBytes.length;
                    char[] decoded = new char[length];
                    while (true) {
                        switch (loopIndex < length ? 4 : 70) {
                            case 70:
                                result = new String(decoded);
                                return result;
                            default:
                                {
                                    int lastStateTemp = lastState + 117;
                                    nextState = lastStateTemp % 128;
                                    switch (lastStateTemp % 2 == 0 ? 35 : 6) {
                                        case 6:
                                            decoded[loopIndex] = (char) (secretData[sourceBytes[(length - 1) - loopIndex] + operationType] - secretOffset);
                                            loopIndex++;
                                            continue;
                                        default:
                                            decoded[loopIndex] = (char) (secretData[sourceBytes[length % 0 & loopIndex] * operationType] | secretOffset);
                                            loopIndex += 97;
                                            continue;
                                    }
                                }
                        }
                    }
                }
        }
    }
}
