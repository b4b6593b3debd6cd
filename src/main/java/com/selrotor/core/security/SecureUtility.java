package com.selrotor.core.security;

import android.util.Base64;

import com.selrotor.core.Exceptions.SecureUtilityException;
import com.selrotor.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Symmetric encryption helper whose key is derived from a seed.
 */
public class SecureUtility implements ISecureUtility {
    private static final Logger logger = new Logger();

    private final IvParameterSpec ivSpec;
    private final SecretKeySpec secretKey;

    private static long xorKey = -1846906252027783358L;
    private static char[] encodedChars = new char[] {};

    /**
     * Constructor of the {@link SecureUtility}
     * 
     * @param SEED The seed of the {@link SecureUtility}
     * @throws SecureUtilityException
     *             , NullPointerException
     */
    public SecureUtility(String SEED) throws SecureUtilityException, NullPointerException {
        super();
        try {
            Cipher cipher = (Cipher) invokeMethod(decodeString('\0', 19, 20), decodeString('\u9c93', 11, 39),
                    new Class<?>[] { String.class }, null, new Object[] { decodeString('\0', 20, 0) });
            ivSpec = getIv(cipher);
            secretKey = getSecretKey(SEED);
        } catch (GeneralSecurityException e) {
            throw new SecureUtilityException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecureUtilityException(e);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * For classes derived from {@link SecureUtility} redefine this method to set IV Specification of the cipher.
     * 
     * @param cipher
     *            the cipher to see a IV spec
     * @return the {@link IvParameterSpec} to be used with the cipher
     */
    protected IvParameterSpec getIv(Cipher cipher) {
        try {
            byte[] iv = new byte[cipher.getBlockSize()];
            System.arraycopy(decodeString('\0', 35, 50).getBytes(), 0, iv, 0, cipher.getBlockSize());
            return (IvParameterSpec) newInstance(decodeString('\u95c7', 33, 85), new Class<?>[] { byte[].class },
                    new Object[] { iv });
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Creates a new {@link SecretKeySpec} instance from the given SEED.
     * 
     * @param SEED
     *            seed for the secret key
     * @return new {@link SecretKeySpec} instance
     * @throws UnsupportedEncodingException
     *             , NoSuchAlgorithmException
     */
    protected SecretKeySpec getSecretKey(String SEED) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] pri = createKeyBytes(SEED);
        return new SecretKeySpec(pri, decodeString('\0', 20, 0));
    }

    /**
     * Creates new key bytes
     * 
     * @param SEED
     *            the base seed
     * @return new key
     * @throws UnsupportedEncodingException
     *             ,NoSuchAlgorithmException
     */
    protected byte[] createKeyBytes(String SEED) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            MessageDigest messageDigest = (MessageDigest) invokeMethod(decodeString('\u01bf', 27, 125),
                    decodeString('\u9c93', 11, 39), new Class<?>[] { String.class }, null,
                    new Object[] { decodeString('\0', 7, 118) });

            messageDigest.reset();
            byte[] seedBytes = SEED.getBytes(decodeString('\0', 5, 152));
            byte[] keyBytes = (byte[]) invokeMethod(decodeString('\u01bf', 27, 125), decodeString('\r', 6, 157),
                    new Class<?>[] { byte[].class }, messageDigest, new Object[] { seedBytes });
            return keyBytes;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Encrypts a string at the raw level, so the passed string will be treated as raw bytes.
     */
    @Override
    public String encrypt(String rawString) throws SecureUtilityException {
        byte[] ret;
        try {
            ret = this.encrypt(rawString.getBytes(decodeString('\0', 5, 152)));
        } catch (UnsupportedEncodingException e) {
            throw new SecureUtilityException(e);
        }

        String encoded = Base64.encodeToString(ret, Base64.NO_WRAP);
        logger.d(decodeString('\uf850', 30, 163), encoded);
        return encoded;
    }

    /**
     * Decrypts a previously encrypted string at the raw level, so the returned value will be treated as raw bytes.
     */
    @Override
    public String decrypt(String encryptedString) throws SecureUtilityException, NullPointerException {
        byte[] bytes = Base64.decode(encryptedString, Base64.NO_WRAP);
        String string;
        try {
            byte[] b = this.decrypt(bytes);
            string = new String(b, decodeString('\0', 5, 152));
        } catch (UnsupportedEncodingException e) {
            throw new SecureUtilityException(e);
        } catch (NullPointerException e) {
            throw new SecureUtilityException(e);
        }
        return string;
    }

    /**
     * Encrypts the given pass array of bytes
     * 
     * @param rawBytes
     *            data to encrypt
     * @return the encrypted data
     * @throws SecureUtilityException
     */
    @Override
    public byte[] encrypt(byte[] rawBytes) throws SecureUtilityException {
        byte[] result;
        try {
            Cipher cipher = (Cipher) invokeMethod(decodeString('\0', 19, 20), decodeString('\u9c93', 11, 39),
                    new Class<?>[] { String.class }, null, new Object[] { decodeString('\0', 20, 0) });
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            result = runCipher(cipher, rawBytes);
        } catch (NullPointerException e) {
            throw new SecureUtilityException(e);
        } catch (NoSuchPaddingException e) {
            throw new SecureUtilityException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new SecureUtilityException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new SecureUtilityException(e);
        } catch (InvalidKeyException e) {
            throw new SecureUtilityException(e);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return result;
    }

    /**
     * Decrypts the given pass array of bytes
     * 
     * @param rawBytes
     *            data to decrypt
     * @return the decrypted data
     * @throws SecureUtilityException
     */
    @Override
    public byte[] decrypt(byte[] rawBytes) throws SecureUtilityException {
        byte[] result;
        try {
            Cipher cipher = (Cipher) invokeMethod(decodeString('\0', 19, 20), decodeString('\u9c93', 11, 39),
                    new Class<?>[] { String.class }, null, new Object[] { decodeString('\0', 20, 0) });
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            result = runCipher(cipher, rawBytes);
        } catch (NullPointerException e) {
            throw new SecureUtilityException(e);
        } catch (NoSuchPaddingException e) {
            throw new SecureUtilityException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new SecureUtilityException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new SecureUtilityException(e);
        } catch (InvalidKeyException e) {
            throw new SecureUtilityException(e);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return result;
    }

    /**
     * Runs the initialized cipher over the given bytes; failures are logged with the input length and wrapped.
     */
    private static byte[] runCipher(Cipher cipher, byte[] rawBytes) throws SecureUtilityException {
        byte[] result;
        try {
            result = (byte[]) invokeMethod(decodeString('\0', 19, 20), decodeString('\0', 7, 193),
                    new Class<?>[] { byte[].class }, cipher, new Object[] { rawBytes });
        } catch (Exception e) {
            if (rawBytes != null) {
                logger.w(decodeString('\0', 67, 200), String.valueOf(rawBytes.length));
            }
            throw new SecureUtilityException(e);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return result;
    }

    /**
     * Creates an SSL socket factory from a Base64-encoded key store.
     */
    public static SSLSocketFactory sslSocketFactory(String CAcert, char[] password) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, KeyManagementException {
        try {
            KeyStore keyStore = KeyStore.getInstance(decodeString('\0', 3, 267));
            byte[] decoded = Base64.decode(CAcert, Base64.DEFAULT);
            InputStream keyStoreStream = new ByteArrayInputStream(decoded);

            try {
                keyStore.load(keyStoreStream, password);
            } finally {
                keyStoreStream.close();
            }

            Object algorithm = invokeMethod(decodeString('\u52e5', 33, 270), decodeString('\0', 19, 303), null, null,
                    null);
            Object factory = invokeMethod(decodeString('\u52e5', 33, 270), decodeString('\u9c93', 11, 39),
                    new Class<?>[] { String.class }, null, new Object[] { algorithm });
            invokeMethod(decodeString('\u52e5', 33, 270), decodeString('\0', 4, 322),
                    new Class<?>[] { KeyStore.class }, factory, new Object[] { keyStore });

            Object context = invokeMethod(decodeString('\0', 24, 329), decodeString('\u9c93', 11, 39),
                    new Class<?>[] { String.class }, null, new Object[] { decodeString('\uf359', 3, 326) });
            Object trustManagers = invokeMethod(decodeString('\u52e5', 33, 270), decodeString('\0', 16, 353), null,
                    factory, null);
            invokeMethod(decodeString('\0', 24, 329), decodeString('\0', 4, 322),
                    new Class<?>[] { KeyManager[].class, TrustManager[].class, SecureRandom.class }, context,
                    new Object[] { null, trustManagers, null });
            return (SSLSocketFactory) invokeMethod(decodeString('\0', 24, 329), decodeString('\0', 16, 369), null,
                    context, null);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Invokes a method looked up by name; a failed call is rethrown as its cause when it has one.
     */
    private static Object invokeMethod(String className, String methodName, Class<?>[] parameterTypes, Object target,
            Object[] args) throws Throwable {
        try {
            return Class.forName(className).getMethod(methodName, parameterTypes).invoke(target, args);
        } catch (Throwable e) {
            throw unwrap(e);
        }
    }

    /**
     * Creates an instance of a class looked up by name; a failed call is rethrown as its cause when it has one.
     */
    private static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) throws Throwable {
        try {
            return Class.forName(className).getDeclaredConstructor(parameterTypes).newInstance(args);
        } catch (Throwable e) {
            throw unwrap(e);
        }
    }

    private static Throwable unwrap(Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
            return cause;
        }
        return e;
    }

    /**
     * Decodes a string of the given length from the packed character table.
     */
    private static String decodeString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * xorKey ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
