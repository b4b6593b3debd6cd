/*
 * Reads the two version numbers stored at the start of a live wallpaper pack's adklwp.lwp file.
 */
package com.ixdetro.picasso.util;

import com.ixdetro.util.LittleEndianDataInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LwpUtil {

    /**
     * Returns a new two-element array of little-endian ints read from the file in packPath. A
     * missing file or a read failure leaves unread slots at 0, so {0, 0} also means the file could
     * not be read. For example, leading bytes 01 00 00 00 02 00 00 00 yield {1, 2}.
     */
    public static int[] getVersion(String packPath) {
        File file = new File(packPath, "adklwp.lwp");
        int[] versions = new int[2];
        if (file.exists()) {
            FileInputStream fis = null;
            LittleEndianDataInputStream dataInputStream = null;
            try {
                fis = new FileInputStream(file);
                dataInputStream = new LittleEndianDataInputStream(fis);
                // A file shorter than eight bytes throws on the second read, leaving versions[0]
                // set and versions[1] at 0.
                versions[0] = dataInputStream.readInt();
                versions[1] = dataInputStream.readInt();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (dataInputStream != null) {
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return versions;
    }
}
