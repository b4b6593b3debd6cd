package com.selrotor.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SecurePreferencesException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.ISecureUtility;
import com.selrotor.core.security.SecureUtility;

/**
 * Decorator class for SharedPreferences file, which encrypts
 * the sensitive data which is stored in it.
 */
public class SecuredPreferences implements ISharedPreferences {

    private final SharedPreferences mPreferences;
    private final ISecureUtility secureUtility;
    private final boolean encryptKeys ;
    private static final Logger logger = new Logger();

    /**
     * Constructor - Initiate the SharedPreferences through the context
     * and file name, and save the secureUtility instance.
     */
    public SecuredPreferences(Context context, String filename, ISecureUtility secureUtility, boolean encryptKeys) {
        if (context == null || secureUtility == null || filename == null) {
            throw new SecurePreferencesException(decodeString('\0',14,0).intern());
        }

        mPreferences = context.getSharedPreferences(filename, 0);
        this.secureUtility = secureUtility;
        this.encryptKeys = encryptKeys;
    }

    /**
     * Constructor - Initiate the SharedPreferences with an
     * instance of an SharedPreferences file.
     */
    public SecuredPreferences(SharedPreferences sharedPrefs, SecureUtility secureUtility, boolean encryptKeys) {
        mPreferences = sharedPrefs;
        this.secureUtility = secureUtility;
        this.encryptKeys = encryptKeys;
    }

    /**
     * Save a generic string in the preferences.
     */
    @Override
    public void putString(String key, String value) throws NullPointerException {
        logger.v(decodeString('\0',31,14).intern() + key);
        if (value == null) {
            throw new NullPointerException(decodeString('\u8816',22,45).intern());
        }

        if (encryptKeys) {
            key = secureUtility.encrypt(key);
        }
        saveEncryptedValue(key, value);
    }

    @Override
    public void putInt(String key, Integer value) throws NullPointerException {
        logger.v(decodeString('\u481c',34,67).intern() + key);
        if (value == null) {
            throw new NullPointerException(decodeString('\u8816',22,45).intern());
        }

        if (!encryptKeys) {
        } else {
            key = secureUtility.encrypt(key);
        }
        String saveValue = String.valueOf(value);
        saveEncryptedValue(key, saveValue);
    }

    /**
     * Save a generic boolean value to the preferences file.
     */
    @Override
    public void putBoolean(String key, Boolean value) throws NullPointerException {
        logger.v(decodeString('\u624c',38,101).intern() + key);
        if (value == null) {
            throw new NullPointerException(decodeString('\u8816',22,45).intern());
        }

        String saveValue;
        if (encryptKeys) {
            key = secureUtility.encrypt(key);
        }
        saveValue = String.valueOf(value);

        saveEncryptedValue(key, saveValue);
    }

    /**
     * Save a generic long value to the preferences file.
     */
    @Override
    public void putLong(String key, Long value) throws NullPointerException {
        logger.v(decodeString('\ub22e',35,139).intern() + key);
        if (value == null) {
            throw new NullPointerException(decodeString('\u8816',22,45).intern());
        }

        String saveValue;
        if (encryptKeys) {
            key = secureUtility.encrypt(key);
        }
        saveValue = String.valueOf(value);

        saveEncryptedValue(key, saveValue);
    }

    /**
     * Save a generic double value to the preferences file.
     */
    @Override
    public void putDouble(String key, Double value) throws NullPointerException {
        logger.v(decodeString('\0',37,174).intern() + key);
        if (value == null) {
            throw new NullPointerException(decodeString('\u8816',22,45).intern());
        }

        String saveValue;
        if (encryptKeys) {
            key = secureUtility.encrypt(key);
        }
        saveValue = String.valueOf(value);

        saveEncryptedValue(key, saveValue);
    }

    /**
     * Returns whether a specific key is available in the
     * preferences file. If encryption is enabled, it searches
     * for the encrypted version of the key in the file.
     */
    @Override
    public boolean containsKey(String key) {
        if (encryptKeys) {
            key = secureUtility.encrypt(key);
        }

        return mPreferences.contains(key);
    }

