package com.selrotor.core.io;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SecureUtilityException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;

/**
 * A class used to write files to storage and read files from storage in a secure way. This class
 * encrypts the data written into the file using the key provided at the constructor.
 * All the data read from the file is decrypted using the same key.
 * If the data cannot be decrypted a {@link SecureUtilityException} may be thrown when attempting to read the data.
 */
public class SecuredFile implements IFile {

    private final String path;
    private SecureUtility cipher;

    /**
     * @param path The full file name including the relative path of the file and the file extension.
     * @param key  The key used for encryption and decryption.
     */
    public SecuredFile(String path, String key) throws NullPointerException {
        if (path == null) {
            throw new NullPointerException(decodeString('\ub807', 43, 0).intern());
        }
        this.path = path;
        cipher = new SecureUtility(key);

    }

    @Override
    public String filePath() {
        return path;
    }

    /**
     * Decrypt and read the contents of the file and return them as a bundled string.
     * If the file does not exists or if there is a problem in reading the data returns null.
     *
     * @return The decrypted file contents as a string if success or null if any error occurs.
     */
    @Override
    public String read() throws SecureUtilityException {
        logger.d(decodeString('\0', 17, 43).intern(), path);
        String result = null;
        File file = new File(path);
        char bFile[] = new char[(int) file.length()];
        FileInputStream fileInputStream = null;
        BufferedReader in =
                null;
        try {   //Load the file into the FileInputStream.
            fileInputStream = new FileInputStream(file);

            //Bind the FileInputStream in the InputStreamReader.
            in = new BufferedReader(new InputStreamReader(fileInputStream));
            StringWriter sw = new StringWriter();
            int num = 0;
            while ((num = in.read(bFile)) != -1) {    //Read the whole file.
                sw.write(bFile, 0, num);
            }

            //Clear and close the input streams.
            in.close();
            fileInputStream.close();

            bFile = null;

            result = sw.toString();
            result = cipher.decrypt(result);
            logger.v(decodeString('\0', 29, 60).intern(), path, "***");
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            logger.w(decodeString('\0', 37, 89).intern(), e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //Exception ignored
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    //Exception ignored
                }
            }
        }

        return result;
    }

    /**
     * Decrypt and read the contents of the file and return them as a byte array.
     * If the file does not exists a FileNotFoundException is thrown; if there is a problem
     * in reading the data returns null.
     *
     * @return The decrypted file contents as a byte array if success or null if any error occurs.
     */
    @Override
    public byte[] readBytes() throws FileNotFoundException {
        logger.d(decodeString('\uf952', 22, 126).intern(), path);
        byte[] result = null;
        File file = new File(path);

        byte bFile[] = new byte[(int) file.length()];
        byte tempBuffer[] = new byte[bFile.length];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = in.read(bFile, 0, bFile.length);
            int toRead = bFile.length - read;
            while (read > 0 && toRead > 0) {
                read = in.read(tempBuffer, 0, toRead);
                System.arraycopy(tempBuffer, 0, bFile, bFile.length - toRead, read);
                toRead = toRead - read;
            }
            in.close();
            in = null;
            result = cipher.decrypt(bFile);
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            logger.w(decodeString('\0', 44, 148).intern(), path, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //Exception ignored
                }
            }
            tempBuffer = null;
            bFile = null;
        }

        return result;
    }

    /**
     * Encrypt and save the given content in a file. If the file does not exists it creates
     * the file. Does not append to the file if the file is already present.
     *
     * @param content File content as a string.
     */
    @Override
    public void save(String content) {
        logger.d(decodeString('\ua8ed', 18, 192).intern(), path);
        File file = new File(path);

        PrintStream out = null;
        try {
            logger.d(decodeString('\u2bf4', 35, 210).intern(), path);
            out = new PrintStream(new FileOutputStream(file));
            String result = cipher.encrypt(content);
            out.print(result);
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            logger.e(decodeString('\0', 52, 245).intern(), path, e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Encrypt and save the given content in a file. If the file does not exists it creates
     * the file. Does not append to the file if the file is already present.
     * If any problem occurs when writing out the data, an IOException is thrown.
     *
     * @param content File content as a byte array.
     * @param offset  Ignored; the whole array is written.
     * @param size    Ignored; the whole array is written.
     */
    @Override
    public void save(byte[] content, int offset, int size) throws IOException {
        logger.d(decodeString('\0', 22, 297).intern(), path);
        File file = new File(path);

        FileOutputStream out = null;
        try {
            logger.d(decodeString('\u2bf4', 35, 210).intern(), path);
            out = new FileOutputStream(file);
            content = cipher.encrypt(content);
            out.write(content, 0, content.length);
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            logger.e(decodeString('\0', 52, 245).intern(), path, e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Deletes the file if it is available; if the file is not available an IOException is thrown.
     *
     * @throws IOException if the file does not exist.
     */
    @Override
    public void deleteFile() throws IOException {
        logger.d(decodeString('\ub8d0', 23, 319).intern(), path);
        File file = new File(path);
        if (file.exists()) {
            logger.d(decodeString('\0', 35, 342).intern());
            file.delete();
        } else {
            logger.w(decodeString('\ubaac', 52, 377).intern(), path);
            throw new IOException(decodeString('\0', 14, 429).intern());
        }
    }

    /**
     * Returns true if the file is available else false.
     *
     * @return boolean value indicating if the file is present or not.
     */
    @Override
    public boolean exists() {
        logger.d(decodeString('\ud824', 19, 443).intern(), path);
        File file = new File(path);
        return file.exists();
    }

    /**
     * Retrieves and returns time in millisecond at which the file was last modified.
     * If the file does not exists or if an exception occurs then returns 0.
     *
     * @return the last modification time in milliseconds, or 0.
     */
    @Override
    public long lastModified() {
        try {
            File file = new File(path);
            return file.lastModified();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
        }
        return 0;
    }

    private static final Logger logger = new Logger();

    //region Security Methods

    private static char[] encodedChars = new char[]{};

    private static long decodeKey = 9038449839958846097L;

    // Decodes a string from the encoded character table by XOR with the key and mask.
    private static String decodeString(char mask, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

    //endregion
}
