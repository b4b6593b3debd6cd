package com.selrotor;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Builds the state to save by combining what was stored earlier with the state currently held in
 * memory. When state is loaded, it reads the earlier value through the inherited persistence
 * object. A missing file or any other read failure means there is no earlier value, and a failed
 * read also deletes the stored file. The subclass's merge joins the earlier value, possibly null,
 * with the live state, and the result goes to saveToStorage. A serialization failure is logged and
 * reported, not rethrown.
 */
abstract class CachedFileStore<T> extends PersistedStateLoader {
    private static final Logger logger = new Logger();
    private static int flowIndex = 0;
    private static int flowState = 1;
    private static int indexOffset = -779600915;
    private static byte[] cipherData = new byte[]{};
    private static int lengthOffset = 4;
    private static int charOffset = 580620571;

    static {
        int step = flowState + 21;
        flowIndex = step % 128;
        switch (step % 2 != 0 ? 56 : 75) {
            case 56: {
                int length = ((Object[]) null).length;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Receives null as persistedState when there was no persistence object, no file, or a failed
     * read, so implementations must accept null there; the returned value is what gets written.
     */
    abstract T merge(T persistedState, T liveState);

    @Override
    protected final void loadState(MapExportable liveState) throws IOException {
        int step = flowState + 93;
        flowIndex = step % 128;
        if (step % 2 != 0) {
        }
        // Logs a decoded message at verbose level before any read is attempted.
        logger.v(decode((short) 0, -5, 779600915, -580620456, (byte) 0).intern());
        Object persistedState;
        // The labelled block lets every read outcome leave with persistedState assigned, so the
        // single merge-and-save below runs whatever happened while reading.
        read:
        {
            // With no persistence object there is nothing to read, and the merge is given null.
            if (persistence != null) {
                try {
                    persistedState = persistence.read();
                } catch (FileNotFoundException fileNotFoundException) {
                    // A missing file is treated as an ordinary case: it is logged only at debug
                    // level and not passed to the exception manager.
                    logger.d(decode((short) 0, -5, 779600937, -580620456, (byte) 0).intern());
                    persistedState = null;
                    break read;
                } catch (Throwable readError) {
                    // Any other read failure, Error subclasses included, is logged and reported.
                    // The stored file is then deleted, so the next load does not meet the same
                    // unreadable content again.
                    logger.e(readError, decode((short) 0, -5, 779600971, -580620456, (byte) 0).intern());
                    CaughtExceptionManager.handleException(readError);

                    try {
                        persistence.delete();
                        persistedState = null;
                        break read;
                    } catch (FileNotFoundException deleteError) {
                        // Only FileNotFoundException from delete is caught here; any other
                        // exception from delete leaves loadState.
                        logger.e(deleteError, decode((short) 0, -5, 779601010, -580620456, (byte) 0).intern());
                        CaughtExceptionManager.handleException(deleteError);
                        persistedState = null;
                        break read;
                    }
                }
                int nextStep = flowIndex + 81;
                flowState = nextStep % 128;
                switch (nextStep % 2 == 0 ? 44 : 6) {
                    case 6:
                        break;
                    default: {
                        ((CachedFileStore) null).superHashCode();
                        break;
                    }
                }
            } else {
                persistedState = null;
            }
        }

        try {
            // The casts are unchecked, so the values reach merge as T without a runtime type check
            // at this point.
            super.saveToStorage(merge((T) persistedState, (T) liveState));
        } catch (SerializeException serializeException) {
            // The early return means a failed save is visible to callers only through the log and
            // the exception manager.
            logger.e(serializeException, decode((short) 0, -5, 779601060, -580620456, (byte) 0).intern());
            CaughtExceptionManager.handleException(serializeException);
            return;
        }

        int lastStep = flowState + 115;
        flowIndex = lastStep % 128;
        switch (lastStep % 2 != 0 ? 18 : 45) {
            case 45:
                break;
            default: {
                int unused = 50 / 0;
                break;
            }
        }
    }

    // Decodes an encoded string constant from the cipher data table.
    private static String decode(short addend, int lengthIndex, int dataIndex, int firstChar, byte mask) {
        int extra = 0;
        StringBuilder builder = new StringBuilder();
        // Every call passes lengthIndex -5, and lengthOffset is 4, so length starts at -1. That
        // selects the branch below, which takes the length from the table instead.
        int length = lengthIndex + lengthOffset;
        int useStoredLength;
        if (length == -1) {
            useStoredLength = 1;
        } else {
            useStoredLength = 0;
        }
        switch (useStoredLength != 0 ? 0 : 1) {
            case 1:
                break;
            default:
                if (CachedFileStore.cipherData != null) {
                    int step = flowState + 29;
                    flowIndex = step % 128;
                    if (step % 2 != 0) {
                    }
                    // The stored length is the table byte at indexOffset + dataIndex, plus
                    // lengthOffset. For example, dataIndex 779600937 with indexOffset -779600915
                    // points at table position 22.
                    length = (byte) (CachedFileStore.cipherData[indexOffset + dataIndex] + lengthOffset);
                    break;
                }
                length = (short) (((short[]) null)[indexOffset + dataIndex] + lengthOffset);
                break;
        }

        // A length of zero or less skips the loop, and the result is the empty string.
        switch (length > 0 ? 0 : 1) {
            case 1:
                break;
            default: {
                int start = dataIndex + length - 2 + indexOffset;
                if (useStoredLength != 0) {
                    int step = flowState + 51;
                    flowIndex = step % 128;
                    if (step % 2 == 0) {
                        extra = 1;
                    }
                }
                int position = extra + start;
                // The first character comes straight from the arguments. Each later character is
                // its predecessor plus one table byte, so the table holds differences between
                // neighbouring characters, not the characters themselves.
                char current = (char) (charOffset + firstChar);
                builder.append(current);
                int count = 1;
                // Position falls by one each pass, so the table is read backwards from start for
                // length - 1 bytes.
                while (count < length) {
                    int step = flowState + 99;
                    flowIndex = step % 128;
                    if (step % 2 != 0) {
                    }
                    int nextPosition;
                    switch (CachedFileStore.cipherData != null ? 53 : 41) {
                        case 41:
                            nextPosition = position - 1;
                            current = (char) (((short) (((short[]) null)[position] + addend) ^ mask) + current);
                            break;
                        default: {
                            byte[] data = CachedFileStore.cipherData;
                            nextPosition = position - 1;
                            // The byte has addend added, is narrowed back to a signed byte, then
                            // XORed with mask. With the addend 0 and mask 0 that every call
                            // passes, each step simply adds the signed table byte.
                            current = (char) (((byte) (data[position] + addend) ^ mask) + current);
                            break;
                        }
                    }
                    builder.append(current);
                    count++;
                    position = nextPosition;
                }
                break;
            }
        }
        return builder.toString();
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