    @Override
    public void removeValue(String key) {
        if (encryptKeys) {
            key = secureUtility.encrypt(key);
        }

        mPreferences.edit().remove(key).commit();
    }

    /**
     * Get the value of the given key, defaulting to a given
     * value if not found. If encryption is enabled, the key is
     * encrypted before looking for the key in preferences file, but
     * the return value is returned decrypted.
     */
    @Override
    public String getString(String key, String defValue) throws SecurePreferencesException {
        logger.d(decodeString('\u166b',37,211).intern() + key);
        String encryptedKey;
        if (encryptKeys) {
            encryptedKey = secureUtility.encrypt(key);
        } else {
            encryptedKey = key;
        }

        if (mPreferences.contains(encryptedKey)) {
            String encValue;
            if (encryptKeys) {
                encryptedKey = secureUtility.encrypt(key);

                encValue = mPreferences.getString(encryptedKey, defValue);
            } else {
                encValue = mPreferences.getString(encryptedKey, defValue);
            }

            try {
                String decryptedValue = secureUtility.decrypt(encValue);
                return decryptedValue;
            } catch (SecurePreferencesException sex) {
                CaughtExceptionManager.handleException(sex);
                logger.e(sex, decodeString('\0',27,248).intern(), encValue);
                throw sex;
            } catch (NullPointerException nex) {
                CaughtExceptionManager.handleException(nex);
                logger.e(nex, decodeString('\0',27,248).intern(), encValue);
                throw nex;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                logger.e(e, decodeString('\0',27,248).intern(), encValue);
            }
        }

        return defValue;
    }

    /**
     * Get the value of the given key, defaulting to a given
     * value if not found. If encryption is enabled, the key is
     * encrypted before looking for the key in preferences file, but
     * the return value is returned decrypted.
     */
    @Override
    public Integer getInt(String key, Integer defValue) throws SecurePreferencesException {
        logger.d(decodeString('\0',34,275).intern() + key);
        String encryptedKey;
        if (encryptKeys) {
            encryptedKey = secureUtility.encrypt(key);
        } else {
            encryptedKey = key;
        }

        if (mPreferences.contains(encryptedKey)) {
            String encValue;
            if (encryptKeys) {
                key = secureUtility.encrypt(key);
                encValue = mPreferences.getString(key, String.valueOf(defValue));
            } else {
                encValue = mPreferences.getString(key, String.valueOf(defValue));
            }

            try {
                String decryptedValue = secureUtility.decrypt(encValue);
                Integer value = Integer.valueOf(decryptedValue);
                return value;

            } catch (SecurePreferencesException sex) {
                CaughtExceptionManager.handleException(sex);
                logger.e(sex, decodeString('\u835e',24,309).intern(), encValue);
                throw sex;
            } catch (NullPointerException nex) {
                CaughtExceptionManager.handleException(nex);
                logger.e(nex, decodeString('\u835e',24,309).intern(), encValue);
                throw nex;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                logger.e(e, decodeString('\u835e',24,309).intern(), encValue);
            }
        }

        return defValue;
    }

    /**
     * Get the value of the given key, defaulting to a given
     * value if not found. If encryption is enabled, the key is
     * encrypted before looking for the key in preferences file, but
     * the return value is returned decrypted.
     */
    @Override
    public Boolean getBoolean(String key, Boolean defValue) throws SecurePreferencesException {
        logger.d(decodeString('\0',38,333).intern() + key);
        String encryptedKey;
        if (encryptKeys) {
            encryptedKey = secureUtility.encrypt(key);
        } else {
            encryptedKey = key;
        }

        if (mPreferences.contains(encryptedKey)) {
            String encValue;
            if (encryptKeys) {
                key = secureUtility.encrypt(key);
                encValue = mPreferences.getString(key, String.valueOf(defValue));
            } else {
                encValue = mPreferences.getString(key, String.valueOf(defValue));
            }

            try {
                String decryptedValue = secureUtility.decrypt(encValue);
                Boolean value = Boolean.valueOf(decryptedValue);
                return value;
            } catch (SecurePreferencesException sex) {
                CaughtExceptionManager.handleException(sex);
                logger.e(sex, decodeString('\0',28,371).intern(), encValue);
                throw sex;
            } catch (NullPointerException nex) {
                CaughtExceptionManager.handleException(nex);
                logger.e(nex, decodeString('\0',28,371).intern(), encValue);
                throw nex;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                logger.e(e, decodeString('\0',28,371).intern(), encValue);
            }
        }

        return defValue;
    }

