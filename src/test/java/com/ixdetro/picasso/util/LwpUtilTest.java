package com.ixdetro.picasso.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;

/** The engine version of a live wallpaper pack is read from adklwp.lwp as little-endian ints. */
public class LwpUtilTest {

    @Test
    public void readsLittleEndianVersions() throws Exception {
        File dir = Files.createTempDirectory("lwp").toFile();
        File lwp = new File(dir, "adklwp.lwp");
        try (FileOutputStream out = new FileOutputStream(lwp)) {
            out.write(new byte[]{2, 0, 0, 0, 0x10, 0x27, 0, 0});
        }
        assertArrayEquals(new int[]{2, 10000}, LwpUtil.getVersion(dir.getPath()));

        // A short file keeps what was read; a missing one gives {0, 0}.
        try (FileOutputStream out = new FileOutputStream(lwp)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 1});
        }
        assertArrayEquals(new int[]{-1, 0}, LwpUtil.getVersion(dir.getPath()));
        assertArrayEquals(new int[]{0, 0}, LwpUtil.getVersion(new File(dir, "none").getPath()));
    }
}
