/*
 * Converts any object to a byte array with Java object serialization and back again. Every failure
 * is logged and rethrown as a SerializeException. toBytes writes the object through an
 * ObjectOutputStream into an in-memory buffer. fromBytes reads one object from an
 * ObjectInputStream over the given bytes and returns it through an unchecked cast to T. Both
 * methods close their stream with closeQuietly. Exception and log messages are built by
 * decodeString from the static encodedTable. The static counters, shared by every instance, are
 * rewritten modulo 128 on each call.
 */
package com.selrotor.core.util;

import com.selrotor.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class SerializeUtility<T> implements ISerialize<T> {
    // Control-flow counters; their parity selects branches throughout the class.
    private static int flowCounter = 0;
    private static int flowState = 1;
    /**
     * Added to the index passed to decodeString to find where a string's data sits in
     * encodedTable.
     */
    private static int tableOffset = 1141059273;
    private static byte[] encodedTable = new byte[]{};
    /**
     * Added to decodeString's second argument. A sum of -1 makes decodeString read the length from
     * the table instead.
     */
    private static int lengthBias = 88;
    /**
     * Added to decodeString's fourth argument to form the first character of the result.
     */
    private static int charBias = -982058016;
    private static final Logger logger = new Logger();

    static {
        // Taking the result modulo 128 keeps flowState within 0 to 127.
        int i = flowCounter + 5;
        flowState = i % 128;
        int i2 = i % 2;
    }

    /**
     * A null argument throws NullPointerException before any stream is created.
     */
    @Override
    public byte[] toBytes(T t) throws NullPointerException, SerializeException {
        int i = flowCounter + 49;
        flowState = i % 128;
        if (i % 2 == 0) {
            int[] iArr = null;
            int length = iArr.length;
        }
        if (t == null) {
            throw new NullPointerException(decodeString((short) 0, -68, -1141059273, 982058127, (byte) 0).intern());
        }
        // Starts as null so that closeQuietly in the finally block skips closing if the stream
        // constructor throws.
        ObjectOutputStream objectOutputStream = null;
        byte[] byteArray;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(t);
            // ObjectOutputStream buffers data in blocks, so it must be flushed before toByteArray
            // or the tail of the object would be missing.
            objectOutputStream.flush();
            byteArrayOutputStream.flush();
            byteArray = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            logger.e(e, decodeString((short) 0, -43, -1141059254, 982058132, (byte) 0).intern());
            // The original IOException is kept as the cause.
            throw new SerializeException(e);
        } finally {
            closeQuietly(objectOutputStream);
        }
        int i2 = flowCounter + 53;
        flowState = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return byteArray;
    }

    /**
     * Only the first object in the array is read and any trailing bytes are ignored. The cast is
     * unchecked, so a wrong type only fails later at the caller.
     */
    @Override
    public T fromBytes(byte[] bArr) throws NullPointerException, SerializeException {
        int i = flowState + 5;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            ((ObjectInputStream) null).hashCode();
        }
        if (bArr == null) {
            throw new NullPointerException(decodeString((short) 0, -62, -1141059210, 982058127, (byte) 0).intern());
        }
        ObjectInputStream objectInputStream = null;
        Object readObject;
        try {
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bArr));
            readObject = objectInputStream.readObject();
        } catch (OptionalDataException e3) {
            logger.e(e3, decodeString((short) 0, -39, -1141059185, 982058118, (byte) 0).intern());
            throw new SerializeException(e3);
        } catch (StreamCorruptedException e) {
            logger.e(e, decodeString((short) 0, -39, -1141059185, 982058118, (byte) 0).intern());
            throw new SerializeException(e);
        } catch (IOException e4) {
            logger.e(e4, decodeString((short) 0, -39, -1141059185, 982058118, (byte) 0).intern());
            throw new SerializeException(e4);
        } catch (ClassNotFoundException e2) {
            logger.e(e2, decodeString((short) 0, -39, -1141059185, 982058118, (byte) 0).intern());
            throw new SerializeException(e2);
        } finally {
            closeQuietly(objectInputStream);
        }
        int i2 = flowCounter + 17;
        flowState = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return (T) readObject;
    }

    /**
     * Skips null. Any Throwable from close is logged and swallowed so that it never replaces the
     * returned value or an exception already in flight.
     */
    private static void closeQuietly(Closeable closeable) {
        int i = flowCounter + 115;
        flowState = i % 128;
        if (i % 2 == 0) {
        }
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th) {
                logger.e(th, decodeString((short) 0, -39, -1141059137, 982058131, (byte) 0).intern());
                return;
            }
        }
        int i2 = flowState + 79;
        flowCounter = i2 % 128;
        if (i2 % 2 != 0) {
            ((ObjectInputStream) null).hashCode();
        }
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(short s, int i, int i2, int i3, byte b) {
        // Builds a string from a start character and a run of table bytes. The length comes either
        // from the second argument or from the table itself.
        int i4;
        int length;
        StringBuilder sb = new StringBuilder();
        // The table length is used only when i plus lengthBias equals -1. Otherwise that sum is
        // taken as the length.
        length = i + lengthBias;
        if (length != -1) {
            i4 = 0;
        } else {
            i4 = 1;
        }
        int i5 = 0;
        if (i4 != 0) {
            if (encodedTable != null) {
                length = (byte) (encodedTable[(tableOffset + i2)] + lengthBias);
            } else {
                length = (short) (encodedTable[(tableOffset + i2)] + lengthBias);
            }
        }
        // A length of zero or less yields an empty string.
        if (length > 0) {
            int i6 = i2 + length - 2 + tableOffset;
            if (i4 != 0) {
                int i7 = flowState + 115;
                flowCounter = i7 % 128;
                if (i7 % 2 != 0) {
                    i5 = 0;
                } else {
                    i5 = 1;
                }
                int i8 = flowCounter + 31;
                flowState = i8 % 128;
                if (i8 % 2 == 0) {
                    ((ObjectInputStream) null).hashCode();
                }
            }
            int i10 = i5 + i6;
            // Each later character is the previous one plus the table byte, offset by s and XORed
            // with b. The index moves backwards through the table.
            char c = (char) (i3 + charBias);
            sb.append(c);
            for (int i11 = 1; i11 < length; i11++) {
                if (encodedTable != null) {
                    c = (char) (((byte) (encodedTable[i10] + s) ^ b) + c);
                } else {
                    c = (char) (((short) (encodedTable[i10] + s) ^ b) + c);
                    int i12 = flowCounter + 99;
                    flowState = i12 % 128;
                    if (i12 % 2 == 0) {
                        ((ObjectInputStream) null).hashCode();
                    }
                }
                sb.append(c);
                i10--;
            }
        }
        return sb.toString();
    }
}
