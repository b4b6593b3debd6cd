/*
 * Extracts a zip archive into a folder, and separately gathers every file of a directory tree into
 * one folder. unZip reads entries in order, checks through isInsideFolder that each resolved path
 * stays under the target folder, creates directories, and copies file bytes through a 4096-byte
 * buffer. Errors are printed and swallowed, both per entry and for the whole archive, so a caller
 * receives no sign of failure.
 */
package com.ixdetro.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static void unZip(String filePath,String folderPath) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(fis));
            ZipEntry entry;
            int BUFFER = 4096;
            while ((entry = zis.getNextEntry()) != null) {
                // a failing entry is reported and the next one is tried
                try {
                    LogUtil.i("Unzip： ", "=" + entry);

                    int count;

                    byte data[] = new byte[BUFFER];
                    // 写入文件
                    String strEntry = entry.getName();

                    File entryF = new File(folderPath, strEntry);
                    // An entry whose canonical path leaves the target folder, such as one named
                    // "../x", is logged and skipped.
                    if (!isInsideFolder(new File(folderPath, ""), entryF)) {
                        LogUtil.e("Unzip： ", "entry outside target folder: " + strEntry);
                        continue;
                    }
                    // On a platform whose separator is '/', this matches zip directory entries,
                    // which end in a slash.
                    if (strEntry.endsWith(File.separator)) {
                        entryF.mkdirs();
                        continue;
                    }
                    File realFile = new File(folderPath, strEntry);
                    File upFile = new File(realFile.getParent());
                    // Parent folders are created here because a file entry may arrive without any
                    // directory entry before it.
                    if(!upFile.exists()){
                        upFile.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(realFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            BUFFER);

                    // 读出文件内容
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Comparing canonical paths resolves ".." and links. The separator added to the prefix keeps a
     * folder "/data/out" from accepting "/data/outside/x", while equals still admits the folder
     * itself.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator)
                ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(prefix);
    }

    /**
     * Walks pathName depth-first and renames each plain file into dirName under its bare name.
     * Subfolders are descended into but stay where they are. Files with the same name in different
     * folders map to the same target path.
     */
    public static void MoveAllFileToOneDir(String pathName,String dirName){
        File file = new File(pathName);
        if(file.isDirectory()){
            File dirFile = new File(dirName);
            dirFile.mkdirs();
            File[] allFiles = file.listFiles();
            for(File temp:allFiles){
                if(temp.isDirectory()){
                    MoveAllFileToOneDir(temp.getAbsolutePath(),dirName);
                }else{
                    File tempFile = new File(dirName,temp.getName());
                    temp.renameTo(tempFile);
                }
            }

        }
    }
}
