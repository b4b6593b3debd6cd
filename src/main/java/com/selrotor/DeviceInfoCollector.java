package com.selrotor;

import android.util.DisplayMetrics;

import com.strings.cipher.LongCipher;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;

/**
 * Describes the device display for a data source: the orientation name, plus physical width,
 * height and diagonal in inches, worked out from the Android DisplayMetrics of the context that
 * getContextProvider supplies. The cache file path, encryption key and version code all come from
 * decoded constants. If display collection fails, the error is reported and logged and
 * createSource returns null, so callers must handle null.
 */
final class DeviceInfoCollector extends BaseDataSource {
    private final String storageDir = decode("").intern();
    /**
     * Serves both as the LongCipher key and as the per-position multiplier in decode's second XOR
     * pass.
     */
    private static long cipherKey = -6701114714190293028L;
    private static final Logger logger = new Logger();
    private static int flowIndex = 0;
    private static int flowState = 1;

    static {
        int step = flowState + 23;
        flowIndex = step % 128;
        if (step % 2 != 0) {
        }
    }

    @Override
    final MapExportable createSource() {
        int fredContext = flowIndex + 27;
        flowState = fredContext % 128;
        DisplayInfo info;
        switch (fredContext % 2 == 0 ? 1 : 0) {
            case 0:
                info = collectDisplayMetrics(getContextProvider());
                break;
            default: {
                info = collectDisplayMetrics(getContextProvider());
                ((DeviceInfoCollector) null).superHashCode();
                break;
            }
        }

        return info;
    }

    @Override
    protected final String getCacheFileName() {
        // The path is the app's files directory followed by three decoded segments, joined in this
        // order with no separator added.
        String systemModal = new StringBuilder().append(getContext().getFilesDir())
                .append(decode("").intern()).append(decode("").intern()).append(decode("").intern()).toString();
        int fontAwesome = flowState + 111;
        flowIndex = fontAwesome % 128;
        if (fontAwesome % 2 != 0) {
        }
        return systemModal;
    }

    @Override
    protected final String getEncryptionKey() {
        int accessoryItem = flowIndex + 3;
        flowState = accessoryItem % 128;
        if (accessoryItem % 2 == 0) {
        }

        // The key is a decoded constant, the same for every instance.
        String savedPrivateLifecycleState1 = decode("").intern();
        int nextStep = flowState + 95;
        flowIndex = nextStep % 128;
        if (nextStep % 2 != 0) {
        }
        return savedPrivateLifecycleState1;
    }

    @Override
    final int getVersionCode() {
        int abstractComboBoxUI2;
        int streamProducer = flowIndex + 45;
        flowState = streamProducer % 128;
        switch (streamProducer % 2 == 0 ? 31 : 1) {
            case 31: {
                abstractComboBoxUI2 = Integer.valueOf(decode("").intern()).intValue();
                int length = ((Object[]) null).length;
                break;
            }
            default:
                // Integer.valueOf throws NumberFormatException if the decoded text is not a
                // decimal integer; nothing here catches it.
                abstractComboBoxUI2 = Integer.valueOf(decode("").intern()).intValue();
                break;
        }
        int nextStep = flowIndex + 1;
        flowState = nextStep % 128;
        if (nextStep % 2 == 0) {
        }
        return abstractComboBoxUI2;
    }

    /**
     * Returns null instead of throwing on any failure. The try blocks cover the resource lookups
     * and the size arithmetic.
     */
    private static DisplayInfo collectDisplayMetrics(SecureContextProvider provider) {
        DisplayInfo info;
        DisplayMetrics metrics;
        String orientationName;
        int orientation;
        try {
            info = new DisplayInfo();
            metrics = provider.getContext().getResources().getDisplayMetrics();
            // In Android's Configuration, orientation 1 is ORIENTATION_PORTRAIT and 2 is
            // ORIENTATION_LANDSCAPE.
            orientation = provider.getContext().getResources().getConfiguration().orientation;
            // The default name is kept for any other orientation value, such as undefined.
            orientationName = decode("").intern();

            switch (orientation) {
                case 1: {
                    int fontAwesome = flowState + 35;
                    flowIndex = fontAwesome % 128;
                    if (fontAwesome % 2 != 0) {
                    }
                    orientationName = decode("").intern();
                    break;
                }
                case 2: {
                    int fontAwesome2 = flowIndex + 33;
                    flowState = fontAwesome2 % 128;
                    if (fontAwesome2 % 2 == 0) {
                        orientationName = decode("").intern();
                        ((DeviceInfoCollector) null).superHashCode();
                    } else {
                        orientationName = decode("").intern();
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable error) {
            // A failure reading resources is reported, then logged, and the method gives up before
            // any sizes are computed.
            CaughtExceptionManager.handleException(error);
            logger.e(error, decode("").intern());
            return null;
        }

        if (orientation == 1) {
            int roboto = flowState + 89;
            flowIndex = roboto % 128;
            switch (roboto % 2 != 0 ? 14 : 27) {
                case 14: {
                    ((DeviceInfoCollector) null).superHashCode();
                    break;
                }
                default:
                    break;
            }
        }

        try {
            // scaleX receives the orientation name, scaleY the rounded width and scaleZ the
            // rounded height.
            info.scaleX = orientationName;
            // Integer pixels divided by the float dpi uses float division. For example, 1080 px at
            // 400 dpi gives 2.7 inches.
            double widthInches = metrics.widthPixels / metrics.xdpi;
            double heightInches = metrics.heightPixels / metrics.ydpi;
            // The diagonal is rounded to one decimal and the sides to two. With sides of 2.7 and
            // 5.4, sqrt(7.29 + 29.16) = 6.037, stored as 6.0.
            double diagonal = Math.round(Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0)) * 10.0) / 10.0;
            double roundedWidth = Math.round(widthInches * 100.0) / 100.0;
            // The chained assignment stores the rounded height in scaleZ and also keeps it in a
            // local for the log call below.
            double roundedHeight = info.scaleZ = Math.round(heightInches * 100.0) / 100.0;
            info.scaleY = roundedWidth;
            info.screenDiagonal = diagonal;
            logger.d(decode("").intern(), Double.valueOf(diagonal).toString(), Double.valueOf(roundedWidth).toString(), Double.valueOf(roundedHeight).toString());
            return info;
        } catch (Throwable error) {
            CaughtExceptionManager.handleException(error);
            logger.e(error, decode("").intern());
            return null;
        }
    }

    // Decodes an encoded string constant; the first four characters are the key.
    private static String decode(String encoded) {
        Object source;
        switch (encoded != null ? 1 : 0) {
            case 0:
                source = encoded;
                break;
            default: {
                int step = flowState + 99;
                flowIndex = step % 128;
                if (step % 2 != 0) {
                }
                source = encoded.toCharArray();
                break;
            }
        }
        char[] input = (char[]) source;
        char[] output = LongCipher.decrypt(cipherKey, input);
        int step = flowIndex + 101;
        flowState = step % 128;
        int index;
        if (step % 2 == 0) {
            ((DeviceInfoCollector) null).superHashCode();
            index = 4;
        } else {
            index = 4;
        }
        while (true) {
            switch (index < output.length ? 57 : 19) {
                case 19:
                    return new String(output, 4, output.length - 4);
                default:
                    // Each character is XORed with one of the first four characters, chosen by
                    // index % 4, and with (index - 4) * cipherKey cut to its low 16 bits by the
                    // char cast. At index 4 that product is 0, so only the key character applies.
                    output[index] = (char) (int) (output[index] ^ output[index % 4] ^ (index - 4) * cipherKey);
                    index++;
                    continue;
            }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
