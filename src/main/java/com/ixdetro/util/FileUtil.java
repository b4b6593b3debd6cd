package com.ixdetro.util;

import android.content.Context;
import android.net.Uri;

import com.ixdetro.picasso.Const;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers: copy, move, delete, read/write, serialize. Failures are logged and reported
 * through the return value rather than thrown (copyFolder excepted).
 */
public class FileUtil {
    private static final String tag = FileUtil.class.getSimpleName();
    private static final int BUFFER_SIZE = 8 * 1024;

    private static final String CROP_TEMP_FILE = "crop_temp.jpg";
    private static final String LOCKER_ALBUM_FILE = "locker_album.jpg";

    // ======================= copy and move =======================

    /** Copies one file, creating the target's folder; an existing target is overwritten. */
    public static boolean copyFile(File source, File target) {
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            return saveFileFromInputStream(in, target);
        } catch (IOException e) {
            LogUtil.e(tag, "copyFile", e.toString());
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** 0 when the copy succeeded, -1 otherwise. */
    public static int copyFileWithPath(String sourcePath, String targetPath) {
        if (sourcePath == null || targetPath == null) {
            return -1;
        }
        return copyFile(new File(sourcePath), new File(targetPath)) ? 0 : -1;
    }

    /** Copies the folder's content (not the folder itself) into target, recursively. */
    public static void copyFolder(File source, File target) throws IOException {
        if (source == null || !source.isDirectory()) {
            throw new IOException("not a folder: " + source);
        }
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("cannot create " + target);
        }
        File[] children = source.listFiles();
        if (children == null) {
            throw new IOException("cannot list " + source);
        }
        for (File child : children) {
            File dest = new File(target, child.getName());
            if (child.isDirectory()) {
                copyFolder(child, dest);
            } else if (!copyFile(child, dest)) {
                throw new IOException("cannot copy " + child);
            }
        }
    }

    /**
     * Renames source to target, or copies and deletes it when a rename cannot cross volumes.
     * False when the file did not end up at target.
     */
    public static boolean moveFile(File source, File target) {
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (source.renameTo(target)) {
            return true;
        }
        if (source.isFile() && copyFile(source, target)) {
            source.delete();
            return true;
        }
        return false;
    }

    // ======================= delete =======================

    /** Deletes a file, or a folder with everything in it. True when nothing is left. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteDir(new File(path));
    }

    /** Deletes the folder (or file) with everything in it. True when nothing is left. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            deleteAllFilesIn(dir);
        }
        return dir.delete() || !dir.exists();
    }

    public static boolean deleteFolder(String path) {
        return deleteFile(path);
    }

    /** Empties the folder but keeps it. */
    public static void deleteAllFilesIn(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteDir(child);
        }
    }

    // ======================= names and sizes =======================

    /** The folder, created (with its parents) if missing. */
    public static File makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.w(tag, "makeDir", "cannot create " + path);
        }
        return dir;
    }

    public static boolean isFileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static String getExtName(File file) {
        return file == null ? "" : getExtName(file.getName());
    }

    /** Text after the last '.' of the file name, as written ("a/b.JPG" gives "JPG"); "" when none. */
    public static String getExtName(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Last path segment of a URL, without query or fragment ("http://h/a/b.jpg?x=1" gives "b.jpg"). */
    public static String getFileNameOfUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** File name without folder and extension ("/x/ring.mp3" gives "ring"). */
    public static String getFileNameWithoutSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /** Bytes of a file, or of everything inside a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** Readable size: 512 gives "512B", 1536 gives "1.5KB", 3145728 gives "3MB". */
    public static String transfSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    // ======================= read and write =======================

    /**
     * The text of the file in the charset, or null when it cannot be read. With keepLineBreaks
     * false the lines are joined without separators.
     */
    public static String readFile(File file, String charset, boolean keepLineBreaks) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            StringBuilder sb = new StringBuilder();
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (keepLineBreaks && !first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e(tag, "readFile", e.toString());
        } finally {
            closeQuietly(reader);
        }
        return null;
    }

    public static boolean saveFileFromByte(byte[] bytes, String path) {
        if (bytes == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = openForWrite(new File(path));
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(tag, "saveFileFromByte", e.toString());
        } finally {
            closeQuietly(out);
        }
        return false;
    }

    /** Writes the whole stream into the file; the stream is left open for the caller. */
    public static boolean saveFileFromInputStream(InputStream in, File file) {
        if (in == null || file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = openForWrite(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(tag, "saveFileFromInputStream", e.toString());
        } finally {
            closeQuietly(out);
        }
        return false;
    }

    private static OutputStream openForWrite(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    /** Extracts the zip into the folder; see ZipUtil.unZip. */
    public static void unZip(String zipPath, String folderPath) {
        ZipUtil.unZip(zipPath, folderPath);
    }

    // ======================= serialization =======================

    /**
     * Writes obj (Serializable or null) to the file at path. An object that cannot be serialized
     * leaves the file as it was.
     */
    public static boolean serializableToFile(String path, Object obj) {
        byte[] bytes = toBytes(obj);
        return bytes != null && path != null && saveFileFromByte(bytes, path);
    }

    /** Writes obj (Serializable or null) to the app's private file fileName. */
    public static boolean serializableToFile(Context context, String fileName, Object obj) {
        byte[] bytes = toBytes(obj);
        if (bytes == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(tag, "serializableToFile", e.toString());
        } finally {
            closeQuietly(out);
        }
        return false;
    }

    private static byte[] toBytes(Object obj) {
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            LogUtil.e(tag, "toBytes", e.toString());
        } finally {
            closeQuietly(out);
        }
        return null;
    }

    /** The object stored at path, or null when the file is missing or unreadable. */
    public static Object unSerializableFromFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return readObject(new FileInputStream(path));
        } catch (IOException e) {
            LogUtil.e(tag, "unSerializableFromFile", e.toString());
        }
        return null;
    }

    /** The object stored in the app's private file fileName, or null when missing or unreadable. */
    public static Object unSerializableFromFile(Context context, String fileName) {
        if (!context.getFileStreamPath(fileName).isFile()) {
            return null;
        }
        try {
            return readObject(context.openFileInput(fileName));
        } catch (IOException e) {
            LogUtil.e(tag, "unSerializableFromFile", e.toString());
        }
        return null;
    }

    private static Object readObject(InputStream stream) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(stream);
            return in.readObject();
        } catch (Exception e) {
            LogUtil.e(tag, "readObject", e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(stream);
        }
        return null;
    }

    // ======================= fixed files =======================

    /** Where the system crop writes the picture for a wallpaper (under Const.Dir.TEMP). */
    public static File getCropTempFile() {
        return new File(Const.Dir.TEMP, CROP_TEMP_FILE);
    }

    /**
     * Where the system crop writes the picture for the static lock screen; its folder is created.
     * Null when the storage is not mounted.
     */
    public static File getLockerAlbumFile() {
        if (!DeviceUtil.isSDCardMounted()) {
            return null;
        }
        File dir = makeDir(Const.Dir.TEMP);
        return new File(dir, LOCKER_ALBUM_FILE);
    }

    public static Uri getLockerAlbumUri() {
        File file = getLockerAlbumFile();
        return file == null ? null : Uri.fromFile(file);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