    /**
     * Get the value of the given key, defaulting to a given
     * value if not found. If encryption is enabled, the key is
     * encrypted before looking for the key in preferences file, but
     * the return value is returned decrypted.
     */
    @Override
    public Long getLong(String key, Long defValue) throws SecurePreferencesException {
        logger.d(decodeString('\u5ee3',35,399).intern() + key);
        String encryptedKey;
        if (encryptKeys) {
            encryptedKey = secureUtility.encrypt(key);
        } else {
            encryptedKey = key;
        }

        if (mPreferences.contains(encryptedKey)) {
            String encValue;
            if (encryptKeys) {
                key = secureUtility.encrypt(key);
                encValue = mPreferences.getString(key, String.valueOf(defValue));
            } else {
                encValue = mPreferences.getString(key, String.valueOf(defValue));
            }

            try {
                String decryptedValue = secureUtility.decrypt(encValue);
                Long value = Long.valueOf(decryptedValue);
                return value;

            } catch (SecurePreferencesException sex) {
                CaughtExceptionManager.handleException(sex);
                logger.e(sex, decodeString('\u1ad4',25,434).intern(), encValue);
                throw sex;
            } catch (NullPointerException nex) {
                CaughtExceptionManager.handleException(nex);
                logger.e(nex, decodeString('\u1ad4',25,434).intern(), encValue);
                throw nex;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                logger.e(e, decodeString('\u1ad4',25,434).intern(), encValue);
            }
        }

        return defValue;
    }

    @Override
    public Double getDouble(String key, Double defValue) {
        logger.d(decodeString('\0',37,459).intern() + key);
        String encryptedKey;
        if (encryptKeys) {
            encryptedKey = secureUtility.encrypt(key);
        } else {
            encryptedKey = key;
        }

        if (mPreferences.contains(encryptedKey)) {
            String encValue;
            if (encryptKeys) {
                key = secureUtility.encrypt(key);
            }

            encValue = mPreferences.getString(key, String.valueOf(defValue));

            try {
                String decryptedValue = secureUtility.decrypt(encValue);
                Double value = Double.valueOf(decryptedValue);
                return value;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                logger.e(e, decodeString('\0',27,496).intern(), encValue);
            }
        }

        return defValue;
    }

    /**
     * Remove all values from SharedPreferences.
     */
    @Override
    public void clear() {
        logger.v(decodeString('\u480b',68,523).intern());
        mPreferences.edit().clear().commit();
    }

    /**
     * Save a generic value to the given key in the preferences file, encrypting
     * the value before saving it.
     *
     * @throws SecurePreferencesException
     */
    private void saveEncryptedValue(String key, String value) throws SecurePreferencesException {
        String encryptedValue = secureUtility.encrypt(value);
        mPreferences.edit().putString(key, encryptedValue).commit();
    }

    private static char[] decodeKeyChars = new char[]{};
    private static long decodeKey = 1844588375637847681L;

    // Decodes an obfuscated string constant from decodeKeyChars.
    private static String decodeString(char seed, int length, int initialIndex) {
        char[] arrayOfChar = new char[length];
        for (int i = 0; i < length; i++) {
            arrayOfChar[i] = (char) (int) (decodeKeyChars[initialIndex + i] ^ i * decodeKey ^ seed);
        }
        return new String(arrayOfChar);
    }
}
